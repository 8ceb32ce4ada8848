/*
 * Draws one expanding, fading outline on the plane of an anchor point. The constructor centers the
 * anchor on the given corner points, then builds a closed Bezier through their offsets and a copy
 * pushed 200 units further out with smoothed handles. Each step eases a blend between the two
 * outlines over 120 steps and sets isComplete when the counter finishes. render samples the blend
 * into a projected loop whose alpha falls toward zero.
 */
package com.melneria.metamorphabet.mirror.Letters.I.iceberg;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class Ripple extends ThreeDeeElement {

	private BezierPath _initBezOutline;
	private BezierPath _endBezOutline;
	private BezierPath _blendBezOutline;

	private ProgCounter progCounter;
	public boolean isComplete;

	private ThreeDeePoint pt3d;

	private static final int NUM_RIPPLE_POINTS = 100;

	public Ripple() {}
	public Ripple(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> initCornerPoints) {
		// Initializes only for the exact class Ripple; subclasses call initializeRipple
		// themselves.
		if (this.getClass() == Ripple.class) {
			this.initializeRipple(aPt, initCornerPoints);
		}
	}
	protected void initializeRipple(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> initCornerPoints) {
		super.initializeThreeDeeElement(aPt);

		CustomArray<BezierPathPoint> pathPts = new CustomArray<BezierPathPoint>();
		pt3d = new ThreeDeePoint(this.anchorPoint);

		//configure anchor point
		int cornerCount = initCornerPoints.getLength();
		for (int i = 0; i < cornerCount; i += 1) {
			ThreeDeePoint cornerPt = initCornerPoints.get(i);
			// The projected offsets of every corner from aPt are summed onto anchorPoint and
			// divided by the corner count, placing the ripple at their mean; locate then refreshes
			// the projected coordinates used below.
			this.anchorPoint.x += (cornerPt.px - aPt.px);
			this.anchorPoint.y += (cornerPt.py - aPt.py);
		}
		int ll = initCornerPoints.getLength();
		this.anchorPoint.x = this.anchorPoint.x / ll;
		this.anchorPoint.y = this.anchorPoint.y / ll;
		this.locate();

		//create bezier
		int pointCount = initCornerPoints.getLength();
		for (int i = 0; i < pointCount; i += 1) {
			ThreeDeePoint cornerPt = initCornerPoints.get(i);
			// Outline points are the corners taken relative to that center, so the ray angles
			// below point outward.
			pathPts.push(new BezierPathPoint(cornerPt.px - this.anchorPoint.px, cornerPt.py - this.anchorPoint.py));
		}
		_initBezOutline = new BezierPath(pathPts, true);
		_endBezOutline = _initBezOutline.cloneThis();
		_blendBezOutline = BezierPath.getEmptyPathBasedOn(_initBezOutline);

		CustomArray<BezierPathPoint> srcPts = _endBezOutline.getSourcePoints();
		int n;
		for (n = 0; n < ll; n += 1) {
			BezierPathPoint bezPt = srcPts.get(n);
			double distMag = Globals.pyt(bezPt.x, bezPt.y);
			double ang = Math.atan2(bezPt.y, bezPt.x);
			// Each end point moves 200 further out along its ray from the center; e.g. (30, 40) at
			// distance 50 becomes (150, 200).
			distMag += 200;
			bezPt.x = Math.cos(ang) * distMag;
			bezPt.y = Math.sin(ang) * distMag;
		}
		for (n = 0; n < ll; n += 1) {
			BezierPathPoint bezPt = srcPts.get(n);
			BezierPathPoint nextPt = srcPts.get((n+1) % ll);
			BezierPathPoint lastPt = srcPts.get((n-1+ll) % ll);
			double angA = Math.atan2(bezPt.y - lastPt.y, bezPt.x - lastPt.x);
			double angB = Math.atan2(nextPt.y - bezPt.y, nextPt.x - bezPt.x);
			double distA = Globals.pyt(bezPt.y - lastPt.y, bezPt.x - lastPt.x);
			double distB = Globals.pyt(nextPt.y - bezPt.y, nextPt.x - bezPt.x);
			// The handle angle bisects the incoming and outgoing edge directions, and each handle
			// is a third of its edge, giving a smooth closed loop; rebuild then applies the edited
			// source points.
			double avgAng = angA + Globals.getAngleDiff(angB, angA)/2.0;
			bezPt.setHandleLength(0, distA / 3.0);
			bezPt.setHandleLength(1, distB / 3.0);
			bezPt.setBezierAngle(avgAng);
		}
		_endBezOutline.rebuild();

		progCounter = new ProgCounter(120);
	}

	public void step() {
		progCounter.step();
		if (progCounter.getIsComplete()) {
			isComplete = true;
		} else {
			// easeOut makes the ring spread fast at first and slow toward the end.
			BezierPath.blendPaths(_initBezOutline, _endBezOutline, _blendBezOutline, Curves.easeOut(progCounter.getProg()));
		}
	}
	public void render() {
		PointArray drawCoords = new PointArray();
		for (int n = 0; n < Ripple.NUM_RIPPLE_POINTS; n += 1) {
			// The blended outline is sampled at 100 evenly spaced fractions, and each sample is
			// projected through pt3d in the ripple's plane.
			CGPoint pt2d = _blendBezOutline.getPointAtFrac((double)n/(double)Ripple.NUM_RIPPLE_POINTS);
			pt3d.x = pt2d.x;
			pt3d.y = pt2d.y;
			pt3d.locate();
			drawCoords.push(pt3d.vPoint());
		}

		Graphics g = this.graphics;
		g.clear();
		// Alpha falls from 0.5 at the start to 0 when the counter completes.
		g.lineStyle(3.0, 0x66CCFF, 0.5 * (1.0 - progCounter.getProg()));
		DrawUtil.drawPointCircuit(this.graphics, drawCoords);
	}

}
