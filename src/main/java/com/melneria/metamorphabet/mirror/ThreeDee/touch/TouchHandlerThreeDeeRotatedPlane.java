/*
 * Touch handler that reports where the current touch lands on a z-rotated plane anchored at a
 * given point. It owns one CoordTranslator3DRoteZPlane, built without Y flipping. update forwards
 * each new plane transform to that translator, and getPlanarCoords feeds the current tracker's
 * coordinates through it. update should therefore be called whenever the plane rotates, before
 * positions are read.
 */
package com.melneria.metamorphabet.mirror.ThreeDee.touch;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class TouchHandlerThreeDeeRotatedPlane extends TouchHandler {

	CoordTranslator3DRoteZPlane coordinateTranslator;

	public TouchHandlerThreeDeeRotatedPlane() { }
	public TouchHandlerThreeDeeRotatedPlane(DisplayObject touchSpace, TouchInterface touchInterface, Invoker onTouchCallback, Invoker onReleaseCallback, ThreeDeePoint aPt) {
		// Only a direct instance initializes here, so subclasses must call the initializer
		// themselves.
		if (getClass() == TouchHandlerThreeDeeRotatedPlane.class) {
			initializeTouchHandlerThreeDeeRotatedPlane(touchSpace, touchInterface, onTouchCallback, onReleaseCallback, aPt);
		}
	}
	protected void initializeTouchHandlerThreeDeeRotatedPlane(DisplayObject touchSpace, TouchInterface touchInterface, Invoker onTouchCallback, Invoker onReleaseCallback, ThreeDeePoint aPt) {
		super.initializeTouchHandler(touchSpace, touchInterface, onTouchCallback, onReleaseCallback);
		coordinateTranslator = new CoordTranslator3DRoteZPlane(aPt);
	}

	public void update(ThreeDeeTransform planeTrans) {
		coordinateTranslator.updateTransform(planeTrans);
	}



	public CGPoint getPlanarCoords() {
		return coordinateTranslator.translateCoords(getCurrTracker().getCoords());
	}
}
