package com.melneria.metamorphabet;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the start, not of the app: the device's side of SoundPool.load(AssetFileDescriptor, int),
 * which Robolectric leaves to a native stub that returns 0 and never calls back. Like a device, it
 * hands out a sample id and reports the load as complete a little later, from another thread.
 */
@Implements(SoundPool.class)
public class HostSoundPool extends ShadowSoundPool {

    private static final AtomicInteger sampleIds = new AtomicInteger();
    private static final ScheduledExecutorService decoder = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "host-sound-decoder");
        t.setDaemon(true);
        return t;
    });

    @RealObject SoundPool pool;
    private volatile SoundPool.OnLoadCompleteListener loadListener;

    @Override
    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        loadListener = listener;
        super.setOnLoadCompleteListener(listener);
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        int sampleId = sampleIds.incrementAndGet();
        decoder.schedule(() -> {
            SoundPool.OnLoadCompleteListener listener = loadListener;
            if (listener != null) listener.onLoadComplete(pool, sampleId, 0);
        }, 20, TimeUnit.MILLISECONDS);
        return sampleId;
    }
}
