/*
 * Contract for testing a point, with a shape flag, or another display object.
 */
package com.melneria.metamorphabet.custom;

public interface HitTestable {
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag);
	public boolean hitTestObject(DisplayObject displayObj);
}
