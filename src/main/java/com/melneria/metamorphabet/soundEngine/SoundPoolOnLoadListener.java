/*
 * Counts each SoundPool load completion and reports its sample id and pool to
 * AudioUtils.onSoundLoaded. The status is not checked, so a failed load is counted too.
 */
package com.melneria.metamorphabet.soundEngine;

import android.media.SoundPool;

import com.melneria.metamorphabet.custom.AudioUtils;

public class SoundPoolOnLoadListener implements SoundPool.OnLoadCompleteListener {

    public int soundsLoaded = 0;

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        soundsLoaded++;
        AudioUtils.onSoundLoaded(sampleId, soundPool);
    }
}
