/*
 * Builds a chain of cubic Bezier segments from path points and evaluates positions, angles and
 * rates along it by a chain fraction in which every segment takes an equal share of 0 to 1. Each
 * segment's four control points are a path point, that point's outgoing handle, the next point's
 * incoming handle and the next point. updateBezierChainFromBezPts builds or refreshes the segments
 * and marks normalization stale. initNormalize then samples the segments into BezierChainMarker
 * distance intervals, which getFracAtDist searches so that the normalized methods work by arc
 * length. Most evaluators write into static scratch vectors shared by every instance, so what they
 * hold is valid only until the next such call.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.BezierSegment;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import java.util.stream.IntStream;

public class BezierChain
{

  /**
   * Segments in chain order; entry n runs from path point n to point n + 1, or back to point 0 for
   * the closing segment of a loop.
   */
  protected CustomArray<BezierSegment> bezSegArr;
  /**
   * Segment count used in the fraction math; each segment covers 1 / numSegs of the chain
   * fraction.
   */
  protected int numSegs = 0;
  /**
   * Path point count, which equals numSegs in a loop and numSegs + 1 otherwise.
   */
  public int numPoints;
  public boolean doLoop;

  /**
   * Scratch vectors shared by all instances; a method's values in them hold only until another
   * call writes them.
   */
  private static Vector2d staticVectorA = new Vector2d();
  private static Vector2d staticVectorB = new Vector2d();
  /**
   * Slack in getYForX so that an x a hair past a segment's end still selects that segment.
   */
  private static double tinyMargin = 0.00001;

  public BezierChain (CustomArray<BezierPathPoint> bezPts, boolean isLoop)
  {
    // For a subclass instance this constructor builds nothing, so bezSegArr stays null until the
    // subclass calls initializeBezierChain itself.
    if (this.getClass() == BezierChain.class)
    {
      this.initializeBezierChain(bezPts, isLoop);
    }
  }

  public BezierChain ( )
  {
    this(null, false);
  }

  public BezierChain (CustomArray<BezierPathPoint> bezPts)
  {
    this(bezPts, false);
  }

  protected void initializeBezierChain ( )
  {
    this.initializeBezierChain(null, false);
  }

  protected void initializeBezierChain (CustomArray<BezierPathPoint> bezPts)
  {
    this.initializeBezierChain(bezPts, false);
  }

  protected void initializeBezierChain (CustomArray<BezierPathPoint> bezPts, boolean isLoop)
  {
    // Default of 20 samples per segment for initNormalize; setNormalizationDensity can change it
    // before normalizing.
    this.distResolution = 20;
    this.bezSegArr = new CustomArray<BezierSegment>();
    if (bezPts != null)
    {
      this.updateBezierChainFromBezPts(bezPts, isLoop);
    }
  }

  public void updateBezierChainFromBezPts (CustomArray<BezierPathPoint> bezPts)
  {
    this.updateBezierChainFromBezPts(bezPts, false);
  }

  public void updateBezierChainFromBezPts (CustomArray<BezierPathPoint> bezPts, boolean isLoop)
  {
    int numPts = this.numPoints = bezPts.getLength();
    int oldNumSegs = this.numSegs;
    // A loop gets one closing segment per point, while an open chain has one fewer; for example, 4
    // points give 4 segments in a loop and 3 otherwise.
    this.numSegs = bezPts.getLength() + (isLoop ? 0 : -1);
    this.doLoop = isLoop;

    for (var n : IntStream.range(0, this.numSegs).toArray())
    {
      // The last point wraps to index 0, which only the closing segment of a loop reaches.
      int nextIndx = (n < numPts - 1 ? n + 1 : 0);
      // Segments below the old count are refreshed in place, and only the extra ones are
      // allocated.
      if (n >= oldNumSegs)
      {
        BezierSegment bezSeg = this.getBezierSegment(bezPts.get(n), bezPts.get(nextIndx));
        this.bezSegArr.push(bezSeg);
      }
      else
      {
        BezierSegment bezSeg = this.bezSegArr.get(n);

        this.updateBezierSegment(bezSeg, bezPts.get(n), bezPts.get(nextIndx));

      }
    }

    // Drops leftover segments when the chain shrinks.
    this.bezSegArr.setLength(this.numSegs);
    // The cached distances no longer match the new shape, so initNormalize must run again before
    // the normalized lookups.
    this.isNormalized = false;
  }

  public BezierSegment getRawSegment (int indx)
  {
    return this.bezSegArr.get(indx);
  }

  public BezierSegment getBezierSegment (BezierPathPoint ptA, BezierPathPoint ptB)
  {
    // Handle index 1 is the start point's outgoing handle and index 0 the end point's incoming
    // handle.
    return new BezierSegment(
      ptA.toPoint(),
      ptA.getHandlePos(1),
      ptB.getHandlePos(0),
      ptB.toPoint()
    );
  }

  public void updateBezierSegment (BezierSegment bezSeg, BezierPathPoint ptA, BezierPathPoint ptB)
  {
    bezSeg.initPoints(
      ptA.toPoint(),
      ptA.getHandlePos(1),
      ptB.getHandlePos(0),
      ptB.toPoint()
    );
  }

  public double getTotalLength ( )
  {
    // A resolution of 1 takes a single step, so this default returns the straight distance from
    // start to end rather than the curve length.
    return this.getTotalLength(1);
  }

  public double getTotalLength (double rez)
  {
    // Sums chord lengths over ceil(1 / rez) equal fraction steps; rez 0.01 gives 100 chords.
    int numSteps = Globals.ceil(1 / rez);
    CGPoint lastPoint = this.getPointAtFrac(0);
    double totalLength = 0;
    for (int n = 1; n <= numSteps; n++)
    {
      double frac = n / (double)numSteps;
      CGPoint pt = this.getPointAtFrac(frac);
      totalLength += Globals.pyt(pt.x - lastPoint.x, pt.y - lastPoint.y);
      lastPoint = pt;
    }

    return totalLength;
  }

  public double getTranslatedFrac (double val)
  {
    // When normalized, val is read as a share of arc length and mapped back to a chain fraction;
    // otherwise it passes through unchanged.
    return this.isNormalized ? this.getFracAtDist(this.totalDist * val) : val;
  }

  public CGPoint getPointAtFrac (double frac)
  {
    // The index picks the segment and the remainder is the parameter within it; with 4 segments,
    // frac 0.6 gives segment 2 at (0.6 - 0.5) * 4 = 0.4.
    int ptIndx = Globals.floor(this.numSegs * frac);
    double remainderFrac = (frac - ptIndx / (double)this.numSegs) * this.numSegs;
    if (frac >= 0 && frac < 1)
    {
      return this.bezSegArr.get(ptIndx).getValue(remainderFrac);
    }
    else
    {
      // Clamps the index to a real segment and moves the excess into remainderFrac; with 4
      // segments, frac -0.1 gives index -1 and remainder 0.6, which become index 0 and remainder
      // -0.4.
      while (ptIndx < 0) { ptIndx += 1; remainderFrac -= 1; }
      while (ptIndx >= this.numSegs) { ptIndx -= 1; remainderFrac += 1; }
      // frac 1 ends as the last segment at remainder 1, its end point.
      if (frac == 1) { return this.bezSegArr.get(ptIndx).getValue(remainderFrac); }
      // out of bounds: continue the line of the end segment, extended
      if (ptIndx == 0 && remainderFrac < 0)
      {
        CGPoint ptA = this.bezSegArr.get(0).a;
        // The point 0.0001 along the first segment gives its direction, and scaling by 10000
        // approximates the tangent per unit of parameter, which is extended backwards by the
        // overshoot.
        CGPoint ptB = this.bezSegArr.get(0).getValue(0.0001);
        double scl = 10000 * -remainderFrac;
        return Point2d.getTempPoint(ptA.x + (ptA.x - ptB.x) * scl, ptA.y + (ptA.y - ptB.y) * scl);
      }
      else if (ptIndx == this.numSegs - 1 && remainderFrac > 1)
      {
        CGPoint ptA = this.bezSegArr.get(this.numSegs - 1).d;
        // Mirrors the start case at the end, using a point 0.0001 before the last segment's end.
        CGPoint ptB = this.bezSegArr.get(this.numSegs - 1).getValue(0.9999);
        double scl = 10000 * (remainderFrac - 1);
        return Point2d.getTempPoint(ptA.x + (ptA.x - ptB.x) * scl, ptA.y + (ptA.y - ptB.y) * scl);
      }
      else
      {
        // Any other out-of-range case falls back to a fresh temporary point.
        return Point2d.getTempPoint();
      }
    }
  }

  public void configVectorAtFrac (double frac, Vector2d vec)
  {
    // The remainder is measured from the floored index, so it is the fractional part for any
    // frac.
    double rawProg = frac * this.numSegs;
    int ptIndx = Globals.floor(rawProg);
    double remainderFrac = rawProg - ptIndx;
    if (frac >= 0 && frac < 1)
    {
      this.bezSegArr.get(ptIndx).configVectorWithValue(remainderFrac, vec);
    }
    else
    {
      // Same clamping and end extension as getPointAtFrac, written into vec; where no branch below
      // matches, vec keeps its previous value.
      while (ptIndx < 0) { ptIndx += 1; remainderFrac -= 1; }
      while (ptIndx >= this.numSegs) { ptIndx -= 1; remainderFrac += 1; }
      if (frac == 1)
      {
        this.bezSegArr.get(ptIndx).configVectorWithValue(remainderFrac, vec);
      }
      else if (ptIndx == 0 && remainderFrac < 0)
      {
        CGPoint ptA = this.bezSegArr.get(0).a;
        CGPoint ptB = this.bezSegArr.get(0).getValue(0.0001);
        double scl = 10000 * -remainderFrac;
        vec.x = ptA.x + (ptA.x - ptB.x) * scl;
        vec.y = ptA.y + (ptA.y - ptB.y) * scl;
      }
      else if (ptIndx == this.numSegs - 1 && remainderFrac > 1)
      {
        CGPoint ptA = this.bezSegArr.get(this.numSegs - 1).d;
        CGPoint ptB = this.bezSegArr.get(this.numSegs - 1).getValue(0.9999);
        double scl = 10000 * (remainderFrac - 1);
        vec.x = ptA.x + (ptA.x - ptB.x) * scl;
        vec.y = ptA.y + (ptA.y - ptB.y) * scl;
      }
    }
  }


  public int getIndexAtFrac (double frac)
  {
    // Wraps the index into 0..numSegs-1 instead of clamping; with 4 segments, frac -0.1 gives -1,
    // which wraps to 3, and frac 1 gives 4, which wraps to 0.
    int ptIndx = Globals.floor(this.numSegs * frac);
    while (ptIndx < 0) { ptIndx += this.numSegs; }
    while (ptIndx >= this.numSegs) { ptIndx -= this.numSegs; }
    return ptIndx;
  }

  public double getFracAtIndex (int indx)
  {
    // A loop has numPoints segments and an open chain numPoints - 1, so with 5 points index 2 sits
    // at 0.4 in a loop and 0.5 otherwise.
    return (this.doLoop ? indx / (double)this.numPoints : indx / (this.numPoints - 1.0));
  }

  public double getAngleAtFrac (double frac)
  {
    // Central difference over 2e-6 of the chain; in a loop the probes wrap across 0 and 1, while
    // an open chain lets them run past the ends into the extension.
    double numA = frac - 0.000001;
    double numB = frac + 0.000001;
    if (this.doLoop)
    {
      if (numB > 1) { numB -= 1; }
      if (numA < 0) { numA += 1; }
    }
    this.configVectorAtFrac(numA, BezierChain.staticVectorA);
    this.configVectorAtFrac(numB, BezierChain.staticVectorB);
    return Math.atan2(BezierChain.staticVectorB.y - BezierChain.staticVectorA.y, BezierChain.staticVectorB.x - BezierChain.staticVectorA.x);
  }

  public PointAnglePair getPointAndAngleAtFrac (double frac)
  {
    double numA = frac;
    // Forward difference: the angle points from the point at frac toward one 1e-5 further on.
    double numB = frac + 0.00001;
    if (this.doLoop)
    {
      if (numB > 1) { numB -= 1; }
      if (numA < 0) { numA += 1; }
    }
    CGPoint ptA = this.getPointAtFrac(numA);
    this.configVectorAtFrac(numB, BezierChain.staticVectorB);
    return new PointAnglePair(ptA, Math.atan2(BezierChain.staticVectorB.y - ptA.y, BezierChain.staticVectorB.x - ptA.x));
  }

  public void configPointAndAngleAtFrac (double frac, PointAnglePair ptAnglePair)
  {
    double numA = frac;
    double numB = frac + 0.000001;
    if (this.doLoop)
    {
      if (numB > 1) { numB -= 1; }
      if (numA < 0) { numA += 1; }
    }
    // Fills the caller's pair instead of allocating one, using a forward step of 1e-6.
    this.configVectorAtFrac(numA, BezierChain.staticVectorA);
    this.configVectorAtFrac(numB, BezierChain.staticVectorB);
    ptAnglePair.pt.x = BezierChain.staticVectorA.x;
    ptAnglePair.pt.y = BezierChain.staticVectorA.y;
    ptAnglePair.ang = Math.atan2(BezierChain.staticVectorB.y - ptAnglePair.pt.y, BezierChain.staticVectorB.x - ptAnglePair.pt.x);
  }

  public CGPoint getRateAtFrac (double frac)
  {
    // Derivative of position with respect to chain fraction by a forward difference over 0.0001;
    // the loop wrap used by the angle methods is not applied here.
    double tinyNum = 0.0001;
    this.configVectorAtFrac(frac, BezierChain.staticVectorA);
    this.configVectorAtFrac(frac + tinyNum, BezierChain.staticVectorB);
    return Point2d.getTempPoint((BezierChain.staticVectorB.x - BezierChain.staticVectorA.x) * 1.0 / tinyNum, (BezierChain.staticVectorB.y - BezierChain.staticVectorA.y) * 1.0 / tinyNum);
  }

  public void render (Graphics g)
  {
    this.render(g, 100, 1.0);
  }

  public void render (Graphics g, int numSteps)
  {
    this.render(g, numSteps, 1);
  }

  public void render (Graphics g, int numSteps, double scl)
  {
    // Draws numSteps straight pieces at evenly spaced fractions from 0 to 1, with every coordinate
    // multiplied by scl.
    int initNum = 0;
    this.configVectorAtFrac(initNum / (double)numSteps, BezierChain.staticVectorA);

    g.moveTo(BezierChain.staticVectorA.x * scl, BezierChain.staticVectorA.y * scl);
    for (int n = initNum; n < numSteps; n++)
    {
      double frac = (n + 1) / (double)numSteps;
      this.configVectorAtFrac(frac, BezierChain.staticVectorA);
      g.lineTo(BezierChain.staticVectorA.x * scl, BezierChain.staticVectorA.y * scl);
    }

  }

  public double getYForX (double val)
  {
    int segCount = this.bezSegArr.getLength();
    for (int segIndex = 0; segIndex < segCount; segIndex++)
    {
      BezierSegment seg = this.bezSegArr.get(segIndex);
      // Takes the first segment whose end x reaches val, so it relies on end x growing along the
      // chain; beyond the last end it returns 0.
      if (seg.d.x + BezierChain.tinyMargin >= val)
      {
        return seg.getYForX(val);
      }
    }
    return 0;
  }

  public double getPreciseYForX (double val)
  {
  // checks all segments, returns highest "correct" value
    double rtnVal = Double.NEGATIVE_INFINITY;
    for (var n : IntStream.range(0, this.numSegs).toArray())
    {
      double newVal = this.bezSegArr.get(n).getYForX(val);
      // A segment result of 0 counts as no answer and is skipped, so if every segment gives 0 the
      // result is negative infinity.
      if (newVal != 0)
      {
        rtnVal = Math.max(rtnVal, newVal);
      }
    }
    return rtnVal;
  }

  public double getYForXFrac (double val)
  {
    // val scales the end x only, so 0 maps to x = 0 rather than to getMinX.
    return this.getYForX(this.getMaxX() * val);
  }

  public double getMinX ( )
  {
    return this.bezSegArr.get(0).a.x;
  }

  public double getMaxX ( )
  {
    return this.bezSegArr.get(this.bezSegArr.getLength() - 1).d.x;
  }

  public double getMaxY ( )
  {
    return this.getMaxY(100);
  }

  public double getMaxY (int numChecks)
  {
    double rtnVal = Double.NEGATIVE_INFINITY;
    for (var n : IntStream.range(0, numChecks).toArray())
    {
      // Samples numChecks points with both ends, fractions 0 and 1, included.
      this.configVectorAtFrac(n / (double)(numChecks - 1), BezierChain.staticVectorA);
      rtnVal = Math.max(rtnVal, BezierChain.staticVectorA.y);
    }
    return rtnVal;
  }

  public double getTotalXDist ( )
  {
    return this.bezSegArr.get(this.bezSegArr.getLength() - 1).getValue(1).x - this.bezSegArr.get(0).getValue(0).x;
  }

  public PointArray getBezPtCoords ( )
  {
    PointArray rtnArr = new PointArray();
    for (var n : IntStream.range(0, this.numSegs).toArray())
    {
      // Fraction n / numSegs is the start of segment n, so this yields each segment's start point;
      // an open chain's final end point is not included.
      rtnArr.push(this.getPointAtFrac(n / (double)this.numSegs));
    }
    return rtnArr;
  }

  public double getTotalDistance ( )
  {
    return this.totalDist;
  }

  public PointArray returnPoints (int numPts)
  {
    PointArray rtnArr = new PointArray();
    for (var n : IntStream.range(0, numPts).toArray())
    {
      // Even steps in chain fraction with both ends included; 3 points give fractions 0, 0.5 and
      // 1.
      double frac = n / (double)(numPts - 1);
      rtnArr.push(this.getPointAtFrac(frac));
    }
    return rtnArr;
  }


  /**
   * Normalization state: total sampled arc length, samples per segment, one distance marker per
   * sample interval, search steps for getFracAtDist, whether the cache matches the segments, and
   * the interval count.
   */
  public double totalDist;
  public int distResolution;
  public BezierChainMarker[] dataCache;
  public int numDivisions;
  public boolean isNormalized;
  public int numNormalizedPoints;


  public void setNormalizationDensity ( )
  {
    this.setNormalizationDensity(20);
  }

  public void setNormalizationDensity (int rez)
  {
    this.distResolution = rez;
  }

  public void initNormalize ( )
  {
    if (this.isNormalized)
    {
    }
    int oldNumNormalizedPointCount = this.numNormalizedPoints;
    this.isNormalized = true;
    this.totalDist = 0;

    // For example, 20 samples per segment over 3 segments gives 60 intervals.
    this.numNormalizedPoints = this.distResolution * this.bezSegArr.getLength();
        // The cache grows when more intervals are needed and otherwise keeps its array, so markers
        // below the old count can be reused.
        if (this.dataCache != null){
        if (oldNumNormalizedPointCount < this.numNormalizedPoints){

          var newCache = new BezierChainMarker[this.numNormalizedPoints];
          System.arraycopy(this.dataCache, 0, newCache, 0, Math.min(this.dataCache.length, this.numNormalizedPoints));
          this.dataCache = newCache;
        }

        }else {
            this.dataCache = new BezierChainMarker[this.numNormalizedPoints];
        }
    // One more point than intervals, so interval n runs from point n to point n + 1.
    PointArray allPts = Point2d.getTempPoints(this.numNormalizedPoints + 1);
    for (var n : IntStream.rangeClosed(0, this.numNormalizedPoints).toArray())
    {
      double rawProg = n / (double)this.distResolution;
      double frac = rawProg % 1;
      int indx = Globals.floor(rawProg);
      // The final sample lands one past the last segment and is taken as that segment's end; with
      // 60 intervals over 3 segments, n = 25 is segment 1 at 0.25 and n = 60 is segment 2 at 1.
      if (indx == this.bezSegArr.getLength())
      {
        indx -= 1;
        frac = 1;
      }
      this.bezSegArr.get(indx).configPointWithValue(frac, allPts.get(n));
    }

    for (var n : IntStream.range(0, this.numNormalizedPoints).toArray())
    {
      CGPoint pt = allPts.get(n);
      CGPoint nextPt = allPts.get(n + 1);
      double dist = Globals.pyt(pt.x - nextPt.x, pt.y - nextPt.y);
      // Markers from an earlier run are overwritten in place, and new slots get fresh markers.
      if (n < oldNumNormalizedPointCount){
        this.dataCache[n].startDist = this.totalDist;
        this.dataCache[n].length = dist;
      }else {
        this.dataCache[n] = new BezierChainMarker(this.totalDist, dist);
      }


      this.totalDist += dist;
    }

    double totalSteps = (double)this.numNormalizedPoints;
    // One plus the halvings needed to bring the interval count to 1 or below; 60 intervals take 6
    // halvings, giving 7 search steps.
    this.numDivisions = 1;
    while (totalSteps > 1)
    {
      totalSteps /= 2;
      this.numDivisions += 1;
    }
  }


  public double getFracAtDist (double dist)
  {
    if (dist > this.totalDist)
    {
      // Past the end, extrapolates linearly with the fraction-per-distance slope over the last
      // 0.0001 of length, so the result continues beyond 1.
      double frac = this.getFracAtDist(this.totalDist - 0.0001);
      return 1 + (1 - frac) * (dist - this.totalDist) / 0.0001;
    }
    else if (dist < 0)
    {
      // Before the start, the same slope over the first 0.0001 gives a negative fraction
      // proportional to -dist.
      double frac = this.getFracAtDist(0.0001);
      return -frac * -dist / 0.0001;
    }
    else
    {
      int localDivision = this.numDivisions;

      // val is a probe position over the markers, starting at the middle, moved by a step that
      // halves each round.
      double val = 0.5;
      double addFrac = 0.25;
      // binary search through the cached distance markers
      while (localDivision > 0)
      {

        int n = Globals.floor((this.numNormalizedPoints) * val);

        BezierChainMarker cache = this.dataCache[n];
        double crawledDist = cache.startDist;
        double addDist = cache.length;
        if (dist < crawledDist)
        {
          val -= addFrac;
        }
        else if (dist > crawledDist + addDist)
        {
          val += addFrac;
        }
        else
        {
          // Inside marker n, interpolates linearly, giving the interval's chain fraction plus the
          // share of its length covered.
          double remainder = (dist - crawledDist) / addDist;
          return (n + remainder) / this.numNormalizedPoints;

        }

        localDivision -= 1;
        addFrac /= 2;
      }
    }
    // Reached when the search runs out of steps without landing inside a marker.
    return 0;

  }

  public PointAnglePair getNormalizedPointAndAngleAtDistance (double dist)
  {
    return this.getPointAndAngleAtFrac(this.getFracAtDist(dist));
  }

  public double getSegmentLength (int indx)
  {
    double distA = this.getDistAtIndex(indx);
    // The end index wraps to 0 through numPoints; when that gives a smaller distance, as for a
    // loop's closing segment, a full lap is added.
    double distB = this.getDistAtIndex((indx + 1) % this.numPoints);
    if (distB < distA)
    {
      distB += this.totalDist;
    }
    return distB - distA;
  }


  public double getNormalizedFracAtFrac (double frac)
  {
    if (frac == 1)
    {
      return 1;
    }
    // Maps a chain fraction to a share of arc length by interpolating marker start distances; frac
    // 1 returns 1 directly.
    int indxA = Globals.floor(this.numNormalizedPoints * frac);
    int indxB = Globals.ceil(this.numNormalizedPoints * frac);
    double remainder = (frac - indxA / (double)this.numNormalizedPoints) * this.numNormalizedPoints;
    while (indxB > this.numNormalizedPoints - 1) { indxB--; remainder += 1; }
    BezierChainMarker markerA = this.dataCache[indxA];
    BezierChainMarker markerB = this.dataCache[indxB];
    double dist = markerA.startDist + (markerB.startDist - markerA.startDist) * remainder;
    return dist / this.totalDist;
  }


  public PointAnglePair getNormalizedPointAndAngleAtFrac (double rawFrac)
  {
    // rawFrac is read as a share of total arc length.
    double frac = this.getFracAtDist(this.totalDist * rawFrac);
    return this.getPointAndAngleAtFrac(frac);

  }

  public double getDistAtIndex (int indx)
  {
    // Position of path point indx in marker units; with 60 intervals and 4 points in an open
    // chain, index 2 gives 40, the start of marker 40.
    double numDivsFloat = this.numNormalizedPoints * (indx / (double)(this.doLoop ? this.numPoints : (this.numPoints - 1)));
    double dist = this.dataCache[(int)numDivsFloat].startDist;
    // A fractional position adds that share of the marker's length.
    if (numDivsFloat % 1 > 0)
    {
      dist += this.dataCache[(int)numDivsFloat].length * (numDivsFloat % 1);
    }
    return dist;
  }


  public CGPoint getNormalizedPointAtDistance (double dist)
  {
    return this.getPointAtFrac(this.getFracAtDist(dist));
  }

  public CGPoint getNormalizedPointAtFrac (double frac)
  {

    return this.getPointAtFrac(this.getFracAtDist(this.totalDist * frac));
  }

  public double getNormalizedAngleAtDistance (double dist)
  {
    return this.getAngleAtFrac(this.getFracAtDist(dist));
  }

  public void configNormalizedVectorAtFrac (double frac, Vector2d point)
  {

    this.configVectorAtFrac(this.getFracAtDist(this.totalDist * frac), point);

  }


  public void configNormalizedPointAndAngleAtFrac (double frac, PointAnglePair pointAng)
  {

    this.configPointAndAngleAtFrac(this.getFracAtDist(this.totalDist * frac), pointAng);

  }

  public double getNormalizedAngleAtFrac (double frac)
  {
    return this.getAngleAtFrac(this.getFracAtDist(this.totalDist * frac));
  }

  public CGPoint getNormalizedRateAtFrac (double frac)
  {
    double tinyNum = 0.0001;
    // Rate with respect to arc-length fraction, so with fine sampling its magnitude is about
    // totalDist.
    CGPoint ptA = this.getNormalizedPointAtFrac(frac);
    CGPoint ptB = this.getNormalizedPointAtFrac(frac + tinyNum);
    CGPoint diff = Point2d.subtract(ptB, ptA);
    return Point2d.scale(diff, 1.0 / tinyNum);
  }

}
