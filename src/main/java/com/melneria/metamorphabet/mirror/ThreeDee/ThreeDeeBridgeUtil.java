/*
 * Static helpers that outline the band joining two projected round shapes by tracing tangent lines
 * between them into a Graphics path. The disc variants stretch positions along the disc's rotated
 * axis so the tangent is taken between plain circles, squash the tangent points back, and mirror
 * them across the disc axis to get the far edge. The circle variants use straight tangents or
 * cubic curves whose control points are tangent points on intermediate control circles. Only the
 * segment-break method begins a fill and none ends one, so callers set up and close the fill
 * around the other methods.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeBridgeUtil {

  public ThreeDeeBridgeUtil() {
    // Runs the initializer only for an exact instance, so a subclass can call its own initializer
    // without this one running first.
    if (getClass() == ThreeDeeBridgeUtil.class) {
      initializeThreeDeeBridgeUtil();
    }
  }

  protected void initializeThreeDeeBridgeUtil() {}

  /**
   * Projected radius is r times the disc's depth; discA's squish and rotation are used for both
   * discs, so the two are treated as sharing one orientation.
   */
  public static void bridgeDiscs(Graphics g, ThreeDeeDisc discA, ThreeDeeDisc discB) {
    CGPoint posA = discA.anchorPoint.vPoint();
    CGPoint posB = discB.anchorPoint.vPoint();
    double radA = discA.getDepth() * discA.r;
    double radB = discB.getDepth() * discB.r;
    double sq = discA.squish;
    double rote = discA.rote;
    bridgeDiscsData(g, posA, posB, radA, radB, sq, rote);
  }
  
  /**
   * Positions are stretched along the rotated X axis by 1/sq, negated when radA > radB (sq 0.5,
   * radA 10, radB 5 gives -2), and rote is subtracted from the resulting angle to express it
   * relative to the disc's axis.
   */
  public static double getTangentAngleBetweenDiscs(CGPoint posA, CGPoint posB, double radA, double radB, double sq, double rote, int side) {
    double posMultiplier = 1 / sq * ((radA > radB)?-1:1);
    CGPoint transPosA = Point2d.rotate(Point2d.scaleX(Point2d.rotate(posA, -rote), posMultiplier), rote);
    CGPoint transPosB = Point2d.rotate(Point2d.scaleX(Point2d.rotate(posB, -rote), posMultiplier), rote);
    return ThreeDeeMaths.getTangentAngleCircleToCircle(transPosA, radA, transPosB, radB, side) - rote;
  }
  
  public static void bridgeDiscsData(Graphics g, CGPoint posA, CGPoint posB, double radA, double radB, double sq, double rote) {
    // A zero squish becomes .0001, giving a multiplier of 10000 instead of an infinite one; sq 0.5
    // gives 2, doubling distances along the disc's rotated X axis while radii stay unchanged, so
    // the tangent is taken between true circles in the stretched space.
    double posMultiplier = 1 / ((sq == 0)?.0001:sq);
    CGPoint transPosA = squashAndRotePoint(posA, rote, posMultiplier, true);
    CGPoint transPosB = squashAndRotePoint(posB, rote, posMultiplier, true);
    // Side 1 selects one of the outer tangents; the rest of this method treats pointA as lying on
    // A's circle and pointB on B's.
    PointPair tanArr = ThreeDeeMaths.getTangentCircleToCircle(transPosA, radA, transPosB, radB, 1);
    // Scaling by 1/posMultiplier, which is sq again, undoes the stretch and returns the tangent
    // points to unstretched space.
    CGPoint ptA0 = squashAndRotePoint(tanArr.pointA, rote, 1 / posMultiplier, true);
    CGPoint ptB0 = squashAndRotePoint(tanArr.pointB, rote, 1 / posMultiplier, true);
    // The far corner is the near tangent point reflected about the disc's rotated X axis through
    // its own center, by negating the rotated Y part of its offset; with rote 0, an offset (3, 4)
    // from posA becomes (3, -4).
    CGPoint ptA1 = Point2d.add(squashAndRotePoint(Point2d.subtract(ptA0, posA), rote, -1, false), posA);
    CGPoint ptB1 = Point2d.add(squashAndRotePoint(Point2d.subtract(ptB0, posB), rote, -1, false), posB);
    // Traces the quadrilateral A near, B near, B far, A far.
    g.moveTo(ptA0.x, ptA0.y);
    g.lineTo(ptB0.x, ptB0.y);
    g.lineTo(ptB1.x, ptB1.y);
    g.lineTo(ptA1.x, ptA1.y);
  }
  
  // Rotates the point by -rote, scales one axis by mult, then rotates it back.
  public static CGPoint squashAndRotePoint(CGPoint pt, double rote, double mult, boolean axisX) {
    double ix = pt.x;
    double iy = pt.y;
    double cosRote = Math.cos(rote);
    double sinRote = Math.sin(rote);
    // These two lines rotate by -rote: with rote π/2, point (0, 1) becomes (1, 0); scaling X by 2
    // gives (2, 0), and the inverse rotation below yields (0, 2), so only the component along the
    // chosen rotated axis changes.
    double roteX = ix * cosRote + iy * sinRote;
    double roteY = iy * cosRote - ix * sinRote;
    if (axisX) {
      roteX *= mult;
    } else {
      roteY *= mult;
    }
    double finalX = roteX * cosRote - roteY * sinRote;
    double finalY = roteY * cosRote + roteX * sinRote;
    return Point2d.getTempPoint(finalX, finalY);
  }

  /**
   * Computes the same four corners as bridgeDiscs with bridgeDiscsData, but stores them at indices
   * 0 to 3 in tracing order instead of drawing them.
   */
  public static PointArray getBridgeDiscData(ThreeDeeDisc discA, ThreeDeeDisc discB) {
    CGPoint posA = discA.anchorPoint.vPoint();
    CGPoint posB = discB.anchorPoint.vPoint();
    double radA = discA.getDepth() * discA.r;
    double radB = discB.getDepth() * discB.r;
    double sq = discA.squish;
    double rote = discA.rote;
    // The guard changes only the local copy of the squish, not the disc.
    if (sq == 0) {
      sq = .0001;
    }
    double posMultiplier = 1 / sq;
    CGPoint transPosA = squashAndRotePoint(posA, rote, posMultiplier, true);
    CGPoint transPosB = squashAndRotePoint(posB, rote, posMultiplier, true);
    PointPair tanArr = ThreeDeeMaths.getTangentCircleToCircle(transPosA, radA, transPosB, radB, 1);
    CGPoint ptA0 = squashAndRotePoint(tanArr.pointA, rote, 1 / posMultiplier, true);
    CGPoint ptB0 = squashAndRotePoint(tanArr.pointB, rote, 1 / posMultiplier, true);
    CGPoint ptA1 = Point2d.add(squashAndRotePoint(Point2d.subtract(ptA0, posA), rote, -1, false), posA);
    CGPoint ptB1 = Point2d.add(squashAndRotePoint(Point2d.subtract(ptB0, posB), rote, -1, false), posB);

    PointArray rtnArr = new PointArray();
    rtnArr.set(0, ptA0);
    rtnArr.set(1, ptB0);
    rtnArr.set(2, ptB1);
    rtnArr.set(3, ptA1);
    return rtnArr;
  }



  /**
   * Swapping the circles in the same side-1 tangent call gives the edge the path uses as the
   * opposite side, with pointA then on circB, so the outline runs A to B along one side and B back
   * to A along the other.
   */
  public static void bridgeCircleToCircleSimple(Graphics g, ThreeDeeCircle circA, ThreeDeeCircle circB) {
    PointPair tanPtsLeft = ThreeDeeMaths.getTangentCircleToCircleThreeDee(circA, circB, 1);
    PointPair tanPtsRight = ThreeDeeMaths.getTangentCircleToCircleThreeDee(circB, circA, 1);
    g.moveTo(tanPtsLeft.pointA.x, tanPtsLeft.pointA.y);
    g.lineTo(tanPtsLeft.pointB.x, tanPtsLeft.pointB.y);
    g.lineTo(tanPtsRight.pointA.x, tanPtsRight.pointA.y);
    g.lineTo(tanPtsRight.pointB.x, tanPtsRight.pointB.y);
  }


  /**
   * Each side is a cubic curve from a tangent point on one end circle to a tangent point on the
   * other, using the tangent points on controlA and controlB as its two control points.
   */
  public static void bridgeCircleToCircleWithControls(Graphics g, ThreeDeeCircle circA, ThreeDeeCircle controlA, ThreeDeeCircle controlB, ThreeDeeCircle endCirc) {
    PointPair tanPtsLeftA = ThreeDeeMaths.getTangentCircleToCircleThreeDee(circA, controlA, 1);
    PointPair tanPtsLeftB = ThreeDeeMaths.getTangentCircleToCircleThreeDee(controlB, endCirc, 1);
    PointPair tanPtsRightA = ThreeDeeMaths.getTangentCircleToCircleThreeDee(endCirc, controlB, 1);
    PointPair tanPtsRightB = ThreeDeeMaths.getTangentCircleToCircleThreeDee(controlA, circA, 1);
    g.moveTo(tanPtsLeftA.pointA.x, tanPtsLeftA.pointA.y);
    g.cubicCurveTo(tanPtsLeftA.pointB.x, tanPtsLeftA.pointB.y, tanPtsLeftB.pointA.x, tanPtsLeftB.pointA.y, tanPtsLeftB.pointB.x, tanPtsLeftB.pointB.y);
    // A straight segment at endCirc joins the outgoing curve to the return curve toward circA.
    g.lineTo(tanPtsRightA.pointA.x, tanPtsRightA.pointA.y);
    g.cubicCurveTo(tanPtsRightA.pointB.x, tanPtsRightA.pointB.y, tanPtsRightB.pointA.x, tanPtsRightB.pointA.y, tanPtsRightB.pointB.x, tanPtsRightB.pointB.y);
  }

  /**
   * Sizes each circle as r times its anchor depth, then builds one control circle per end by
   * blending that end's position and radius with the shared control circle by fracA or fracB.
   */
  public static void bridgeCircleToCircleWithControlAndRatios(Graphics g,
          ThreeDeeCircle circA, ThreeDeeCircle control,
          ThreeDeeCircle circB, double fracA, double fracB) {
    double dpthA = circA.anchorPoint.depth;
    double dpthB = circB.anchorPoint.depth;
    double dpthControl = control.anchorPoint.depth;

    CGPoint ptA = circA.anchorPoint.vPoint();
    double radA = circA.r * dpthA;
    CGPoint ptB = circB.anchorPoint.vPoint();
    double radB = circB.r * dpthB;
    CGPoint ptControl = control.anchorPoint.vPoint();
    double radControl = control.r * dpthControl;

    CGPoint controlPtA = Point2d.blend(ptA, ptControl, fracA);
    double controlRadA = Globals.blendFloats(radA, radControl, fracA);
    CGPoint controlPtB = Point2d.blend(ptB, ptControl, fracB);
    double controlRadB = Globals.blendFloats(radB, radControl, fracB);

    PointPair tanPtsLeftA = ThreeDeeMaths.getTangentCircleToCircle(ptA, radA, controlPtA, controlRadA, 1);
    PointPair tanPtsLeftB = ThreeDeeMaths.getTangentCircleToCircle(controlPtB, controlRadB, ptB, radB, 1);
    PointPair tanPtsRightA = ThreeDeeMaths.getTangentCircleToCircle(ptB, radB, controlPtB, controlRadB, 1);
    PointPair tanPtsRightB = ThreeDeeMaths.getTangentCircleToCircle(controlPtA, controlRadA, ptA, radA, 1);
    g.moveTo(tanPtsLeftA.pointA.x, tanPtsLeftA.pointA.y);
    g.cubicCurveTo(tanPtsLeftA.pointB.x, tanPtsLeftA.pointB.y, tanPtsLeftB.pointA.x, tanPtsLeftB.pointA.y, tanPtsLeftB.pointB.x, tanPtsLeftB.pointB.y);
    g.lineTo(tanPtsRightA.pointA.x, tanPtsRightA.pointA.y);
    g.cubicCurveTo(tanPtsRightA.pointB.x, tanPtsRightA.pointB.y, tanPtsRightB.pointA.x, tanPtsRightB.pointA.y, tanPtsRightB.pointB.x, tanPtsRightB.pointB.y);
  }
  
  /**
   * Same curve construction as bridgeCircleToCircleWithControlAndRatios, but on raw positions and
   * radii with both blend fractions fixed at 2/3.
   */
  public static void bridgeCircleToCircleWithControlPrimitive(Graphics g,
          CGPoint posA, double radA,
          CGPoint ptControl, double radControl,
          CGPoint posB, double radB) {
    double blendFrac = 2/3.0;

    CGPoint controlPtA = Point2d.blend(posA, ptControl, blendFrac);
    double controlRadA = Globals.blendFloats(radA, radControl, blendFrac);
    CGPoint controlPtB = Point2d.blend(posB, ptControl, blendFrac);
    double controlRadB = Globals.blendFloats(radB, radControl, blendFrac);

    PointPair tanPtsLeftA = ThreeDeeMaths.getTangentCircleToCircle(posA, radA, controlPtA, controlRadA, 1);
    PointPair tanPtsLeftB = ThreeDeeMaths.getTangentCircleToCircle(controlPtB, controlRadB, posB, radB, 1);
    PointPair tanPtsRightA = ThreeDeeMaths.getTangentCircleToCircle(posB, radB, controlPtB, controlRadB, 1);
    PointPair tanPtsRightB = ThreeDeeMaths.getTangentCircleToCircle(controlPtA, controlRadA, posA, radA, 1);
    g.moveTo(tanPtsLeftA.pointA.x, tanPtsLeftA.pointA.y);
    g.cubicCurveTo(tanPtsLeftA.pointB.x, tanPtsLeftA.pointB.y, tanPtsLeftB.pointA.x, tanPtsLeftB.pointA.y, tanPtsLeftB.pointB.x, tanPtsLeftB.pointB.y);
    g.lineTo(tanPtsRightA.pointA.x, tanPtsRightA.pointA.y);
    g.cubicCurveTo(tanPtsRightA.pointB.x, tanPtsRightA.pointB.y, tanPtsRightB.pointA.x, tanPtsRightB.pointA.y, tanPtsRightB.pointB.x, tanPtsRightB.pointB.y);
  }
  
  /**
   * Splits one bridge into two halves meeting at a middle circle placed halfway between the two
   * blended control circles in position and radius. gA and gB are used without a null check; gC is
   * optional and, when given, receives a filled circle at the meeting point.
   */
  public static void bridgeCircleToCircleWithControlAndRatiosAndSegmentBreak(
          Graphics gA, Graphics gB, Graphics gC, int colr, 
          ThreeDeeCircle circA, ThreeDeeCircle control,
          ThreeDeeCircle circB, double fracA, double fracB) {
    double dpthA = circA.anchorPoint.depth;
    double dpthB = circB.anchorPoint.depth;
    double dpthControl = control.anchorPoint.depth;

    CGPoint ptA = circA.anchorPoint.vPoint();
    double radA = circA.r * dpthA;
    CGPoint ptB = circB.anchorPoint.vPoint();
    double radB = circB.r * dpthB;
    CGPoint ptControl = control.anchorPoint.vPoint();
    double radControl = control.r * dpthControl;

    CGPoint controlPtA = Point2d.blend(ptA, ptControl, fracA);
    double controlRadA = Globals.blendFloats(radA, radControl, fracA);
    CGPoint controlPtB = Point2d.blend(ptB, ptControl, fracB);
    double controlRadB = Globals.blendFloats(radB, radControl, fracB);
    
    CGPoint midPt = Point2d.blend(controlPtA, controlPtB, .5);
    double midRad = Globals.blendFloats(controlRadA, controlRadB, .5);
    gA.beginFill(colr);
    // Each half uses its blended control circle as the control for the primitive, which blends it
    // again at 2/3.
    bridgeCircleToCircleWithControlPrimitive(gA, ptA, radA, controlPtA, controlRadA, midPt, midRad);
    gB.beginFill(colr);
    bridgeCircleToCircleWithControlPrimitive(gB, ptB, radB, controlPtB, controlRadB, midPt, midRad);
    if (gC != null) {
      gC.beginFill(colr);
      gC.drawCircle(midPt.x, midPt.y, midRad);
    }
  }
  
  
  
  /**
   * Disc counterpart of bridgeCircleToCircleSimple, built on approximate disc tangents with the
   * same argument swap for the second side.
   */
  public static void bridgeDiscToDiscSimple(Graphics g, ThreeDeeDisc circA, ThreeDeeDisc circB) {
    PointPair tanPtsLeft = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(circA, circB, 1);
    PointPair tanPtsRight = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(circB, circA, 1);
    g.moveTo(tanPtsLeft.pointA.x, tanPtsLeft.pointA.y);
    g.lineTo(tanPtsLeft.pointB.x, tanPtsLeft.pointB.y);
    g.lineTo(tanPtsRight.pointA.x, tanPtsRight.pointA.y);
    g.lineTo(tanPtsRight.pointB.x, tanPtsRight.pointB.y);
  }

  /**
   * Disc counterpart of bridgeCircleToCircleWithControls, using approximate disc tangents.
   */
  public static void bridgeDiscToDiscWithControls(Graphics g, ThreeDeeDisc circA, ThreeDeeDisc controlA, ThreeDeeDisc controlB, ThreeDeeDisc endCirc) {
    PointPair tanPtsLeftA = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(circA, controlA, 1);
    PointPair tanPtsLeftB = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(controlB, endCirc, 1);
    PointPair tanPtsRightA = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(endCirc, controlB, 1);
    PointPair tanPtsRightB = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(controlA, circA, 1);
    g.moveTo(tanPtsLeftA.pointA.x, tanPtsLeftA.pointA.y);
    g.cubicCurveTo(tanPtsLeftA.pointB.x, tanPtsLeftA.pointB.y, tanPtsLeftB.pointA.x, tanPtsLeftB.pointA.y, tanPtsLeftB.pointB.x, tanPtsLeftB.pointB.y);
    g.lineTo(tanPtsRightA.pointA.x, tanPtsRightA.pointA.y);
    g.cubicCurveTo(tanPtsRightA.pointB.x, tanPtsRightA.pointB.y, tanPtsRightB.pointA.x, tanPtsRightB.pointA.y, tanPtsRightB.pointB.x, tanPtsRightB.pointB.y);
  }
}
