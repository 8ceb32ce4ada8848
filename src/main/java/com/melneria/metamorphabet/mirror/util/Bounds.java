/*
 * Holds an axis-aligned box as min and max edges and offers in-place arithmetic, growth by points
 * or other boxes, overlap and containment tests, and mapping between display spaces. Most mutators
 * return this, so calls can be chained. After clear the box is empty, so a run of integrate calls
 * afterwards yields the tight box around everything added. borrow hands out one shared instance,
 * so its contents last only until the next borrow.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Rectangle;

public class Bounds {
	public double xMin, yMin, xMax, yMax;
	/**
	 * Single shared instance behind borrow, created on first use.
	 */
	static Bounds tempBounds;
    public Bounds() { this(0, 0, 0, 0); }
	public Bounds(double xMn) { this(xMn, 0, 0, 0); }
	public Bounds(double xMn, double yMn) { this(xMn, yMn, 0, 0); }
	public Bounds(double xMn, double yMn, double xMx) { this(xMn, yMn, xMx, 0); }
	public Bounds(double xMn, double yMn, double xMx, double yMx) {
		// subclasses run their own initialization
		if (getClass() == Bounds.class) {
			initializeBounds(xMn, yMn, xMx, yMx);
		}
	}
	protected void initializeBounds() { initializeBounds(0, 0, 0, 0); }
	protected void initializeBounds(double xMn) { initializeBounds(xMn, 0, 0, 0); }
	protected void initializeBounds(double xMn, double yMn) { initializeBounds(xMn, yMn, 0, 0); }
	protected void initializeBounds(double xMn, double yMn, double xMx) { initializeBounds(xMn, yMn, xMx, 0); }
	protected void initializeBounds(double xMn, double yMn, double xMx, double yMx) {
		xMin = xMn;
		yMin = yMn;
		xMax = xMx;
		yMax = yMx;
	}
	
	// returns a shared, cleared instance
	public static Bounds borrow() {
		if (tempBounds == null) {
			tempBounds = new Bounds();
		}
		// Clearing on every call means a box obtained earlier from borrow is wiped and reused by
		// the next caller.
		tempBounds.clear();
		return tempBounds;
	}
	public static Bounds fromRect(Rectangle rect) {
		// Converts origin-plus-size to edges, e.g. x 5 with width 10 gives xMin 5 and xMax 15.
		return new Bounds(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
	}
	
	public Bounds translateBetweenSpaces(DisplayObject spaceA, DisplayObject spaceB) {
		// Maps the min corner and then the max corner from spaceA's local coordinates to global
		// and then into spaceB's local coordinates; only these two corners are mapped.
		CGPoint upperLeft = spaceB.globalToLocal(spaceA.localToGlobal(Point2d.getTempPoint(xMin, yMin)));
		CGPoint lowerRight = spaceB.globalToLocal(spaceA.localToGlobal(Point2d.getTempPoint(xMax, yMax)));
		return new Bounds(upperLeft.x, upperLeft.y, lowerRight.x, lowerRight.y);
	}
	public void matchBounds(Bounds otherBnds) {
		xMin = otherBnds.xMin;
		yMin = otherBnds.yMin;
		xMax = otherBnds.xMax;
		yMax = otherBnds.yMax;
	}
	public void matchRect(Rectangle rect) {
		xMin = rect.x;
		yMin = rect.y;
		xMax = rect.x + rect.width;
		yMax = rect.y + rect.height;
	}
	public void clear() {
		// Inverted infinities make the box empty, so the first integrate call sets both min and
		// max from its input: integratePoint at (3, 4) gives xMin = xMax = 3 and yMin = yMax = 4.
		// A cleared box has width and height of negative infinity.
		xMin = Double.POSITIVE_INFINITY;
		yMin = Double.POSITIVE_INFINITY;
		xMax = Double.NEGATIVE_INFINITY;
		yMax = Double.NEGATIVE_INFINITY;	
	}
	public boolean isEqualTo(Bounds otherBnds) {
		return (xMin == otherBnds.xMin && yMin == otherBnds.yMin && xMax == otherBnds.xMax && yMax == otherBnds.yMax);
	}
	
	public void traceOut() {
	}
	public double getWidth() {
		return xMax - xMin;
	}
	public double getHeight() {
		return yMax - yMin;
	}
	public double getX() {
		return xMin;
	}
	public double getY() {
		return yMin;
	}
	public Bounds copy() {


		return new Bounds(xMin, yMin, xMax, yMax);
	}
	public Bounds shift(double tx, double ty) {
		xMin += tx;
		yMin += ty;
		xMax += tx;
		yMax += ty;
		return this;
	}
	/**
	 * Scales about the origin, not the centre: x 2..4 scaled by 2 becomes 4..8.
	 */
	public Bounds scale(double val) {
		xMin *= val;
		yMin *= val;
		xMax *= val;
		yMax *= val;
        return this;
	}
	public Bounds scaleX(double val) {
		xMin *= val;
		xMax *= val;
        return this;
	}
	public Bounds scaleY(double val) {
		yMin *= val;
		yMax *= val;
        return this;
	}
	public Bounds minusVector(Vector2d vec) {
		xMin -= vec.x;
		yMin -= vec.y;
		xMax -= vec.x;
		yMax -= vec.y;
        return this;
	}
	public Bounds plusVector(Vector2d vec) {
		xMin += vec.x;
		yMin += vec.y;
		xMax += vec.x;
		yMax += vec.y;
        return this;
	}
	public Bounds plusPoint(CGPoint pt) {
		xMin += pt.x;
		yMin += pt.y;
		xMax += pt.x;
		yMax += pt.y;
        return this;
	}
	public Vector2d getCenter() {
		// Returns a new Vector2d, whereas getCenterPoint goes through Point2d.getTempPoint.
		return new Vector2d((xMin + xMax) / 2, (yMin + yMax) / 2);
	}
	public CGPoint getCenterPoint() {
		return Point2d.getTempPoint((xMin + xMax) / 2, (yMin + yMax) / 2);
	}
	/**
	 * Adds edge by edge rather than uniting the boxes; integrateBounds is the union.
	 */
	public Bounds plusBounds(Bounds bnds) {
		xMin += bnds.xMin;
		yMin += bnds.yMin;
		xMax += bnds.xMax;
		yMax += bnds.yMax;
        return this;
	}
	public Bounds minusBounds(Bounds bnds) {
		xMin -= bnds.xMin;
		yMin -= bnds.yMin;
		xMax -= bnds.xMax;
		yMax -= bnds.yMax;
        return this;
	}
	public boolean doesOverlap(Bounds otherRect) {
		double OxMin = otherRect.xMin;
		double OxMax = otherRect.xMax;
		double OyMin = otherRect.yMin;
		double OyMax = otherRect.yMax;
		// An axis is hit if either of this box's edges lies strictly inside the other range, or if
		// this range covers the other. Edges that only touch do not count: x 0..10 against 10..20
		// fails all three tests, while identical ranges pass through the covering test.
		boolean hitXMin = (xMin < OxMax && xMin > OxMin);
		boolean hitXMax = (xMax < OxMax && xMax > OxMin);
		boolean hitYMin = (yMin < OyMax && yMin > OyMin);
		boolean hitYMax = (yMax < OyMax && yMax > OyMin);
		boolean xOverLap = (xMin <= OxMin && xMax >= OxMax);
		boolean yOverLap = (yMin <= OyMin && yMax >= OyMax);
		boolean hitX = hitXMin || hitXMax || xOverLap;
		boolean hitY = hitYMin || hitYMax || yOverLap;
		return (hitX && hitY);
	}
	/**
	 * Same x-axis test as in doesOverlap, without the y check.
	 */
	public boolean doesOverlapX(Bounds otherRect) {
		double OxMin = otherRect.xMin;
		double OxMax = otherRect.xMax;
		boolean hitXMin = (xMin < OxMax && xMin > OxMin);
		boolean hitXMax = (xMax < OxMax && xMax > OxMin);
		boolean xOverLap = (xMin <= OxMin && xMax >= OxMax);
		return hitXMin || hitXMax || xOverLap;
	}
	public boolean doesOverlapY(Bounds otherRect) {
		double OyMin = otherRect.yMin;
		double OyMax = otherRect.yMax;
		boolean hitYMin = (yMin < OyMax && yMin > OyMin);
		boolean hitYMax = (yMax < OyMax && yMax > OyMin);
		boolean yOverLap = (yMin <= OyMin && yMax >= OyMax);
		return hitYMin || hitYMax || yOverLap;
	}
	public boolean doesContain(Bounds otherRect) {
		// Strict comparisons: a box sharing an edge with this one is not contained.
		return otherRect.xMin > xMin && otherRect.xMax < xMax && otherRect.yMin > yMin && otherRect.yMax < yMax;
	}
	public boolean doesContainX(Bounds otherRect) {
		return otherRect.xMin > xMin && otherRect.xMax < xMax;
	}
	public boolean doesContainY(Bounds otherRect) {
		return otherRect.yMin > yMin && otherRect.yMax < yMax;
	}
	public Bounds integrateBounds(Bounds bnds) {
		// Grows to the union of both boxes; on a cleared box this copies bnds.
		xMin = Math.min(xMin, bnds.xMin);
		yMin = Math.min(yMin, bnds.yMin);
		xMax = Math.max(xMax, bnds.xMax);
		yMax = Math.max(yMax, bnds.yMax);
        return this;
	}
	public Bounds integratePoint(CGPoint pt) {
		xMin = Math.min(xMin, pt.x);
		yMin = Math.min(yMin, pt.y);
		xMax = Math.max(xMax, pt.x);
		yMax = Math.max(yMax, pt.y);
        return this;
	}
	/**
	 * Grows by a square of half-size r around the point, e.g. point (5, 5) with r 2 adds 3..7 on
	 * each axis.
	 */
	public Bounds integratePointWithRadius(CGPoint pt, double r) {
		xMin = Math.min(xMin, pt.x - r);
		yMin = Math.min(yMin, pt.y - r);
		xMax = Math.max(xMax, pt.x + r);
		yMax = Math.max(yMax, pt.y + r);
        return this;
	}
	public Bounds integrateCoords(double tx, double ty) {
		xMin = Math.min(xMin, tx);
		yMin = Math.min(yMin, ty);
		xMax = Math.max(xMax, tx);
		yMax = Math.max(yMax, ty);
        return this;
	}
	public Bounds integrateCoordsWithRadius(double tx, double ty, double r) {
		xMin = Math.min(xMin, tx - r);
		yMin = Math.min(yMin, ty - r);
		xMax = Math.max(xMax, tx + r);
		yMax = Math.max(yMax, ty + r);
        return this;
	}
	
	public boolean pointIsWithin(CGPoint pt) {
		// Inclusive on every edge, unlike the strict doesContain.
		return pt.x <= xMax && pt.x >= xMin && pt.y <= yMax && pt.y >= yMin;
	}
	public boolean coordsAreWithin(double px, double py) {
		return px <= xMax && px >= xMin && py <= yMax && py >= yMin;
	}
	public boolean coordsAreWithinWithMargin(double px, double py, double margin) {
		// Widens every side by margin before testing; a negative margin narrows the box.
		return px <= xMax + margin && px >= xMin - margin && py <= yMax + margin && py >= yMin - margin;
	}
	
	public void render(Graphics g) {
		// Traces the four edges as a closed path, ending back at (xMin, yMin).
		g.moveTo(xMin, yMin);
		g.lineTo(xMax, yMin);
		g.lineTo(xMax, yMax);
		g.lineTo(xMin, yMax);
		g.lineTo(xMin, yMin);
	}
	
}
