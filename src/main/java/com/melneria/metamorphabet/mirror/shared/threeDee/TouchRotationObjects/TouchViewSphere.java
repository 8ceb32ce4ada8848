/*
 * Maps a screen touch to a point on a virtual sphere centred on a projected 3D anchor point, as
 * the base for touch-driven rotation of a ThreeDeeTransform. beginTouch fixes the sphere radius
 * from the first touch distance (never below the minimum) and stores the matching sphere point in
 * initSpherePos. Subclasses compare later sphere points against that point in their step. The
 * transform is a new object matched to the one passed in, and the base step leaves it unchanged.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class TouchViewSphere {

  private double  _minRad;
  private double  _currRad;
  private ThreeDeePoint _aPt;
  protected ThreeDeeTransform _currTransform;
  public  Point3d initSpherePos;
  protected TouchHandler _touchHandler;
  /**
   * Multiplier that subclasses apply to rotation each step; 1 leaves it unscaled.
   */
  protected double _throttle;

  public TouchViewSphere () { }

  public TouchViewSphere (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace, boolean touchIsGlobalYes) {
    // subclasses call their own initializer
    if (this.getClass() == TouchViewSphere.class) {
      this.initializeTouchViewSphere(aPt, minSphereRad, initTransform, touchSpace, touchIsGlobalYes);
    }
  }

  protected void initializeTouchViewSphere (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace, boolean touchIsGlobalYes) {
    this._aPt = aPt;
    this._minRad = minSphereRad;
    this._currTransform = new ThreeDeeTransform();
    this._currTransform.matchTransform(initTransform);
    // With touchIsGlobalYes the touch interface comes from makeGlobalYes instead of from
    // touchSpace. Either way, beginTouch and endTouch are passed by name, so those names must not
    // change.
    this._touchHandler = new TouchHandler(
      touchSpace,
      touchIsGlobalYes
        ? TouchInterface.makeGlobalYes(false)
        : TouchInterface.fromDispObj(touchSpace),
      new Invoker(this, "beginTouch", false, 1),
      new Invoker(this, "endTouch", false, 1),
      "TouchViewSphere"
    ).activate();
    this._touchHandler.setReserve(false);
    this._touchHandler.excludeTrace();
    this._throttle = 1.;
  }

  public void beginTouch (TouchTracker touchTrack) {
    CGPoint diff2d = this.getTouchDiff(touchTrack);
    double d = Point2d.getMag(diff2d);
    // The radius is set once per drag to the larger of the minimum and the first touch distance;
    // after that, getTouchPosOnSphere can only grow it.
    this._currRad = Globals.max(this._minRad, d);
    this.initSpherePos = Point3d.match(
      this.initSpherePos,
      this.getTouchPosOnSphere(touchTrack)
    );
  }

  private CGPoint getTouchDiff (TouchTracker touchTrack) {
    double viewScl = this._touchHandler.getTouchSpace().getScaleX();
    CGPoint touchCoords = touchTrack.getCoords();
    // Touch offset from the anchor's projected point, scaled by touchSpace's x scale.
    return Point2d.scale(Point2d.subtract(touchCoords, this._aPt.vPoint()), viewScl);
  }

  protected Point3d getTouchPosOnSphere (TouchTracker touchTracker) {
    CGPoint diff2d = this.getTouchDiff(touchTracker);
    double d = Point2d.getMag(diff2d);
    // Growing the radius to d keeps d / _currRad at most 1, which acos needs to return a number.
    if (d > this._currRad) this._currRad = d;
    double roteY = Math.atan2(-diff2d.y, diff2d.x);
    // A touch at the centre gives 0, so the point lies straight down the -y axis; a touch at the
    // rim gives pi/2, on the horizontal plane. E.g. d at half the radius gives acos(.5) = pi/3, so
    // roteXZ = pi/6.
    double roteXZ = Math.PI / 2 - Math.acos(d / this._currRad);
    Point3d rtnPt = Point3d.getTempPoint(
      Math.cos(roteY) * Math.sin(roteXZ),
     -Math.cos(roteXZ),
      Math.sin(roteY) * Math.sin(roteXZ)
    );
    rtnPt = Point3d.setMag(rtnPt, this._currRad);

    // At the rim, y comes out about zero; the clamp keeps it strictly negative.
    rtnPt.y = Math.min(-.0001, rtnPt.y); //keep y below zero
    return rtnPt;
  }

  public void endTouch (TouchTracker touchTracker) {

  }

  public void step () {}

  public ThreeDeeTransform getTransform () {
    return this._currTransform;
  }

  public boolean hasChanged () {
    return this.hasChanged(.00001);
  }

  public boolean hasChanged (double thresh) {
    return true;
  }

  public void setThrottle (double val) {
    this._throttle = val;
  }

  /**
   * Radius of the sphere for the current or most recent drag.
   */
  public double getPushRad () {
    return this._currRad;
  }

  public void pushX (double vel) {
    Globals.trace("PUSH X NOT IMPLEMENTED");
  }

  public void pushY (double vel) {
    Globals.trace("PUSH Y NOT IMPLEMENTED");
  }

  public void pushZ (double vel) {
    Globals.trace("PUSH Z NOT IMPLEMENTED");
  }

  public void deactivate () {
    this._touchHandler.setActive(false);
  }

  public double getThrottle () {
    return this._throttle;
  }

}
