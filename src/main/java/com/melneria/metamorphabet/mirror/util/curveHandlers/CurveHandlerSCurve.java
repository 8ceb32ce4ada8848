/*
 * Puts Curves.scurve behind the CurveHandler interface, so it can be passed to
 * ProgCounter.stepAndApproachValue or stored as the shared sCurveHandler.
 */
package com.melneria.metamorphabet.mirror.util.curveHandlers;

import com.melneria.metamorphabet.mirror.util.Curves;

public class CurveHandlerSCurve extends CurveHandler {
	public CurveHandlerSCurve() { if (getClass() == CurveHandlerSCurve.class) initializeCurveHandlerSCurve(); }
	protected void initializeCurveHandlerSCurve() { super.initializeCurveHandler(); }
	public double getVal(double val) { return Curves.scurve(val); }
}
