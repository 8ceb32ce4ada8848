/*
 * Mutable 2D point with double coordinates and small factory helpers.
 */
package com.melneria.metamorphabet.custom;

import java.lang.ref.PhantomReference;

public class CGPoint {
	public double x, y;
	
	public CGPoint() {
		x = 0;
		y = 0;
	}
	public CGPoint(double xVal) {
		x = xVal;
		y = 0;
	}
	public CGPoint(double xVal, double yVal) {
		x = xVal;
		y = yVal;
	}
	
	public static CGPoint make(double xVal, double yVal) {
		return new CGPoint(xVal, yVal);
	}
	public static CGPoint makeWithWeakReference(double xVal, double yVal) {
		CGPoint pt = new CGPoint(xVal, yVal);
		// The PhantomReference is enqueued on Point2d.referenceQueue at once, without waiting for
		// the point to be collected, and the reference itself is not kept here.
		PhantomReference<CGPoint> ref = new PhantomReference<CGPoint>(pt, Point2d.referenceQueue);
		ref.enqueue();
		return pt;
	}
	
	public void setVals(double ix, double iy) {
		x = ix;
		y = iy;
	}
}
