/*
 * Holds a mutable three-component double vector that is scaled, resized and normalized in place,
 * with its length taken from Globals.pyt3.
 */
package com.melneria.metamorphabet.custom;

import javax.vecmath.Tuple4d;

public class Vector3D {

	public double x, y, z;

	/**
	 * These axis constants are shared mutable objects, so scaleBy or normalize on one changes it
	 * for every user; call cloneThis before changing one.
	 */
	public static final Vector3D X_AXIS = new Vector3D(1, 0, 0);
	public static final Vector3D Y_AXIS = new Vector3D(0, 1, 0);
	public static final Vector3D Z_AXIS = new Vector3D(0, 0, 1);
	public static final Vector3D X_AXIS_R = new Vector3D(-1, 0, 0);
	public static final Vector3D Y_AXIS_R = new Vector3D(0, -1, 0);
	public static final Vector3D Z_AXIS_R = new Vector3D(0, 0, -1);

	public Vector3D() {
		this(0, 0, 0);
	}

	public void initializeVector3D(double ix, double iy, double iz) {
		x = ix;
		y = iy;
		z = iz;
	}

	public Vector3D(double ix, double iy, double iz) {
		x = ix;
		y = iy;
		z = iz;
	}

	/**
	 * Copies x, y and z and ignores the tuple's w component.
	 */
	public void matchTuple(Tuple4d tupleVec) {
		this.x = tupleVec.x;
		this.y = tupleVec.y;
		this.z = tupleVec.z;
	}

	public double getLength() {
		return Globals.pyt3(x, y, z);
	}

	/**
	 * Scales every component by newLength divided by the current length; for example, going from
	 * length 5 to 10 gives a factor of 2, which doubles each component.
	 */
	public void setLength(double newLength) {
		double frac = newLength / getLength();
		scaleBy(frac);
	}

	public void scaleBy(double scl) {
		x *= scl;
		y *= scl;
		z *= scl;
	}

	public Vector3D cloneThis() {
		return new Vector3D(x, y, z);
	}

	public void normalize() {
		double mag = Globals.pyt3(x, y, z);
		double scl = 1 / mag;
		x *= scl;
		y *= scl;
		z *= scl;
	}
}
