/*
 * Hangs a tambourine from a branch tip: two cylinders together form the rim, and eleven small
 * discs ringed around it act as jingles. setFormScale grows the rim and places the discs around
 * it. stepForm builds a tilt transform from the tip offset, shakes the tip after a touch, and
 * turns tip acceleration into disc swings and jingle sounds. renderForm draws everything with that
 * transform and swaps the two cylinders' layering when the side check flips. _zils, _zilRotes and
 * _zilRoteVels share one index per disc.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.T.TreeDangler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class TambourineDangler extends TreeDangler {

  private static final double RIM_THICKNESS = 20, RIM_RADIUS = 80;
  private static final double ZIL_RAD = RIM_THICKNESS * 0.8;
  private static final int NUM_ZILS = 11;
  private static final double TABOURINE_SCL = 0.8;
  private static final double ZIL_ROTE_RANGE = Math.PI / 16;
  private ThreeDeeCylinder leftCylinder, rightCylinder;
  private DepthContainer contentShell;
  private ThreeDeePoint tipPoint;
  ThreeDeePoint formAnchor;
  private CGPoint _rootTipCoords, offsetPos;
  private ThreeDeeTransform _localTrans;
  CustomArray<ThreeDeeDisc> _zils;
  /**
   * Per-disc swing angle and angular velocity; swings are reflected back inside ±ZIL_ROTE_RANGE
   * (π/16).
   */
  FloatArray _zilRotes, _zilRoteVels;
  /**
   * _vibrateFlip alternates between −1 and 1 on each shaking step.
   */
  private int _depthSide, _vibrateFlip;
  private ProgCounter _vibrateCounter;
  private boolean _isVibrating;
  /**
   * clatterMomentum builds up from touches and acceleration and is halved each time a jingle
   * fires.
   */
  private double anchorVel, clatterMomentum;

  public TambourineDangler () {
    // Initialization runs only for this exact class, so a subclass has to call
    // initializeTambourineDangler itself.
    if (this.getClass() == TambourineDangler.class) { initializeTambourineDangler(); }
  }
  protected void initializeTambourineDangler () {
    super.initializeTreeDangler();
    _isVibrating = false;
    _vibrateCounter = new ProgCounter(90);
    _vibrateFlip = -1;
    anchorVel = 0;
    clatterMomentum = 0;
  }

  @Override
  protected void onTipTouch(TouchTracker touch) {
    _isVibrating = true;
    _vibrateCounter.reset();
    // A touch restarts the 90-step shake and adds 100 momentum. With no other acceleration, that
    // alone fires seven jingles while the momentum halves from 100 down to 0.78.
    clatterMomentum += 100;
    super.onTipTouch(touch);
  }

  @Override
  protected void onRelease(TouchTracker touch) {
    super.onRelease(touch);
  }

  @Override
  protected void buildForm() {
    contentShell = new DepthContainer();

    // tipPoint is a fixed root far along y with perspex set to its y; formAnchor hangs from it and
    // is moved in setFormScale.
    tipPoint = new ThreeDeePoint(null, 0, 2000, 0);
    tipPoint.perspex = tipPoint.y;
    tipPoint.locate();
    formAnchor = new ThreeDeePoint(tipPoint);

    _rootTipCoords = Point2d.match(_rootTipCoords, _attachBranch.getTipNode().toPoint());
    contentShell.setX(_rootTipCoords.x);
    contentShell.setY(_rootTipCoords.y);

    int faceColr = _palette.getColor("face");
    int rearFaceColr = _palette.getColor("face");
    int zilColr = _palette.getColor("zil");

    leftCylinder = new ThreeDeeCylinder(formAnchor, RIM_RADIUS, RIM_THICKNESS, Globals.axisX(1));
    leftCylinder.setColors(faceColr, faceColr, _palette.getColor("edgeNear"));
    // Both cylinders share formAnchor and sit half a thickness to either side along x, making a
    // rim 20 units thick.
    leftCylinder.setAX(-RIM_THICKNESS * 0.5);

    rightCylinder = new ThreeDeeCylinder(formAnchor, RIM_RADIUS, RIM_THICKNESS, Globals.axisX(1));
    rightCylinder.setColors(rearFaceColr, rearFaceColr, _palette.getColor("edgeFar"));
    rightCylinder.setAX(RIM_THICKNESS * 0.5);

    // Circle resolution drops to 0.25 or 0.5 on lower iPadEquivalent values only while the discs
    // are built, and returns to 1.0 afterward.
    if (Globals.iPadEquivalent <= 2) { Graphics.setDefaultCircleResolution(0.25); }
    else if (Globals.iPadEquivalent <= 4) { Graphics.setDefaultCircleResolution(0.5); }

    _zils = new CustomArray<ThreeDeeDisc>();
    _zilRotes = new FloatArray();
    _zilRoteVels = new FloatArray();
    for (int n = 0; n < NUM_ZILS; n++) {
      ThreeDeeDisc zil = new ThreeDeeDisc(formAnchor, ZIL_RAD, Globals.axisX(1));
      zil.setColor(zilColr);
      contentShell.addPart(zil);
      _zils.push(zil);
      _zilRotes.set(n, 0);
      _zilRoteVels.set(n, 0);
    }

    if (Globals.iPadEquivalent <= 4) { Graphics.setDefaultCircleResolution(1.0); }

    // Right cylinder behind and left in front matches the starting _depthSide of 1.
    contentShell.addBgClip(rightCylinder);
    contentShell.addFgClip(leftCylinder);

    _localTrans = new ThreeDeeTransform();

    container.addFgClip(contentShell);
    _depthSide = 1;
  }

  @Override
  protected void setFormVisible (boolean boo) {
    contentShell.setVisible(boo);
  }

  @Override
  protected void setFormTint(int branchColor, double prog) {
    Globals.setObjectTint(contentShell, branchColor, prog);
  }

  @Override
  protected void setFormScale (double growScl) {
    double scl = Curves.easeOut(growScl);
    // As growth runs, ang moves from π/2 toward π/4. With rimR at RIM_RADIUS, ang at π/4 and scl
    // at 1, formAnchor's y and z both come to about −56.6.
    double rimR = Globals.blendFloats(ZIL_RAD, RIM_RADIUS, scl);

    double ang = Globals.blendFloats(Math.PI / 2, Math.PI / 4, Curves.scurve(growScl));
    formAnchor.y = -rimR * Math.cos(ang) * scl;
    formAnchor.z = -rimR * Math.sin(ang) * scl;

    leftCylinder.setRadius(rimR);
    rightCylinder.setRadius(rimR);
    for (int i = 0; i < NUM_ZILS; i++) {
      ThreeDeeDisc zil = _zils.get(i);
      // Disc n sits n/11 of a full turn around, at 0.95 of the rim radius, so disc 0 is at ay =
      // 0.95 × rimR, az = 0.
      ang = i / (double) NUM_ZILS * Math.PI * 2;
      zil.setAY(Math.cos(ang) * rimR * 0.95);
      zil.setAZ(Math.sin(ang) * rimR * 0.95);
      zil.r = ZIL_RAD * scl;
    }
  }

  @Override
  protected void stepForm() {
    CGPoint currTipCoords = _attachBranch.getTipNode().toPoint();
    offsetPos = Point2d.match(offsetPos, Point2d.subtract(currTipCoords, _rootTipCoords));

    double growProg = Curves.scurve(_growCounter.getProg());

    _localTrans.reset();
    // All three rotations scale with growth. The z term blends from a quarter turn at growProg 0
    // to atan2(offset.x, 100) + π/4 at 1, so an x offset of 100 at full growth also gives π/2.
    _localTrans.pushRotation(Globals.roteY(-Math.PI / 8 * growProg));
    _localTrans.pushRotation(Globals.roteX(Math.atan2(offsetPos.y, 100) * growProg));
    _localTrans.pushRotation(Globals.roteZ((Math.atan2(offsetPos.x, 100) + Math.PI / 4) * growProg + Math.PI / 2 * (1 - growProg)));

    if (_isVibrating) {
      _vibrateCounter.step();
      double vibeFactor = Curves.easeIn(1 - _vibrateCounter.getProg());
      _vibrateFlip *= -1;
      // Shaking moves the tip node itself: ±3 × vibeFactor alternating in x plus a one-sided 5 ×
      // (1 − prog)² drift, and ±1 × vibeFactor in y.
      _attachBranch.getTipNode().x += 3.0 * vibeFactor * _vibrateFlip + 5 * Math.pow(1 - _vibrateCounter.getProg(), 2.0);
      _attachBranch.getTipNode().y += 1.0 * vibeFactor * _vibrateFlip;
    }

    double lastAnchorVel = anchorVel;
    // The tip velocity is rotated by −π/8, and only its x part is used; acceleration is that
    // value's change since the last step.
    anchorVel = Point2d.rotate(_attachBranch.getTipNode().getVel(), -Math.PI / 8).x;
    double anchorAccel = anchorVel - lastAnchorVel;
    double accelFactor = 0.1;
    // Disc physics runs only when acceleration exceeds 0.001. Between jolts the discs keep their
    // angles and velocities, and the 0.95 damping also pauses.
    if (Math.abs(anchorAccel) > 0.001) {
      double fireVal = Math.abs(anchorAccel);
      clatterMomentum += fireVal;
      double bounceDrag = 1.0;
      for (int n = 0; n < NUM_ZILS; n++) {
        // Each disc takes a random 0.5 to 1 share of accel × 0.1, so the discs swing out of step.
        _zilRoteVels.set(n, _zilRoteVels.get(n) + (0.5 + Math.random() / 2) * anchorAccel * accelFactor);
        double zilRote = _zilRotes.get(n);
        zilRote += _zilRoteVels.get(n);
        // bounce back off either end of the rotation range
        if (zilRote < -ZIL_ROTE_RANGE) {
          zilRote = Globals.min(ZIL_ROTE_RANGE, -ZIL_ROTE_RANGE * 2 - zilRote);
          _zilRoteVels.set(n, _zilRoteVels.get(n) * -bounceDrag);
        }
        if (zilRote > ZIL_ROTE_RANGE) {
          zilRote = Globals.max(-ZIL_ROTE_RANGE, ZIL_ROTE_RANGE * 2 - zilRote);
          _zilRoteVels.set(n, _zilRoteVels.get(n) * -bounceDrag);
        }
        _zilRoteVels.set(n, _zilRoteVels.get(n) * 0.95);
        _zilRotes.set(n, zilRote);
      }
    }
    if (clatterMomentum > 1) {
      // Volume is a random fraction of the momentum scaled by 0.1.
      Globals.fireSoundWithVol("tambourine.jingle", Math.random() * Globals.zeroToOne(clatterMomentum * accelFactor));
      clatterMomentum /= 2;
    }
  }

  @Override
  protected void renderForm() {
    tipPoint.x = offsetPos.x;
    tipPoint.z = -offsetPos.y;
    tipPoint.locate();

    formAnchor.customLocate(_localTrans);
    leftCylinder.customLocate(_localTrans);
    leftCylinder.customRender(_localTrans);
    rightCylinder.customLocate(_localTrans);
    rightCylinder.customRender(_localTrans);
    for (int n = 0; n < NUM_ZILS; n++) {
      ThreeDeeDisc zil = _zils.get(n);
      zil.customLocate(_localTrans);
      double ang = n / (double) NUM_ZILS * Math.PI * 2;
      // The shared Globals.tempThreeDeeTransform is refilled from _localTrans for each disc. It is
      // then turned about x to the disc's ring position and about z by its swing, so it must be
      // used before the next disc overwrites it.
      Globals.tempThreeDeeTransform.matchTransform(_localTrans);
      Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(ang));
      Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_zilRotes.get(n)));
      zil.customRender(Globals.tempThreeDeeTransform);
    }
    // The cylinders trade background and foreground only when the left cylinder's second disc
    // changes side.
    if (_depthSide != leftCylinder.disc2.getSideCheck()) {
      _depthSide = leftCylinder.disc2.getSideCheck();
      contentShell.removePart(leftCylinder);
      contentShell.removePart(rightCylinder);
      if (_depthSide == -1) {
        contentShell.addBgClip(leftCylinder);
        contentShell.addFgClip(rightCylinder);
      } else {
        contentShell.addBgClip(rightCylinder);
        contentShell.addFgClip(leftCylinder);
      }
      container.updateDepths();
    }
  }
}
