/*
 * Simulates a two-legged robot as a rigid body (position, rotation and their velocities) whose
 * legs circle elliptical paths and are pushed back out of a ground line at global y = 0, where
 * positive y lies below ground. Each step call resets the head to rest, integrates and damps
 * motion, applies any touch drag, lifts the head, feet and knees out of the ground, solves ankles
 * and knees, then adds gravity at the feet and head and nudges the body back towards x = 0. Joint
 * points live in the body's local frame and pass through localToGlobal and globalToLocal, so
 * getters and the debug renderer report global positions. Touch presses start a run that speeds
 * the gait through a progress counter, and feet resting on the ground yield a ground speed for
 * callers. initTouch must be called before step, since step reads the touch handler on every call.
 */
package com.melneria.metamorphabet.mirror.Letters.R.robot;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.shared.creature.LimbUtil;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class RobotModel {

  //CONSTANTS...
  final double ankleOffsetY = 48;
  /**
   * Segment length handed to the knee solver for both the upper and the lower leg.
   */
  final double legSegLength = 144;
  /**
   * Horizontal and vertical radii of the ellipse each foot travels around its motion centre.
   */
  final double footMotionRadH = 120;
  final double footMotionRadV = 92;
  /**
   * Half of this, 40, is how far the ground contact end lies from the foot point.
   */
  final double footWidth = 40 * 2;
  /**
   * Gravity at full run progress; gravSlow is used when the run counter is empty.
   */
  final double gravFast = 0.25;
  final double gravSlow = 0.35;
  final double footWeight = 0.5;
  final double headWeight = 1.0;
  //end of constants...

  public static final double ROBOT_SCL = 0.8;
  /**
   * Scales the per-step change in knee bend into swing sound volume, so a change of 0.05 rad per
   * step gives 0.5.
   */
  private final double ROBOT_KNEE_SFACTOR = 10;

  /**
   * Hip offsets from headCenter, 80 below it, 96 to one side and 80 to the other.
   */
  private PointPair relativeHipPoints;
  /**
   * All of these are in the body's local frame and are rebuilt every step.
   */
  PointPair hipPoints, footPoints, kneePoints, anklePoints, footContactPoints;

  /**
   * Centres of the foot ellipses relative to headCenter, 320 below it, with the same x offsets as
   * the hips.
   */
  PointPair relFootMotionCenters;

  CGPoint globalPos;
  double globalRote;
  double globalRoteVel;
  CGPoint globalVel;
  private CGPoint initHeadPos;
  CGPoint headCenter, gravCenter;

  /**
   * True when the global gravity centre lies within 50 of x = 0; while false, ground speed rises
   * only gradually.
   */
  private boolean _centered;
  /**
   * Horizontal speed that accumulates while the body is off-centre and is added straight to
   * globalPos.x.
   */
  private double centerDriftCorrectionVel;

  /**
   * Position of each foot on its ellipse in radians; the second foot runs half a cycle ahead.
   */
  private FloatPair footMotionAngles;
  /**
   * Local tilt of each foot, added to globalRote to get its world angle.
   */
  private FloatPair heelAngles;
  /**
   * Each foot's previous global contact point, used to judge how hard it lands.
   */
  private PointArray footPosLog;
  /**
   * Knee bend angle from the previous step per leg, used to get the bend speed for sound.
   */
  private FloatArray lastKneeAngDiffs;

  /**
   * Gait phase in whole cycles; its fractional part picks the point in the step.
   */
  double footOsc;

  double grav;

  private PointPair contactPosLog;

  /**
   * Base outline stays untouched; the work copy is reset from it and moved into world space
   * whenever it is sampled or drawn.
   */
  BezierPath _headPathBase;
  BezierPath _headPathWork;

  ProgCounter _runCounter;
  private boolean _isRunning;
  private boolean _allowRun;
  /**
   * Positive while planted feet sweep towards negative x; getGroundVel reports it negated.
   */
  public double _groundVel;

  /**
   * Grabbed point in local coordinates, so it moves with the body while dragged; null once all
   * touches end.
   */
  private CGPoint initDragSpot;
  CGPoint headContactPos;
  /**
   * Ground contact flags per resisted point: 0 and 1 are feet, 2 and 3 knees, 4 the head; the feet
   * start true so no landing sound plays on the first step.
   */
  private BoolArray _hitArr;
  /**
   * Per-step damping for linear and rotational velocity and for the ground speed.
   */
  private final double DRAG_RATE = 0.98;
  private TouchHandler touchHandler;

  public RobotModel() {
  }

  public RobotModel(BezierPath startPath) {
    // Runs only for this exact class, so a subclass must call initializeRobotModel itself once its
    // own setup allows.
    if (this.getClass() == RobotModel.class) {
      initializeRobotModel(startPath);
    }
  }

  protected void initializeRobotModel(BezierPath startPath) {

    _headPathBase = startPath;
    // The working path is the one transformed each frame, keeping the base shape intact.
    _headPathWork = startPath.cloneThis();

    // Starts the body about 137 above the ground line with a slight tilt.
    globalPos = Point2d.match(globalPos, Point2d.getTempPoint(0, -136.89003046377084));
    globalRote = -0.006;
    globalRoteVel = 0;
    globalVel = Point2d.match(globalVel, Point2d.getTempPoint(0, 0));

    relativeHipPoints = new PointPair(Point2d.getTempPoint(0.6 * 160, 0.5 * 160), Point2d.getTempPoint(-0.5 * 160, 0.5 * 160));
    hipPoints = PointPair.make();
    footPoints = PointPair.make();
    kneePoints = PointPair.make();
    anklePoints = PointPair.make();
    footContactPoints = PointPair.make();

    relFootMotionCenters = new PointPair(Point2d.getTempPoint(0.6 * 160, 2.0 * 160), Point2d.getTempPoint(-0.5 * 160, 2.0 * 160));

    heelAngles = new FloatPair(0, 0);
    footMotionAngles = new FloatPair(0, 0);

    initHeadPos = Point2d.match(initHeadPos, Point2d.getTempPoint(0, -160));
    headCenter = Point2d.match(headCenter, Point2d.copy(initHeadPos));
    headContactPos = Point2d.match(headContactPos, Point2d.getTempPoint());

    gravCenter = Point2d.match(gravCenter, Point2d.getTempPoint(-0.05 * 160, -0.25 * 160));

    centerDriftCorrectionVel = 0;

    footOsc = 0;

    _runCounter = new ProgCounter(120);
    contactPosLog = PointPair.make();

    _groundVel = 0;

    _allowRun = false;
    // Five flags, one per index given to resistFromPoint.
    _hitArr = new BoolArray(true, true, false, false, false);
    lastKneeAngDiffs = new FloatArray(0, 0);

    footPosLog = new PointArray(Point2d.getTempPoint(), Point2d.getTempPoint());
  }

  public CGPoint getHeadPos() {
    return localToGlobal(headCenter);
  }

  public CGPoint getHipPos(int indx) {
    return localToGlobal(hipPoints.getPoint(indx));
  }

  public CGPoint getKneePos(int indx) {
    return localToGlobal(kneePoints.getPoint(indx));
  }

  public CGPoint getAnklePos(int indx) {
    return localToGlobal(anklePoints.getPoint(indx));
  }

  public CGPoint getFootPos(int indx) {
    return localToGlobal(footPoints.getPoint(indx));
  }

  public double getHeadRote() {
    return globalRote;
  }

  public double getFootRote(int indx) {
    // Converts a foot's local tilt into a world angle.
    return heelAngles.getNum(indx) + globalRote;
  }

  public double getHeelExt() {
    // Matches ankleOffsetY, the distance from foot point to ankle.
    return 48;
  }

  public void initTouch(DisplayObject touchSpace, CoordTranslator translator) {
    // Press and release are dispatched by name to the private handlers below.
    touchHandler = new TouchHandler(touchSpace, TouchInterface.fromDispObj(touchSpace), new Invoker(this, "onPress", false, 1), new Invoker(this, "onRelease", false, 1));
    if (translator != null) {
      touchHandler.setTranslator(translator);
    }
    touchHandler.activate();
  }

  private void onPress(TouchTracker touch) {
    // Touch y is flipped to match the robot's downward-positive y before being stored in the local
    // frame.
    initDragSpot = Point2d.match(initDragSpot, globalToLocal(Point2d.scaleY(touchHandler.getCoords(), -1)));
    if (_allowRun) {
      _isRunning = true;
    }
  }

  private void onRelease(TouchTracker touch) {
    // Only the last lifted touch ends the drag; the run stops here only if the counter is full,
    // otherwise step stops it later.
    if (touchHandler.numTouches() == 0) {
      initDragSpot = null;
      if (_runCounter.getIsComplete()) {
        _isRunning = false;
      }
    }
  }

  public void step() {

    updateGravityCenter();

    // Global foot positions before this step's motion, compared at the end to measure ground
    // speed.
    PointArray oldFootPoints = new PointArray(localToGlobal(footPoints.pointA), localToGlobal(footPoints.pointB));

    //reset head center to its rest position
    headCenter = Point2d.match(headCenter, Point2d.copy(initHeadPos));

    globalRote += globalRoteVel;
    globalPos.x += globalVel.x;
    globalPos.y += globalVel.y;
    globalVel = Point2d.match(globalVel, Point2d.scale(globalVel, DRAG_RATE));
    globalRoteVel *= DRAG_RATE;

    if (touchHandler.isEngaged()) {
      stepDrag();
    }

    headContactPos = Point2d.match(headContactPos, getHeadContactPos());
    CGPoint iHeadPos = Point2d.copy(headContactPos);
    // Index 4 marks the head; if the lowest outline point is below ground, the head is lifted by
    // the same amount.
    headContactPos = Point2d.match(headContactPos, resistFromPoint(headContactPos, false, 4));
    CGPoint headPosOffset = Point2d.subtract(headContactPos, iHeadPos);
    headCenter = Point2d.match(headCenter, Point2d.add(headCenter, headPosOffset));

    int i;
    for (i = 0; i < 2; i++) {
      // Hips are placed after the head is lifted so the legs hang from the corrected head.
      hipPoints.setPoint(i, Point2d.add(relativeHipPoints.getPoint(i), headCenter));
    }

    // The counter rises 100 times faster while running than it drains afterwards.
    _runCounter.step(_isRunning ? 10 : -0.1);
    Globals.rollingSound("robot.motion", _runCounter.getProg());
    if (_runCounter.getIsComplete() && !touchHandler.isEngaged()) {
      _isRunning = false;
    }

    // Easing twice makes gait speed and gravity respond sharply to small progress and level off
    // near full.
    double prog = Curves.easeOut(Curves.easeOut(_runCounter.getProg()));
    grav = Globals.blendFloats(gravSlow, gravFast, prog);
    // At full progress the phase gains 0.02 per step, one gait cycle every 50 steps.
    footOsc += 0.02 * prog;
    double firstFootOsc = footOsc;
    double secondFootOsc = footOsc + 0.5;

    footMotionAngles.a = Math.PI * 2 * firstFootOsc;
    footMotionAngles.b = Math.PI * 2 * secondFootOsc;

    // Only the fractional phase matters, so 1.25 and 0.25 give the same heel angle.
    heelAngles.a = getHeelAngle(firstFootOsc % 1);
    heelAngles.b = getHeelAngle(secondFootOsc % 1);

    int legIndx;
    for (legIndx = 0; legIndx < 2; legIndx++) {

      CGPoint motionCenter = Point2d.add(headCenter, relFootMotionCenters.getPoint(legIndx));
      double angle = footMotionAngles.getNum(legIndx);
      CGPoint newFootPoint = Point2d.getTempPoint(motionCenter.x + Math.cos(angle) * footMotionRadH, motionCenter.y + Math.sin(angle) * footMotionRadV);
      footPoints.setPoint(legIndx, newFootPoint);

      CGPoint contactPosInit = getFootContactPos(footPoints.getPoint(legIndx), heelAngles.getNum(legIndx));
      CGPoint contactPosResist = resistFromPoint(contactPosInit, true, legIndx);
      // The foot moves by the same offset its contact end was pushed, keeping the shape of the
      // foot intact.
      footPoints.setPoint(legIndx, Point2d.add(footPoints.getPoint(legIndx), Point2d.subtract(contactPosResist, contactPosInit)));

      // Ankle is solved from the corrected foot, then the knee from hip and ankle, so both follow
      // the ground push.
      anklePoints.setPoint(legIndx, determineAnklePos(footPoints.getPoint(legIndx), heelAngles.getNum(legIndx)));
      kneePoints.setPoint(legIndx, determineKneePos(hipPoints.getPoint(legIndx), anklePoints.getPoint(legIndx)));

      double anklePointsAng = Globals.getAngleBetweenPoints(anklePoints.getPoint(legIndx), kneePoints.getPoint(legIndx));
      double kneePointsAng = Globals.getAngleBetweenPoints(kneePoints.getPoint(legIndx), hipPoints.getPoint(legIndx));
      double diffAngle = Globals.getAngleDiff(anklePointsAng, kneePointsAng);
      double diffVel = diffAngle - lastKneeAngDiffs.get(legIndx);
      lastKneeAngDiffs.set(legIndx, diffAngle);
      // Knee closing and opening use separate sound channels, giving channels 0 to 3 across both
      // legs.
      int inOut = diffVel > 0 ? 1 : 0;
      Globals.rollingSoundWithThresholdAndChannel("robot.leg.swing", Globals.zeroToOne(Math.abs(diffVel) * ROBOT_KNEE_SFACTOR), 0.001, 2 * legIndx + inOut);

      // Tests a point 40 below each knee in world space, using indices 2 and 3, and shifts the
      // whole body up if it sinks below ground.
      CGPoint iKneeContactPos = globalToLocal(Point2d.add(localToGlobal(kneePoints.getPoint(legIndx)), Point2d.getTempPoint(0, 40)));
      CGPoint kneePosOffset = Point2d.subtract(localToGlobal(resistFromPoint(iKneeContactPos, false, legIndx + 2)), localToGlobal(iKneeContactPos));
      globalPos = Point2d.match(globalPos, Point2d.add(globalPos, kneePosOffset));
    }

    // Recomputed because the feet and head moved during this step.
    updateGravityCenter();

    addGravityFromPoint(footPoints.pointA, 0.5);
    addGravityFromPoint(footPoints.pointB, 0.5);
    addGravityFromPoint(headCenter, 0.25);

    stepDriftTowardsMiddle();

    //update ground vel
    double maxVel = 0;
    if (!touchHandler.isEngaged()) {
      for (legIndx = 0; legIndx < 2; legIndx++) {
        CGPoint footPos = localToGlobal(footPoints.getPoint(legIndx));
        CGPoint oldFootPos = oldFootPoints.get(legIndx);
        // A foot counts as planted only if it sat on the ground line both before and after this
        // step.
        if (Math.abs(footPos.y) < 0.1 && Math.abs(oldFootPos.y) < 0.1) {
          maxVel = Math.max(maxVel, -(footPos.x - oldFootPos.x));
        }
      }
    }


    // A faster planted foot raises the ground speed; when off-centre the rise is blended with
    // weight 1 - DRAG_RATE (0.02), otherwise speed decays by DRAG_RATE.
    if (maxVel > _groundVel * DRAG_RATE) {
      if (!_centered) {
        maxVel = Globals.blendFloats(_groundVel, maxVel, 1 - DRAG_RATE);
      }
      _groundVel = maxVel;
    } else {
      _groundVel *= DRAG_RATE;
    }

  }

  private CGPoint determineKneePos(CGPoint hipPoint, CGPoint anklePoint) {
    // The final -1 selects which way the knee bends.
    return LimbUtil.getKneeCoords2D(hipPoint, anklePoint, legSegLength, -1);
  }

  private CGPoint determineAnklePos(CGPoint footPos, double heelAngle) {
    // The ankle sits 48 from the foot, perpendicular to the foot's tilt on the upward side.
    return Point2d.add(footPos, Point2d.makeWithLengthAndAng(ankleOffsetY, heelAngle - Math.PI / 2));
  }

  private double getHeelAngle(double percStep) {
    // Counter-rotating by the body angle keeps the foot level with the ground.
    double flatAngDirect = -globalRote;
    double flatAngWrong = 0;
    double flatfootBlend;
    double flatAng;
    if (Math.abs(globalRote) < Math.PI / 4) {
      flatfootBlend = 0;
      flatAng = flatAngDirect;
    } else {
      // Past 45 degrees of tilt the foot eases back towards the body's own angle; at 67.5 degrees
      // the blend is (3π/8 - π/4)/(π/4) = 0.5.
      flatfootBlend = Globals.zeroToOne((Math.abs(Globals.getAngleDiff(globalRote, 0)) - Math.PI / 4) / (Math.PI / 4));
      flatAng = Globals.blendAngles(flatAngDirect, flatAngWrong, flatfootBlend);
    }

    // during the second half of the step cycle, rock the foot through a tipping motion
    if (!(percStep < 0.5)) {
      // Maps the second half of the cycle to 0..1; angOnStep then swings from π/4 through 0 at the
      // midpoint to -π/4.
      double toePointBlend = (percStep - 0.5) * 2;
      double blendFactor = Math.sqrt(Curves.scurve(2 * toePointBlend));
      double angOnStep = Math.cos(Math.PI * toePointBlend) * Math.PI / 4;
      flatAng = Globals.blendAngles(flatAng, angOnStep, blendFactor);
    }

    return flatAng;
  }

  private CGPoint getFootContactPos(CGPoint footPos, double footAng) {
    CGPoint globalFootPos = localToGlobal(footPos);
    double globalFootAng = footAng + globalRote;
    int side;
    // Chooses whichever end of the foot hangs lower: at angle 0.2 the end at +40 has y = 40·sin
    // 0.2 ≈ 7.9, and at -0.2 the end at -40 gives the same; at exactly 0 both ends are level.
    if (globalFootAng > 0) {
      side = 1;
    } else {
      side = -1;
    }
    CGPoint pt = Point2d.getTempPoint(globalFootPos.x + Math.cos(globalFootAng) * footWidth / 2 * side, globalFootPos.y + Math.sin(globalFootAng) * footWidth / 2 * side);
    return globalToLocal(pt);
  }

  private CGPoint getHeadContactPos() {
    //sample the head outline and find its lowest point (greatest y)

    updateHeadWorkPath();

    CGPoint maxYPoint = Point2d.getTempPoint(0, Double.NEGATIVE_INFINITY);
    // Samples fractions 0 to 0.99 in steps of 0.01; the path end at 1 is not sampled.
    int numCheckPts = 100;
    int n;
    CGPoint pt;
    for (n = 0; n < numCheckPts; n++) {
      pt = _headPathWork.getPointAtFrac((double)n/numCheckPts);
      if (pt.y > maxYPoint.y) {
        maxYPoint = pt;
      }
    }
    return globalToLocal(maxYPoint);
  }

  private void updateGravityCenter() {
    // Averages the feet midpoint with the head: feet at (0,300) and (0,340) and head at (0,-160)
    // give (0,80).
    gravCenter = Point2d.match(gravCenter, Point2d.scale(Point2d.add(Point2d.add(Point2d.scale(footPoints.pointA, 0.5), Point2d.scale(footPoints.pointB, 0.5)), Point2d.scale(headCenter, 1)), 0.5));
  }

  private void stepDriftTowardsMiddle() {
    CGPoint globalGravCenter = localToGlobal(gravCenter);
    _centered = false;
    // Outside ±50 the correction speed grows by 0.075 per step towards the middle; inside it
    // decays by 0.9 per step.
    if (globalGravCenter.x < -50) {
      centerDriftCorrectionVel += 0.075;
    } else if (globalGravCenter.x > 50) {
      centerDriftCorrectionVel -= 0.075;
    } else {
      centerDriftCorrectionVel *= 0.9;
      _centered = true;
    }
    globalPos.x += centerDriftCorrectionVel;
  }

  private void stepDrag() {
    CGPoint dragCoords = Point2d.scaleY(touchHandler.getCoords(), -1);
    // Touch y is flipped as in onPress and clamped to the ground line so a drag cannot pull below
    // it.
    if (dragCoords.y > 0) {
      dragCoords.y = 0;
    }
    CGPoint globalInitDragSpot = localToGlobal(initDragSpot);
    // Force is 2% of the gap between the touch and the grabbed point's current world position.
    CGPoint dragForce = Point2d.scale(Point2d.subtract(dragCoords, globalInitDragSpot), 0.02);

    // Extra damping while dragged, on top of DRAG_RATE.
    globalVel.x *= 0.95;
    globalVel.y *= 0.95;
    globalRoteVel *= 0.95;

    addForceFromPoint(initDragSpot, dragForce);
  }

  private void addForceFromPoint(CGPoint pos, CGPoint force) {
    // Rotates the world force into the body frame, then into a frame whose x axis points from
    // gravCenter to pos.
    CGPoint localForce = Point2d.rotate(force, -globalRote);
    double angToCenter = Math.atan2(pos.y - gravCenter.y, pos.x - gravCenter.x);
    CGPoint extraLocalForce = Point2d.rotate(localForce, -angToCenter);
    double fmag = Point2d.getMag(extraLocalForce);
    double forceScale;
    if (fmag == 0) {
      forceScale = 0;
    } else {
      // The share of force along the lever arm moves the body; a push straight through gravCenter
      // gives 1, a perpendicular push gives 0.
      forceScale = Math.abs(extraLocalForce.x) / fmag;
    }

    // The perpendicular part spins the body; its effect does not depend on the lever arm length.
    double spinFactor = extraLocalForce.y / 200;
    globalRoteVel += spinFactor;

    globalVel = Point2d.match(globalVel, Point2d.add(globalVel, Point2d.scale(force, forceScale)));

  }

  private void addGravityFromPoint(CGPoint pos, double gravWeight) {
    // Positive y pulls downward towards the ground line.
    addForceFromPoint(pos, Point2d.getTempPoint(0, grav * gravWeight));
  }

  private CGPoint resistFromPoint(CGPoint pos, boolean isFoot, int indx) {
    CGPoint finalPos;
    // pos is local; the ground test runs on its world position.
    CGPoint rawFinalPos = localToGlobal(pos);
    finalPos = Point2d.copy(rawFinalPos);
    CGPoint lastFinalPos = null;
    if (isFoot) {
      lastFinalPos = footPosLog.get(indx);
      footPosLog.set(indx, rawFinalPos);
    }
    if (finalPos.y > 0) {
      // Spring response: a point 30 below ground gives an upward force of 0.2.
      double compressFactor = finalPos.y / (100 * 1.5);
      finalPos.y = 0;
      addForceFromPoint(pos, Point2d.getTempPoint(0, -compressFactor));
      finalPos = globalToLocal(finalPos);
      if (isFoot) {
        Globals.rollingSoundWithChannel("robot.leg.compress", Globals.zeroToOne(compressFactor), indx);
      }

      // Impact sounds fire only on the step a point first goes below ground.
      if (!_hitArr.get(indx)) {

        if (isFoot) {
          // Landing volume grows with downward movement since last step, reaching full volume at
          // 50 per step.
          double hitFactor = Math.sqrt(Globals.zeroToOne(Point2d.subtract(rawFinalPos, lastFinalPos).y / 50));
          Globals.fireSoundWithVol("robot.step", hitFactor);
          Globals.fireSoundWithVol("robot.collision", hitFactor * 0.25);
        } else {
          CGPoint lastPos = Point2d.rotate(Point2d.subtract(pos, globalPos), -globalRoteVel);
          double hitFactor = Math.sqrt(Globals.zeroToOne(Point2d.subtract(rawFinalPos, lastPos).y / 50));
          Globals.fireSoundWithVol("robot.collision", hitFactor * 0.5);
        }
      }
      _hitArr.set(indx, true);

    } else {
      // A point above ground clears its flag and is returned unchanged.
      _hitArr.set(indx, false);
      finalPos = pos;
    }
    return finalPos;
  }

  private CGPoint globalToLocal(CGPoint gloPt) {
    // Inverse of localToGlobal: subtract the body position, then undo the body rotation.
    return Point2d.rotate(Point2d.subtract(gloPt, globalPos), -globalRote);
  }

  private CGPoint localToGlobal(CGPoint locPt) {
    return Point2d.add(Point2d.rotate(locPt, globalRote), globalPos);
  }

  private void updateHeadWorkPath() {
    CGPoint globalHeadPos = localToGlobal(headCenter);
    // Resetting to the base first stops rotation and shifts from accumulating across calls.
    _headPathWork.matchState(_headPathBase);
    _headPathWork.rotatePoints(globalRote);
    _headPathWork.shiftPoints(globalHeadPos.x, globalHeadPos.y);
  }

  /**
   * Debug drawing of joints, head outline and legs in world coordinates.
   */
  public void simpleRender(Graphics g) {
    g.beginFill(0xffffff);
    drawPoint(g, gravCenter, 20);
    drawPoint(g, headCenter, 5);
    drawPoint(g, headContactPos, 2);

    int i;
    for (i = 0; i < 2; i++) {
      drawPoint(g, footPoints.getPoint(i), 3);
      drawPoint(g, footContactPoints.getPoint(i), 2);
      drawPoint(g, hipPoints.getPoint(i), 2);
      drawPoint(g, anklePoints.getPoint(i), 2);
      drawPoint(g, kneePoints.getPoint(i), 2);
    }

    if (initDragSpot != null) {
      g.beginFill(0xff0000);
      // Marks the live touch with y flipped back into the robot's frame.
      g.drawCircle(touchHandler.getCoords().x, -touchHandler.getCoords().y, 50);
    }

    updateHeadWorkPath();
    g.beginFill(0xffffff, 0.25);
    _headPathWork.simpleDraw(g);
    g.endFill();

    g.lineStyle(1, 0xffffff);
    for (i = 0; i < 2; i++) {
      // Draws each foot as an 80-long line through the foot point at its world angle.
      drawPlane(g, footPoints.getPoint(i), heelAngles.getNum(i), 40);
      drawLimb(g, footPoints.getPoint(i), anklePoints.getPoint(i), kneePoints.getPoint(i), hipPoints.getPoint(i));
    }
  }

  private void drawLimb(Graphics g, CGPoint footPos, CGPoint anklePos, CGPoint kneePos, CGPoint hipPos) {
    CGPoint globalFootPos = localToGlobal(footPos);
    CGPoint globalAnklePos = localToGlobal(anklePos);
    CGPoint globalkneePoint = localToGlobal(kneePos);
    CGPoint globalHipPos = localToGlobal(hipPos);
    g.moveTo(globalFootPos.x, globalFootPos.y);
    g.lineTo(globalAnklePos.x, globalAnklePos.y);
    g.lineTo(globalkneePoint.x, globalkneePoint.y);
    g.lineTo(globalHipPos.x, globalHipPos.y);
  }

  private void drawPlane(Graphics g, CGPoint footPos, double localAng, double rad) {
    CGPoint pos = localToGlobal(footPos);
    double ang = localAng + globalRote;
    g.moveTo(pos.x - Math.cos(ang) * rad, pos.y - Math.sin(ang) * rad);
    g.lineTo(pos.x + Math.cos(ang) * rad, pos.y + Math.sin(ang) * rad);
  }

  private void drawPoint(Graphics g, CGPoint pt, double r) {
    CGPoint finalPt;
    finalPt = localToGlobal(pt);
    g.beginFill(0xffffff);
    g.drawCircle(finalPt.x, finalPt.y, r);
  }

  public void setTouchActive(boolean boo) {
    touchHandler.setActive(boo);
  }

  public double getGroundVel() {
    return -_groundVel;
  }

  public boolean isBeingDragged() {
    return touchHandler.isEngaged();
  }

  public boolean isRunningOnGround() {
    // On the ground means not dragged, body origin less than 220 above the ground line and tilted
    // under 45 degrees.
    return !touchHandler.isEngaged() && globalPos.y > -220 && Math.abs(Globals.getAngleDiff(globalRote, 0)) < Math.PI / 4;
  }

  public boolean isRunning() {
    return _isRunning;
  }

  public void allowRun() {
    _allowRun = true;
  }

  public double getRunStrength() {
    return _runCounter.getProg();
  }
}
