/*
 * Easing curve for mallet retraction: getVal averages Curves.scurve(val) with Curves.easeOut
 * applied to that same s-curve value.
 */
package com.melneria.metamorphabet.mirror.Letters.X.model;

import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class CurveHandlerMalletRetract extends CurveHandler {

	public CurveHandlerMalletRetract() {
		if (getClass() == CurveHandlerMalletRetract.class) { initializeCurveHandlerMalletRetract(); };
	}

	protected void initializeCurveHandlerMalletRetract() {
		super.initializeCurveHandler();
	}

	public double getVal(double val) {
		return (Curves.easeOut(Curves.scurve(val)) + Curves.scurve(val)) / 2;
	}
}
