/*
 * Simulates a 3d point whose z falls toward a floor at limit while x and y move freely. Each step
 * runs two half steps, each applying gravity to z, drag to all axes and then moving. On contact
 * the point is wound back along its velocity, z is reflected with bounceDecayZ, x and y are scaled
 * by bounceDecayXY, and travel then resumes at the decayed speed. setLimit, setGrav and addVel may
 * be called between steps. The public didBounce field keeps the last step's result.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.util.Maths;

public class SimpleGravityBounce3d {

private Point3d currPos;
private Point3d currVel;
private double limit;
private double bounceDecayXY;
private double bounceDecayZ;
private double grav;
private double drag;
private boolean _didChange;
private boolean wasAtRest;

public boolean didBounce;


public SimpleGravityBounce3d() {}
public SimpleGravityBounce3d(Point3d initPos, double limitVal, double accelRate, double dragRate, double bounceDecayValXY, double bounceDecayValZ) { super(); if (getClass() == SimpleGravityBounce3d.class) { initializeSimpleGravityBounce3d(initPos, limitVal, accelRate, dragRate, bounceDecayValXY, bounceDecayValZ); }}
protected void initializeSimpleGravityBounce3d(Point3d initPos, double limitVal, double accelRate, double dragRate, double bounceDecayValXY, double bounceDecayValZ) {
	currPos = Point3d.match(currPos, initPos);
	currVel = Point3d.match(currVel, Point3d.getTempPoint());
	limit = limitVal;
	grav = accelRate;
	drag = dragRate;
	bounceDecayXY = bounceDecayValXY;
	bounceDecayZ = bounceDecayValZ;
}
public void setPos(Point3d val) {
	currPos = Point3d.match(currPos, val);
	_didChange = true;
}
public void setVel(Point3d val) {
	currVel = Point3d.match(currVel, val);
}
public boolean step() {
	didBounce = false;
	didBounce = this.doStep(0.5) || didBounce;
	didBounce = this.doStep(0.5) || didBounce;
	if (this.atRest()) {
		_didChange = !wasAtRest;
		currPos.z = limit;
		wasAtRest = true;
	} else {
		_didChange = true;
		wasAtRest = false;
	}
	return didBounce;
}
private boolean doStep(double stepSize) {
	boolean didBounce = false;
	currVel.z += grav * stepSize;
	currVel = Point3d.match( currVel, Point3d.scale(currVel, Math.pow(drag, stepSize)) );
	currPos = Point3d.match( currPos, Point3d.add(currPos, Point3d.scale(currVel, stepSize)) );
	if (currPos.z < limit) {
		// With limit 0, z -0.5 and vz -2 the ratio is 0.25.
		double limitProg = (currPos.z - limit) / currVel.z;
		double limitFrac = Maths.zeroToOne(limitProg);

		// Backs x and y off along the pre-bounce velocity, so the part moved after contact can be
		// redone at the decayed speed.
		currPos.x -= currVel.x * limitFrac;
		currPos.y -= currVel.y * limitFrac;

		// z is placed above the floor by the reflected distance.
		currPos.z = limit - (currVel.z * limitFrac);
		currVel.x *= bounceDecayXY;
		currVel.y *= bounceDecayXY;
		currVel.z *= -bounceDecayZ;

		//move on with the decayed velocity for the time since the bounce
		currPos.x += limitFrac * currVel.x;
		currPos.y += limitFrac * currVel.y;

		didBounce = true;
	}
	return didBounce;
}
public boolean didChange() {
	return _didChange;
}
public Point3d getPos() {
	return currPos;
}
public Point3d getVel() {
	return currVel;
}
public boolean atRest() { return atRest(0.001); }
public boolean atRest(double thresh) {
	// Full speed is used, so horizontal sliding faster than |grav| keeps the point from resting.
	return ( Math.abs(Point3d.getMag(currVel)) < Math.abs(grav) && Math.abs(currPos.z - limit) < Math.abs(grav) );
}
public void setLimit(double val) {
	// The point is not moved; if the new limit is above z, the next half step bounces it.
	limit = val;
}
public void setGrav(double val) {
	// Gravity also sets the rest threshold, since atRest compares against |grav|.
	grav = val;
}
public void addVel(Point3d accel) {
	// Adds to the velocity only; the position changes at the next step.
	currVel = Point3d.match(currVel, Point3d.add(currVel, accel));
}

}
