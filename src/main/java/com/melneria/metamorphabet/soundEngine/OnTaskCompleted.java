/*
 * Callback that receives the SoundPool sound id once an asynchronous load finishes.
 */
package com.melneria.metamorphabet.soundEngine;

public interface OnTaskCompleted {
    void onSoundLoadCompleted (int soundID);
}
