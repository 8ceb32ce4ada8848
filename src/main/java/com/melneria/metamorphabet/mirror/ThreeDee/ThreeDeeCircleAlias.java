/*
 * A lightweight circle that keeps only a radius and fill color, drawing itself into a
 * caller-supplied Graphics at its anchor's projected position with the radius scaled by depth.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Graphics;

public class ThreeDeeCircleAlias extends ThreeDeePartAlias {

  private double _r;
  /**
   * Stays 0 until setColor is called.
   */
  private int _fillColor;

  public ThreeDeeCircleAlias() {}

  public ThreeDeeCircleAlias(ThreeDeePoint aPoint, double ir) {
    if (getClass() == ThreeDeeCircleAlias.class) {
      initializeThreeDeeCircleAlias(aPoint, ir);
    }
  }

  protected void initializeThreeDeeCircleAlias(ThreeDeePoint aPoint, double ir) {
    super.initializeThreeDeePartAlias(aPoint);
    _r = ir;
  }

  public void setRadius(double val) {
    _r = val;
  }
  @Override
  public void setColor(int colr) {
    _fillColor = colr;
  }
  public void render(Graphics g) {
    g.beginFill(_fillColor);
    g.drawCircle(anchorPoint.vx, anchorPoint.vy, _r * anchorPoint.depth);
  }
}
