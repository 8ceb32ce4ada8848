/*
 * Animates one striped sock that grows along a shared flow curve, on the top or bottom side of a
 * midpoint. Construction builds outline data from two named bezier groups and hands it to a hidden
 * SockRender. releaseFromStart shows the sock and lets step advance a flow counter, then a
 * post-complete counter once the flow finishes. updateRender turns flow progress into a sock
 * length and a placement on the curve, and getDistOfNearestEdgeToCenter reports how far the sock's
 * inner edge still is from the midpoint.
 */
package com.melneria.metamorphabet.mirror.Letters.S.sock;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.S.$S_Util;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class Sock extends ThreeDeePart {

  public static final boolean DO_TRACE = false;


  private boolean _isTop;
  private ProgCounter flowCounter;
  private ProgCounter _postCompleteCounter;
  private SockRender sockRender;

  private double _initLength;
  private double _endLength;
  private boolean _flowComplete;
  private boolean _isReleased;

  private double sockLength;
  private double _easedFlowProg;

  public Sock() {
  }
  public Sock(ThreeDeePoint aPt, double initLength, double endLength, int numSegs, int numDiscPts, int numStripes, int initStripeIndx, IntArray stripeColors, int innerColr, boolean isTop) {
    super();
    if (this.getClass() == Sock.class) {
      initializeSock(aPt, initLength, endLength, numSegs, numDiscPts, numStripes, initStripeIndx, stripeColors, innerColr, isTop);
    }
  }
  protected void initializeSock(ThreeDeePoint aPt, double initLength, double endLength, int numSegs, int numDiscPts, int numStripes, int initStripeIndx, IntArray stripeColors, int innerColr, boolean isTop) {
    super.initializeThreeDeePart(aPt);
    _isTop = isTop;
    _initLength = initLength;
    _endLength = endLength;
    int dir;
    // Top socks build their outline with -1 and bottom socks with +1.
    dir = _isTop ? -1 : 1;
    BezierGroup grpA = DataManager.getBezierGroup("S_sockA");
    BezierGroup grpB = DataManager.getBezierGroup("S_sockB");
    Point3dArray sockDataA = $S_Util.getShapeOutlineData(numSegs, grpA.getPath("top"), grpA.getPath("btm"), CurveHandler.sCurveHandler, dir);
    Point3dArray sockDataB = $S_Util.getShapeOutlineData(numSegs, grpB.getPath("top"), grpB.getPath("btm"), CurveHandler.sCurveHandler, dir);
    sockRender = new SockRender(anchorPoint, numSegs, numDiscPts, sockDataA, sockDataB, numStripes, initStripeIndx, stripeColors, innerColr, !_isTop);
    flowCounter = new ProgCounter(60);
    _postCompleteCounter = new ProgCounter(60);
    sockLength = 0;
    _easedFlowProg = 0;

    // The sock stays hidden until releaseFromStart, and step and updateRender do nothing before
    // release either.
    sockRender.setVisible(false);
  }

  public void step(boolean isHurrying) {
    if (_isReleased) {
      if (!_flowComplete) {
        flowCounter.step();
        if (flowCounter.getIsComplete()) {
          _flowComplete = true;
        }
      } else {
        // Hurrying passes 60 to the post-complete counter's step instead of 1.
        _postCompleteCounter.step(isHurrying ? 60 : 1);
      }
    }
  }
  public boolean flowComplete() {
    return flowCounter.getIsComplete();
  }
  public boolean totallyComplete() {
    return _postCompleteCounter.getIsComplete();
  }

  public void releaseFromStart() {
    _isReleased = true;
    sockRender.setVisible(true);
  }


  public void updateRender(Shape clipA, Shape clipB, Shape behindClip, ThreeDeeTransform trans, BezierPath sockFlowBezier, double totalBezDist, double midDist) {
    if (_isReleased) {
      _easedFlowProg = Globals.zeroToOne(Curves.easeOut(flowCounter.getProg()));
      sockRender.customLocate(trans);
      // easeOut is applied to the raw counter and easeIn to that result, so the length grows from
      // _initLength to _endLength along the combined curve.
      sockLength = Globals.blendFloats(_initLength, _endLength, Curves.easeIn(_easedFlowProg));
      // A top sock starts at totalBezDist - sockLength, at the far end, while a bottom sock starts
      // at 0. The bottom sock's mid value is pulled back by sockLength.
      sockRender.updateRender(clipA, clipB, behindClip, sockFlowBezier,
                              sockLength, _isTop ? totalBezDist - sockLength : 0,
                              _isTop ? midDist : midDist - sockLength,
                              !_isTop,
                              _easedFlowProg, trans);
    }
  }
  public double getDistOfNearestEdgeToCenter(double totalBezDist, double midDist) {
    // This uses the length and progress from the last updateRender. For a bottom sock with midDist
    // 300, sockLength 100 and eased progress 0.5, the result is (300 - 100) * 0.5 = 100, and the
    // factor drives it to 0 as the flow finishes.
    double edgeDist = _isTop ? (totalBezDist - (sockLength + midDist)) : (midDist - sockLength);
    return (1 - _easedFlowProg)*edgeDist;
  }
  public double getRawFlowProg() {
    return flowCounter.getProg();
  }
  public double getPostCompleteProg() {
    return _postCompleteCounter.getProg();
  }
  public boolean isPostComplete() {
    return _postCompleteCounter.getIsComplete();
  }

}
