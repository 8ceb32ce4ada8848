/*
 * Adds one control to the base arm: a setter for the reveal fraction, which lets callers grow the
 * arm along its curve from base to tip.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jiggle;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ArmHandlerIntro extends ArmHandler {
  public ArmHandlerIntro() {}
  public ArmHandlerIntro (ThreeDeePoint aPt, double scl, BezierPath initBez, BezierPath endBez, Vector2d initThick, Vector2d endThick, double armOffset) {
    // subclasses run their own initializer
    if (getClass() == ArmHandlerIntro.class) {
      initializeArmHandlerIntro(aPt, scl, initBez, endBez, initThick, endThick, armOffset);
    }
  }
  protected void initializeArmHandlerIntro(ThreeDeePoint aPt, double scl, BezierPath initBez, BezierPath endBez, Vector2d initThick, Vector2d endThick, double armOffset) {
    super.initializeArmHandler(aPt, scl, initBez, endBez, initThick, endThick, armOffset);
  }
  /**
   * The value is not clamped; 1 shows the whole curve, and 0.25 limits the spine to the first
   * quarter of it on the next updatePositionAndSpine.
   */
  public void setArmRevealFrac(double frac) {
    _armRevealFrac = frac;
  }
}
