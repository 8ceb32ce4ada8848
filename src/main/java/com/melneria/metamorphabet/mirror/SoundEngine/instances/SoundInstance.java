/*
 * Base instance of a sound being played for a SoundModel. It records when play was called,
 * measures elapsed time against a duration, and arms a completion timer that calls onComplete. An
 * optional launch delay is kept in a clock-bound or frame-bound timer, and readyToLaunch reports
 * when that delay has run out. Completion callbacks are fired once; any callback added after
 * completion is invoked straight away.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.timers.ClockTimer;
import com.melneria.metamorphabet.mirror.SoundEngine.timers.FrameTimer;
import com.melneria.metamorphabet.mirror.SoundEngine.timers.SoundEventTimer;
import com.melneria.metamorphabet.mirror.util.events.DelayedTimeEvent;

public class SoundInstance {

    protected double _instanceGain;
    protected SoundModel _modelListener;
    protected CustomArray<Invoker> _onCompleteCallbacks;
    private Invoker onCompleteInvoker;
    private DelayedTimeEvent _completionTimer;
    private SoundEventTimer _delayTimer;
    private double _duration;
    private int _initPlayTime;
    boolean _isCompleteFired;

    public static final double FRAMES_PER_CALLBACK = 4096.0;
    public static final double FRAMES_PER_CALLBACK_CONTINUOUS = 4096.0;
    public static final double FRAMES_PER_CALLBACK_CONTINUOUS_LAUNCH = 2048.0;

    public SoundInstance() {}
    public SoundInstance(SoundModel model, double dur, double instanceGain, double delay) {
        // Initialises only for this exact class; subclasses call initializeSoundInstance from
        // their own initialisers.
        if (getClass() == SoundInstance.class) {
            initializeSoundInstance(model, dur, instanceGain, delay);
        }
    }
    protected void initializeSoundInstance(SoundModel model, double dur, double instanceGain, double delay) {
        _modelListener = model;
        _duration = dur;
        // A delay given here is always bound to the clock; only a delay of more than 0 creates a
        // timer.
        if (delay > 0) { setDelayInSeconds(delay, true); }
        _instanceGain = instanceGain;
        _onCompleteCallbacks = new CustomArray<>();
    }
    public double getInstanceGain() { return _instanceGain; }
    public void stop() { if (_completionTimer != null) { _completionTimer.cancel(); } }
    public void play() {
        // When the model's path is not valid, the instance completes at once instead of reporting
        // a launch to the model. The start time and the completion timer are still set after this
        // either way.
        if (!_modelListener.pathValid) {
            onComplete();
        } else {
            _modelListener.onInstanceLaunch(this);
        }
        _initPlayTime = Globals.getTimer();
        // Subclasses may override this method to skip the timer, as continuous instances do.
        setCompletionTimer();
    }
    protected void setCompletionTimer() {
        onCompleteInvoker = new Invoker(this, "onComplete", false, 0);
        _completionTimer = new DelayedTimeEvent(onCompleteInvoker, _duration);
    }
    public double getSamplerPosition() { return 0; }
    public double getProgress() { return secondsElapsed() / _duration; }
    public double getDuration() { return _duration; }
    public double getDurationInSeconds() { return getDuration() / 1000.0; }
    public double getTimeLeft() { return _duration - secondsElapsed(); }
    /**
     * The timer difference is divided by 1000. Before play is called, the start time is 0, so this
     * measures from the timer's own zero.
     */
    public double secondsElapsed() { return (Globals.getTimer() - _initPlayTime) / 1000.0; }
    public boolean isPlaying() { return secondsElapsed() < _duration; }

    // callbacks added after completion are fired immediately
    public void addCompletionCallback(Invoker onCompleteCallback) {
        if (_isCompleteFired) {
            onCompleteCallback.addObj(this);
            onCompleteCallback.invokeAndClear();
        } else {
            _onCompleteCallbacks.push(onCompleteCallback);
        }
    }
    public void onComplete() {
        if (!_isCompleteFired) {
            fireCompletionCallbacks();
            // The flag is set only after the callbacks run, so a callback that adds another
            // callback during this loop sees the instance as not yet complete.
            _isCompleteFired = true;
            Invoker.clearInvoker(onCompleteInvoker);
            onCompleteInvoker = null;
        }
    }
    public boolean isComplete() { return _isCompleteFired; }
    protected void fireCompletionCallbacks() {
        int numCallbacks = _onCompleteCallbacks.getLength();
        for (int i = 0; i < numCallbacks; i++) {
            Invoker callback = _onCompleteCallbacks.get(i);
            // Each callback receives this instance as an extra argument and is cleared after it is
            // invoked.
            callback.addObj(this);
            callback.invokeAndClear();
        }
    }
    public void setDelayInSeconds(double delayVal, boolean bindToClock) {
        _delayTimer = (bindToClock) ? new ClockTimer(delayVal) : new FrameTimer(delayVal);
        _delayTimer.begin(false);
    }
    /**
     * True when no delay was set or the delay timer has finished.
     */
    public boolean readyToLaunch() { return (_delayTimer == null) || _delayTimer.isComplete(); }
    /**
     * Reports to the model that the instance is complete; subclasses without a model override
     * this.
     */
    public void cleanup() { _modelListener.onInstanceComplete(this); }
    public SoundModel getModel() { return _modelListener; }
}
