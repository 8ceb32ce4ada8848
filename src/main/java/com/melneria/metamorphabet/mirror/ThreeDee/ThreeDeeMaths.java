/*
 * Computes screen-space tangent points between points, circles and squished discs, plus a few
 * projection and polygon helpers. The ThreeDee wrappers read each anchor's projected vx/vy and
 * scale the radius by the anchor's depth. They then pass plain 2D values to the coordinate-level
 * methods, which use Maths.findTangent for a tangent relative to a circle centred at the origin.
 * Discs are rotated into their own frame and divided by their squish so that circle maths applies,
 * then mapped back. Circle-to-circle tangents reduce to a point-to-circle tangent against a helper
 * circle whose radius is the difference of the two radii.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeMaths {

  public ThreeDeeMaths() {
    if (getClass() == ThreeDeeMaths.class) {
      initializeThreeDeeMaths();
    }
  }

  protected void initializeThreeDeeMaths() {}




  /**
   * Uses projected screen positions and the disc radius scaled by the disc's depth, then copies
   * the result into a further temp point.
   */
  public static CGPoint getTangentPointToDiscThreeDee(ThreeDeePoint pt, ThreeDeeDisc disc, int side) {
    CGPoint rtnPt = getTangentPointToDisc(Point2d.getTempPoint(pt.vx, pt.vy), Point2d.getTempPoint(disc.anchorPoint.vx, disc.anchorPoint.vy), disc.r * disc.getDepth(), disc.squish, disc.rote, side);
    return Point2d.getTempPoint(rtnPt.x, rtnPt.y);
  }



  public static PointPair getTangentsPointToDiscThreeDee(ThreeDeePoint pt, ThreeDeeDisc disc) {
    return new PointPair(getTangentPointToDisc(Point2d.getTempPoint(pt.vx, pt.vy), Point2d.getTempPoint(disc.anchorPoint.vx, disc.anchorPoint.vy), disc.r * disc.getDepth(), disc.squish, disc.rote, -1),
                   getTangentPointToDisc(Point2d.getTempPoint(pt.vx, pt.vy), Point2d.getTempPoint(disc.anchorPoint.vx, disc.anchorPoint.vy), disc.r * disc.getDepth(), disc.squish, disc.rote, 1));
  }


  /**
   * The point is taken relative to the disc centre and rotated by -discRote into the disc's frame.
   * Dividing x by |squish| there turns the squished disc into a circle of radius discR. The circle
   * tangent is then stretched back by |squish|, rotated by +discRote and moved back to the disc
   * centre; side picks one of the two tangents.
   */
  public static CGPoint getTangentPointToDisc(CGPoint ptCoords, CGPoint discCoords, double discR, double discSquish, double discRote, int side) {
    double dx = ptCoords.x - discCoords.x;
    double dy = ptCoords.y - discCoords.y;

    double ang = discRote;
    double csR = Math.cos(ang),
           snR = Math.sin(ang);
    // (tx, ty) is (dx, dy) rotated by -ang, so the disc's squish axis lines up with x.
    double tx = dx * csR + dy * snR,
           ty = dy * csR - dx * snR;

    double sq = Math.abs(discSquish);
    CGPoint rawPt = Maths.findTangent(tx / sq, ty, discR, side);
    CGPoint rtnPt = Point2d.getTempPoint(rawPt.x, rawPt.y);
    rtnPt.x *= sq;
    //now rotate back to normal
    double rx = rtnPt.x,
           ry = rtnPt.y;
    double ncsR = Math.cos(-ang),
           nsnR = Math.sin(-ang);
    // Rotating by -(-ang) undoes the earlier rotation, returning the tangent to screen
    // orientation.
    rtnPt.x = rx * ncsR + ry * nsnR;
    rtnPt.y = ry * ncsR - rx * nsnR;

    //add discCoords back
    rtnPt.x += discCoords.x;
    rtnPt.y += discCoords.y;
    return rtnPt;
  }

  /**
   * pointA uses side -1 and pointB uses side 1.
   */
  public static PointPair getTangentPointsToDisc(CGPoint ptCoords, CGPoint discCoords, double discR, double discSquish, double discRote) {
    return new PointPair(getTangentPointToDisc(ptCoords, discCoords, discR, discSquish, discRote, -1),
                         getTangentPointToDisc(ptCoords, discCoords, discR, discSquish, discRote, 1));
  }





  public static CGPoint getTangentPointToCircleThreeDee(ThreeDeePoint pt, ThreeDeeCircle circ, int side) {
    CGPoint rtnPt = getTangentPointToCircle(Point2d.getTempPoint(pt.vx, pt.vy), Point2d.getTempPoint(circ.anchorPoint.vx, circ.anchorPoint.vy), circ.r * circ.getDepth(), side);
    return Point2d.getTempPoint(rtnPt.x, rtnPt.y);
  }


  //side is either -1 or 1
  public static CGPoint getTangentPointToCircle(CGPoint ptCoords, CGPoint circCoords, double circR, int side) {
    // The point is passed relative to the circle centre, and findTangent's relative result is
    // shifted back by that centre.
    double dx = ptCoords.x - circCoords.x;
    double dy = ptCoords.y - circCoords.y;
    CGPoint rawPt1 = Maths.findTangent(dx, dy, circR, side);
    //rawPt1 is the relative position of the tangent between pt and circCoords
    return Point2d.getTempPoint(circCoords.x + rawPt1.x, circCoords.y + rawPt1.y);
  }




  /**
   * Radii are scaled by each circle's depth so that they match the projected screen positions.
   */
  public static PointPair getTangentCircleToCircleThreeDee(ThreeDeeCircle circ1, ThreeDeeCircle circ2, int side) {
    return getTangentCircleToCircle(Point2d.getTempPoint(circ1.anchorPoint.vx, circ1.anchorPoint.vy), circ1.r * circ1.getDepth(), Point2d.getTempPoint(circ2.anchorPoint.vx, circ2.anchorPoint.vy), circ2.r * circ2.getDepth(), side);
  }


  public static PointPair getApproxTangentDiscToDiscThreeDee(ThreeDeeDisc discA, ThreeDeeDisc discB, int side) {
    //approximates by stretching both discs by their average squish, taking the circle tangent, then squishing back
    CGPoint ptA = discA.anchorPoint.vPoint();
    CGPoint ptB = discB.anchorPoint.vPoint();
    double rA = discA.r * discA.anchorPoint.depth,
           rB = discB.r * discB.anchorPoint.depth;
    double sqA = Math.abs(discA.squish),
           sqB = Math.abs(discB.squish);
    // Both discs are stretched by one shared squish so that one circle tangent can serve both;
    // each end is then squished back with its own disc's squish.
    double avgSq = (sqA + sqB) / 2;
    CGPoint stretchPtA = Point2d.scale(ptA, 1 / avgSq),
            stretchPtB = Point2d.scale(ptB, 1 / avgSq);
    PointPair stretchedTan = getTangentCircleToCircle(stretchPtA, rA, stretchPtB, rB, side);
    double angBetween = Globals.blendAngles(discA.rote, discB.rote, .5);
    // The tangent point's offset from its stretched centre is rotated by -angBetween, x-scaled by
    // this disc's squish, rotated back and added to the unstretched centre; match stores the
    // result into the existing point.
    stretchedTan.pointA = Point2d.match(stretchedTan.pointA, Point2d.add(ptA, Point2d.rotate(Point2d.scaleX(Point2d.rotate(Point2d.subtract(stretchedTan.pointA, stretchPtA), -angBetween), sqA), angBetween)));
    stretchedTan.pointB = Point2d.match(stretchedTan.pointB, Point2d.add(ptB, Point2d.rotate(Point2d.scaleX(Point2d.rotate(Point2d.subtract(stretchedTan.pointB, stretchPtB), -angBetween), sqB), angBetween)));
    return stretchedTan;
  }



  public static PointPair getComplementaryTangentDiscToDiscThreeDee(ThreeDeeDisc discA, ThreeDeeDisc discB, PointPair tanPts) {
    Globals.trace("WARNING: ThreeDeeMaths.getComplementaryTangentDiscToDiscThreeDee may be faulty!");
    CGPoint ptA = discA.anchorPoint.vPoint();
    CGPoint ptB = discB.anchorPoint.vPoint();
    // Each tangent point is mirrored across the line joining the two anchors: its offset is
    // rotated into that line's frame, y is negated, and the offset is rotated back.
    double angBetween = Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x);
    return new PointPair(
                                    Point2d.add(Point2d.rotate(Point2d.scaleY(Point2d.rotate(Point2d.subtract(tanPts.pointA, ptA), -angBetween), -1), angBetween), ptA),
                                    Point2d.add(Point2d.rotate(Point2d.scaleY(Point2d.rotate(Point2d.subtract(tanPts.pointB, ptB), -angBetween), -1), angBetween), ptB));
  }







  /**
   * The tangent from circle 1's centre to a helper circle of radius circ2R - circ1R around circle
   * 2 gives a relative vector, and dividing it by ratio1 or ratio2 places it on each circle.
   * Example: r1=10, r2=30 gives a helper radius of 20, ratio1=2 and ratio2=2/3, so an offset of
   * length 20 becomes 10 from centre 1 and 30 from centre 2.
   */
  public static PointPair getTangentCircleToCircle(CGPoint circ1Coords, double circ1R, CGPoint circ2Coords, double circ2R, int side) {
    // Equal radii would make the helper radius and both ratios zero, and the later divisions would
    // blow up, so circle 1 is nudged by .001.
    if (Math.abs(circ1R - circ2R) < .001) {
      circ1R = circ2R + .001; //we can't really gauge angle perfect agreement
    }
    CGPoint tanData = getTangentPointToCircle(circ1Coords, circ2Coords, circ2R - circ1R, side);
    tanData.x -= circ2Coords.x;
    tanData.y -= circ2Coords.y;
    double ratio1 = (circ2R - circ1R) / circ1R;
    double ratio2 = (circ2R - circ1R) / circ2R;
    return new PointPair(Point2d.getTempPoint(circ1Coords.x + tanData.x / ratio1, circ1Coords.y + tanData.y / ratio1),
                         Point2d.getTempPoint(circ2Coords.x + tanData.x / ratio2, circ2Coords.y + tanData.y / ratio2));
  }

  /**
   * Swaps the two ends and mirrors each one about the line through circ1Coords at reflectAng,
   * which yields the opposite external tangent.
   */
  public static PointPair reflectTangentPair(CGPoint circ1Coords, CGPoint circ2Coords, PointPair tanPair) {
    double reflectAng = Globals.getAngleBetweenPoints(circ2Coords, circ1Coords); //the connecting angle between the two points
    double cosReflect = Math.cos(reflectAng),
           sinReflect = Math.sin(reflectAng);
    return new PointPair(reflectPoint(circ1Coords, tanPair.pointB, cosReflect, sinReflect),
                         reflectPoint(circ1Coords, tanPair.pointA, cosReflect, sinReflect));
  }
  private static CGPoint reflectPoint(CGPoint circ1Coords, CGPoint tanPt, double cosReflect, double sinReflect) {
    double dx = tanPt.x - circ1Coords.x,
           dy = tanPt.y - circ1Coords.y;
    // Rotates the offset by -reflectAng and negates y; the return line then rotates the offset
    // back by +reflectAng and re-adds circ1Coords.
    CGPoint diffPt = Point2d.getTempPoint(dx * cosReflect + dy * sinReflect,
                                          -(dy * cosReflect - dx * sinReflect));
    return Point2d.getTempPoint(circ1Coords.x + diffPt.x * cosReflect - diffPt.y * sinReflect,
                                circ1Coords.y + diffPt.y * cosReflect + diffPt.x * sinReflect);
  }


  /**
   * Uses the same helper-circle construction as getTangentCircleToCircle but returns only the
   * direction of the relative tangent vector.
   */
  public static double getTangentAngleCircleToCircle(CGPoint circ1Coords, double circ1R, CGPoint circ2Coords, double circ2R, int side) {
    if (Math.abs(circ1R - circ2R) < .001) {
      circ1R = circ2R + .001; //we can't really gauge angle perfect agreement
    }
    CGPoint tanData = Maths.findTangent(circ1Coords.x - circ2Coords.x, circ1Coords.y - circ2Coords.y, circ2R - circ1R, side);
    return Math.atan2(tanData.y, tanData.x);
  }


  /**
   * Inverts a projection with scale perspex/py, so px = vx*py/perspex and pz = -vy*py/perspex.
   * Example: perspex 500, py 1000 and vx 50 give d 0.5 and px 100.
   */
  public static Point3d getThreeDeeFromTwoDeeWithPy(double perspex, double vx, double vy, double py) {
    double d = perspex / py;
    double px = vx / d,
           pz = -vy / d;
    return Point3d.getTempPoint(px, py, pz);
  }


  public static Point3d getThreeDeeFromTwoDeeWithPz(double perspex, double vx, double vy, double pz) {
    double d = -pz / vy;
    // A negative or infinite scale (for example vy 0 with -pz positive) is clamped to 999999,
    // which pushes the point far away instead of behind the viewer.
    if (d < 0 || d == Double.POSITIVE_INFINITY) {
      d = 999999;
    }
    double py = d * perspex,
           px = d * vx;
    return Point3d.getTempPoint(px, py, pz);
  }




  /**
   * Averages the local x/y/z rather than projected values by adding coordinate/count for each
   * point. An empty set returns (0,0,0), because the loop never divides.
   */
  public static Vector3D getAverageLocalCoords(CustomArray<ThreeDeePoint> ptSet) {
    int count = ptSet.getLength();
    Vector3D avgCoords = new Vector3D(0, 0, 0);
    for (int i = 0; i < count; i++) {
      ThreeDeePoint pt = ptSet.get(i);
      avgCoords.x += pt.x / count;
      avgCoords.y += pt.y / count;
      avgCoords.z += pt.z / count;
    }

    return avgCoords;
  }






  /**
   * Runs a shoelace-style sum over projected vx/vy, with the modulo closing the polygon from the
   * last point back to the first. A positive sum gives 1; zero area, including an empty array,
   * gives -1.
   */
  public static int getWindingDir(CustomArray<ThreeDeePoint> arr) {
    int count = arr.getLength();
    double area = 0;
    for (int n = 0; n < count; n++) {
      int next = (n + 1) % count;
      area += (arr.get(n).vx + arr.get(next).vx) * (arr.get(n).vy - arr.get(next).vy);
    }
    return (area > 0) ? 1 : -1;
  }


  /**
   * The same calculation as getTangentCircleToCircle, but the results are written into pointPair
   * through match instead of returning a new pair.
   */
  public static void configPointPairTangentCircleToCircle(CGPoint circ1Coords, double circ1R, CGPoint circ2Coords, double circ2R, int side, PointPair pointPair) {
    if (Math.abs(circ1R - circ2R) < .001) {
      circ1R = circ2R + .001; //we can't really gauge angle perfect agreement
    }
    CGPoint tanData = getTangentPointToCircle(circ1Coords, circ2Coords, circ2R - circ1R, side);
    tanData.x -= circ2Coords.x;
    tanData.y -= circ2Coords.y;
    double ratio1 = (circ2R - circ1R) / circ1R;
    double ratio2 = (circ2R - circ1R) / circ2R;
    pointPair.pointA = Point2d.match(pointPair.pointA, Point2d.getTempPoint(circ1Coords.x + tanData.x / ratio1, circ1Coords.y + tanData.y / ratio1));
    pointPair.pointB = Point2d.match(pointPair.pointB, Point2d.getTempPoint(circ2Coords.x + tanData.x / ratio2, circ2Coords.y + tanData.y / ratio2));
  }

  /**
   * Always computes side 1 into pairA. pairB is pairA mirrored through each centre (centre -
   * (tangent - centre)), which gives the point diametrically opposite on each circle.
   */
  public static void configTangentPairsCircleToCircleThreeDee(ThreeDeeCircle circ1, ThreeDeeCircle circ2, PointPair pairA, PointPair pairB) {
    CGPoint circ1Coords = circ1.anchorPoint.vPoint();
    CGPoint circ2Coords = circ2.anchorPoint.vPoint();
    configPointPairTangentCircleToCircle(circ1Coords, circ1.r * circ1.anchorPoint.depth, circ2Coords, circ2.r * circ2.anchorPoint.depth, 1, pairA);
    pairB.pointA = Point2d.match(pairB.pointA, Point2d.subtract(circ1Coords, Point2d.subtract(pairA.pointA, circ1Coords)));
    pairB.pointB = Point2d.match(pairB.pointB, Point2d.subtract(circ2Coords, Point2d.subtract(pairA.pointB, circ2Coords)));
  }
  public static void configTangentPairsCircleToCircle(CGPoint circ1Coords, double circ1R, CGPoint circ2Coords, double circ2R, PointPair pairA, PointPair pairB) {
    configPointPairTangentCircleToCircle(circ1Coords, circ1R, circ2Coords, circ2R, 1, pairA);
    pairB.pointA = Point2d.match(pairB.pointA, Point2d.subtract(circ1Coords, Point2d.subtract(pairA.pointA, circ1Coords)));
    pairB.pointB = Point2d.match(pairB.pointB, Point2d.subtract(circ2Coords, Point2d.subtract(pairA.pointB, circ2Coords)));
  }
}
