/*
 * Samples positions and tangent angles along a BezierChain into a fixed list of PointAnglePair
 * objects that every call overwrites and returns. Raw methods treat progress as a parameter split
 * evenly across segments. Normalized methods treat it as distance and turn it into a parameter
 * through the chain's per-chunk lengths in dataCache. Segment and chunk indices only move forward
 * inside a call, so any supplied progress values must be ascending. An optional index array says
 * which output slot each sorted value fills. The two work vectors are shared by all calls.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.util.Vector2d;

//this class handles batch requests for points and angles
public class BezierPointAngleBatch {
  /**
   * Filled once at initialization with _numPts pairs; each process call rewrites their values in
   * place rather than allocating.
   */
  CustomArray<PointAnglePair> _pointAnglePairs;
  /**
   * Loop count for every process call; the list keeps the length it was given at initialization.
   */
  int _numPts;
  /**
   * When true, samples run n/(N-1) and the last lands exactly on 1; when false, n/N stops short of
   * 1. For N = 5: 0, .25, .5, .75, 1 versus 0, .2, .4, .6, .8.
   */
  boolean _inclusive;
  /**
   * workVecA holds the sample point and workVecB a point a tiny step along the curve, so their
   * difference gives the tangent direction.
   */
  private Vector2d workVecA;
  private Vector2d workVecB;

  public BezierPointAngleBatch() { }
  public BezierPointAngleBatch(int numPts, boolean inclusive) {
    if (getClass() == BezierPointAngleBatch.class) {
      initializeBezierPointAngleBatch(numPts, inclusive);
    }
  }

  protected void initializeBezierPointAngleBatch(int numPts, boolean inclusive) {
    _numPts = numPts;
    _inclusive = inclusive;
    _pointAnglePairs = new CustomArray<PointAnglePair>();
    for (var n = 0; n < _numPts; n++) { _pointAnglePairs.push(PointAnglePair.make()); }
    workVecA = new Vector2d();
    workVecB = new Vector2d();
  }

  public CustomArray<PointAnglePair> processPointsAndAnglesWithProgMap(BezierChain bezChain, ProgMap progMap) {
    // The ProgMap supplies progress values in ascending order plus the slot each came from, so
    // results land in the caller's original order.
    return processPointsAndAnglesWithAscendingProgs(bezChain, progMap.getSortedProgs(), progMap.getSortedIndices());
  }
  //config

  public void overrideNumPoints(int val) {
    // Changes only the loop count, not the number of pairs in the list.
    _numPts = val;
  }

  public CustomArray<PointAnglePair> processPointsAndAngles(BezierChain bezChain) {
    // An open chain of k points has k-1 segments and a loop adds the closing one; 4 open points
    // give 3 segments and a stepSize of 1/3.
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
      // Steps to the segment whose span holds frac; the frac < 1 test keeps frac = 1 on the last
      // segment with segFrac = 1. With 3 segments, frac .5 lands in segment 1 and gives segFrac
      // (.5 - .333) / .333 = .5.
      while (frac > (currSegIndx + 1) * stepSize && frac < 1) { //to deal with rounding issues
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      var segFrac = (frac - (currSegIndx * stepSize)) / stepSize;
      // The angle comes from two points .0001 apart; at segFrac >= 1 the pair shifts backward so
      // both stay on the segment while still pointing forward.
      currSeg.configVectorWithValue(segFrac < 1 ? segFrac : segFrac - .0001, workVecA);
      currSeg.configVectorWithValue(segFrac < 1 ? segFrac + .0001 : segFrac, workVecB);
      // atan2 of B minus A gives the tangent angle in radians.
      _pointAnglePairs.get(n).setVals(workVecA.x, workVecA.y, Math.atan2(workVecB.y - workVecA.y, workVecB.x - workVecA.x));
    }
    return _pointAnglePairs;
  }

  public CustomArray<PointAnglePair> processPointsAndAnglesWithAscendingProgs(BezierChain bezChain, FloatArray progArr) {
    return processPointsAndAnglesWithAscendingProgs(bezChain, progArr, null);
  }

  /**
   * A null progArr falls back to the even spacing set by _inclusive; otherwise progArr must ascend
   * because currSegIndx never moves back.
   */
  public CustomArray<PointAnglePair> processPointsAndAnglesWithAscendingProgs(BezierChain bezChain, FloatArray progArr, IntArray indxArr) {
    var numSegs = bezChain.numPoints + (bezChain.doLoop ? 0 : -1);
    var currSegIndx = 0;
    var currSeg = bezChain.getRawSegment(currSegIndx);
    var stepSize = 1.0 / numSegs;
    var isProgArr = (progArr != null);
    for (int n = 0; n < _numPts; n++) {
      var frac = isProgArr ? progArr.get(n) : (_inclusive ? (double)n / (_numPts - 1) : (double)n / _numPts);
      while (frac > (currSegIndx + 1) * stepSize && frac < 1) { //to deal with rounding issues
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      var segFrac = (frac - (currSegIndx * stepSize)) / stepSize;
      currSeg.configVectorWithValue(segFrac < 1 ? segFrac : segFrac - .0001, workVecA);
      currSeg.configVectorWithValue(segFrac < 1 ? segFrac + .0001 : segFrac, workVecB);
      _pointAnglePairs.get(indxArr == null ? n : indxArr.get(n)).setVals(workVecA.x, workVecA.y, Math.atan2(workVecB.y - workVecA.y, workVecB.x - workVecA.x));
    }
    return _pointAnglePairs;
  }

  public PointAnglePair getPointAngle(int n) { return _pointAnglePairs.get(n); }
  //@start-normalized-functions

  public CustomArray<PointAnglePair> processNormalizedPointsAndAngles(BezierChain bezChain) {
    return processNormalizedPointsAndAngles(bezChain, 0, -1);
  }

  public CustomArray<PointAnglePair> processNormalizedPointsAndAngles(BezierChain bezChain, double initDist) {
    return processNormalizedPointsAndAngles(bezChain, initDist, -1);
  }

  public CustomArray<PointAnglePair> processNormalizedPointsAndAngles(BezierChain bezChain, double initDist, double endDist) {
    //no range-checking here
    //initDist is the start distance, endDist the end distance (-1 for the full length)
    var diffDist = (endDist == -1 ? bezChain.totalDist : endDist) - initDist;
    // dataCache holds one length per normalization chunk; each chunk covers normStepSize of the
    // parameter range.
    var numNormalizationChunks = bezChain.numNormalizedPoints;
    var normData = bezChain.dataCache;
    var currIndex = 0;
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
      // Distances use n/_numPts whatever _inclusive is, so the last sample falls one step short of
      // the end distance.
      var currDist = initDist + ((double)n / _numPts) * diffDist;
      // Walks chunks until one contains currDist, stopping at the last chunk so an overshooting
      // distance still maps into it.
      while (currDist > currEndDist && currIndex < numNormalizationChunks - 1) {
        currIndex++;
        currStartDist += currSegLength;
        currSegLength = normData[currIndex].length;
        currEndDist = currStartDist + currSegLength;
      }
      // Parameter is the chunk's start plus the covered share of its length times the chunk width,
      // rounded to 5 places. With 4 chunks, index 1, length 10 and 5 covered: .25 + .5 × .25 =
      // .375.
      frac = ShortCuts.round(currIndex / (double)numNormalizationChunks + (currDist - currStartDist) / currSegLength * normStepSize, 5);
      while (frac > (currSegIndx + 1) * stepSize && frac <= 1) { //to deal with rounding issues
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      segFrac = (frac - (currSegIndx * stepSize)) / stepSize;
      currSeg.configVectorWithValue(segFrac < 1 ? segFrac : segFrac - .0001, workVecA); //if we're at the very end, we need to do the subtraction
      currSeg.configVectorWithValue(segFrac < 1 ? segFrac + .0001 : segFrac, workVecB);
      _pointAnglePairs.get(n).setVals(workVecA.x, workVecA.y, Math.atan2(workVecB.y - workVecA.y, workVecB.x - workVecA.x));
    }
    return _pointAnglePairs;
  }

  public CustomArray<PointAnglePair> processNormalizedPointsAndAnglesWithProgMap(BezierChain bezChain, ProgMap progMap) {
    return processNormalizedPointsAndAnglesWithAscendingProgs(bezChain, progMap.getSortedProgs(), progMap.getSortedIndices());
  }

  public CustomArray<PointAnglePair> processNormalizedPointsAndAnglesWithAscendingProgs(BezierChain bezChain, FloatArray progArray) {
    return processNormalizedPointsAndAnglesWithAscendingProgs(bezChain, progArray, null);
  }

  /**
   * Both chunk and segment indices only advance, so progArray must be ascending; indxArr, if
   * given, picks each result's slot.
   */
  public CustomArray<PointAnglePair> processNormalizedPointsAndAnglesWithAscendingProgs(BezierChain bezChain, FloatArray progArray, IntArray indxArr) {
    var numNormalizationChunks = bezChain.numNormalizedPoints;
    var normData = bezChain.dataCache;
    var currIndex = 0;
    var currStartDist = 0.0;
    var currSegLength = normData[0].length;
    var currEndDist = currSegLength;
    var normStepSize = 1.0 / numNormalizationChunks;
    var segFrac = 0.0;
    var totalDist = bezChain.totalDist;
    var numSegs = bezChain.numPoints + (bezChain.doLoop ? 0 : -1);
    var currSegIndx = 0;
    var currSeg = bezChain.getRawSegment(currSegIndx);
    var stepSize = 1.0 / numSegs;
    var frac = -1.0;
    for (int n = 0; n < _numPts; n++) {
      // Progress values are fractions of the chain's total distance.
      var currDist = progArray.get(n) * totalDist;
      while (currDist > currEndDist && currIndex < numNormalizationChunks - 1) {
        currIndex++;
        currStartDist += currSegLength;
        currSegLength = normData[currIndex].length;
        currEndDist = currStartDist + currSegLength;
      }
      frac = ShortCuts.round(currIndex / (double)numNormalizationChunks + (currDist - currStartDist) / currSegLength * normStepSize, 5);
      while (frac > (currSegIndx + 1) * stepSize && frac <= 1) { //to deal with rounding issues
        currSegIndx++;
        currSeg = bezChain.getRawSegment(currSegIndx);
      }
      segFrac = (frac - (currSegIndx * stepSize)) / stepSize;
      currSeg.configVectorWithValue(segFrac < 1 ? segFrac : segFrac - .0001, workVecA); //if we're at the very end, we need to do the subtraction
      currSeg.configVectorWithValue(segFrac < 1 ? segFrac + .0001 : segFrac, workVecB);
      _pointAnglePairs.get(indxArr == null ? n : indxArr.get(n)).setVals(workVecA.x, workVecA.y, Math.atan2(workVecB.y - workVecA.y, workVecB.x - workVecA.x));
    }
    return _pointAnglePairs;
  }

}
