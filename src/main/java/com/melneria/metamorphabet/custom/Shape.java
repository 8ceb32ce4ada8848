/*
 * Display object whose size, update state, bounds and hit testing all come from its graphics
 * member. Global bounds are rebuilt from the graphics on every getGlobalBounds call, and hit tests
 * convert the global point to local coordinates before asking the graphics.
 */
package com.melneria.metamorphabet.custom;

public class Shape extends DisplayObject {

	public Shape() {
		// A subclass instance skips this call here.
		if (getClass() == Shape.class) { 
			initializeShape();
		}//if
	}//constructor
	
	
	protected void initializeShape() {
		super.initializeDisplayObject();
	}//fu
	
	
	@Override
	public double getInternalWidth() {
		return graphics.getInternalWidth();
	}//fu
	
	@Override
	public double getInternalHeight() {
		return graphics.getInternalHeight();
	}//fu
	
	
	@Override
	public boolean isShape() { return true; }
	
	@Override
	public boolean anyChildrenUpdated() {
		return graphics.isUpdated();
	}//fu
	
	@Override
	public Rectangle getGlobalBounds() {
		generateGlobalBounds();
		return _globalBounds;
	}//fu
	
	@Override
	public void generateGlobalBounds() {
		_globalBounds = getGlobalBoundsFromGraphics();
	}//fu
	
	@Override
	public void clearUpdated() {
		graphics.clearUpdated();
	}//fu
	
	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		// An object with no root never registers a hit.
		if (_root == null) { return false; }
		
		CGPoint localCoords = globalToLocal(Point2d.getTempPoint(tx, ty));
		return graphics.hitTestPoint(localCoords.x, localCoords.y, shapeFlag);
	}//fu
	
}//c
