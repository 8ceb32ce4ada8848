/*
 * Static geometry helpers for drawing jointed legs: they solve a knee position from hip, ankle and
 * segment length (in 2D, or in the x/z plane of 3D), and they build Bezier paths that round the
 * knee and optionally the ankle. The getEmpty factories make 4- or 6-point paths that
 * configLimbBezier and configLimbBezierWithAnkle later overwrite in place and rebuild, so each
 * path must come from the matching factory. renderCurvedLeg and getCurvedLegBezierSegment take the
 * vPoint coordinates of three 3D points and trace or return one curved leg through the knee.
 */
package com.melneria.metamorphabet.mirror.shared.creature;

import com.melneria.metamorphabet.custom.BezierSegment;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

// static methods
public class LimbUtil {
  public LimbUtil() {
    // Initialization runs only when the runtime class is exactly LimbUtil, so a subclass has to
    // call its own initializer.
    if (getClass() == LimbUtil.class) {initializeLimbUtil();}
  }
  protected void initializeLimbUtil() {}
  
  static public CGPoint getKneeCoords2D(CGPoint hipCoords, CGPoint ankleCoords, double segLngth) {return getKneeCoords2D(hipCoords, ankleCoords, segLngth, 1.0); }
  /**
   * The knee is worked out in a local frame and then rotated into place: along the hip-ankle line
   * it sits at half the distance d, and across it at sqrt(segLngth² − d²), scaled by bendFactor (a
   * negative value bends to the other side). Example: hip (0,0), ankle (2,0) and segLngth √2 give
   * d=1, an offset of −1 and ang=π/2, which returns the knee (1,1).
   */
  static public CGPoint getKneeCoords2D(CGPoint hipCoords, CGPoint ankleCoords, double segLngth, double bendFactor) {
    double dx = ankleCoords.x - hipCoords.x;
    double dz = ankleCoords.y - hipCoords.y;
    double ang = Math.PI / 2 - Math.atan2(dz, dx);
    double d = Math.sqrt(dx * dx + dz * dz) / 2;
    dx = -Math.sqrt(segLngth * segLngth - d * d) * bendFactor;
    dz = d;
    // segment too short to reach: keep the knee on the line
    if (Double.isNaN(dx)) {
      dx = 0;
    }
    
    // This rotates the local (across, along) offset by ang back into the hip's frame; with a zero
    // across offset the result is the hip-ankle midpoint.
    return Point2d.getTempPoint(hipCoords.x + Math.cos(ang) * dx + Math.sin(ang) * dz, hipCoords.y + Math.cos(ang) * dz - Math.sin(ang) * dx);
  }
  
  
  /**
   * Each point here is a blank placeholder: the four-point path is for configLimbBezier and the
   * six-point one is for configLimbBezierWithAnkle, which index into these points directly.
   */
  static public BezierPath getEmptyLimbBezier() {
    return new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[] {new BezierPathPoint(), new BezierPathPoint(), new BezierPathPoint(), new BezierPathPoint() }));
  }
  static public BezierPath getEmptyLimbBezierWithAnkle() {
    return new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[] {new BezierPathPoint(), new BezierPathPoint(), new BezierPathPoint(), new BezierPathPoint(), new BezierPathPoint(), new BezierPathPoint() }));
  }
  /**
   * Hip and foot are the ends, and the two points blended toward the knee by kneeBendFrac carry
   * the corner. Their handles point along hip→knee and knee→foot with 2/3 of the mid-to-knee
   * distance, the factor that turns a quadratic control point at the knee into cubic handles.
   */
  static public BezierPath getLimbBezier(CGPoint hipPos, CGPoint kneePos, CGPoint footPos, double kneeBendFrac) {
    CGPoint midA = Point2d.blend(hipPos, kneePos, kneeBendFrac);
    CGPoint midB = Point2d.blend(footPos, kneePos, kneeBendFrac);
    double angA = Math.atan2(kneePos.y - hipPos.y, kneePos.x - hipPos.x);
    double angB = Math.atan2(footPos.y - kneePos.y, footPos.x - kneePos.x);
    double distA = Globals.pyt(kneePos.y - midA.y, kneePos.x - midA.x);
    double distB = Globals.pyt(midB.y - kneePos.y, midB.x - kneePos.x);
    BezierPathPoint midBezA = new BezierPathPoint(midA.x, midA.y);
    BezierPathPoint midBezB = new BezierPathPoint(midB.x, midB.y);
    CustomArray<BezierPathPoint> bezPoints = new CustomArray<BezierPathPoint>(new BezierPathPoint[] {new BezierPathPoint(hipPos.x, hipPos.y), midBezA, midBezB, new BezierPathPoint(footPos.x, footPos.y) });
    midBezA.setHandleLength(1, 2 * distA / 3);
    midBezB.setHandleLength(0, 2 * distB / 3);
    midBezA.setBezierAngle(angA);
    midBezB.setBezierAngle(angB);
    
    return new BezierPath(bezPoints, false);
  }
  /**
   * Same geometry as getLimbBezier, but it mutates the path's first four source points. rebuild
   * must come last so that the path picks up the new coordinates and handles.
   */
  static public void configLimbBezier(BezierPath limbBezier, CGPoint hipPos, CGPoint kneePos, CGPoint footPos, double kneeBendFrac) {
    CGPoint midA = Point2d.blend(hipPos, kneePos, kneeBendFrac);
    CGPoint midB = Point2d.blend(footPos, kneePos, kneeBendFrac);
    double angA = Math.atan2(kneePos.y - hipPos.y, kneePos.x - hipPos.x);
    double angB = Math.atan2(footPos.y - kneePos.y, footPos.x - kneePos.x);
    double distA = Globals.pyt(kneePos.y - midA.y, kneePos.x - midA.x);
    double distB = Globals.pyt(midB.y - kneePos.y, midB.x - kneePos.x);
    CustomArray<BezierPathPoint> bezPts = limbBezier.getSourcePoints();
    bezPts.get(0).setCoords(hipPos.x, hipPos.y);
    bezPts.get(1).setCoords(midA.x, midA.y);
    bezPts.get(2).setCoords(midB.x, midB.y);
    bezPts.get(3).setCoords(footPos.x, footPos.y);
    
    bezPts.get(1).setHandleLength(1, 2 * distA / 3);
    bezPts.get(2).setHandleLength(0, 2 * distB / 3);
    bezPts.get(1).setBezierAngle(angA);
    bezPts.get(2).setBezierAngle(angB);
    
    limbBezier.rebuild();
  }  
  /**
   * Six points: hip, a knee pair blended by kneeBendFrac, an ankle pair blended by ankleBendFrac,
   * and foot. Both shin points take the shin angle angB, so the curve leaves the knee bend and
   * enters the ankle bend along the knee-ankle line. The shin handles share distC.
   */
  static public void configLimbBezierWithAnkle(BezierPath limbBezier, CGPoint hipPos, CGPoint kneePos, CGPoint anklePos, CGPoint footPos, double kneeBendFrac, double ankleBendFrac) {
    CGPoint midA = Point2d.blend(hipPos, kneePos, kneeBendFrac);
    CGPoint midB = Point2d.blend(anklePos, kneePos, kneeBendFrac);
    CGPoint midC = Point2d.blend(kneePos, anklePos, ankleBendFrac);
    CGPoint midD = Point2d.blend(footPos, anklePos, ankleBendFrac);
    double angA = Math.atan2(kneePos.y - hipPos.y, kneePos.x - hipPos.x);
    double angB = Math.atan2(anklePos.y - kneePos.y, anklePos.x - kneePos.x);
    double angC = Math.atan2(footPos.y - anklePos.y, footPos.x - anklePos.x);
    double distA = Globals.pyt(kneePos.y - midA.y, kneePos.x - midA.x);
    double distB = Globals.pyt(midB.y - kneePos.y, midB.x - kneePos.x);
    double distC = Globals.pyt(midC.y - anklePos.y, midC.x - anklePos.x);
    double distD = Globals.pyt(midD.y - anklePos.y, midD.x - anklePos.x);
    CustomArray<BezierPathPoint> bezPts = limbBezier.getSourcePoints();
    bezPts.get(0).setCoords(hipPos.x, hipPos.y);
    bezPts.get(1).setCoords(midA.x, midA.y);
    bezPts.get(2).setCoords(midB.x, midB.y);
    bezPts.get(3).setCoords(midC.x, midC.y);
    bezPts.get(4).setCoords(midD.x, midD.y);
    bezPts.get(5).setCoords(footPos.x, footPos.y);
    
    bezPts.get(1).setHandleLength(1, 2 * distA / 3);
    bezPts.get(2).setHandleLength(0, 2 * distB / 3);
    bezPts.get(2).setHandleLength(1, 2 * distC / 3);
    bezPts.get(3).setHandleLength(0, 2 * distC / 3);
    bezPts.get(3).setHandleLength(1, 2 * distD / 3);
    bezPts.get(4).setHandleLength(0, 2 * distD / 3);
    bezPts.get(1).setBezierAngle(angA);
    bezPts.get(2).setBezierAngle(angB);
    bezPts.get(3).setBezierAngle(angB);
    bezPts.get(4).setBezierAngle(angC);
    
    limbBezier.rebuild();
  }
  
  
  static public Point3d getKneeCoords3D(Point3d hipCoords, Point3d ankleCoords, double segLngth) {return getKneeCoords3D(hipCoords, ankleCoords, segLngth, 1);}
  /**
   * Works like getKneeCoords2D but only in x/z. Only the horizontal hip-ankle distance limits the
   * reach, and the knee's y is the average of the hip and ankle y. dir chooses the bend side.
   */
  static public Point3d getKneeCoords3D(Point3d hipCoords, Point3d ankleCoords, double segLngth, int dir) {
    double dx = ankleCoords.x - hipCoords.x;
    double dz = ankleCoords.z - hipCoords.z;
    double ang = Math.PI / 2 - Math.atan2(dz, dx);
    double d = Math.sqrt(dx * dx + dz * dz) / 2;
    dx = -Math.sqrt(segLngth * segLngth - d * d) * dir;
    dz = d;
    // segment too short to reach: keep the knee on the line
    if (Double.isNaN(dx)) {
      dx = 0;
    }
    return Point3d.getTempPoint(hipCoords.x + Math.cos(ang) * dx + Math.sin(ang) * dz, (hipCoords.y + ankleCoords.y) / 2, hipCoords.z + Math.cos(ang) * dz - Math.sin(ang) * dx);
  }
  
  
  static public void renderCurvedLeg(Graphics g, ThreeDeePoint hip, ThreeDeePoint knee, ThreeDeePoint ankle, double kneeRatio, int numPts) {
    // (hip + knee·kneeRatio)/(1+kneeRatio) is a weighted average. kneeRatio 3 puts the point 3/4
    // of the way to the knee, and 1 puts it at the midpoint.
    CGPoint kneeCvPt = Point2d.scale(Point2d.add(hip.vPoint(), Point2d.scale(knee.vPoint(), kneeRatio)), 1 / (1 + kneeRatio));
    CGPoint ankleCvPt = Point2d.scale(Point2d.add(ankle.vPoint(), Point2d.scale(knee.vPoint(), kneeRatio)), 1 / (1 + kneeRatio));
    CGPoint kneePt = knee.vPoint();
    g.moveTo(hip.vx, hip.vy);
    g.lineTo(kneeCvPt.x, kneeCvPt.y);
    // Both inner controls sit on the knee, so the curve bows toward the knee and joins the two
    // straight pieces at the curve points.
    drawBezier(g, kneeCvPt, kneePt, kneePt, ankleCvPt, numPts);
    g.lineTo(ankle.vx, ankle.vy);
  }
  static private void drawBezier(Graphics g, CGPoint ptA, CGPoint ptB, CGPoint ptC, CGPoint ptD, int numPts) {
    BezierSegment bez = new BezierSegment(ptA, ptB, ptC, ptD);
    for (int n = 0; n < numPts; n++) {
      // Samples t = 1/numPts up to 1 and skips t=0 because the pen already rests at ptA. For
      // numPts 4 that is t=0.25, 0.5, 0.75, 1. A numPts of zero or less draws nothing.
      CGPoint pt = bez.getValue((n + 1) / (double) numPts);
      g.lineTo(pt.x, pt.y);
    }
  }
  
  
  static public BezierSegment getCurvedLegBezierSegment(ThreeDeePoint hip, ThreeDeePoint knee, ThreeDeePoint ankle, double kneeRatio) {
    CGPoint kneeCvPt = Point2d.scale(Point2d.add(hip.vPoint(), Point2d.scale(knee.vPoint(), kneeRatio)), 1 / (1 + kneeRatio));
    CGPoint ankleCvPt = Point2d.scale(Point2d.add(ankle.vPoint(), Point2d.scale(knee.vPoint(), kneeRatio)), 1 / (1 + kneeRatio));
    CGPoint kneePt = knee.vPoint();
    // This is the same curved middle piece that renderCurvedLeg draws, returned without the
    // straight hip and ankle pieces.
    return new BezierSegment(kneeCvPt, kneePt, kneePt, ankleCvPt);
  }
  
  
}
