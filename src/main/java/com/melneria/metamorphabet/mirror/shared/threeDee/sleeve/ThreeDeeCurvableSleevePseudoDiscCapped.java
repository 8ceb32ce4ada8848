/*
 * Draws a tube along a curve as a chain of interior discs with a real disc at each end. setSpine
 * or setSpineFromBezierEdgePair places the interior points, their radii and the two caps, sampling
 * the curve only inside the render range. customRender then projects everything and fills the
 * outline between the outer tangent lines. The curve's 2D x and y become the part's x and z.
 * discPts and discRads share indices, and discRads starts empty, so a spine or setSegRad must fill
 * it before rendering.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeCurvableSleevePseudoDiscCapped extends
		ThreeDeePart {

	/**
	 * Unprojected radius of each interior disc, indexed like discPts; on screen it is scaled by
	 * that point's depth.
	 */
	FloatArray discRads;
	CustomArray<ThreeDeePoint> discPts;
	CustomArray<ThreeDeeDisc> endCaps;
	/**
	 * Start and end fractions along the spine where the two caps sit; interior discs are spread
	 * evenly strictly between them.
	 */
	FloatArray _renderRange;
	int _bodyColor;

	public ThreeDeeCurvableSleevePseudoDiscCapped () {}

	public ThreeDeeCurvableSleevePseudoDiscCapped (ThreeDeePoint aPt, int numDiscs) {
		// Runs the initializer only for this exact class; a subclass constructor skips it and must
		// call the initializer itself.
		if (getClass() == ThreeDeeCurvableSleevePseudoDiscCapped.class) {
			initializeThreeDeeCurvableSleevePseudoDiscCapped (aPt, numDiscs);
		}
	}

	protected void initializeThreeDeeCurvableSleevePseudoDiscCapped (ThreeDeePoint aPt, int numDiscs) {
		super.initializeThreeDeePart(aPt);
		discPts = new CustomArray<ThreeDeePoint>();
		discRads = new FloatArray();
		_renderRange = new FloatArray(0.0, 1.0);
		ThreeDeePoint discPt;
		int n;
		// the two outermost discs are represented by the end caps
		for (n = 0; n < (numDiscs - 2); n++) {
			discPt = new ThreeDeePoint(anchorPoint);
			discPts.push(discPt);
		}
		endCaps = new CustomArray<ThreeDeeDisc>();
		ThreeDeeDisc cap;
		for (n = 0; n < 2; n++) {
			cap = new ThreeDeeDisc(anchorPoint, 10);
			endCaps.push(cap);
			// Caps are added as children; the interior discs are only points, drawn by this part's
			// own outline.
			addChild(cap);
		}
	}

	public void setSegRad(int i, double r) {
		discRads.set(i, r);
	}

	public void setSegPos(int i, double ix, double iy, double iz) {
		ThreeDeePoint discPt = discPts.get(i);
		discPt.setCoords(ix, iy, iz);
	}

	public ThreeDeeDisc getCap(int i) {
		return endCaps.get(i);
	}

	public void setColors(int capA, int middle, int capB) {
		// The middle color fills the tube body and is also each cap's second color.
		_bodyColor = middle;
		endCaps.get(0).setColors(capA, middle);
		endCaps.get(1).setColors(capB, middle);
	}

	public void setSpine(BezierPath spineBez, CurveHandler widthHandler) {
		setSpine(spineBez, widthHandler, false);
	}

	public void setSpine(BezierPath spineBez, CurveHandler widthHandler,
			boolean doNormalize) {
		int numDiscs = discPts.getLength();
		ThreeDeePoint discPt;
		int n;
		double frac;
		for (n = 0; n < numDiscs; n++) {
			// Example: with three interior discs and range 0.2 to 0.6, the fractions are 0.3, 0.4
			// and 0.5; the range ends are left for the caps.
			frac = (n + 1.0) / (numDiscs + 1.0)
					* (_renderRange.get(1) - _renderRange.get(0))
					+ _renderRange.get(0);
			CGPoint pt;
			if (doNormalize) {
				pt = spineBez.getNormalizedPointAtFrac(frac);
			} else {
				pt = spineBez.getPointAtFrac(frac);
			}
			discPt = discPts.get(n);
			discRads.set(n, widthHandler.getVal(frac));
			// The curve's y goes to z; discPt.y is not changed.
			discPt.x = pt.x;
			discPt.z = pt.y;
		}
		for (n = 0; n < 2; n++) {
			ThreeDeeDisc cap = endCaps.get(n);
			frac = _renderRange.get(n);
			PointAnglePair ptAng;
			if (doNormalize) {
				ptAng = spineBez.getNormalizedPointAndAngleAtFrac(frac);
			} else {
				ptAng = spineBez.getPointAndAngleAtFrac(frac);
			}
			// the far cap faces the opposite way
			double ang = ptAng.ang + (n == 0 ? 0 : Math.PI);
			cap.setOrientData(new Vector3D(Math.cos(ang), 0, Math.sin(ang)));
			cap.r = widthHandler.getVal(frac);
			cap.setAX(ptAng.pt.x);
			cap.setAZ(ptAng.pt.y);
		}
	}

	public void setSpineFromBezierEdgePair(BezierPath frontBezEdge,
			BezierPath backBezEdge) {
		int numDiscs = discPts.getLength();
		// Average of the two edges' largest x, used as the tube's length along z.
		double totalLength = (frontBezEdge.getMaxX() + backBezEdge.getMaxX()) / 2;
		int n;
		double frac;
		for (n = 0; n < numDiscs; n++) {
			frac = (n + 1.0) / (numDiscs + 1.0)
					* (_renderRange.get(1) - _renderRange.get(0))
					+ _renderRange.get(0);
			double distFront = frontBezEdge.getYForXFrac(frac);
			double distBack = backBezEdge.getYForXFrac(frac);
			// Half the gap between the edges is the radius and their midpoint is the x offset;
			// front 30 and back 10 give radius 10 at x 20.
			double discR = (distFront - distBack) / 2;
			double discOffset = (distFront + distBack) / 2;
			ThreeDeePoint discPt = discPts.get(n);
			discRads.set(n, discR);
			discPt.x = discOffset;
			discPt.z = totalLength * frac;
		}
		for (n = 0; n < 2; n++) {
			ThreeDeeDisc cap = endCaps.get(n);
			frac = _renderRange.get(n);
			double distFront = frontBezEdge.getYForXFrac(frac);
			double distBack = backBezEdge.getYForXFrac(frac);
			// Caps take the absolute gap, so their radius stays non-negative if the edges cross.
			double discR = Math.abs(distFront - distBack) / 2;
			double discOffset = (distFront + distBack) / 2;
			// Caps here all face along z rather than following a curve angle.
			cap.setOrientData(Globals.axisZ(1));
			cap.r = discR;
			cap.setAX(discOffset);
			cap.setAZ(totalLength * frac);
		}
	}

	public void setRenderRange(double valA, double valB) {
		_renderRange.set(0, valA);
		_renderRange.set(1, valB);
	}

	public void customRender(ThreeDeeTransform trans) {
		int d;
		int discCount = discPts.getLength();
		ThreeDeePoint discPt;
		for (d = 0; d < discCount; d++) {
			discPt = discPts.get(d);
			discPt.customLocate(trans);
		}
		int capCount = endCaps.getLength();
		ThreeDeeDisc cap;
		for (d = 0; d < capCount; d++) {
			cap = endCaps.get(d);
			cap.customLocate(trans);
			cap.customRender(trans);
		}

		PointArray leftPts = new PointArray();
		PointArray rightPts = new PointArray();
		int numDiscs = discPts.getLength();
		int n;
		CGPoint ptA;
		CGPoint ptB;
		double rA;
		double rB;
		PointPair leftTanPts;
		PointPair rightTanPts;
		int i;
		// slots 0 and 1 are reserved for the first cap's edge points
		for (n = 0; n < (numDiscs - 1); n++) {
			ptA = discPts.get(n).vPoint();
			ptB = discPts.get(n + 1).vPoint();
			// Projected radius is the stored radius times the point's depth.
			rA = (discRads.get(n) * discPts.get(n).depth);
			rB = (discRads.get(n + 1) * discPts.get(n + 1).depth);
			leftTanPts = ThreeDeeMaths.getTangentCircleToCircle(ptA, rA, ptB,
					rB, -1);
			rightTanPts = ThreeDeeMaths
					.getTangentCircleToCircle(ptA, rA, ptB, rB, 1);
			// Segment n fills slots 2n+2 and 2n+3; with three interior discs the segments use
			// slots 2 to 5 and the far cap takes 6 and 7.
			i = (n + 1) * 2;
			leftPts.set(i, leftTanPts.pointA);
			leftPts.set(i + 1, leftTanPts.pointB);
			rightPts.set(i, rightTanPts.pointA);
			rightPts.set(i + 1, rightTanPts.pointB);
		}
		ThreeDeePoint connectingPt;
		double connectingRad;
		double ang;
		for (n = 0; n < 2; n++) {
			cap = endCaps.get(n);
			// Cap 0 joins the first interior disc and cap 1 joins the last.
			connectingPt = discPts.get(n == 0 ? 0 : numDiscs - 1);
			connectingRad = (discRads.get(n == 0 ? 0 : numDiscs - 1) * connectingPt.depth);
			CGPoint capPos = cap.anchorPoint.vPoint();
			double capVizR = (cap.r * cap.anchorPoint.depth);
			leftTanPts = ThreeDeeMaths
					.getTangentCircleToCircle(cap.anchorPoint.vPoint(), capVizR,
							connectingPt.vPoint(), connectingRad, -1);
			rightTanPts = ThreeDeeMaths
					.getTangentCircleToCircle(cap.anchorPoint.vPoint(),
							capVizR, connectingPt.vPoint(), connectingRad, 1);
			ang = cap.rote;
			// Ends of the cap's diameter across its projected angle rote, at the projected radius;
			// with rote 0 they sit straight at y minus and y plus the radius.
			PointPair capEdgePoints = new PointPair(Point2d.getTempPoint(capPos.x
					+ (Math.sin(ang) * capVizR),
					capPos.y - (Math.cos(ang) * capVizR)),
					Point2d.getTempPoint(capPos.x - (Math.sin(ang) * capVizR),
							capPos.y + (Math.cos(ang) * capVizR)));
			if (n == 0) {
				leftPts.set(0, capEdgePoints.pointA);
				leftPts.set(1, leftTanPts.pointA);
				rightPts.set(0, capEdgePoints.pointB);
				rightPts.set(1, rightTanPts.pointA);
			} else {
				// The tangent runs from the far cap back toward the tube, so its -1 result goes on
				// the right outline and its +1 result on the left.
				rightPts.set(numDiscs * 2, leftTanPts.pointA);
				rightPts.set(numDiscs * 2 + 1, capEdgePoints.pointA);
				leftPts.set(numDiscs * 2, rightTanPts.pointA);
				leftPts.set(numDiscs * 2 + 1, capEdgePoints.pointB);
			}
		}

		Graphics g = graphics;
		g.clear();
		// Slots run from 0 to 2*numDiscs+1, and each quad joins one slot to the next on both
		// sides; three interior discs give seven quads.
		int numPts = numDiscs * 2 + 1;
		int p;
		for (n = 0; n < numPts; n++) {
			p = n + 1;
			// Every quad uses the body color, so the caps alone carry the end colors.
			g.beginFill(_bodyColor);
			g.moveTo(leftPts.get(n).x, leftPts.get(n).y);
			g.lineTo(leftPts.get(p).x, leftPts.get(p).y);
			g.lineTo(rightPts.get(p).x, rightPts.get(p).y);
			g.lineTo(rightPts.get(n).x, rightPts.get(n).y);
		}
	}
}
