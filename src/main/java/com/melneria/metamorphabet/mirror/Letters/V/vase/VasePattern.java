/*
 * Places small dots on the surface of a vase. One one-sided disc of radius 3 is made for each
 * distro point of every path in the pattern group. The dots are filled in that same path and point
 * order on each update. onBezierUpdate maps a point's pattern x to an angle around the vase and
 * its y to a fraction of the vase's height. It reads the radius at that height from the profile
 * path and turns the dot to match the local slope. customRender clears the graphics and draws
 * every dot in list order.
 */
package com.melneria.metamorphabet.mirror.Letters.V.vase;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class VasePattern extends ThreeDeePart {
	
	private CustomArray<ThreeDeeDisc> dots;
	private BezierGroup _patternGroup;
	
	public VasePattern () {
	}

	public VasePattern (ThreeDeePoint aPt, BezierGroup patternGroup, Palette pal) {
		if (getClass() == VasePattern.class) {
			initializeVasePattern(aPt, patternGroup, pal);
		}
	}
	protected void initializeVasePattern (ThreeDeePoint aPt, BezierGroup patternGroup, Palette pal) {
		super.initializeThreeDeePart(aPt);
		int lightColr = pal.getColor("light");
		pal.getColor("dark");
		
		dots = new CustomArray<ThreeDeeDisc>();
		_patternGroup = patternGroup;
		
		CustomArray<BezierPath> paths = patternGroup.getPaths();
		int pathCount = paths.getLength();
		for (int pathIndex = 0; pathIndex < pathCount; pathIndex ++) {
			BezierPath path = paths.get(pathIndex);
			// The dot count is fixed here, so the pattern group must keep the same paths and point
			// counts for later updates to match dots by index.
			int numPts = path.totalDistroPoints();
			for (int n = 0; n < numPts; n ++) {
				ThreeDeeDisc dot = new ThreeDeeDisc(anchorPoint, 3);
				addFgClip(dot);
				dot.setColor(lightColr);
				dot.oneSided = true;
				dots.push(dot);
			}
		}
	}
	
	public void onBezierUpdate (BezierPath vaseBez) {
		// Total height is taken from the last profile point before the path is transformed.
		double totalH = vaseBez.getPoint(vaseBez.numPoints - 1).y;
		// Changes the caller's path in place, swapping its axes so that height becomes x and
		// radius y, which getYForX below relies on.
		vaseBez.rotatePoints( -Math.PI/2 );
		vaseBez.scalePointsY( -1 );
		int i = 0;
		CustomArray<BezierPath> paths = _patternGroup.getPaths();
		int pathCount = paths.getLength();
		for (int pathIndex = 0; pathIndex < pathCount; pathIndex ++) {
			BezierPath path = paths.get(pathIndex);
			int numPts = path.totalDistroPoints();
			for (int n = 0; n < numPts; n ++) {
				// pattern x maps to angle around the vase, y to height along it
				CGPoint pt = path.getPointAtDistroIndex(n, true);
				// Example: x 0.25 gives an angle of π/2, and y 0.5 on a height of 200 puts the dot
				// at (0, rad, 100).
				double ang = pt.x * Math.PI * 2;
				double rad = vaseBez.getYForX(pt.y * totalH );
				// Radius sampled 0.01 lower in height, used as a finite difference for the surface
				// slope.
				double rad2 = vaseBez.getYForX(pt.y * totalH - 0.01 );
				Point3d transCoords = Point3d.getTempPoint(rad * Math.cos(ang), rad * Math.sin(ang), pt.y * totalH);
				// Slope angle of the profile; if rad2 exceeds rad by 0.01 this is π/4.
				double vAng = Math.atan2(rad2 - rad, 0.01);
				// Negated outward surface direction: radial in x-y, tilted by the slope angle.
				Vector3D orientVec = new Vector3D( -Math.cos(ang) * Math.cos(vAng), -Math.sin(ang) * Math.cos(vAng), -Math.sin(vAng) );
	
				// Index i runs across all paths in turn, matching the order in which the
				// constructor pushed the dots.
				ThreeDeeDisc dot = dots.get(i);
				dot.setCoords(transCoords.x, transCoords.y, transCoords.z);
				dot.setOrientData(orientVec);
				i += 1;
			}
		}
	}
	
	public void customRender(ThreeDeeTransform trans) {
		graphics.clear();
		int dotCount = dots.getLength();
		for (int dotIndex = 0; dotIndex < dotCount; dotIndex ++) {
			ThreeDeeDisc dot = dots.get(dotIndex);
			dot.customLocate(trans);
			dot.customRender(trans);
		}
	}
	
}
