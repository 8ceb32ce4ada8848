/*
 * Sprite made of two radius-100 half discs, one turned 180 degrees, which together form a full
 * disc in two colours. PlanetOrb uses it as its blur disc, and render places, turns and scales it
 * each frame.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.render;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;

public class SemiDiscPair extends Sprite {
  Shape baseShape;
  Shape shadeShape;
  public SemiDiscPair() {
    if (getClass() == SemiDiscPair.class) {
      initializeSemiDiscPair();
    }
  }
  protected void initializeSemiDiscPair() {
    super.initializeSprite();
    double rad = 100;
    baseShape = Globals.makeSemiCircle(rad, 0);
    shadeShape = Globals.makeSemiCircle(rad, 0);
    baseShape.setRotation(180);
    addChild(shadeShape);
    addChild(baseShape);
  }
  /**
   * colrA colours the rotated half and colrB the other half.
   */
  public void setColors(int colrA, int colrB) {
    Globals.setObjectColor(baseShape, colrA);
    Globals.setObjectColor(shadeShape, colrB);
  }
  public void render(CGPoint pos, double rad, double rote) {
    setX(pos.x);
    setY(pos.y);
    // Rotation arrives in radians and is converted to degrees, e.g. π/2 becomes 90. Scale divides
    // by the built radius of 100, so rad 50 gives 0.5.
    setRotation(rote / Math.PI * 180);
    double scale = rad / 100;
    setScaleX(scale);
    setScaleY(scale);
  }
}
