/*
 * Keeps a limb's base point, segment length and bend factor, and asks LimbUtil for the knee
 * position that joins the base to a given end point. The base can be moved at any time with
 * setBasePos, and each knee query uses the current base.
 */
package com.melneria.metamorphabet.mirror.shared.physics.inKin;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.creature.LimbUtil;

public class SimpleInKinLimb {
	
	private CGPoint _basePos;
	private double _segLength;
	private double _bendFactor;
	
	public SimpleInKinLimb() {}
	
	public SimpleInKinLimb(double segLngth, double bendFactor) {
		// Initialization runs only for exact instances, so a subclass must call
		// initializeSimpleInKinLimb itself or the fields stay unset.
		if (getClass() == SimpleInKinLimb.class) {
			initializeSimpleInKinLimb(segLngth, bendFactor);
		}
	}
	protected void initializeSimpleInKinLimb(double segLngth, double bendFactor) {
		_segLength = segLngth;
		_bendFactor = bendFactor;
		
		_basePos = Point2d.match(_basePos, Point2d.getTempPoint());
	}
	
	public CGPoint getBasePos() {
		return _basePos;
	}
	
	/**
	 * The end point is wrapped in a temp point, and the result comes straight from LimbUtil using
	 * this limb's stored length and bend factor.
	 */
	public CGPoint getKneePosForEndCoords(double endX, double endY) {
		return LimbUtil.getKneeCoords2D(_basePos, Point2d.getTempPoint(endX,endY), _segLength, _bendFactor);
	}
	
	public void setBasePos(double baseX, double baseY) {
		_basePos.x = baseX;
		_basePos.y = baseY;
	}
	
}
