/*
 * Places evenly spaced discs along a Bezier path, each turned to face across the path. Each disc's
 * facing vector is the path's tangent angle rotated a quarter turn, split between axisA and axisB.
 * The class keeps no axes or count, so positions and facings are set once at construction and
 * cannot be updated.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ThreeDeeDottedPathSloped extends ThreeDeeDots {

	public ThreeDeeDottedPathSloped() {}
	public ThreeDeeDottedPathSloped(ThreeDeePoint aPt, BezierPath bezPath, Vector3D axisA, Vector3D axisB, int dotColr, double dotSize, double dotSpacing, double initMargin, double endMargin) {	
		if (getClass() == ThreeDeeDottedPathSloped.class) {
			initializeThreeDeeDottedPathSloped(aPt, bezPath, axisA, axisB, dotColr, dotSize, dotSpacing, initMargin, endMargin);
		}
	}
	protected void initializeThreeDeeDottedPathSloped(ThreeDeePoint aPt, BezierPath bezPath, Vector3D axisA, Vector3D axisB, int dotColr, double dotSize, double dotSpacing, double initMargin, double endMargin) {	
		super.initializeThreeDeeDots(aPt);
		bezPath.initNormalize();
		double totalDist = bezPath.totalDist;
		// The dot count uses the same rule as the other Bezier path: the usable length between the
		// margins divided by the spacing.
		int numDots = Globals.ceil((totalDist - (initMargin + endMargin)) / dotSpacing);
		
		double initFrac = initMargin / totalDist;
		double endFrac = 1 - (endMargin / totalDist);
		
		Graphics.setDefaultCircleResolution(0.333);
		for (int n = 0; n < numDots; n++) {
			double frac = initFrac + (n / Math.max(1.0, numDots - 1.0)) * (endFrac - initFrac);  
			CGPoint pt = bezPath.getNormalizedPointAtFrac(frac);
			// Adding a quarter turn turns the path direction into its normal; a path heading along
			// axisA (angle 0) gives ang π/2, so the dot faces along axisB.
			double ang = bezPath.getNormalizedAngleAtFrac(frac) + Math.PI / 2;
			Vector3D facingVec = new Vector3D();  Globals.setVector3dAxis(facingVec, axisA, Math.cos(ang));  Globals.setVector3dAxis(facingVec, axisB, Math.sin(ang));
			ThreeDeeDisc dot = new ThreeDeeDisc(anchorPoint, dotSize, facingVec);
			dot.setColor(dotColr);  
			// Position is set right after creation, mapping the path's x into axisA and its y into
			// axisB.
			dot.anchorPoint.setCoord(axisA, pt.x);  dot.anchorPoint.setCoord(axisB, pt.y);
			addChild(dot);
			dots.push(dot);
		}
		Graphics.setDefaultCircleResolution(1.0);
	}
	
}
