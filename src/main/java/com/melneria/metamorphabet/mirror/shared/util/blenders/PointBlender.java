/*
 * Holds a start and an end CGPoint, each set through Point2d.match, and returns Point2d.blend of
 * the two for a given fraction. Subclasses must call initializePointBlender themselves, because
 * the constructor skips it for them.
 */
package com.melneria.metamorphabet.mirror.shared.util.blenders;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class PointBlender {
	private CGPoint initPoint;
	private CGPoint endPoint;

	public PointBlender() {
	}

	public PointBlender(CGPoint ptA, CGPoint ptB) {
		if (getClass() == PointBlender.class) {
			initializePointBlender(ptA, ptB);
		}
	}

	protected void initializePointBlender(CGPoint ptA, CGPoint ptB) {
		initPoint = Point2d.match(initPoint, ptA);
		endPoint = Point2d.match(endPoint, ptB);
	}

	public CGPoint getBlend(double blendFrac) {
		return Point2d.blend(initPoint, endPoint, blendFrac);
	}

}
