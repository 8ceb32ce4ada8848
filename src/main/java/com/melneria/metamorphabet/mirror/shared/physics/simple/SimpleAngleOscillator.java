/*
 * Models an angle as a damped spring pulled toward a target angle, using position, velocity,
 * spring and drag state inherited from SimpleOscillator. step takes the angle difference to the
 * target, turns it into a spring acceleration, damps the velocity, advances the angle, and then
 * wraps it into -π..π while looping is on. The tracking and velocity helpers feed linear or 2d
 * motion in as angular velocity. runWalls can clamp the angle between two bounds after a step.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class SimpleAngleOscillator extends SimpleOscillator {

CGPoint _trackPoint;
private boolean _doLoop;


public SimpleAngleOscillator() {}
public SimpleAngleOscillator(double initPos, double initVel, double springK, double drag) { this(initPos, initVel, springK, drag, 0); }
/**
 * Initialization runs only when the exact class is constructed, so a subclass constructor must
 * call initializeSimpleAngleOscillator itself; the no-arg constructor leaves _doLoop false and
 * _trackPoint null.
 */
public SimpleAngleOscillator(double initPos, double initVel, double springK, double drag, double target) { super(); if (getClass() == SimpleAngleOscillator.class) { initializeSimpleAngleOscillator(initPos, initVel, springK, drag, target); }}
protected void initializeSimpleAngleOscillator(double initPos, double initVel, double springK, double drag) {
	this.initializeSimpleAngleOscillator(initPos, initVel, springK, drag, 0);
}
protected void initializeSimpleAngleOscillator(double initPos, double initVel, double springK, double drag, double target) {
	super.initializeSimpleOscillator(initPos, initVel, springK, drag, target);

	_trackPoint = null;
	_doLoop = true;
}
/**
 * The first call only records the point. Later calls rotate the point's displacement since the
 * last call by -facingRote, so that x lies along the facing direction, and add that component
 * times accelFactor to the velocity.
 */
public void stepMotionTrackingX(CGPoint currPos, double facingRote, double accelFactor) {	//adds linear motion transformed to angle
	if (_trackPoint != null) {
		CGPoint trackMotion = Point2d.rotate( Point2d.subtract(currPos, _trackPoint), -facingRote );
		double accel = trackMotion.x;	//displacement is accel
		this.addVel( accel * accelFactor );
	}
	_trackPoint = Point2d.match(_trackPoint, currPos);
}
public void stepMotionTrackingY(CGPoint currPos, double facingRote, double accelFactor) {
	if (_trackPoint != null) {
		CGPoint trackMotion = Point2d.rotate( Point2d.subtract(currPos, _trackPoint), -facingRote );
		// The y component is negated, so motion toward negative local y adds positive angular
		// velocity.
		double accel = -trackMotion.y;	//displacement is accel
		this.addVel( accel * accelFactor );
	}
	_trackPoint = Point2d.match(_trackPoint, currPos);
}
public void step() {
	double diff = Globals.getAngleDiff(_pos, _target);
	double accel = -diff * _springK;
	// Drag is applied after the spring push, so the new acceleration is damped in the same step,
	// and the angle then moves by the damped velocity.
	_vel += accel;
	_vel *= _drag;
	_pos += _vel;

	if (_doLoop) {
		// For example, _pos 4 becomes 4 - 2π ≈ -2.283; the loops repeat for angles more than one
		// turn out of range.
		while (_pos > Math.PI) { _pos -= Math.PI * 2; }
		while (_pos < -Math.PI) { _pos += Math.PI * 2; }
	}
}
public void addLinearVel(double val) {
	// Only the part of the push along cos(_pos) counts: at angle 0 the whole value is added, at
	// π/2 nothing.
	super.addVel( Math.cos(_pos) * val );
}
public void add2dVel(double velX, double velY) {
	// Adds the dot product of (velX, velY) with the unit vector at the current angle.
	super.addVel( ( Math.cos(_pos) * velX ) + ( Math.sin(_pos) * velY ) );
}
public void setLooping(boolean boo) {
	_doLoop = boo;
}
public void runWalls(double minWall, double maxWall) { this.runWalls(minWall, maxWall, 0); }
/**
 * Clamps the angle to the crossed wall and sends the velocity back inward, scaled by collideFrac;
 * the default of 0 stops it dead at the wall.
 */
public void runWalls(double minWall, double maxWall, double collideFrac) {
	if (_pos > maxWall) {
		_pos = maxWall;
		_vel = -Math.abs(_vel) * collideFrac;
	} else if (_pos < minWall) {
		_pos = minWall;
		_vel = Math.abs(_vel) * collideFrac;
	}
}

}
