/*
 * A 3D part anchored at a point; its constructor sets up only when the runtime class is exactly
 * Turntable, leaving subclasses to call initializeTurntable themselves.
 */
package com.melneria.metamorphabet.mirror.Letters.V;

public class Turntable extends com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart {

	public Turntable() {
		
	}
	public Turntable(com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint aPt, double rad) {
		if (this.getClass() == Turntable.class) {
			this.initializeTurntable(aPt,rad);
		}
	}
	protected void initializeTurntable(com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint aPt, double rad) {
		super.initializeThreeDeePart(aPt);
	}
}
