/*
 * Pairs a rotation axis with an angle in a plain public data holder.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeTransformArgument{

	public Vector3D axis;
	public double rote;
	public ThreeDeeTransformArgument(){ }
	public ThreeDeeTransformArgument(Vector3D axisVal, double roteVal){
		// Only an exact instance initializes here; subclasses call the initializer themselves.
		if (this.getClass() == ThreeDeeTransformArgument.class){
			this.initializeThreeDeeTransformArgument(axisVal, roteVal);
		}
	}
	protected void initializeThreeDeeTransformArgument(Vector3D axisVal, double roteVal){
		axis = axisVal;
		rote = roteVal;
	}
}
