/*
 * Draws a flat four-cornered shadow whose left and right edges follow the motion manager's x
 * bounds and whose depth comes from a set thickness. Two point sets of two points each supply the
 * corners. setThickness writes their y values, and updateAndRender writes their x values, then
 * locates and renders the shape.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.FloatPair;

public class U_Shadow extends ThreeDeeLooseShape {

	private ThreeDeePointSet leftShadowPoints;
	private ThreeDeePointSet rightShadowPoints;
	private U_MotionManager _motionHandler;
	
	public U_Shadow() { }
	public U_Shadow(ThreeDeePoint aPt, U_MotionManager motionManager, int shadowColr) {
		// Initialization runs only for this exact class, so a subclass must call
		// initializeU_Shadow itself.
		if (getClass() == U_Shadow.class) {
			initializeU_Shadow(aPt, motionManager, shadowColr);
		}
	}
	protected void initializeU_Shadow(ThreeDeePoint aPt, U_MotionManager motionManager, int shadowColr) {
		_motionHandler = motionManager;
		leftShadowPoints = ThreeDeePointSet.make(aPt, 2, false);
		rightShadowPoints = ThreeDeePointSet.make(aPt, 2, false);
		// The corners go left0, left1, right1, right0, which walks around the quad so its edges do
		// not cross.
		super.initializeThreeDeeLooseShape(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {leftShadowPoints.get(0), leftShadowPoints.get(1), rightShadowPoints.get(1), rightShadowPoints.get(0) }));
		setColor(shadowColr);
	}
	
	public void updateAndRender(ThreeDeeTransform trans) {
		// x is rewritten on every frame, so the shadow keeps matching the motion manager's current
		// bounds.
		FloatPair xBounds = _motionHandler.getBoundsX();
		for (int n = 0; n < 2; n++) {
			((leftShadowPoints.get(n))).x = xBounds.a;
			((rightShadowPoints.get(n))).x = xBounds.b;
		}
		customLocatePoints(trans);
		render();
	}
	
	public void setThickness(double thickness) {
		for (int n = 0; n < 2; n++) {
			// Each row sits at half the thickness, signed by Globals.binDir(n), so the left and
			// right points of a row share one y value.
			double yVal = thickness/2 * Globals.binDir(n);
			((leftShadowPoints.get(n))).y = yVal;
			((rightShadowPoints.get(n))).y = yVal;
		}
	}
	
	
}
