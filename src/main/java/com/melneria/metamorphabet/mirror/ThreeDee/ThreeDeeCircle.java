/*
 * A circle part that draws a fixed 50-radius circle into its own graphics and uses sizeAndPlace
 * for placement, and can also paint itself directly into another Graphics at its projected
 * position with radius r times depth.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;

public class ThreeDeeCircle extends ThreeDeeElement {

  public ThreeDeeCircle() {}

  public ThreeDeeCircle(ThreeDeePoint aPoint, double ir) {
    if (getClass() == ThreeDeeCircle.class) {
      initializeThreeDeeCircle(aPoint, ir);
    }
  }

  protected void initializeThreeDeeCircle(ThreeDeePoint aPoint, double ir) {
    super.initializeThreeDeeElement(aPoint);
    buildShape(0xffffff);
    r = ir;
  }

  private void buildShape(int colr) {
    graphics.clear();
    graphics.beginFill(colr);
    graphics.drawCircle(0, 0, 50);
  }
  public void setRadius(double val) {
    r = val;
  }
  public void setColor(int colr) {
    buildShape(colr);
  }
  public void render() {
    sizeAndPlace();
  }
  public void customRender(ThreeDeeTransform renderArg) {
    sizeAndPlace();
  }
  public void customRenderToClip(ThreeDeeTransform renderArg, Graphics g, int colr) {
    g.beginFill(colr);
    // renderArg is not read; the radius is r scaled by the anchor's depth.
    g.drawCircle(anchorPoint.vx, anchorPoint.vy, r * anchorPoint.depth);
  }
}
