/*
 * Tracks one sound's volume, pitch and playing state, and runs timed volume fades. fadeTo queues
 * this channel's step with AudioStepManager and points a FadeHandler from the current volume to
 * the target. Each step then pushes the blended value through setVolume, which subclasses override
 * to reach the real player. When the fade ends, the callback runs and the step target is queued
 * for removal. Volume and pitch set before play are the values a subclass uses when it starts the
 * sound.
 */
package com.melneria.metamorphabet.soundEngine;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Sound;

public class AudioChannel {
    /**
     * Created once and reused, so the same Invoker is handed to both addStepTarget and
     * removeStepTarget.
     */
    private Invoker stepInvoke;
    private boolean _doingFade;
    private FadeHandler _fadeHandler;
    private Invoker _onCompleteCallback;
    protected boolean _isPlaying;
    /**
     * A value of 1 means full volume and unchanged pitch; the media-player subclass skips applying
     * either while it is still 1.
     */
    protected float _currVol = 1f, _initPitch = 1f;

    protected Sound _soundObject;

    public AudioChannel() {
    }

    public void play(Sound soundObject) {
        _soundObject = soundObject;
        _isPlaying = true;
    }

    public void setVolume (double val) {
        _currVol = (float)val;
    }

    private String getPath() {
        return _soundObject != null ? _soundObject.getPath() : "- null -";
    }

    public void setPitch (double val) {
        _initPitch = (float)val;
    }

    public void stop (){
        _isPlaying = false;
        stopFade();
    }

    /**
     * Invoked by AudioStepManager during its step; setVolume dispatches to the subclass, so each
     * step changes the real player's volume.
     */
    public void step () {
        if (_doingFade) {
            double fadeVal = _fadeHandler.step();
            setVolume(fadeVal);
            if (_fadeHandler.isComplete()) {
                _doingFade = false;
                _onCompleteCallback.invoke();
                AudioStepManager.removeStepTarget(stepInvoke);
            }
        }
    }

    /**
     * A call made while already fading does not queue the target again; it replaces the callback
     * and restarts the ramp from the current volume.
     */
    public void fadeTo (double targetGain, double duration, Invoker onComplete) {
        if (!_doingFade) {
            if (stepInvoke == null) {
                stepInvoke = new Invoker(this, "step", false, 0);
            }
            AudioStepManager.addStepTarget(stepInvoke);
        }
        // The handler exists before the flag is raised: the audio timer thread steps a fading channel.
        if (_fadeHandler == null) {
            _fadeHandler = new FadeHandler();
        }
        _doingFade = true;

        _onCompleteCallback = onComplete;

        // Duration is scaled by 1000 into timer units, e.g. t = 5000 with duration 0.5 gives an
        // end time of 5500.
        int t = Globals.getTimer();
        _fadeHandler.update(t, t + (int)(1000 * duration), _currVol, targetGain);
    }

    /**
     * The removal only takes effect at the next AudioStepManager step; stop calls this.
     */
    public void stopFade () {
        if (_doingFade) {
            _doingFade = false;
            AudioStepManager.removeStepTarget(stepInvoke);
        }
    }
}
