/*
 * Draws a crack as a ribbon along a guide Bezier path, with one left and one right edge point per
 * sample. The ribbon widens as an overall progress value moves through its activation window. The
 * outline handed to the loose shape runs through the left points from last to first and then the
 * right points from first to last, tracing one closed loop. setProg rewrites the edge coordinates,
 * with a width that tapers to zero at the path's end. updateRender then locates every point and
 * draws the shape from those same objects.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quake;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class QuakeCrack extends ThreeDeeLooseShape {
	
	

	CustomArray<ThreeDeePoint> leftPoints;
	CustomArray<ThreeDeePoint> rightPoints;
	private BezierPath _guidePath;
	FloatPair _activationThresh;
	private double _facingDir;
	
	public QuakeCrack () {
		super ();
	}
	public QuakeCrack (ThreeDeePoint aPt, BezierPath path, FloatPair activationThresh) {
		super ();
		if (getClass () == QuakeCrack.class) {
			initializeQuakeCrack (aPt, path, activationThresh);
		}
	}
	
	protected void initializeQuakeCrack (ThreeDeePoint aPt, BezierPath path, FloatPair activationThresh) {
		_guidePath = path;
		_activationThresh = activationThresh;
		
		
		CustomArray<ThreeDeePoint> pts = new CustomArray<ThreeDeePoint> ();
		
		// Takes one more sample than the path's point count, so the samples fall at fractions 0 to
		// 1 in nPts-1 even steps.
		int nPts = path.numPoints + 1;
		leftPoints = new CustomArray<ThreeDeePoint> ();
		rightPoints = new CustomArray<ThreeDeePoint> ();
		for (int n = 0; n < nPts; n++) {
			leftPoints.set (n, new ThreeDeePoint (aPt));
			rightPoints.set (n, new ThreeDeePoint (aPt));
			// Inserting each left point at the front reverses their order, so the list ends up as
			// left[last]..left[0], right[0]..right[last].
			pts.splice (0, 0, new ThreeDeePoint[] {leftPoints.get (n)});
			pts.push (rightPoints.get (n));
		}
		
		// Uses the angle between the last and first path points as the single direction for
		// offsetting every sample.
		_facingDir = Globals.getAngleBetweenPoints (_guidePath.getPoint (path.numPoints - 1).toPoint (), _guidePath.getPoint (0).toPoint ());
		
		super.initializeThreeDeeLooseShape (pts);
	}
	
	public void setProg (double val) {
		// Rescales val into the activation window. With thresholds 0.1 and 0.9, val 0.5 gives
		// (0.5-0.1)/0.8 = 0.5.
		double adjProg = Globals.zeroToOne ((val - _activationThresh.a) / (_activationThresh.b - _activationThresh.a));
		double maxW = 1;
		ThreeDeePoint leftPoint, rightPoint;
		double wFrac;
		CGPoint pt;
		int ll = _guidePath.numPoints + 1;
		for (int n = 0; n < ll; n++) {
			// wFrac runs from 1 at the first sample down to 0 at the last. With 5 samples the
			// widths are 1, .75, .5, .25 and 0 times adjProg.
			wFrac = 1 - (double)n / (ll - 1);
			leftPoint = leftPoints.get (n);
			rightPoint = rightPoints.get (n);
			pt = _guidePath.getPointAtFrac (n / (double)(ll - 1));
			double currW = maxW * adjProg * wFrac;
			// The two edges sit on opposite sides of the path point, along (sin, cos) of the
			// facing angle.
			leftPoint.x = pt.x - Math.sin (_facingDir) * currW;
			rightPoint.x = pt.x + Math.sin (_facingDir) * currW;
			// The path's y is negated to become z.
			leftPoint.z = -pt.y - Math.cos (_facingDir) * currW;
			rightPoint.z = -pt.y + Math.cos (_facingDir) * currW;
		}
	}
	
	public void updateRender (ThreeDeeTransform trans) {
		ThreeDeePoint leftPoint, rightPoint;
		int ll = _guidePath.numPoints + 1;
		for (int n = 0; n < ll; n++) {
			leftPoint = leftPoints.get (n);
			rightPoint = rightPoints.get (n);
			// Only the coordinates are located here. drawShape reads the same point objects that
			// were passed to the loose shape at init.
			leftPoint.customLocate (trans);
			rightPoint.customLocate (trans);
		}
		super.drawShape ();
	}

}
