/*
 * Turns a touch drag into a spin angle about a screen axis point, and keeps the spin going by
 * itself when no finger is down. The TouchHandler calls beginTouch when a drag starts, and
 * beginTouch records the dragged object's angle and touch offset relative to the axis. step runs
 * once per frame: while engaged it eases the spin velocity toward the finger's angle, and
 * otherwise it eases the velocity toward a fixed default speed. _spin and _totalSpin both add the
 * velocity on every step, and beginDefaultMotion picks the free-spin direction and restarts the
 * counters that ramp it in.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class DragSpinModelZ {

  ThreeDeePoint _dragObjectPoint;
  ThreeDeePoint _axisPoint;
  /**
   * Touch position minus the object's screen position at pickup; step subtracts it again, so the
   * angle is measured from where the object would sit rather than from the finger itself.
   */
  CGPoint _initDragPointOffset;
  /**
   * Relates the object's angle about the axis to the spin at pickup, so step can turn a later
   * finger angle back into a spin target.
   */
  double  _initDragAngleOffset;

  TouchHandler _touchHandler;

  double _spinVel;
  double _spin;
  double _totalSpin;

  /**
   * Every vertical screen difference here is doubled before atan2, so angles are measured as if
   * the path were an ellipse twice as wide as it is tall.
   */
  final double ySquash = 2.; //still needed?


  /**
   * Limit on spin velocity while dragging, in the same per-step angle units as _spin.
   */
  private static final double MAX_DRAG_VEL = .12;
  private int _defaultDir;
  private static final double _defaultVel = .07;

  private ProgCounter _defaultMotionCounter;
  private ProgCounter _releasePushCounter;
  private Invoker _onTouchEndCallback;

  private boolean _doingDefaultMotion;

  public DragSpinModelZ () { }

  public DragSpinModelZ (ThreeDeePoint axisPt, ThreeDeePoint dragObjectPt, DisplayObject touchSpace, DisplayObject touchTarget, Invoker onTouchEndCallback) {
    // subclasses call their own initializer
    if (this.getClass() == DragSpinModelZ.class) {
      this.initializeDragSpinModelZ(axisPt, dragObjectPt, touchSpace, touchTarget, onTouchEndCallback);
    }
  }

  /**
   * Must run before step or any touch callback, because it creates the TouchHandler they use.
   * beginTouch and endTouch are handed over as name strings, so those strings must match the
   * method names.
   */
  protected void initializeDragSpinModelZ (ThreeDeePoint axisPt, ThreeDeePoint dragObjectPt, DisplayObject touchSpace, DisplayObject touchTarget, Invoker onTouchEndCallback) {
    this._onTouchEndCallback = onTouchEndCallback;
    this._axisPoint = axisPt;
    this._dragObjectPoint = dragObjectPt;
    this._touchHandler = new TouchHandler(
      touchSpace,
      TouchInterface.fromDispObj(touchTarget),
      new Invoker(this, "beginTouch", false, 1),
      new Invoker(this, "endTouch", false, 1)
    );
    this._touchHandler.setPickup(true);
    this._spinVel = 0;
    this._spin = 0;
    this._totalSpin = 0;
    this._defaultDir = 1;
    this._defaultMotionCounter = new ProgCounter(480.);
    this._releasePushCounter = new ProgCounter(10.);
    this._doingDefaultMotion = false;
  }

  public void setTouchActive (boolean boo) {
    this._touchHandler.setActive(boo);
  }

  public void beginTouch (TouchTracker touchTrack) {
    this._initDragAngleOffset = Globals.getAngleDiff(Math.atan2(ySquash * (this._dragObjectPoint.vy - this._axisPoint.vy), this._dragObjectPoint.vx - this._axisPoint.vx), -this._spin);
    this._initDragPointOffset = Point2d.match(
      this._initDragPointOffset,
      Point2d.getTempPoint(this._touchHandler.getCoords().x - this._dragObjectPoint.vx, this._touchHandler.getCoords().y - this._dragObjectPoint.vy)
    );
  }

  public void endTouch (TouchTracker touchTracker) {
    // Only reports the release to the owner; the velocity keeps its dragged value, and step starts
    // easing it toward the default speed on the next frame.
    this._onTouchEndCallback.invokeAndClear();
  }

  public void step () {
    if (this._touchHandler.isEngaged()) {
      // Angle of where the object would now be (finger minus the pickup offset) about the axis,
      // with the same vertical doubling as beginTouch.
      double currDragPointAngle = Math.atan2(
        ySquash * (this._touchHandler.getCoords().y - this._initDragPointOffset.y - this._axisPoint.vy),
        this._touchHandler.getCoords().x - this._initDragPointOffset.x - this._axisPoint.vx
      );
      double targetAngle = Globals.getAngleDiff(currDragPointAngle, this._initDragAngleOffset);
      // A third of the gap between target and current spin, so the spin closes on the finger over
      // several frames instead of snapping to it.
      double diffToTarget = -Globals.getAngleDiff(targetAngle, -this._spin) / 3.;
      // Keeps nine tenths of the old velocity and clamps the result. E.g. old .1 and diff .5 give
      // (.9 + .5) / 10 = .14, which is clamped to .12.
      this._spinVel = Globals.max(-MAX_DRAG_VEL, Globals.min(MAX_DRAG_VEL, (this._spinVel * 9. + diffToTarget) / 10.));
    } else {
      if (this._doingDefaultMotion) {
        this._defaultMotionCounter.step();
        if (!this._releasePushCounter.getIsComplete()) {
          this._releasePushCounter.step();
          // A small extra kick in _defaultDir while the release counter runs, shaped by scurve of
          // twice its progress.
          this._spinVel += .001 * Curves.scurve(this._releasePushCounter.getProg() * 2.) * this._defaultDir;
        }
      }
      // The weight passed to this blend is itself blended between 1 and .99 by the default-motion
      // counter's progress.
      this._spinVel = Globals.blendFloats(_defaultVel * this._defaultDir, this._spinVel, Globals.blendFloats(1., .99, this._defaultMotionCounter.getProg()));
    }
    this._spin += this._spinVel;
    this._totalSpin += this._spinVel;
  }

  public double getRotation () {
    return 0.;
  }

  public boolean hasChanged () {
    return this.hasChanged(.0001);
  }

  public boolean hasChanged (double thresh) {
    return false;
  }

  public double getAngle () { return this._spin; }

  public double getAngleVel () { return this._spinVel; }

  public double getMaxAngleVel () { return MAX_DRAG_VEL; }

  public double getTotalSpin () { return this._totalSpin; }

  public void beginDefaultMotion () {
    // A velocity of exactly zero counts as negative, so a model at rest starts its free spin in
    // direction -1.
    this._defaultDir = this._spinVel > 0 ? 1 : -1;
    this._releasePushCounter.reset();
    this._defaultMotionCounter.reset();
    if (!this._doingDefaultMotion) {
      this._doingDefaultMotion = true;
    }
  }

  public boolean isDragging () {
    return this._touchHandler.isEngaged();
  }

  public boolean hasAttainedMaxSpeed () {
    // The velocity must be within .1 of the signed default speed .07. E.g. velocity .12 with
    // direction 1 leaves a gap of .05, which already counts.
    return Math.abs(this._defaultDir * _defaultVel - this._spinVel) < .1;
  }

}
