/*
 * Simulates a letter on wagon wheels as a 2D rigid body (a position plus a tilt angle). The body
 * can be dragged by touch, falls under gravity when free, and collides with a wave surface and
 * with a flat floor at y = 0; four rendered wheels are then placed and spun to match. Each frame,
 * step integrates velocity from either the drag target or gravity, then stepWheelPenetration
 * pushes the body out of the surface, rewrites velocity from the collision, derives wheel spin and
 * fires rolling, tick, collide and splash sounds. updateRender must follow step to copy the body
 * pose into the 3D anchors and draw the wheels and their shadows.
 */
package com.melneria.metamorphabet.mirror.Letters.W;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.W.wagon.WagonWheel;
import com.melneria.metamorphabet.mirror.Letters.W.wagon.WagonWheelModel;
import com.melneria.metamorphabet.mirror.Letters.W.waves.WaveModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

/**
 * The body's pose lives in _letterPosAng, where pt.y is height above the floor plane and ang is
 * tilt; updateRender maps the 2D x/y onto the 3D x/z plane.
 */
public class WagonHandler extends ThreeDeePartAlias {

  private TouchHandler _touchHandler;
  private CoordTranslator3DRoteZPlane _touchTranslator;

  private WaveModel _waveHandler;
  private PointAnglePair _letterPosAng;
  /**
   * Per-step change of _letterPosAng: at the end of step, pt is added to the position and ang to
   * the tilt.
   */
  PointAnglePair vel;

  /**
   * Wheels 0 and 1 are the fore pair and wheels 2 and 3 the rear pair. Wheel n takes its spin from
   * wheelModels n % 2, so a fore wheel and the rear wheel at the same x turn together.
   */
  CustomArray<WagonWheel> wheels;
  CustomArray<WagonWheelModel> wheelModels;
  private ThreeDeePoint wheelAnchor;
  private ThreeDeePoint wheelOffsetAnchor;
  private boolean _lockedToGround;

  /**
   * Collision radius of each wheel, 0.1 until setModelWheelRad replaces it; wheel travel is also
   * divided by it to get spin.
   */
  private double _wheelR;
  /**
   * Horizontal distance of each axle from the body's centre, in the body's own frame.
   */
  private double wheelX;

  private double _letterThickness;

  private CustomArray<ProgCounter> _wheelSplashCounters;

  public DepthContainer foreLayer;
  public DepthContainer aftLayer;
  public Sprite wheelShadowLayer;

  private double _introScl;

  int releaseCount;

  /**
   * Running sum of the faster wheel's spin per step; a tick sound fires each time it crosses a
   * multiple of TICK_FREQ.
   */
  double totalRollTracking;
  private final double TICK_FREQ = Math.PI / 3;

  /**
   * Pose and wheel centres captured at the start of step. They bound the swept collision ranges
   * and turn this step's displacement into velocity and spin.
   */
  private PointAnglePair lastPosAng;
  private CGPoint lastWheelPos0;
  private CGPoint lastWheelPos1;

  /**
   * The wheel offset (wheelX scaled by Globals.binDir(i), -rotationOffsetZ) is rotated by the tilt
   * and added to the position, so at tilt 0 the wheels sit rotationOffsetZ below the centre.
   */
  private CGPoint getWheelPos (int i) {
    return Point2d.add(_letterPosAng.pt, Point2d.rotate(Point2d.getTempPoint(wheelX * Globals.binDir(i), -rotationOffsetZ), _letterPosAng.ang));
  }

  private boolean lastWheelHit0;
  private boolean lastWheelHit1;

  /**
   * Sink progress from setWaveSink; below 1 a new contact plays the collide sound, at 1 or more it
   * may play a splash instead.
   */
  double _submergeProg;

  private double _floorFrictionMod;

  /**
   * Distance from the body centre down to the axles, used in the 2D physics and as the z offset of
   * the wheel anchor when rendering.
   */
  public static final double rotationOffsetZ = 150;

