/*
 * Combines several curves into one. It keeps a reversed copy of the given handlers, and getVal
 * feeds the value through each in turn. The last handler in the input array is applied first and
 * the first is applied last.
 */
package com.melneria.metamorphabet.mirror.util.curveHandlers;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;

public class NestedCurveHandler extends CurveHandler {
	private CustomArray<CurveHandler> _handlers;
	private int _numHandlers;
	public NestedCurveHandler() { }
	public NestedCurveHandler(CustomArray handlerArr) { if (getClass() == NestedCurveHandler.class) { initializeNestedCurveHandler(handlerArr); } }
	protected void initializeNestedCurveHandler(CustomArray handlerArr) {
		super.initializeCurveHandler();
		_handlers = Globals.copyArray(handlerArr).reverse();
		_numHandlers = handlerArr.getLength();
	}
	
	public double getVal(double val) {
		int length = _handlers.getLength();
		// With no handlers the loop does nothing and the value comes back unchanged.
		for (int i = 0; i < length; i++) {
			CurveHandler handler = _handlers.get(i);
			val = handler.getVal(val);
		}
		return val;
	}
}
