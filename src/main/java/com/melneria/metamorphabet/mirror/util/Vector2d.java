/*
 * Mutable 2D vector whose arithmetic, scaling, rotation and angle or magnitude setters change this
 * instance and return it for chaining. copy and getDiffFrom build new instances, and toPoint and
 * fromPoint convert to and from CGPoint.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class Vector2d {
	public static boolean genTrace = true;

	public double x, y;

	public Vector2d() {

		this(0, 0);
	}

	public Vector2d(double ix) {

		this(ix, 0);
	}

	/**
	 * Only a direct instance sets its coordinates here; subclasses call initializeVector2d
	 * themselves.
	 */
	public Vector2d(double ix, double iy) {
		if (getClass() == Vector2d.class) {
			initializeVector2d(ix, iy);
		}
	}

	protected void initializeVector2d() {

		initializeVector2d(0, 0);
	}

	protected void initializeVector2d(double ix) {

		initializeVector2d(ix, 0);
	}

	protected void initializeVector2d(double ix, double iy) {
		x = ix;
		y = iy;
	}

	public void setCoords() {
		setCoords(0, 0);
	}

	public void setCoords(double ix) {
		setCoords(ix, 0);
	}

	public void setCoords(double ix, double iy) {
		x = ix;
		y = iy;
	}

	public Vector2d plus(Vector2d vec) {
		x += vec.x;
		y += vec.y;
		return this;
	}

	public Vector2d plusPoint(CGPoint pt) {
		x += pt.x;
		y += pt.y;
		return this;
	}

	public Vector2d minus(Vector2d vec) {
		x -= vec.x;
		y -= vec.y;
		return this;
	}

	public Vector2d minusPoint(CGPoint vec) {
		x -= vec.x;
		y -= vec.y;
		return this;
	}

	public double distanceFrom(Vector2d vec) {
		return Math.sqrt((x - vec.x) * (x - vec.x) + (y - vec.y)
				* (y - vec.y));
	}

	public Vector2d scale(double amt) {
		x *= amt;
		y *= amt;
		return this;
	}

	public Vector2d rotate(double ang) {
		// Both originals are kept because x is overwritten before y is computed from it.
		double ix = x;
		double iy = y;
		x = Math.cos(ang) * ix - Math.sin(ang) * iy;
		y = Math.cos(ang) * iy + Math.sin(ang) * ix;
		return this;
	}

	public Vector2d copy() {
		return new Vector2d(x, y);
	}

	public double getAngle() {
		return Math.atan2(y, x);
	}

	/**
	 * Keeps the current magnitude and replaces only the direction.
	 */
	public Vector2d setAngle(double ang) {
		double mag = Math.sqrt(x * x + y * y);
		x = Math.cos(ang) * mag;
		y = Math.sin(ang) * mag;
		return this;
	}

	public double getMag() {
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Keeps the direction; a zero vector has atan2 angle 0, so it becomes (tMag, 0).
	 */
	public Vector2d setMag(double tMag) {
		double ang = Math.atan2(y, x);
		x = Math.cos(ang) * tMag;
		y = Math.sin(ang) * tMag;
		return this;
	}

	public Vector2d getDiffFrom(Vector2d vec) {

		// Subtracts from a copy, so this vector is unchanged and the result is this minus vec.
		return this.copy().minus(vec);
	}

	public void match(Vector2d otherVec) {
		x = otherVec.x;
		y = otherVec.y;
	}

	public CGPoint toPoint() {
		return Point2d.getTempPoint(x, y);
	}

	public Vector2d fromPoint(CGPoint pt) {
		this.x = pt.x;
		this.y = pt.y;
		return this;
	}
}
