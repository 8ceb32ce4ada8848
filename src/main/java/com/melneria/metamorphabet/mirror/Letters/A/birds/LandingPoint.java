/*
 * A 2D point that carries an extra tilt value. Every constructor overload passes through to the
 * three-argument initializer, which sets any coordinate or tilt left out to zero.
 */
package com.melneria.metamorphabet.mirror.Letters.A.birds;

import com.melneria.metamorphabet.mirror.util.Vector2d;

public class LandingPoint extends Vector2d {

	public double tilt;

	public LandingPoint() {
		this(0, 0, 0);
	}

	public LandingPoint(double ix) {
		this(ix, 0, 0);
	}

	public LandingPoint(double ix, double iy) {
		this(ix, iy, 0);
	}

	public LandingPoint(double ix, double iy, double tiltVal) {
		// Only an exact LandingPoint initializes here; a subclass must call initializeLandingPoint
		// itself.
		if (getClass() == LandingPoint.class) {
			initializeLandingPoint(ix, iy, tiltVal);
		}
	}

	protected void initializeLandingPoint() {
		initializeLandingPoint(0, 0, 0);
	}

	protected void initializeLandingPoint(double ix) {
		initializeLandingPoint(ix, 0, 0);
	}

	protected void initializeLandingPoint(double ix, double iy) {
		initializeLandingPoint(ix, iy, 0);
	}

	protected void initializeLandingPoint(double ix, double iy, double tiltVal) {
		super.initializeVector2d(ix, iy);
		tilt = tiltVal;
	}
}
