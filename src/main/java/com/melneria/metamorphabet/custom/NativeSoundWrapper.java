/*
 * Plays one audio source for a known duration and reports completion through a callback. A wrap
 * method sets the source first, then play starts it on a new AudioPlayer and keeps its channel,
 * which killFades later acts on.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.soundEngine.AudioChannel;

public class NativeSoundWrapper {

    AudioChannel _channel;
    AudioSource _soundSource;

    double _duration;
    double _pitch;
    
    public NativeSoundWrapper(double duration) {
        if (duration == 0) Globals.trip();
        _duration = duration;
        _pitch = 1.0;
    }
    
    public void wrapSound(Sound sound) {
        _soundSource = new SoundSourceWrapper(sound, 0, 1);
    }
    
    public void wrapSourceWithEnvelope(AudioSource source, MultiFadeEnvelope envelope) {
        _soundSource = (envelope != null) ? AudioUtils.wrapWithEnvelope(source, envelope) : source;
    }
    
    /**
     * With zero duration nothing plays: the callback is invoked at once and null is returned, so
     * callers must handle a null tracker.
     */
    public SoundTracker play(double gain, Invoker onTimerCompleteCallback) {
        SoundTracker tracker;
        if (_duration == 0) {
            onTimerCompleteCallback.invokeAndClear();
            tracker = null;
        } else {
            AudioPlayer audioPlayer = new AudioPlayer();
            audioPlayer.addCompleteListener(onTimerCompleteCallback);
            _channel = audioPlayer.play(_soundSource, gain, _pitch);
            tracker = new SoundTracker(audioPlayer);
        }
        return tracker;
    }
    
    /**
     * Pitch scales playback time, so duration 2 at pitch 2 gives 1.
     */
    public double getDuration() {
        return _duration / _pitch;
    }
    
    public void overridePitch(double val) {
        _pitch = val;
    }
    
    /**
     * Does nothing until play has produced a channel.
     */
    public void killFades() {
        if (_channel != null) _channel.stopFade();
    }
}
