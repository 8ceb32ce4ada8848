/*
 * Plays a repeating pattern of one-shot sounds chosen from a list of models. play starts the
 * countdown timer and launches the first instance. Each update stores the latest signal, drops
 * instances that have stopped, and launches the next instance when the timer completes. Each
 * launch adds the next interval to the timer. Models are picked in order or at random, and the
 * random pick can be set to avoid the current model. isPlaying needs both a live instance and a
 * positive signal.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundCoordinator;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;
import com.melneria.metamorphabet.mirror.SoundEngine.timers.ClockTimer;
import com.melneria.metamorphabet.mirror.SoundEngine.timers.FrameTimer;
import com.melneria.metamorphabet.mirror.SoundEngine.timers.SoundEventTimer;

public class ContinuousHandlerPattern extends ContinuousHandler {

	private CustomArray<SoundModel> _modelArr;
	private CustomArray<SoundInstance> _instances;
	private boolean _randomizeSequence;
	private boolean _avoidRepeat;
	private int _index;
	private double _repeatFreq;
	private double _gainVariation;
	private double _freqVariation;
	private double _instanceGain;
	private SoundEventTimer _countDownTimer;
	private double _currSignal;

	public ContinuousHandlerPattern() {
	}

	public ContinuousHandlerPattern(CustomArray<SoundModel> sourceArr, double instanceGain, double initSignal, double freq, double gainVariation, double freqVariation,
																	boolean randomizeSequence, boolean avoidRepeat, boolean bindToClock) {
		if (getClass() == ContinuousHandlerPattern.class) {
			initializeContinuousHandlerPattern(sourceArr, instanceGain, initSignal, freq, gainVariation, freqVariation, randomizeSequence, avoidRepeat, bindToClock);
		}
	}

	protected void initializeContinuousHandlerPattern(CustomArray<SoundModel> sourceArr, double instanceGain, double initSignal, double freq, double gainVariation, double freqVariation,
																										boolean randomizeSequence, boolean avoidRepeat, boolean bindToClock) {
		super.initializeContinuousHandler();
		_modelArr = sourceArr;
		_instanceGain = instanceGain;
		_repeatFreq = freq;
		_gainVariation = gainVariation;
		_freqVariation = freqVariation;
		_randomizeSequence = randomizeSequence;
		_avoidRepeat = avoidRepeat;
		// Starting at -1 makes the first sequential step land on index 0.
		_index = -1;
		_currSignal = initSignal;
		// The timer starts with no time. Each addPlayer call adds the next interval, so addTime
		// alone drives the countdown.
		_countDownTimer = (bindToClock) ? new ClockTimer(0f) : new FrameTimer(0f);
		_instances = new CustomArray<SoundInstance>();
	}

	public void play() {
		_countDownTimer.begin(true);
		addPlayer();
	}

	private void addPlayer() {
		int length = _modelArr.getLength();
		if (!_randomizeSequence) {
			_index++;
			if (_index == length) {
				_index = 0;
			}
		} else {
			int addIndx;
			if (_avoidRepeat) {
				// With a random value above zero, the step falls between 1 and length-1, so the
				// wrap below never lands on the current index. For example, length 4 and random
				// 0.5 give a step of 2.
				addIndx = Globals.ceil(Math.random() * (length - 1));
			} else {
				addIndx = Globals.floor(Math.random() * length);
			}
			_index += addIndx;
			// Adding length before the modulo keeps the result non-negative on the first call,
			// when _index is -1. For example, length 3, index -1 and step 0 give index 2.
			_index = (_index + length) % length;
		}
		SoundModel source = _modelArr.get(_index);
		// The gain comes from the last signal passed to update, or from initSignal before any
		// update.
		double totalGain = source.getGainForSignal(_currSignal, false);
		SoundInstance instance = source.makeSimpleInstance(totalGain);
		SoundCoordinator.launchInstance(instance, "pattern");
		_instances.push(instance);
		// The next interval is _repeatFreq plus uniform jitter between -_freqVariation/2 and
		// +_freqVariation/2. For example, 2 and 0.5 give between 1.75 and 2.25.
		_countDownTimer.addTime((_repeatFreq + ((-_freqVariation / 2f) + (Math.random() * _freqVariation))));
	}

	@Override
	public void stop() {
	}

	@Override
	public void update(double signal) {
		_currSignal = signal;
		int length = _instances.getLength();
		// The loop walks backward so that splice never shifts an entry that has not been visited
		// yet.
		for (int n = length - 1; n >= 0; n--) {
			SoundInstance instance = _instances.get(n);
			if (!instance.isPlaying()) {
				_instances.splice(n, 1);
			}
		}
		// At most one instance launches per update call, even if the timer overshot.
		if (_countDownTimer.isComplete()) {
			addPlayer();
		}
	}

	public boolean isPlaying() {
		return _instances.getLength() > 0 && _currSignal > 0f;
	}

	@Override
	public boolean isDecayedOut() {
		return false;
	}

	@Override
	public double getPosition() {
		return 0f;
	}

	@Override
	public FloatArray getVertexTimes() {
		return null;
	}

	@Override
	public FloatArray getVertexAmps() {
		return null;
	}

	@Override
	public double getDuration() {
		return 0f;
	}

	@Override
	public int getLoopCount() {
		return 0;
	}

	/**
	 * Returns the live list itself, so callers see the removals update makes.
	 */
	public CustomArray<SoundInstance> getInstances() {
		return _instances;
	}

}
