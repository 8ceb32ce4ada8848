/*
 * Simulates the zipper: a head is dragged along the inner bezier path, a zip point trails it, and
 * two node strips open behind the zip point with a lagging drift. Each step, while not released,
 * touch coordinates pull the head's velocity toward the nearest fraction of the path and turn its
 * rotation toward the touch. The zip point is kept within one head length of the head and never
 * drops below 0. Once the zip point reaches the end the zipper is released: the zip point then
 * coasts on the last head velocity and positions come from the bottom strip instead of the path.
 * configTouch must be called before step, setTouchActive or the tug getters, since they all use
 * the touch handler it creates.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeModel;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Ticker;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ZeeModelWithZipper extends ZeeModel {

  /**
   * The head's rotation is clamped to plus or minus 0.33 radians.
   */
  private static final double MIN_ROTE = 0.33;

  private BezierPath _headPath;

  double _zipperHeadLength;

  private double _progLength, _progLengthContractFudge;

  private double _headProg, _headProgVel, _minHeadProgFudge;
  private double _zipProg;
  private double _roteAngle, _roteAngleVel;
  private double _currFlap;

  private SimpleOscillator _driftOscillator;
  final double DRIFT_PROG_MAX = 0.67;

  private Ticker _ticker;

  private double _zipperIntroProg;

  private boolean _zipperReleased;

  private TouchHandler _touchHandler;

  public int numNodes;

  public ZeeModelWithZipper() {}
  public ZeeModelWithZipper(BezierGroup zipperGroupBase, BezierGroup zipperGroupEnd, BezierGroup zipperGroupDrift) {
    if (getClass() == ZeeModelWithZipper.class) {
      initializeZeeModelWithZipper(zipperGroupBase, zipperGroupEnd, zipperGroupDrift);
    }
  }

  protected void initializeZeeModelWithZipper(BezierGroup zipperGroupBase, BezierGroup zipperGroupEnd, BezierGroup zipperGroupDrift) {
    super.initializeZeeModel();

    // The head length is 74.25; _progLength turns it into a path fraction of 0.07425, and
    // _minHeadProgFudge of -0.111375 lets the head start before the path's beginning.
    _zipperHeadLength = 99 * 0.75;

    _progLength = _zipperHeadLength / 1000;
    _progLengthContractFudge = 0.8;
    _minHeadProgFudge = -_progLength * 1.5;

    _zipProg = 0;
    _headProg = _minHeadProgFudge;
    _headProgVel = 0;
    _currFlap = 0;
    _zipperIntroProg = 0;
    _roteAngle = 0;
    _roteAngleVel = 0;
    
    // numNodes gives the last node index that getZipBasePos reads after release.
    numNodes = zipperGroupBase.getPath("inner").totalDistroPoints();

    _headPath = zipperGroupBase.getPath("inner");

    _topNodeStrip = new ZeeNodeStripZipper(zipperGroupBase.getPath("inner"), zipperGroupEnd.getPath("topInner"), zipperGroupDrift.getPath("topInner"), zipperGroupBase.getPath("topOuter"), zipperGroupEnd.getPath("topOuter"), zipperGroupDrift.getPath("topOuter"));
    _btmNodeStrip = new ZeeNodeStripZipper(zipperGroupBase.getPath("inner"), zipperGroupEnd.getPath("btmInner"), zipperGroupDrift.getPath("btmInner"), zipperGroupBase.getPath("btmOuter"), zipperGroupEnd.getPath("btmOuter"), zipperGroupDrift.getPath("btmOuter"));

    // The drift oscillator's target is set each step to the zip progress times DRIFT_PROG_MAX.
    _driftOscillator = new SimpleOscillator(0, 0, 0.03, 0.8);
    _ticker = new Ticker(0.05);
  }

  public void step() {
    double prevHeadProg = _headProg;
    // The previous zip progress is clamped to 0..1 so the sound delta and volume ignore overshoot.
    double lastZipProg = Globals.zeroToOne(_zipProg);

    if (_zipperReleased) {
      // After release the velocity is no longer damped, so the zip progress keeps growing by the
      // last head velocity every step while the head stays pinned past the end.
      _zipProg += _headProgVel;
      _headProg = (1 + _progLength);
    } else {
      if (_touchHandler.isEngaged()) {
        // The Y of the touch coordinates is flipped into path space, and the search range runs
        // from the fudge start to 1.5.
        double destProg = BezierUtil.getClosestFracToCoords(_headPath, Point2d.scaleY(_touchHandler.getCoords(), -1), 10, 5, false, _minHeadProgFudge, 1.5);
        double accelMax = 0.075;
        // The pull is capped at 0.075 and divided by 20; a target at 0.5 with the head at 0.1 adds
        // only 0.00375 to the velocity.
        _headProgVel += (Globals.max( -accelMax, Globals.min(accelMax, destProg - _headProg))) / 20;

        // touch offset from the zipper base, in the base's rotated frame
        CGPoint rotePt = Point2d.rotate(Point2d.subtract(Point2d.scaleY(_touchHandler.getCoords(), -1), getZipBasePos()), -getZipperBaseRote());
        // Taking the absolute x keeps the angle in the forward half-plane before the 0.33 clamp.
        rotePt.x = Math.abs(rotePt.x);
        double newRote = Globals.max( -MIN_ROTE, Globals.min(MIN_ROTE, Point2d.getAngle(rotePt)));

        _roteAngleVel = Globals.getAngleDiff(newRote, _roteAngle) / 2;

      } else {
        // With no touch, the rotation eases toward plus or minus 0.25π/3 (about 0.26 rad), signed
        // by the base's direction and scaled by the intro progress, with 0.9 damping.
        int dirSign = (Math.cos(getZipperBaseRote()) > 0) ? 1 : -1; 
        _roteAngleVel += (Globals.getAngleDiff((0.25 * Math.PI / 3) * dirSign * _zipperIntroProg, _roteAngle)) / 20;
        _roteAngleVel *= 0.9;
      }
      _roteAngle += _roteAngleVel;
      
      _headProgVel *= 0.8;
      _headProg += _headProgVel;
      // The allowed gap blends from the full head length toward 80 percent of it, weighted by the
      // s-curve of twice the zip progress.
      double currProgLength = _progLength * Globals.blendFloats(1, _progLengthContractFudge, Curves.scurve(_zipProg * 2));
      if (_headProg >= 1 + currProgLength) {
        _headProg = 1 + currProgLength;
      }
      if (_zipProg >= 0.999) {
        _zipperReleased = true;
      }

      // The zip point follows the head at no more than the gap length on either side; with the
      // head at 0.30, zip at 0.20 and gap 0.07, zip becomes 0.23.
      if (_headProg > _zipProg) {
        if (_headProg - _zipProg > currProgLength) {
          _zipProg = _headProg - currProgLength;
        }
      } else {
        if (_headProg - _zipProg < -(currProgLength)) {
          _zipProg = _headProg + currProgLength;
        }
      }

      // The head can sit below 0, but the zip progress stays at 0 or above.
      if (_zipProg < 0) {
        _zipProg = 0;
      }
    }
    
    _driftOscillator.setTarget(_zipProg * DRIFT_PROG_MAX);
    _driftOscillator.step();
    double driftProg = _driftOscillator.getPos();

    ((ZeeNodeStripZipper)_topNodeStrip).stepZipperProg(_zipProg, driftProg);
    ((ZeeNodeStripZipper)_btmNodeStrip).stepZipperProg(_zipProg, driftProg);

    // The tick volume scales with the per-step change in zip progress, times 60.
    double velFactor = Math.abs(_zipProg - lastZipProg) * 60;
    if (_ticker.step(Globals.min(1, _zipProg) - lastZipProg)) {
      Globals.fireSoundWithVol("zipper.tug.tick", velFactor);
    }
  }

  public void configTouch(DisplayObject dispSpace, DisplayObject hitForm, CoordTranslator3DRoteZPlane touchTranslator) {
    _touchHandler = new TouchHandler(dispSpace, TouchInterface.fromDispObj(hitForm), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1), "ZeeModelWithZipper");
    _touchHandler.setTranslator(touchTranslator);
  }

  public void setTouchActive(boolean boo) {
    _touchHandler.setActive(boo);
  }
  private void onTouch(TouchTracker touch) {
    
  }
  private void onRelease(TouchTracker touch) {
    
  }

  public CGPoint getHeadPos() {
    // After release, the head's reach shortens from one to half a head length as the zip progress
    // goes from 1 to 1.5.
    double progLengthMod = Globals.blendFloats(_progLength, _progLength / 2, Curves.scurve(Globals.zeroToOne((_zipProg - 1) / 0.5)));
    double hProg = (_zipperReleased) ? Globals.min(_headProg, 1 + progLengthMod) : _headProg;
    if (_zipperReleased) {
      return _btmNodeStrip.getInnerPointAtFrac(hProg);
    } else {
      // During the intro the head is shifted forward along the path by up to 0.22275, and the
      // shift reaches 0 at full intro progress.
      double offset = -_minHeadProgFudge * 2 * (1 - _zipperIntroProg);
      return _headPath.getPointAtFrac(hProg + offset);
    }
  }
  public CGPoint getZipBasePos() {
    double zProg = Globals.min(1, _zipProg);
    // Once released, the base is the bottom strip's last inner node.
    return (_zipperReleased) ? _btmNodeStrip.getInnerPoint(numNodes - 1) : _headPath.getPointAtFrac(zProg);
  }
  public double getZipperBaseRote() {
    double zProg = Globals.min(1, _zipProg);
    return (_zipperReleased) ? _btmNodeStrip.getInnerAngAtFrac(zProg) : _headPath.getAngleAtFrac(zProg);
  }
  public double getZipperHeadRote() {
    return Globals.getAngleBetweenPoints(getHeadPos(), getZipBasePos());
  }
  
  public double getZipperHeadOffsetY() {
    // Reads the flap last stored by getZipperHeadFlapAng, so its value depends on when that was
    // last called.
    return Math.sin(_currFlap) * _zipperHeadLength;
  }
  
  public double getZipperHeadFlapAng() {
    // When the base-to-head distance is a full head length or more, acos(1) gives a flat flap of
    // 0; shorter chords tilt the head further.
    _currFlap = -Math.acos(Globals.min(_zipperHeadLength, Point2d.distanceBetween(getZipBasePos(), getHeadPos())) / _zipperHeadLength);
    return _currFlap;
  }
  public int getZipDir() {
    // The direction is 1 only while unreleased with the head at or behind the zip point, and -1
    // otherwise.
    return (!_zipperReleased && !(_headProg > _zipProg)) ? 1 : -1;
  }
  public double getZipperHeadRoteY() {
    return _roteAngle;
  }

  public double getZipperHeadLength() {
    return _zipperHeadLength;
  }
  
  public boolean isOpen() {
    return _zipProg > 0;
  }
  public boolean isFullyUnzipped() {
    return _zipperReleased;
  }
  public double getZipProg() {
    return _zipProg;
  }
  public double getDriftOpenProg() {
    // Divides out DRIFT_PROG_MAX, so this reads about 1 once the oscillator settles at a full zip.
    return _driftOscillator.getPos() / DRIFT_PROG_MAX;
  }

  public void setBlowAway(double blowProg, double slideX, double slideY) {
    // The two strips slide by equal amounts in opposite directions.
    _topNodeStrip.setOffset(blowProg * slideX, blowProg * slideY);
    _btmNodeStrip.setOffset(-blowProg * slideX, -blowProg * slideY);
  }
  public void setZipperIntroProg(double val) {
    _zipperIntroProg = val;
  }

  public void updateBaseForm(PointGroup ptGroup) {
    _topNodeStrip.updateBaseForm(ptGroup.getSet("inner"), ptGroup.getSet("topOuter"));
    _btmNodeStrip.updateBaseForm(ptGroup.getSet("inner"), ptGroup.getSet("btmOuter"));
  }
  public CGPoint getZipperDragTug() {
    // While touched, this is the vector from the head to the flipped touch point; otherwise it is
    // a zero point.
    return (_touchHandler.isEngaged()) ? Point2d.subtract(Point2d.scaleY(_touchHandler.getCoords(), -1), getHeadPos()) : Point2d.getTempPoint(0, 0);
  }
  public boolean isBeingTugged() {
    return _touchHandler.isEngaged();
  }
}
