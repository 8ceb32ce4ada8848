/*
 * Static helpers that turn two thickness Bezier paths into per-station profile data for a shape.
 * Each of numSegs+1 evenly spaced stations is remapped through a curve function. Both paths are
 * then sampled at the remapped fraction, giving a triple: the fraction, the gap between the paths
 * (radius) and the gap's midpoint (vertical offset). getShapeOutlineData builds a new array, while
 * updateShapeOutlineData overwrites an existing one in reverse order using a progress-driven
 * blend.
 */
package com.melneria.metamorphabet.mirror.Letters.S;

import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.mirror.Letters.S.snake.MultiSnakeHandler;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class $S_Util {

	public $S_Util() {
		if (getClass() == $S_Util.class) {
			initialize$S_Util();
		}
	}

	protected void initialize$S_Util() {
	}

	//$S_Util.getShapeOutlineData
	public static Point3dArray getShapeOutlineData(int numSegs, BezierPath thicknessTop, BezierPath thicknessBtm, CurveHandler curveHandler, int yDir) {
		var rtnArr = new Point3dArray();
		// Applies yDir to the caller's two paths before any sampling.
		thicknessTop.scalePointsY(yDir);
		thicknessBtm.scalePointsY(yDir);
		for (int n = 0; n <= numSegs; n++) {
			// The loop includes n = numSegs, giving numSegs+1 samples; for example, 200 segments
			// give 201 points at steps of 0.005.
			double frac = (double)n / numSegs;
			double distFrac = curveHandler.getVal(frac);
			var topPtY = thicknessTop.getYForXFrac(distFrac);
			var btmPtY = thicknessBtm.getYForXFrac(distFrac);
			// Taking the absolute value makes the radius independent of which path lies above. For
			// example, top 10 and bottom −6 give radius 16 and offset 2.
			var r = Math.abs(btmPtY - topPtY);
			var offsetY = (topPtY + btmPtY) / 2;
			rtnArr.push(Point3d.getTempPoint(distFrac, r, offsetY));
		}

		return rtnArr;
	}

	//$S_Util.updateShapeOutlineData
	public static void updateShapeOutlineData(Point3dArray ptData, int numSegs, BezierPath thicknessTop, BezierPath thicknessBtm, MultiSnakeHandler curveHandler, double curveHandlerProg) {
		for (int n = 0; n <= numSegs; n++) {
			double frac = (double)n / numSegs;
			// The station remap depends on curveHandlerProg, so repeated calls can animate the
			// profile.
			double distFrac = curveHandler.shapeBlendFunc(frac, curveHandlerProg);
			var topPtY = thicknessTop.getYForXFrac(distFrac);
			var btmPtY = thicknessBtm.getYForXFrac(distFrac);
			var r = Math.abs(btmPtY - topPtY);
			var offsetY = (topPtY + btmPtY) / 2;
			// Writes from the end, so index 0 holds the sample at fraction 1, the reverse of
			// getShapeOutlineData. yDir is not applied here.
			ptData.set(numSegs - n, Point3d.getTempPoint(distFrac, r, offsetY));
		}
	}
}
