/*
 * Loads one asset into a SoundPool with AsyncTask. doInBackground stores the id that
 * SoundPool.load returns. onPostExecute then hands that id to the listener; AsyncTask runs it on
 * the UI thread after the background work ends.
 */
package com.melneria.metamorphabet.soundEngine;

import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.AsyncTask;

public class LoadSoundFromPoolAsync extends AsyncTask<Void, Void, Void> {

    private final SoundPool _sp;
    private final AssetFileDescriptor _assetFileDescriptor;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask orders the two, so the
     * read sees the stored id.
     */
    private int _soundId;
    private OnTaskCompleted listener;

    public LoadSoundFromPoolAsync(OnTaskCompleted listener, SoundPool sp, AssetFileDescriptor assetFileDescriptor) {
        this.listener = listener;
        _sp = sp;
        _assetFileDescriptor = assetFileDescriptor;
    }

    @Override
    protected void onPostExecute(Void rslt) {
        listener.onSoundLoadCompleted(_soundId);
    }

    @Override
    protected Void doInBackground(Void... params) {
        _soundId = _sp.load(_assetFileDescriptor, 0);
        return null;
    }
}
