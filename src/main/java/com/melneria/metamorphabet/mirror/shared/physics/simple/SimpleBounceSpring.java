/*
 * Simulates a 2d point on a spring above a floor at y = 0. Below _idealExt in y, an upward spring
 * force grows with compression while fixed gravity of -0.5 pulls down. Drag blends spring drag and
 * air drag by how compressed the spring is. step moves half the velocity, updates velocity, then
 * moves the other half, reflecting off the floor after each move. springK and bounceDrag are
 * public and can be tuned after setup.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class SimpleBounceSpring {

CGPoint _pos;
CGPoint _vel;
double _grav;
double _airDrag;
double _springDrag;
double _idealExt;

public double springK;
public double bounceDrag;


public SimpleBounceSpring() {}
public SimpleBounceSpring(double ix, double iy, double idealExt) { super(); if (getClass() == SimpleBounceSpring.class) { initializeSimpleBounceSpring(ix, iy, idealExt); }}
protected void initializeSimpleBounceSpring(double ix, double iy, double idealExt) {
	_idealExt = idealExt;
	_pos = Point2d.match(_pos, Point2d.getTempPoint(ix, iy));
	_vel = Point2d.match(_vel, Point2d.getTempPoint(0, 0));
	_airDrag = 0.98;
	_springDrag = 0.97;
	bounceDrag = 0.8;
	this.springK = 0.075;
	_grav = -0.5;
}
public void step() {
	_pos.x += _vel.x / 2.0;
	_pos.y += _vel.y / 2.0;
	this.checkBounce();
	// Compression is zero above _idealExt; with _idealExt 10 and y 4 it is 6, giving 6 · 0.075 =
	// 0.45 of upward acceleration.
	double compressDist = Math.max(0, _idealExt - _pos.y);
	double springAccel = compressDist * this.springK;
	_vel.y += springAccel;
	_vel.y += _grav;
	// _idealExt must be nonzero. At 60% compression the drag is 0.97·0.6 + 0.98·0.4 = 0.974.
	double drag = (_springDrag * (compressDist / _idealExt) ) + (_airDrag * (1 - (compressDist / _idealExt)) );
	_vel.x *= drag;
	_vel.y *= drag;
	_pos.x += _vel.x / 2.0;
	_pos.y += _vel.y / 2.0;
	this.checkBounce();
}
private void checkBounce() {
	// Below the floor, y and its velocity are mirrored and scaled by bounceDrag, so y -2 becomes
	// 1.6.
	if (_pos.y < 0) {
		_pos.y *= -this.bounceDrag;
		_vel.y *= -this.bounceDrag;
	}
}
public void setPos(double xVal, double yVal) {
	// The velocity becomes the jump from the old position, so a moved point keeps that motion;
	// below the floor it is placed at 0 with no vertical velocity.
	_vel.x = xVal - _pos.x;
	_vel.y = yVal - _pos.y;
	_pos.x = xVal;
	_pos.y = yVal;
	if (_pos.y < 0) {
		_pos.y = 0;
		_vel.y = 0;
	}
}
public CGPoint getVel() {
	// Returns the field itself, so changes to the returned point change the simulation.
	return _vel;
}
public void setVel(double xVal, double yVal) {
	_vel.x = xVal;
	_vel.y = yVal;
}
public CGPoint getPos() {
	return _pos;
}
public boolean isCompressed() {
	return _pos.y < _idealExt;
}

}
