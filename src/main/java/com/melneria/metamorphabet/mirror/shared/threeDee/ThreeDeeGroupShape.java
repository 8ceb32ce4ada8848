/*
 * Groups several loose shapes under one part anchor and drives them together. addShape fuses each
 * point's initial coordinates, wraps the points in a ThreeDeeLooseShape child, and records both
 * the shape and its points. The setters copy one value to every recorded shape, and customRender
 * locates each shape's points with the given transform just before drawing that shape.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeGroupShape extends ThreeDeePart {
	protected CustomArray<ThreeDeeLooseShape> shapes;
	/**
	 * Points are appended per shape with no check, so a point shared by two shapes appears twice
	 * here.
	 */
	protected CustomArray<ThreeDeePoint> allPoints;
	public ThreeDeeGroupShape() {}

	public ThreeDeeGroupShape(ThreeDeePoint aPt) {
		if (this.getClass() == ThreeDeeGroupShape.class) {
			initializeThreeDeeGroupShape(aPt);
		}
	}
	
	protected void initializeThreeDeeGroupShape(ThreeDeePoint aPt) {
		super.initializeThreeDeePart(aPt);
		shapes = new CustomArray<ThreeDeeLooseShape>();
		allPoints = new CustomArray<ThreeDeePoint>();
	}

	protected ThreeDeeLooseShape addShape(CustomArray<ThreeDeePoint> pts) {
		int initCount = pts.getLength();
		for (int i = 0; i < initCount; i += 1) {
			ThreeDeePoint point = pts.get(i);
			// Fusing happens before the shape is built and before the points are recorded in
			// allPoints.
			point.fuseInitCoords();
		}
		ThreeDeeLooseShape shape = new ThreeDeeLooseShape(pts);
		addChild(shape);
		shapes.push(shape);
		int pointCount = pts.getLength();
		for (int i = 0; i < pointCount; i += 1) {
			ThreeDeePoint point = pts.get(i);
			allPoints.push(point);
		}
		return shape;
		}

	public void setOneSided(boolean boo) {
		int shapeCount = shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = shapes.get(i);
			shape.oneSided = boo;
		}
	}

	public void setSideFlip(int dir) {
		int shapeCount = shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = shapes.get(i);
			shape.sideFlip = dir;
		}
	}

	/**
	 * Indices follow the order of addShape calls.
	 */
	public ThreeDeeLooseShape getShape(int indx) {
		return shapes.get(indx);
		}

	public void setOrientData(Vector3D orientVec) {
		int shapeCount = shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = shapes.get(i);
			shape.setOrientData(orientVec);
		}
	}

	public void customRender(ThreeDeeTransform trans) {
		int shapeCount = shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = shapes.get(i);
			// Locating is done per shape, so a point shared by two shapes is located once for each
			// of them.
			CustomArray<ThreeDeePoint> shapePoints = shape.points;
			int pointCount = shapePoints.getLength();
			for (int j = 0; j < pointCount; j += 1) {
				ThreeDeePoint pt = shapePoints.get(j);
				pt.customLocate(trans);
			}
			shape.drawShape();
		}
		}

	public CustomArray<ThreeDeePoint> getAllPoints() {
		return allPoints;
	}
}
