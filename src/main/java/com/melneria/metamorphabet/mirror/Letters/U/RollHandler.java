/*
 * Rolls the letter outline along a floor by turning touch drags into a tip angle and angular
 * velocity, then placing the outline so its lowest point rests at the landing offset. The
 * constructor wires a TouchHandler whose onTouch callback records the grab point in the letter's
 * local frame. step runs once per frame. It either derives velocity from the drag or springs the
 * angle back toward the stable angle, then updatePosition rotates the outline and rebuilds the
 * position/angle pair that getPosAng returns. getLocalTouchCoords uses that same pair, so touches
 * are read in the frame left by the previous step.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class RollHandler extends MotionHandler{
  
  /**
   * Cap on angular speed per step, pi/32 (about 0.098 rad). It clamps drag-derived velocity and
   * normalises the roll sound volume.
   */
  private static final double maxTipVel = Math.PI * 0.03125;
  
  /**
   * Translation applied on top of the rolled placement. resetPosAng solves for it, and _driftPush,
   * declared outside this class, nudges its x.
   */
  private CGPoint _landingOffset;
  
  public double tipPos, tipVel;
  
  /**
   * totalDist is the outline perimeter. offsetDist is the outline distance from upperRightIndx to
   * the current lowest point minus baseDist, which gives the horizontal distance rolled.
   */
  private double totalDist, baseDist, offsetDist;
  
  private U_LetterOutlineHandler _letterOutlineHandler;
  private TouchHandler _touchHandler;
  private ProgCounter _landingCounter;
  
  public CGPoint initLocalTouchPoint, currLocalTouchPoint;
  
  private double _stableTipAng;
  private PointAnglePair currPosAng;

  private Invoker _umbrellaSpinTouchCheck;
  
  public RollHandler () {
  }
  
  public RollHandler (U_LetterOutlineHandler letterOutlineHandler, DisplayObject touchForm, TouchInterface touchInt, CoordTranslator touchTranslator, Invoker umbrellaSpinTouchCheck){
    // Subclasses skip this and call initializeRollHandler themselves with their own setup.
    if (getClass() == RollHandler.class) {
      initializeRollHandler(letterOutlineHandler, touchForm, touchInt, touchTranslator, umbrellaSpinTouchCheck);
    }
  }
  
  protected void initializeRollHandler (U_LetterOutlineHandler letterOutlineHandler, DisplayObject touchForm, TouchInterface touchInt, CoordTranslator touchTranslator, Invoker umbrellaSpinTouchCheck){
    super.initializeMotionHandler();
    _umbrellaSpinTouchCheck = umbrellaSpinTouchCheck;
    _letterOutlineHandler = letterOutlineHandler;
    baseDist = _letterOutlineHandler.getBaseDist();
    totalDist = _letterOutlineHandler.getTotalLength();
    tipPos = 0;
    tipVel = 0;
    _stableTipAng = 0;
    _landingCounter = new ProgCounter(120);
    _landingOffset = Point2d.match(_landingOffset, Point2d.getTempPoint());
    currPosAng = PointAnglePair.make();
    tipPos = 0;
    // The callbacks are looked up by method name, so renaming onTouch or onRelease silently breaks
    // touch handling.
    _touchHandler = new TouchHandler(touchForm, touchInt, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
    _touchHandler.setReserve(false);
    _touchHandler.setSticky(true);
    _touchHandler.setPickup(true);
    _touchHandler.setTranslator(touchTranslator);
  }
  
  /**
   * Call this after the outline changes shape, or the roll distance and wrap check use stale
   * lengths.
   */
  public void onLetterFormUpdate () {
    baseDist = _letterOutlineHandler.getBaseDist();
    totalDist = _letterOutlineHandler.getTotalLength();
  }
  
  private void onRelease (TouchTracker touch) {
  }
  
  private void onTouch (TouchTracker touch) {
    // Captured once per grab. Each step compares the live touch with this point, both relative to
    // the outline's lowest point.
    initLocalTouchPoint = Point2d.match(initLocalTouchPoint, getLocalTouchCoords(touch));
  }
  
  private CGPoint getLocalTouchCoords (TouchTracker touch) {
    // Undoes updatePosition's placement: it translates by the stored position, then rotates by the
    // negative angle.
    return Point2d.rotate(Point2d.subtract(touch.getCoords(), currPosAng.pt), -currPosAng.ang);
  }
  
  public void step (double rollSoundFactor) {
    if (_touchHandler.isEngaged()) {
      // The ten substeps all use the same touch point, because currPosAng is not updated inside
      // the loop. Each substep re-rotates the outline to tipPos + newTipVel, so the lowest point
      // moves and the next angle difference reflects the trial rotation. If every clamped
      // difference were 0.05, newTipVel would reach 0.05.
      int numSteps = 10;
      double newTipVel = 0;
      for (int n = 0; n < numSteps; n++) {
        currLocalTouchPoint = Point2d.match(currLocalTouchPoint, getLocalTouchCoords(_touchHandler.getCurrTracker()));
        int lowestPtIndex = _letterOutlineHandler.getLowestPointIndex();
        CGPoint lowestPt = _letterOutlineHandler.getPointAtIndex(lowestPtIndex);
        double angA = Globals.getAngleBetweenPoints(currLocalTouchPoint, lowestPt);
        double angB = Globals.getAngleBetweenPoints(initLocalTouchPoint, lowestPt);
        double angDiff = Globals.min(maxTipVel, Globals.max(-maxTipVel, Globals.getAngleDiff(angA, angB)));
        newTipVel += angDiff / numSteps;
        // At the upper-right tip only non-negative velocity is kept, and at the upper-left tip
        // only non-positive, so a drag cannot roll the outline past either tip.
        if (lowestPtIndex == _letterOutlineHandler.upperRightIndx) {
          newTipVel = Globals.max(0, newTipVel);
        }else if (lowestPtIndex == _letterOutlineHandler.upperLeftIndx) {
          newTipVel = Globals.min(0, newTipVel);
        }
        _letterOutlineHandler.updateToRotation(tipPos + newTipVel);
      }
      // The current tracker is passed to the umbrella check. A true result weakens the drag's
      // pull, with a blend weight of 0.025 instead of 0.15.
      _umbrellaSpinTouchCheck.addObj(_touchHandler.getCurrTracker());
      boolean isSpinningUmbrella = (Boolean)_umbrellaSpinTouchCheck.invokeAndReturn();
      tipVel = Globals.blendFloats(tipVel, newTipVel, isSpinningUmbrella ? 0.025 : 0.15);
    }else {
      // Without a drag, velocity gains one hundredth of the angular gap to _stableTipAng per step,
      // acting as a spring.
      tipVel += -Globals.getAngleDiff(tipPos, _stableTipAng) / 100;
    }
    tipPos += tipVel;
    // Damping: a velocity of 0.1 becomes 0.096 next step and roughly halves in 17 steps.
    tipVel *= 0.96;
    if (rollSoundFactor > 0) {
      // Volume scales with speed as a fraction of maxTipVel, so a full-speed roll plays at
      // rollSoundFactor.
      Globals.rollingSoundWithThreshold("underwear.roll", (Math.abs(tipVel / maxTipVel)) * rollSoundFactor, 0.01);
    }
    updatePosition();
  }
  private void updatePosition () {
    _letterOutlineHandler.updateToRotation(tipPos);
    int lowestPtIndex = _letterOutlineHandler.getLowestPointIndex();
    CGPoint lowestPt = _letterOutlineHandler.getPointAtIndex(lowestPtIndex);

    double lastOffsetDist = offsetDist;

    // When the lowest index crosses the outline's start, offsetDist jumps by about a perimeter. A
    // change larger than half the perimeter is treated as that crossing and shifted by one
    // totalDist, so the rolled distance stays continuous.
    offsetDist = _letterOutlineHandler.getDistBetweenIndices(_letterOutlineHandler.upperRightIndx, lowestPtIndex) - baseDist;
    if (Math.abs(offsetDist - lastOffsetDist) > (totalDist / 2)) {
      offsetDist += totalDist * Globals.boolDir(offsetDist < 0);
    }

    // The push decays by 0.9 each step, so its total displacement is about ten times the initial
    // push, for example 2 giving about 20.
    if (_driftPush != 0) {
      _landingOffset.x += _driftPush;
      _driftPush *= 0.9;
    }

    // Shifts the outline left by the rolled distance plus the lowest point's x, and up by its y,
    // so the lowest point touches the landing offset.
    currPosAng.pt = Point2d.match(currPosAng.pt, Point2d.getTempPoint(-(offsetDist + lowestPt.x) + _landingOffset.x, -lowestPt.y + _landingOffset.y));
    currPosAng.ang = tipPos;
  }

  public PointAnglePair getPosAng () {
    return currPosAng;
  }

  public double getAdjustedFloor () {
    return _landingOffset.y;
  }

  /**
   * Inverse of updatePosition. With the landing offset set to posAng.pt plus the lowest point and
   * roll distance, the following updatePosition reproduces posAng.pt exactly, as long as
   * offsetDist needs no wrap.
   */
  public void resetPosAng (PointAnglePair posAng) {
    tipPos = posAng.ang;
    _letterOutlineHandler.updateToRotation(tipPos);
    int lowestPtIndex = _letterOutlineHandler.getLowestPointIndex();
    CGPoint lowestPt = _letterOutlineHandler.getPointAtIndex(lowestPtIndex);
    double landOffsetDist = _letterOutlineHandler.getDistBetweenIndices(_letterOutlineHandler.upperRightIndx, lowestPtIndex) - baseDist;

    double currDist = posAng.pt.x + lowestPt.x;
    _landingOffset.x = currDist + landOffsetDist;
    _landingOffset.y = (lowestPt.y) + posAng.pt.y;
    tipVel = 0;
    _landingCounter.reset();
    updatePosition();
  }

  public void setTouchActive (boolean boo) {
    _touchHandler.setActive(boo, true);
  }
  public void breakTouches () {
    _touchHandler.endAllTouchInteractions(false);
  }

  public void addVel (double val) {
    tipVel += val;
  }

  public boolean isDragging () {
    return _touchHandler.isEngaged();
  }

  public double getVel () {
    return tipVel;
  }

  public double getLandingOffsetY () {
    return _landingOffset.y;
  }

  public void setStableTipAngle (double val) {
    _stableTipAng = val;
  }
}
