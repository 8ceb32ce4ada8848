/*
 * Turns drags on the touch sphere into per-frame rotation speeds about x, y and z, and each step
 * pushes rotations for the x and z speeds onto the shared transform. While a finger is down, each
 * step compares the new sphere point with the previous one, turns the change into angle deltas in
 * three planes, and blends those deltas into the speeds. Once the finger lifts, the speeds decay
 * so the view coasts to a stop. pushX/Y/Z add speed from outside, an optional oscillation adds a
 * swing about z, and hasChanged reports whether the speeds moved since it last returned true.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;

public class TouchViewSphereCumulative extends TouchViewSphere {

  protected double _currRoteX;
  protected double _currRoteY;
  protected double _currRoteZ;
  /**
   * Gain on the drag deltas for each axis. Y starts at 0, so drags build no y speed unless
   * setScaleY is called.
   */
  private double _roteXScale;
  protected double _roteYScale;
  private double _roteZScale;
  /**
   * Speeds as they stood the last time hasChanged returned true.
   */
  private double _lastUpdatedRoteX;
  private double _lastUpdatedRoteY;
  private double _lastUpdatedRoteZ;
  private double _oscMag;
  private double _oscRate;
  private double _currOsc;
  private boolean _doOscillation;

  public TouchViewSphereCumulative () { }

  public TouchViewSphereCumulative (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace) {
    this(aPt, minSphereRad, initTransform, touchSpace, true);
  }

  public TouchViewSphereCumulative (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace, boolean touchIsGlobalYes) {
    // subclasses call their own initializer
    if (this.getClass() == TouchViewSphereCumulative.class) {
      this.initializeTouchViewSphereCumulative(aPt, minSphereRad, initTransform, touchSpace, touchIsGlobalYes);
    }
  }

  protected void initializeTouchViewSphereCumulative (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace) {
    this.initializeTouchViewSphereCumulative(aPt, minSphereRad, initTransform, touchSpace, true);
  }

  protected void initializeTouchViewSphereCumulative (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace, boolean touchIsGlobalYes) {
    super.initializeTouchViewSphere(aPt, minSphereRad, initTransform, touchSpace, touchIsGlobalYes);
    this._currRoteX = 0.;
    this._currRoteY = 0.;
    this._currRoteZ = 0.;
    this._roteXScale = 1.;
    this._roteYScale = 0.;
    this._roteZScale = 1.;
    this._throttle = 1;
    this._lastUpdatedRoteX = 0.;
    this._lastUpdatedRoteY = 0.;
    this._lastUpdatedRoteZ = 0.;
    this._doOscillation = false;
  }

  @Override
  public void step () {
    if (this._touchHandler.isEngaged()) {
      Point3d newTouchPos = this.getTouchPosOnSphere(this._touchHandler.getCurrTracker());
      // Each delta is the angle change of the touch point projected onto one plane: x from the y–z
      // plane, z from the x–y plane, y from the x–z plane.
      double roteDiffX = Globals.getAngleDiff(Math.atan2(newTouchPos.z, newTouchPos.y), Math.atan2(this.initSpherePos.z, this.initSpherePos.y));
      double roteDiffZ = Globals.getAngleDiff(Math.atan2(newTouchPos.y, newTouchPos.x), Math.atan2(this.initSpherePos.y, this.initSpherePos.x));
      double roteDiffY = Globals.getAngleDiff(Math.atan2(newTouchPos.z, newTouchPos.x), Math.atan2(this.initSpherePos.z, this.initSpherePos.x));
      // Replaced on every step, so the deltas are per frame rather than measured from the drag
      // start.
      this.initSpherePos = Point3d.match(
        this.initSpherePos,
        newTouchPos
      );

      // Each speed moves a quarter of the way toward the new scaled delta. E.g. a speed of 0 with
      // a delta of .08 becomes .02, then .035 on the next frame if the delta holds.
      this._currRoteX = (this._currRoteX * 3 + this._roteXScale * roteDiffX) / 4.;
      this._currRoteY = (this._currRoteY * 3 + this._roteYScale * roteDiffY) / 4.;
      this._currRoteZ = (this._currRoteZ * 3 + this._roteZScale * roteDiffZ) / 4.;
    } else {
      // Decays by .95 each frame; after 14 frames a speed is just under half its value.
      this._currRoteX *= .95;
      this._currRoteY *= .95;
      this._currRoteZ *= .95;
    }
    // Only the x and z speeds reach the transform here; _currRoteY is tracked and is applied by
    // TouchViewSphereElastic.
    this.addX(this._currRoteX * this._throttle);
    this.addZ(this._currRoteZ * this._throttle);
    if (this._doOscillation) {
      this._currOsc += this._oscRate;
      // Offset by -oscMag/2, so an scurve value of .5 adds no rotation.
      this.addZ(-this._oscMag / 2 + Curves.scurve(this._currOsc) * this._oscMag);
    }
  }

  @Override
  public boolean hasChanged () {
    return this.hasChanged(.00001);
  }

  @Override
  public boolean hasChanged (double thresh) {
    // A change beyond thresh on any one axis snapshots all three speeds. Later checks compare
    // against the last reported state rather than the previous frame, so calling this method
    // changes state.
    if (
      Math.abs(this._lastUpdatedRoteX - this._currRoteX) > thresh ||
      Math.abs(this._lastUpdatedRoteY - this._currRoteY) > thresh ||
      Math.abs(this._lastUpdatedRoteZ - this._currRoteZ) > thresh
    ) {
      this._lastUpdatedRoteX = this._currRoteX;
      this._lastUpdatedRoteY = this._currRoteY;
      this._lastUpdatedRoteZ = this._currRoteZ;
      return true;
    }
    return false;
  }

  public void setScaleX (double val) {
    this._roteXScale = val;
  }

  public void setScaleY (double val) {
    this._roteYScale = val;
  }

  public void setScaleZ (double val) {
    this._roteZScale = val;
  }

  public double getXRote () {
    return this._currRoteX;
  }

  public double getZRote () {
    return this._currRoteZ;
  }

  /**
   * Turns oscillation on and restarts its phase at 0; no method here clears _doOscillation.
   */
  public void setOscillation (double oscRate, double oscMag) {
    this._doOscillation = true;
    this._oscRate = oscRate;
    this._oscMag = oscMag;
    this._currOsc = 0.;
  }


  /**
   * Rotations are pushed onto the shared transform in call order, so each step applies x before z.
   */
  protected void addX (double vel) {
    this._currTransform.pushRotation(Globals.roteX(vel));
  }

  protected void addY (double vel) {
    this._currTransform.pushRotation(Globals.roteY(vel));
  }

  protected void addZ (double vel) {
    this._currTransform.pushRotation(Globals.roteZ(vel));
  }

  @Override
  public void pushX (double vel) {
    // Adds straight to the speed, which then decays or blends like a speed built by dragging.
    this._currRoteX += vel;
  }

  @Override
  public void pushY (double vel) {
    this._currRoteY += vel;
  }

  @Override
  public void pushZ (double vel) {
    this._currRoteZ += vel;
  }

}
