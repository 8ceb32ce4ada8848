/*
 * Eases out along a quarter sine: getVal(0.5) is about 0.71, so change starts fast and slows
 * toward 1.
 */
package com.melneria.metamorphabet.mirror.util.curveHandlers;

public class CurveHandlerEaseOut extends CurveHandler {
	public CurveHandlerEaseOut() { if (getClass() == CurveHandlerEaseOut.class) initializeCurveHandlerEaseOut(); }
	protected void initializeCurveHandlerEaseOut() { super.initializeCurveHandler(); }
	public double getVal(double val) { return Math.sin(Math.PI * val / 2); }
}
