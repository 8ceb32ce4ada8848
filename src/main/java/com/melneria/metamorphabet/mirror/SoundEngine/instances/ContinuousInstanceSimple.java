/*
 * A continuous instance that plays one audio source through a simple handler. A looping instance
 * uses a looped handler given the source directly. A one-shot instance uses a handler given a
 * clone of the source, with fade-in and fade-out lengths and a completion callback. Progress is
 * measured either per loop period or over the whole model duration.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances;

import com.melneria.metamorphabet.custom.AudioSource;
import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers.ContinuousHandler;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers.ContinuousHandlerSimple;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers.ContinuousHandlerSimpleLooped;

public class ContinuousInstanceSimple extends ContinuousInstance {

    protected double _fadeInLength, _fadeOutLength;
    private boolean _killWhenComplete, _looping;
    private double _overlapTime;

    public ContinuousInstanceSimple() {}
    public ContinuousInstanceSimple(SoundModel modelListener, AudioSource stretchableSound, double instanceGain, double initSignal, boolean looping, double overlapTime, double fadeInLength, double fadeOutLength, double attack, double decay, boolean killWhenComplete, boolean ignoreSignal, boolean doKillAtZero) {
        // Initialises only for this exact class, following the same pattern as its parent classes.
        if (getClass() == ContinuousInstanceSimple.class) {
            initializeContinuousInstanceSimple(modelListener, stretchableSound, instanceGain, initSignal, looping, overlapTime, fadeInLength, fadeOutLength, attack, decay, killWhenComplete, ignoreSignal, doKillAtZero);
        }
    }
    protected void initializeContinuousInstanceSimple(SoundModel modelListener, AudioSource stretchableSound, double instanceGain, double initSignal, boolean looping, double overlapTime, double fadeInLength, double fadeOutLength, double attack, double decay, boolean killWhenComplete, boolean ignoreSignal, boolean doKillAtZero) {        
        // These fields are assigned before the call to the parent initialiser because that
        // initialiser calls getRollingSoundHandler, which reads _looping, _fadeInLength,
        // _fadeOutLength and _overlapTime.
        _fadeInLength = fadeInLength;
        _fadeOutLength = fadeOutLength;
        _killWhenComplete = killWhenComplete;
        _overlapTime = overlapTime;
        _looping = looping;
        super.initializeContinuousInstance(modelListener, stretchableSound, instanceGain, initSignal, attack, decay, ignoreSignal, doKillAtZero);

    }
    @Override
    public double getProgress() {
        double val;
        if (_looping) {
            // The loop period is the model duration less the loop overlap, a fraction of the
            // duration. Example: duration 3 with overlap 1/6 gives period 2.5, and 6 s elapsed
            // gives 0.4. An exact 1 stays 1.
            val = secondsElapsed() / (_modelListener.getDuration() - _overlapTime * _modelListener.getDuration());
            while (val > 1) { val--; }
        } else {
            // A one-shot instance measures elapsed seconds against the model duration and passes
            // the ratio through Globals.zeroToOne.
            val = Globals.zeroToOne(secondsElapsed() / _modelListener.getDuration());
        }
        return val;
    }
    @Override
    protected ContinuousHandler getRollingSoundHandler(Object source, double instanceGain) {
        // Both handlers start at the gain for the current signal, which was eased one step during
        // initialisation. The one-shot handler calls back onRollingSoundComplete by name through
        // an Invoker, so renaming that method would break the callback.
        return (_looping) ? new ContinuousHandlerSimpleLooped((AudioSource)source, instanceGain, calculateGainFromSignal(_currSignal), _fadeInLength, _overlapTime) :
            new ContinuousHandlerSimple(((AudioSource)source).cloneThis(), instanceGain, 0, calculateGainFromSignal(_currSignal), _fadeInLength, _fadeOutLength, false, false, new Invoker(this, "onRollingSoundComplete", false, 0));
    }

    private void onRollingSoundComplete() {
        // Without killWhenComplete, the instance stays incomplete after its one-shot playback
        // ends.
        if (_killWhenComplete) { onComplete(); }
    }
}
