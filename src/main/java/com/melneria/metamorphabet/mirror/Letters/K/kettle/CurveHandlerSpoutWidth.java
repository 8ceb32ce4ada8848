/*
 * Gives a spout's width along t by blending a base radius and a tip radius with an eased fraction
 * of t, then scaling by scl; update sets the outro progress and tip expansion that getVal reads.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kettle;

import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class CurveHandlerSpoutWidth extends CurveHandler {
  private double _outroProg, _spoutTipExpandVal, _scl;
  public CurveHandlerSpoutWidth() {}
  public CurveHandlerSpoutWidth(double scl) { if (getClass() == CurveHandlerSpoutWidth.class) { initializeCurveHandlerSpoutWidth(scl); } }
  protected void initializeCurveHandlerSpoutWidth(double scl) {
    super.initializeCurveHandler();
    
    _scl = scl;
    
  }
  
  public void update(double outroProg, double spoutTipExpandVal) {
    _outroProg = outroProg;
    _spoutTipExpandVal = spoutTipExpandVal;
  }
  
  @Override
  public double getVal(double t) {
    double eFrac = Curves.easeOut(t);
    // Tip expansion applies only in the last tenth of t: at t=0.95, (t-0.9)*10 = 0.5 before
    // easing, and below 0.9 the max clamps it to 0.
    double tipRad = 20 + Curves.easeIn(Math.max(0, (t-0.9)*10))*_spoutTipExpandVal;
    // Base radius shrinks linearly from 64 at outroProg 0 to 0 at outroProg 1.
    double baseRad = (64*(1-_outroProg) + 0*_outroProg);
    return (tipRad*eFrac + baseRad*(1-eFrac))*_scl;
  }
}
