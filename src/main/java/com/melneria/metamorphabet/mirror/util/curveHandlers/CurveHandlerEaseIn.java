/*
 * Eases in along a quarter sine: getVal(0) is 0, getVal(0.5) is about 0.29 and getVal(1) is 1, so
 * change starts slowly.
 */
package com.melneria.metamorphabet.mirror.util.curveHandlers;

public class CurveHandlerEaseIn extends CurveHandler {
	public CurveHandlerEaseIn() { if (getClass() == CurveHandlerEaseIn.class) initializeCurveHandlerEaseIn(); }
	protected void initializeCurveHandlerEaseIn() { super.initializeCurveHandler(); }
	public double getVal(double val) {
		return (1 - Math.sin((1 - val) * Math.PI / 2));
	}
}
