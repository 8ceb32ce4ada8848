/*
 * Pairs a flat XY Bezier track with a second Bezier read as a graph of height over x, which gives
 * a depth value. Together they give a 3D position and two heading angles at any fraction along the
 * path. Both tracks take the same fraction. The XY track uses its normalized point and angle,
 * while the Z track maps the fraction onto its x range.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class SimpleCompoundPath {

	public BezierPath trackXY;
	public BezierPath trackZ;

	public boolean isLooping;

	/**
	 * Step size, as a fraction of the path, for the backward difference in getZAngAtFrac.
	 */
	private static final double SMALL_DIST = .00001;

	public SimpleCompoundPath() {
	}

	public SimpleCompoundPath(BezierPath pathXY, BezierPath pathZ) {
		// The init call runs only for this exact class, so subclasses must call an initializer
		// themselves.
		if (getClass() == SimpleCompoundPath.class) {
			initializeSimpleCompoundPath(pathXY, pathZ);
		}
	}

	public SimpleCompoundPath(BezierPath pathXY, BezierPath pathZ, boolean doLoop) {
		if (getClass() == SimpleCompoundPath.class) {
			initializeSimpleCompoundPath(pathXY, pathZ, doLoop);
		}
	}

	protected void initializeSimpleCompoundPath(BezierPath pathXY, BezierPath pathZ) {
		initializeSimpleCompoundPath(pathXY, pathZ, false);
	}

	protected void initializeSimpleCompoundPath(BezierPath pathXY, BezierPath pathZ, boolean doLoop) {
		isLooping = doLoop;
		trackZ = pathZ;
		trackXY = pathXY;
	}

	/**
	 * Clears g, then draws the Z track in green and the XY track in red, each through simpleDraw
	 * with the argument 200.
	 */
	public void doTrace(Graphics g) {
		g.clear();
		g.lineStyle(1, 0x00FF00);
		trackZ.simpleDraw(g, 200);
		g.lineStyle(1, 0xFF0000);
		trackXY.simpleDraw(g, 200);
	}

	public void updateSpinePath() {

	}

	/**
	 * The fraction is scaled by the Z track's largest x. With maxX 200, frac .5 reads the Z
	 * track's y at x 100 as the depth, while x and y come from the XY track at .5.
	 */
	public Point3d getPosAtFrac(double frac) {
		double maxX = trackZ.getMaxX();
		double yVal = trackZ.getYForX(frac * maxX);
		CGPoint xyPos = trackXY.getNormalizedPointAtFrac(frac);
		return Point3d.getTempPoint(xyPos.x, xyPos.y, yVal);
	}

	public double getXYAngAtFrac(double frac) {
		return trackXY.getNormalizedAngleAtFrac(frac);
	}

	/**
	 * Slope of the Z track by backward difference over SMALL_DIST. Clamping fracA to at least
	 * SMALL_DIST keeps fracB at 0 or more, so frac 0 compares .00001 with 0. The run is SMALL_DIST
	 * times maxX, which matches the scaling used in getPosAtFrac.
	 */
	public double getZAngAtFrac(double frac) {
		double maxX = trackZ.getMaxX();
		double fracA = Globals.max(SMALL_DIST, frac);
		double fracB = fracA - SMALL_DIST;
		return Math.atan2(trackZ.getYForX(fracA * maxX) - trackZ.getYForX(fracB * maxX), SMALL_DIST * maxX);
	}

}
