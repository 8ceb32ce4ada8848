/*
 * Drag handler that turns screen displacement into a 3D position on an anchored plane. On touch it
 * records the start point and the offset of a reference point from the anchor. getPlanarCoords
 * adds the depth-scaled screen displacement to that offset and then applies the plane's reverse
 * transform. update must supply the transform and reference coordinates before the first touch,
 * because onTouch subtracts the anchor from them.
 */
package com.melneria.metamorphabet.mirror.ThreeDee.touch;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class TouchHandlerThreeDeeUnrotatedPlane extends TouchHandler {

	Point3d _init3dOffset;
	CGPoint _initTouchCoords;
	ThreeDeePoint _planeAnchor;
	ThreeDeeTransform _planeTransform;
	Point3d _referenceCoords;


	public TouchHandlerThreeDeeUnrotatedPlane() { }
	public TouchHandlerThreeDeeUnrotatedPlane(DisplayObject touchSpace, Invoker onTouchCallback, Invoker onReleaseCallback, TouchInterface touchInterface, ThreeDeePoint aPt) {
		if (getClass() == TouchHandlerThreeDeeUnrotatedPlane.class) {
			initializeTouchHandlerThreeDeeUnrotatedPlane(touchSpace, onTouchCallback, onReleaseCallback, touchInterface, aPt);
		}
	}
	protected void initializeTouchHandlerThreeDeeUnrotatedPlane(DisplayObject touchSpace, Invoker onTouchCallback, Invoker onReleaseCallback, TouchInterface touchInterface, ThreeDeePoint aPt) {
		super.initializeTouchHandler(touchSpace, touchInterface, onTouchCallback, onReleaseCallback);
		_planeAnchor = aPt;
		_planeTransform = new ThreeDeeTransform();
	}

	@Override
	protected void onTouch(TouchVector vec) {
		TouchTracker touchTracker = beginTouchTrack(vec);
		// The callback receives the tracker for this touch and is cleared after it is invoked.
		Invoker callBack = _onTouchCallback;
		_initTouchCoords = Point2d.match(_initTouchCoords, getCurrTracker().getCoords());
		_init3dOffset = Point3d.match(_init3dOffset, Point3d.subtract(_referenceCoords, _planeAnchor.pPoint()));
		if (callBack != null) {
			callBack.addObj(touchTracker);
			callBack.invokeAndClear();
		}
	}

	public void update(ThreeDeeTransform planeTrans, Point3d referenceCoords) {
		_planeTransform.matchTransform(planeTrans);
		_referenceCoords = Point3d.match(_referenceCoords, referenceCoords);
	}
	/**
	 * Re-bases the offset on the latest reference coordinates but keeps the original touch start,
	 * so later displacements are added to the new reference.
	 */
	public void update3dOffset() {
		_init3dOffset = Point3d.match(_init3dOffset, Point3d.subtract(_referenceCoords, _planeAnchor.pPoint()));
	}

	public Point3d getPlanarCoords() {
		CGPoint relTouchCoords = Point2d.subtract(getCurrTracker().getCoords(), _initTouchCoords);
		ThreeDeeTransform revTrans = _planeTransform.getReverseTransform();
		// Example: perspex 500 and reference y 250 give a depth of 2, so a drag of (10, -6) screen
		// units adds 5 to x and 3 to z. Screen y maps to negative z, and the plane's y stays at
		// the offset.
		double depth = _planeAnchor.perspex / _referenceCoords.y;
		return revTrans.getValuesAsPoint(_init3dOffset.x + relTouchCoords.x / depth, _init3dOffset.y, _init3dOffset.z - relTouchCoords.y / depth);
	}
}
