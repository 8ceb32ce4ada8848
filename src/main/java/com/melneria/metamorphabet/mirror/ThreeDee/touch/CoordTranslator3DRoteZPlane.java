/*
 * Turns a touch point into model-space coordinates on a plane rotated about z. The base translator
 * adjusts the point first, using the flipY value given at initialization. ThreeDeeUtil then
 * combines that point with the anchor, a copy of the plane transform and two seed values. Unlike
 * the XY-plane translator, this class keeps the copied transform as given and does not reverse it.
 */
package com.melneria.metamorphabet.mirror.ThreeDee.touch;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;

public class CoordTranslator3DRoteZPlane extends CoordTranslator {

	ThreeDeePoint _planeAnchor;
	ThreeDeeTransform _planeTransform;
	/**
	 * Both seeds are zeroed on initialization and go unchanged to the helper until setSeedX or
	 * setSeedZ changes them.
	 */
	private double _seedX;
	private double _seedZ;

	public CoordTranslator3DRoteZPlane() {}
	public CoordTranslator3DRoteZPlane(ThreeDeePoint aPt) {
		this(aPt, false);
	}
	public CoordTranslator3DRoteZPlane(ThreeDeePoint aPt, boolean flipY) {
		if (getClass() == CoordTranslator3DRoteZPlane.class) {
			initializeCoordTranslator3DRoteZPlane(aPt, flipY);
		}
	}
	protected void initializeCoordTranslator3DRoteZPlane(ThreeDeePoint aPt) {
		initializeCoordTranslator3DRoteZPlane(aPt, false);
	}
	protected void initializeCoordTranslator3DRoteZPlane(ThreeDeePoint aPt, boolean flipY) {
		super.initializeCoordTranslator(flipY);
		_seedX = _seedZ = 0;
		_planeAnchor = aPt;
		_planeTransform = new ThreeDeeTransform();
	}

	public void updateTransform(ThreeDeeTransform planeTrans) {
		_planeTransform.matchTransform(planeTrans);
	}
	public void setSeedX(double val) {
		_seedX = val;
	}
	public void setSeedZ(double val) {
		_seedZ = val;
	}

	@Override
	public CGPoint translateCoords(CGPoint srcCoords) {
		return ThreeDeeUtil.getModelSpaceCoordsForZRotatedPlane(_planeAnchor, _planeTransform, super.translateCoords(srcCoords), _seedX, _seedZ, _flipZ);
	}
}
