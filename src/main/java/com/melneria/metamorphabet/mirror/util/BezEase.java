/*
 * Shapes an easing curve as a cubic Bezier segment from (0,0) to an end point, (1,1) by default,
 * and reads it as y for a given x. The first control point is absolute, the second an offset from
 * the end point.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.BezierSegment;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class BezEase {
	
	protected BezierSegment mySeg;
	public BezEase() {}
	public BezEase(CGPoint ptCoordsA, CGPoint ptCoordsB) { this(ptCoordsA, ptCoordsB, null); }
	/**
	 * Only a plain BezEase builds its segment here; a subclass must call initializeBezEase itself
	 * before getValue is used.
	 */
	public BezEase(CGPoint ptCoordsA, CGPoint ptCoordsB, CGPoint endCoords) {
		// subclasses run their own initialization
		if (getClass() == BezEase.class) {
			initializeBezEase(ptCoordsA, ptCoordsB, endCoords);
		}
	}
	protected void initializeBezEase(CGPoint ptCoordsA, CGPoint ptCoordsB) { initializeBezEase(ptCoordsA, ptCoordsB, null); }
	protected void initializeBezEase(CGPoint ptCoordsA, CGPoint ptCoordsB, CGPoint endCoords) {
		if (endCoords == null) {
			endCoords = Point2d.getTempPoint(1, 1);
		}		
		mySeg = new BezierSegment(
			Point2d.getTempPoint(0, 0),
			Point2d.getTempPoint(ptCoordsA.x, ptCoordsA.y),
			Point2d.getTempPoint(endCoords.x + ptCoordsB.x, endCoords.y + ptCoordsB.y),
			Point2d.getTempPoint(endCoords.x, endCoords.y)
		);		
	}	
	public double getValue(double t) {
		return mySeg.getYForX(t);
	}
}
