/*
 * Adds a spring to the cumulative sphere rotation. After each normal step, it measures how far the
 * transform has tipped the down vector away from straight down and rotates it back by a fraction
 * of that tilt. It also pulls the x axis's rotation about y back toward zero. The pushback is
 * applied directly and also fed into the speed fields, scaled per axis by _elasticFactor, so the
 * spring also slows the coasting motion.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class TouchViewSphereElastic extends TouchViewSphereCumulative {

  /**
   * Fraction of the excess angle undone each step; .025 means 2.5%.
   */
  private double _resistanceFactor; //spring
  private Point3d _elasticFactor;

  /**
   * Tilt below which no pushback is applied; at 0, any tilt springs back.
   */
  private double _minAngle;
  private double _maxAngle;

  public TouchViewSphereElastic () { }

  public TouchViewSphereElastic (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace) {
    this(aPt, minSphereRad, initTransform, touchSpace, true);
  }

  public TouchViewSphereElastic (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace, boolean touchIsGlobalYes) {
    // subclasses call their own initializer
    if (this.getClass() == TouchViewSphereElastic.class) {
      this.initializeTouchViewSphereElastic(aPt, minSphereRad, initTransform, touchSpace, touchIsGlobalYes);
    }
  }

  protected void initializeTouchViewSphereElastic (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace) {
    this.initializeTouchViewSphereElastic(aPt, minSphereRad, initTransform, touchSpace, true);
  }

  protected void initializeTouchViewSphereElastic (ThreeDeePoint aPt, double minSphereRad, ThreeDeeTransform initTransform, DisplayObject touchSpace, boolean touchIsGlobalYes) {
    super.initializeTouchViewSphereCumulative(aPt, minSphereRad, initTransform, touchSpace, touchIsGlobalYes);
    this._resistanceFactor = .025;
    this._minAngle = 0.;
    this._maxAngle = Math.PI / 4;
    this._currRoteY = 0.;
    this._elasticFactor = Point3d.match(
      this._elasticFactor,
      Point3d.getTempPoint(1., 1., 1.)
    );
  }

  @Override
  public void step () {
    super.step();
    // Where the transform sends the down vector (0, -1, 0).
    Vector3D val = this.getTransform().getValues(0., -1., 0.);
    // Tilt from straight down: a result pointing straight down gives atan2(-1, 0) + pi/2 = 0, and
    // one on the horizontal plane gives pi/2.
    double ang = Math.atan2(val.y, Globals.pyt(val.x, val.z)) + Math.PI / 2;
    if (ang > this._minAngle) {
      double overAng = Math.abs(ang) - this._minAngle;
      // E.g. a tilt of .4 rad gives a pushback of .01 rad on this step.
      double pushBackAngle = overAng * this._resistanceFactor;
      // Horizontal direction of the tilt, which is split into x and z rotations that work against
      // it.
      double dir = Math.atan2(val.z, val.x);
      double pushRoteX = Math.sin(dir) * pushBackAngle;
      double pushRoteZ = -Math.cos(dir) * pushBackAngle;
      this.addX(pushRoteX);
      this.addZ(pushRoteZ);
      // Feeding the pushback into the speeds as well carries the return into later steps, scaled
      // by _elasticFactor.
      this._currRoteX += this._elasticFactor.x * pushRoteX;
      this._currRoteZ += this._elasticFactor.z * pushRoteZ;
    }

    Vector3D valY = this.getTransform().getValues(1., 0., 0.);
    // Angle of the transformed x axis about y; driving it toward 0 undoes twist around the
    // vertical.
    double yRote = Math.atan2(valY.z, valY.x);
    // _currRoteY builds up like a velocity and is applied in full here, because the superclass
    // step never applies the y speed.
    this._currRoteY += -ShortCuts.getAngleDiff(yRote, 0) * this._resistanceFactor * this._elasticFactor.y;
    this.addY(this._currRoteY);
  }

  /**
   * Components start at 1. Setting one to 0 keeps that axis's speed free of the spring; for y, the
   * twist correction stops changing.
   */
  public void setElasticFactor (double x, double y, double z) {
    this._elasticFactor.x = x;
    this._elasticFactor.y = y;
    this._elasticFactor.z = z;
  }

}
