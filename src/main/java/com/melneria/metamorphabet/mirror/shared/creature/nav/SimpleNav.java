/*
 * Steers a position toward a target point one frame at a time, keeping heading, turn rate and
 * speed between calls. Each stepTowardsTarget call pushes the turn rate toward the target's
 * bearing and damps it. It also speeds up when far and slows when near, then moves along the new
 * heading. Callers can read or override position, heading, speed and turn rate through the
 * accessors.
 */
package com.melneria.metamorphabet.mirror.shared.creature.nav;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class SimpleNav {

	protected CGPoint _pos;
	protected double _facing;
	protected double _turnRate; //rads/frame
	protected double _accel;
	protected double _currVel;
	protected double _turnAccel;
	protected double _turnDrag;
	protected double _maxVel;

	protected void initializeSimpleNav(double initX,double initY,double initFacing) {
		_pos = Point2d.match(_pos, Point2d.getTempPoint(initX,initY));
		_facing = initFacing;
		_turnRate = 0;
		_turnAccel = .001;
		_turnDrag = .9;
		_accel = 0;
		_currVel = 0;
		_maxVel = 1;
	}

	public SimpleNav() {

	}

	public SimpleNav(double initX,double initY,double initFacing) {
		// Initialisation runs only when the object is exactly a SimpleNav; subclass instances keep
		// default field values until they initialise themselves.
		if (getClass() == SimpleNav.class) {
			initializeSimpleNav(initX,initY,initFacing);
		}
	}


	public void stepTowardsTarget(CGPoint pt) {
		CGPoint ptDiff = Point2d.subtract(pt,_pos);
		double ptAng = Math.atan2(ptDiff.y,ptDiff.x);
		double ptDist = Globals.pyt(ptDiff.x,ptDiff.y);
		double facingDiff = Globals.getAngleDiff(ptAng,_facing);
		int dir;
		if (facingDiff > 0) {
			dir = 1;
		} else {
			dir = -1;
		}
		// The turn push grows linearly with bearing error and reaches full strength at pi/16; for
		// example, being pi/32 off adds half of _turnAccel.
		double turnFactor = Math.min(1,Math.abs(facingDiff) / (Math.PI/16));
		_turnRate += _turnAccel * dir * turnFactor;
		_turnRate *= _turnDrag;

		// Accelerate beyond 50 units, brake under 30 and coast in between; only the upper speed
		// limit is clamped below.
		if (ptDist > 50) {
			_accel = .03;
		} else if (ptDist < 30) {
			_accel = -.01;
		} else {
			_accel = 0;
		}
		_currVel += _accel;
		if (_currVel > _maxVel) {
			_currVel = _maxVel;
		}
		// Turning is scaled by the speed fraction, so at zero velocity the heading does not
		// change.
		_facing += _turnRate * _currVel/_maxVel;
		_pos.x += _currVel * Math.cos(_facing);
		_pos.y += _currVel * Math.sin(_facing);
	}


	public CGPoint getPos() {
		return _pos;
	}

	public void setPos(double ix, double iy) {
		_pos.x = ix;
		_pos.y = iy;
	}

	public double getFacing() {
		return _facing;
	}

	public double getVel() {
		return _currVel;
	}

	public double getMaxVel() {return _maxVel;}

	public void setVel(double val) {
		_currVel = val;
	}

	public void setTurnRate(double val) {
		_turnRate = val;
	}

	public void setFacing(double facing) {
		_facing = facing;
	}

}
