/*
 * Plays each sound as a SoundPool stream started by the Sound with the stored volume, pitch and
 * priority. The returned stream id is kept for later volume changes and stop.
 */
package com.melneria.metamorphabet.soundEngine;

import android.media.SoundPool;

import com.melneria.metamorphabet.custom.Sound;

public class AudioChannelSoundPool extends AudioChannel {

    private SoundPool _sp;
    /**
     * -1 means no stream has been started, and setVolume then leaves the pool alone.
     */
    private int streamId = -1;

    public AudioChannelSoundPool () {
        super();
    }

    @Override
    public void play(Sound soundObject) {
        super.play(soundObject);
        streamId = soundObject.playFromSoundPool(_currVol, _initPitch, _soundObject.priority);
        _sp = soundObject.getPool();
    }

    @Override
    public void setVolume(double val) {
        // An unchanged volume is skipped, so fade steps that yield the same value make no pool
        // call.
        if (val != _currVol) {
            super.setVolume(val);
            if (streamId != -1 && _isPlaying) {
                _sp.setVolume(streamId, _currVol, _currVol);
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (_sp != null) {
            _sp.stop(streamId);
        }
    }
}
