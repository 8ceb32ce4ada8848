/*
 * Plays one AudioSource at a time on a channel chosen by the source's length, scaling its gain and
 * pitch and driving its volume over time. play stops any earlier channel and derives the stretched
 * duration from the pitch. It then starts a ClockTimer, which the source also reads for its
 * position. startSound builds the channel, schedules a stop at the end and sets the volume. The
 * volume then follows either a rolling envelope, re-sampled by a chain of short fades that call
 * back into updateGain, or a fixed envelope, walked vertex by vertex by fades that call back into
 * plotGain.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;
import com.melneria.metamorphabet.mirror.SoundEngine.timers.ClockTimer;
import com.melneria.metamorphabet.soundEngine.AudioChannel;
import com.melneria.metamorphabet.soundEngine.AudioChannelMediaPlayer;
import com.melneria.metamorphabet.soundEngine.AudioChannelSoundPool;

import java.lang.reflect.Method;

public class AudioPlayer {
	
	AudioChannel _channel;
	AudioSource _source;
	ClockTimer _timer;
	double _initPlayTime;
	double _gainMod;
	double _pitchMod;			//pitch is inverse of duration factor
	double _durationFactor;
	double _adjustedDuration;
	double _framesPerCallback;
	int _plotIndex;
	
	/**
	 * Length in seconds of each fade in the rolling-gain chain, so the target gain is re-sampled
	 * about ten times per second.
	 */
	static double GAIN_UPDATE_RATE = 0.1;
	static double GAIN_SAMPLE_RATE = 1.0;

	Invoker _onComplete;
	DelayedEvent _stopDelay;
	
	/**
	 * Looked up once by name with no parameters, so the lazily built invokers can call back into
	 * gainComplete and plotGain.
	 */
	static Method _gainMethodRef = JavaUtil.getMatchingMethod(AudioPlayer.class, "gainComplete", 0);
	static Method _plotGainMethodRef = JavaUtil.getMatchingMethod(AudioPlayer.class, "plotGain", 0);
	
	/**
	 * Both gains start at -1 to mark that no gain has been sampled yet.
	 */
	double lastGain;
	double _prevGain;

	private Invoker plotGainInvoker;

	private Invoker updateGainInvoker;
	
	public AudioPlayer() {
		this(SoundInstance.FRAMES_PER_CALLBACK);
	}
	public AudioPlayer(double framesPerCallback) {
		_framesPerCallback = framesPerCallback;
		lastGain = -1;
		_prevGain = -1;
	}
	
	//start playing
	public AudioChannel play(AudioSource source) {
		return play(source, 1, 1);
	}
	public AudioChannel play(AudioSource source, double gainMod, double pitchMod) {
		stopChannel();
		_source = source;
		_gainMod = gainMod;
		_pitchMod = pitchMod;
		// Example: pitchMod 2 gives durationFactor 0.5, so a 4 s source plays for an adjusted 2 s.
		_durationFactor = 1 / pitchMod;
		_adjustedDuration = _source.getDuration() * _durationFactor;
		_timer = new ClockTimer(_adjustedDuration);
		_timer.begin(false);
		// The source reads its position from this same timer, so both agree on elapsed time.
		_source.setPositionCallback(_timer);
		
		return startSound();
	}
	
	//stopping
	public void stopChannel() {
		if (_channel != null) {
			_channel.stop();
			_channel = null;
		}
	}
	public void stop() {
		stopChannel();
		// The single listener is fired and cleared, and preserve is lowered again before the
		// reference is dropped.
		if (_onComplete != null) {
			_onComplete.invokeAndClear();
			_onComplete.preserve = false;
			_onComplete = null;
		}
	}
	
	//return source
	public AudioSource source() {
		return _source;
	}
	
	//return position in seconds
	public double getPosition() {
		return _timer.getSecondsElapsed();
	}
	//how much time is unacounted for (in seconds), due to latency
	public double getLatency() {
		return 0;
	}
	
	/**
	 * Only one listener is held, so a second call replaces the first; preserve is raised here and
	 * lowered in stop.
	 */
	public void addCompleteListener(Invoker invoker) {
		_onComplete = invoker;
		_onComplete.preserve = true;
	}
	
	/**
	 * Callback at the end of each rolling fade; calling updateGain again keeps the chain of fades
	 * going for as long as the channel reports completions.
	 */
	public void gainComplete() {
		updateGain();
	}
	
	/**
	 * Samples the source gain at the timer's elapsed time, scaled by _gainMod, and fades toward it
	 * over GAIN_UPDATE_RATE; the fade's completion calls gainComplete, which loops back here.
	 * Requires play to have set _timer and _channel.
	 */
	public void updateGain() {
		double tElapsed = _timer.getSecondsElapsed();
		double targetGain = _source.getGainFactorAtPosition(tElapsed) * _gainMod;
		if (updateGainInvoker == null) {
			updateGainInvoker = new Invoker(this, _gainMethodRef, false, 0);
		}
		_channel.fadeTo(targetGain, GAIN_UPDATE_RATE, updateGainInvoker);
		_prevGain = lastGain;
		lastGain = targetGain;
	}
	public double previousSampledGain() {
		return _prevGain;
	}
	public double lastSampledGain() {
		return lastGain;
	}
	
	/**
	 * Steps to the next fixed-envelope vertex and fades to its amount, timed to end when playback
	 * reaches that vertex; each completion calls plotGain again until the index passes the last
	 * vertex.
	 */
	public void plotGain() {
		_plotIndex++;
		if (_plotIndex < _source.getEnvelopeLength()) {
			double currTime = Globals.getTimer() / 1000.0;
			// Vertex time is stretched by _durationFactor and turned into time left from now: a
			// vertex at 1.0 s, factor 0.5, play started at 10.0 s and now 10.1 s gives 0.4 s.
			double dur = (_source.getEnvelopeTime(_plotIndex) * _durationFactor + _initPlayTime - currTime);
			if (plotGainInvoker == null) {
				plotGainInvoker = new Invoker(this, _plotGainMethodRef, false, 0);
			}
			_channel.fadeTo(_source.getEnvelopeAmount(_plotIndex) * _gainMod, dur, plotGainInvoker);
		}
	}
	
	public void playChannel() {
		// Starts silent; startSound sets the real starting volume right after play.
		_channel.setVolume(0);
		_channel.play(_source.getSoundObject());
	}
	
	public AudioChannel startSound() {
		if (_source.requiresMediaPlayer()) {
			Globals.trace("SOUNDTRACE: MediaPlayer", _source.getSoundObject().getPath());
			_channel = new AudioChannelMediaPlayer();
		} else {
			_channel = new AudioChannelSoundPool();
		}
		// Pitch is pushed to the channel only when it differs from 1.
		if (_pitchMod != 1) {
			_channel.setPitch(_pitchMod);
		}
		playChannel();
		// A stop still pending from an earlier play would cut this sound short.
		if (_stopDelay != null) _stopDelay.cancel();
		// The delay passed is the adjusted duration times 60, e.g. 2 s gives 120, after which stop
		// runs and fires the listener.
		_stopDelay = new DelayedEvent(new Invoker(this, "stop", false, 0), (int)(_adjustedDuration * 60));
		// Start time in seconds, the base from which plotGain measures vertex times.
		_initPlayTime = Globals.getTimer() / 1000.0;
		boolean isDynamicGain = _source.gainIsDynamic();
		if (isDynamicGain) {
			double initGain = _source.getGainFactorAtPosition(0) * _gainMod;
			_channel.setVolume(initGain);
			lastGain = initGain;
			updateGain();
		} else {
			boolean hasEnvelope = _source.hasFixedEnvelope();
			if (hasEnvelope) {
				// plotGain pre-increments, so resetting to 0 and applying vertex 0's amount
				// directly makes the first fade target vertex 1.
				_plotIndex = 0;
				double initGain = _source.getEnvelopeAmount(0) * _gainMod;
				_channel.setVolume(initGain);
				plotGain();
			} else {
				_channel.setVolume(_source.getGainFactorAtPosition(0) * _gainMod);
			}
			_timer.begin(false);
		}
		
		return _channel;
	}
	
}
