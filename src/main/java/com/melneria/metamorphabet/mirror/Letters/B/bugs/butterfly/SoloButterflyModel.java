/*
 * Moves one butterfly on screen and shapes its flapping wing. After initLaunch it hovers at its
 * launch point until the pause counter finishes. It then drifts along a random departure path, and
 * a touch takes it over as a drag. Each step picks a target point, adds a wing-beat bob, and pulls
 * a damped position toward that target. It feeds that velocity into a motion oscillator, advances
 * the flap phase and rebuilds a three-point flap spine that a renderer can read through the
 * getters. initLaunch must run before step, since step reads the departure path and origin it
 * sets.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.ButterflyUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class SoloButterflyModel {

  /**
   * step writes spine points 0 to 2 directly, so this count and that code must stay in step.
   */
  final int NUM_FLAP_POINTS = 3;
  /**
   * At a departure counter progress of 1, each step adds 0.0075 to the path fraction, so after 100
   * steps the butterfly is at fraction 0.75.
   */
  private final double DRIFT_VEL = 0.0075;
  /**
   * Flap phase added per step while hovering; step doubles it when the zoom factor is 0.
   */
  private final double FLAP_OSC_HOVER = 0.075;
  private final double FLAP_OSC_DRIFT = 0.125;
  /**
   * Shifts the phase so the flap sound lands at a chosen point of the beat rather than at
   * multiples of PI.
   */
  private final double FLAP_SOUND_OFFSET = -0.9;

  private Point3d _rootPos3d;
  private ThreeDeeTransform _facingTrans;
  private ThreeDeeTransform _initFacingTransform;
  private ThreeDeeTransform _dragTransform;

  boolean _isDragging;
  private TouchTracker _dragTouch;
  private double _dragOsc;
  private CGPoint _dragCoords;
  private double _initScreenScl;

  private BezierPath _departurePath;
  private double _departureTime;
  private ProgCounter _departureVelCounter;
  private boolean _isDeparting;
  private CGPoint _departInitPos;

  private double _zoomProg;
  private CGPoint _flatPos;
  private CGPoint _flatVel;
  private SimpleOscillator2d _motionOscillator;
  private SimpleOscillator2d _absMotionOscillator;
  private double _slowOsc;
  private double _bobTilt;

  private double _flapOsc;
  private BezierPath _flapSpine;

  private ProgCounter _pauseCounter;

  /**
   * Initializes only for this exact class; a subclass must call initializeSoloButterflyModel
   * itself.
   */
  public SoloButterflyModel() {
    if (getClass() == SoloButterflyModel.class) {
      initializeSoloButterflyModel();
    }
  }

  protected void initializeSoloButterflyModel() {
    _facingTrans = new ThreeDeeTransform();
    _initFacingTransform = new ThreeDeeTransform();
    _dragTransform = new ThreeDeeTransform();
      // A -60 degree Z rotation; step blends the facing toward it by the zoom factor.
      _dragTransform.pushRotation(Globals.roteZ(-Math.PI / 3));

    _isDragging = false;
    _dragCoords = Point2d.match(_dragCoords, Point2d.getTempPoint(0, 0));

    // These points lie on the x axis at 0, 10 and 20 until the first step rewrites them.
    _flapSpine = BezierPath.makeWithNumPoints(NUM_FLAP_POINTS, false);
    for (int n = 0; n < NUM_FLAP_POINTS; n ++) {
      _flapSpine.getPoint(n).x = n * 10;
    }
    _flapSpine.rebuild();
    _flapSpine.initNormalize();

    _departureTime = 0;
    _departureVelCounter = new ProgCounter(60.0);
    // Starts at full progress; onTouch resets it.
    _departureVelCounter.setProg(1);
    _isDeparting = false;

    _flatVel = Point2d.match(_flatVel, Point2d.getTempPoint());
    _flatPos = Point2d.match(_flatPos, Point2d.getTempPoint());

    // Its real length is set per launch in initLaunch from hoverPause.
    _pauseCounter = new ProgCounter(1);

    // The pause counter advances, and departure can start, only while this is exactly 1.
    _zoomProg = 1;

    _motionOscillator = new SimpleOscillator2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.1, 0.9);
    _absMotionOscillator = new SimpleOscillator2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.1, 0.9);
  }

  public void initLaunch(CGPoint initScreenPos, double initScreenScl, double flapOsc, ThreeDeeTransform facingTrans, double hoverPause) {
    _flapOsc = flapOsc;

    _initFacingTransform.matchTransform(facingTrans);

    BezierGroup bezGroup = DataManager.getBezierGroup("B_butterflyPaths");
    // floor(random * numPaths) gives an index from 0 to numPaths - 1.
    _departurePath = bezGroup.getPaths().get(Globals.floor(Math.random() * bezGroup.numPaths()));

    // step adds the path's points to _departInitPos, so the path is used as an offset scaled by 3
    // from the start point.
    _departurePath.zeroPoints();
      _departurePath.scalePoints(3);
    _departurePath.initNormalize();
    _departureTime = 0;

    _pauseCounter.resetWithMaxVal(hoverPause);

    _isDragging = false;
    _dragCoords = Point2d.match(_dragCoords, initScreenPos);
    _departInitPos = Point2d.match(_departInitPos, initScreenPos);
    _dragOsc = 0;

    _initScreenScl = initScreenScl;

    // The spring position starts at the launch point with no velocity, so the butterfly does not
    // jump on the first step.
    _flatPos = Point2d.match(_flatPos, initScreenPos);
    _flatVel = Point2d.match(_flatVel, Point2d.getTempPoint());
    _motionOscillator.clearVel();
    _motionOscillator.clearPos();

    // A random start phase between 0 and 2 for the slow Z wobble.
    _slowOsc = Math.random() * 2;
  }

  /**
   * Any touch cancels departure, and departure time restarts from 0 once the drag ends.
   */
  public void onTouch(TouchTracker touch) {
    _isDeparting = false;
    _departureTime = 0;
    _departureVelCounter.reset();

    _dragTouch = touch;
    _isDragging = true;
  }
  public void onRelease(TouchTracker touch) {
    // Only the touch that started the drag can end it; the butterfly then departs from where it
    // was released.
    if (touch == _dragTouch) {
      _isDragging = false;
      _departInitPos = Point2d.match(_departInitPos, _dragCoords);
    }
  }

  /**
   * Recomputes the facing from the initial transform each step, so rotations added below do not
   * build up across frames.
   */
  public void step() {
    double zoomFactor = Curves.scurve(_zoomProg);
    _facingTrans.matchTransform(_initFacingTransform);
    _facingTrans.blend(_dragTransform, zoomFactor);

    if (_zoomProg == 1) { _pauseCounter.step(); }

    if (_isDragging) {
      CGPoint dragCoords = _dragTouch.getCoords();
      // On phones the target is offset by -30 in y from the finger.
      double dragOffsetY = (Globals.isPhoneOrPod) ? -30 : 0;
      _dragCoords = Point2d.match(_dragCoords, Point2d.getTempPoint(dragCoords.x, dragCoords.y + dragOffsetY));
    } else {
      // While the pause runs, the target stays at the departure origin.
      _dragCoords = Point2d.match(_dragCoords, Point2d.copy(_departInitPos));
      if ((_zoomProg == 1) && (_pauseCounter.getIsComplete())) {
        if (!_isDeparting) {
          _departureTime = 0;
          _isDeparting = true;
        }

        if (_isDeparting) {
          // Departure time grows more slowly while the velocity counter ramps up after a touch.
          _departureTime += _departureVelCounter.getProg() * DRIFT_VEL;
          _dragCoords = Point2d.match(_dragCoords, Point2d.add(_departInitPos, _departurePath.getNormalizedPointAtFrac(_departureTime)));
        }
      }
    }

    _slowOsc += 0.003;

    // A step argument of 1 while departing and -2 otherwise, so the speed ramps down twice as fast
    // as it ramps up.
    _departureVelCounter.step((_isDeparting) ? 1 : -2);

    // The bob amplitude grows from 1 to 3 with departure speed, up to 30 units in y and 9 in x.
    double bobFactor = Math.sin(_flapOsc + Math.PI * 1.18) * Globals.blendFloats(1, 3, Curves.scurve(_departureVelCounter.getProg()));
    _dragCoords.y += 10 * bobFactor;
    _dragCoords.x += bobFactor * 3;

    // Damped spring: vel += (target - pos) * 0.05, then vel *= 0.85, then pos += vel. With the
    // target 100 away from rest, the velocity becomes 5, then 4.25, and the position moves 4.25.
    _flatVel = Point2d.match(_flatVel, Point2d.add(_flatVel, Point2d.scale(Point2d.subtract(_dragCoords, _flatPos), 0.05)));
    _flatVel = Point2d.match(_flatVel, Point2d.scale(_flatVel, 0.85));
    _flatPos = Point2d.match(_flatPos, Point2d.add(_flatPos, _flatVel));

    // Adding the difference makes the oscillator's velocity equal _flatVel before it steps.
    _motionOscillator.addVel(Point2d.subtract(_flatVel, _motionOscillator.getVel()));
    _motionOscillator.step();

    double lastFlapOsc = _flapOsc;
    // The hover rate blends from 0.15 at zoom 0 to 0.075 at zoom 1. It then moves toward the drift
    // rate as the departure speed curve rises, and the flap sound's volume follows _zoomProg.
    _flapOsc += Globals.blendFloats(Globals.blendFloats(FLAP_OSC_HOVER * 2, FLAP_OSC_HOVER, zoomFactor), FLAP_OSC_DRIFT, Globals.sliceFloat(0, 0.25, Curves.scurve(_departureVelCounter.getProg())));
    // play a flap sound each time the offset oscillation crosses a multiple of PI
    if (Globals.floor((lastFlapOsc + FLAP_SOUND_OFFSET) / Math.PI) != Globals.floor((_flapOsc + FLAP_SOUND_OFFSET) / Math.PI)) { Globals.fireSoundWithVol("butterfly.flap", _zoomProg); }

    double velProg = Curves.scurve(_departureVelCounter.getProg());
    // Motion-driven tilt and flap fade out as departure speed rises.
    CGPoint motionPos = Point2d.scale(_motionOscillator.getPos(), 1 - velProg);

    _dragOsc += 0.01 * zoomFactor;
    // Zero when x is 0; at x = 300, atan2(300, 300) is PI/4, giving -PI/4.
    double motionTiltY = Math.atan2(10 * 30, motionPos.x) - Math.PI / 2;
    // Scaled by the zoom factor, so there is no tilt when unzoomed.
    _bobTilt = (Math.cos(_flapOsc + 0.7602654221687299) * Math.PI / 24 + Math.PI / 24 - Math.PI / 6 * velProg + motionTiltY + Math.PI * 5 / 12) * zoomFactor;
    _facingTrans.insertRotation(Globals.roteY(_bobTilt));

    // Slow Z wobble of up to PI/8, also removed during departure.
    _facingTrans.pushRotation(Globals.roteZ(Math.PI / 8 * Curves.scurve(_slowOsc) * zoomFactor * (1 - velProg)));

    double tipFlapFactor = Curves.scurve(Globals.zeroToOne(Math.abs(motionPos.x / 300)));
    double baseFlapFactor = Curves.scurve(Globals.zeroToOne(Math.abs(motionPos.x / 600)));
    // Clamped to plus or minus PI/2. At x = 150, tipFlap is PI/4 and baseFlap is 0.375 * PI/2.
    double tipFlap = (Globals.min(1, Globals.max(-1, motionPos.x / 300)) * Math.PI / 2);
    double baseFlap = (Globals.min(1, Globals.max(-1, motionPos.x / 400)) * Math.PI / 2);
    double flapRange = Math.PI / 4;
    // With little motion the base beats freely within plus or minus PI/4; with more motion it
    // follows the motion angle.
    baseFlap = Globals.blendFloats(Math.cos(_flapOsc) * -flapRange, baseFlap, baseFlapFactor);

    // Groups the point edits so the path is rebuilt once, in rebuild below.
    _flapSpine.suspendRebuild();
    double flapAng = Globals.blendFloats(Math.cos(_flapOsc + Math.PI * 2 / 3) * Math.PI / 2.5, tipFlap - baseFlap, tipFlapFactor);
    _flapSpine.getPoint(0).x = 0;
    _flapSpine.getPoint(0).y = 0;
    // The first segment is 0.33 long on the x axis and the second is 0.67 long at flapAng, so the
    // spine has unit length before rotation by baseFlap.
    _flapSpine.getPoint(1).x = 0.33;
    _flapSpine.getPoint(1).y = 0;
    _flapSpine.getPoint(2).x = 0.33 + 0.67 * Math.cos(flapAng);
    _flapSpine.getPoint(2).y = 0.67 * Math.sin(flapAng);
    _flapSpine.getPoint(0).setBezierLength(0);
    _flapSpine.getPoint(1).setHandleLength(0, 0.167);
    _flapSpine.getPoint(1).setHandleLength(1, 0.33);
    // The middle handle at half the tip angle makes the bend smooth.
    _flapSpine.getPoint(1).setBezierAngle(flapAng / 2);
    _flapSpine.getPoint(2).setBezierLength(0);
    _flapSpine.rotatePoints(baseFlap);

    _flapSpine.rebuild();
    _flapSpine.initNormalize();
  }


  public boolean isComplete() {
    return false;
  }

  public double getDragZoom() {
    return Curves.scurve(_zoomProg);
  }

  public CGPoint getFlatCoords() {
    return _flatPos;
  }
  public double getFlatScale() {
    // Linear in _zoomProg, unlike getDragZoom, which applies the s-curve.
    return Globals.blendFloats(_initScreenScl, ButterflyUtil.LARGE_BUTTERFLY_SCALE, _zoomProg);
  }
  public double getDimFactor() { return 0; }
  public double getFlapOsc() { return _flapOsc; }
  public ThreeDeeTransform getFacingTransform() { return _facingTrans; }
  public BezierPath getFlapSpine() { return _flapSpine; }

  public void setZoomProg(double val) { _zoomProg = val; }
  public CGPoint getMotionOscillation() { return _motionOscillator.getPos(); }
  public double getTotalTiltY() { return _bobTilt; }
}
