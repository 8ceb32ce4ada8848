/*
 * Holds a Sound together with a linear gain factor and an optional envelope, and reports the gain,
 * position and envelope data that AudioPlayer uses to drive a channel's volume. Length, duration
 * and start time default to 0 here.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.SoundEngine.timers.ClockTimer;

public class AudioSource {

	protected Sound _soundSource;
	public Object descriptor;
	ClockTimer _positionTimer;
	private double _gainFactor = 1;		//stored as linear gain
	Envelope _envelope;
	
	public double getFrameCount() {
		return 0;
	}
	public double getDuration() {
		return 0;
	}
	public double getStartTime() {
		return 0;
	}
	public double getPosition() {
		// Reads the timer that AudioPlayer.play hands over through setPositionCallback; before
		// that call, _positionTimer is null.
		return _positionTimer.getMillisecondsElapsed();
	}
	
	public AudioSource cloneThis() {
		return null;
	}
	/**
	 * Envelope gain at pos times the accumulated factor, or the factor alone when no envelope is
	 * set.
	 */
	public double getGainFactorAtPosition(double pos) {
		if (_envelope != null) {
			return _envelope.getGainFactorAtPosition(pos) * _gainFactor;
		} else {
			return _gainFactor;
		}
	}
	public void addEnvelope(Envelope envelope) {
		_envelope = envelope;
	}
	public void addGainFactor(double factor) {
		// Factors multiply: 0.5 then 0.5 gives 0.25.
		_gainFactor *= factor;
	}

	public void setPositionCallback(ClockTimer timer) {
		_positionTimer = timer;
	}
	
	public boolean gainIsDynamic() {
		// Exact class match, so subclasses of RollingEnvelope or MultiFadeEnvelope do not count.
		return (_envelope != null && _envelope.getClass() == RollingEnvelope.class);
	}
	public boolean hasFixedEnvelope() {
		return (_envelope != null && _envelope.getClass() == MultiFadeEnvelope.class);
	}
	public int getEnvelopeLength() {
		// The vertex accessors cast to MultiFadeEnvelope and expect hasFixedEnvelope to be true.
		return ((MultiFadeEnvelope)_envelope).numPoints();
	}
	public double getEnvelopeTime(int index) {
		return ((MultiFadeEnvelope)_envelope).getVertexTimes().get(index);
	}
	public double getEnvelopeAmount(int index) {
		return ((MultiFadeEnvelope)_envelope).getVertexAmps().get(index);
	}
	
	public Sound getSoundObject() {
		return _soundSource;
	}
	public boolean requiresMediaPlayer() {
		// Compares the sound's length with AudioUtils.MEDIA_PLAYER_THRESHOLD (10); AudioPlayer
		// uses the answer to choose a MediaPlayer or a SoundPool channel.
		return (_soundSource.length > AudioUtils.MEDIA_PLAYER_THRESHOLD);
	}
}
