/*
 * Simulates a 1d body that gravity drives toward a limit, bouncing back when position passes above
 * it. Each step runs two half steps, each adding gravity, applying drag and checking for the
 * bounce. Once speed and distance to the limit both fall below |grav|, the body snaps to the
 * limit. didChange is true while moving, and on the first resting step only.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

public class SimpleBounce {

private double currPos;
private double currVel;
private double limit;
private double bounceDecay;
private double grav;
private double drag;
private boolean _didChange;
private boolean wasAtRest;


public SimpleBounce() {}
public SimpleBounce(double initPos, double limitVal, double accelRate, double dragRate, double bounceDecayVal) { super(); if (getClass() == SimpleBounce.class) { initializeSimpleBounce(initPos, limitVal, accelRate, dragRate, bounceDecayVal); }}
protected void initializeSimpleBounce(double initPos, double limitVal, double accelRate, double dragRate, double bounceDecayVal) {
	currPos = initPos;
	currVel = 0.0;
	limit = limitVal;
	grav = accelRate;
	drag = dragRate;
	bounceDecay = bounceDecayVal;
}
public void updateLimit(double val) {
	limit = val;
}
public void setPos(double val) {
	currPos = val;
	_didChange = true;
}
public void setVel(double val) {
	currVel = val;
}
public boolean step() {
	boolean didBounce = false;
	// Two halves of 0.5 make one unit step; doStep is called before the || so the second half
	// always runs.
	if (this.doStep(0.5) || didBounce) { didBounce = true; }
	if (this.doStep(0.5) || didBounce) { didBounce = true; }
	if (this.atRest()) {
		// While resting, a change is reported only on the step where the body first settles.
		_didChange = !wasAtRest;
		currPos = limit;
		wasAtRest = true;
	} else {
		_didChange = true;
		wasAtRest = false;
	}
	return didBounce;
}
private boolean doStep(double stepSize) {
	boolean didBounce = false;
	currVel += grav * stepSize;
	// The drag is raised to stepSize so two halves equal one full factor: drag 0.9 gives about
	// 0.949 per half.
	currVel *= Math.pow(drag, stepSize);
	currPos += currVel * stepSize;
	if (currPos > limit) {
		didBounce = true;
		// With limit 10, position 12, bounceDecay 0.5 and stepSize 0.5, the position becomes 10 -
		// 2·0.5·0.5 = 9.5, and the velocity flips and halves.
		currPos = limit - ( (currPos - limit) * bounceDecay * stepSize );
		currVel *= -bounceDecay;
	}
	return didBounce;
}
public boolean didChange() {
	return _didChange;
}
public double getPos() {
	return currPos;
}
public double getVel() {
	return currVel;
}
public boolean atRest() { return atRest(0.001); }
public boolean atRest(double thresh) {
	// The comparison is against |grav|, so with zero gravity the body never counts as at rest.
	return ( Math.abs(currVel) < Math.abs(grav) && Math.abs(currPos - limit) < Math.abs(grav) );
}

}
