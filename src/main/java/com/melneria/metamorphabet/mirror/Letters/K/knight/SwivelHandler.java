/*
 * Simulates one angle held between a minimum and a maximum, with cosine-scaled gravity, drag, and
 * a damped bounce at the limits. stepDrag follows a dragged target, step runs free motion, and
 * hitMin and hitMax report limit contact for the latest call only.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.Globals;

public class SwivelHandler {

	double _currAng;

	double _minAng;
	double _maxAng;

	double _angVel;

	double _angVelGrav;
	double _angVelDrag;
	double _bounceDrag;

	public boolean hitMin;
	public boolean hitMax;

	public SwivelHandler() {
	}

	public SwivelHandler(double minAng, double maxAng, double initAng, double initVel, double grav, double drag, double bounceDrag) {
		super();
		if (getClass() == SwivelHandler.class) {
			initializeSwivelHandler(minAng, maxAng, initAng, initVel, grav, drag, bounceDrag);
		}
	}
	protected void initializeSwivelHandler(double minAng, double maxAng, double initAng, double initVel, double grav, double drag, double bounceDrag) {
		_minAng = minAng;
		_maxAng = maxAng;
		_currAng = initAng;
		_angVel = initVel;

		_angVelGrav = grav;
		_angVelDrag = drag;
		_bounceDrag = bounceDrag;

	}

	public void stepDrag(double ang) {
		// The step toward the target is also stored as velocity.
		_angVel = Globals.getAngleDiff(ang, _currAng);
		_currAng += _angVel;

		hitMin = hitMax = false;

		if (_currAng < _minAng || _currAng > _maxAng) {
			hitMax = _currAng > _maxAng;
			hitMin = _currAng < _minAng;

			// Clamped to the range, and velocity reverses scaled by bounceDrag, so velocity .2
			// with bounceDrag .5 becomes -.1.
			_currAng = Math.max(Math.min(_currAng, _maxAng), _minAng);
			_angVel *= -_bounceDrag;

		}


	}

	public void step() {

		// Gravity is scaled by cos of the angle, so it is strongest at 0 and π and zero at π/2.
		_angVel += Math.cos(_currAng) * _angVelGrav;
		_angVel *= _angVelDrag;
		_currAng += _angVel;
		hitMin = hitMax = false;
		if (_currAng < _minAng) {
			// The overshoot past the limit is reflected back inside, scaled by bounceDrag, instead
			// of being clamped flat.
			_currAng = _minAng + Globals.getAngleDiff(_minAng, _currAng) * _bounceDrag;
			_angVel *= -_bounceDrag;
			hitMin = true;
		}
		if (_currAng > _maxAng) {
			_currAng = _maxAng - Globals.getAngleDiff(_currAng, _maxAng) * _bounceDrag;
			_angVel *= -_bounceDrag;
			hitMax = true;
		}

	}

	public double getAngle() { return _currAng; }
	public double getMinAngle() { return _minAng; }
	public double getMaxAngle() { return _maxAng; }
	public void setAngle(double ang) { _angVel = Globals.getAngleDiff(ang, _currAng); _currAng = ang; }
	/**
	 * Measured from the minimum angle.
	 */
	public double getOpenAngle() { return Globals.getAngleDiff(_currAng, _minAng); }
	public void onDragRelease() {

		_angVel = 0;

	}
	public void setMinAngle(double val) {

		_minAng = val;

	}

}
