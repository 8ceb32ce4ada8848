/*
 * Tips a rigid shape over its current ground contact point, treating the point with the greatest y
 * as the one touching the ground. Each step rotates a copy of the points by the accumulated tip
 * and derives a gravity torque from where the center lies relative to that contact. It then
 * integrates an angular velocity with drag. The returned offset keeps the contact point fixed
 * horizontally and at y = 0. reset clears the tip, the tip velocity and the offset.
 */
package com.melneria.metamorphabet.mirror.Letters.M.march.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class TumbleModel {
	double currTip;
	double currTipVel;
	CGPoint currOffset;
	public TumbleModel () {
		if (getClass() == TumbleModel.class) {
			this.initializeTumbleModel();
		}
	}
	protected void initializeTumbleModel() {
		currOffset = Point2d.match(currOffset, Point2d.getTempPoint());
		currTip = 0;
		currTipVel = 0;
	}
	
	public PointAnglePair step (PointSet srcLandingPts, double stepSize, CGPoint centerPoint) {
		return step(srcLandingPts, stepSize, centerPoint, 1.0);
	}
	public PointAnglePair step (PointSet srcLandingPts, double stepSize, CGPoint centerPoint, double throttle) {
		PointSet landingPts = srcLandingPts.copy();
		landingPts.rotate(currTip);
		int landingPtIndex = getLowestPointIndex(landingPts.getPoints());
		CGPoint minYPos = Point2d.copy(landingPts.getPoint(landingPtIndex));
		CGPoint relToMiddle = Point2d.subtract(centerPoint, minYPos);
		
		double grav = 0.005;
		// The torque scales with the cosine of the contact-to-center direction, so it is zero when
		// the center is straight above or below the contact point.
		double tipAccel = Math.cos(Point2d.getAngle(relToMiddle)) * grav * throttle;
		currTipVel += tipAccel * stepSize;
		double velDrag = 0.95;
		currTipVel *= Math.pow(velDrag, stepSize) * throttle;
		// Throttle blends two behaviours: at 1 the shape tumbles freely with drag, and at 0 the
		// velocity becomes -currTip. With stepSize 1 at throttle 0, the tip returns to 0 in a
		// single step.
		currTipVel += -currTip * (1.0 - throttle);
		
		currTip += currTipVel * stepSize;
		
		landingPts.rotate(currTipVel * stepSize);
		CGPoint newMinYPos = Point2d.copy(landingPts.getPoint(landingPtIndex));
		// The contact point's movement caused by this step's rotation is subtracted from the
		// offset, so the contact point appears to stay in place while the shape rolls.
		CGPoint stepOffset = Point2d.subtract(newMinYPos, minYPos);
		
		currOffset = Point2d.match(currOffset, Point2d.subtract(currOffset, stepOffset));
		// The y offset is reset outright so that the contact point lands at y = 0 instead of
		// drifting.
		currOffset.y = -newMinYPos.y;
		PointAnglePair offsetAndTip = new PointAnglePair(currOffset, currTip);
		return offsetAndTip;
	}
	private int getLowestPointIndex (PointArray pts) {
		CGPoint pt;
		CGPoint minYPt = pts.get(0);
		int indx = 0;
		int n = 1;
		int numPts = pts.length;
		while (n < numPts) {
			pt = pts.get(n);
			// Ties keep the earlier index, and pts must hold at least one point.
			if (pt.y > minYPt.y) {
				minYPt = pt;
				indx = n;
			}
			n += 1;
		}
		return indx;
	}
	public void reset () {
		currTip = 0;
		currTipVel = 0;
		currOffset.x = 0;
		currOffset.y = 0;
	}
}
