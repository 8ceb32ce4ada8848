/*
 * A one-shot sound instance backed by a native sound wrapper. Its duration comes from the sound
 * itself. Playing the sound returns a tracker, and the sound calls stop when it finishes. stop
 * cancels the base completion timer, fires completion once, and kills the tracker.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.NativeSoundWrapper;
import com.melneria.metamorphabet.custom.SoundTracker;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;

public class DiscreteInstance extends SoundInstance {

    protected NativeSoundWrapper _soundSource;
    private SoundTracker _currTracker;

    public DiscreteInstance() {}
    public DiscreteInstance(SoundModel model, NativeSoundWrapper sound, double instanceGain, double delay) {
        // Initialises only for this exact class.
        if (getClass() == DiscreteInstance.class) {
            initializeDiscreteInstance(model, sound, instanceGain, delay);
        }
    }
    protected void initializeDiscreteInstance(SoundModel model, NativeSoundWrapper sound, double instanceGain, double delay) {
        super.initializeSoundInstance(model, sound.getDuration(), instanceGain, delay);
        _soundSource = sound;
        _instanceGain = instanceGain;
    }

    @Override
    public void play() {
        super.play();
        // The Invoker names "stop", so the native playback's end runs the same shutdown path as a
        // manual stop.
        _currTracker = _soundSource.play(_instanceGain, new Invoker(this, "stop", false, 0));
    }
    @Override
    public void stop() {
        super.stop();
        // onComplete guards against firing twice, so calling stop from both the sound's end and a
        // manual stop fires the callbacks only once.
        onComplete();
        // Clearing the tracker after killing it means a second stop does not kill it again.
        if (_currTracker != null) { _currTracker.kill(); _currTracker = null; }
    }

}
