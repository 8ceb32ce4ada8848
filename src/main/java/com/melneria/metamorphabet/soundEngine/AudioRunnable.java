/*
 * Runs one AudioStepManager step after lowering the calling thread to background priority.
 */
package com.melneria.metamorphabet.soundEngine;

public class AudioRunnable implements Runnable {

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        AudioStepManager.step();
    }
}
