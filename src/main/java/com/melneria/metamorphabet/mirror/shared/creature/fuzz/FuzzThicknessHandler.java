/*
 * Gives a linear width taper along a strand: radius r at fraction 0 down to 0 at fraction 1. For
 * example, r 8 at 0.25 gives 6. FuzzRenderBezier samples it for its widths.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class FuzzThicknessHandler extends CurveHandler {

	private double _r;
	
	public FuzzThicknessHandler() { }
	public FuzzThicknessHandler(double r) {
		if (this.getClass() == FuzzThicknessHandler.class) {
			this.initializeFuzzThicknessHandler(r);
		}
	}

	protected void initializeFuzzThicknessHandler(double r) {
		super.initializeCurveHandler();
		_r = r;
	}
	
	public double getVal(double val) {
		return ((1 - val) * _r);
	}
}
