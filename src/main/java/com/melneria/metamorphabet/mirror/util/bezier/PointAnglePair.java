/*
 * A mutable pairing of a point and an angle, with in-place mutators and static helpers that write
 * their result into a destination pair. blend, subtract, and add with loopAngles combine angles
 * through Globals.getAngleDiff, while plus, minus, scale and the default add treat the angle as a
 * plain number. The no-argument constructor leaves pt null, so the mutators that write pt.x or
 * pt.y need a pair built through the initializing constructor, copy or make.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class PointAnglePair {

	public CGPoint pt;
	public double ang;

	public PointAnglePair() {
	}

	public PointAnglePair(CGPoint ptVal, double angVal) {
		// As in the other classes here, a subclass must call initializePointAnglePair itself.
		if (this.getClass() == PointAnglePair.class) {
			initializePointAnglePair(ptVal, angVal);
		}
	}
	protected void initializePointAnglePair(CGPoint ptVal, double angVal) {
        pt = Point2d.match(pt, ptVal);
		ang = angVal;
	}

	public void setVals(double xVal, double yVal, double angVal) {
		pt.x = xVal;
		pt.y = yVal;
		ang = angVal;
	}

	public void setX(double val) {
		pt.x = val;
	}

	public void setY(double val) {
		pt.y = val;
	}

	public void shift(double valX, double valY) {
		pt.x += valX;
		pt.y += valY;
	}

	public void shiftX(double val) {
		pt.x += val;
	}

	public void shiftY(double val) {
		pt.y += val;
	}

	/**
	 * Mirrors across the x axis, so both y and the angle change sign: (3, 2, 0.5) becomes (3, -2,
	 * -0.5).
	 */
	public void flipY() {
		setY(-pt.y);
		ang *= -1;
	}

	public static PointAnglePair plusCopy(PointAnglePair ptPairA, PointAnglePair ptPairB) {
		return new PointAnglePair(Point2d.getTempPoint(ptPairA.pt.x + ptPairB.pt.x, ptPairA.pt.y
				+ ptPairB.pt.y), ptPairA.ang + ptPairB.ang);
	}

	public static void add(PointAnglePair ptPairA, PointAnglePair ptPairB, PointAnglePair destPair) {
		add(ptPairA, ptPairB, destPair, false);
	}

	public static void add(PointAnglePair ptPairA, PointAnglePair ptPairB, PointAnglePair destPair,
			boolean loopAngles) {
        destPair.pt = Point2d.match(destPair.pt, Point2d.add(ptPairA.pt, ptPairB.pt));
		destPair.ang = loopAngles ? ptPairA.ang + Globals.getAngleDiff(ptPairB.ang, ptPairA.ang) : ptPairA.ang
				+ ptPairB.ang;
	}

	public static void subtract(PointAnglePair ptPairA, PointAnglePair ptPairB, PointAnglePair destPair) {
        destPair.pt = Point2d.match(destPair.pt, Point2d.subtract(ptPairA.pt, ptPairB.pt));
		destPair.ang = Globals.getAngleDiff(ptPairA.ang, ptPairB.ang);
	}

	public static void blend(PointAnglePair ptPairA, PointAnglePair ptPairB, PointAnglePair destPair, double frac) {
		destPair.pt = Point2d.match(destPair.pt, Point2d.blend(ptPairA.pt, ptPairB.pt, frac));
		// With frac 0 the angle is A's; with frac 1 it is A plus getAngleDiff(B, A); values in
		// between scale that difference linearly.
		destPair.ang = ptPairA.ang + Globals.getAngleDiff(ptPairB.ang, ptPairA.ang) * frac;
	}

	/**
	 * Raw component arithmetic, with no angle wrapping, unlike the static subtract.
	 */
	public void minus(PointAnglePair ptPair) {
		pt.x -= ptPair.pt.x;
		pt.y -= ptPair.pt.y;
		ang -= ptPair.ang;
	}

	public void plus(PointAnglePair ptPair) {
		pt.x += ptPair.pt.x;
		pt.y += ptPair.pt.y;
		ang += ptPair.ang;
	}

	public PointAnglePair copy() {
		return new PointAnglePair(Point2d.getTempPoint(pt.x,pt.y), ang);
	}

	public void match(PointAnglePair pos) {
		pt.x = pos.pt.x;
		pt.y = pos.pt.y;
		ang = pos.ang;
	}

	/**
	 * The angle is scaled along with the point: scale(2) on (1, 1, 0.3) gives (2, 2, 0.6).
	 */
	public void scale(double val) {
		pt.x *= val;
		pt.y *= val;
		ang *= val;
	}

	public static PointAnglePair make() {
		return new PointAnglePair(Point2d.getTempPoint(), 0);
	}
}
