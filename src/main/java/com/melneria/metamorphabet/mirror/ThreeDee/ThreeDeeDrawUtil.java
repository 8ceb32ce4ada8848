/*
 * Static helpers that turn 3D points into pen commands on a Graphics. Some project raw coordinates
 * through the shared scratch point Globals.tempThreeDeePoint and a ThreeDeeTransform, so each such
 * call overwrites the anchor and coordinates left by the previous one. The rest trace points whose
 * screen positions vx and vy are already set. drawShape, renderCircuit, renderCircuitToFocalPoint
 * and drawDiscMask end with endFill, while drawLine and drawDottedLine set their own depth-scaled
 * line style.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.LineScaleMode;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeDrawUtil  {

	public ThreeDeeDrawUtil() { if (getClass() == ThreeDeeDrawUtil.class) {  initializeThreeDeeDrawUtil();} }

	protected void initializeThreeDeeDrawUtil() {}



	/**
	 * Projects one coordinate triple, anchored to aPt, through trans, then lines or moves the pen
	 * to the projected vx, vy as lineTo selects.
	 */
	public static void lineToThreeDeeCoords (ThreeDeePoint aPt, Graphics g, double xVal, double yVal, double zVal, ThreeDeeTransform trans, boolean lineTo) {
		Globals.tempThreeDeePoint.setAnchor(aPt);
		Globals.tempThreeDeePoint.setCoords(xVal, yVal, zVal);
		Globals.tempThreeDeePoint.customLocate(trans);
		if (lineTo) {
			g.lineTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
		} else {
			g.moveTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
		}
	}

	public static void drawPointsTo3D (Graphics g, Vector3D axisX, Vector3D axisY, PointArray ptArr, ThreeDeePoint aPt, ThreeDeeTransform trans) {
		Globals.tempThreeDeePoint.setAnchor(aPt);
		// Only the axisX and axisY components change per point below, so resetting here keeps
		// every other direction the same for the whole run.
		Globals.tempThreeDeePoint.resetCoords();

		int numPts = ptArr.length;
		for (int n =0; n < numPts; n ++) {
			CGPoint pt = ptArr.get(n);
			Globals.tempThreeDeePoint.setCoord(axisX, pt.x);
			Globals.tempThreeDeePoint.setCoord(axisY, pt.y);
			Globals.tempThreeDeePoint.customLocate(trans);
			// The first point opens a subpath with moveTo and later ones join with lineTo; an
			// empty ptArr draws nothing.
			if (n == 0) {
				g.moveTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
			} else {
				g.lineTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
			}
		}
	}
	public static void drawBezierPath3D(Graphics g, Vector3D axisX, Vector3D axisY, int numPts, BezierPath path, ThreeDeePoint aPt, ThreeDeeTransform trans) {
		Globals.tempThreeDeePoint.setAnchor(aPt);
		Globals.tempThreeDeePoint.resetCoords();
		for (int n =0; n < numPts; n ++) {
			// Samples evenly including both ends: numPts = 5 gives fractions 0, 0.25, 0.5, 0.75
			// and 1.
			double prog = (double)n / (numPts - 1);
			CGPoint pt = path.getPointAtFrac(prog);
			Globals.tempThreeDeePoint.setCoord(axisX, pt.x);
			Globals.tempThreeDeePoint.setCoord(axisY, pt.y);
			Globals.tempThreeDeePoint.customLocate(trans);
			if (n == 0) {
				g.moveTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
			} else {
				g.lineTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
			}
		}
	}


	public static void renderCircleToGraphics (Graphics g, ThreeDeeCircle obj) {
		double vx = obj.anchorPoint.vx;
		double vy = obj.anchorPoint.vy;
		double r = obj.r;
		// Radius scales with the anchor's depth: r = 40 at depth 0.5 draws radius 20.
		g.drawCircle(vx, vy, obj.anchorPoint.depth * r);
	}
	public static void drawShape (Graphics g, CustomArray<ThreeDeePoint> pts) {  drawShape(g, pts, -1); }

	/**
	 * Starts at the last point so that the loop ends on it again and closes the outline. An empty
	 * list fails on get(-1). A fillColor other than -1 begins a fill here; endFill finishes it,
	 * or any fill the caller began.
	 */
	public static void drawShape (Graphics g, CustomArray<ThreeDeePoint> pts, int fillColor) {
		if (fillColor != -1) g.beginFill(fillColor);
		ThreeDeePoint pt = pts.get(pts.getLength() - 1);
		g.moveTo(pt.vx, pt.vy);
		int len = pts.getLength();
		for (int n =0; n < len; n++) {
			ThreeDeePoint point = pts.get(n);
			g.lineTo(point.vx, point.vy);
		}
		g.endFill();
	}

	/**
	 * The same closed outline as drawShape, starting at the last point so the loop returns to it,
	 * but with no beginFill.
	 */
	public static void renderCircuit (Graphics g, CustomArray<ThreeDeePoint> pts) {
		ThreeDeePoint pt = pts.get(pts.getLength() - 1);
		g.moveTo(pt.vx, pt.vy);
		int len = pts.getLength();
		for (int n =0; n < len; n++) {
			ThreeDeePoint point = pts.get(n);
			g.lineTo(point.vx, point.vy);
		}
		g.endFill();
	}
	/**
	 * Draws one separately filled triangle per edge, from point n to point (n + 1) % ll to fPt;
	 * the modulo wraps the last edge, so ll = 3 gives edges 0-1, 1-2 and 2-0.
	 */
	public static void renderCircuitToFocalPoint (Graphics g, int fillColr, CustomArray<ThreeDeePoint> pts, CGPoint fPt) {
		int ll = pts.getLength();
		for (int n =0; n < ll; n ++) {
			int p = (n + 1) % ll;
			ThreeDeePoint ptN = pts.get(n);
			ThreeDeePoint ptP = pts.get(p);
			g.beginFill(fillColr);
			g.moveTo(ptN.vx, ptN.vy);
			g.lineTo(ptP.vx, ptP.vy);
			g.lineTo(fPt.x, fPt.y);
			g.endFill();
		}
	}
	public static void renderPath (Graphics g, CustomArray<ThreeDeePoint> pts) {  renderPath(g, pts, true); }
	/**
	 * moveToFirst false joins the current pen position to the first point instead of opening a new
	 * subpath.
	 */
	public static void renderPath (Graphics g, CustomArray<ThreeDeePoint> pts, boolean moveToFirst) {
		ThreeDeePoint pt = pts.get(0);
		
		if (moveToFirst) {
			g.moveTo(pt.vx, pt.vy);
		} else {
			g.lineTo(pt.vx, pt.vy);
		}
		int ll = pts.getLength();
		for (int n =1; n < ll; n ++) {
			pt = pts.get(n);
			g.lineTo(pt.vx, pt.vy);
		}
	}
	
	public static void renderPathReversed(Graphics g, CustomArray<ThreeDeePoint> pts) {  renderPathReversed(g, pts, true); }
	public static void renderPathReversed(Graphics g, CustomArray<ThreeDeePoint> pts, boolean moveToFirst) {
		int ll = pts.getLength();
		ThreeDeePoint pt = pts.get(ll - 1);
		if (moveToFirst) {
			g.moveTo(pt.vx, pt.vy);
		} else {
			g.lineTo(pt.vx, pt.vy);
		}
		for (int n = ll - 2; n >= 0; n --) {
			pt = pts.get(n);
			g.lineTo(pt.vx, pt.vy);
		}
	}

	/**
	 * Four curveTo segments of a quarter-pi each run from angle 0 at (ox + r, oy) to pi, since n =
	 * 4 gives ang = 2pi * 4/8. Each control point sits at the half-step angle, pi/8 for the first,
	 * at radius rCurve.
	 */
	public static void drawSemiCircle(Graphics g, double r, double ox, double oy) {
		double rCurve = r * 1.08;// *handle coeff
		int numSteps = 8;
		g.moveTo(ox + r, oy);
		for (int n = 1; n <= 4; n ++) {
			double frac = (double)n / numSteps;
			double frac2 = ((double)n - .5) / numSteps;
			double ang = Math.PI * 2 * frac;
			double cAng = Math.PI * 2 * frac2;
			g.curveTo(ox + Math.cos(cAng) * rCurve, oy + Math.sin(cAng) * rCurve, ox + Math.cos(ang) * r, oy + Math.sin(ang) * r);
		}
	}

	public static void drawDottedLine (ThreeDeeElement clip, ThreeDeePoint srcPt, ThreeDeePoint destPt, int numStitches, double lw, int lc) {  drawDottedLine(clip, srcPt, destPt, numStitches, lw, lc, false); }
	public static void drawDottedLine (ThreeDeeElement clip, ThreeDeePoint srcPt, ThreeDeePoint destPt, int numStitches, double lw, int lc, boolean drawToCorners) {
		Graphics g = clip.graphics;
		// Stroke width is lw scaled by srcPt.depth only; destPt's depth plays no part, as in
		// drawLine.
		g.lineStyle(lw * srcPt.depth, lc, 1, false, LineScaleMode.NONE, true);
		double dx = srcPt.vx - destPt.vx;
		double dy = srcPt.vy - destPt.vy;
		double addNum;
		if (drawToCorners) {
			addNum = 0;
		} else {
			addNum = 1;
		}
		for (int n = 0; n<numStitches; n++) {
			// Fractions run from 0 at destPt to 1 at srcPt, and each stitch fills the first third
			// of a three-unit slot. With numStitches = 2 and addNum = 1 the stitches span 1/7 to
			// 2/7 and 4/7 to 5/7; with drawToCorners (addNum = 0) they span 0 to 1/6 and 3/6 to
			// 4/6, so the first stitch starts at destPt.
			double frac1 = (n * 3 + addNum) / (numStitches * 3 + addNum);
			double frac2 = (n* 3 + addNum + 1) / (numStitches * 3 + addNum);
			g.moveTo(destPt.vx + dx * frac1, destPt.vy + dy * frac1);
			g.lineTo(destPt.vx + dx * frac2, destPt.vy + dy * frac2);
		}
	}
	public static void drawLine (Graphics g, ThreeDeePoint srcPt, ThreeDeePoint destPt, double lw, int lc) {
		g.lineStyle(lw * srcPt.depth, lc, 1, false, LineScaleMode.NONE, true);
		g.moveTo(srcPt.vx, srcPt.vy);
		g.lineTo(destPt.vx, destPt.vy);
	}

	public static void drawCircleToCircleTangent (Graphics g, CGPoint coordsA, CGPoint coordsB, double radA, double radB) {
		// Sides 1 and -1 give the two tangent lines; the path runs along one from circle A to B,
		// across at B, and back along the other toward A.
		PointPair tanPtsA = ThreeDeeMaths.getTangentCircleToCircle(coordsA, radA, coordsB, radB, 1);
		PointPair tanPtsB = ThreeDeeMaths.getTangentCircleToCircle(coordsA, radA, coordsB, radB, -1);
		g.moveTo(tanPtsA.pointA.x, tanPtsA.pointA.y);
		g.lineTo(tanPtsA.pointB.x, tanPtsA.pointB.y);
		g.lineTo(tanPtsB.pointB.x, tanPtsB.pointB.y);
		g.lineTo(tanPtsB.pointA.x, tanPtsB.pointA.y);
	}

	public static void drawDiscMask (Graphics g, ThreeDeeDisc disc) {  drawDiscMask(g, disc, 1); }
	public static void drawDiscMask (Graphics g, ThreeDeeDisc disc, double maskWidthMultiplier) { drawDiscMask(g, disc, maskWidthMultiplier, 2); }
	public static void drawDiscMask (Graphics g, ThreeDeeDisc disc, double maskWidthMultiplier, double maskLengthMultiplier) {
		// With ang = rote + pi/2, (sn, -cs) equals (cos rote, sin rote), so the rectangle extends
		// h along rote from the disc's centre and w to either side across it. The default
		// multipliers give width 2r * depth and length 4r * depth.
		double ang = disc.rote + Math.PI / 2;
		double w = disc.r * disc.getDepth() * maskWidthMultiplier;
		double h = disc.r * 2 * disc.getDepth() * maskLengthMultiplier;
		double vx = disc.anchorPoint.vx;
		double vy = disc.anchorPoint.vy;
		double cs = Math.cos(ang);
		double sn = Math.sin(ang);
		g.moveTo(w*cs + vx, w*sn + vy);
		g.lineTo(w*cs + vx + h*sn,  w*sn + vy - h*cs);
		g.lineTo(vx - w*cs + h*sn, vy - w*sn - h*cs);
		g.lineTo(vx - w*cs, vy - w*sn);
		g.endFill();
	}

}
