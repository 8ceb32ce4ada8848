/*
 * Builds a ThreeDeeBezierGroupShape from a BezierGroup, then bends it by replacing each point's y
 * with the negated height of curvePath at that point's shifted z, minus shiftY. The earlier y of
 * each point is discarded.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ThreeDeeBezierGroupShapeCurved extends ThreeDeeBezierGroupShape {

	public ThreeDeeBezierGroupShapeCurved() {
		}
	public ThreeDeeBezierGroupShapeCurved(ThreeDeePoint aPt, BezierGroup bezGroup, BezierPath curvePath, double shiftY, double shiftZ) {
		super();
		if (getClass() == ThreeDeeBezierGroupShapeCurved.class) {
			initializeThreeDeeBezierGroupShapeCurved(aPt, bezGroup, curvePath, shiftY, shiftZ);
			}
		}
	protected void initializeThreeDeeBezierGroupShapeCurved(ThreeDeePoint aPt, BezierGroup bezGroup, BezierPath curvePath, double shiftY, double shiftZ) {
		super.initializeThreeDeeBezierGroupShape(aPt, bezGroup);
		CustomArray<ThreeDeePoint> allPts = getAllPoints();
		int count = allPts.getLength();
		for (int i = 0; i < count; i++) {
			ThreeDeePoint pt = allPts.get(i);
			// For example, if curvePath gives 10 at z + shiftZ and shiftY is 2, y becomes -12.
			pt.y = -curvePath.getYForX(pt.z + shiftZ) - shiftY;
			// iy is set to the same value, so it matches the bent y.
			pt.iy = pt.y;
			}
		}
	}
