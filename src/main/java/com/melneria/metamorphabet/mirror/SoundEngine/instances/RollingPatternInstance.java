/*
 * A continuous instance that plays a pattern of sounds from a source array through a
 * ContinuousHandlerPattern, with a given frequency and with gain and frequency variation. It is
 * created with no model. Every base behaviour that would use the model is therefore overridden:
 * gain equals the eased signal directly, play goes straight to the handler, and cleanup does
 * nothing.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers.ContinuousHandler;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers.ContinuousHandlerPattern;

public class RollingPatternInstance extends ContinuousInstance {

    private double  _frequency, _gainVariation;
    private double _freqVariation;
    private boolean _randomizeSequence, _avoidRepeat, _bindToClock;

    public RollingPatternInstance() {}
    public RollingPatternInstance(CustomArray srcArray, double initSignal, double attack, double decay, double freq, double gainVary, double freqVary, boolean randomizeSequence, boolean avoidRepeat, boolean bindToClock) {
        if (getClass() == RollingPatternInstance.class) {
            // Initialises only for this exact class.
            initializeRollingPatternInstance(srcArray, initSignal, attack, decay, freq, gainVary, freqVary, randomizeSequence, avoidRepeat, bindToClock);
        }
    }
    protected void initializeRollingPatternInstance(CustomArray srcArray, double initSignal, double attack, double decay, double freq, double gainVary, double freqVary, boolean randomizeSequence, boolean avoidRepeat, boolean bindToClock) {
        // These fields are assigned before the parent initialiser runs because it calls
        // getRollingSoundHandler, which reads them.
        _frequency = freq;
        _gainVariation = gainVary;
        _freqVariation = freqVary;
        _randomizeSequence = randomizeSequence;
        _avoidRepeat = avoidRepeat;
        _bindToClock = bindToClock;
        super.initializeContinuousInstance(null, srcArray, 1.0, initSignal, attack, decay, false, false);
    }
    @Override
    protected double calculateGainFromSignal(double signal) {
        // Returning the signal itself means the gain never reaches the model, which is null for
        // this class.
        return signal;
    }
    @Override
    public void play() {
        // Skips SoundInstance.play, which reads the model's pathValid and reports the launch to
        // the model.
        _handler.play();
    }
    @Override
    public void cleanup() {}
    public CustomArray<SoundInstance> getInstances() {
        // The cast holds because getRollingSoundHandler below only ever creates a
        // ContinuousHandlerPattern.
        return ((ContinuousHandlerPattern) _handler).getInstances();
    }


    @Override
    protected ContinuousHandler getRollingSoundHandler(Object source, double instanceGain) {
        // The handler's starting gain comes from the target steering signal rather than from the
        // eased current signal.
        return new ContinuousHandlerPattern((CustomArray)source, instanceGain, calculateGainFromSignal(_steeringSignal), _frequency, _gainVariation, _freqVariation, _randomizeSequence, _avoidRepeat, _bindToClock);
    }

}
