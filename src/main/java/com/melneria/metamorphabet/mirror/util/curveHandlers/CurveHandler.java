/*
 * Maps progress to itself, giving a linear curve; subclasses override getVal to reshape it. The
 * shared static handlers are null until generateDefaultHandlers is called.
 */
package com.melneria.metamorphabet.mirror.util.curveHandlers;

public class CurveHandler {
	public CurveHandler() { if (getClass() == CurveHandler.class) initializeCurveHandler(); }
	protected void initializeCurveHandler() {
		
	}
	public double getVal(double val) { return val; }
	
	public static CurveHandler sCurveHandler;
	public static CurveHandler noCurveHandler;
	public static CurveHandler easeInHandler;
	public static CurveHandlerEaseOut easeOutHandler;
	public static CurveHandler easeInZenoHandler;
	
	public static void generateDefaultHandlers() {
		sCurveHandler = new CurveHandlerSCurve();
		noCurveHandler = new CurveHandler();
		easeInHandler = new CurveHandlerEaseIn();
		easeOutHandler = new CurveHandlerEaseOut();
		easeInZenoHandler = new CurveHandlerEaseInZeno();
	}
}
