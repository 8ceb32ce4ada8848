/*
 * Samples positions along a BezierChain into a reused PointSet and returns its point array. It
 * works like the point-and-angle batch without the tangent step. Raw methods use progress as a
 * parameter split evenly across segments. Normalized methods convert distance to a parameter
 * through the chain's per-chunk lengths. Indices only move forward within a call, so supplied
 * progress values must ascend, and an optional index array routes each result to its slot.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

//this class handles batch requests for points
public class BezierPointBatch {
  /**
   * Sized to numPts at initialization; every process call overwrites its points.
   */
  PointSet _points;
  int _numPts;
  /**
   * True puts the last sample exactly at the end (n/(N-1)); false stops one step short (n/N).
   */
  boolean _inclusive;
  /**
   * Single scratch vector that receives each sampled position before it is copied into _points.
   */
  private Vector2d workVec;

  public BezierPointBatch() { }
  public BezierPointBatch(int numPts, boolean inclusive) {
    // Initialization runs only for this exact class; subclasses call initializeBezierPointBatch
    // themselves.
    if (getClass() == BezierPointBatch.class) {
      initializeBezierPointBatch(numPts, inclusive);
    }
  }

  protected void initializeBezierPointBatch(int numPts, boolean inclusive) {
    _numPts = numPts;
    _inclusive = inclusive;
    _points = PointSet.make(numPts);
    workVec = new Vector2d();
  }

  public PointArray processPoints(BezierChain bezChain) {
    // An open chain of k points has k-1 segments and a loop adds one, so stepSize is each
    // segment's share of the parameter.
    var numSegs = bezChain.numPoints + (bezChain.doLoop ? 0 : -1);
    var currSegIndx = 0;
    var currSeg = bezChain.getRawSegment(currSegIndx);
    var stepSize = 1.0 / numSegs;
    for (int n = 0; n < _numPts; n++) {
      double frac;
      if (_inclusive) {
        frac = (double)n / (_numPts - 1);
      } else {
        frac = (double)n / _numPts;
      }
      // Advances to the segment containing frac; frac < 1 keeps the end value on the last segment.
      while (frac > (currSegIndx + 1) * stepSize && frac < 1) {
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      // segFrac goes straight to the segment; at frac 1 on the last segment it is 1, the chain's
      // end point.
      currSeg.configVectorWithValue((frac - (currSegIndx * stepSize)) / stepSize, workVec);
      _points.setPointVals(n, workVec.x, workVec.y);
    }
    return _points.getPoints();
  }

  public PointArray processPointsWithEndFracs(BezierChain bezChain, double initFrac, double endFrac) {
    var numSegs = bezChain.numPoints + (bezChain.doLoop ? 0 : -1);
    var currSegIndx = 0;
    var currSeg = bezChain.getRawSegment(currSegIndx);
    var stepSize = 1.0 / numSegs;
    var diffFrac = endFrac - initFrac;
    for (int n = 0; n < _numPts; n++) {
      // Even spacing is scaled into [initFrac, endFrac]; inclusive with 3 points, .2 to .6 yields
      // .2, .4, .6.
      var frac = initFrac + (_inclusive ? (double)n / (_numPts - 1) : (double)n / _numPts) * diffFrac;
      while (frac > (currSegIndx + 1) * stepSize && frac < 1) {
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      currSeg.configVectorWithValue((frac - (currSegIndx * stepSize)) / stepSize, workVec);
      _points.setPointVals(n, workVec.x, workVec.y);
    }
    return _points.getPoints();
  }

  public PointArray processPointsWithProgMap(BezierChain bezChain, ProgMap progMap) {
    return processPointsWithAscendingProgArray(bezChain, progMap.getSortedProgs(), progMap.getSortedIndices());
  }

  public PointArray processPointsWithAscendingProgArray(BezierChain bezChain, FloatArray progArray) {
    return processPointsWithAscendingProgArray(bezChain, progArray, null);
  }
  /**
   * progArray must ascend because currSegIndx never decreases; indxArray, when present, gives each
   * result's output slot.
   */
  public PointArray processPointsWithAscendingProgArray(BezierChain bezChain, FloatArray progArray, IntArray indxArray) {
    var numSegs = bezChain.numPoints + (bezChain.doLoop ? 0 : -1);
    var currSegIndx = 0;
    var currSeg = bezChain.getRawSegment(currSegIndx);
    var stepSize = 1.0 / numSegs;
    for (int n = 0; n < _numPts; n++) {
      var frac = progArray.get(n);
      while (frac > (currSegIndx + 1) * stepSize && frac < 1) {
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      currSeg.configVectorWithValue((frac - (currSegIndx * stepSize)) / stepSize, workVec);
      _points.setPointVals(indxArray == null ? n : indxArray.get(n), workVec.x, workVec.y);
    }
    return _points.getPoints();
  }

  /**
   * Returns points from the most recent process call.
   */
  public CGPoint getPoint(int n) { return _points.getPoint(n); }
  public PointArray getPoints() { return _points.getPoints(); }
  //@start-normalized-functions

  public PointArray processNormalizedPoints(BezierChain bezChain) {
    // Evenly spaced distances along the total length are turned into parameters so samples sit at
    // equal arc distances.
    var numNormalizationChunks = bezChain.numNormalizedPoints;
    var normData = bezChain.dataCache;
    var currIndex = 0;
    var totalDist = bezChain.totalDist;
    var currStartDist = 0.0;
    var currSegLength = normData[0].length;
    var currEndDist = currSegLength;
    var normStepSize = 1.0 / numNormalizationChunks;
    var segFrac = 0.0;
    var numSegs = bezChain.numPoints + (bezChain.doLoop ? 0 : -1);
    var currSegIndx = 0;
    var currSeg = bezChain.getRawSegment(currSegIndx);
    var stepSize = 1.0 / numSegs;
    var frac = -1.0;
    for (int n = 0; n < _numPts; n++) {
      if (_inclusive) {
        frac = (double)n / (_numPts - 1);
      } else {
        frac = (double)n / _numPts;
      }
      var currDist = frac * totalDist;
      // Advances chunk by chunk until currDist falls within the current chunk.
      while (currDist > currEndDist) {
        currIndex++;
        currStartDist += currSegLength;
        currSegLength = normData[currIndex].length;
        currEndDist = currStartDist + currSegLength;
      }
      // Chunk start plus covered share of the chunk times chunk width; 4 chunks, index 2, half
      // covered gives .5 + .5 × .25 = .625.
      frac = currIndex / (double)numNormalizationChunks + (currDist - currStartDist) / currSegLength * normStepSize;
      while (frac > (currSegIndx + 1) * stepSize && frac < 1) { //to deal with rounding issues
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      segFrac = (frac - (currSegIndx * stepSize)) / stepSize;
      currSeg.configVectorWithValue(segFrac, workVec);
      _points.setPointVals(n, workVec.x, workVec.y);
    }
    return _points.getPoints();
  }

  /**
   * Spreads samples over progress from minProg to maxProg as fractions of total distance;
   * inclusive with 3 points and .25 to .75 gives .25, .5, .75.
   */
  public PointArray processNormalizedPointsInRange(BezierChain bezChain, double minProg, double maxProg) {
    //no range-checking here
    var numNormalizationChunks = bezChain.numNormalizedPoints;
    var normData = bezChain.dataCache;
    var currIndex = 0;
    var totalDist = bezChain.totalDist;
    var currStartDist = 0.0;
    var currSegLength = normData[0].length;
    var currEndDist = currSegLength;
    var normStepSize = 1.0 / numNormalizationChunks;
    var segFrac = 0.0;
    var numSegs = bezChain.numPoints + (bezChain.doLoop ? 0 : -1);
    var currSegIndx = 0;
    var currSeg = bezChain.getRawSegment(currSegIndx);
    var stepSize = 1.0 / numSegs;
    var frac = -1.0;
    for (int n = 0; n < _numPts; n++) {
      if (_inclusive) {
        frac = (double)n / (_numPts - 1);
      } else {
        frac = (double)n / _numPts;
      }
      // Linear blend between the two progress bounds, scaled to a distance.
      var currDist = ((1 - frac) * minProg + frac * maxProg) * totalDist;
      // Stops at the last chunk so a distance at or past the end stays in it.
      while (currDist > currEndDist && currIndex < numNormalizationChunks - 1) {
        currIndex++;
        currStartDist += currSegLength;
        currSegLength = normData[currIndex].length;
        currEndDist = currStartDist + currSegLength;
      }
      frac = currIndex / (double)numNormalizationChunks + (currDist - currStartDist) / currSegLength * normStepSize;
      while (frac > (currSegIndx + 1) * stepSize && frac < 1) { //to deal with rounding issues
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      segFrac = (frac - (currSegIndx * stepSize)) / stepSize;
      currSeg.configVectorWithValue(segFrac, workVec);
      _points.setPointVals(n, workVec.x, workVec.y);
    }
    return _points.getPoints();
  }

  public PointArray processNormalizedPointsWithProgMap(BezierChain bezChain, ProgMap progMap) {
    return processNormalizedPointsWithAscendingProgArray(bezChain, progMap.getSortedProgs(), progMap.getSortedIndices());
  }

  public PointArray processNormalizedPointsWithAscendingProgArray(BezierChain bezChain, FloatArray progArray) {
    return processNormalizedPointsWithAscendingProgArray(bezChain, progArray, null);
  }

  public PointArray processNormalizedPointsWithAscendingProgArray(BezierChain bezChain, FloatArray progArray, IntArray indxArray) {
    var numNormalizationChunks = bezChain.numNormalizedPoints;
    var normData = bezChain.dataCache;
    var currIndex = 0;
    var totalDist = bezChain.totalDist;
    var currStartDist = 0.0;
    var currSegLength = normData[0].length;
    var currEndDist = currSegLength;
    var normStepSize = 1.0 / numNormalizationChunks;
    var segFrac = 0.0;
    var numSegs = bezChain.numPoints + (bezChain.doLoop ? 0 : -1);
    var currSegIndx = 0;
    var currSeg = bezChain.getRawSegment(currSegIndx);
    var stepSize = 1.0 / numSegs;
    var frac = -1.0;
    for (int n = 0; n < _numPts; n++) {
      // Each progress value is a fraction of the total distance; values must ascend for the
      // forward-only chunk walk.
      var currDist = progArray.get(n) * totalDist;
      while (currDist > currEndDist) {
        currIndex++;
        currStartDist += currSegLength;
        currSegLength = normData[currIndex].length;
        currEndDist = currStartDist + currSegLength;
      }
      frac = currIndex / (double)numNormalizationChunks + (currDist - currStartDist) / currSegLength * normStepSize;
      while (frac > (currSegIndx + 1) * stepSize && frac < 1) { //to deal with rounding issues
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      segFrac = (frac - (currSegIndx * stepSize)) / stepSize;
      currSeg.configVectorWithValue(segFrac, workVec);
      // With an index array, the result goes to the slot the sorted value came from.
      _points.setPointVals(indxArray == null ? n : indxArray.get(n), workVec.x, workVec.y);
    }
    return _points.getPoints();
  }

}
