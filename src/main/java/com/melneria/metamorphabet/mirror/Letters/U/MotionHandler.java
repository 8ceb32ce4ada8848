/*
 * Base for the U letter's motion handling: by default it reports no position (null), no drag and
 * no touches to break, and its only state is a drift push that addDriftPush accumulates.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class MotionHandler {
	
	protected double _driftPush;

	public MotionHandler() {
		if (getClass() == MotionHandler.class) {
			initializeMotionHandler();
		}
	}
	protected void initializeMotionHandler() {
		_driftPush = 0;
	}

	public PointAnglePair getPosAng() {
		return null;
	}

	public void breakTouches() {
	}

	public boolean isDragging() {
		return false;
	}
	
	public void addDriftPush(double val) {
		_driftPush += val;
	}

}
