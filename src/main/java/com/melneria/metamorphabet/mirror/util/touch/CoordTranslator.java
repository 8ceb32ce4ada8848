/*
 * Maps touch coordinates by adding a settable offset to them. When the translator is built with
 * flipY true, it also negates the y of the sum. TouchHandler gives new touches an unflipped
 * instance by default.
 */
package com.melneria.metamorphabet.mirror.util.touch;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class CoordTranslator
{
  protected boolean _flipZ;
  CGPoint _offset;
  
  public CoordTranslator() {
    this(false);
  }
  public CoordTranslator(boolean flipY) {
    if (getClass() == CoordTranslator.class) {
      initializeCoordTranslator(flipY);
    }
  }
  
  protected void initializeCoordTranslator()
  {
    initializeCoordTranslator(false);
  }
  

  /**
   * _flipZ stores the flipY argument. The offset point has to be set up here, because
   * setCoordOffset writes into its fields.
   */
  protected void initializeCoordTranslator(boolean flipY)
  {
    _offset = Point2d.match(_offset, Point2d.getTempPoint());
    _flipZ = flipY;
  }
  
  public CGPoint translateCoords(CGPoint srcCoords) {
    CGPoint point;
    if (_flipZ) {
      point = Point2d.add(_offset, srcCoords);
      // The flip comes after the offset, so the resulting y is -(offset.y + src.y).
      point.y *= -1.0D;
    } else {
      point = Point2d.add(_offset, srcCoords);
    }
    return point;
  }
  
  public void setCoordOffset(double ox, double oy) {
    _offset.x = ox;
    _offset.y = oy;
  }
}
