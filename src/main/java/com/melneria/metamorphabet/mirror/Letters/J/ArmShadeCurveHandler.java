/*
 * Computes the same clamped linear shade curve as $_J.armShadeFunc from its public px, shadeOffset
 * and ARM_SHADE_DIST fields, ignoring getVal's argument, so callers set those fields first.
 */
package com.melneria.metamorphabet.mirror.Letters.J;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class ArmShadeCurveHandler extends CurveHandler {

	public double ARM_SHADE_DIST;
	public double px;
	public double shadeOffset;

	public ArmShadeCurveHandler() {
		if (getClass() == ArmShadeCurveHandler.class) {
			initializeArmShadeCurveHandler();
		}
	}

	protected void initializeArmShadeCurveHandler() {
		super.initializeCurveHandler();
	}
	
	@Override
	public double getVal (double val) {
		return 1 - Globals.min(1, Globals.max(0, -(px - shadeOffset) / ARM_SHADE_DIST));
	}
	

}
