package com.melneria.metamorphabet.custom;

//extending the use of the Shape class but allowing adherence to the DepthObject interface
public class DepthShape extends Shape implements DepthObject {
	/**
	 * Public, so a DepthHandler given this shape reads this field by reflection.
	 */
	public double depth;

	public DepthShape() {
		if (getClass() == DepthShape.class) {
			this.initializeDepthShape();
		}
	}

	protected void initializeDepthShape() {
		super.initializeShape();
	}


	@Override
	public double getDepth() { return this.depth; }
}
