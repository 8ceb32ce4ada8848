/*
 * Moves a 2d point that coasts with drag and no other forces. Each step scales the velocity by
 * drag to the power of the step size, then moves the position by velocity times step size. All
 * three fields are public and may be set directly.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class SimpleMotion2d {

public CGPoint pos;
public CGPoint vel;
public double drag;


public SimpleMotion2d() {}
public SimpleMotion2d(CGPoint initPos, double velDrag) { super(); if (getClass() == SimpleMotion2d.class) { initializeSimpleMotion2d(initPos, velDrag); }}
protected void initializeSimpleMotion2d(CGPoint initPos, double velDrag) {
	pos = Point2d.match(pos, initPos);
	vel = Point2d.match(vel, Point2d.getTempPoint());
	drag = velDrag;
}
public void setPos(CGPoint val) {
	pos = Point2d.match(pos, val);
}
public void setVel(CGPoint val) {
	vel = Point2d.match(vel, val);
}
public void addVel(double vx, double vy) {
	vel.x += vx;
	vel.y += vy;
}
public boolean step() { return this.step(1); }
public boolean step(double stepSize) {	//never bounces, so always returns false
	boolean didBounce = false;

	// With drag 0.81, two steps of 0.5 each scale by 0.9, matching one step of 1; drag comes
	// before the move so the new velocity is used.
	vel = Point2d.match( vel, Point2d.scale(vel, Math.pow(drag, stepSize)) );

	pos = Point2d.match( pos, Point2d.add(pos, Point2d.scale(vel, stepSize)) );

	return didBounce;
}

}
