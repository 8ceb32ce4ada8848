/*
 * Holds a hit flag, a point, an angle and a distance; constructing exactly this class sets the
 * flag false and the distance to positive infinity.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.CGPoint;

public class FuzzTouchResult {

	public boolean isHit;
	public CGPoint pt;
	public double ang;
	public double dist;

	protected void initializeFuzzTouchResult() {
		dist = Double.POSITIVE_INFINITY;
		isHit = false;
	}

	public FuzzTouchResult() {
		if (getClass() == FuzzTouchResult.class) {
			initializeFuzzTouchResult();
		}
	}

}
