/*
 * A point with two child points, 100 units along local y and local z, that span a plane through
 * it. setOrientation turns that plane toward a given direction and stores the rotated offsets as
 * the children's local coords. customTransform projects the children, and getFacing returns 1 or
 * -1 from their screen angles around this point.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;

public class ThreeDeePlanarPoint extends ThreeDeePoint {

	public CustomArray<ThreeDeePoint> planePoints;
	public double rote;
	public double tilt;

	public ThreeDeePlanarPoint() {
		
	}

	public ThreeDeePlanarPoint(ThreeDeePoint p, double ox, double oy, double oz) {
		if (getClass() == ThreeDeePlanarPoint.class) {
			initializeThreeDeePlanarPoint(p, ox, oy, oz);
		}
	}

	protected void initializeThreeDeePlanarPoint(ThreeDeePoint p, double ox, double oy, double oz) {
		super.initializeThreeDeePoint(p, ox, oy, oz);
		rote = 0;
		tilt = 0;
		planePoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {new ThreeDeePoint(this, 0, 100, 0), new ThreeDeePoint(this, 0, 0, 100)});
	}
	/**
	 * Example: (1, 1, 0) gives rote = π/4 and tilt = 0; (0, 0, 1) gives tilt = π/2.
	 */
	public void setOrientation(double ox, double oy, double oz) {
		double oxy = Globals.pyt(ox, oy);
		rote = Math.atan2(oy, ox);
		tilt = Math.atan2(oz, oxy);

		ThreeDeeTransform orientTransform = new ThreeDeeTransform();
		orientTransform.pushRotation(Globals.roteX(tilt));
		orientTransform.pushRotation(Globals.roteZ(rote));
		locate();
		planePoints.get(0).setCoords(0, 100, 0);
		planePoints.get(1).setCoords(0, 0, 100);
		planePoints.get(0).customLocate (orientTransform);
		planePoints.get(1).customLocate (orientTransform);

		// The children were located relative to this point, so subtracting its world position
		// leaves only the rotated offset as their new local coords.
		planePoints.get(0).setCoords(planePoints.get(0).px - px, planePoints.get(0).py - py, planePoints.get(0).pz - pz);
		planePoints.get(1).setCoords(planePoints.get(1).px - px, planePoints.get(1).py - py, planePoints.get(1).pz - pz);
	}

	public void customTransform (ThreeDeeTransform transformObj) {
		int ll = planePoints.getLength();
		ThreeDeePoint pt;
		for (int n = 0; n < ll; n++) {
			pt = planePoints.get(n);
			pt.customLocate(transformObj);
		}
	}
	public int getFacing() {
		//compare the screen angles of the two plane points around this point
		double a0 = Math.atan2 (planePoints.get (0).vy - vy, planePoints.get (0).vx - vx);
		double a1 = Math.atan2 (planePoints.get (1).vy - vy, planePoints.get (1).vx - vx);
		// Lowers a0 by whole turns until it is at most a1. Example: a0 = 0.5 and a1 = 0 become a0
		// ≈ -5.78, a gap over π, so the result is -1; a0 = 0 and a1 = 1 give 1.
		while (a0 > a1) {
			a0 -= Math.PI * 2;
		}
		if (a1 - a0 > Math.PI) {
			return -1;
		} else {
			return 1;
		}
	}
}
