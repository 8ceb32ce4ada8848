/*
 * Empty base whose constructor runs an overridable, do-nothing initializer only for exact
 * instances.
 */
package com.melneria.metamorphabet.mirror.shared.physics.inKin;

public class FluidInkinChain {
	public FluidInkinChain() {
		if (getClass() == FluidInkinChain.class) {
			initializeFluidInkinChain();
		}
	}
	protected void initializeFluidInkinChain() {}
}
