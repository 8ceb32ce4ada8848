/*
 * Holds a closed-form projectile arc from a start point until it reaches endY under constant
 * acceleration g. reset must run before the getters, which evaluate position or velocity at a
 * time, or at a fraction of totalTime.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class SimpleGravityArc {

private double ix;
private double iy;
private double grav;

public double totalTime;
public double initVelX;
public double initVelY;


public SimpleGravityArc() { super(); if (getClass() == SimpleGravityArc.class) { initializeSimpleGravityArc(); }}
protected void initializeSimpleGravityArc() {
}
public void reset(CGPoint initPos, double endY, CGPoint vel, double g) {
	double dy = -(endY - initPos.y);
	ix = initPos.x;
	iy = initPos.y;
	initVelX = vel.x;
	initVelY = vel.y;
	grav = g;
	// Solves iy + vy·t + g·t²/2 = endY; a negative discriminant makes Math.sqrt return NaN. With y
	// 0, endY 0, vy 10 and g -2 the roots are 0 and 10, and the later root is kept.
	double chunk = Math.sqrt( (vel.y*vel.y) - (2*g*dy) );
	double tA = ( -vel.y + chunk ) / g;
	double tB = ( -vel.y - chunk ) / g;
	totalTime = Math.max(tA, tB);
}
public CGPoint getPosAtTime(double t) {
	return Point2d.getTempPoint(ix + (initVelX * t), iy + (initVelY * t) + (0.5 * Math.pow(t, 2) * grav));
}
public CGPoint getPosAtProg(double prog) {
	// prog 0 gives the start and prog 1 gives the point at endY.
	return this.getPosAtTime( totalTime * prog );
}

public CGPoint getVelAtTime(double t) {
	return Point2d.getTempPoint( initVelX, initVelY + (grav * t) );
}

}