  private static final double MAX_DRAG_VEL = 50;
  private static final double Y_BOUNCE_DRAG = 0.25;
  private static final double X_ROLL_THROTTLE = 1;
  private static final double WHEEL_R_SUBMERGE_FRAC = 0.75;
  private static final boolean DO_TOUCH_CENTERING = false;

  private static final double WAGON_GRAV = -1.5;
  private static final double SPIN_VEL_DAMPEN = 0.5;

  /**
   * Multiplier on the collision radius, derived in setWaveSink so a sinking wagon lets its wheels
   * sit deeper in the surface.
   */
  private double _submergeFrac;
  private double _wheelOffsetY;

  public PointAnglePair getLetterPosAng () {
    return _letterPosAng.copy();
  }

  public WagonHandler() {}
  public WagonHandler (ThreeDeePoint aPt, DisplayLetter letter, double thickness, double wheelOffset, Palette pal, int shadowColr, WaveHillsHandler hillHandler) {
    // Initialisation runs here only for an exact WagonHandler, so a subclass constructor must call
    // initializeWagonHandler itself.
    if (getClass() == WagonHandler.class) {
      initializeWagonHandler(aPt, letter, thickness, wheelOffset, pal, shadowColr, hillHandler);
    }
  }
  protected void initializeWagonHandler(ThreeDeePoint aPt, DisplayLetter letter, double thickness, double wheelOffset, Palette pal, int shadowColr, WaveHillsHandler hillHandler) {
    super.initializeThreeDeePartAlias(aPt);

    _letterThickness = thickness;

    wheels = new CustomArray<WagonWheel>();
    wheelModels = new CustomArray<WagonWheelModel>();
    wheelAnchor = new ThreeDeePoint(anchorPoint);
    wheelOffsetAnchor = new ThreeDeePoint(wheelAnchor);
    aftLayer = new DepthContainer();
    foreLayer = new DepthContainer();
    wheelShadowLayer = new Sprite();

    _wheelR = 0.1;
    wheelX = 135;
    _wheelOffsetY = wheelOffset;

    // Model 0 sits at -wheelX and model 1 at +wheelX.
    for (int n = 0; n < 2; n ++) {
      WagonWheelModel wheelModel = new WagonWheelModel(n == 0 ? -wheelX : wheelX);
      wheelModels.push(wheelModel);
    }
    // Wheels with n below 2 go to the fore side (negative y) and into foreLayer, the rest to the
    // rear side and aftLayer. The y distance is half the thickness plus 15 plus the offset, e.g.
    // thickness 40 and offset 10 give -45 and 45.
    for (int n = 0; n < 4; n ++) {
      int yDir = n < 2 ? -1 : 1;
      double wheelY = (thickness / 2 + 15 + _wheelOffsetY) * yDir;
      int frontColr = pal.getColor(n < 2 ? "fore.front" : "rear.front");
      int sideColr = pal.getColor(n < 2 ? "fore.side" : "rear.side");
      WagonWheelModel wheelModel = wheelModels.get(n % 2);
      WagonWheel wheel = new WagonWheel(wheelOffsetAnchor, frontColr, sideColr);
      double thisWheelX = wheelModel.getXOffset();
      wheel.setAX(thisWheelX);
      // Only fore wheels draw shadows, all into the shared wheelShadowLayer.
      if (yDir == -1) {
        wheel.configShadow(wheelOffsetAnchor, thisWheelX, thickness / 2 * yDir, shadowColr, wheelShadowLayer);
      }
      if (n < 2) {
        foreLayer.addChild(wheel);
      } else {
        aftLayer.addChild(wheel);
      }
      wheels.push(wheel);
      wheel.setAY(wheelY);
    }

    _letterPosAng = PointAnglePair.make();
    vel = PointAnglePair.make();

    // The wave's collision curve is set at the inner rim, 15 inside the wheel offset; getAftY
    // returns the same value.
    double wheelInnerRimY = thickness / 2 + _wheelOffsetY - 15;

    _waveHandler = hillHandler.getModel();
    _waveHandler.configCollisionCurve(wheelInnerRimY);

    // onTouch and onRelease are reached through Invoker by their name strings, so renaming them
    // needs matching changes here.
    TouchInterface touchInt = new TouchInterface(new Invoker(letter, "hitTestPoint", false, 3), TouchDepthHandler.minDepth, null);
    _touchHandler = new TouchHandler(letter, touchInt, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));

