/*
 * Thread whose run performs a single AudioStepManager step and then ends.
 */
package com.melneria.metamorphabet.soundEngine;

public class AudioThread extends Thread {
    private final AudioRunnable _runnable = new AudioRunnable();

    @Override
    public void run() {
        AudioStepManager.step();
    }

}
