/*
 * Simulates a 1d body falling onto a floor at limit, where a position below the limit counts as
 * penetration. Each step runs two half steps, snaps to the floor once speed and distance are both
 * under |grav|, and tracks didChange just as SimpleBounce does. updateFloor can move the floor,
 * recording its motion so that a rebound is measured against it. After setSpringBounce,
 * penetration is pushed out by a damped spring instead of a reflected rebound.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.mirror.util.Maths;

public class SimpleGravityBounce {

private double currPos;
private double currVel;
private double limit;
private double floorVel;
private double bounceDecay;
private double grav;
private double drag;
private boolean _didChange;
private boolean wasAtRest;
private boolean _doSpringBounce;
private double springK;
private double springDecay;


public SimpleGravityBounce() {}
public SimpleGravityBounce(double initPos, double limitVal, double accelRate, double dragRate, double bounceDecayVal) { super(); if (getClass() == SimpleGravityBounce.class) { initializeSimpleGravityBounce(initPos, limitVal, accelRate, dragRate, bounceDecayVal); }}
protected void initializeSimpleGravityBounce(double initPos, double limitVal, double accelRate, double dragRate, double bounceDecayVal) {
	currPos = initPos;
	currVel = 0.0;
	limit = limitVal;
	floorVel = 0.0;
	grav = accelRate;
	drag = dragRate;
	bounceDecay = bounceDecayVal;
}
public void updateFloor(double val) {
	// floorVel must be taken before limit is overwritten: moving the floor from 5 to 7 gives
	// floorVel 2.
	floorVel = val - limit;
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
	if (this.doStep(0.5) || didBounce) { didBounce = true; }
	if (this.doStep(0.5) || didBounce) { didBounce = true; }
	if (this.atRest()) {
		_didChange = !wasAtRest;
		currPos = limit;
		wasAtRest = true;
	} else {
		_didChange = true;
		wasAtRest = false;
	}
	return didBounce;
}
public void setSpringBounce(double springKVal, double springDecayVal) {
	springK = springKVal;
	springDecay = springDecayVal;
	_doSpringBounce = true;
}
private boolean doStep(double stepSize) {
	boolean didBounce = false;
	currVel += grav * stepSize;
	currVel *= Math.pow(drag, stepSize);
	currPos += currVel * stepSize;
	if (currPos < limit) {
		// Once setSpringBounce has run, no method of this class turns spring mode off.
		if (_doSpringBounce) {
			// With limit 0, position -2 and springK 0.3, the velocity gains 0.6 before springDecay
			// scales it.
			currVel += (limit - currPos) * springK;
			currVel *= springDecay;
		} else {
			double lastVel = currVel;

			if (currVel < floorVel) {
				// The velocity is reflected about the floor's velocity only when falling faster
				// than the floor: with floorVel 0, velocity -4 and decay 0.5, it becomes 2.
				currVel = floorVel + ( (floorVel - currVel) * bounceDecay);
			}
			// The depth over the pre-bounce velocity, passed through Maths.zeroToOne, sets how
			// much of the rebound velocity is added to the position this half step.
			currPos += 1.0 * Maths.zeroToOne( (currPos - limit) / lastVel ) * currVel;
		}
		didBounce = true;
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
	// With zero gravity the body never counts as at rest.
	return ( Math.abs(currVel) < Math.abs(grav) && Math.abs(currPos - limit) < Math.abs(grav) );
}

}
