/*
 * Base for zebra head parts that sit on a three-dee anchor point. setHeadTwist rotates the
 * anchor's x and y around the point (twistCenterX, 0) in place. The default customRender draws
 * nothing.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ZebraPart extends ThreeDeePart {

	public ZebraPart() {}
	
	public ZebraPart(ThreeDeePoint aPt) {
		if (getClass() == ZebraPart.class) {
			initializeZebraPart(aPt);
		}
	}
	
	protected void initializeZebraPart(ThreeDeePoint aPt) {
		super.initializeThreeDeePart(aPt);
	}
	
	public void setHeadTwist(double headTwist, double twistCenterX) {
		// The twist changes anchorPoint itself, so repeated calls add up; an anchor 10 right of
		// the centre at y 0 ends 10 from the centre, headTwist round.
		CGPoint currCoords = Point2d.rotate(Point2d.getTempPoint(anchorPoint.x - twistCenterX, anchorPoint.y), headTwist);
		anchorPoint.x = currCoords.x + twistCenterX;
		anchorPoint.y = currCoords.y;
	}
	
	public void customRender(ThreeDeeTransform trans) { }
}
