/*
 * A capped curvable sleeve shape that adds no behaviour of its own and passes its anchor point and
 * point count to the parent initializer.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kettle;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleevePseudoDiscCapped;

public class KettleSpout extends ThreeDeeCurvableSleevePseudoDiscCapped {
	public KettleSpout() {}
	public KettleSpout(ThreeDeePoint aPt, int numPts) {
		// Runs only when the exact class is KettleSpout, so a subclass constructor must call the
		// initializer itself.
		if (getClass() == KettleSpout.class) initializeKettleSpout(aPt, numPts);
	}
	protected void initializeKettleSpout(ThreeDeePoint aPt, int numPts) {
		super.initializeThreeDeeCurvableSleevePseudoDiscCapped(aPt, numPts);
	}
}
