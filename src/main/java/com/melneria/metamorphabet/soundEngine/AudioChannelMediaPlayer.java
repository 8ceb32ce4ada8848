/*
 * Plays each sound through a MediaPlayer that the Sound generates anew on every play. Before
 * starting, play applies the stored pitch (API 23 and up only) and the stored volume. setVolume
 * forwards to the player while the channel is playing. stop silences the player, hands it to
 * AudioUtils.stashMediaPlayer and raises _halted, so later volume changes such as fade steps are
 * ignored until the next play.
 */
package com.melneria.metamorphabet.soundEngine;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Sound;

import java.io.IOException;

public class AudioChannelMediaPlayer extends AudioChannel {

    private MediaPlayer _mp;
    /**
     * Set by stop and cleared by play; while set, setVolume changes neither the stored volume nor
     * any player.
     */
    private boolean _halted;

    public AudioChannelMediaPlayer () {
        super();
    }

    @Override
    public void play(Sound soundObject) {
        _halted = false;
        super.play(soundObject);

        try {
            _mp = soundObject.generateMediaPlayer();
            // PlaybackParams exists only from API 23, so on older devices the pitch is left at
            // normal.
            if (_initPitch != 1f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PlaybackParams params = new PlaybackParams();
                params.setPitch(_initPitch);
                _mp.setPlaybackParams(params);
            }
            if (_currVol != 1f) {
                _mp.setVolume(_currVol, _currVol);
            }
            _mp.start();
        }
        catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }

    @Override
    public void setVolume(double val) {
        if (!_halted) {
            super.setVolume(val);
            if (_mp != null && _isPlaying) {
                _mp.setVolume((float) val, (float) val);
            }
            if (_mp != null && !_isPlaying) {
                Globals.trip();
            }
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (_mp != null) {
            // Volume drops to zero before the player is stashed, so it is silent once handed off
            // and no longer referenced here.
            _mp.setVolume(0, 0);
            AudioUtils.stashMediaPlayer(_mp);
            _mp = null;
            _halted = true;
        }
    }

}
