/*
 * A DepthObject that holds a public depth value. The constructor sets it through
 * initializeDepthAlias only when the instance is exactly a DepthAlias.
 */
package com.melneria.metamorphabet.custom;

public class DepthAlias implements DepthObject {
	public double depth;
	public DepthAlias() {	}
	public DepthAlias(double dpth) {
		if (getClass() == DepthAlias.class) {
			initializeDepthAlias(dpth);
		}
	}
	protected void initializeDepthAlias(double dpth) {
		depth = dpth;
	}
	@Override
	public double getDepth() {
		return depth;
	}
}
