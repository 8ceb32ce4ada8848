/*
 * Simulates a 2d point whose y falls toward a floor at limit while x moves freely. Each step runs
 * two half steps, each adding gravity to y, applying drag to both axes and moving. On contact y is
 * placed back above the floor, x velocity is scaled by bounceDecayX and y velocity is reflected
 * with bounceDecayY. The public didBounce field keeps the last step's result. At rest only y is
 * snapped to the floor.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Maths;

public class SimpleGravityBounce2d {

private CGPoint currPos;
private CGPoint currVel;
private double limit;
public double bounceDecayX;
public double bounceDecayY;
private double grav;
private double drag;
public boolean didBounce;
private boolean _didChange;
private boolean wasAtRest;


public SimpleGravityBounce2d() {}
public SimpleGravityBounce2d(CGPoint initPos, double limitVal, double accelRate, double dragRate, double bounceDecayValX, double bounceDecayValY) { super(); if (getClass() == SimpleGravityBounce2d.class) { initializeSimpleGravityBounce2d(initPos, limitVal, accelRate, dragRate, bounceDecayValX, bounceDecayValY); }}
protected void initializeSimpleGravityBounce2d(CGPoint initPos, double limitVal, double accelRate, double dragRate, double bounceDecayValX, double bounceDecayValY) {
	currPos = Point2d.match(currPos, initPos);
	currVel = Point2d.match(currVel, Point2d.getTempPoint());
	limit = limitVal;
	grav = accelRate;
	drag = dragRate;
	bounceDecayX = bounceDecayValX;
	bounceDecayY = bounceDecayValY;
}
public void setPos(CGPoint val) {
	currPos = Point2d.match(currPos, val);
	_didChange = true;
}
public void setVel(CGPoint val) {
	currVel = Point2d.match(currVel, val);
}
public void addVel(double vx, double vy) {
	currVel.x += vx;
	currVel.y += vy;
}
public boolean step() {
	didBounce = false;
	// doStep sits before the || so the short-circuit never skips the second half step.
	didBounce = this.doStep(0.5) || didBounce;
	didBounce = this.doStep(0.5) || didBounce;
	if (this.atRest()) {
		_didChange = !wasAtRest;
		currPos.y = limit;
		wasAtRest = true;
	} else {
		_didChange = true;
		wasAtRest = false;
	}
	return didBounce;
}
private boolean doStep(double stepSize) {
	boolean didBounce = false;
	currVel.y += grav * stepSize;
	// Drag raised to the half-step size makes two halves equal one full drag factor.
	currVel = Point2d.match( currVel, Point2d.scale(currVel, Math.pow(drag, stepSize)) );
	currPos = Point2d.match( currPos, Point2d.add(currPos, Point2d.scale(currVel, stepSize)) );
	if (currPos.y < limit) {
		didBounce = true;
		// The ratio is penetration depth over y velocity, both negative when falling through: with
		// limit 0, y -1 and vy -4 it is 0.25.
		double limitFrac = Maths.zeroToOne( -(limit - currPos.y) / currVel.y );
		currPos.y = limit - currVel.y * limitFrac;
		// x loses speed at every bounce, which works as friction along the floor.
		currVel.x *= bounceDecayX;
		currVel.y *= -bounceDecayY;
	}
	return didBounce;
}
public boolean didChange() {
	return _didChange;
}
public CGPoint getPos() {
	return currPos;
}
public CGPoint getVel() {
	return currVel;
}
public boolean atRest() { return atRest(0.001); }
public boolean atRest(double thresh) {
	// Full speed is used, so a point sliding sideways faster than |grav| does not come to rest.
	return ( Math.abs(Point2d.getMag(currVel)) < Math.abs(grav) && Math.abs(currPos.y - limit) < Math.abs(grav) );
}

}