    _touchTranslator = new CoordTranslator3DRoteZPlane(aPt);
    _touchHandler.setTranslator(_touchTranslator);
    _touchHandler.setReserve(true);

    _submergeFrac = 1;
    _introScl = 0;

    releaseCount = 0;

    _floorFrictionMod = 1;
    totalRollTracking = 0;

    lastWheelHit0 = false;
    lastWheelHit1 = false;
    _submergeProg = 0;

    _wheelSplashCounters = new CustomArray<ProgCounter>( new ProgCounter[] {
      new ProgCounter(10),
      new ProgCounter(10) } );
  }

  public void replaceTouchForms (CustomArray hitForms, DisplayObject depthForm) {
    TouchInterface newTouchInterface = TouchInterface.fromDisplayObjectSet(hitForms, depthForm);
    _touchHandler.setInterface(newTouchInterface);
  }

  public boolean onGround () {
    // Grounded means the centre is within 1 unit of the height at which level wheels just touch
    // the floor (radius plus rotationOffsetZ).
    return _letterPosAng.pt.y < _wheelR + rotationOffsetZ + 1;
  }

  public void setTouchActive (boolean boo) {
    _touchHandler.setActive(boo, true);
  }

  private void onTouch (TouchTracker touch) {
    CGPoint touchCoords = _touchHandler.getCoords();
    // Stores the gap from touch point to body as the tracker offset; x includes anchorPoint.x,
    // matching how step compares touch x with the body.
    touch.setOffset(_letterPosAng.pt.x + anchorPoint.x - touchCoords.x, _letterPosAng.pt.y - touchCoords.y);
  }
  private void onRelease (TouchTracker touch) {
    releaseCount++;
  }

  public void step () {
    lastPosAng = _letterPosAng.copy();
    lastWheelPos0 = Point2d.match(lastWheelPos0, getWheelPos(0));
    lastWheelPos1 = Point2d.match(lastWheelPos1, getWheelPos(1));

    // Wheel models advance before the body moves.
    int wheelCount = wheelModels.getLength();
    for (int n = 0; n < wheelCount; n++) {
      WagonWheelModel wheelModel = wheelModels.get(n);
      wheelModel.step();
    }
    // While dragging, velocity moves halfway toward the gap between touch and body and is capped
    // at MAX_DRAG_VEL, e.g. a 200-unit gap from rest gives 100, clipped to 50.
    if (_touchHandler.isEngaged()) {
      CGPoint coords = _touchHandler.getCoords();
      vel.pt = Point2d.match(vel.pt, Point2d.blend(Point2d.getTempPoint(coords.x - (_letterPosAng.pt.x + anchorPoint.x), coords.y - _letterPosAng.pt.y), vel.pt, 0.5));
      if (Point2d.getMag(vel.pt) > MAX_DRAG_VEL) {
        vel.pt = Point2d.match(vel.pt, Point2d.setMag(vel.pt, MAX_DRAG_VEL));
      }

      // Angular velocity gets a spring toward tilt 0 plus a tilt driven by horizontal velocity
      // scaled by cos of the tilt, then is damped by 0.92 each step.
      double totalRote = -_letterPosAng.ang * 0.025 + Math.cos(_letterPosAng.ang) * -vel.pt.x / 3000;
      vel.ang += totalRote;
      vel.ang *= 0.92;

      // The grab offset is rotated by -vel.ang so the held point turns with the body, and the
      // offset's change is added to velocity so the translation follows that rotation.
      CGPoint offset = _touchHandler.getCurrTracker().getOffset();
      CGPoint addVel = Point2d.subtract(offset, Point2d.rotate(offset, -vel.ang));
      _touchHandler.getCurrTracker().addToOffset(addVel.x, addVel.y);
      vel.pt = Point2d.match(vel.pt, Point2d.add(vel.pt, addVel));

    } else {
      // Free fall: WAGON_GRAV added each step, 1% velocity decay, and the same spin damping as
      // dragging.
      vel.pt = Point2d.match(vel.pt, Point2d.add(vel.pt, Point2d.getTempPoint(0, WAGON_GRAV)));
      vel.pt = Point2d.match(vel.pt, Point2d.scale(vel.pt, 0.99));
      vel.ang *= 0.92;
    }
    _letterPosAng.pt = Point2d.match(_letterPosAng.pt, Point2d.add(vel.pt, _letterPosAng.pt));
    _letterPosAng.ang += vel.ang;

    stepWheelPenetration();
  }

  private void stepWheelPenetration () {
    // The effective radius shrinks with _submergeFrac, while spin further down still divides by
    // the full _wheelR.
    double wheelR = _wheelR * _submergeFrac;
    // Surface points near the path each wheel swept this step, with MAX_DRAG_VEL as margin;
    // checkWheelPenetration tests them as a polygon.
    PointArray collisionPointsA = _waveHandler.getPointsInRange(lastWheelPos0, getWheelPos(0), wheelR, MAX_DRAG_VEL);
    PointArray collisionPointsB = _waveHandler.getPointsInRange(lastWheelPos1, getWheelPos(1), wheelR, MAX_DRAG_VEL);

    boolean checkWheelA = checkWheelPenetration(getWheelPos(0), wheelR, collisionPointsA);
    boolean checkWheelB = checkWheelPenetration(getWheelPos(1), wheelR, collisionPointsB);

    int timeout = 0;
    int lastResult = -1;
    boolean wheelHit0 = false;
    boolean wheelHit1 = false;
    boolean fullHit = false;
    double pushStep = 0.5;
    // Turns the linear push step into an angle by dividing by Globals.pyt of the wheel offset.
    double angStep = pushStep / Globals.pyt(wheelX, -rotationOffsetZ);
    // nudge the letter out of the surface in small steps until neither wheel penetrates
    while ((checkWheelA || checkWheelB) && timeout < 1000) {
      timeout++;
      // With one wheel in, the body tips about its centre (wheel 0 with tipDir -1, wheel 1 with
      // +1) and lifts a little. A switch from one single-wheel case to the other ends the loop,
      // and the 1000-pass timeout bounds the rest.
      if (checkWheelA && !checkWheelB) {
        CGPoint wheelCoords = getWheelPos(0);
        pushFromPoint(wheelCoords, -1, angStep, pushStep);
        wheelHit0 = true;
        if (lastResult == 1) break;
        lastResult = 0;

      } else if (!checkWheelA && checkWheelB) {
        CGPoint wheelCoords = getWheelPos(1);
        pushFromPoint(wheelCoords, 1, angStep, pushStep);
        wheelHit1 = true;
        if (lastResult == 0) break;
        lastResult = 1;
      } else if (checkWheelA && checkWheelB) {
        wheelHit0 = true;
        wheelHit1 = true;
        lastResult = 2;
        _letterPosAng.pt = Point2d.match(_letterPosAng.pt, Point2d.add(_letterPosAng.pt, Point2d.makeWithLengthAndAng(1, _letterPosAng.ang + Math.PI / 2)));
        fullHit = true;
      }

      checkWheelA = checkWheelPenetration(getWheelPos(0), wheelR, collisionPointsA);
      checkWheelB = checkWheelPenetration(getWheelPos(1), wheelR, collisionPointsB);
    }

    // Dragging takes velocity from the actual displacement, with x scaled by floor friction. Free
    // motion splits velocity relative to the wave's vertical speed into a slide along the body,
    // kept, and a normal part reflected at Y_BOUNCE_DRAG or dropped when locked. E.g. tilt 0,
    // velocity (3, -8), still wave: slide 3, slip -2, new velocity (3, 2).
    if (fullHit) {
      if (_touchHandler.isEngaged()) {
        vel.pt = Point2d.match(vel.pt, Point2d.subtract(_letterPosAng.pt, lastPosAng.pt));
        vel.pt = Point2d.match(vel.pt, Point2d.getTempPoint(vel.pt.x * _floorFrictionMod, vel.pt.y));
      } else {
        double waveVelY = _waveHandler.getVelYAtX(_letterPosAng.pt.x);
        CGPoint hitVel = Point2d.getTempPoint(vel.pt.x, vel.pt.y - waveVelY);
        CGPoint rotePt = Point2d.rotate(hitVel, -_letterPosAng.ang);
        double slideVel = rotePt.x * X_ROLL_THROTTLE;
        double slipVel;
        if (_lockedToGround) {
          slipVel = 0;
        } else {
          slipVel = rotePt.y * Y_BOUNCE_DRAG;
        }
        vel.pt = Point2d.match(vel.pt, Point2d.getTempPoint(Math.cos(_letterPosAng.ang) * slideVel + Math.sin(_letterPosAng.ang) * slipVel, Math.sin(_letterPosAng.ang) * slideVel - Math.cos(_letterPosAng.ang) * slipVel + waveVelY));
      }
      // Spin is cleared on a full hit, though a wheel hit below then sets it again from the tilt
      // change.
      vel.ang = 0;
    }

    WagonWheelModel wheelModel0 = wheelModels.get(0);
    WagonWheelModel wheelModel1 = wheelModels.get(1);

    //depends on updated wheel pos...
    if (wheelHit0) {
      CGPoint wheelPos = getWheelPos(0);
      double contactAng = _waveHandler.getSurfaceAngAtPoint(wheelPos);
      // Spin is rolling without slip: the wheel's travel along the local surface divided by the
      // radius, e.g. 10 units with radius 20 gives 0.5 radians per step.
      double velX = Point2d.rotate( Point2d.subtract(wheelPos, lastWheelPos0), -contactAng ).x;
      wheelModel0.spinVel = velX / _wheelR;
    }
    if (wheelHit1) {
      CGPoint wheelPos = getWheelPos(1);
      double contactAng = _waveHandler.getSurfaceAngAtPoint(wheelPos);
      double velX = Point2d.rotate( Point2d.subtract(wheelPos, lastWheelPos1), -contactAng ).x;
      wheelModel1.spinVel = velX / _wheelR;
    }

    // Either wheel contact replaces angular velocity with half the tilt change made this step,
    // including the pushes from the collision loop.
    if (wheelHit0) {
      double angDist = _letterPosAng.ang - lastPosAng.ang;
      vel.ang = SPIN_VEL_DAMPEN * angDist;
    }
    if (wheelHit1) {
      double angDist = _letterPosAng.ang - lastPosAng.ang;
      vel.ang = SPIN_VEL_DAMPEN * angDist;
    }

    // Rolling volume follows the faster wheel. A tick fires when the running total crosses a
    // multiple of TICK_FREQ, e.g. 0.9 plus 0.3 passes pi/3 (about 1.047), moving the floor index
    // from 0 to 1.
    double maxVel = Globals.max(Math.abs(wheelModel0.spinVel), Math.abs(wheelModel1.spinVel));
    Globals.rollingSound("wagon.roll.rolling", maxVel);
    int tickIndx = Globals.floor(totalRollTracking / TICK_FREQ);
    totalRollTracking += maxVel;
    int newTickIndx = Globals.floor(totalRollTracking / TICK_FREQ);
    if (newTickIndx != tickIndx) {
      Globals.fireSoundWithVol("wagon.roll.tick", 0.45);
    }

    // A wheel in contact now but not last step counts as a new contact. Before full sinking it
    // plays a collide sound louder with vertical speed, e.g. progress 0.2 and speed 10 give 0.8 ×
    // 10 / 25 = 0.32, limited by Globals.zeroToOne.
    if (
      wheelHit0 && !lastWheelHit0 ||
      wheelHit1 && !lastWheelHit1) {
        if (_submergeProg < 1) {
          Globals.fireSoundWithVol("wagon.wheel.collide", Globals.zeroToOne((1 - _submergeProg) * Math.abs(vel.pt.y) / 25));
        } else {
          // Once sunk, a splash is considered only with exactly one wheel in contact and that
          // wheel's counter complete. The counter then restarts even if the sound stays silent at
          // speeds of 0.5 or less.
          if (!wheelHit0 || !wheelHit1) {
            int i = wheelHit0 ? 0 : 1;
            if (_wheelSplashCounters.get(i).getIsComplete()) {
              double absVel = Math.abs(vel.pt.y);
              _wheelSplashCounters.get(i).reset();
              if (absVel > 0.5) {
                Globals.fireSound("wagon.splash.low");
              }
            }
          }
        }
    }

    // Counters advance every step, in or out of contact.
    int counterCount = _wheelSplashCounters.getLength();
    for (int n = 0; n < counterCount; n++) {
      ProgCounter counter = _wheelSplashCounters.get(n);
      counter.step();
    }

    lastWheelHit0 = wheelHit0;
    lastWheelHit1 = wheelHit1;
  }

  private void pushFromPoint (CGPoint wheelCoords, int tipDir, double angStep, double pushStep) {
    // Splits a push by how the centre-to-wheel direction meets the surface: along the surface it
    // is all tilt (|cos|), across it all lift along the body's up direction (|sin|). E.g. a
    // difference of pi/2 gives no tilt and a full 0.5 lift, and the lift uses the tilt as already
    // changed here.
    double surfaceAng = _waveHandler.getSurfaceAngAtPoint(wheelCoords);
    double hitAng = Point2d.getAngle(Point2d.subtract(wheelCoords, _letterPosAng.pt));
    double impactDiff = Globals.getAngleDiff(hitAng, surfaceAng);
    _letterPosAng.ang += Math.abs(Math.cos(impactDiff)) * angStep * tipDir;
    _letterPosAng.pt = Point2d.match(_letterPosAng.pt, Point2d.add(_letterPosAng.pt, Point2d.makeWithLengthAndAng(Math.abs(Math.sin(impactDiff)) * pushStep, _letterPosAng.ang + Math.PI / 2)));
  }

  private PointArray pruneHitPoints (CGPoint lastWheelPos, CGPoint currWheelPos, PointArray floorPoints) {
    double pruneRange = MAX_DRAG_VEL;
    double minX = Globals.min(lastWheelPos.x, currWheelPos.x) - pruneRange;
    double maxX = Globals.max(lastWheelPos.x, currWheelPos.x) + pruneRange;
    int ll = floorPoints.length;
    int minIndex = -1;
    int maxIndex = -1;
    for (int n = 0; n < ll; n++) {
      if (minIndex == -1) {
        if (floorPoints.get(n).x > minX) {
          minIndex = Globals.max(0, n - 1);
        }
      } else if (maxIndex == -1) {
        if (floorPoints.get(n).x > maxX) {
          maxIndex = Globals.min(ll - 1, n);
        }
      }
    }
    PointArray rtnArr = new PointArray();
    for (int n = minIndex; n <= maxIndex; n++) {
      rtnArr.push(floorPoints.get(n));
    }
    if (rtnArr.length > 1) {
      rtnArr.push(Point2d.getTempPoint(rtnArr.get(rtnArr.length - 1).x, 0));
      rtnArr.push(Point2d.getTempPoint(rtnArr.get(0).x, 0));
    } else {
      rtnArr = null;
    }
    return rtnArr;
  }

  private boolean checkWheelPenetration (CGPoint wheelPos, double wheelR, PointArray ptSet) {
    // The floor at y = 0 counts as a hit whenever the centre is less than the radius above it; the
    // surface test is a point-in-polygon check, skipped when no points were found.
    if (wheelPos.y < wheelR) return true;
    if (ptSet == null) return false;
    if (Globals.pnpolyArray(ptSet, wheelPos.x, wheelPos.y)) return true;
    return false;
  }

  public void updateRender (ThreeDeeTransform viewTrans, ThreeDeeTransform letterTrans) {
    _touchTranslator.updateTransform(viewTrans);

    // The 2D y becomes 3D z; the offset anchor, built on wheelAnchor, sits rotationOffsetZ below
    // it in the letter's transform.
    wheelAnchor.x = _letterPosAng.pt.x;
    wheelAnchor.z = _letterPosAng.pt.y;
    wheelAnchor.customLocate(viewTrans);
    wheelOffsetAnchor.z = -rotationOffsetZ;
    wheelOffsetAnchor.customLocate(letterTrans);
    // Shadows are redrawn from scratch each frame by the fore wheels' render calls.
    wheelShadowLayer.graphics.clear();
    for (int n = 0; n < 4; n ++) {
      WagonWheel wheel = wheels.get(n);
      WagonWheelModel wheelModel = wheelModels.get(n % 2);
      wheel.customLocate(letterTrans);
      wheel.customRender(letterTrans, wheelModel.getRote(), wheelShadowLayer.graphics);
    }
  }

  public double getAftY () {
    // Inner rim y on the rear side; getForeY gives its mirror.
    return _letterThickness / 2 + _wheelOffsetY - 15;
  }

  public double getForeY () {
    return -_letterThickness / 2 - _wheelOffsetY + 15;
  }

  public double getWidthBetweenOuterRims () {
    // Outer rims grow with the intro scale, e.g. thickness 40, offset 10, scale 1 gives (20 + 25)
    // × 2 = 90.
    return (_letterThickness / 2 + (_wheelOffsetY + 15) * _introScl) * 2;
  }

  public boolean isDragging () {
    return _touchHandler.isEngaged();
  }

  public void setWaveSink (double val) {
    _submergeProg = val;
    // Stores sink progress and blends the radius multiplier from 1 toward WHEEL_R_SUBMERGE_FRAC.
    _submergeFrac = Globals.blendFloats(1, WHEEL_R_SUBMERGE_FRAC, val);
  }

  public void setIntroProg (double prog) {
    this._introScl = prog;
    for (int n = 0; n < 4; n++) {
      WagonWheel wheel = this.wheels.get(n);
      wheel.setScale(prog);
      // Wheel distance grows from half the thickness by the offset times prog, e.g. thickness 40,
      // offset 10, prog 0.5 gives 25, with the side set by Globals.binDir of the pair index.
      wheel.setAY((this._letterThickness / 2 + this._wheelOffsetY * prog) * Globals.binDir(Globals.floor(n / 2.0)));
    }
  }

  public boolean hasBeenReleased () {
    // True after at least one onRelease callback.
    return releaseCount > 0;
  }

  public void setModelWheelRad (double val) {
    _wheelR = val;
    // Lifts the body if level wheels would now be inside the floor, keeping the centre at least
    // radius plus rotationOffsetZ high.
    if (_letterPosAng.pt.y < _wheelR + rotationOffsetZ) {
      _letterPosAng.setY(_wheelR + rotationOffsetZ);
    }
  }

  public void setFloorFrictionFactor (double val) {
    _floorFrictionMod = val;
  }

  public TouchHandler getTouchHandler () {
    return _touchHandler;
  }

  public void setPosY (double val) {
    _letterPosAng.setY(val);
  }
}
