/*
 * Builds a ring of rungs spaced evenly along a looping path and draws them with a depth-based
 * tint. Each rung adds three points (its anchor and its two disc anchors) to one flat list, so a
 * single batch transform moves all of them at once. updateFromCache places the rungs from cached
 * transforms along the path, update shifts chosen rungs by step offsets, updatePoints transforms
 * the points, and updateRender draws and tints them. The fade bounds worked out in updateRender
 * are kept in fields and reused by getFadeForDepth.
 */
package com.melneria.metamorphabet.mirror.Letters.L.loop;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.IntFloatPair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class LoopCurve {

  /**
   * One end of the blend that sets maxFade in updateRender, weighted by the fade-in progress.
   */
  private static final double MAX_FADE_BASE = 0.3;

  private CustomArray<LoopRung> _rungs;
  private CustomArray<ThreeDeePoint> _allPoints;
  private ThreeDeeTransformBatch _batchTransformer;
  private double _totalDist, _fadeProg;
  private int _numRungs, _fadeColor;
  private LoopCache _loopCache;
  private LoopHandler _loopHandler;

  private double rangeFloor, rangeMin, maxFade;

  public LoopCurve() {
  }

  public LoopCurve(ThreeDeePoint aPt, LoopHandler lh, Palette logPal, int fadeColr, LoopCache loopCache, int numPts, double rungRad, double rungL, double totalDist) {
    // Setup runs here only when the object is exactly a LoopCurve, so a subclass instance gets no
    // setup from this constructor.
    if (getClass() == LoopCurve.class) {
      initializeLoopCurve(aPt, lh, logPal, fadeColr, loopCache, numPts, rungRad, rungL, totalDist);
    }
  }

  protected void initializeLoopCurve(ThreeDeePoint aPt, LoopHandler lh, Palette logPal, int fadeColr, LoopCache loopCache, int numPts, double rungRad, double rungL, double totalDist) {
    _loopHandler = lh;
    _fadeColor = fadeColr;
    _totalDist = totalDist;
    _rungs = new CustomArray<LoopRung>();
    _allPoints = new CustomArray<ThreeDeePoint>();
    // The capacity is three points per rung, matching the three pushes made for each rung below.
    _batchTransformer = new ThreeDeeTransformBatch(numPts * 3);
    _numRungs = numPts;
    _loopCache = loopCache;
    int capColrDark = logPal.getColor("cap.dark"), capColrLight = logPal.getColor("cap.light");
    int sideColr = logPal.getColor("side");
    for (int n = 0; n < numPts; n ++) {
      LoopRung rung = new LoopRung(aPt, rungRad, rungL, capColrLight, capColrDark);
      rung.setColors(capColrDark, capColrDark, sideColr);
      _rungs.push(rung);
      // The order within each rung is anchor, disc1, disc2, so _allPoints ends up holding 3 *
      // numPts points.
      _allPoints.push(rung.anchorPoint);
      _allPoints.push(rung.disc1.anchorPoint);
      _allPoints.push(rung.disc2.anchorPoint);
    }
    _fadeProg = 0;
  }

  public void updateFromCache() {
    for (int n = 0; n < _numRungs; n++) {
      // Rung n sits at n/_numRungs of the total distance. For example, with 10 rungs and a total
      // of 200, rung 3 is at 60 and the last rung is at 180, so no rung lands on the wrap point at
      // 200.
      double dist = (double)n / (double)_numRungs * _totalDist;
      IntFloatPair indxProg = _loopCache.getIndexAndFracAtDist(dist);
      _loopCache.configTransformAtDist(indxProg.i, indxProg.f, Globals.tempThreeDeeTransform);
      // Both vectors are cloned because the shared temporary transform is overwritten on the next
      // pass of the loop.
      Vector3D orientVec = Globals.tempThreeDeeTransform.getValues(0, 1, 0).cloneThis();
      Vector3D stepVec = Globals.tempThreeDeeTransform.getValues(0, 0, 1).cloneThis();
      LoopRung rung = _rungs.get(n);
      rung.setOrientVectors(orientVec, stepVec);
      rung.anchorPoint.ix = dist;
      _loopHandler.configPointForXDist(rung.anchorPoint);
      rung.configBasePoint(rung.anchorPoint.toPoint3d());
    }
  }

  public double getSurfaceDepthAtProg(double prog) {
    // Rounding can reach the rung count, and the modulo wraps that back to the first rung. For
    // example, with 10 rungs and prog 0.97, round(9.7) = 10, which becomes 0.
    int i = Globals.round(_rungs.getLength() * prog) % _rungs.getLength();
    return getRung(i).anchorPoint.depth;
  }

  public void addToContainer(DepthContainer container) {
    int i = 0, rungCount = _rungs.getLength();
    for (int n = 0; n < rungCount; n++) {
      LoopRung rung = _rungs.get(n);
      container.addPart(rung);
      i ++;
    }
  }

  public void update(IntArray rungStepIndices, FloatArray rungStepProgs) {
    int rungCount = _rungs.getLength();
    for (int n = 0; n < rungCount; n ++) {
      LoopRung rung = _rungs.get(n);
      // Every rung is cleared first, so any rung missing from the index list falls back to no
      // step.
      rung.resetStepDist();
    }
    int ll = rungStepIndices.length;
    for (int n = 0; n < ll; n ++) {
      int indx = rungStepIndices.get(n);
      double prog = rungStepProgs.get(n);
      // indices in the second lap around the loop step in the opposite direction
      int positiveIndx = indx + _numRungs * 2;
      int sign = positiveIndx % (_numRungs * 2) >= _numRungs ? -1 : 1;
      int rungIndex = positiveIndx % _numRungs;
      if (rungIndex >= 0 && rungIndex < _numRungs) {
        LoopRung rung = _rungs.get(rungIndex);
        rung.setStepDist(sign * prog);
      }
    }
  }

  public void updatePoints(ThreeDeeTransform trans) {
    // All anchor and disc points are moved by the same transform in one call.
    _batchTransformer.batchTransform(_allPoints, trans);
  }

  public void updateRender(ThreeDeeTransform trans, boolean pruneOffscreen) {
    // The pair holds the smallest depth in a and the largest in b, taken over every rung, hidden
    // ones included.
    FloatPair yRange = new FloatPair(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
    int rungCount = _rungs.getLength();
    for (int n = 0; n < rungCount; n++) {
      LoopRung rung = _rungs.get(n);
      if (rung.getVisible()) {
        rung.disc1.customRender(trans);
        rung.disc2.customRender(trans);
        rung.drawConnector();
      }
      yRange.a = Globals.min(yRange.a, rung.anchorPoint.depth);
      yRange.b = Globals.max(yRange.b, rung.anchorPoint.depth);
    }
    // rangeMin blends from the depth of the rung five places before the first (wrapped by getRung)
    // toward the deepest rung, and rangeFloor is halfway between rangeMin and the shallowest
    // depth.
    rangeMin = Globals.blendFloats(getDepthForRung(-5), yRange.b, _fadeProg);
    rangeFloor = (rangeMin + yRange.a) / 2;
    maxFade = Globals.blendFloats(1, MAX_FADE_BASE, _fadeProg);
    int fadeRungCount = _rungs.getLength();
    for (int n = 0; n < fadeRungCount; n++) {
      LoopRung rung = _rungs.get(n);
      if (rung.getVisible()) {
        // The tint is 1 at rangeFloor and 0 at rangeMin, passed through zeroToOne and then scaled
        // by maxFade. For example, with a floor of 2, a min of 6 and a depth of 4, the value is
        // 0.5 * maxFade.
        double fadeVal = Globals.zeroToOne(1 - (rung.anchorPoint.depth - rangeFloor) / (rangeMin - rangeFloor)) * maxFade;
        Globals.setObjectTint(rung, _fadeColor, fadeVal);
      }
    }
  }

  private boolean isOnscreen(CGPoint point) {
    return FrameBounds.coordsAreOnscreen(point);
  }

  private double getDepthForRung(int i) {
    return getRung(i).anchorPoint.depth;
  }

  public double getFadeForDepth(double dpth) {
    // This uses the bounds left by the most recent updateRender call.
    return Globals.zeroToOne(1 - (dpth - rangeFloor) / (rangeMin - rangeFloor)) * maxFade;
  }

  public void setFadeIn(double prog) {
    _fadeProg = prog;
  }

  public void setLogVisible(int i, boolean boo) {
    getRung(i).setVisible(boo);
  }

  public LoopRung getRung(int i) {
    // wrap the index into the range of rungs
    for (; i < 0; i += _numRungs) {
    }
    i = i % _numRungs;
    return _rungs.get(i);
  }

  public void setRungsVisible(boolean b) {
    int rungCount = _rungs.getLength();
    for (int n = 0; n < rungCount; n++) {
      LoopRung rung = _rungs.get(n);
      rung.setVisible(b);
    }
  }

  public void configTransformForRung(int i, ThreeDeeTransform trans) {
    // A negative index is wrapped by one lap, so -3 with 10 rungs gives 0.7 of the total distance.
    double dist = (double)(i < 0 ? (_numRungs + i) % _numRungs : i) / _numRungs * _totalDist;
    IntFloatPair indxProg = _loopCache.getIndexAndFracAtDist(dist);
    _loopCache.configTransformAtDist(indxProg.i, indxProg.f, trans);
  }

}
