/*
 * Sets up a 3D walk model with fixed leg proportions, passing scale, initial oscillation and a
 * footstep callback to the base initializer without its third argument.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel3D.WalkModel3D;

public class WalkModel3dDuck extends WalkModel3D {
	

	public WalkModel3dDuck () {
		super ();
	}

	public WalkModel3dDuck (double scl, double initOsc, Invoker onFootStep) {
		super ();
		if (getClass () == WalkModel3dDuck.class) {
			initializeWalkModel3dDuck (scl, initOsc, onFootStep);
		}
	}
	
	protected void initializeWalkModel3dDuck (double scl, double initOsc, Invoker onFootStep) {
		super.initializeWalkModel3D (scl, initOsc, null, onFootStep);
	}

	

	/**
	 * With scl 9 this gives footR 5.4, hipD 8 and legStride 13, while legLiftFactor is always
	 * -0.5.
	 */
	public void setMetrics (double scl) {
		legLiftFactor = -.5;
		footR = scl * 0.6;
		hipD = scl * 0.8888888888888888;
		legStride = scl * 1.4444444444444444;
	}
	

	
	
}
