/*
 * Draws a closed outline in one of two ways and hit-tests against whatever was drawn last. The
 * path is sampled once into source points at setup. Each render copies those points into a work
 * set, transforms the copy and draws it, so the source is never changed. The globe projection
 * wraps points onto a sphere seen face-on, and the flat render only scales them. doesContainPoint
 * tests against the work set, so a render must run first or there is nothing to test.
 */
package com.melneria.metamorphabet.mirror.Letters.E.earth;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class EarthShape
{
	PointSet _srcPoints;
	PointSet _workPts;
	private double _globeRad;
	private double _surfaceRad;
	public EarthShape() { }
	public EarthShape(BezierPath path, double globeRad)
	{
		if (getClass () == EarthShape.class)
		{
			initializeEarthShape(path, globeRad);
		}
	}
	protected void initializeEarthShape(BezierPath path, double globeRad)
	{
		// The source points are kept untouched, and every render starts from a fresh copy of them.
		_srcPoints = PointSet.makeFromWeightedBezierPath(path, true);
		_globeRad = globeRad;
		_surfaceRad = Math.PI * globeRad;
	}
	
	public void projectToGlobeAndRender(Graphics g, double radFudgeFactor)
	{
		_workPts = _srcPoints.copy();
		int numPts = _workPts.numPoints();
		int n;
		CGPoint srcPt;
		double rad;
		double ang;
		double radAng;
		double vizRad;
		for (n = 0; n < numPts; n ++) {
			srcPt = _workPts.getPoint(n);
			rad = Globals.pyt(srcPt.x, srcPt.y);
			ang = Math.atan2(srcPt.y, srcPt.x);
			// Distance from the origin maps linearly onto a quarter turn, reaching π/2 at the
			// globe's rim; anything farther out is clamped to the rim.
			radAng = Math.PI / 2.0 * Globals.min(1, rad / _globeRad);
			// The sine gives the apparent radius of a sphere seen face-on: a point at half the
			// globe radius lands at sin(π/4) ≈ 0.707 of it, times the fudge factor, while the
			// angle is unchanged.
			vizRad = Math.sin(radAng) * _globeRad * radFudgeFactor;
			_workPts.setPoint(n, Point2d.makeWithLengthAndAng(vizRad, ang));
		}

		_workPts.drawToGraphics(g, true);
	}
	public void renderFlat(Graphics g, double radFudgeFactor)
	{
		_workPts = _srcPoints.copy();
		int numPts = _workPts.numPoints();

		int n;
		CGPoint srcPt;
		for (n = 0; n < numPts; n ++) {
			srcPt = _workPts.getPoint(n);
			_workPts.setPoint(n, Point2d.scale(srcPt, radFudgeFactor));
		}

		_workPts.drawToGraphics(g, true);
	}
	
	public boolean doesContainPoint(CGPoint pt)
	{
		// Uses the points of the most recent render, so the test matches what was last drawn.
		return Globals.pnpolyArray(_workPts.getPoints(), pt.x, pt.y);
	}
}
