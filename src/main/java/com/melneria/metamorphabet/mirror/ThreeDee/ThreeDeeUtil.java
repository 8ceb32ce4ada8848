/*
 * Static helpers for ThreeDeePoint work. Some lay 2D shapes (Bezier samples, point sets, arcs)
 * onto a plane spanned by two axis vectors. Others invert the projection by binary search to turn
 * screen coordinates back into model space, and others run 2D tests (bounds, point-in-polygon,
 * winding) on projected vx/vy values. The screen-to-model search and traceBezierPath both use
 * Globals.tempThreeDeePoint as scratch, so each call overwrites its anchor and coordinates.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

@SuppressWarnings("unchecked")
public class ThreeDeeUtil {
  
  public ThreeDeeUtil() {
    // The initializer runs only when the exact class is ThreeDeeUtil, so subclasses skip it here.
    if (getClass() == ThreeDeeUtil.class) {
      initializeThreeDeeUtil();
    }
  }
  protected void initializeThreeDeeUtil() {
    
    
  }
  
  /**
   * Scales uniformly and offsets the clip so the projected point stays where it was. For example,
   * with vx = 100 and scl = 0.5, x becomes 50, and local x 100 lands at 50 + 100 * 0.5 = 100.
   */
  public static void scaleClipFromPoint(DisplayObject clip, ThreeDeePoint pt, double scl) {
    clip.setScaleX(scl);
    clip.setScaleY(scl);
    clip.setX(pt.vx * (1 - scl));
    clip.setY(pt.vy * (1 - scl));
  }
  /**
   * Rescales the (x, y, z) vector to length tMag. For example, (3, 4, 0) with tMag 10 has
   * magnitude 5, giving frac 2 and (6, 8, 0). A zero vector stays zero instead of dividing by
   * zero.
   */
  public static void setPointMag(ThreeDeePoint pt, double tMag) {
    double mag = Globals.pyt3(pt.x, pt.y, pt.z);
    if (mag == 0) {
      pt.scale(0);
    } else {
      double frac = tMag / mag;
      pt.scale(frac);
    }
  }
  
  public static CustomArray<ThreeDeePoint> copyPoint(CustomArray<ThreeDeePoint> ptArr) {
    CustomArray<ThreeDeePoint> rtnArr = new CustomArray();
    int length = ptArr.getLength();
    ThreeDeePoint pt;
    for (int n = 0; n < length; n++) {
      pt = ptArr.get(n);
      // Each copy is built from only the parent point and the x, y, z values.
      rtnArr.push(new ThreeDeePoint(pt.getParentPoint(), pt.x, pt.y, pt.z));
    }
    return rtnArr;
  }
  public static CustomArray<ThreeDeePoint> makePointArray(ThreeDeePoint aPt, int numPts) {
    CustomArray<ThreeDeePoint> rtnArr = new CustomArray();
    for (int n = 0; n < numPts; n++) {
      // Builds numPts separate ThreeDeePoint objects from aPt rather than pushing one shared
      // instance.
      rtnArr.push(new ThreeDeePoint(aPt));
    }
    return rtnArr;
  }
  /**
   * Places each 2D outline point on the plane: its x goes along axisX and its y along axisY, then
   * fuseInitCoords is called before the point is stored.
   */
  public static CustomArray<ThreeDeePoint> convertOutlintPointsTo3d(PointArray outlinePts, ThreeDeePoint aPt, Vector3D axisX, Vector3D axisY) {
    CustomArray<ThreeDeePoint> rtnArr = new CustomArray();
    int totalPts = outlinePts.length;
    CGPoint srcPt;
    ThreeDeePoint newPt;
    for (int n = 0; n < totalPts; n++) {
      srcPt = outlinePts.get(n);
      newPt = new ThreeDeePoint(aPt);
      newPt.setCoord(axisX, srcPt.x);
      newPt.setCoord(axisY, srcPt.y);
      newPt.fuseInitCoords();
      rtnArr.push(newPt);
    }
    return rtnArr;
  }
  
  public static CustomArray<ThreeDeePoint> getShapePointsFromBezierPathWithDensityArray(ThreeDeePoint aPt, BezierPath bezPath, PointDistroHandler ptsPerSeg, Vector3D axisX, Vector3D axisY) {
    // The PointDistroHandler decides how points are spread over the path's segments.
    PointArray outlinePts = BezierUtil.getPointsFromBezierPathWithPointDistro(bezPath, ptsPerSeg);
    return convertOutlintPointsTo3d(outlinePts, aPt, axisX, axisY);
  }
  
  
  public static CustomArray<ThreeDeePoint> getShapePointsFromWeightedBezierPath(ThreeDeePoint aPt, BezierPath bezPath, Vector3D axisX, Vector3D axisY) {
    PointArray outlinePts = BezierUtil.getPointsFromWeightedBezierPath(bezPath);
    return convertOutlintPointsTo3d(outlinePts, aPt, axisX, axisY);
  }
  
  
  public static CustomArray<ThreeDeePoint> getShapePointsFromBezierPath(ThreeDeePoint aPt, BezierPath bezPath, int ptsPerSeg, Vector3D axisX, Vector3D axisY) {
    // Defaults are normalized false and lockToCorners true.
    return getShapePointsFromBezierPath(aPt, bezPath, ptsPerSeg, axisX, axisY, false, true);
  }
  public static CustomArray<ThreeDeePoint> getShapePointsFromBezierPath(ThreeDeePoint aPt, BezierPath bezPath, int ptsPerSeg, Vector3D axisX, Vector3D axisY, boolean normalized) {
    return getShapePointsFromBezierPath(aPt, bezPath, ptsPerSeg, axisX, axisY, normalized, true);
  }
  public static CustomArray<ThreeDeePoint> getShapePointsFromBezierPath(ThreeDeePoint aPt, BezierPath bezPath, int ptsPerSeg, Vector3D axisX, Vector3D axisY, boolean normalized, boolean lockToCorners) {
    // initNormalize must run before sampling when normalized sampling is requested.
    if (normalized) bezPath.initNormalize();
    PointArray outlinePts = BezierUtil.getPointsFromBezierLoop(bezPath, ptsPerSeg, normalized, lockToCorners);
    return convertOutlintPointsTo3d(outlinePts, aPt, axisX, axisY);
  }
  
  public static CustomArray<ThreeDeePoint> getShapePointsFromPointSet(ThreeDeePoint aPt, PointSet ptSet, Vector3D axisX, Vector3D axisY) {
    return convertOutlintPointsTo3d(ptSet.getPoints(), aPt, axisX, axisY);
  }
  
  public static CustomArray<ThreeDeePoint> getPointsInArc(ThreeDeePoint aPt, double arcRad, double initAng, double endAng, int numPts, Vector3D axisX, Vector3D axisY) {
    CustomArray<ThreeDeePoint> rtnArr = new CustomArray();
    ThreeDeePoint pt;
    double ang;
    for (int n = 0; n < numPts; n++) {
      // Angles are in radians and run from initAng to endAng inclusive. For example, 0 to PI with
      // numPts 3 gives 0, PI/2 and PI.
      ang = initAng + (endAng - initAng) * n / (numPts - 1);
      pt = new ThreeDeePoint(aPt);
      // Unlike convertOutlintPointsTo3d, these points are not passed through fuseInitCoords.
      pt.setCoord(axisX, Math.cos(ang) * arcRad);
      pt.setCoord(axisY, Math.sin(ang) * arcRad);
      rtnArr.push(pt);
    }
    return rtnArr;
  }
  
  
  public static CGPoint getModelSpaceCoordsForZRotatedPlane(ThreeDeePoint systemAnchor, ThreeDeeTransform transform, CGPoint screenCoords) {
    // Defaults are seedX 0, seedZ 0 and flipZ false; yOffset is always 0, and only the solved x
    // and z come back, as a 2D point.
    return getModelSpaceCoordsForZRotatedPlane(systemAnchor, transform, screenCoords, 0, 0, false);
  }
  public static CGPoint getModelSpaceCoordsForZRotatedPlane(ThreeDeePoint systemAnchor, ThreeDeeTransform transform, CGPoint screenCoords, double seedX) {
    return getModelSpaceCoordsForZRotatedPlane(systemAnchor, transform, screenCoords, seedX, 0, false);
  }
  public static CGPoint getModelSpaceCoordsForZRotatedPlane(ThreeDeePoint systemAnchor, ThreeDeeTransform transform, CGPoint screenCoords, double seedX, double seedZ) {
    return getModelSpaceCoordsForZRotatedPlane(systemAnchor, transform, screenCoords, seedX, seedZ, false);
  }
  public static CGPoint getModelSpaceCoordsForZRotatedPlane(ThreeDeePoint systemAnchor, ThreeDeeTransform transform, CGPoint screenCoords, double seedX, double seedZ, boolean flipZ) {
    Point3d pt = get3dCoordsForZRotatedPlane(systemAnchor, transform, screenCoords, 0, seedX, seedZ, flipZ);
    return Point2d.getTempPoint(pt.x, pt.z);
  }
  
  /**
   * Fixes y at yOffset, binary-searches x until the projected vx matches screenCoords.x, then
   * holds that x and searches z to match vy. The tempThreeDeePoint is left anchored at
   * systemAnchor with the found x and the last z tried.
   */
  public static Point3d get3dCoordsForZRotatedPlane(ThreeDeePoint systemAnchor, ThreeDeeTransform transform, CGPoint screenCoords, double yOffset, double seedX, double seedZ, boolean flipZ) {
    Globals.tempThreeDeePoint.setAnchor(systemAnchor);
    Globals.tempThreeDeePoint.y = yOffset;
    
    // Steps of 1000, 500, 250 and so on over 14 passes reach roughly seed ± 1000, with a final
    // step of 1000 / 2^13, about 0.12.
    int numSteps = 14;
    
    //test for x
    double testAmtX = 1000;
    // Starting one step below the seed makes the first pass land exactly on seedX.
    double currX = seedX - testAmtX;
    int dir = 1;
    // The sign of the transformed x axis's x component picks the search direction, so a flipped
    // transform reverses which way x moves toward the target.
    int angleDir = transform.getValues(1, 0, 0).x > 0 ? 1 : - 1;
    
    
    
    CGPoint newCoords;
    for (int n = 0; n < numSteps; n++) {
      currX += dir * testAmtX;
      Globals.tempThreeDeePoint.x = currX;
      Globals.tempThreeDeePoint.customLocate(transform);
      newCoords = Globals.tempThreeDeePoint.vPoint();
      // The direction is taken from the point just tested and applies to the next, smaller step.
      dir = screenCoords.x - newCoords.x > 0 ? angleDir : -angleDir;
      testAmtX /= 2;
    }
    
    Globals.tempThreeDeePoint.x = currX;
    
    
    //test for z
    dir = 1;
    double testAmtZ = 1000;
    double currZ = seedZ - testAmtZ;
    double d;
    for (int n = 0; n < numSteps; n++) {
      currZ += dir * testAmtZ;
      Globals.tempThreeDeePoint.z = currZ;
      Globals.tempThreeDeePoint.customLocate(transform);
      newCoords = Globals.tempThreeDeePoint.vPoint();
      // With x fixed, d is positive when the projected y lies past the target, which makes the
      // next step increase z. No angleDir sign is applied here, unlike the x search.
      d = -(screenCoords.y - newCoords.y);
      dir = d > 0 ? 1 : -1;
      testAmtZ /= 2;
    }
    
    // flipZ negates only the returned z; the search itself ran on unflipped z.
    return Point3d.getTempPoint(currX, yOffset, currZ * (flipZ ? -1 : 1));
  }
  
  
  /**
   * Divides the screen offset from referencePt's projection by its depth to get a model-space
   * delta. For example, 20 pixels at depth 0.5 is 40 units. That delta is added to referencePt's
   * offset from the anchor, with screen y feeding z, and the sum goes through the reverse
   * transform.
   */
  public static Point3d translatePositionToTransformedSpace(CGPoint pos, ThreeDeePoint referencePt, ThreeDeePoint systemAnchor, ThreeDeeTransform systemTransform) {
    Point3d offset = Point3d.subtract(referencePt.pPoint(), systemAnchor.pPoint());
    ThreeDeeTransform revTrans = systemTransform.getReverseTransform();
    return revTrans.getValuesAsPoint(offset.x + (pos.x - referencePt.vx) / referencePt.depth,
                                     offset.y,
                                     offset.z + (pos.y - referencePt.vy) / referencePt.depth);
  }
  
  public static Point3d translateScreenCoordsToTransformedSpace(CGPoint pos, ThreeDeePoint referencePt3D, ThreeDeePoint trackPt, ThreeDeeTransform systemTransform) {
    ThreeDeeTransform revTrans = systemTransform.getReverseTransform();
    // Uses trackPt's depth for scaling and its py gap from the reference as y. Screen y is negated
    // so that moving up on screen gives positive z.
    return revTrans.getValuesAsPoint((pos.x - referencePt3D.vx) / trackPt.depth,
                                trackPt.py - referencePt3D.py,
                                -(pos.y - referencePt3D.vy) / trackPt.depth);
  }
  
  
  /**
   * An empty set leaves the infinities in place, yielding a rectangle at (+Infinity, +Infinity)
   * with width and height -Infinity.
   */
  public static Rectangle getPointBounds(CustomArray<ThreeDeePoint> ptSet) {
    double xMin = Double.POSITIVE_INFINITY;
    double xMax = Double.NEGATIVE_INFINITY;
    double yMin = Double.POSITIVE_INFINITY;
    double yMax = Double.NEGATIVE_INFINITY;
    int length = ptSet.getLength();
    ThreeDeePoint pt;
    for (int n = 0; n < length; n++) {
      pt = ptSet.get(n);
      xMin = Math.min(xMin, pt.vx);
      xMax = Math.max(xMax, pt.vx);
      yMin = Math.min(yMin, pt.vy);
      yMax = Math.max(yMax, pt.vy);
    }
    return new Rectangle(xMin, yMin, xMax - xMin, yMax - yMin);
  }
  
  
  
  
  
  //even-odd crossing test of checkPt against the polygon of projected points
  public static boolean pnpolyVizPoints(CustomArray<ThreeDeePoint> ptArr, CGPoint checkPt) {
    double testx = checkPt.x;
    double testy = checkPt.y;
    int nvert = ptArr.getLength();
    boolean inside = false;
    // j2 trails i2, so every edge is visited, including the closing edge from the last point to
    // the first. An empty array skips the loop and returns false.
    for (int i2=0, j2=nvert-1; i2<nvert; j2=i2++) {
      ThreeDeePoint ptI =ptArr.get(i2);
      ThreeDeePoint ptJ = ptArr.get(j2);
      // The first test requires the edge to straddle the horizontal line through testy, which also
      // rules out a zero divisor. The second tests whether the crossing's x lies right of testx;
      // each such crossing toggles inside.
      if ( ((ptI.vy>testy) != (ptJ.vy>testy)) &&
            (testx < (ptJ.vx-ptI.vx) * (testy-ptI.vy) / (ptJ.vy-ptI.vy) + ptI.vx) )
      {
        if (!inside) {
          inside = true;
        } else {
          inside = false;
        }
      }
    }
    return inside;
  }
  
  
  /**
   * Shoelace sum: each term (x1 + x2)(y1 - y2) adds to twice the signed area. For example, (0,0),
   * (1,0), (1,1), (0,1) sums to -2 and returns -1. Zero area and an empty array, which skips the
   * loop and its modulo, also return -1.
   */
  public static int getVizWindingDir(CustomArray<ThreeDeePoint> ptArr) {
    double area = 0;
    int count = ptArr.getLength();
    ThreeDeePoint srcPt;
    ThreeDeePoint targetPt;
    int p;
    for (int n = 0; n < count; n++) {
      srcPt = ptArr.get(n);
      p = (n + 1) % count;
      targetPt = ptArr.get(p);
      area += (srcPt.vx + targetPt.vx) * (srcPt.vy - targetPt.vy);
    }
    return area > 0 ? 1 : -1;
  }
  /**
   * The same shoelace sum unrolled for three points; collinear points give 0 and return -1.
   */
  public static int getVizWindingDirForTrio(ThreeDeePoint ptA, ThreeDeePoint ptB, ThreeDeePoint ptC) {
    double area = 0;
    area += (ptA.vx + ptB.vx) * (ptA.vy - ptB.vy);
    area += (ptB.vx + ptC.vx) * (ptB.vy - ptC.vy);
    area += (ptC.vx + ptA.vx) * (ptC.vy - ptA.vy);
    return area > 0 ? 1 : -1;
  }
  
  
  /**
   * Draws a white circle of radius 5 at each of numPts samples along the path. Coordinates are
   * reset first so that any axis not covered by axisX or axisY stays at zero.
   */
  public static void traceBezierPath(ThreeDeePoint aPt, ThreeDeeTransform trans, BezierPath bezPath, Graphics g, int numPts, Vector3D axisX, Vector3D axisY) {
    Globals.tempThreeDeePoint.setAnchor(aPt);
    Globals.tempThreeDeePoint.x = 0;
    Globals.tempThreeDeePoint.y = 0;
    Globals.tempThreeDeePoint.z = 0;
    CGPoint pt;
    for (int n = 0; n < numPts; n++) {
      // The double cast avoids integer division. Fractions run n / numPts, so 0 is sampled and 1
      // is not; for example, numPts 4 gives 0, 0.25, 0.5 and 0.75.
      pt = bezPath.getPointAtFrac((double)n / numPts);
      Globals.tempThreeDeePoint.setCoord(axisX, pt.x);
      Globals.tempThreeDeePoint.setCoord(axisY, pt.y);
      Globals.tempThreeDeePoint.customLocate(trans);
      g.beginFill(0xffffff);
      g.drawCircle(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy, 5);
    }
  }
  
}
