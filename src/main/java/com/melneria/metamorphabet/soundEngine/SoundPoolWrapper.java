/*
 * Owns one SoundPool of up to 20 streams. On Lollipop and later it is built with game and
 * sonification AudioAttributes; earlier versions use the legacy music-stream constructor. load
 * counts each request, and the attached listener counts each completion. release uses the
 * difference between the two to take unfinished loads off AudioUtils.totalSoundsLoading before
 * freeing the pool.
 */
package com.melneria.metamorphabet.soundEngine;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.IntArray;

import java.util.ArrayList;

public class SoundPoolWrapper {

    private IntArray cachedSoundIDs;
    private ArrayList<AssetFileDescriptor> cachedAssetDescriptors;
    private final SoundPoolOnLoadListener onLoadListener;
    private final SoundPool _sp;
    private int loadingsFired = 0;
    /**
     * Set by release; nothing here clears it again.
     */
    public boolean isReleased;

    public SoundPoolWrapper() {
        int maxStreams = 20;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            _sp = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(maxStreams)
                    .build();
        } else {
            _sp = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        }

        onLoadListener = new SoundPoolOnLoadListener();
        // The listener must be attached before any load, or completions reported before attaching
        // would be missed by the count.
        _sp.setOnLoadCompleteListener(onLoadListener);
    }

    public void release() {
        isReleased = true;
        // discount loads that were started but never completed
        AudioUtils.totalSoundsLoading -= (loadingsFired - onLoadListener.soundsLoaded);
        _sp.release();
    }

    public SoundPool getPool() {
        return _sp;
    }

    public int load(AssetFileDescriptor newAfd) {
        loadingsFired++;
        // Returns the SoundPool sample id right away; the listener signals later when the sample
        // is ready to play.
        return _sp.load(newAfd, 0);
    }

}
