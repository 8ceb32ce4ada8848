/*
 * Swings an angle under a pull that grows as 1 - cos of the angle and takes its sign from sin, so
 * there is none at angle 0. Each step adds the pull to the velocity, damps it by _drag, then
 * advances the angle. Getters and setters let callers read or override angle and velocity between
 * steps.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

public class SimpleGravitySwing {

private double _currVel;
private double _currAng;
private double _grav;
private double _drag;



public SimpleGravitySwing() {}
public SimpleGravitySwing(double initAng, double initVel, double initGrav, double initDrag) { super(); if (getClass() == SimpleGravitySwing.class) { initializeSimpleGravitySwing(initAng, initVel, initGrav, initDrag); }}
protected void initializeSimpleGravitySwing(double initAng, double initVel, double initGrav, double initDrag) {
	_currAng = initAng;
	_currVel = initVel;
	_grav = initGrav;
	_drag = initDrag;
}
public void step() {
	double d = 1 - Math.cos(_currAng);
	// At angle π/2 with _grav -0.1, d is 1 and sin is positive, giving -0.1; at 0, d is 0
	// whichever sign is picked.
	double accel = _grav * d * (Math.sin(_currAng) < 0 ? -1 : 1);
	_currVel += accel;
	_currVel *= _drag;
	_currAng += _currVel;
}
public double getAngle() {
	return _currAng;
}
public void setAngle(double ang) {
	_currAng = ang;
}
public double getVel() {
	return _currVel;
}
public void setVel(double vel) {
	_currVel = vel;
}
public void addVelFrom2dMotion(double velX, double velY) {
	// Adds the part of the 2d motion that lies along the unit vector at the current angle.
	_currVel += (Math.cos(_currAng) * velX) + (Math.sin(_currAng) * velY);
}
public void addVel(double vel) {
	_currVel += vel;
}

}
