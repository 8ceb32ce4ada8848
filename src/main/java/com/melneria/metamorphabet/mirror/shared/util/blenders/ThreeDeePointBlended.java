/*
 * A ThreeDeePoint whose x, y and z follow a blend between two Point3d positions. setProg computes
 * Point3d.blend of the start and end for the given progress, writes the result into this point and
 * returns this so calls can be chained.
 */
package com.melneria.metamorphabet.mirror.shared.util.blenders;

import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeePointBlended extends ThreeDeePoint {
	Point3d initPos;
	Point3d endPos;

	public ThreeDeePointBlended() {
	}

	public ThreeDeePointBlended(ThreeDeePoint point, Point3d initCoords, Point3d endCoords) {
		if (getClass() == ThreeDeePointBlended.class) {
			initializeThreeDeePointBlended(point, initCoords, endCoords);
		}
	}

	protected void initializeThreeDeePointBlended(ThreeDeePoint point, Point3d initCoords, Point3d endCoords) {
		initPos = Point3d.match(initPos, initCoords);
		endPos = Point3d.match(endPos, endCoords);
		super.initializeThreeDeePoint(point, 0.0, 0.0, 0.0);
	}

	public ThreeDeePoint setProg(double prog) {
		Point3d currPos = Point3d.blend(initPos, endPos, prog);
		this.x = currPos.x;
		this.y = currPos.y;
		this.z = currPos.z;
		return this;
	}
}
