/*
 * Steers a point toward a target. Each step turns its facing with an accelerating, damped turn
 * rate and then moves it forward at a fixed speed along that facing. Subclasses use the
 * no-argument constructor and must call initializeSnakeAutoNav themselves.
 */
package com.melneria.metamorphabet.mirror.Letters.S.snake.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class SnakeAutoNav {

	protected CGPoint _pos;
	protected double _facing;
	protected double _turnRate;

	protected double _turnAccel;
	protected double _turnDrag;
	protected double _cruiseVel;
	public SnakeAutoNav() {		// for sub-classes
	}
	public SnakeAutoNav(CGPoint initPos, double initFacing) {
		if (this.getClass() == SnakeAutoNav.class) {
			initializeSnakeAutoNav(initPos, initFacing);
		}
	}
	protected void initializeSnakeAutoNav(CGPoint initPos, double initFacing) {
		_pos = Point2d.match(_pos, initPos);
		_facing = initFacing;
		_turnRate = 0;

		_turnAccel = 0.001;
		_turnDrag = 0.9;
		_cruiseVel = 1;
	}

	public void step(CGPoint trackPt, double motionFactor) {
		stepTowardsTarget(trackPt, motionFactor);
	}
	public void stepTowardsTarget(CGPoint pt, double spdFactor) {
		CGPoint ptDiff = Point2d.subtract(pt, _pos);
		double ptAng = Math.atan2(ptDiff.y, ptDiff.x);
		double facingDiff = Globals.getAngleDiff(ptAng, _facing);
		int turnSign = facingDiff > 0 ? 1 : -1;
		// full turn acceleration once the target is more than PI/16 off the current facing
		double turnFactor = Math.min(1, Math.abs(facingDiff) / (Math.PI / 16));
		// When the target is PI/32 off the facing, turnFactor is 0.5, so the turn rate gains
		// 0.0005 times spdFactor. A zero difference picks sign -1, but its factor is 0, so nothing
		// is added.
		_turnRate += _turnAccel * turnSign * turnFactor * spdFactor;
		// Raising the drag to spdFactor keeps the damping consistent across step sizes: a step
		// with spdFactor 2 multiplies the rate by 0.81, which matches two steps of 1.
		_turnRate *= Math.pow(_turnDrag, spdFactor);
		_facing += _turnRate * spdFactor;
		_pos.x += _cruiseVel * Math.cos(_facing) * spdFactor;
		_pos.y += _cruiseVel * Math.sin(_facing) * spdFactor;
	}
	public CGPoint getPos() {
		return _pos;
	}
	/**
	 * Writes into the same point object that getPos returns.
	 */
	public void setPos(double ix, double iy) {
		_pos.x = ix;
		_pos.y = iy;
	}
	public double getFacing() {
		return _facing;
	}
	public void setVelDir(double ang) {
		_facing = ang;
	}
}
