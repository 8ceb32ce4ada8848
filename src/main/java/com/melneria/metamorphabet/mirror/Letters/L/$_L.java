/*
 * Runs an interactive letter-L animation as a chain of named phases. Pressing the letter opens a
 * hatch and launches a log, and the user then drags the log. A lazy form appears whose dream is
 * touched away, and the form turns into a lizard that walks a loop of logs. Each frame, step
 * blends the pose, throttles the touch view sphere, relocates the shared _offsetPoint from
 * _finalViewTransform and then runs the current phase's step method. The objects are built once in
 * initBehaviors, and phase progress lives in named counters and flags from the base module, which
 * the bookmark methods set directly to jump ahead.
 */
package com.melneria.metamorphabet.mirror.Letters.L;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.Letters.L.lazy.FlexibleForm;
import com.melneria.metamorphabet.mirror.Letters.L.lazy.FlexibleOpeningWithFlapAndYTilt;
import com.melneria.metamorphabet.mirror.Letters.L.lazy.LazyDream;
import com.melneria.metamorphabet.mirror.Letters.L.lizard.Lizard;
import com.melneria.metamorphabet.mirror.Letters.L.lizard.LizardBezierHandler;
import com.melneria.metamorphabet.mirror.Letters.L.log.LogHandler;
import com.melneria.metamorphabet.mirror.Letters.L.log.LogMotionHandler;
import com.melneria.metamorphabet.mirror.Letters.L.log.LogMotionHandlerDrag;
import com.melneria.metamorphabet.mirror.Letters.L.log.MultiLogHandler;
import com.melneria.metamorphabet.mirror.Letters.L.log.SingleLogHandler;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.TouchViewSphereZX;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointGroupBlended;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_L extends LetterModule {

  /**
   * Single log used from launch through the lazy phases; beginLoopIntro cleans it up and hands its
   * final position and roll to _multiLogHandler.
   */
  private SingleLogHandler _logHandler;
  private FlexibleOpeningWithFlapAndYTilt _logHole;
  /**
   * Shell added as a masked object of _logHole, and launchLog is given this shell as its first
   * container.
   */
  private DepthContainer _logMaskContentShell;

  private FlexibleForm _flexibleForm;
  private LazyDream _lazyDream;
  private TouchHandler _lazyTouchHandler;

  private LoopHandler _loop;
  private DepthContainer _firstLizardContainer;
  private DepthContainer _foreLizardContainer;
  private Lizard _firstLizard;

  /**
   * Anchor of the loop and its lizards. initLogOffset sets it and fuses its initial coordinates,
   * and blendOutLogOffset reads those as ix, iy and iz.
   */
  private ThreeDeePoint _loopAnchorPoint;
  private MultiLogHandler _multiLogHandler;

  /**
   * Untouched copy of the lizard pose whose offsets are the reference for tracking, while
   * _lizardPoseWork is the one that gets rewritten during the loop intro.
   */
  private LetterPose _lizardPoseCopy;
  private LetterPose _lizardPoseWork;
  /**
   * Tracking offset captured when the walk begins; the loop zoom blends from it toward
   * _trackingOffsetCenter, which is captured in beginLoopIntro.
   */
  private CGPoint _trackingOffset;
  private CGPoint _trackingOffsetCenter;

  private LizardBezierHandler _lizardBezierHandler;
  private TouchHandler _lazyDreamTouchHandler;

  private CoordTranslator3DRoteZPlane _logTouchTranslator;

  private ThreeDeePoint _offsetPoint;

  /**
   * Total step progress accumulated during the loop intro, fed (after zeroToOne) to
   * blendFormForWalkIntro.
   */
  private double _currStepProg;
  private double _lastStepProg;
  /**
   * Set per device tier in initBehaviors, and applied to the loop only once the walk has begun.
   */
  private double DEFAULT_WALK_SPEED;
  private double _currWalkSpeed;

// log hole --------
  private double _hatchThickness;
  /**
   * Last requested hatch state, kept so the swing sound fires only when the request flips, not on
   * every frame.
   */
  private boolean _currHatchOpenState;

  /**
   * Taken from the topLeft label of the default letter shape's first path and given to the log as
   * its drag limit.
   */
  private double _logDragLimitX;
  private CGPoint _lazyLockCoords;
  private boolean _readyForLazy;
  private boolean _lazyHasBeenPressed;

  /**
   * Scales the vertical velocity into bounce volume: a yVel of 10 gives 10 * 0.1 / 2 = 0.5 before
   * zeroToOne.
   */
  private static final double LOG_BOUNCE_SOUND_FACTOR = 0.1;
  /**
   * Counter length for the zoom from the log pose to the lazy pose, which is much longer than the
   * 60 used for zoomToLog.
   */
  private final double ZOOM_TO_LAZY_LENGTH = 300;
  /**
   * The log length and radius constants are the two ends that getLogLength and getLogRad blend
   * between by zoom progress.
   */
  private final double LOG_LENGTH_INIT = 450;
  private final double LOG_LENGTH_FINAL = 570;
  public final double LAZY_THROTTLE = 0.1;
  private final double LOOP_THROTTLE = 0.5;
  private final double LOG_RAD_INIT = 55;
  private final double LOG_RAD_FINAL = 70;
  private final double LAZY_OUTRO_LENGTH = 37;

//cnst -----------------------

  public $_L () {
    // Initialises only when the runtime class is exactly $_L, so a subclass can run its own
    // initialiser chain instead.
    if (getClass() == $_L.class) {
      initialize$_L();
    }
  }

  @Override
  public void ifTesting () {
    TEST_MODE = true;
  }

  protected void initialize$_L () {
    super.initializeLetterModule();
  }

  @Override
  protected void initPhases () {
    super.initPhases();
    addStaticPhase("letter", null, null, null);
    addStaticPhase("logLaunch", new Invoker(this, "initLogLaunch", false, 0), new Invoker(this, "stepLogLaunch", false, 0), new Invoker(this, "endLogLaunch", false, 0));
    addStaticPhase("logDrag", new Invoker(this, "initLogDrag", false, 0), new Invoker(this, "stepLogDrag", false, 0), new Invoker(this, "endLogDrag", false, 0));
    addStaticPhase("lazyIntro", new Invoker(this, "initLazyIntro", false, 0), new Invoker(this, "stepLazyIntro", false, 0), null);
    addStaticPhase("lazyDream", new Invoker(this, "initLazyDream", false, 0), new Invoker(this, "stepLazyDream", false, 0), new Invoker(this, "endLazyDream", false, 0));
    addStaticPhase("lazyOutro", new Invoker(this, "initLazyOutro", false, 0), new Invoker(this, "stepLazyOutro", false, 0), new Invoker(this, "endLazyOutro", false, 0));
    // lizardIntro is the only phase given a length, 60, and its step method, unlike the others,
    // takes a progress argument.
    addPhase("lizardIntro", 60, new Invoker(this, "beginLizardIntro", false, 0), new Invoker(this, "stepLizardIntro", false, 1), null, true);
    addStaticPhase("lizard", new Invoker(this, "initLizard", false, 0), new Invoker(this, "stepLizard", false, 0));
    addStaticPhase("loopIntro", new Invoker(this, "beginLoopIntro", false, 0), new Invoker(this, "stepLoopIntro", false, 0), null);
    addStaticPhase("loop", new Invoker(this, "initStepLoop", false, 0), new Invoker(this, "stepLoop", false, 0), null);
  }

  @Override
  public void initBehaviors () {
    // Phases must be registered before the base behaviours are set up.
    initPhases();
    super.initBehaviors();
    // Walk speed rises on lower device tiers. For example, tier 2 gives 20 on a phone and 15
    // otherwise, and any tier not listed keeps 10.
    DEFAULT_WALK_SPEED = 10;
  if (Globals.iPadEquivalent == 4) {
      DEFAULT_WALK_SPEED = 12.5;
  } else if (Globals.iPadEquivalent == 3) {
      DEFAULT_WALK_SPEED = 15;
  } else if (Globals.iPadEquivalent == 2) {
      DEFAULT_WALK_SPEED = (Globals.isPhoneOrPod ? 20 : 15);
  }
    // Shared anchor for the form, dream, log hole and both log handlers, so moving it in
    // blendOutLogOffset moves all of them together.
    _offsetPoint = new ThreeDeePoint(_contentAnchorPoint);
    _flexibleForm = new FlexibleForm(_offsetPoint, _poseData.thickness, getColor("letter.face"), getColor("letter.side"), getColor("lizard.dark"), getColor("log.shadow"));
    _lazyTouchHandler = new TouchHandler(_defaultContent, TouchInterface.fromDispObj(_flexibleForm), new Invoker(this, "onLazyFormTouch", false, 1));
    _lazyDream = new LazyDream(_offsetPoint, getPalette("dream"));
    _lazyDreamTouchHandler = new TouchHandler(_defaultContent, TouchInterface.fromDispObj(_lazyDream), new Invoker(this, "onLazyDreamTouch", false, 1));
    buildLogHole(_offsetPoint);

    _lizardBezierHandler = new LizardBezierHandler(getPose("default").thickness);

    double logOffsetY = 0;
    Palette lizardPal = getPalette("lizard").copy();
    lizardPal.addColor("light", getColor("letter.side"));
    lizardPal.addColor("mid", getColor("letter.face"));
    _loopAnchorPoint = new ThreeDeePoint(_contentAnchorPoint);
    // The loop is built at the final log radius and length, which the single log only reaches at
    // the end of the zoom to the log.
    _loop = new LoopHandler(_loopAnchorPoint, getPalette("log"), lizardPal, _lizardBezierHandler.numSpinePoints, _bgColor, LOG_RAD_FINAL, LOG_LENGTH_FINAL);
    _loop.setPathIntroProg(0);
    _firstLizard = _loop.getFirstLizard();
    _firstLizardContainer = new DepthContainer();


    _currStepProg = 0;
    _currWalkSpeed = 0;
    BezierGroup logBezGroup = DataManager.getWeightedBezierGroup("L_log");
    // On tiers 4 and below the log's point distribution is rounded to a 0.75 scale.
    if (Globals.iPadEquivalent <= 4) {
      logBezGroup.roundDistroToScale(0.75);
    }
    // The blended group is built at full radius and set to progress 0. The single log gets a copy
    // and the multi-log handler keeps the original.
    PointGroupBlended logPointGroup = LogHandler.getLogBlendedPointGroup(getLogRad(1), logBezGroup);
    logPointGroup.setProg(0);
    PointGroup singleLogGroup = logPointGroup.copy();
    _logHandler = new SingleLogHandler(_offsetPoint, getLogRad(1), getLogLength(1), logOffsetY, getPalette("log"), _loop, singleLogGroup, getPose("lazy").thickness);
    // The single log starts at its initial size and is grown in stepPose while zoomToLog runs.
    _logHandler.updateLengthAndRad(getLogLength(0), getLogRad(0));

    // One more log is used when the frame overflows horizontally (5 instead of 4).
    _multiLogHandler = new MultiLogHandler(_offsetPoint, getLogRad(1), getLogLength(1), getPalette("log"), _loop, logPointGroup, _loop.RUNG_SPACING, 3, (FrameBounds.horizontalOverflowFactor > 1 ? 5 : 4), _loop);

    _lizardPoseCopy = getPose("lizard").copy();
    _lizardPoseWork = getPose("lizard").copy();

    _logDragLimitX = getLetterShape("default").getFirstPath().getPointByLabel("topLeft").x;
    _logTouchTranslator = new CoordTranslator3DRoteZPlane(_contentAnchorPoint);
    initTouchViewSphere();
    activateLetterTouch();
    // Lock position for the lazy log, reusing the existing point object if one is already there.
    _lazyLockCoords = Point2d.match(_lazyLockCoords, Point2d.getTempPoint(-253, 0));
  }

  private double getLogRad (double prog) {
    // At prog 1 the radius is 70 * 0.98 = 68.6, slightly under LOG_RAD_FINAL, while at prog 0 it
    // is 55.
    double fudgeFactor = 0.98;
    return Globals.blendFloats(LOG_RAD_INIT, LOG_RAD_FINAL*fudgeFactor, prog);
  }

  private double getLogLength (double prog) {
    return Globals.blendFloats(LOG_LENGTH_INIT, LOG_LENGTH_FINAL, prog);
  }

  private void buildLogHole (ThreeDeePoint aPt) {
    _hatchThickness = 20;
    _currHatchOpenState = false;
    _logHole = new FlexibleOpeningWithFlapAndYTilt(aPt, _defaultContent, _poseData.thickness, 10, 10, getColor("letter.rim"), getColor("letter.inner"), _hatchThickness, getColor("letter.side"), getColor("letter.face"), getColor("lizard.dark"));
    _logMaskContentShell = new DepthContainer();
    // Content put into this shell is drawn through the opening's mask.
    _logHole.addMaskedObject(_logMaskContentShell);
  }

  @Override
  public void onLetterPress (TouchTracker touch) {
    // Presses count only in the letter phase: they request the hatch open and then advance to
    // logLaunch.
    if (Globals.stringsAreEqual(phaseHandler.currPhaseName(), "letter")) {
      stepHoleOpen(true);
      phaseHandler.advance();
    }
  }
  @Override
  public void onLetterRelease (TouchTracker touch) {
  }

  @Override
  public void step () {
    // Pose and view sphere are stepped first, so that _offsetPoint and the phase step both use
    // this frame's _finalViewTransform.
    stepPose();
    stepTouchViewThrottle();
    stepTouchViewSphere();
    _offsetPoint.customLocate(_finalViewTransform);
    stepPhase();
  }


  private void initLogLaunch () {
    // The static letter is hidden and replaced by the flexible form and the hatch, which are drawn
    // in the foreground.
    _letter.setVisible(false);
    _defaultContent.addFgClip(_flexibleForm);
    _defaultContent.addFgClip(_logHole);

    _logHandler.launchLog(_logMaskContentShell, _defaultContent, 5);
    Globals.fireSound("log.launch");
  }
  private void stepLogLaunch () {
    // Once ejection is complete, the launch position and angle stop following the form's tip.
    if (_logHandler.getEjectionComplete()) {
      raiseFlag("ejectionComplete");
    } else {
      PointAnglePair launchPosAng = _flexibleForm.getTipPosAng();
      _logHandler.updateLaunchPosAndAngle(launchPosAng);
    }

    boolean holeAlreadyOpen = (getCounterProg("logHoleOpen") > 0 ? true : false);
    // The hatch stays open while the log is not yet ready for lazy, and either the letter is held
    // or ejection is still running with the hatch already partly open.
    boolean holeShouldOpen = (!_logHandler.readyForLazy() && (_letterTouchHandler.isEngaged() || (!(checkFlag("ejectionComplete")) && holeAlreadyOpen)));
    // The log starts moving once the hatch is more than 20% open, and the logLaunched flag keeps
    // it moving even if the hatch then closes.
    if (getCounterProg("logHoleOpen") > 0.2 || checkFlag("logLaunched")) {
      raiseFlag("logLaunched");
      _logHandler.step();
    }

    stepHoleOpen(holeShouldOpen);
    updateFormAndLog();

    // Moves to logDrag as soon as the log handler reports it is ready to be dragged.
    if (_logHandler.readyForDrag()) {
      advancePhase();
    }
  }
  private void endLogLaunch () {

  }

  private void initLogDrag () {
    _logHandler.switchToDrag(_logDragLimitX, _logTouchTranslator, _flexibleForm, _lazyLockCoords);
  }
  private void stepLogDrag () {
    LogMotionHandlerDrag dragHandler = (LogMotionHandlerDrag) _logHandler.getLog().getMotionHandler();

    // While the user drags, the drift is reset and then applied again on every frame.
    if (dragHandler.isBeingDragged()) {
      raiseFlag("logHasBeenTouched");
      dragHandler.resetDrift();
      dragHandler.doDrift();

    }
    // Leaves the drag only when the log is ready for lazy, the hatch counter is fully back to 0
    // and the zoom to lazy is past halfway.
    if (_logHandler.readyForLazy() && (getCounterVal("logHoleOpen") == 0) && (getCounterProg("zoomToLazy") > 0.5)) {
      advancePhase(true, true);
    } else {
      _logHandler.step();
      stepHoleOpen(false);
      updateFormAndLog();
    }
  }
  private void endLogDrag () {
    // The opening is cleaned out of its container before being removed from the content.
    _logHole.cleanUpOpeningFromContainer();
    _defaultContent.removeChild(_logHole);
  }

  private void stepHoleOpen (boolean open) {
    if (open != _currHatchOpenState) {
      Globals.fireSound("log.hatch.swing");
      _currHatchOpenState = open;
    }
    // Closing steps the counter at 0.75 of the opening rate, so the hatch shuts more slowly than
    // it opens.
    double rate = (open ? 1 : -0.75);
    double lastProg = getCounterVal("logHoleOpen");
    double holeOpenProg = stepCounter("logHoleOpen", 30, rate);
    // hatch.shut fires on the single frame the counter drops from above zero to exactly zero.
    if (lastProg > 0 && holeOpenProg == 0) {
      Globals.fireSound("hatch.shut");
    }
    // Flap angle runs from 0 to PI as the hatch opens, eased twice.
    _logHole.setFlapAng(Curves.easeOut(Curves.scurve(holeOpenProg))*Math.PI);
    double bendThrottle = 0.5;
    _flexibleForm.stepEmit(Curves.scurve(holeOpenProg)*bendThrottle);
  }

  private void stepTouchViewThrottle () {
    // During launch and drag, the view throttle blends from 1 to LAZY_THROTTLE and gravity from 1
    // to 0.25 over 60. The loop phase reverses this toward LOOP_THROTTLE and 1, and other phases
    // leave the last values in place.
    if (isPhase("logLaunch") || isPhase("logDrag")) {
      double prog = stepCounter("throttleViewOut", 60);
      throttleTouchViewSphere(Globals.blendFloats(1, LAZY_THROTTLE, prog));
      ((TouchViewSphereZX) _touchViewSphere).setGravityThrottleModifier(Globals.blendFloats(1, 0.25, prog));
    }
    if (isPhase("lizardIntro")) {}
    if (isPhase("loop")) {
      double progB = stepCounter("throttleViewIn", 60);
      throttleTouchViewSphere(Globals.blendFloats(LAZY_THROTTLE, LOOP_THROTTLE, progB));
      ((TouchViewSphereZX) _touchViewSphere).setGravityThrottleModifier(Globals.blendFloats(0.25, 1, progB));
    }

  }


  private void stepPose () {
    // Works on a copy so that the blends below never change _poseData before setCurrPose.
    LetterPose workPose = _poseData.copy();
    if (isPhase("logLaunch") || isPhase("logDrag")) {
      // Launch zoom order: zoom out over 30, pause for 160, then zoom to the log over 60, each
      // stage starting only after the previous counter completes.
      if (!counterComplete("zoomOutOnLaunch")) {
        double prog = Curves.scurve(stepCounter("zoomOutOnLaunch", 30));
        workPose.blendBetween(getPose("default"), getPose("zoomOut"), prog);
      } else if (stepCounterToComplete("zoomPause", 160) && !counterComplete("zoomToLog")) {
        double zoomProg = Curves.scurve(stepCounter("zoomToLog", 60));
        if (counterComplete("zoomToLog")) {
          // The log label appears on the frame the zoom to the log completes.
          activateLabel("log");
        }
        workPose.blendBetween(getPose("zoomOut"), getPose("log"), zoomProg);

        // The log grows with the zoom, and the hinge offset tracks the log's anchor by the same
        // progress.
        _logHandler.updateLengthAndRad(getLogLength(zoomProg), getLogRad(zoomProg));
        offsetZoomToLog(zoomProg);
      }
    }
    if (atOrBeyondPhase("logDrag")) {
      if (_logHandler.isBeingDragged()) {
        raiseFlag("logHasBeenDragged");
      }
      // The zoom to lazy starts only after the zoom to the log has finished and the log has been
      // dragged at least once; it moves the hinge offset back by running the offset with 1 - prog.
      if (!counterComplete("zoomToLazy") && counterComplete("zoomToLog") && checkFlag("logHasBeenDragged")) {
        double prog = Curves.scurve(stepCounter("zoomToLazy", ZOOM_TO_LAZY_LENGTH));
        workPose.blendBetween(getPose("log"), getPose("lazy"), prog);
        offsetZoomToLog(1-prog);
      }
    }
    if (isPhase("lazyDream")) {
      workPose.blendBetween(getPose("lazy"), getPose("lazyDream"), Curves.scurve(_lazyDream.getAppearProg()));

    }
    // lizardPoseBlend is one counter shared by lazyOutro and lizardIntro, so the blend continues
    // across the change of phase rather than restarting.
    if (isPhase("lizardIntro") || isPhase("lazyOutro")) {
      double poseBlend = stepCounter("lizardPoseBlend", 90);
      workPose.blendBetween(getPose("lazyDream"), getPose("lizard"), Curves.scurve(poseBlend));
      blendOutLogOffset(Curves.scurve(poseBlend));
    }

    setCurrPose(workPose);
  }

  private void offsetZoomToLog (double zoomProg) {
    setHingeOffsetToPointWithOffset(_logHandler.getLog().getAnchor(), zoomProg);
  }

  private void updateFormAndLog () {
    // The form is rendered before the hole because the hole uses the form's hatch corner
    // coordinates, and the mask is updated last.
    _flexibleForm.updateRender(_finalViewTransform);
    _logHandler.updateRender(_finalViewTransform);
    _logHole.updateRender(_flexibleForm.getLeftHatchCornerCoords(), _flexibleForm.getRightHatchCornerCoords(), _finalViewTransform);
    _logTouchTranslator.updateTransform(_finalViewTransform);

    _logHole.updateMask();
  }

  private void initLazyIntro () {
    _defaultContent.updateDepths();
    // The form's shadow goes to the background at index 0.
    _defaultContent.addBgClip(_flexibleForm.getShadow(), 0);
    Globals.fireSound("lazy.relax");
    _readyForLazy = false;
  }
  private void stepLazyIntro () {
    // With a threshold of 0, the log locks to its coordinates on the first frame the lazy progress
    // is above zero.
    double lockThresh = 0;
    double lockProg = _flexibleForm.getLazyProg();
    if (lockProg > lockThresh) {
      _logHandler.lockToCoords();
    }
    _logHandler.setShadowFadeIn(lockProg);
    // Latched, so once the log has been ready for lazy the intro keeps running even if the handler
    // later reports otherwise.
    _readyForLazy = _readyForLazy || _logHandler.readyForLazy();
    stepLazyFormAndLog(_readyForLazy, 0);

    if (_flexibleForm.lazyComplete()) {
      advancePhase(true);
    }
  }

  private void onLazyDreamTouch (TouchTracker touch) {
    // Touches are ignored until the dream has fully appeared; the handler is then deactivated, so
    // only the first one dissolves it.
    if (_lazyDream.isAppeared()) {
      raiseFlag("lazyDreamOutro");
      _lazyDreamTouchHandler.deactivate();
      _lazyDream.onTouch(touch.getCoords());
      Globals.fireSound("lazy.dream.dissolve");
    }
  }

  private void initLazyDream () {
    // The log stops taking motion input once the dream phase starts.
    _logHandler.switchToNullHandler();
    activateLabel("lazy", 45);
    _defaultContent.addFgClip(_lazyDream);
    _lazyDreamTouchHandler.activate();
    _lazyDream.setDreamTransform(_finalViewTransform);
    _lazyTouchHandler.activate(true);
  }
  private void stepLazyDream () {
    if (_lazyDream.isDissolved()) {
      advancePhase(false, true);
    } else {
      stepLazyFormAndLog(true, 0);
      _lazyDream.step(_flexibleForm.getBreathOsc());
      _lazyDream.customLocate(_finalViewTransform);
      _lazyDream.customRender(_finalViewTransform);
    }
  }
  private void endLazyDream () {
    _lazyTouchHandler.deactivate();
    _defaultContent.removeChild(_lazyDream);
  }

  private void stepLazyFormAndLog (boolean doIntro, double lazyOutroProg) {
    // A press latched by onLazyFormTouch counts as active even after the finger lifts, until the
    // dream begins.
    boolean touchActive = (_lazyHasBeenPressed || _lazyTouchHandler.isEngaged());
    _flexibleForm.stepLazy(doIntro, Curves.scurve(lazyOutroProg), touchActive);
    // The dream starts when the form is pressed more than halfway in and the dreamBegin gate
    // passes; onLazyFormTouch checks the same flag, so later presses no longer latch.
    if (touchActive && _flexibleForm.getDepressProg() > 0.5 && passFlag("dreamBegin")) {
      _lazyDream.beginAppear();
      Globals.fireSound("lazy.dream.appear");
      _lazyHasBeenPressed = false;
    }
    _flexibleForm.updateRender(_finalViewTransform);
    _logHandler.step();
    _logHandler.updateRender(_finalViewTransform);

  }

  private void initLazyOutro () {
    // Places the loop anchor at the log's current position before the lazy form turns into the
    // lizard.
    initLogOffset();
    Globals.fireSound("lizard.transform");
  }
  private void onLazyFormTouch (TouchTracker touch) {
    if (!(checkFlag("dreamBegin"))) {
      _lazyHasBeenPressed = true;
    }
  }
  private void stepLazyOutro () {
    // The outro lasts LAZY_OUTRO_LENGTH, and its progress is passed to the form as the outro
    // amount.
    double lazyOutroProg = stepCounter("lazyOutro", LAZY_OUTRO_LENGTH);
    if (counterComplete("lazyOutro")) {
      advancePhase(false, true);
    } else {
      stepLazyFormAndLog(true, lazyOutroProg);
    }
  }

  private void endLazyOutro () {
    _defaultContent.removeChild(_flexibleForm);
    _defaultContent.removeChild(_flexibleForm.getShadow());
  }

  private void beginLizardIntro () {
    LogMotionHandler lastHandler  = _logHandler.getLog().getMotionHandler();
    lastHandler.getPos();
    _defaultContent.addFgClip(_loop);

    _loop.setPathFadeInProg(0);
    // The lizards are configured at full blend, and the blend is then reset to 0 so that the first
    // lizard emerges from the lazy shape.
    _lizardBezierHandler.setBlend(1);
    _loop.configLizards(_lizardBezierHandler);
    _lizardBezierHandler.setBlend(0);

    _firstLizard.blendFormForWalkIntro(0);
    _firstLizard.setSoundProg(1);

    _letter.setVisible(false);
    deactivateLabel("lazy");
    // The lizard label object is moved out of the label manager into the foreground content.
    _defaultContent.addFgClip(_labelManager.removeLabelObject("lizard"));
  // add foreLizard container and lizard

    _foreLizardContainer = new DepthContainer();
    // During the intro the first lizard lives in its own foreground container; initStepLoop moves
    // it back into the loop.
    _firstLizard.removeFromContainer(_loop);
    _firstLizard.addToContainer(_foreLizardContainer);
    _defaultContent.addFgClip(_foreLizardContainer);

  }

  private void initLizard () {
    activateLabel("lizard");
    _loop.setTouchActive(true);
  }
  private void stepLizard () {
    // After a counter of 60 this phase advances, while the lizard is held at full emerge blend.
    if (stepCounterToComplete("lizardAdvance", 60)) {
      advancePhase(true, true);
    }
    stepLizardIntro(1);

    _firstLizard.setTouchActive(true);
  }

  private void stepLizardIntro (double prog) {
    _loopAnchorPoint.customLocate(_finalViewTransform);
    _lizardBezierHandler.setBlend(Curves.scurve(prog));
    _firstLizard.updateFormOnEmerge(_lizardBezierHandler.getBezierGroup(), _lizardBezierHandler.getRegPointHash(), _lizardBezierHandler.getEyeRegVector(), _lizardBezierHandler.getHipOffset(), _lizardBezierHandler.getBlendProg());
    doLoopStep();
    renderFirstLizardOnly();
    _foreLizardContainer.updateDepths();

    // The single log's shadow and markings fade out as the lizard emerges.
    _logHandler.setShadowFadeIn(1-prog);
    _logHandler.setMarkingsFade(1-prog);
    _logHandler.updateRender(_finalViewTransform);

  }

  private void initLogOffset () {
    // The anchor is set so that rung 0 of the loop lands on the log, with the log's 2D y mapped to
    // depth z. For example, a log at (100, 40) and rung 0 at (20, 5, 10) give an anchor of (80,
    // -5, 30).
    LogMotionHandler lastHandler  = _logHandler.getLog().getMotionHandler();
    CGPoint logPos = lastHandler.getPos();
    _loop.setPathIntroProg(0);
    Point3d firstLogPos = _loop.getRungPos(0);
    _loopAnchorPoint.x = logPos.x - firstLogPos.x;
    _loopAnchorPoint.y = -firstLogPos.y;
    _loopAnchorPoint.z = logPos.y - firstLogPos.z;
    _loopAnchorPoint.fuseInitCoords();
  }
  private void blendOutLogOffset (double glideProg) {
    // The anchor shrinks toward zero while _offsetPoint moves by the negative amount, so their
    // difference stays at the fused offset. For example, ix 80 at glide 0.5 gives an anchor x of
    // 40 and an offset x of -40.
    _loopAnchorPoint.x = _loopAnchorPoint.ix*(1-glideProg);
    _loopAnchorPoint.y = _loopAnchorPoint.iy*(1-glideProg);
    _loopAnchorPoint.z = _loopAnchorPoint.iz*(1-glideProg);
    _offsetPoint.setCoords(-_loopAnchorPoint.ix*glideProg, -_loopAnchorPoint.iy*glideProg, -_loopAnchorPoint.iz*glideProg);
  }



  private CGPoint getLizardTrackingOffset () {
    // The lizard pose's offset minus the first lizard's centre scaled by the current zoom.
    return Point2d.subtract(Point2d.getTempPoint(_lizardPoseCopy.offX, _lizardPoseCopy.offY), Point2d.scale(_loop.getFirstLizard().getCenterPoint().vPoint(), _poseData.zoom));
  }

  private void beginLoopIntro () {
    LogMotionHandler lastHandler  = _logHandler.getLog().getMotionHandler();
    _logHandler.cleanUp(_defaultContent);
    // The multi-log row starts where the single log ended, at its last position and roll.
    _multiLogHandler.initLogPositions(lastHandler.getPos(), lastHandler.getRoll());
    doLoopStep();
    _currStepProg = _firstLizard.getStepProgress();
    _trackingOffsetCenter = Point2d.match(_trackingOffsetCenter, getLizardTrackingOffset());
    _loop.setDefaultWalkSpeed(0);
    _loop.setAllLizardTouchesActive(true);
    _lastStepProg = _firstLizard.getStepProgress();
  }

  private void stepLoopIntro () {
    _loopAnchorPoint.customLocate(_finalViewTransform);
    if (!checkFlag("doSwap")) {
      // The log intro runs over 120 and stops advancing once doSwap is raised.
      double logIntroProg = stepCounter("logIntro", 120);
      setLogIntro(logIntroProg);
      // Dragging the lizard has no effect until 30% of the log intro, then rises to full.
      _loop.setLizardDragFactor(Curves.scurve(Globals.sliceFloat(0.3, 1, logIntroProg)));
    }
    if (!checkFlag("walkHasBegun")) {
      // The walk counts as begun when the lizard is not being dragged and either the walk speed
      // exceeds 10 or the step progress goes above 0.5 or below -1.
      double walkLaunchThresh = 10;
      if (!_firstLizard.isBeingDragged() &&
      (Math.abs(_currWalkSpeed) > walkLaunchThresh || _firstLizard.getStepProgress() > 0.5 || _firstLizard.getStepProgress() < -1)) {
        raiseFlag("walkHasBegun");
        raiseFlag("loopZoom");
        _loop.setDefaultWalkSpeed(DEFAULT_WALK_SPEED);
        _trackingOffset = Point2d.match(_trackingOffset, getLizardTrackingOffset());
        deactivateLabel("lizard");
      }
    }
    _loop.setWalkSpeed(_currWalkSpeed);

    double stepProg = _firstLizard.getStepProgress();

    // accumulate how far the lizard has stepped since the loop intro began
    _currStepProg += Math.abs(_firstLizard.getStepProgress() - _lastStepProg);
    _lastStepProg = stepProg;
    // Walk-intro form blend is clamped by zeroToOne.
    _firstLizard.blendFormForWalkIntro(Globals.zeroToOne(_currStepProg));

    // Until doSwap is raised zoomProg stays 0, so the logs blend only by step progress; the zoom
    // itself starts after the swap.
    if (getCounterProg("logIntro") > 0 && checkFlag("loopZoom") && !(counterComplete("loopZoom"))) {
      double zoomProg;
      if (checkFlag("doSwap")) {
        // Zoom length depends on the tier: 120 for tier 3 and below, 180 for tier 4 and 240 above.
        zoomProg = stepCounter("loopZoom", (Globals.iPadEquivalent <= 3 ? 120.0 : (Globals.iPadEquivalent == 4 ? 180 : 240)));
        _firstLizard.setSoundProg(1-zoomProg/2);
        Globals.rollingSound("loop.bg", zoomProg);
      } else {
        zoomProg = 0;
      }
      // Step progress maps from 0.25 to 0 and from 1 to 1; for example, |step| 0.625 gives 0.5.
      // The larger of that and zoomProg is used.
      setCounterProg("logBlend", Globals.max(zoomProg, Globals.zeroToOne((Math.abs(_firstLizard.getStepProgress()) - 0.25) / 0.75)));
      double logBlendProg = getCounterProg("logBlend");
      _multiLogHandler.blendLogs(logBlendProg);
      // Logs swap once, when logBlend completes, and all lizards become visible.
      if (counterComplete("logBlend") && passFlag("doSwap")) {
        _multiLogHandler.swapLogs();
        _loop.setAllLizardsVisible();
      }
      // The tracking target moves from the walk-start offset to the centre offset during the first
      // quarter of the zoom.
      CGPoint targetOffset = Point2d.blend(_trackingOffset, _trackingOffsetCenter, Curves.scurve(Curves.easeIn(Globals.sliceFloat(0, 0.25, zoomProg))));
      CGPoint currTrackOffset = Point2d.subtract(targetOffset, getLizardTrackingOffset());
      double trackingBlend = 0.5;
      // Each frame the working offset moves halfway toward the corrected target, which smooths the
      // camera tracking.
      _lizardPoseWork.offX = Globals.blendFloats(_lizardPoseWork.offX, _lizardPoseCopy.offX - currTrackOffset.x, trackingBlend);
      _lizardPoseWork.offY = Globals.blendFloats(_lizardPoseWork.offY, _lizardPoseCopy.offY - currTrackOffset.y, trackingBlend);
      // setZoom receives 0 until the zoom passes 20%, then rescales the rest to 0 to 1.
      double modZoomProg = Globals.sliceFloat(0.2, 1, zoomProg);
      setZoom(modZoomProg);
      doLoopStep();
    } else {
      doLoopStep();
    }

    // Before the swap, only the first lizard and the intro logs are drawn; after it, the whole
    // loop is drawn.
    if (checkFlag("doSwap")) {
      renderLoopAndLizards();
    } else {
      _firstLizard.step();
      renderFirstLizardOnly();
      _multiLogHandler.stepHandlers();
      _multiLogHandler.customRender(_finalViewTransform);
      _loop.updateDepths();
    }
    _foreLizardContainer.updateDepths();
    if (counterComplete("loopZoom")) {
      advancePhase();
    }

  }

  private void setLogIntro (double prog) {
    _multiLogHandler.stepIntroHandlers(prog);
  }
  private void setZoom (double prog) {
    double loopFormIntroProg = Curves.scurve(prog);
    // Pose progress averages linear and eased-out progress before the s-curve.
    double poseIntroProg = Curves.scurve(Globals.blendFloats(prog, Curves.easeOut(prog), 0.5));
    _loop.setPathIntroProg(loopFormIntroProg);
    _loop.setPathFadeInProg(prog);
    // Blends the working lizard pose toward the loop pose.
    setPoseBlend(poseIntroProg, _lizardPoseWork, getPose("loop"));
  }



  private void initStepLoop () {
    // Moves the first lizard from the foreground container back into the loop for the steady loop
    // phase.
    _firstLizard.removeFromContainer(_foreLizardContainer);

    _firstLizard.addToContainer(_loop);
    activateLabel("loop", 60);
  }

  private void stepLoop () {
    doLoopStep();
    renderLoopAndLizards();
  }
  protected void doLoopStep () {
    _loopAnchorPoint.customLocate(_finalViewTransform);
    _loop.step(_finalViewTransform);
  }


  protected void renderFirstLizardOnly () {
    _loop.updateSkeleton(_finalViewTransform);
    _loop.renderFirstLizard(_finalViewTransform);
    _loop.updateDepths();
  }
  protected void renderLoopAndLizards () {
    _loop.updateSkeleton(_finalViewTransform);
    _loop.renderLoop(_finalViewTransform);
    _loop.renderLizards(_finalViewTransform);
    _loop.updateDepths();
  }


  @Override
  public boolean stepModuleComplete () {
    return super.stepModuleComplete();
  }
  @Override
  protected int getModuleCompleteTimeOut () {
    // Timeout value used by the base module for completing this module.
    return 300;
  }

  public static void fireBounceSound (double yVel) {
    // Bounce sound plays with a threshold of 0.15.
    Globals.fireSoundWithVolAndThreshold("log.bounce", Globals.zeroToOne(Math.abs(yVel) * LOG_BOUNCE_SOUND_FACTOR / 2), 0.15);
  }

// bookmarked call ----
  @Override
  public void initBookmarks () {
    super.initBookmarks();
    addBookmark("lazy", new Invoker(this, "skipToLazy", false, 0), null, true);
    addBookmark("lizardSkip", new Invoker(this, "skipToLizard", false, 0), null, true);
  }

  private void skipToLazy () {
    // Marks the drag and all launch zoom counters as done, so that stepPose does not replay those
    // zooms after the jump.
    raiseFlag("logHasBeenDragged");
    setCounterComplete("zoomOutOnLaunch");
    setCounterComplete("zoomPause");
    setCounterComplete("zoomToLog");
    setCounterComplete("zoomToLazy");
    _logHandler.updateLengthAndRad(getLogLength(1), getLogRad(1));
    setCurrPose(getPose("lazy"));
    _defaultContent.addFgClip(_flexibleForm);
    _defaultContent.addBgClip(_flexibleForm.getShadow());
    _flexibleForm.setLazyToComplete();

    // The log is placed directly at the lazy lock coordinates instead of being launched and
    // dragged.
    _logHandler.skipLogToLazy(_defaultContent, _lazyLockCoords);
    phaseHandler.skipToPhase("lazyDream", false);
    throttleTouchViewSphere(LAZY_THROTTLE);
    offsetZoomToLog(0);
    initLazyDream();
  }
  private void skipToLizard () {
    // Starts from the lazyDream state and then advances through lazyOutro and lizardIntro toward
    // lizard, completing the outro counter and finishing the log offset blend on the way.
    skipToLazy();
    advancePhase(true);
    setCounterComplete("lazyOutro");
    stepLazyFormAndLog(true, 1);
    advancePhase(false, true);
    advancePhase(true, true, true);
    setCurrPose(getPose("lizard"));
    blendOutLogOffset(1);
    offsetZoomToLog(0);
    // One full frame is run so that the new pose and offsets are applied at once.
    step();
  }

}
