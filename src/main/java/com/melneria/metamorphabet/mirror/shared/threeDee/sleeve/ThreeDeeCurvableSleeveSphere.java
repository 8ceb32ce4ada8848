/*
 * Draws a tube through a row of points as filled quads between the outer tangents of consecutive
 * projected circles, with an optional filled circle over each end. Callers move points and radii
 * with setSegPos and setSegRad; customRender then projects them and redraws into graphics. Each
 * segment between neighbouring points has its own fill color. The outline arrays and tangent pairs
 * are fields reused on every render.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeCurvableSleeveSphere extends ThreeDeePart {

	/**
	 * Point count fixed at construction; the row has one fewer segment than this.
	 */
	int _numPoints;
	CustomArray<ThreeDeePoint> discPts;
	FloatArray discRads;
	boolean _drawCaps;
	private IntArray segColors;
	private PointArray leftPts;
	private PointArray rightPts;
	private PointPair leftTanPts;
	private PointPair rightTanPts;

	public ThreeDeeCurvableSleeveSphere() {
	}

	public ThreeDeeCurvableSleeveSphere(ThreeDeePoint aPt, int numDiscs,
			boolean drawCaps) {
		if (getClass() == ThreeDeeCurvableSleeveSphere.class) {
			initializeThreeDeeCurvableSleeveSphere(aPt, numDiscs, drawCaps);
		}
	}

	protected void initializeThreeDeeCurvableSleeveSphere(ThreeDeePoint aPt,
			int numDiscs, boolean drawCaps) {
		super.initializeThreeDeePart(aPt);
		_numPoints = numDiscs;
		_drawCaps = drawCaps;
		discPts = new CustomArray<ThreeDeePoint>();
		discRads = new FloatArray();
		segColors = new IntArray();
		for (int n = 0; n < _numPoints; n++) {
			// Every point starts with radius 10 and every segment with the same default color.
			ThreeDeePoint discPt = new ThreeDeePoint(anchorPoint, n * 10);
			discPts.push(discPt);
			discRads.set(n, 10.0);
			// one color per segment between consecutive discs
			if (n < _numPoints - 1)
				segColors.set(n, 16777215);
		}
		leftPts = new PointArray();
		rightPts = new PointArray();
		leftTanPts = PointPair.make();
		rightTanPts = PointPair.make();
	}

	@Override
	public void setColor(int colr) {
		// Overwrites every segment color with the same value.
		for (int n = 0; n < _numPoints - 1; n++)
			segColors.set(n, colr);
	}

	public void setSegRad(int i, double r) {
		discRads.set(i, r);
	}

	public void setSegPos(int i, CGPoint pos) {
		ThreeDeePoint discPt = discPts.get(i);
		discPt.x = pos.x;
		// The 2D y goes to z, so the row lies in the x-z plane; y is not changed.
		discPt.z = pos.y;
	}

	public void customRender(ThreeDeeTransform trans) {
		int d;
		int discCount = discPts.getLength();
		ThreeDeePoint discPt;
		for (d = 0; d < discCount; d++) {
			discPt = discPts.get(d);
			discPt.customLocate(trans);
		}
		// Truncating the reused arrays keeps points from an earlier, longer render out of this
		// one.
		leftPts.length = 0;
		rightPts.length = 0;
		int numDiscs = discPts.getLength();
		int n;
		CGPoint ptA;
		CGPoint ptB;
		double rA;
		double rB;
		int i;
		for (n = 0; n < (numDiscs - 1); n++) {
			ptA = discPts.get(n).vPoint();
			ptB = discPts.get(n + 1).vPoint();
			rA = (discRads.get(n) * discPts.get(n).depth);
			rB = (discRads.get(n + 1) * discPts.get(n + 1).depth);
			// Fills the two reused pairs in place instead of allocating new ones each segment.
			ThreeDeeMaths.configTangentPairsCircleToCircle(ptA, rA, ptB, rB,
					leftTanPts, rightTanPts);
			// Segment n takes slots 2n and 2n+1 on each side.
			i = n * 2;
			leftPts.set(i, leftTanPts.pointA);
			leftPts.set((i + 1), leftTanPts.pointB);
			rightPts.set(i, rightTanPts.pointA);
			rightPts.set((i + 1), rightTanPts.pointB);
		}
		Graphics g = graphics;
		g.clear();
		// One quad per pair of neighbouring slots, which also bridges each joint between segments;
		// three points give four slots and three quads.
		int numPts = leftPts.length - 1;
		int p;
		for (n = 0; n < numPts; n++) {
			p = n + 1;
			// Quads 2k and 2k+1 use segment k's color, so the joint quad takes the color of the
			// segment before it; three points give colors 0, 0, 1.
			g.beginFill(segColors
					.get(Globals.floor((n / 2))));
			g.moveTo(leftPts.get(n).x, leftPts.get(n).y);
			g.lineTo(leftPts.get(p).x, leftPts.get(p).y);
			g.lineTo(rightPts.get(p).x, rightPts.get(p).y);
			g.lineTo(rightPts.get(n).x, rightPts.get(n).y);
		}
		if (_drawCaps) {
			// The end circles use the first and last segment colors and each end point's projected
			// radius.
			ThreeDeePoint baseCap = discPts.get(0);
			ThreeDeePoint endCap = discPts.get(numDiscs - 1);
			g.beginFill(segColors.get(0));
			g.drawCircle(baseCap.vx, baseCap.vy, discRads.get(0) * baseCap.depth);
			g.beginFill(segColors.get(_numPoints - 2));
			g.drawCircle(endCap.vx, endCap.vy, discRads.get(numDiscs - 1) * endCap.depth);
		}
	}

	// GETTERS-SETTERS
	public ThreeDeePoint getSegPoint(int i) {
		return discPts.get(i);
	}

	public double getSegRad(int i) {
		return discRads.get(i);
	}

	public void setSegColor(int i, int colr) {
		segColors.set(i, colr);
	}

}
