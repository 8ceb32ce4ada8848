/*
 * Fits a flat shape's position, size and rotation to a circle of radius r around anchorPoint. Two
 * point pairs anchored to the anchor are placed at tangents found in the x-y and z-y planes and
 * then projected. Their screen midpoints, spans and the slope of the x pair set the shape.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.Maths;

public class ThreeDeePerfectCircle extends ThreeDeeCircle {
	//this only works if the circle is oriented to one of the axes
	

	protected CustomArray<ThreeDeePoint> edgePointsX;
	/**
	 * Each list holds two points offset from anchorPoint: X for the pair found in the x-y plane, Y
	 * for the pair in the z-y plane; index 0 is side -1 and index 1 is side 1.
	 */
	protected CustomArray<ThreeDeePoint> edgePointsY;
	public ThreeDeePerfectCircle () {
		
	}

	public ThreeDeePerfectCircle(ThreeDeePoint aPoint, double ir) {
		if (getClass() == ThreeDeePerfectCircle.class) {
			initializeThreeDeePerfectCircle(aPoint, ir);
		}
	}
	protected void initializeThreeDeePerfectCircle(ThreeDeePoint aPoint, double ir) {
		super.initializeThreeDeeCircle(aPoint, ir);

		edgePointsX = new CustomArray<ThreeDeePoint>();
		edgePointsY = new CustomArray<ThreeDeePoint>();
		for (int n = 0; n < 2; n++) {
			edgePointsX.set(n, new ThreeDeePoint(anchorPoint));
			edgePointsY.set(n, new ThreeDeePoint(anchorPoint));
		}
	}

	@Override
	public void sizeAndPlace() {
		for (int n = 0; n < 2; n++) {
			// Maps n = 0 to side -1 and n = 1 to side 1, since (0 - .5) * 2 = -1.
			int side = (int)((n - .5) * 2);
			CGPoint tanPtX = Maths.findTangent(anchorPoint.px, anchorPoint.py, r, side);
			edgePointsX.get(n).setCoords(tanPtX.x, tanPtX.y, 0); edgePointsX.get(n).locate();

			CGPoint tanPtY = Maths.findTangent(anchorPoint.pz, anchorPoint.py, r, side);
			// The tangent's first coordinate becomes z here, because this pair was found from the
			// anchor's z and y.
			edgePointsY.get(n).setCoords(0, tanPtY.y, tanPtY.x); edgePointsY.get(n).locate();
		}

		double vx = edgePointsX.get(0).vx;
		setX((edgePointsX.get(1).vx + vx) / 2);

		double vy = edgePointsY.get(0).vy;
		setY((edgePointsY.get(1).vy + vy) / 2);

		double dxy = edgePointsX.get(1).vy - edgePointsX.get(0).vy;
		double dxx = edgePointsX.get(1).vx - edgePointsX.get(0).vx;
		double dyy = edgePointsY.get(1).vy - edgePointsY.get(0).vy;
		double dyx = edgePointsY.get(1).vx - edgePointsY.get(0).vx;

		double w = Globals.pyt(dxx, dxy);
		double h = Globals.pyt(dyx, dyy);
		double ang = Math.atan2(dxy, dxx);
		
		// Rotation is cleared before width and height are set and reapplied afterwards, so the
		// sizes are set with no rotation in effect.
		setRotation(0);
		setWidth(w);
		setHeight(h);
		//radians to degrees
		setRotation((ang / Math.PI) * 180);
	}
}
