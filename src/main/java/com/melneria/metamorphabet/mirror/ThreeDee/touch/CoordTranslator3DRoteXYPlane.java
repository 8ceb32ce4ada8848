/*
 * Maps a screen touch point onto an anchored plane. It derives a depth from the touch y and the
 * anchor's pz, then removes that perspective scaling and the anchor's vx and py offsets. It passes
 * the result through the reversed plane transform and keeps only its x and y. updateTransform must
 * run before translateCoords so that the stored transform matches the plane's current orientation.
 */
package com.melneria.metamorphabet.mirror.ThreeDee.touch;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;

public class CoordTranslator3DRoteXYPlane extends CoordTranslator {

	ThreeDeePoint _planeAnchor;
	ThreeDeeTransform _planeTransform;

	public CoordTranslator3DRoteXYPlane() {}
	public CoordTranslator3DRoteXYPlane(ThreeDeePoint aPt) {
		// A subclass instance skips this call, so its own constructor must call the initializer.
		if (getClass() == CoordTranslator3DRoteXYPlane.class) {
			initializeCoordTranslator3DRoteXYPlane(aPt);
		}
	}
	protected void initializeCoordTranslator3DRoteXYPlane(ThreeDeePoint aPt) {
		super.initializeCoordTranslator();
		_planeAnchor = aPt;
		_planeTransform = new ThreeDeeTransform();
	}

	public void updateTransform(ThreeDeeTransform planeTrans) {
		_planeTransform.matchTransform(planeTrans);
		_planeTransform.reverse();
	}

	@Override
	public CGPoint translateCoords(CGPoint srcCoords) {
		double depthVal = -srcCoords.y / _planeAnchor.pz;
		double xVal = (srcCoords.x) / depthVal - _planeAnchor.vx;
		double yVal = _planeAnchor.perspex / depthVal - _planeAnchor.py;
		Vector3D transCoords = _planeTransform.getValues(xVal, yVal, 0);
		return Point2d.getTempPoint(transCoords.x, transCoords.y);
	}
}
