/*
 * Fills the part of a branch outline that lies inside a progress range with one colour, closed by
 * a half-ellipse cap at its start and a straight edge at its far end. The right point chain is
 * indexed in reverse, so left index i pairs with right index ll - 1 - i. Each frame, setFadeIn
 * sets the alpha, setProgs maps the branch's current growth into local fractions and decides
 * visibility, and render draws only when the last setProgs call marked the section visible.
 */
package com.melneria.metamorphabet.mirror.Letters.T.tree;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.IntFloatPair;

public class BranchShadedSection  {
	/**
	 * Point count of the start-cap arc; render also uses it to space the 14 points (NUM_ARC_POINTS
	 * - 2) along the straight far edge.
	 */
	private static final int NUM_ARC_POINTS = 16;
	/**
	 * Opacity from setFadeIn or forceAlpha; while it is not above zero the section stays hidden
	 * and setProgs returns 0.
	 */
	private double _alpha;
	public FloatPair progRange;
	public int fillColor;
	private PointArray _leftPoints;
	private PointArray _rightPoints;
	/**
	 * Unit half circle built once; configArcPoints scales and rotates it into arcPoints for each
	 * render.
	 */
	private PointArray arcModelPoints;
	private PointArray arcPoints;
	private boolean _snapToPoint;
	private FloatPair _fadeRange;
	private double _squish;
	/**
	 * Section ends as fractions of the currently grown part of the branch, written by setProgs and
	 * read by render.
	 */
	private double localMinProg;
	private double localMaxProg;
	private boolean _visible;
	private double _localAlpha;
	
