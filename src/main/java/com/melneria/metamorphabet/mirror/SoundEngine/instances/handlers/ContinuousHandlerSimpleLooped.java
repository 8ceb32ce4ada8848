/*
 * Loops one source by crossfading between ContinuousHandlerSimple players, each built on a fresh
 * clone of the source. When the current handler A nears its end, it becomes B and a new A starts,
 * and any older B is stopped first. Each update forwards the volume to both handlers. Position,
 * duration, vertex and decay queries report on A only.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers;

import com.melneria.metamorphabet.custom.AudioSource;
import com.melneria.metamorphabet.custom.FloatArray;

public class ContinuousHandlerSimpleLooped extends ContinuousHandler {

	private AudioSource _source;
	private ContinuousHandlerSimple _subHandlerA;
	private ContinuousHandlerSimple _subHandlerB;
	private double _overlapTime;
	private boolean _playing;
	private int _loopCount;
	private double _gainMod;

	public ContinuousHandlerSimpleLooped() {
	}

	public ContinuousHandlerSimpleLooped(AudioSource source, double gainMod, double initGain, double fadeInLength, double overlapTime) {
		if (getClass() == ContinuousHandlerSimpleLooped.class) {
			initializeContinuousHandlerSimpleLooped(source, gainMod, initGain, fadeInLength, overlapTime);
		}
	}

	protected void initializeContinuousHandlerSimpleLooped(AudioSource source, double gainMod, double initGain, double fadeInLength, double overlapTime) {
		super.initializeContinuousHandler();
		_source = source;
		_gainMod = gainMod;
		_overlapTime = overlapTime;
		// The first copy fades in from 0 to initGain over fadeInLength, has no start overlap, and
		// uses overlapTime as its fade-out.
		_subHandlerA = new ContinuousHandlerSimple(_source.cloneThis(), gainMod, 0f, initGain, fadeInLength, _overlapTime, false, true, null);
		_loopCount = 0;
	}

	@Override
	public void play() {
		_playing = true;
		_subHandlerA.play();
	}

	@Override
	public double getPosition() {
		return _subHandlerA.getPosition();
	}

	@Override
	public void stop() {
		_playing = false;
		_subHandlerA.stop();
		if (_subHandlerB != null) {
			_subHandlerB.stop();
		}
	}

	@Override
	public void update (double vol) {
		if (_playing) {
			// overlapTime is multiplied by the duration, and player latency is added. For example,
			// 0.1, 8 and 0.05 hand off once fewer than 0.85 seconds remain.
			if (_subHandlerA.getSecondsFromEnd() < ((_overlapTime * getDuration()) + _subHandlerA.getLatency())) {
				if (_subHandlerB != null) {
					// At most two handlers sound at once, so the older B is stopped before being
					// replaced.
					_subHandlerB.stop();
				}
				_subHandlerB = _subHandlerA;
				// Later copies start and end at the current volume and overlap on both ends, so
				// they blend with the outgoing copy.
				_subHandlerA = new ContinuousHandlerSimple(_source.cloneThis(), _gainMod, vol, vol, _overlapTime, _overlapTime, true, true, null);
				_subHandlerA.play();
				// Counts handoffs, not the first play.
				_loopCount++;
			}
			_subHandlerA.update(vol);
			if (_subHandlerB != null) {
				_subHandlerB.update(vol);
			}
		}
	}

	public boolean isPlaying() {
		return _playing;
	}

	@Override
	public boolean isDecayedOut() {
		// Only A's silence counts. A fading B is ignored.
		return _subHandlerA.isDecayedOut();
	}

	@Override
	public FloatArray getVertexTimes() {
		return _subHandlerA.getVertexTimes();
	}

	@Override
	public FloatArray getVertexAmps() {
		return _subHandlerA.getVertexAmps();
	}

	@Override
	public double getDuration() {
		return _subHandlerA.getDuration();
	}

	@Override
	public int getLoopCount() {
		return _loopCount;
	}

}
