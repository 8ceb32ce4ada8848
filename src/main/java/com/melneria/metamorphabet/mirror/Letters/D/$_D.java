/*
 * Runs the letter D scene as a chain of phases. The letter turns into a door, the door grows out,
 * and three knocks or a touch on the handle open it onto a dawn scene. In that scene the user
 * drags a sun, which drives the sun, hill, sky and cloud colours. A view shift then swings the
 * door wider and hands off to a daydream cloud field. initBehaviors builds the door, doorway, sun
 * and clouds before registering the phases. Each phase callback re-renders the door and doorway
 * through the shared final view transform.
 */
package com.melneria.metamorphabet.mirror.Letters.D;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.D.dayDream.DayDreamShell;
import com.melneria.metamorphabet.mirror.Letters.D.door.Door;
import com.melneria.metamorphabet.mirror.Letters.D.door.Doorway;
import com.melneria.metamorphabet.mirror.Letters.D.sun.SunHandler;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.util.blenders.BlendedVector;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathRender;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_D extends LetterModule {

  public static final double DAYDREAM_MOTION_ROLLING_FACTOR = 0.1;
  public static final double DAYDREAM_SQUISH_ROLLING_FACTOR = 10;
  public static final double SUN_MOVE_ROLLING_FACTOR = 0.1;

  /**
   * Static but set by every constructor call, so the device type decides it before buildClouds
   * reads it.
   */
  private static double cloudOutsideThresh;
  private static final double dawnDoorOpenAngle = -2.199114857512855;
  private static final double dayDoorOpenAngle = -1.7278759594743864;

  /**
   * Set by ifTesting. While true, the door label is skipped and every stepDawnShell call advances
   * the phase.
   */
  private static boolean SKIP_TO_DAY = false;
  private static boolean SKIP_TO_DAWN = false;

  /**
   * Sunrise progress from 0 to 1, written only by setSunrisePaletteShift. onDawnStep and
   * onViewShift both compute their next value from it, so it carries over from frame to frame.
   */
  private double sunriseProg;

  private Doorway doorway;
  private Door door;
  private ThreeDeePoint hingePt;

  private ThreeDeeTransform _cloudTransform;
  private ThreeDeePoint _cloudShiftPoint;
  private BlendedVector hillPositionOffsetA, hillPositionOffsetB;

  private SunHandler dawnShell;
  private Palette sunPalette;

  private DayDreamShell dayDreamShell;

  private Sprite doorContentShell, doorBackgroundShell;
  private Shape cloudClip;

  private TouchHandler doorTouchHandler, doorHandleTouchHandler;

  private DiscreteInstance _bgInstance;

  /**
   * Number of sun releases during the dawn phase. Five releases end the dawn even if the sun is
   * not high enough.
   */
  private int touchTry;

  private BezierPathRender innerHill;

  private double CLOUD_FORM_SCALE;

  public $_D() {
    // Only the exact class initializes here, so a subclass can run its own initializer chain
    // without this one running twice.
    if (getClass() == $_D.class) { initialize$_D(); }
  }
  protected void initialize$_D() {
    super.initializeLetterModule();
    sunriseProg = 0;
    touchTry = 0;
    // Phones get a larger cloud scale and higher outside thresholds than other devices.
    CLOUD_FORM_SCALE = Globals.isPhoneOrPod ? 6 : 5;
    cloudOutsideThresh = Globals.isPhoneOrPod ? 900 : 850;
    DayDreamShell.OUTSIDE_MASK_THRESH = Globals.isPhoneOrPod ? 975 : 900;
  }

  @Override
  public void ifTesting() {
    SKIP_TO_DAY = true;
    SKIP_TO_DAWN = true;
  }

  final double DEFAULT_CLOUD_FORM_SCALE = 5.0;

  @Override
  public void initBehaviors() {
    super.initBehaviors();
    //clean up the top of the d
    _letter.knockoutSide("arc", 2);
    _letter.knockoutSide("arc", 7);
    doorContentShell = new Sprite();
    doorBackgroundShell = new Sprite();
    dawnShell = new SunHandler(new Invoker(this, "onSunPickup", false, 0), new Invoker(this, "onSunRelease", false, 0));
    // A copy is used because blendPalettes writes into sunPalette each frame, and writing into the
    // stored "sun.dawn" palette would change the start colours of later blends.
    sunPalette = getPalette("sun.dawn").copy();
    dawnShell.updateSunPalette(sunPalette);
    cloudClip = new Shape();
    BezierGroup cloudGroup = DataManager.getWeightedBezierGroup("D_clouds");
    cloudGroup.drawWithPointDistro(cloudClip.graphics, 0xFFFFFF);
    innerHill = new BezierPathRender(getBezierGroup("D_innerHill").getFirstPath());
    innerHill.pointsPerSegment = 20;
    innerHill.updateRender();
    doorBackgroundShell.addChild(cloudClip);
    doorBackgroundShell.addChild(dawnShell);
    doorBackgroundShell.addChild(innerHill);
    // Hill and cloud offsets for the two sun stages. A is used while the door opens and B during
    // dawn and the view shift.
    hillPositionOffsetA = new BlendedVector(new Vector2d(50, 0), new Vector2d(0, 0));
    hillPositionOffsetB = new BlendedVector(new Vector2d(0, 0), new Vector2d(-250, 100));
    // buildDoor must run before buildClouds, which adds the doorway and door to the content. It
    // must also run before setSunrisePaletteShift, whose sky update colours the doorway.
    buildDoor();
    buildClouds();
    door.makeVisible(false);
    doorway.setVisible(false);
    setSunrisePaletteShift(0, 0, 0);
    initPhases();
    activateLetterFaceTouch();
    knockCount = 0;
  }

  @Override
  protected void initPhases() {
    super.initPhases();
    addStaticPhase("letter", null, null, null);
    // Phase order: letter, doorTransform (45 steps), doorEmerge (45), openDoor (120), dawn,
    // shiftView (120), day. The static phases have no length and end only when advancePhase is
    // called.
    addPhase("doorTransform", 45, new Invoker(this, "onDoorTransformBegin", false, 0), new Invoker(this, "onDoorTransform", false, 1), new Invoker(this, "onDoorTransformComplete", false, 0), true);
    addPhase("doorEmerge", 45, null, new Invoker(this, "onDoorEmerge", false, 1), new Invoker(this, "onDoorEmergeComplete", false, 0), false);
    addPhase("openDoor", 120, new Invoker(this, "onDoorOpenBegin", false, 0), new Invoker(this, "onDoorOpen", false, 1), new Invoker(this, "onDoorOpenComplete", false, 0), true);
    addStaticPhase("dawn", new Invoker(this, "onDawnBegin", false, 0), new Invoker(this, "onDawnStep", false, 0), new Invoker(this, "onDawnComplete", false, 0));
    addPhase("shiftView", 120, new Invoker(this, "onViewShiftBegin", false, 0), new Invoker(this, "onViewShift", false, 1), new Invoker(this, "onViewShiftComplete", false, 0), true);
    addStaticPhase("day", new Invoker(this, "beginDayStep", false, 0), new Invoker(this, "onDayStep", false, 0), null);
  }

  @Override
  public boolean stepModuleComplete() {
    // The module finishes only after the daydream shell counts at least three hits, and then only
    // on the step where the 150-step "moduleCompleteTimeOut" counter returns 1.
    return dayDreamShell.getHitCount() >= 3 && stepCounter("moduleCompleteTimeOut", 150) == 1;
  }

  @Override
  public void onLetterFacePress(TouchTracker touch) {
    super.onLetterFacePress(touch);
    // Any press on the letter face in the first phase starts the door transform.
    if (isPhase("letter")) {
      advancePhase();
    }
  }

  @Override
  public void onLetterFaceRelease(TouchTracker touch) {
    super.onLetterFaceRelease(touch);
  }

  //door transform
  private void onDoorTransformBegin() {
    Globals.fireSound("door.intro");
  }
  private void onDoorTransform(double prog) {
    setLetterFormBlend(Curves.scurve(prog), _defaultLetterGroup, getLetterShape("door"));
    setPoseBlend(Curves.scurve(prog), getPose("default"), getPose("door"));
    stepLetter();
  }
  private void onDoorTransformComplete() {
    Globals.trace("onDoorTransformComplete");
    // The letter is hidden and its face touch is replaced by touch handlers on the door body and
    // its handle form.
    _letter.setVisible(false);
    deactivateLetterFaceTouch();
    doorTouchHandler = new TouchHandler(door, TouchInterface.fromDispObj(door), new Invoker(this, "onDoorTouch", false, 1));
    doorTouchHandler.activate();
    doorHandleTouchHandler = new TouchHandler(door, TouchInterface.fromDispObj(door.getHandleForm()), new Invoker(this, "onDoorHandleTouch", false, 1));
    doorHandleTouchHandler.activate();
  }
  int knockCount;
  private void onDoorTouch(TouchTracker touch) {
    // Knocks count only once the door has fully emerged. The third knock advances, and because the
    // test is equality, later knocks cannot advance again.
    if (isPhase("doorEmerge") && isPhaseComplete("doorEmerge")) {
      knockCount++;
      if (knockCount == 3) {
        advancePhase();
      }
    }
    // The knock sound plays on every door touch, in any phase.
    Globals.fireSound("door.knock");
  }
  private void onDoorHandleTouch(TouchTracker touch) {
    // Touching the handle skips the knocking and opens the door at once.
    if (isPhase("doorEmerge") && isPhaseComplete("doorEmerge")) {
      advancePhase();
    }
  }
  //door emerge
  private void onDoorEmerge(double prog) {
    setPoseBlend(Curves.scurve(prog), getPose("door"), getPose("preDawn"));
    stepLetter();
    // The door grows with the phase progress.
    updateDoor(prog);
  }
  private void onDoorEmergeComplete() {
    if (!SKIP_TO_DAY) {
      activateLabel("door");
    }
  }
  //door open
  private void onDoorOpenBegin() {
    Globals.fireSound("door.open");
    dawnShell.setActive(true);
    updateSkyColor(0, 0, 0);
  }
  private void updateInnerHillColor(double prog, double rimBlendProg) {
    int colr;
    // Blends across three colours in two halves. For example, prog 0.75 takes the else branch with
    // 2*0.75-1 = 0.5, which gives halfway between morning and day.
    if (prog < 0.5) {
      colr = ColorTools.blendHSB(getColor("innerHill.dawn"), getColor("innerHill.morning"), 2 * prog);
    } else {
      colr = ColorTools.blendHSB(getColor("innerHill.morning"), getColor("innerHill.day"), 2 * prog - 1);
    }
    // The result is then pulled from the night colour toward the day colour by rimBlendProg, so at
    // 0 the hill stays night-coloured.
    colr = ColorTools.blend(getColor("innerHill.night"), colr, rimBlendProg);
    Globals.setObjectColor(innerHill, colr);
  }
  private void updateSkyColor(double rimBlendProg, double prog, double viewShiftProg) {
    int skyColr, cloudColr;
    if (prog < 0.5) {
      skyColr = ColorTools.blend(getColor("sky.dawn"), getColor("sky.morning"), 2 * prog);
      cloudColr = ColorTools.blend(getColor("dawnCloud.dawn"), getColor("dawnCloud.morning"), 2 * prog);
    } else {
      skyColr = ColorTools.blend(getColor("sky.morning"), getColor("sky.day"), 2 * prog - 1);
      cloudColr = ColorTools.blend(getColor("dawnCloud.morning"), getColor("dawnCloud.day"), 2 * prog - 1);
    }
    skyColr = ColorTools.blend(getColor("sky.night"), skyColr, rimBlendProg);
    // The cloud colour is also blended toward the sky colour, with the view-shift progress tripled
    // so the clouds fade into the sky faster than the view moves.
    cloudColr = ColorTools.blend(ColorTools.blend(getColor("dawnCloud.night"), cloudColr, rimBlendProg), skyColr, Globals.zeroToOne(3 * viewShiftProg));
    // The share of sky added to the rim is 0.5*min(1, 2*rim). For example, a rim of 0.25 gives
    // 0.25, and any rim of 0.5 or more caps it at 0.5.
    int rimColr = ColorTools.add(getColor("bg"), skyColr, (0.5 * Math.min(1, 2 * rimBlendProg)));
    Globals.setObjectColor(cloudClip, cloudColr);
    doorway.setColors(rimColr, skyColr);
  }
  private void onDoorOpen(double prog) {
    dawnShell.setIntroProgress(prog);
    stepDawnShell(prog, true);
    setPoseBlend(Curves.scurve(prog), getPose("preDawn"), getPose("dawn"));
    stepLetter();
    // The door swings from closed to the dawn angle along an s-curve. Later, onViewShift blends
    // from this angle to the day angle.
    door.setOpenAngle(dawnDoorOpenAngle * Curves.scurve(prog));
    // Growth stays at 1 because the emerge phase has already finished.
    updateDoor(1);
    updateDoorway();
    setSunrisePaletteShift(dawnShell.getPreRiseProg(), 0, 0);
    doorway.updateBackground(getLetterTotalTransform());
    stepNightToDawnSounds();
  }
  private void stepNightToDawnSounds() {
    // Once the pre-rise passes 0.5, the flag keeps the dawn sound tracking the pre-rise even if it
    // falls back. The night sound always uses the complement.
    if (dawnShell.getPreRiseProg() > 0.5) {
      raiseFlag("dawnBegun");
    }
    if (checkFlag("dawnBegun")) {
      Globals.rollingSoundWithThreshold("dawn", dawnShell.getPreRiseProg(), 0.01);
    }
    Globals.rollingSoundWithThreshold("night", 1 - dawnShell.getPreRiseProg(), 0.01);
  }
  private void onDoorOpenComplete() {
    deactivateLabel("door");
    doorTouchHandler.deactivate();
    doorHandleTouchHandler.deactivate();
  }

  private void onSunPickup() {
    activateLabel("dawn");
  }
  private void onSunRelease() {
    if (isPhase("dawn")) {
      touchTry++;
      // Release ends the dawn after five tries or once sunrise is past 0.8. The sun's mid position
      // is first set to where it was dropped, so the view shift starts from there.
      if (touchTry >= 5 || sunriseProg > 0.8) {
        dawnShell.getSun().matchMidPosToCurrentPos();
        advancePhase();
      }
    }
  }
  private void stepDawnShell(double prog, boolean isPreDawn) {
    // The sun, hill and clouds are placed relative to this fixed point.
    CGPoint cPt = Point2d.getTempPoint(151, 64);
    BlendedVector hillPositionOffset = (isPreDawn ? hillPositionOffsetA : hillPositionOffsetB);
    double progCurve = Curves.scurve(prog);
    hillPositionOffset.setProg(progCurve);
    // After pre-dawn, the sun slides right by up to 300 and is stepped with an angle down to -π/2.
    // With prog 0, as in onDawnStep, both stay at their start values.
    dawnShell.setX(cPt.x + (!isPreDawn ? progCurve * 300 : 0));
    dawnShell.setY(cPt.y);
    innerHill.setX(cPt.x + hillPositionOffset.x);
    innerHill.setY(cPt.y + hillPositionOffset.y);
    cloudClip.setX(cPt.x + hillPositionOffset.x);
    cloudClip.setY(cPt.y + hillPositionOffset.y);
    dawnShell.step(!isPreDawn ? -Math.PI / 2 * progCurve : 0);
    // In test mode this advances on every call, so the phases pass quickly.
    if (SKIP_TO_DAY) {
      advancePhase();
    }
    // The dawn label appears once the 60-step "dawnLabelPause" counter completes during the dawn
    // phase.
    if (isPhase("dawn") && stepCounterToComplete("dawnLabelPause", 60)) {
      activateLabel("dawn");
    }
  }
  private void setSunrisePaletteShift(double rimBlendProg, double sunrise, double viewShiftProg) {
    // The sliced rim value feeds only the sky and clouds. The hill uses the raw rimBlendProg.
    double rimBlendModProg = Globals.sliceFloat(0, 0.8, rimBlendProg);
    sunriseProg = sunrise;
    if (sunriseProg < 0.5) {
      // Same two-half scheme as the hill. For example, sunrise 0.3 gives 0.6 between dawn and
      // morning, and the result is written into the sunPalette copy.
      Palette.blendPalettes(getPalette("sun.dawn"), getPalette("sun.morning"), sunPalette, 2 * sunriseProg, true);
    } else {
      Palette.blendPalettes(getPalette("sun.morning"), getPalette("sun.day"), sunPalette, 2 * (sunriseProg - 0.5), true);
    }
    dawnShell.updateSunPalette(sunPalette);
    updateInnerHillColor(sunriseProg, rimBlendProg);
    updateSkyColor(rimBlendModProg, sunriseProg, viewShiftProg);
  }
  //dawn
  private void onDawnBegin() {
  }
  private void onDawnStep() {
    // Averages the previous sunrise with the sun's current rise, halving the gap each step. For
    // example, 0.2 with a rise of 0.6 gives 0.4, then 0.5, then 0.55.
    setSunrisePaletteShift(dawnShell.getPreRiseProg(), (sunriseProg + dawnShell.getRiseProg()) / 2, 0);
    doorway.updateBackground(getLetterTotalTransform());
    stepDawnShell(0, false);
    stepNightToDawnSounds();
  }
  private void onDawnComplete() {
    dawnShell.setActive(false);
  }
  //view shift
  private void onViewShiftBegin() {
    Globals.rollingSound("daydream.bg.rolling", 1.0);
  }
  private void onViewShift(double prog) {
    deactivateLabel("dawn");
    Globals.rollingSound("dawn", 1 - prog);
    deactivateLabel("dawn");
    setLetterFormBlend(Curves.scurve(prog), getLetterShape("door"), getLetterShape("doorCompressed"));
    setPoseBlend(Curves.scurve(prog), getPose("dawn"), getPose("day"));
    stepLetter();
    dawnShell.setOutroProgress(prog);
    stepDawnShell(prog, false);
    door.setOpenAngle(Globals.blendFloats(dawnDoorOpenAngle, dayDoorOpenAngle, Curves.scurve(prog)));
    // Because sunriseProg is overwritten each frame, this moves from the previous frame's value
    // toward 1 faster than linearly. For example, 0.6 at prog 0.5 gives 0.8, and prog 1 always
    // gives 1.
    setSunrisePaletteShift(1, sunriseProg + (1 - sunriseProg) * prog, prog);
    updateDoor(1);
    updateDoorway();
    doorway.updateBackground(getLetterTotalTransform());
  }
  private void stepBgSoundLoop() {
    // A new background instance is fired when less than 1 remains on the current one. When silent,
    // the check stops before reading _bgInstance, which beginDayStep leaves unset in that case.
    if (!AlphabetSettings.IS_SILENT && _bgInstance.getTimeLeft() < 1) {
      _bgInstance = Globals.fireSound("daydream.bg").get(0);
    }
  }
  private void onViewShiftComplete() {
    // The dawn background is removed from the doorway before the daydream begins.
    doorway.removeFromDoorway(doorBackgroundShell);
    dayDreamShell.begin();
  }
  //day
  private void beginDayStep() {
    if (!AlphabetSettings.IS_SILENT) {
      _bgInstance = Globals.fireSound("daydream.bg").get(0);
    }
  }
  private void onDayStep() {
    stepClouds();
    Globals.rollingSound("daydream.bg.rolling", 1.0);
    stepBgSoundLoop();
  }

  private void buildDoor() {
    // The hinge is the stem's front point at source index 0. That point also closes the door
    // outline below.
    hingePt = _letter.getSection("stem").getFrontPointBySourceIndex(0);
    DisplayLetterSection arcShape = _letter.getSection("arc");
    DisplayLetterSection stemShape = _letter.getSection("stem");
    // The outline runs from stem point 1, through the arc's front points from source index 8 to 2,
    // and ends at stem point 0.
    CustomArray<ThreeDeePoint> outlinePts = arcShape.getFrontPointsBetweenSourceIndices(8, 2, false);
    outlinePts.splice(0, 0, new ThreeDeePoint[]{stemShape.getFrontPointBySourceIndex(1)});
    outlinePts.push(stemShape.getFrontPointBySourceIndex(0));
    CustomArray<ThreeDeePoint> maskPts = arcShape.getFrontPointsBetweenSourceIndices(9, 1, true);
    doorway = new Doorway(_letter.anchorPoint, outlinePts, doorContentShell, doorBackgroundShell);
    // The door and doorway share this thickness. The doorway is offset by half of it and the door
    // by all of it.
    double doorThickness = 30;
    door = new Door(_letter.anchorPoint, outlinePts, maskPts, doorThickness, getColor("letter.side"), getColor("letter.face"), getPalette("door.knob"));
    doorway.setThickness(doorThickness);
    door.setFrameThickness(doorThickness);
    doorway.setAY(doorThickness / 2);
    door.setAY(doorThickness);
  }

  private void buildClouds() {
    _cloudTransform = new ThreeDeeTransform();
    _cloudTransform.insertRotation(Globals.roteZ(3.2288591161895095));
    _cloudShiftPoint = new ThreeDeePoint(_letter.anchorPoint);
    _cloudShiftPoint.setCoords(1000, 3826 - _letter.anchorPoint.py, 1475);
    _cloudShiftPoint.locate();
    DepthContainer dayDreamOuterClipFore = new DepthContainer();
    DepthContainer dayDreamOuterClipAft = new DepthContainer();
    // The buffer scales with the form scale. A phone gets 50*6/5 = 60, so its thresholds are 960
    // and 840. Other devices get a buffer of 50, so theirs are 900 and 800.
    double cloudThreshBuffer = 50 * CLOUD_FORM_SCALE / DEFAULT_CLOUD_FORM_SCALE;
    double matrixW = 4000;
    matrixW *= FrameBounds.horizontalOverflowFactor;
    dayDreamShell = new DayDreamShell(_cloudShiftPoint, dayDreamOuterClipAft, dayDreamOuterClipFore, cloudOutsideThresh + cloudThreshBuffer, cloudOutsideThresh - cloudThreshBuffer, getColor("cloud.fore"), getColor("cloud.aft"), getColor("cloud.shade"), getColor("cloud.floorShadow"), CLOUD_FORM_SCALE, matrixW, 2300);
    // Doorway and door go behind the content as background clips. The two depth containers go in
    // front.
    _defaultContent.addBgClip(doorway);
    doorContentShell.addChild(dayDreamShell);
    _defaultContent.addBgClip(door);
    _defaultContent.addFgClip(dayDreamOuterClipAft);//blocks the background, aft of the letter masks
    _defaultContent.addFgClip(dayDreamOuterClipFore);//blocks the background, fore of the letter masks
  }

  @Override
  public void step() {
    // The daydream label is shown once, after the first daydream hit.
    if (dayDreamShell.getHitCount() == 1) {
      activateLabelOnce("daydream", 90);
    }
    stepPhase();
  }

  private void updateDoorway() {
    doorway.setVisible(true);
    // The anchor is set at the hinge and the shape is offset by the negative hinge x, so the pivot
    // sits on the hinge while the outline stays where the letter drew it.
    doorway.setAX(hingePt.x);
    doorway.updateShape(-hingePt.x);
    doorway.customLocate(_finalViewTransform);
    doorway.customRender(_finalViewTransform);
  }
  private void updateDoor(double growth) {
    door.makeVisible(true);
    door.setAX(hingePt.x);
    // Growth is eased out before it reaches the door.
    door.setGrowth(Curves.easeOut(growth));
    door.updateShape(-hingePt.x);
    door.customLocate(_finalViewTransform);
    door.customRender(_finalViewTransform);
  }

  private void stepClouds() {
    _cloudShiftPoint.locate();
    // The shift point is relocated and its perspective reset every frame before the daydream shell
    // steps and renders through the cloud rotation.
    _cloudShiftPoint.perspex = 1000;
    dayDreamShell.step();
    dayDreamShell.updateRender(_cloudTransform);
  }

}