	public BranchShadedSection() {}
	public BranchShadedSection(PointArray leftPoints, PointArray rightPoints, FloatPair progRangeVal, double sq, int colr, FloatPair fadeRange, boolean snapToPoint) {
		if (getClass() == BranchShadedSection.class) {
			initializeBranchShadedSection(leftPoints, rightPoints, progRangeVal, sq, colr, fadeRange, snapToPoint);
		}
	}
	protected void initializeBranchShadedSection(PointArray leftPoints, PointArray rightPoints, FloatPair progRangeVal, double sq, int colr, FloatPair fadeRange, boolean snapToPoint) {
		_alpha = 0;
		_localAlpha = 0;
		_leftPoints = leftPoints;
		_rightPoints = rightPoints;
		_snapToPoint = snapToPoint;
		progRange = progRangeVal;
		int numPts = leftPoints.length;
		// With snapping, both ends are rounded to a grid of numPts steps; progRange is the
		// caller's FloatPair object, so the caller sees the change.
		if (snapToPoint) {
			progRange.a = Globals.round(progRange.a * numPts) / numPts;
			progRange.b = Globals.round(progRange.b * numPts) / numPts;
		}
		fillColor = colr;
		_squish = sq;
		_fadeRange = fadeRange;
		arcModelPoints = new PointArray();
		for (int n = 0; n < NUM_ARC_POINTS; n ++) {
			// Angles run from π/17 to 16π/17, leaving out both ends of the half circle because
			// render supplies the real left and right points there.
			arcModelPoints.push(Point2d.makeWithLengthAndAng(1, Math.PI * (n + 1) / (NUM_ARC_POINTS + 1) ));
		}
		arcPoints = Globals.makePointArrayWithLength(NUM_ARC_POINTS);
	}
	/**
	 * Returns -1 for zero growth, the alpha while growth lies inside progRange, otherwise 0.
	 * Example: growth 0.5 with range (0.2, 0.8) gives multiplier 2, localMaxProg min(0.5, 0.8)·2 =
	 * 1, localMinProg 0.4, and returns _alpha.
	 */
	public double setProgs(double branchProg) {
		double result;
		// Zero growth would make the multiplier divide by zero; the local fractions and _visible
		// keep their previous values in that case.
		if (branchProg == 0) {
			result = -1;
		} else {
			double multiplier = 1 / branchProg;
			double initProg = progRange.a;
			double endProg = progRange.b;
			// Dividing by branchProg turns whole-branch fractions into fractions of the grown
			// length; clamping to 0..1 cuts a section that reaches past the current tip at the
			// tip.
			localMaxProg = Globals.zeroToOne(Globals.min(branchProg, endProg) * multiplier);
			localMinProg = Globals.zeroToOne(initProg * multiplier);
			// Hidden until growth passes the start, while both ends collapse to the same fraction,
			// or while faded out.
			_visible = (branchProg > initProg && localMaxProg != localMinProg && _alpha > 0);
			_localAlpha = Globals.zeroToOne((branchProg - initProg) / (endProg - initProg));
			boolean colorEndCap = (branchProg >= initProg && branchProg <= endProg && _alpha > 0);
			result = colorEndCap ? _alpha : 0;
		}
		return result;
	}
	/**
	 * Outline order: start on the left, along the left chain to the end, straight across to the
	 * right end, back down the right chain, then through the start cap.
	 */
	public void render(Graphics g) {
		if (_visible) {
			int ll = _leftPoints.length;
			IntFloatPair initVals = ShortCuts.getIndexAndRemainderForProgAndCountBetweenPoints(localMinProg, ll, true);
			IntFloatPair endVals = ShortCuts.getIndexAndRemainderForProgAndCountBetweenPoints(localMaxProg, ll, true);
			int initIndx = initVals.i;
			double initRemainder = initVals.f;
			int endIndx = endVals.i;
			double endRem = endVals.f;
			CGPoint initPtLeft;
			CGPoint initPtRight;
			// Snapping uses the indexed points as they are; otherwise each end is interpolated by
			// the remainder between index and index + 1, mirrored on the right chain.
			if (_snapToPoint) {
				initPtLeft = _leftPoints.get(initIndx);
				initPtRight = _rightPoints.get(ll - 1 - initIndx);
			} else {
				initPtLeft = Point2d.blend(_leftPoints.get(initIndx), _leftPoints.get(initIndx + 1), initRemainder);
				initPtRight = Point2d.blend(_rightPoints.get(ll - 1 - initIndx), _rightPoints.get(ll - 1 - (initIndx + 1)), initRemainder);
			}
			configArcPoints(initPtLeft, initPtRight);
			
			CGPoint endPtLeft;
			CGPoint endPtRight;
			if (_snapToPoint) {
				endPtLeft = _leftPoints.get(endIndx);
				endPtRight = _rightPoints.get(ll - 1 - endIndx);
			} else {
				endPtLeft = Point2d.blend(_leftPoints.get(endIndx), _leftPoints.get(endIndx + 1), endRem);
				endPtRight = Point2d.blend(_rightPoints.get(ll - 1 - endIndx), _rightPoints.get(ll - 1 - (endIndx + 1)), endRem);
			}
			g.beginFill(fillColor, _alpha);
			g.moveTo(initPtLeft.x, initPtLeft.y);
			for (int n = initIndx + 1; n <= endIndx; n ++) {
				g.lineTo(_leftPoints.get(n).x, _leftPoints.get(n).y);
			}
			g.lineTo(endPtLeft.x, endPtLeft.y);
			// Fractions 1/16 to 14/16 place points along the straight segment from endPtLeft
			// toward endPtRight.
			for (int n = 0; n < NUM_ARC_POINTS - 2; n ++) {
				CGPoint blendPt = Point2d.blend(endPtLeft, endPtRight, (n + 1) / (double)(NUM_ARC_POINTS));
				g.lineTo(blendPt.x, blendPt.y);
			}
			g.lineTo(endPtRight.x, endPtRight.y);
			for (int n = endIndx; n >= initIndx + 1; n --) {
				g.lineTo(_rightPoints.get(ll - n - 1).x, _rightPoints.get(ll - n - 1).y);
			}
			g.lineTo(initPtRight.x, initPtRight.y);
			DrawUtil.drawReversePointChain(g, arcPoints, false);
		}
	}
	/**
	 * Maps the unit half circle onto the gap between the two start points: Y is scaled by _squish,
	 * the radius is half the gap, the rotation follows the direction from the right point to the
	 * left point, and the result is centred on their midpoint. With points 20 apart and _squish
	 * 0.5, the cap spans 20 and bulges 5.
	 */
	private void configArcPoints(CGPoint initPtLeft, CGPoint initPtRight) {
		CGPoint cPt = Point2d.blend(initPtLeft, initPtRight, 0.5);
		double ang = Math.atan2(initPtLeft.y - initPtRight.y, initPtLeft.x - initPtRight.x);
		double r = Globals.pyt(initPtLeft.y - initPtRight.y, initPtLeft.x - initPtRight.x) / 2;
		for (int n = 0; n < NUM_ARC_POINTS; n ++) {
			arcPoints.set(n, Point2d.add(
				Point2d.rotate(Point2d.scale(Point2d.scaleY(arcModelPoints.get(n), _squish), r), ang),
				cPt
			));
		}
	}
	public void setFadeIn(double growth) {
		// Linear map of growth from _fadeRange to 0..1; for example, range (0.4, 0.6) with growth
		// 0.5 gives 0.5.
		_alpha = Globals.zeroToOne((growth - _fadeRange.a) / (_fadeRange.b - _fadeRange.a));
	}
	public void forceAlpha(double val) {
		_alpha = val;
	}
	public double getAlpha() {
		return _alpha;
	}
}
