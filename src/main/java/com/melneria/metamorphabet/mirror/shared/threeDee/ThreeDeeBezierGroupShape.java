/*
 * Turns each path of a BezierGroup into one shape on a ThreeDeeGroupShape, with every shape built
 * relative to the group's anchor point. Each path's 2D points are turned into 3D points using two
 * axis vectors, X_AXIS and Z_AXIS unless the caller gives others. After each shape is added, its
 * graphics take their first-vertex fraction from the same path.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ThreeDeeBezierGroupShape extends ThreeDeeGroupShape {

	public ThreeDeeBezierGroupShape() {
		}
	public ThreeDeeBezierGroupShape(ThreeDeePoint aPt, BezierGroup bezGroup) {
		this(aPt, bezGroup, null, null);
		}
	public ThreeDeeBezierGroupShape(ThreeDeePoint aPt, BezierGroup bezGroup, Vector3D axisX) {
		this(aPt, bezGroup, axisX, null);
		}
	public ThreeDeeBezierGroupShape(ThreeDeePoint aPt, BezierGroup bezGroup, Vector3D axisX, Vector3D axisY) {
		super();
		// Skipped for subclasses; ThreeDeeBezierGroupShapeCurved calls the two-argument
		// initializer itself.
		if (getClass() == ThreeDeeBezierGroupShape.class) {
			initializeThreeDeeBezierGroupShape(aPt, bezGroup, axisX, axisY);
			}
		}
	protected void initializeThreeDeeBezierGroupShape(ThreeDeePoint aPt, BezierGroup bezGroup) {
		initializeThreeDeeBezierGroupShape(aPt, bezGroup, null, null);
		}
	protected void initializeThreeDeeBezierGroupShape(ThreeDeePoint aPt, BezierGroup bezGroup, Vector3D axisX) {
		initializeThreeDeeBezierGroupShape(aPt, bezGroup, axisX, null);
		}
	protected void initializeThreeDeeBezierGroupShape(ThreeDeePoint aPt, BezierGroup bezGroup, Vector3D axisX, Vector3D axisY) {
		super.initializeThreeDeeGroupShape(aPt);
		//set parameters
		if (axisX == null) axisX = Vector3D.X_AXIS;
		// The second axis defaults to Z, not Y.
		if (axisY == null) axisY = Vector3D.Z_AXIS;
		CustomArray<BezierPath> paths = bezGroup.getPaths();

		int count = paths.getLength();
		CustomArray<ThreeDeePoint> pts;
		for (int i = 0; i < count; i++) {
			BezierPath bezPath = paths.get(i);
			pts = ThreeDeeUtil.getShapePointsFromWeightedBezierPath(anchorPoint, bezPath, axisX, axisY);
			ThreeDeeLooseShape shape = addShape(pts);

			// Uses the same bezPath as the shape just added, so its vertex data lines up with that
			// shape's points.
			VertexData.setFirstVertexFracFromBezierPath(shape.graphics, bezPath);
			}

		}

	}
