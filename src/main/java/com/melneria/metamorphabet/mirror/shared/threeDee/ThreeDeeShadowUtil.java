/*
 * Draws flat shadows of circles, tilted discs, cones and point outlines onto a floor plane given
 * by an anchor point and its transform. Most methods copy the floor transform into the shared
 * static Globals.tempThreeDeeTransform and reverse it to express object positions as offsets in
 * the floor's own frame. They drop the local z to flatten those offsets onto the plane, then map
 * the flat outline back through the original transform while drawing. The scratch transform is
 * overwritten on every such call.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeShadowUtil {


  public static void drawCircleShadow(Graphics g, int colr, ThreeDeePoint shadowAnchor, ThreeDeeTransform trans, ThreeDeePoint circAnchor, double r) {
    drawCircleShadow(g, colr, shadowAnchor, trans, circAnchor, r, 16);
  }
  public static void drawCircleShadow(Graphics g, int colr, ThreeDeePoint shadowAnchor, ThreeDeeTransform trans, ThreeDeePoint circAnchor, double r, int numCurvePts) {
    Globals.tempThreeDeeTransform.matchTransform(trans);
    Globals.tempThreeDeeTransform.reverse();

    Point3d shadPt3d = shadowAnchor.pPoint();
    // This is the circle anchor's offset from the shadow anchor in the floor frame. Only its x and
    // y are kept, as the flat centre.
    Point3d relPt = Globals.tempThreeDeeTransform.getValuesFromPoint(Point3d.subtract(circAnchor.pPoint(), shadPt3d));
    CGPoint discFlatCoords = Point2d.getTempPoint(relPt.x, relPt.y);

    g.beginFill(colr);
    // Traces numCurvePts evenly spaced points of a radius-r circle at local z 0. Only the first
    // point passes false as the last argument.
    for (int n = 0; n < numCurvePts; n++) {
      double ang = Math.PI * 2 * n / (double)numCurvePts;
      ThreeDeeDrawUtil.lineToThreeDeeCoords(shadowAnchor, g, discFlatCoords.x + Math.cos(ang) * r, discFlatCoords.y + Math.sin(ang) * r, 0.0, trans, n > 0);
    }
  }

  public static void drawDiscShadow(Graphics g, int colr, ThreeDeePoint shadowAnchor, ThreeDeeTransform trans, ThreeDeeDisc disc) {
    drawDiscShadow(g, colr, shadowAnchor, trans, disc, 16);
  }
  public static void drawDiscShadow(Graphics g, int colr, ThreeDeePoint shadowAnchor, ThreeDeeTransform trans, ThreeDeeDisc disc, int numCurvePts) {
    double r = disc.r;

    Globals.tempThreeDeeTransform.matchTransform(trans);
    Globals.tempThreeDeeTransform.reverse();

    Point3d shadPt3d = shadowAnchor.pPoint();

    Point3d relDiscPoint = Globals.tempThreeDeeTransform.getValuesFromPoint(Point3d.subtract(disc.anchorPoint.pPoint(), shadPt3d));
    // The disc's normal direction, taken as the normal point minus the disc anchor and expressed
    // in the floor frame.
    Point3d relNormalOffset = Globals.tempThreeDeeTransform.getValuesFromPoint(Point3d.subtract(disc.normal.pPoint(), disc.anchorPoint.pPoint()));
    CGPoint discFlatCoords = Point2d.getTempPoint(relDiscPoint.x, relDiscPoint.y);
    // discFlatRote is the heading of the normal within the floor plane, and discFlatTilt is its
    // elevation out of that plane.
    double discFlatRote = Math.atan2(relNormalOffset.y, relNormalOffset.x);
    double discFlatTilt = Math.atan2(relNormalOffset.z, Globals.pyt(relNormalOffset.y, relNormalOffset.x));

    double sq = Math.sin(discFlatTilt);
    g.beginFill(colr);
    // A tilted disc flattens to an ellipse with semi-axes |sin(tilt)| times r and r. A normal
    // along the local z gives a tilt of pi/2 and a full circle, while a normal lying in the plane
    // gives an rB of 0 and a flat line.
    double rB = Math.abs(sq) * r;
    for (int n = 0; n < numCurvePts; n++) {
      double ang = Math.PI * 2 * n / (double)numCurvePts;
      // Each point is built on an unrotated ellipse, with the short axis on x, then turned by
      // discFlatRote and offset to the disc centre.
      CGPoint coords = Point2d.rotate(Point2d.getTempPoint(Math.cos(ang) * rB, Math.sin(ang) * r), discFlatRote);
      ThreeDeeDrawUtil.lineToThreeDeeCoords(shadowAnchor, g, discFlatCoords.x + coords.x, discFlatCoords.y + coords.y, 0.0, trans, n > 0);
    }
  }

  public static void drawConeShadow(Graphics g, int colr, ThreeDeePoint shadowAnchor, ThreeDeeTransform trans, ThreeDeeDisc disc, ThreeDeePoint tipPoint) {
    drawConeShadow(g, colr, shadowAnchor, trans, disc, tipPoint, 16);
  }
  public static void drawConeShadow(Graphics g, int colr, ThreeDeePoint shadowAnchor, ThreeDeeTransform trans, ThreeDeeDisc disc, ThreeDeePoint tipPoint, int numCurvePts) {
    double r = disc.r;

    Globals.tempThreeDeeTransform.matchTransform(trans);
    Globals.tempThreeDeeTransform.reverse();
    Point3d shadPt3d = shadowAnchor.pPoint();

    Point3d relTipPoint = Globals.tempThreeDeeTransform.getValuesFromPoint(Point3d.subtract(tipPoint.pPoint(), shadPt3d));
    Point3d relDiscPoint = Globals.tempThreeDeeTransform.getValuesFromPoint(Point3d.subtract(disc.anchorPoint.pPoint(), shadPt3d));
    Point3d relNormalOffset = Globals.tempThreeDeeTransform.getValuesFromPoint(Point3d.subtract(disc.normal.pPoint(), disc.anchorPoint.pPoint()));
    CGPoint tipFlatCoords = Point2d.getTempPoint(relTipPoint.x, relTipPoint.y);
    CGPoint discFlatCoords = Point2d.getTempPoint(relDiscPoint.x, relDiscPoint.y);
    double discFlatRote = Math.atan2(relNormalOffset.y, relNormalOffset.x);
    double discFlatTilt = Math.atan2(relNormalOffset.z, Globals.pyt(relNormalOffset.y, relNormalOffset.x));

    double sq = Math.sin(discFlatTilt);
    // Tangent points from the flattened tip to the disc, given the same r, sin(tilt) and heading
    // that shape the ellipse drawn below.
    PointPair tanPts = ThreeDeeMaths.getTangentPointsToDisc(tipFlatCoords, discFlatCoords, r, sq, discFlatRote);

    g.beginFill(colr);
    // Fills a triangle from the tip to both tangent points. The tip uses the same flattened x and
    // y as tipFlatCoords.
    ThreeDeeDrawUtil.lineToThreeDeeCoords(shadowAnchor, g, relTipPoint.x, relTipPoint.y, 0.0, trans, false);
    ThreeDeeDrawUtil.lineToThreeDeeCoords(shadowAnchor, g, tanPts.pointA.x, tanPts.pointA.y, 0.0, trans, true);
    ThreeDeeDrawUtil.lineToThreeDeeCoords(shadowAnchor, g, tanPts.pointB.x, tanPts.pointB.y, 0.0, trans, true);

    // A second fill for the base ellipse, traced the same way as in drawDiscShadow.
    g.beginFill(colr);
    double rB = Math.abs(sq) * r;
    for (int n = 0; n < numCurvePts; n++) {
      double ang = Math.PI * 2 * n / (double)numCurvePts;
      CGPoint coords = Point2d.rotate(Point2d.getTempPoint(Math.cos(ang) * rB, Math.sin(ang) * r), discFlatRote);
      ThreeDeeDrawUtil.lineToThreeDeeCoords(shadowAnchor, g, discFlatCoords.x + coords.x, discFlatCoords.y + coords.y, 0.0, trans, n > 0);
    }
  }

  public static void drawPointsShadow(Graphics g, CustomArray<ThreeDeePoint> pts, ThreeDeePoint floorPoint, ThreeDeeTransform floorTrans) {
    // The scratch point is anchored at the floor point, so customLocate below places each
    // flattened offset relative to the floor.
    Globals.tempThreeDeePoint.setAnchor(floorPoint);

    Globals.tempThreeDeeTransform.matchTransform(floorTrans);
    Globals.tempThreeDeeTransform.reverse();
    int ll = pts.getLength();
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint pt = pts.get(n);
      // Each point's world offset from the floor point, turned into the floor's frame by the
      // reversed transform.
      Vector3D val = Globals.tempThreeDeeTransform.getValues(pt.px - floorPoint.px, pt.py - floorPoint.py, pt.pz - floorPoint.pz);

      // Setting the local z to 0 puts the point on the floor plane before it is located back
      // through floorTrans to get its screen vx and vy.
      Globals.tempThreeDeePoint.setCoords(val.x, val.y, 0.0);
      Globals.tempThreeDeePoint.customLocate(floorTrans);
      if (n == 0) {
        g.moveTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
      } else {
        g.lineTo(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy);
      }
    }
  }

  /**
   * Draws without any transform: each point keeps its own px and depth, but its vertical screen
   * position comes from the floor's pz. Every point therefore lands at the floor height scaled by
   * its own depth.
   */
  public static void drawSimplePointsShadow(Graphics g, CustomArray<ThreeDeePoint> pts, ThreeDeePoint floorPoint, double skewX, double skewY) {
    boolean firstPt = true;
    double floorZ = floorPoint.pz;
    
    int ptCount = pts.getLength();
    for (int n = 0; n < ptCount; n++) {
      ThreeDeePoint pt = pts.get(n);
      double depth = pt.depth;
      // Example: px 10, depth 0.5 and a floor pz of 40 give the screen point (5, -20).
      double vx = (pt.px * depth);
      double vy = (-floorZ * depth);
      if (firstPt) {
        firstPt = false;
        g.moveTo(vx, vy);
      } else {
        g.lineTo(vx, vy);
      }
    }
  }
}
