/*
 * Draws a planet's shaded part as a flat lune in screen space. It projects an anchor and a normal
 * point and turns the screen direction between them into an angle. It then fills the area between
 * a half circle and a half ellipse whose width follows the normal's depth offset. PlanetOrb reads
 * the angle back through getRote.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.render;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ThreeDeeSemiShadeDisc extends ThreeDeeElement {

  private int _color;
  double _r;
  private double _rote;

  /**
   * Both point sets hold one point per step from 0 to π, so their first and last points are the
   * two ends of the same diameter.
   */
  final int NUM_SEMICIRCLE_POINTS = 64;
  PointSet perimPtsLeft;
  PointSet midPts;

  ThreeDeePoint normal;

  public ThreeDeeSemiShadeDisc() {}
  public ThreeDeeSemiShadeDisc(ThreeDeePoint aPt, double r) {
    if (getClass() == ThreeDeeSemiShadeDisc.class) {
      initializeThreeDeeSemiShadeDisc(aPt, r);
    }
  }
  protected void initializeThreeDeeSemiShadeDisc(ThreeDeePoint aPt, double r) {
    super.initializeThreeDeeElement(aPt);

    _r = r;

    normal = new ThreeDeePoint(anchorPoint, 1);

    midPts = PointSet.make(NUM_SEMICIRCLE_POINTS);
    perimPtsLeft = PointSet.make(NUM_SEMICIRCLE_POINTS);

  }

  public void setColor(int colr) {
    _color = colr;
  }
  public void setRadius(double r) {
    _r = r;
  }

  public void customRender(ThreeDeeTransform trans) {
    normal.customLocate(trans);
    double dx = normal.vx - anchorPoint.vx;
    double dy = normal.vy - anchorPoint.vy;
    // d1 and d2 are the distances of the normal tip and of the anchor from the origin, in located
    // coordinates.
    double d1 = Math.sqrt(normal.px * normal.px + normal.py * normal.py + normal.pz * normal.pz);
    double d2 = Math.sqrt(anchorPoint.px * anchorPoint.px + anchorPoint.py * anchorPoint.py + anchorPoint.pz * anchorPoint.pz);
    // distance difference of the normal tip sets how far the terminator bulges
    double sq = d1 - d2;
    // Screen direction from the anchor to the normal tip.
    _rote = Math.atan2(dy, dx);

    double sinRote = Math.sin(_rote);
    double cosRote = Math.cos(_rote);
    // Screen radius is the model radius times the anchor's depth factor.
    double vizR = _r * anchorPoint.depth;

    double xVal, yVal;

    CGPoint vizCenter = anchorPoint.vPoint();
    CGPoint leftPt;
    CGPoint midPt;
    double a;
    for (int n = 0; n < NUM_SEMICIRCLE_POINTS; n ++) {
      // a runs from 0 to π in 63 equal steps. Before rotation by _rote, sin and cos trace a half
      // circle from (0, vizR) through (vizR, 0) to (0, -vizR).
      a = n / (double)(NUM_SEMICIRCLE_POINTS - 1) * Math.PI;
      xVal = Math.sin(a) * vizR;
      yVal = Math.cos(a) * vizR;
      leftPt = Point2d.getTempPoint(vizCenter.x + cosRote * xVal - sinRote * yVal, vizCenter.y + cosRote * yVal + sinRote * xVal);
      // Only the x term is scaled by sq, which gives a half ellipse with the same ends. sq = 1
      // matches the perimeter and fills nothing, sq = 0 flattens to the diameter for a half disc,
      // and sq = -1 mirrors it to fill the whole disc.
      midPt = Point2d.getTempPoint(vizCenter.x + cosRote * xVal * sq - sinRote * yVal, vizCenter.y + cosRote * yVal + sinRote * xVal * sq);
      perimPtsLeft.setPoint(n, leftPt);
      midPts.setPoint(n, midPt);
    }

    Graphics g = graphics;
    g.clear();
    g.beginFill(_color);
    // The perimeter traced forward and the mid chain traced backward close one outline, which is
    // filled in _color.
    DrawUtil.drawPointChain(g, perimPtsLeft.getPoints());
    DrawUtil.drawReversePointChain(g, midPts.getPoints());
  }

  public double getRote() {
    return _rote;
  }
}
