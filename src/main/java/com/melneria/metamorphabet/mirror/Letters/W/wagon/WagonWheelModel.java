/*
 * Holds a wheel's fixed x offset, its spin angle, and a spin speed that decays on each step.
 */
package com.melneria.metamorphabet.mirror.Letters.W.wagon;

public class WagonWheelModel {

  private double _xOffset;
  double _rote;
  public double spinVel;

  public WagonWheelModel(){

  }
public WagonWheelModel(double xOffset){
  // Subclasses must call initializeWagonWheelModel themselves.
  if (getClass() == WagonWheelModel.class) {
    initializeWagonWheelModel(xOffset);
  }

}

protected void initializeWagonWheelModel(double xOffset){
  _rote = 0;
  _xOffset = xOffset;
  spinVel = 0;
}


  /**
   * From spinVel 1, the total added spin tends to 1 / (1 - 0.95) = 20.
   */
  public void step(){
    _rote += spinVel;
    spinVel *= .95;
  }

  public double getXOffset(){
    return _xOffset;
  }
  public double getRote(){
    return _rote;
  }


}
