/*
 * Collects loose shapes that all draw into one Graphics target, which is this shape's own graphics
 * by default. render clears that target and then draws every shape, while renderSeparately draws
 * them without clearing. setDrawTarget points the set and each current shape at another target,
 * and clearDrawTarget points them all back to the set's own graphics.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;

public class ThreeDeeLooseShapeSet extends Shape {
	protected Graphics _drawTarget;
	CustomArray<ThreeDeeLooseShape> _shapes;
	
	public ThreeDeeLooseShapeSet() {
		if (this.getClass() == ThreeDeeLooseShapeSet.class) {
			initializeThreeDeeLooseShapeSet();
		}
	}

	protected void initializeThreeDeeLooseShapeSet() {
		super.initializeShape();
		_shapes = new CustomArray<ThreeDeeLooseShape>();
		_drawTarget = graphics;
	}

	public CustomArray<ThreeDeeLooseShape> getShapes() {
		return _shapes;
		}

	/**
	 * Here and in addExistingShape, the new shape is attached to this set's own graphics rather
	 * than to _drawTarget, so call setDrawTarget afterwards to redirect it.
	 */
	public ThreeDeeLooseShape addShape(CustomArray pts) {
		ThreeDeeLooseShape shape = new ThreeDeeLooseShape(pts);
		_shapes.push(shape);
		shape.setDrawTarget(graphics);
		return shape;
	}

	public void addExistingShape(ThreeDeeLooseShape shape) {
		_shapes.push(shape);
		shape.setDrawTarget(graphics);
	}

	public void render() {
		_drawTarget.clear();
		int shapeCount = _shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = _shapes.get(i);
			shape.drawShape(false);
		}
		}

	public void renderSeparately() {
		int shapeCount = _shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = _shapes.get(i);
			shape.drawShape(false);
		}
		}
	
	public void setDrawTarget(Graphics graphics) {
		_drawTarget = graphics;
		int shapeCount = _shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = _shapes.get(i);
			shape.setDrawTarget(graphics);
		}
		}

	public void setColor(int colr) {
		int shapeCount = _shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = _shapes.get(i);
			shape.setColor(colr);
		}
		}

	public void clear() {
		_drawTarget.clear();
		}

	public void removeAllShapes() {
		// A fresh array replaces the old one, so an array already returned by getShapes still
		// holds the old shapes.
		_shapes = new CustomArray<ThreeDeeLooseShape>();
		}

	public void clearDrawTarget() {
		setDrawTarget(graphics);
		}

	public double getDepth() {
		double dpth = 0;
		int shapeCount = _shapes.getLength();
		for (int i = 0; i < shapeCount; i += 1) {
			ThreeDeeLooseShape shape = _shapes.get(i);
			dpth += shape.getDepth();
		}
		// Returns the mean of the shape depths; for example, depths 2 and 4 give 3. With no shapes
		// this is 0.0 / 0, which is NaN.
		return dpth / _shapes.getLength();
	}
}
