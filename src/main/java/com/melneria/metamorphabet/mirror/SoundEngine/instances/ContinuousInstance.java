/*
 * A sound instance with no fixed length, whose level follows a target "steering" signal instead of
 * a timer. The signal eases toward the target by a fixed attack step when rising and a fixed decay
 * step when falling. The eased value becomes a gain, either through the model or through a
 * subclass override, and that gain is pushed to a ContinuousHandler. Subclasses create the handler
 * by overriding getRollingSoundHandler. Playback, stop, position, duration and playing state are
 * all delegated to that handler.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances;

import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers.ContinuousHandler;

public class ContinuousInstance extends SoundInstance {

    protected double _currSignal, _steeringSignal;
    private double _attackRate, _decayRate, _totalGain;
    private boolean _ignoreSignal, _killAtZero;
    protected ContinuousHandler _handler;
    public boolean isSustainedFlag;

    public ContinuousInstance() {}
    public ContinuousInstance(SoundModel modelListener, Object source, double instanceGain, double initSignal, double attack, double decay, boolean ignoreSignal, boolean doKillAtZero) {
        // Initialises only for this exact class; subclasses set their own fields and then call
        // initializeContinuousInstance.
        if (getClass() == ContinuousInstance.class) {
            initializeContinuousInstance(modelListener, source, instanceGain, initSignal, attack, decay, ignoreSignal, doKillAtZero);
        }
    }
    protected void initializeContinuousInstance(SoundModel modelListener, Object source, double instanceGain, double initSignal, double attack, double decay, boolean ignoreSignal, boolean doKillAtZero) {
        // The infinite duration together with the empty setCompletionTimer override means no timed
        // completion ever fires. Completion comes from stop or from the subclass.
        super.initializeSoundInstance(modelListener, Double.POSITIVE_INFINITY, 1.0, 0);
        _ignoreSignal = ignoreSignal;
        _killAtZero = doKillAtZero;
        _attackRate = attack;
        _decayRate = decay;
        _steeringSignal = initSignal;
        _currSignal = 0;
        // One easing step is taken before the handler is built, so the handler's starting gain
        // starts from the first attack step rather than from 0.
        stepSteering();
        // This is an overridable call made during initialisation, so a subclass must assign any
        // field its handler needs before it calls this method.
        _handler = getRollingSoundHandler(source, instanceGain);
    }


    protected ContinuousHandler getRollingSoundHandler(Object source, double instanceGain) {
        return null;
    }
    @Override
    public void play() {
        super.play();
        _handler.play();
    }
    @Override
    protected void setCompletionTimer() {
        // override, as we're not using a standard completion timer
    }
    @Override
    public double getSamplerPosition() {
        return _handler.getPosition();
    }
    @Override
    public void stop() {  
        _handler.stop();
        onComplete();
    }
    @Override
    public double getDuration() {
        return _handler.getDuration();
    }

    /**
     * When the signal is ignored, the target is forced to 1.0 whatever value is passed in.
     */
    public void setSteeringSignal(double vol) { _steeringSignal = (_ignoreSignal) ? 1.0 : vol; }
    /**
     * A target of 0 makes the signal fall by the decay rate on each step until it reaches 0.
     */
    public void clearSteeringSignal() { _steeringSignal = 0; }
    public double getSteeringSignal() { return _steeringSignal; }
    /**
     * Meant to be called repeatedly; each call moves the signal one step and sends the resulting
     * gain to the handler.
     */
    public void stepSteeringAndUpdateHandler() {
        stepSteering();
        _totalGain = calculateGainFromSignal(_currSignal);
        _handler.update(_totalGain);
    }
    private void stepSteering() {
        // Example: with an attack of 0.1 and a target of 0.25, successive steps from 0 give 0.1,
        // then 0.2, then 0.25 (clamped). Clamping stops the signal from overshooting the target in
        // either direction.
        if (_currSignal < _steeringSignal) {
            _currSignal += _attackRate;
            if (_currSignal > _steeringSignal) { _currSignal = _steeringSignal; }
        } else if (_currSignal > _steeringSignal) {
            _currSignal -= _decayRate;
            if (_currSignal < _steeringSignal) { _currSignal = _steeringSignal; }
        }
    }

    protected double calculateGainFromSignal(double signal) {
        return _modelListener.getGainForSignal(signal, true, isSustainedFlag);
    }
    public boolean killAtZero() { return _killAtZero; }
    public double getTotalGain() { return _totalGain; }
    @Override
    public boolean isPlaying() {
        return _handler.isPlaying();
    }
    public boolean isDecayedOut() { return _handler.isDecayedOut(); }
    
}
