/*
 * Turns an ordered list of Bezier paths into one path whose shape moves through them as progress
 * changes. setProg picks the pair of neighbouring paths for the given progress and blends them
 * into this path's own cloned points. Optional per-segment weights stretch or shrink each
 * segment's share of the progress, and optional per-segment easing curves reshape the fraction
 * inside a segment. Both lists have one entry per segment, so their length is path count minus
 * one.
 */
package com.melneria.metamorphabet.mirror.util.bezier.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.util.IntFloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class BezierPathSequence extends BezierPath {
	
	private CustomArray<BezierPath> _paths;
  /**
   * Weighting and easing are off until the first setWeighting or setEasing call creates their
   * lists.
   */
  private boolean _isWeighted, _isEasing;
  private double _totalWeight;
  private FloatArray _weights;
  private CustomArray<CurveHandler> _eases;
	public BezierPathSequence() {}
	public BezierPathSequence(CustomArray<BezierPath> pathArr) {
		
		if (getClass() == BezierPathSequence.class) {
			initializeBezierPathSequence(pathArr);
		}
	}
	/**
	 * Points are cloned from the first path's source points, so this path owns points that
	 * blending can overwrite without changing the inputs.
	 */
	protected void initializeBezierPathSequence(CustomArray<BezierPath> pathArr) {
		
		_paths = pathArr;
		BezierPath modelPath = _paths.get(0);
    CustomArray<BezierPathPoint> initPts = new CustomArray<BezierPathPoint>();
    CustomArray<BezierPathPoint> srcPoints = modelPath.getSourcePoints();
    int pointCount = srcPoints.getLength();
    for (int i = 0; i < pointCount; i++) {
			BezierPathPoint srcPt = srcPoints.get(i);
      BezierPathPoint newPt = srcPt.cloneThis();
      initPts.push(newPt);
    }
		super.initializeBezierPath(initPts, modelPath.doLoop);
    
    if (modelPath.isWeighted()) {
      matchDistro(modelPath);
    }
		this.label = modelPath.label;
	}
  
  public void setProg(double prog) {
		setProg(prog, false, false, null);
	}
	public void setProg(double prog, boolean simpleBlend) {
    setProg(prog, simpleBlend, false, null);
  }
  public void setProg(double prog, boolean simpleBlend, boolean maintainLengths) {
    setProg(prog, simpleBlend, maintainLengths, null);
  }
	public void setProg(double prog, boolean simpleBlend, boolean maintainLengths, IntArray guideBendDirst) {
		int numPaths = _paths.getLength();
    int indx;
    double frac;
    if (_isWeighted) {
      double weightedProg = prog * _totalWeight;
      double crawlProg = 0;
      indx = -1;
      // Walks whole segment weights until the running sum reaches the target. Example, weights
      // [1,3] and prog 0.5: the target is 2, the walk reaches 4 at segment 1, and frac = (2-1)/3 =
      // 1/3. At prog 0 the loop never runs, so segment 0 with frac 0 is used.
      while (crawlProg < weightedProg) {
        indx++;
        crawlProg += _weights.get(indx);
      }
      if (indx == -1) {
        indx = 0;
        frac = 0;
      }
      else frac = (weightedProg - (crawlProg - _weights.get(indx))) / _weights.get(indx);
      // Clamping to the last segment keeps indx+1 a valid path index, with frac 1 giving the final
      // path.
      if (indx == numPaths - 1) {
        indx--;
        frac = 1;
      }
    }
    else {
      IntFloatPair rslt = ShortCuts.getIndexAndRemainderForProgAndCountBetweenPoints(prog, numPaths, false);
      indx = rslt.i;
      frac = rslt.f;
    }
    // The easing curve chosen by segment remaps only the fraction within that segment.
    if (_isEasing) {
      CurveHandler curveHandler = _eases.get(indx);
      frac = curveHandler.getVal(frac);
    }
		BezierPath.blendPaths(_paths.get(indx), _paths.get(indx + 1), this, frac, simpleBlend, maintainLengths, guideBendDirst);
	}
	public CustomArray<BezierPath> getPaths() {
		return _paths;
	}
	public void setWeighting(int indx, double weight) {
    if (!_isWeighted) initWeighting();
    _isWeighted = true;
    _weights.set(indx, weight);
    // The total is summed again over all segments so it matches after any single weight changes.
    _totalWeight = 0;
    int numPaths = _paths.getLength();
    for (int n = 0; n < numPaths - 1; n++) {
      _totalWeight += _weights.get(n);
    }
  }
  public void setEasing(int indx, CurveHandler curveHandler) {
    if (!_isEasing) initEasing();
    _isEasing = true;
    _eases.set(indx, curveHandler);
  }
  
  /**
   * Every segment starts at weight 1, so the total equals the segment count, e.g. four paths give
   * three weights and a total of 3, and progress is spread evenly until a weight changes.
   */
  private void initWeighting() {
    _weights = new FloatArray();
    int numPaths = _paths.getLength();
    for (int n = 0; n < numPaths - 1; n++) {
      _weights.push(1.0);
    }
    _totalWeight = numPaths - 1;
  }
  /**
   * Every segment starts with CurveHandler.noCurveHandler, so the segments that setEasing does not
   * touch keep their existing fraction handling.
   */
  private void initEasing() {
    _eases = new CustomArray <CurveHandler>();
    int numPaths = _paths.getLength();
    for (int n = 0; n < numPaths - 1; n++) {
      _eases.push(CurveHandler.noCurveHandler);
    }
  }

}
