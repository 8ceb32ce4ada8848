/*
 * Static helpers that sample, draw, bend, fit, intersect, mirror, join and compare BezierPath and
 * BezierChain shapes. Most reads go through getPointAtFrac or getNormalizedPointAtFrac, where a
 * fraction runs from the start to the end of the path, and the normalized forms re-space the
 * fractions by the path's own normalization. The warping helpers treat a shape point's x as a
 * distance along a spine segment and its y as an offset beside that spine. The methods that edit a
 * path call suspendRebuild before inserting points and rebuild when done, so derived data is
 * refreshed once. updateBezierFromPointArray expects a path with one more point than the node
 * array, as built by initBezierFromPointArray.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathSequence;

public class BezierUtil {

  /**
   * initializeBezierUtil runs here only when the instance's class is exactly BezierUtil, so a
   * subclass instance skips this call.
   */
  public BezierUtil() {
    if (getClass() == BezierUtil.class) {
      initializeBezierUtil();
    }
  }

  protected void initializeBezierUtil() {
  }

  /**
   * Turns every point after indx about point indx by ang, while point indx and earlier points keep
   * their place, then rebuilds the path.
   */
  public static void rotatePointsBeyondIndex(BezierPath bezChain, int indx, double ang) {
    int numPts = bezChain.numPoints;
    CGPoint basePos = bezChain.getPoint(indx).toPoint();
    for (int n = indx + 1; n < numPts; n++) {
      BezierPathPoint pt = bezChain.getPoint(n);
      // The new position is computed from the point's coordinates before pt.rotate runs and then
      // written over x and y, so the final position is the rotation about basePos whatever
      // pt.rotate does to them.
      CGPoint relPos = Point2d.add(Point2d.rotate(Point2d.subtract(pt.toPoint(), basePos), ang), basePos);
      pt.rotate(ang);
      pt.x = relPos.x;
      pt.y = relPos.y;
    }
    bezChain.rebuild();
  }

  //DRAWING

  public static void drawPathFromBezierChain(Graphics g, BezierChain bezChain, int numPts) {
    drawPathFromBezierChain(g, bezChain, numPts, false);
  }

  /**
   * Draws numPts straight lines through numPts + 1 samples at evenly spaced fractions from 0 to 1
   * inclusive, so numPts 4 visits 0, 0.25, 0.5, 0.75 and 1. doLoop adds one more line back to the
   * first sample.
   */
  public static void drawPathFromBezierChain(Graphics g, BezierChain bezChain, int numPts, boolean doLoop) {
    CGPoint pt0 = bezChain.getPointAtFrac(0);
    g.moveTo(pt0.x, pt0.y);
    for (int n = 1; n <= numPts; n++) {
      CGPoint pt = bezChain.getPointAtFrac((double) n / numPts);
      g.lineTo(pt.x, pt.y);
    }
    if (doLoop) {
      g.lineTo(pt0.x, pt0.y);
    }
  }

  //RETURN POINTS

  public static void definePointsFromBezierChain(int numPts, PointArray ptArr, BezierChain bezChain, boolean isNormalized) {
    // Normalized sampling is set up on the chain itself the first time it is requested, so this
    // call changes the chain's state.
    if (isNormalized && !bezChain.isNormalized) {
      bezChain.initNormalize();
    }
    int maxIndx;
    // A looping chain divides by numPts so the last sample stops one step short of the start it
    // wraps to, while an open chain divides by numPts - 1 so the last sample lands on fraction 1.
    // With numPts 5, a loop samples 0, 0.2, ..., 0.8 and an open chain samples 0, 0.25, ..., 1.
    if (bezChain.doLoop) {
      maxIndx = numPts;
    } else {
      maxIndx = numPts - 1;
    }
    CGPoint pt;
    for (int n = 0; n < numPts; n++) {
      pt = (isNormalized ? bezChain.getNormalizedPointAtFrac((double) n / maxIndx) : bezChain.getPointAtFrac((double) n / maxIndx));
      // Writes in place by index, so entries of ptArr at or past numPts are left as they were.
      ptArr.set(n, pt);
    }
  }

  /**
   * Same sampling as definePointsFromBezierChain, but the points are pushed into a new array
   * instead of written into a caller's one.
   */
  public static PointArray getPointsFromBezierChain(int numPts, BezierChain bezChain, boolean isNormalized) {
    if (isNormalized && !bezChain.isNormalized) {
      bezChain.initNormalize();
    }
    PointArray rtnArr = new PointArray();
    CGPoint pt;
    int maxIndx;
    if (bezChain.doLoop) {
      maxIndx = numPts;
    } else {
      maxIndx = numPts - 1;
    }
    for (int n = 0; n < numPts; n++) {
      pt = (isNormalized ? bezChain.getNormalizedPointAtFrac((double) n / maxIndx) : bezChain.getPointAtFrac((double) n / maxIndx));
      rtnArr.push(pt);
    }
    return rtnArr;
  }

  //WARPING

  public static CustomArray<Vector2d> wrapShapeVectorsAroundBezierSegment(CustomArray<Vector2d> shapeVecs, BezierChain seg) {
    // Each vector's x picks a point that far along the spine, and the spine angle there is
    // estimated from a second point 0.0001 further on. The y offset is applied along (-sin, cos)
    // of that angle, a quarter turn counterclockwise from the tangent: with a spine heading along
    // +x, the vector (5, 2) lands at the spine point for distance 5 moved by (0, 2).
    CustomArray<Vector2d> rtnArr = new CustomArray<>();
    int length = shapeVecs.getLength();
    for (int n = 0; n < length; n++) {
      Vector2d oVec = shapeVecs.get(n);
      double distAlongSpine = oVec.x;
      CGPoint pt = seg.getNormalizedPointAtDistance(distAlongSpine);
      CGPoint pt2 = seg.getNormalizedPointAtDistance(0.0001 + distAlongSpine);
      double spineAng = Math.atan2(pt2.y - pt.y, pt2.x - pt.x);
      rtnArr.push(new Vector2d(pt.x - oVec.y * Math.sin(spineAng), pt.y + oVec.y * Math.cos(spineAng)));
    }
    return rtnArr;
  }

  /**
   * In-place form of the wrap, taking the spine point and its angle together from
   * getNormalizedPointAndAngleAtDistance instead of from two nearby samples.
   */
  public static void wrapShapePointArrayAroundBezierSegment(PointArray ptArr, BezierChain seg) {
    int length = ptArr.getLength();
    for (int n = 0; n < length; n++) {
      CGPoint pt;
      CGPoint oPt = ptArr.get(n);
      PointAnglePair ptAng = seg.getNormalizedPointAndAngleAtDistance(oPt.x);
      double spineAng = ptAng.ang;
      pt = ptAng.pt;
      // Writing x first is harmless because the distance in x was already used by the lookup,
      // while y must still hold the original offset for both new coordinates.
      oPt.x = pt.x - oPt.y * Math.sin(spineAng);
      oPt.y = pt.y + oPt.y * Math.cos(spineAng);
    }
  }

  /**
   * Leaves the source points untouched and writes each wrapped result into destPtArr at the same
   * index.
   */
  public static void copyWrapShapePointArrayAroundBezierSegment(PointArray srcPtArr, PointArray destPtArr, BezierChain seg) {
    CGPoint pt, oPt;
    int ll = srcPtArr.length;
    for (int n = 0; n < ll; n++) {
      oPt = srcPtArr.get(n);
      PointAnglePair ptAng = seg.getNormalizedPointAndAngleAtDistance(oPt.x);
      double spineAng = ptAng.ang;
      pt = ptAng.pt;
      destPtArr.set(n, Point2d.getTempPoint(pt.x - oPt.y * Math.sin(spineAng), pt.y + oPt.y * Math.cos(spineAng)));
    }
  }

  /**
   * Allocating form that estimates the spine angle from two samples 0.0001 apart, like the
   * Vector2d version.
   */
  public static PointArray wrapShapePointsAroundBezierSegment(PointArray shapePoints, BezierChain seg) {
    PointArray rtnArr = new PointArray();
    int ll = shapePoints.length;
    CGPoint pt, pt2;
    CGPoint oPt;
    for (int n = 0; n < ll; n++) {
      oPt = shapePoints.get(n);
      double distAlongSpine = oPt.x;
      pt = seg.getNormalizedPointAtDistance(distAlongSpine);
      pt2 = seg.getNormalizedPointAtDistance(0.0001 + distAlongSpine);
      double spineAng = Math.atan2(pt2.y - pt.y, pt2.x - pt.x);
      rtnArr.push(Point2d.getTempPoint(pt.x - oPt.y * Math.sin(spineAng), pt.y + oPt.y * Math.cos(spineAng)));
    }
    return rtnArr;
  }

  public static void wrapShapeBezierAroundBezierSegmentWithPoints(int numPts, PointArray ptArr, BezierChain skinSeg, BezierChain seg) {
    wrapShapeBezierAroundBezierSegmentWithPoints(numPts, ptArr, skinSeg, seg, false);
  }

  /**
   * Samples skinSeg into ptArr and then bends those points around seg, so skinSeg's x must be laid
   * out as distance along seg and its y as the offset beside it.
   */
  public static void wrapShapeBezierAroundBezierSegmentWithPoints(int numPts, PointArray ptArr, BezierChain skinSeg, BezierChain seg, boolean normalized) {
    BezierUtil.definePointsFromBezierChain(numPts, ptArr, skinSeg, normalized);
    BezierUtil.wrapShapePointArrayAroundBezierSegment(ptArr, seg);
  }

  public static PointArray wrapShapeBezierAroundBezierSegment(int numPts, BezierChain skinSeg, BezierChain seg) {
    return wrapShapeBezierAroundBezierSegment(numPts, skinSeg, seg, false);
  }

  /**
   * Allocating counterpart that samples the skin into a new array and returns a second new array
   * of wrapped points.
   */
  public static PointArray wrapShapeBezierAroundBezierSegment(int numPts, BezierChain skinSeg, BezierChain seg, boolean normalized) {
    PointArray shapePoints = BezierUtil.getPointsFromBezierChain(numPts, skinSeg, normalized);
    return wrapShapePointsAroundBezierSegment(shapePoints, seg);
  }

  //UTIL

  public static PointArray getPointsFromBezierPathWithPointDistro(BezierPath bezPath, PointDistroHandler pointDistro) {
    // Splits the fraction range into numPoints equal spans, one per segment, and asks pointDistro
    // how many samples each span gets. Samples start at the span's beginning and stop before its
    // end, so with 4 segments and 2 points for segment 1 the fractions are 0.25 and 0.375. i
    // counts the written points across all segments.
    int numSegs = bezPath.numPoints;
    PointArray outlinePts = new PointArray();
    double pFrac, initVal, endVal, val;
    CGPoint pt;
    int ptsPerSeg, i = 0;
    for (int n = 0, p; n < numSegs; n++) {
      ptsPerSeg = pointDistro.getNumSegPoints(n);
      initVal = (double) (n) / numSegs;
      endVal = (double) (n + 1) / numSegs;
      for (p = 0; p < ptsPerSeg; p++) {
        pFrac = (double) p / ptsPerSeg;
        val = (1 - pFrac) * initVal + pFrac * endVal;
        pt = bezPath.getPointAtFrac(val);
        outlinePts.set(i, pt);
        i++;
      }
    }
    return outlinePts;
  }

  public static PointArray getPointsFromWeightedBezierPath(BezierPath bezPath) {
    PointArray outlinePts = new PointArray();
    CGPoint pt;
    // Samples totalDistroPoints fractions evenly from 0 up to but not including 1.
    int totalPts = bezPath.totalDistroPoints();
    for (int n = 0; n < totalPts; n++) {
      pt = bezPath.getPointAtFrac((double) n / totalPts);
      outlinePts.push(pt);
    }
    return outlinePts;
  }

  public static PointArray getPointsFromBezierLoop(BezierPath bezPath, int ptsPerSeg) {
    return getPointsFromBezierLoop(bezPath, ptsPerSeg, false, true, true);
  }

  public static PointArray getPointsFromBezierLoop(BezierPath bezPath, int ptsPerSeg, boolean normalized) {
    return getPointsFromBezierLoop(bezPath, ptsPerSeg, normalized, true, true);
  }

  public static PointArray getPointsFromBezierLoop(BezierPath bezPath, int ptsPerSeg, boolean normalized, boolean trimPointsOnStraightSides) {
    return getPointsFromBezierLoop(bezPath, ptsPerSeg, normalized, trimPointsOnStraightSides, true);
  }

  /**
   * Without corner locking the whole path gets ptsPerSeg * numSegs evenly spaced fractions. With
   * it, each segment from point n to point n + 1 (wrapping to 0 after the last) is sampled from
   * its own start, so every corner is hit exactly.
   */
  public static PointArray getPointsFromBezierLoop(BezierPath bezPath, int ptsPerSeg, boolean normalized, boolean trimPointsOnStraightSides, boolean lockToCorners) {
    int numSegs = bezPath.numPoints;
    PointArray outlinePts = new PointArray();
    int totalPts;
    int n;
    if (!lockToCorners) {
      totalPts = ptsPerSeg * numSegs;
      for (n = 0; n < totalPts; n++) {
        outlinePts.set(n, (normalized ? bezPath.getNormalizedPointAtFrac((double) n / totalPts) : bezPath.getPointAtFrac((double) n / totalPts)));
      }
    } else {
      double pFrac, initVal, endVal, val;
      totalPts = 0;
      CustomArray<BezierPathPoint> bezPts = bezPath.getPoints();
      for (n = 0; n < numSegs; n++) {
        // A segment counts as straight when the outgoing handle of its start and the incoming
        // handle of its end are both shorter than 0.1, and such a segment is only trimmed when
        // trimPointsOnStraightSides is set.
        if (!trimPointsOnStraightSides || !(bezPts.get(n).getHandleLength(1) < 0.1 && bezPts.get((n + 1) % numSegs).getHandleLength(0) < 0.1)) {
          // In normalized mode the segment bounds are mapped through getNormalizedFracAtFrac, so
          // samples stay locked to corners while spacing inside the segment follows the normalized
          // fractions.
          initVal = (normalized ? bezPath.getNormalizedFracAtFrac((double) n / numSegs) : (double) n / numSegs);
          endVal = (normalized ? bezPath.getNormalizedFracAtFrac((double) (n + 1) / numSegs) : (double) (n + 1) / numSegs);
          for (int p = 0; p < ptsPerSeg; p++) {
            pFrac = (double) p / ptsPerSeg;
            val = (1 - pFrac) * initVal + pFrac * endVal;
            outlinePts.set(totalPts, (normalized ? bezPath.getNormalizedPointAtFrac(val) : bezPath.getPointAtFrac(val)));
            totalPts++;
          }
        } else {
          // A trimmed straight segment emits only its starting corner, because the following
          // segment supplies the corner at its end.
          BezierPathPoint bezPt = bezPts.get(n);
          outlinePts.set(totalPts, bezPt.toPoint());
          totalPts++;
        }
      }
    }
    return outlinePts;
  }

  public static double getClosestFracToCoords(BezierPath bezierPath, CGPoint pt) {
    // Defaults to 5 coarse samples, 5 halvings, raw fractions and the full range from 0 to 1.
    return getClosestFracToCoords(bezierPath, pt, 5, 5, false, 0.0F, 1.0F);
  }

  public static double getClosestFracToCoords(BezierPath bezierPath, CGPoint pt, int numInitSteps) {
    return getClosestFracToCoords(bezierPath, pt, numInitSteps, 5, false, 0.0F, 1.0F);
  }

  public static double getClosestFracToCoords(BezierPath bezierPath, CGPoint pt, int numInitSteps, int numHalves) {
    return getClosestFracToCoords(bezierPath, pt, numInitSteps, numHalves, false, 0.0F, 1.0F);
  }

  public static double getClosestFracToCoords(BezierPath bezierPath, CGPoint pt, int numInitSteps, int numHalves, boolean doNormalized) {
    return getClosestFracToCoords(bezierPath, pt, numInitSteps, numHalves, doNormalized, 0.0F, 1.0F);
  }

  public static double getClosestFracToCoords(BezierPath bezierPath, CGPoint pt, int numInitSteps, int numHalves, boolean doNormalized, double initFrac) {
    return getClosestFracToCoords(bezierPath, pt, numInitSteps, numHalves, doNormalized, initFrac, 1.0F);
  }

  /**
   * Find the closest point on a bezier path to some provided coordinates The
   * function pretty much acts as a black box, returning the closest to a given
   * specified precision you feel like paying for (in computing time)
   */
  public static double getClosestFracToCoords(BezierPath bezierPath, CGPoint pt, int numInitSteps, int numHalves, boolean doNormalized, double initFrac, double fracRange) {
    boolean isLoop = bezierPath.doLoop;

    int n;
    double frac;
    CGPoint normalizedPointAtFrac;
    double d;
    double closestD = Double.POSITIVE_INFINITY;
    double closestFrac = 0;
    for (n = 0; n < numInitSteps; n++) {
      // Coarse samples divide by numInitSteps - 1 so both ends of the range are included: 5 steps
      // over the full range visit 0, 0.25, 0.5, 0.75 and 1. On a loop, fractions past 1 wrap back
      // into range.
      frac = initFrac + ((double) n / (numInitSteps - 1)) * fracRange;
      if (isLoop && frac > 1.0) {
        frac %= 1.0;
      }
      if (doNormalized) {
        normalizedPointAtFrac = bezierPath.getNormalizedPointAtFrac(frac);
      } else {
        normalizedPointAtFrac = bezierPath.getPointAtFrac(frac);
      }
      // Keeps the fraction whose Globals.pyt result on the offset from pt is smallest so far.
      d = Globals.pyt(pt.x - normalizedPointAtFrac.x, pt.y - normalizedPointAtFrac.y);
      if (d < closestD) {
        closestD = d;
        closestFrac = frac;
      }
    }
    // refine by repeatedly halving the search step toward the closer neighbour
    double invNumInitSteps = 1.0 / (double) numInitSteps;
    // The first refinement move is fracRange / numInitSteps halved once, so with 5 steps over the
    // full range the moves are 0.1, 0.05, 0.025, 0.0125 and 0.00625.
    double closestFracRange = invNumInitSteps * fracRange;
    double fracA, fracB, distA, distB;
    for (n = 0; n < numHalves; n++) {
      // Probes 0.00001 to either side of the current best fraction to see which direction gets
      // closer to pt.
      fracA = closestFrac + 0.00001;
      fracB = closestFrac - 0.00001;
      if (isLoop) {
        fracA %= 1.0;
        // Adding 1 before the modulo keeps a probe that dips just below 0 inside the loop's range,
        // since Java's % keeps a negative sign.
        fracB = ((fracB + 1.0) % 1.0);
      }
      distA = getDistFromPtAtFrac(bezierPath, pt, fracA, doNormalized);
      distB = getDistFromPtAtFrac(bezierPath, pt, fracB, doNormalized);
      closestFracRange *= 0.5;
      // When the upper probe is closer the sign is -1, so the subtraction moves the fraction up by
      // the step; otherwise it moves down.
      closestFrac -= (distA < distB ? -1 : 1) * closestFracRange;
    }
    if (isLoop) {
      // Wraps the refined fraction back into 0 to 1 for loops, where refinement can push it
      // slightly below 0 or to 1 and above.
      closestFrac = (closestFrac + 1.0) % 1.0;
    }
    // Clamps the result to the searched range from initFrac to initFrac + fracRange.
    if (closestFrac < initFrac) {
      closestFrac = initFrac;
    } else if (closestFrac > initFrac + fracRange) {
      closestFrac = initFrac + fracRange;
    }
    return closestFrac;
  }

  public static double getDistFromPtAtFrac(BezierPath bezierPath, CGPoint checkPt, double frac) {
    return getDistFromPtAtFrac(bezierPath, checkPt, frac, false);
  }

  /**
   * Evaluates the path at frac, raw or normalized, and returns Globals.pyt of the offset to
   * checkPt; getClosestFracToCoords uses this for its probes.
   */
  public static double getDistFromPtAtFrac(BezierPath bezierPath, CGPoint checkPt, double frac, boolean doNormalized) {
    CGPoint normalizedPointAtFrac;
    if (doNormalized) {
      normalizedPointAtFrac = bezierPath.getNormalizedPointAtFrac(frac);
    } else {
      normalizedPointAtFrac = bezierPath.getPointAtFrac(frac);
    }
    return Globals.pyt(normalizedPointAtFrac.x - checkPt.x, normalizedPointAtFrac.y - checkPt.y);
  }

  /**
   * Builds numNodes + 1 points at the origin with zero angle and bezier length 0.00001, matching
   * the indexes 0 to numNodes that updateBezierFromPointArray writes.
   */
  public static BezierPath initBezierFromPointArray(int numNodes) {
    CustomArray<BezierPathPoint> renderBezPoints = new CustomArray<>();
    for (int n = 0; n < numNodes + 1; n++) {
      BezierPathPoint newBezierPoint = new BezierPathPoint(0.0, 0.0);
      newBezierPoint.setBezierAngle(0.0);
      newBezierPoint.setBezierLength(0.00001);
      renderBezPoints.push(newBezierPoint);
    }
    return new BezierPath(renderBezPoints);
  }

  public static BezierPath updateBezierFromPointArray(BezierPath renderBez, PointArray nodes) {
    // Defaults to 0.5 for both end segments and a curve sharpness of 2/3.
    return updateBezierFromPointArray(renderBez, nodes, 0.5F, 0.5F, 2.0 / 3.0);
  }

  public static BezierPath updateBezierFromPointArray(BezierPath renderBez, PointArray nodes, double initSegFrac) {
    return updateBezierFromPointArray(renderBez, nodes, initSegFrac, 0.5F, 2.0 / 3.0);
  }

  public static BezierPath updateBezierFromPointArray(BezierPath renderBez, PointArray nodes, double initSegFrac, double endSegFrac) {
    return updateBezierFromPointArray(renderBez, nodes, initSegFrac, endSegFrac, 2.0 / 3.0);
  }

  /**
   * Pins point 0 to the first node and point numNodes to the last node, places each point between
   * them by Point2d.blend of two consecutive nodes, then sets handles from the distances to those
   * nodes. renderBez must hold at least numNodes + 1 points.
   */
  public static BezierPath updateBezierFromPointArray(BezierPath renderBez, PointArray nodes, double initSegFrac, double endSegFrac, double curveSharpnessFactor) {
    CustomArray<BezierPathPoint> renderBezPoints = renderBez.getPoints();
    int numNodes = nodes.length;

    BezierPathPoint bezPt = renderBezPoints.get(0);
    double frac;
    CGPoint pt;
    CGPoint rootCoords = nodes.get(0);
    bezPt.x = rootCoords.x;
    bezPt.y = rootCoords.y;
    for (int n = 0; n < numNodes - 1; n++) {
      pt = nodes.get(n + 1);
      BezierPathPoint bezPt1 = renderBezPoints.get(n + 1);
      // The first segment uses initSegFrac, the last uses endSegFrac and the rest use 0.5. With
      // two nodes the only segment is both first and last, and initSegFrac wins because it is
      // tested first.
      if (n == 0) {
        frac = initSegFrac;
      } else if (n == numNodes - 2) {
        frac = endSegFrac;
      } else {
        frac = 0.5F;
      }
      CGPoint posPt = Point2d.blend(rootCoords, pt, frac);
      bezPt1.setCoords(posPt.x, posPt.y);
      // Handle lengths are cleared here and set again in the second pass, once every point has its
      // final position.
      bezPt1.setBezierLength(0.0);
      rootCoords = pt;
    }
    BezierPathPoint lastBezPt = renderBezPoints.get(numNodes);
    CGPoint lastPt = nodes.get(numNodes - 1);
    lastBezPt.x = lastPt.x;
    lastBezPt.y = lastPt.y;
    rootCoords = nodes.get(0);
    CGPoint nextPt;
    double ang;
    for (int n = 1; n < numNodes; n++) {
      BezierPathPoint bezPt1 = renderBezPoints.get(n);
      nextPt = nodes.get(n);
      // The handle angle is the direction from the previous node to this point, so both handles
      // line up with the straight run between nodes n - 1 and n.
      ang = Math.atan2(bezPt1.y - rootCoords.y, bezPt1.x - rootCoords.x);
      // The incoming handle length is Globals.pyt of the offset to the previous node, scaled by
      // curveSharpnessFactor; the outgoing one uses the offset to the next node.
      bezPt1.setHandleLength(0, Globals.pyt(bezPt1.y - rootCoords.y, bezPt1.x - rootCoords.x) * curveSharpnessFactor);
      bezPt1.setHandleLength(1, (n == numNodes ? 0.5 : 1.0) * (Globals.pyt(bezPt1.y - nextPt.y, bezPt1.x - nextPt.x) * curveSharpnessFactor));
      bezPt1.setBezierAngle(ang);
      rootCoords = nextPt;
    }
    BezierPathPoint firstPt = renderBezPoints.get(0);
    BezierPathPoint secondPt = renderBezPoints.get(1);
    // The first point's outgoing handle points opposite the second point's incoming handle, turned
    // by PI, with the same length.
    firstPt.setHandleAngle(1, secondPt.getHandleAngle(0) + Math.PI);
    firstPt.setHandleLength(1, secondPt.getHandleLength(0));

    BezierPathPoint preLastPt = renderBezPoints.get(numNodes - 1);
    // The last point's angle follows the run from the point before it, and its incoming handle is
    // one sixth of that run's Globals.pyt length.
    ang = Math.atan2(lastPt.y - preLastPt.y, lastPt.x - preLastPt.x);
    lastBezPt.setHandleLength(0, Globals.pyt(lastPt.y - preLastPt.y, lastPt.x - preLastPt.x) / 6);
    lastBezPt.setBezierAngle(ang);
    renderBez.rebuild();
    return renderBez;
  }

  public static BezierPathSequence makePathSequence(BezierGroup bezGroup, CustomArray<String> pathNameArray, Vector2d regPoint) {
    return makePathSequence(bezGroup, pathNameArray, regPoint, 0);
  }

  /**
   * Each named path from the group goes through cloneThis, is shifted by minus regPoint and then
   * rotated by minus regAngle, and the results seed a new BezierPathSequence in the order of
   * pathNameArray.
   */
  public static BezierPathSequence makePathSequence(BezierGroup bezGroup, CustomArray<String> pathNameArray, Vector2d regPoint, double regAngle) {
    CustomArray<BezierPath> seedArr = new CustomArray<>();
    String pathName;
    int length = pathNameArray.getLength();
    for (int n = 0; n < length; n++) {
      pathName = pathNameArray.get(n);
      BezierPath path = bezGroup.getPath(pathName).cloneThis();
      path.shiftPoints(-regPoint.x, -regPoint.y);
      path.rotatePoints(-regAngle);
      seedArr.push(path);

    }
    return new BezierPathSequence(seedArr);
  }

  /**
   * Averages numCheckPts samples and shifts the path by minus that average. A loop divides by
   * numCheckPts so it does not sample its start twice, while an open path divides by numCheckPts -
   * 1 to include both ends.
   */
  public static void centerBezierPath(BezierPath bezPath, int numCheckPts) {
    CGPoint centerPt = Point2d.getTempPoint();
    CGPoint pt;
    for (int n = 0; n < numCheckPts; n++) {
      pt = bezPath.getPointAtFrac(bezPath.doLoop ? (double) n / numCheckPts : (double) n / (numCheckPts - 1));
      centerPt.x += pt.x / numCheckPts;
      centerPt.y += pt.y / numCheckPts;
    }
    bezPath.shiftPoints(-centerPt.x, -centerPt.y);
  }

  //return a point array of intersections with a line on the given angle that passes through the px, py coordinates
  public static PointArray getIntersectionsWithLine(BezierPath bezShape, double px, double py, double ang) {
    // Treats the distro points as a closed polygon, with n % ll bringing the last edge back to
    // point 0. Each edge's line is intersected with the line through (px, py) at ang, and the hit
    // is kept only when Maths.isPointOnSegment accepts it for that edge.
    PointArray intArr = new PointArray();
    CGPoint lastPt = bezShape.getPointAtDistroIndex(0, true);
    CGPoint pt;
    double segAng;
    CGPoint intPt;
    int ll = bezShape.totalDistroPoints();
    for (int n = 1; n <= ll; n++) {
      pt = bezShape.getPointAtDistroIndex(n % ll, true);
      segAng = Math.atan2(pt.y - lastPt.y, pt.x - lastPt.x);
      intPt = Maths.getIntersection(px, py, lastPt.x, lastPt.y, ang, segAng);
      if (Maths.isPointOnSegment(intPt, pt, lastPt)) {
        intArr.push(intPt);
      }
      lastPt = pt;
    }
    return intArr;
  }

  public static FloatArray getIntersectionProgValsWithLine(BezierPath bezShape, int numSegsToCheck, double px, double py, double ang) {
    return getIntersectionProgValsWithLine(bezShape, numSegsToCheck, px, py, ang, 0.0F);
  }

  /**
   * Walks numSegsToCheck chords between evenly spaced fractions and reports each hit as a path
   * fraction. A hit 30% along the chord ending at 0.4 with 10 chords gives 0.4 - 0.1 + 0.3 * 0.1 =
   * 0.33. intMargin is passed to the bounds test.
   */
  public static FloatArray getIntersectionProgValsWithLine(BezierPath bezShape, int numSegsToCheck, double px, double py, double ang, double intMargin) {
    FloatArray progArr = new FloatArray();
    CGPoint lastPt = bezShape.getPointAtFrac(0.0F);
    CGPoint pt;
    double segAng;
    CGPoint intPt;
    double dInt, dTotal, progStep;
    for (int n = 0; n < numSegsToCheck; n++) {
      double frac = (double) (n + 1) / numSegsToCheck;
      pt = bezShape.getPointAtFrac(frac);
      segAng = Math.atan2(pt.y - lastPt.y, pt.x - lastPt.x);
      intPt = Maths.getIntersection(px, py, lastPt.x, lastPt.y, ang, segAng);
      if (Maths.isPointWithinSegmentBounds(intPt, pt, lastPt, intMargin)) {
        Maths.getIntersection(px, py, lastPt.x, lastPt.y, ang, segAng);
        dInt = Globals.pyt(intPt.x - lastPt.x, intPt.y - lastPt.y);
        dTotal = Globals.pyt(pt.x - lastPt.x, pt.y - lastPt.y);
        // When a hit sits exactly at a chord's far end the next chord finds it again at its start,
        // so it is skipped here except on the last chord, which has no next one.
        if (dInt != dTotal || n >= numSegsToCheck - 1) { //filter out the case where we're at the far end
          progStep = 1.0 / numSegsToCheck;
          progArr.push(frac - progStep + (dInt / dTotal) * progStep);
        }
      }
      lastPt = pt;
    }
    return progArr;
  }

  /**
   * reverse the shape horizontally
   */
  public static BezierPath mirrorPathX(BezierPath bezierPath) {
    // Moves the first point to x = 0 and builds the mirror image in front of it, so the result is
    // symmetric about the line through the first point. Its incoming handle angle becomes PI minus
    // the outgoing one, for example 0.3 becomes PI - 0.3.
    BezierPath newPath = bezierPath.cloneThis();
    BezierPath srcPath = bezierPath.cloneThis();
    BezierPathPoint firstPt = newPath.getPoint(0);
    double tx = firstPt.x;
    newPath.shiftPoints(-tx, 0);
    srcPath.shiftPoints(-tx, 0);
    firstPt.setBezierLength(firstPt.getHandleLength(1));
    firstPt.setHandleAngle(0, (Math.PI / 2) - ((firstPt.getHandleAngle(1)) - (Math.PI / 2)));
    newPath.suspendRebuild();
    // Each later source point is flipped in x, reversed and inserted at the front, so after the
    // loop the order runs mirrored last point, down to mirrored point 1, then the original points.
    for (int n = 1; n < srcPath.numPoints; n++) {
      BezierPathPoint ptCopy = srcPath.getPoint(n).cloneThis();
      ptCopy.scaleX(-1);
      ptCopy.reverse();
      newPath.insertPoint(ptCopy, 0);
    }
    newPath.rebuild();
    return newPath;
  }

  /**
   * Appends the points of pathB after its first one to a clone of pathA, so pathB's first point is
   * taken to coincide with pathA's last. Whether distro counts are copied depends on pathA alone.
   */
  public static BezierPath joinSegmentsWithOverlappingPoint(BezierPath pathA, BezierPath pathB) {
    BezierPath newPath = pathA.cloneThis();
    newPath.suspendRebuild();
    boolean isWeighted = pathA.isWeighted();
    BezierPathPoint ptCopy, ptLast, joinPoint;
    int numPtsA = pathA.numPoints;
    int numPtsB = pathB.numPoints;
    int distro = 0;
    for (int n = 1; n < numPtsB; n++) {
      ptCopy = pathB.getPoint(n).cloneThis();
      if (isWeighted) {
        distro = pathB.getDistroForSeg(n - 1);
      }
      newPath.pushPoint(ptCopy);
      if (isWeighted) {
        // Pushing pathB's point n closes the segment starting at index numPtsA + n - 2, so pathB's
        // segment n - 1 keeps its distro: for n = 1 that is segment numPtsA - 1, which starts at
        // the join point.
        newPath.setDistroForSeg(numPtsA + n - 2, distro);
      }
    }
    joinPoint = newPath.getPoint(numPtsA - 1);
    ptLast = pathB.getPoint(0);
    // The join point's outgoing handle is copied from pathB's first point so the curve leaves the
    // join the way pathB did.
    joinPoint.getHandle(1).x = ptLast.getHandle(1).x;
    joinPoint.getHandle(1).y = ptLast.getHandle(1).y;
    newPath.rebuild();
    return newPath;
  }

  public static BezierPath makeMirroredCopy(BezierPath path) {
    return makeMirroredCopy(path, true, true);
  }

  public static BezierPath makeMirroredCopy(BezierPath path, boolean isLoop) {
    return makeMirroredCopy(path, isLoop, true);
  }

  /**
   * Mirrors the path across the y axis when isAxisX is set, negating x, or across the x axis
   * otherwise, and places the mirrored half in front of the original. The first point's incoming
   * handle is made the reflection of its outgoing one; on a loop the last point's outgoing handle
   * is likewise reflected from its incoming one.
   */
  public static BezierPath makeMirroredCopy(BezierPath path, boolean isLoop, boolean isAxisX) {
    boolean isWeighted = path.isWeighted();
    int xDir = (isAxisX ? -1 : 1);
    int yDir = (isAxisX ? 1 : -1);
    BezierPath pathCopy = path.cloneThis();
    pathCopy.suspendRebuild();
    int numPts = pathCopy.numPoints;
    BezierPathPoint ptFirst = pathCopy.getPoint(0);
    ptFirst.getHandle(0).x = ptFirst.getHandle(1).x * xDir;
    ptFirst.getHandle(0).y = ptFirst.getHandle(1).y * yDir;
    if (isLoop) {
      BezierPathPoint ptLast = pathCopy.getPoint(numPts - 1);
      ptLast.getHandle(1).x = ptLast.getHandle(0).x * xDir;
      ptLast.getHandle(1).y = ptLast.getHandle(0).y * yDir;
    }
    // each insert at the front shifts the source points up by one, so step i by two
    for (int n = 1, i = 1, distro = 0; n < numPts - (isLoop ? 1 : 0); n++, i += 2) {
      // Original point n sits at index 2n - 1 when it is read, and its distro comes from the
      // segment ending at it, which becomes segment 0 after the insert.
      BezierPathPoint ptCopy = pathCopy.getPoint(i).cloneThis();
      if (isWeighted) {
        distro = pathCopy.getDistroForSeg(i - 1);
      }
      if (isAxisX) {
        ptCopy.scaleX(-1);
      } else {
        ptCopy.scaleY(-1);
      }
      ptCopy.reverse();
      pathCopy.insertPoint(ptCopy, 0);
      if (isWeighted) {
        pathCopy.setDistroForSeg(0, distro);
      }
    }
    if (isLoop) {
      pathCopy.shiftPointSequence(1);
    }
    pathCopy.rebuild();
    return pathCopy;
  }

  //this estimates loop rotation - if wrong - should be opposite
  public static int getWindingDir(BezierPath shape) {
    // Sums (x1 + x2) * (y1 - y2) over the closed outline from getOutlinePoints(10), starting with
    // the edge from the last point back to the first. The points (0,0), (1,0), (1,1), (0,1) in
    // that order sum to -2 and return -1; a sum of exactly 0 also returns -1.
    PointArray pts = shape.getOutlinePoints(10);
    int ll = pts.length;
    double endVal = 0;
    CGPoint pt;
    CGPoint lastPt = pts.get(ll - 1);
    for (int n = 0; n < ll; n++) {
      pt = pts.get(n);
      endVal += (lastPt.x + pt.x) * (lastPt.y - pt.y);
      lastPt = pt;
    }
    return (endVal > 0 ? 1 : -1);
  }

  public static boolean pathsMatch(BezierPath pathA, BezierPath pathB) {
    return pathsMatch(pathA, pathB, 0.1, 0.01);
  }

  public static boolean pathsMatch(BezierPath pathA, BezierPath pathB, double posMargin) {
    return pathsMatch(pathA, pathB, posMargin, 0.01);
  }

  /**
   * Compares points by index over pathA's count, so pathB's points beyond that count are not
   * examined. A pair fails when Globals.pyt of the position offset exceeds posMargin or when
   * either handle angle differs by more than angMargin under Globals.getAngleDiff.
   */
  public static boolean pathsMatch(BezierPath pathA, BezierPath pathB, double posMargin, double angMargin) {
    int numPts = pathA.numPoints;
    BezierPathPoint ptA, ptB;
    for (int n = 0; n < numPts; n++) {
      ptA = pathA.getPoint(n);
      ptB = pathB.getPoint(n);
      if (Globals.pyt(ptA.x - ptB.x, ptA.y - ptB.y) > posMargin) {
        return false;
      }
      if (Math.abs(Globals.getAngleDiff(ptA.getHandleAngle(0), ptB.getHandleAngle(0))) > angMargin) {
        return false;
      }
      if (Math.abs(Globals.getAngleDiff(ptA.getHandleAngle(1), ptB.getHandleAngle(1))) > angMargin) {
        return false;
      }
    }
    return true;
  }

}
