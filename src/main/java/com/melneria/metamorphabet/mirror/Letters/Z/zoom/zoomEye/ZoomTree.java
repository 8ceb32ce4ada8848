/*
 * Draws a pointed, tapering tree outline from two curves that meet at the tip, plus a translucent
 * band around it, and places and scales it each frame from its anchor point. setColor does all the
 * drawing in local units and must be called before anything shows. render only moves and scales
 * what is already drawn.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ZoomTree extends ThreeDeeElement {

  private double _baseRad;
  private double _length;
  private int _fillColor;

  final double blurDist = 12.5;

  public ZoomTree() {
    super();
  }

  public ZoomTree(ThreeDeePoint aPt, double baseRad, double lngth) {
    super();
    // Initialization runs only when the object is exactly a ZoomTree, so a subclass constructor
    // does not trigger it and must call initializeZoomTree itself.
    if (getClass() == ZoomTree.class) {
      initializeZoomTree(aPt, baseRad, lngth);
    }
  }

  protected void initializeZoomTree(ThreeDeePoint aPt, double baseRad, double lngth) {
    super.initializeThreeDeeElement(aPt);
    _baseRad = baseRad;
    _length = lngth;

  }

  public void render() {
    // The anchor's projected screen position and depth become this shape's position and uniform
    // scale, so nearer trees draw larger.
    setX(anchorPoint.vx);
    setY(anchorPoint.vy);
    double depth = anchorPoint.depth;
    setScaleX(depth);
    setScaleY(depth);
  }

  public void setColor(int colr) {
    _fillColor = colr;
    double controlDistY = 0.5;
    double controlDistX = 2.0 / 3.0;
    // The control points sit halfway up the trunk and two thirds of the way out. For example,
    // baseRad 30 and length 90 give controls at (±20, -45) and a tip at (0, -90).
    double cy = -_length * controlDistY;
    double cx = _baseRad * controlDistX;
    graphics.clear();
    graphics.beginFill(_fillColor);
    graphics.moveTo(-_baseRad, 0);
    graphics.curveTo(-_baseRad * controlDistX, cy, 0, -_length);
    graphics.curveTo(_baseRad * controlDistX, cy, _baseRad, 0);
    double bl = blurDist;
    // translucent halo around the tree shape
    graphics.beginFill(_fillColor, 0.4);
    graphics.moveTo(-_baseRad, 0);
    graphics.curveTo(-cx, cy, 0, -_length);
    graphics.lineTo(0, -_length);
    graphics.lineTo(0, -_length);
    graphics.curveTo(cx, cy, _baseRad, 0);
    // With blurDist 12.5 the outer edge starts 12.5 beyond each side of the base. It rises to a
    // peak 18.75 above the tip, with shoulders at ±12.5, about 8.33 above the tip.
    graphics.lineTo(_baseRad + bl, 0);
    graphics.curveTo(cx + bl, cy, bl, -_length - 2.0 * bl / 3.0);
    graphics.lineTo(0, -_length - 3.0 * bl / 2.0);
    graphics.lineTo(-bl, -_length - 2.0 * bl / 3.0);
    graphics.curveTo(-cx - bl, cy, -_baseRad - bl, 0);
  }

}
