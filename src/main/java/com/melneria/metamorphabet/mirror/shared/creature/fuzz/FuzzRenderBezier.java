/*
 * Draws a strand as a thick curve along a two-point BezierPath rebuilt from the model's base and
 * tip pairs, and tests touches against it. render first syncs the path, then clears and redraws
 * only when the path, scale or grow progress changed. In the non-normalized mode, the tapering
 * widths are computed once at init from FuzzThicknessHandler, and the up and down point arrays are
 * reused as drawing scratch. In the normalized mode, the handler itself is passed to the drawing
 * call.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class FuzzRenderBezier extends FuzzRender {

	private BezierPath bezPath;

	PointArray _upDrawPts;
	PointArray _downDrawPts;
	FloatArray _thicknessArr;
	int _numPts;
	boolean _drawNormalized;
	
	private BezierPathPoint basePt;
	private BezierPathPoint endPt;

	private FuzzThicknessHandler thicknessHandler;

	public FuzzRenderBezier() { }
	public FuzzRenderBezier(double ir, int colr, int nPts, boolean drawNormalized, boolean includeBase) {
		if (this.getClass() == FuzzRenderBezier.class) {
			this.initializeFuzzRenderBezier(ir, colr, nPts, drawNormalized, includeBase);
		}
	}
	

	/**
	 * nPts must be at least 2: with 1, n / (nPts - 1) is 0/0. With 5 points, the fractions are 0,
	 * .25, .5, .75 and 1, giving widths of r, .75r, .5r, .25r and 0.
	 */
	protected void initializeFuzzRenderBezier(double ir, int colr, int nPts, boolean drawNormalized, boolean includeBase) {
		super.initializeFuzzRender(ir, colr, includeBase);
		thicknessHandler = new FuzzThicknessHandler(_r);
		
		_numPts = nPts;
		_drawNormalized = drawNormalized;

		basePt = new BezierPathPoint();
		endPt = new BezierPathPoint();
		bezPath = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{basePt, endPt}));
		if (!_drawNormalized) {
			_thicknessArr = new FloatArray();
			_upDrawPts = new PointArray();
			_downDrawPts = new PointArray();
			for (int n = 0; n < _numPts; n++) {
				_thicknessArr.set(n, thicknessHandler.getVal(n / (double)(_numPts - 1)));
				_upDrawPts.set(n, Point2d.getTempPoint());
				_downDrawPts.set(n, Point2d.getTempPoint());
			}
		}
		// Both start at 0, so a first render with a nonzero scale or grow value redraws even if
		// the path did not move.
		lastGrowProg = 0;
		lastRenderScl = 0;
	}

	/**
	 * Rebuilds the path only if either end point moved more than 0.1 units or either handle angle
	 * changed by more than 0.01 rad, compared with the path's current points. The return value
	 * tells render whether a redraw is needed.
	 */
	private boolean updateBezierPath(PointAnglePair basePosAng, PointAnglePair tipPosAng, FloatArray bezierLengths) {
		boolean hasUpdated = false;
		double distThresh = .1;
		double angThresh = 0.01;
		if (Point2d.distanceBetween(basePosAng.pt, basePt.toPoint()) > distThresh || Point2d.distanceBetween(tipPosAng.pt, endPt.toPoint()) > distThresh || (Math.abs(Globals.getAngleDiff(basePosAng.ang, basePt.getHandleAngle(1))) > angThresh) || (Math.abs(Globals.getAngleDiff(tipPosAng.ang, endPt.getHandleAngle(1))) > angThresh)) {
			bezPath.suspendRebuild();
			basePt.setCoords(basePosAng.pt.x, basePosAng.pt.y);
			basePt.setBezierLength(bezierLengths.get(0));
			basePt.setBezierAngle(basePosAng.ang);		
			endPt.setCoords(tipPosAng.pt.x, tipPosAng.pt.y);
			endPt.setBezierLength(bezierLengths.get(1));
			endPt.setBezierAngle(tipPosAng.ang);
			bezPath.rebuild();
			hasUpdated = true;
		}
		return hasUpdated;
	}
	
	double lastGrowProg;
	double lastRenderScl;
	public void render(PointAnglePair basePosAng, PointAnglePair tipPosAng, FloatArray bezierLengths, double renderScl, double growProg) {
		boolean hasUpdated = updateBezierPath(basePosAng, tipPosAng, bezierLengths);
		// Any change in scale or grow, however small, forces a redraw; path changes below the
		// thresholds do not.
		boolean doRedraw = (hasUpdated || (Math.abs(renderScl - lastRenderScl) > 0) || (Math.abs(growProg - lastGrowProg) > 0));
		if (doRedraw) {
			lastGrowProg = growProg;
			lastRenderScl = renderScl;
			Graphics g = this.graphics;
			g.clear();
			
			g.beginFill(fillColor);
			
			if (_hasBase) {
				// The base circle grows with both scale and progress; for example, r 10, scale 1.5
				// and grow 0.5 give radius 7.5.
				double ir = (_r * renderScl * growProg);
				g.drawCircle(basePosAng.pt.x, basePosAng.pt.y, ir);
			}

			g.beginFill(fillColor);
			if (_drawNormalized) {
				// The normalized mode eases the grow value out. The other mode passes scale times
				// grow as the width factor, along with the raw grow value.
				DrawUtil.drawThickNormalizedBezArr(g, bezPath, _numPts, thicknessHandler, Curves.easeOut(growProg));
			} else {
				DrawUtil.drawThickBezSegmentWithPointArraysAndPrecachedWidths(g, (renderScl * growProg), bezPath.getRawSegment(0), _numPts, _upDrawPts, _downDrawPts, _thicknessArr, growProg);
			}
		}
	}


	/**
	 * Only the outer 60% of the curve can be hit. A coarse check first tests whether the box
	 * around the 40% point and the tip overlaps touchBounds. Then 10 samples from fraction 0.4 to
	 * 1.0 (steps of 0.6/9, about 0.067) keep the closest sample inside touchRad, with its point
	 * and curve angle. A new result is returned on every call.
	 */
	public FuzzTouchResult checkInteraction(CGPoint touchCoords, double touchRad, Bounds touchBounds) {
		FuzzTouchResult rslt = new FuzzTouchResult();

		double checkFrac = .4;
		CGPoint midPt;
		if (_drawNormalized) {
			midPt = bezPath.getNormalizedPointAtFrac(checkFrac);
		} else {
			midPt = bezPath.getPointAtFrac(checkFrac);
		}
		CGPoint tipPt = bezPath.getPoint(1).toPoint();
		Bounds myBounds = Bounds.borrow();
		myBounds.integratePoint(midPt);
		myBounds.integratePoint(tipPt);
		boolean inRange = touchBounds.doesOverlap(myBounds);
		if (inRange) {
			int numCheckPts = 10;
			for (int n = 0; n < numCheckPts; n++) {
				double frac = checkFrac + (1 - checkFrac) * (n / (double)(numCheckPts - 1));
				CGPoint pt;
				if (_drawNormalized) {
					pt = bezPath.getNormalizedPointAtFrac(frac);
				} else {
					pt = bezPath.getPointAtFrac(frac);
				}
				double d = Globals.pyt(pt.x - touchCoords.x, pt.y - touchCoords.y);
				if (d < touchRad && d < rslt.dist) {
					rslt.isHit = true;
					rslt.dist = d;
					rslt.pt = Point2d.match(rslt.pt, pt);
					rslt.ang = (_drawNormalized ? bezPath.getNormalizedAngleAtFrac(frac) : bezPath.getAngleAtFrac(frac));
				}
			}
		}
		return rslt;		
	}
}
