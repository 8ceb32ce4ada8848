/*
 * Exponential ease-in, 2 to the power 10(t-1): 1 at t=1 and about 0.031 at t=0.5. t=0 is forced to
 * 0, since the formula alone gives about 0.001.
 */
package com.melneria.metamorphabet.mirror.util.curveHandlers;

public class CurveHandlerEaseInZeno extends CurveHandler {
	public CurveHandlerEaseInZeno() { if (getClass() == CurveHandlerEaseInZeno.class) initializeCurveHandlerEaseInZeno(); }
	protected void initializeCurveHandlerEaseInZeno() { super.initializeCurveHandler(); }
	public double getVal(double t) {
        return t == 0 ? 0 : Math.pow(2, 10 * (t - 1));
    }
}
