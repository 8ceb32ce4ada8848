/*
 * Tracks a touch that pulls a point away from a Bezier path and lets it spring back after release.
 * While isTouching, each update projects the screen coordinates onto a Z-rotated plane in model
 * space and eases frac toward the path fraction closest to the touch. It then moves
 * modelSpacePoint toward a stretched target between the touch and the path. After releaseTouch,
 * update instead runs a damped spring that pulls modelSpacePoint back to nearestBezierPoint.
 * nearestBezierPoint and modelSpacePoint are only assigned in the touching branch, so the release
 * branch relies on at least one earlier touching update.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jiggle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class TugTracker {
  
  public double offsetDist;
  public double distFactor;
  public double frac;
  public double stretchFactor;
  
  private double _velDrag;
  private double _snapAccelFactor;
  
  private boolean hasBegun;
  
  private double _stretchDistortFactor;
  
  private BezierPath _bezierPath;
  public TouchTracker touchTracker;
  private ThreeDeePoint spacePoint;
  
  public CGPoint touchSpacePoint;
  public CGPoint modelSpacePoint;
  public CGPoint nearestBezierPoint;
  
  private CGPoint touchOffset;
  
  private ProgCounter touchTimeCounter;
  
  public boolean isTouching;
  
  private CGPoint vel;
  
  public TugTracker() { }
  /**
   * Only the exact class initializes here, so a subclass has to call initializeTugTracker itself.
   */
  public TugTracker(TouchTracker touchTrack, ThreeDeePoint spacePt, BezierPath bezierPath, double stretchDistortFactor) {
    if (getClass() == TugTracker.class) {
      initializeTugTracker(touchTrack, spacePt, bezierPath, stretchDistortFactor);
    }
  }
  protected void initializeTugTracker(TouchTracker touchTrack, ThreeDeePoint spacePt, BezierPath bezierPath, double stretchDistortFactor) {
    touchTracker = touchTrack;
    spacePoint = spacePt;
    _bezierPath = bezierPath;
    _stretchDistortFactor = stretchDistortFactor;
    isTouching = true;
    // vel is only reassigned from touch motion once hasBegun is set, so the first touching update
    // leaves this starting value in place.
    vel = Point2d.match(vel, Point2d.getTempPoint());
    _velDrag = .92;
    _snapAccelFactor = .08;
    touchTimeCounter = new ProgCounter(5);
  }
  
  /**
   * Raises the spring pull and strengthens the damping, since vel keeps 80% per update instead of
   * 92%, so the snap-back settles faster.
   */
  public void setAgressiveDampening() {
    _velDrag = .8;
    _snapAccelFactor = .15;
  }
  
  public void update(ThreeDeeTransform trans) {
    // The counter climbs while touching and falls after release; isComplete needs it back at 0, so
    // a long press also delays completion.
    touchTimeCounter.step(isTouching ? 1 : -1);
    if (isTouching) {
      CGPoint coords = touchTracker.getCoords();
      double newFrac = getClosestFrac(coords, trans);
      if (!hasBegun) {
        frac = newFrac;
      } else {
        // Exponential smoothing moves frac 1/20 of the way per update, e.g. frac 0.5 and newFrac
        // 0.7 give (9.5 + 0.7) / 20 = 0.51.
        frac = (frac * 19 + newFrac) / 20.0;
      }
      CGPoint newTouchSpacePoint = ThreeDeeUtil.getModelSpaceCoordsForZRotatedPlane(spacePoint, trans, coords);
      nearestBezierPoint = Point2d.match(nearestBezierPoint, _bezierPath.getNormalizedPointAtFrac(frac));
      if (!hasBegun) {
        // On the first update the gap between finger and path point is stored, so after
        // subtracting it the grabbed point starts exactly on the path instead of jumping to the
        // finger.
        touchOffset = Point2d.match(touchOffset, Point2d.subtract(newTouchSpacePoint, nearestBezierPoint));
      }
      newTouchSpacePoint = Point2d.subtract(newTouchSpacePoint, touchOffset);
      if (hasBegun) {
        // Per-update displacement of the touch point, which becomes the starting velocity of the
        // spring after release.
        vel = Point2d.match(vel, Point2d.subtract(newTouchSpacePoint, touchSpacePoint));
      }
      // Target = nearest + (touch − nearest) × _stretchDistortFactor, e.g. a factor of 0.5 with
      // the touch 100 units off the path puts the target 50 units off.
      CGPoint newPos = Point2d.add(nearestBezierPoint, Point2d.scale(Point2d.subtract(newTouchSpacePoint, nearestBezierPoint), _stretchDistortFactor));
      
      touchSpacePoint = Point2d.match(touchSpacePoint, newTouchSpacePoint);
      if (!hasBegun) {
        modelSpacePoint = Point2d.match(modelSpacePoint, newPos);
      } else {
        CGPoint newPoint = Point2d.blend(modelSpacePoint, newPos, .25);
        modelSpacePoint = Point2d.match(modelSpacePoint, newPoint);
      }
      
      hasBegun = true;
    } else {
      // Spring step: a gap of 100 with the default 0.08 adds 8 to a still velocity, drag then
      // leaves 7.36, and the point moves by that.
      CGPoint snapBackAccel = Point2d.scale(Point2d.subtract(nearestBezierPoint, modelSpacePoint), _snapAccelFactor);
      vel = Point2d.match(vel, Point2d.add(vel, snapBackAccel));
      vel = Point2d.match(vel, Point2d.scale(vel, _velDrag));
      modelSpacePoint = Point2d.match(modelSpacePoint, Point2d.add(modelSpacePoint, vel));
    }
    CGPoint offset = Point2d.subtract(modelSpacePoint, nearestBezierPoint);
    offsetDist = Point2d.getMag(offset);
    // distFactor saturates at a distance of 500, e.g. 125 gives sqrt(0.25) = 0.5, while
    // stretchFactor grows linearly to 1 at 3000, e.g. 1500 gives 0.5.
    distFactor = Math.sqrt(Globals.min(1, offsetDist / 500.0));
    stretchFactor = Globals.max(0, Globals.min(1, offsetDist / 3000.0));
  }
  
  private double getClosestFrac(CGPoint screenCoords, ThreeDeeTransform trans) {
    CGPoint modelSpaceCoords = ThreeDeeUtil.getModelSpaceCoordsForZRotatedPlane(spacePoint, trans, screenCoords);
    double frac = BezierUtil.getClosestFracToCoords(_bezierPath, modelSpaceCoords, 7, 7, true);
    return frac;
  }
  public void releaseTouch() {
    isTouching = false;
  }
  public boolean isComplete() {
    // Done only after release, once the touch counter has run down, the speed is below .5 and the
    // point lies within 1 unit of the path.
    return !isTouching && touchTimeCounter.currVal == 0 && Point2d.getMag(vel) < .5 && Point2d.getMag(Point2d.subtract(nearestBezierPoint, modelSpacePoint)) < 1;
  }
  public double getVelMag() {
    return Point2d.getMag(vel);
  }
  public double touchTimeFrac() {
    return touchTimeCounter.getProg();
  }
  public double getSnapDist() {
    
    return Point2d.distanceBetween(nearestBezierPoint, modelSpacePoint);
  }
}
