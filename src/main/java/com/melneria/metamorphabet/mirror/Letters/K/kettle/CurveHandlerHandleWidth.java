/*
 * Supplies a constant curve width, set once to nine times the scale and returned by getVal for
 * every t.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kettle;

import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class CurveHandlerHandleWidth extends CurveHandler {
  private double _width;
  public CurveHandlerHandleWidth() {}
  /**
   * Initializes only for this exact class; subclasses must call the initializer themselves.
   */
  public CurveHandlerHandleWidth(double scl) { if (getClass() == CurveHandlerHandleWidth.class) { initializeCurveHandlerHandleWidth(scl); } }
  protected void initializeCurveHandlerHandleWidth(double scl) {
    super.initializeCurveHandler();
    
    _width = scl*9;
    
  }
  
  @Override
  public double getVal(double t) {
    return _width;
  }
  
  
}
