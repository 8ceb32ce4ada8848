/*
 * Plays one audio source through a player, wrapped in a rolling volume envelope built at play
 * time. update passes each new volume to that envelope at the player's current position. It also
 * records the earliest source position where the target volume and the player's last two sampled
 * gains are all zero, and isDecayedOut compares against that position. Duration, vertex and
 * seconds-from-end queries read the envelope, so they need play to have been called first.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers;

import com.melneria.metamorphabet.custom.AudioPlayer;
import com.melneria.metamorphabet.custom.AudioSource;
import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.RollingEnvelope;
import com.melneria.metamorphabet.custom.SoundSourceWrapper;

public class ContinuousHandlerSimple extends ContinuousHandler {

	private AudioSource _source;
	private AudioPlayer _player;
	private double _initVol;
	private double _currVol;
	public boolean isSustainedFlag;
	private double _gainMod;
	private double _fadeInTime;
	private double _fadeOutTime;
	private boolean _startIsOverlap;
	private boolean _endIsOverlap;
	private double _zeroTime;
	private RollingEnvelope _rollingEnvelope;
	private final double UPDATE_FREQ = .1d;

	public ContinuousHandlerSimple() {
	}

	public ContinuousHandlerSimple(AudioSource source, double gainMod, double initVol, double firstVol, double fadeInTime, double fadeOutTime, boolean startIsOverlap, boolean endIsOverlap,
																					 Invoker onComplete) {
		if (getClass() == ContinuousHandlerSimple.class) {
			initializeContinuousHandlerSimple(source, gainMod, initVol, firstVol, fadeInTime, fadeOutTime, startIsOverlap, endIsOverlap, onComplete);
		}
	}

	protected void initializeContinuousHandlerSimple(AudioSource source, double gainMod, double initVol, double firstVol, double fadeInTime, double fadeOutTime,
																									 boolean startIsOverlap, boolean endIsOverlap, Invoker onComplete) {
		super.initializeContinuousHandler();
		_source = source;
		_gainMod = gainMod;
		_initVol = initVol;
		_currVol = firstVol;
		// Infinity means no silent point has been recorded. The Math.min in update can only lower
		// it.
		_zeroTime = Double.POSITIVE_INFINITY;
		_player = new AudioPlayer(2048f);
		if (onComplete != null) {
			_player.addCompleteListener(onComplete);
		}
		_fadeInTime = fadeInTime;
		_fadeOutTime = fadeOutTime;
		_startIsOverlap = startIsOverlap;
		_endIsOverlap = endIsOverlap;
	}

	@Override
	public void play() {
		_player.play(getPlayableSource());
	}

	@Override
	public double getPosition() {
		return _player.getPosition();
	}

	@Override
	public void stop() {
		_player.stop();
	}

	@Override
	public void update (double vol) {
		double lastVol = _currVol;
		_currVol = vol;
		if (_rollingEnvelope != null) {
			_rollingEnvelope.setNextVolume(vol, _player.getPosition());
		}
		// Requiring two consecutive sampled gains of zero confirms real output silence, not just a
		// zero request. Math.min keeps the earliest such position across repeated updates.
		if (_currVol == 0f && _player.lastSampledGain() == 0f && _player.previousSampledGain() == 0f) {
			_zeroTime = Math.min(_zeroTime, _source.getPosition());
		} else if (lastVol == 0f && _currVol != 0f) {
			_zeroTime = Double.POSITIVE_INFINITY;
		}
	}

	@Override
	public boolean isPlaying() {
		// Stays true until the player position passes the envelope duration, including a position
		// exactly at the end.
		return (_player.getPosition() <= getDuration());
	}

	protected AudioSource getPlayableSource() {
		// Each play builds a new envelope that replaces the old one and receives both the starting
		// volume and the latest volume. The source must be a SoundSourceWrapper for the duration
		// cast to succeed.
		_rollingEnvelope = new RollingEnvelope(_source.descriptor, ((SoundSourceWrapper)_source).getDuration(), _gainMod, _initVol, _currVol, UPDATE_FREQ, _fadeInTime, _fadeOutTime, _startIsOverlap, _endIsOverlap);
		return AudioUtils.wrapWithEnvelope(_source, _rollingEnvelope);
	}

	public double getSecondsFromEnd() {
		// For example, envelope duration 10 and position 7.5 give 2.5. The looped handler uses
		// this value to decide when to start its next copy.
		return _rollingEnvelope.getDuration() - _player.getPosition();
	}

	@Override
	public boolean isDecayedOut() {
		// Reports decay only while the volume is still zero and the source has moved past the
		// recorded silent point.
		return (_currVol == 0f && _source.getPosition() > _zeroTime);
	}

	@Override
	public FloatArray getVertexTimes() {
		return _rollingEnvelope.getVertexTimes();
	}

	@Override
	public FloatArray getVertexAmps() {
		return _rollingEnvelope.getVertexAmps();
	}

	@Override
	public double getDuration() {
		return _rollingEnvelope.getDuration();
	}

	public double getLatency() {
		return _player.getLatency();
	}

	/**
	 * x blends linearly from initX to endX, while y is sqrt(prog) and so rises quickly early on.
	 * For example, prog 0.25 gives y 0.5.
	 */
	protected CGPoint getCurvedPoint(double prog, double initX, double endX) {
		return Point2d.getTempPoint(Globals.blendFloats(initX, endX, prog), Math.sqrt(prog));
	}

	@Override
	public int getLoopCount() {
		return 0;
	}
}
