/*
 * Drives the letter C through a touch-led sequence: the letter blends to a circle, then to a cone
 * the user spins by dragging, then to a spinning siren, and finally into a car from which a
 * caterpillar emerges. initBehaviors prepares the blend shapes, cone model, drag-spin model,
 * specks and the hidden car, then registers the phases and enables letter touch. Each frame, step
 * checks whether the cone or spin phase has ended, runs the current phase callback, and moves the
 * face center to follow the drag angle. Most step callbacks end in updateLetterOffset, which reads
 * the current phase progress values to place the letter.
 */
package com.melneria.metamorphabet.mirror.Letters.C;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.C.car.Car;
import com.melneria.metamorphabet.mirror.Letters.C.cone.ConeModel;
import com.melneria.metamorphabet.mirror.Letters.C.cone.SpeckSet;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.DragSpinModelZ;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

@SuppressWarnings("WeakerAccess")
public class $_C extends LetterModule{

  private double coneTilt, totalConeRote;
  private int frameCheck;
  private CustomArray<SpeckSet> speckSets;
  private final double CONE_SOUND_SPACING = .075;
  private final int MIN_FRAMES_BETWEEN_SOUNDS = 30;

  private double bumpOsc, facingOsc;
  private BezierGroup defaultShapeForBlend, closedShapeForBlend, coneShapeForBlend;
  private ConeModel coneModel;
  PointGroup _letterPointGroupReference;

  public $_C () {


    // The class check means a subclass's constructor does not trigger this setup here.
    if (this.getClass() == $_C.class) initialize$_C();

  }
  protected void initialize$_C () {
    super.initializeLetterModule();

    coneTilt = 0;
    totalConeRote = 0;

    // Starting at 29 means the first increment in stepConeRollSounds reaches
    // MIN_FRAMES_BETWEEN_SOUNDS, so the first tick is not held back by the frame count.
    frameCheck = 29;

    bumpOsc = 0;
    facingOsc = 0;
  }

  public void initBehaviors() {
    super.initBehaviors();


    util_C.configLetterDisplay(_letter, getColor("letter.face"));

    // This reference point group is shared by the cone model and each stepCone call when the cone
    // rotation is computed.
    _letterPointGroupReference = _letter.makeSourcePointReferenceGroupFromSections();
    _letterFaceCenter = new ThreeDeePoint(_letter.anchorPoint);

    // Clones are taken so that shifting them below does not alter the stored letter shapes.
    defaultShapeForBlend = getLetterShape("default").cloneThis();
    closedShapeForBlend = getLetterShape("close").cloneThis();
    coneShapeForBlend = getLetterShape("cone").cloneThis();
    // The default shape's height h is used for all three shifts, so the blend shapes stay aligned
    // with one another.
    double h = defaultShapeForBlend.getBounds().getHeight();

    defaultShapeForBlend.shiftPoints(0, h / 2);
    closedShapeForBlend.shiftPoints(0, h / 2);
    coneShapeForBlend.shiftPoints(0, h / 2);

    coneModel = new ConeModel(_letterPointGroupReference);
    coneModel.setBaseToTipRadiusScale(1);

    // The drag model reads _letterFaceCenter, which step updates every frame, and calls
    // onDragModelTouchEnd when a drag ends.
    _dragSpinModel = new DragSpinModelZ(_contentAnchorPoint, _letterFaceCenter, _defaultContent, _letter, new Invoker(this, "onDragModelTouchEnd", false, 0));

    lastTriggeredConeRote = 0;


    LetterPose conePose = getPose("cone");
    // finalOffset is the vertical shift the fully formed cone reaches in updateLetterOffset,
    // scaled there by cone blend progress and faded out by siren progress.
    double finalTilt = Math.atan2(h / 2, conePose.thickness);
    finalOffset = - Globals.pyt(conePose.thickness / 2, h / 4) + Math.sin(finalTilt) * h / 4;

    // sirenL must be read before buildCar, which passes it to the Car.
    sirenL = getPose("siren").thickness;

    makeConeSpecks();

    buildCar();

    initPhases();

    activateLetterTouch();


  }




  static final private double coneTipExtendFactorFinal = .9;
  static final private double sirenIntroScale = 1, sirenOuterR = 37, sirenInnerR = 33;
  private double blendCurveA (double frac) { return Curves.scurve(Curves.easeOut(frac));}

  double finalOffset;
  private double sirenL;


  public void onLetterPress (TouchTracker touch) {
    if (isPhase("letter")) {
      deactivateLetterTouch();
      phaseHandler.advance();
    }
  }
  public void onLetterRelease (TouchTracker touch) {}

  private void onDragModelTouchEnd () {
    _dragSpinModel.beginDefaultMotion();
  }



  protected void initPhases () {
    super.initPhases();
    addStaticPhase("letter");
    addPhase("blendToCircle", 50, new Invoker(this, "initBlendToCircle", false, 0), new Invoker(this, "stepBlendToCircle", false, 1), null, true);
    addPhase("blendToCone", 50, new Invoker(this, "initBlendToCone", false, 0), new Invoker(this, "stepBlendToCone", false, 1), null, true);
    // The static phases cone and spin are left only through the checks in step, and no shown code
    // advances out of car.
    addStaticPhase("cone", new Invoker(this, "initCone", false, 0), new Invoker(this, "stepCone", false, 0));
    addPhase("blendToSpin", 240, null, new Invoker(this, "stepBlendToSpin", false, 1), null, true);
    addStaticPhase("spin", null, new Invoker(this, "stepCone", false, 0));
    addPhase("blendToSiren", 60, new Invoker(this, "initBlendToSiren", false, 0), new Invoker(this, "stepBlendToSiren", false, 1), new Invoker(this, "endBlendToSiren", false, 0), true);
    addPhase("introCar", 100, new Invoker(this, "initCarIntro", false, 0), new Invoker(this, "stepCarIntro", false, 1), null, true);
    addPhase("zoomCar", 80, null, new Invoker(this, "stepCarZoom", false, 1), null, true);
    addStaticPhase("car", null, new Invoker(this, "stepCar", false, 0), null);
  }

  /**
   * Only the cone and car labels are conditioned here, each keyed on its own phase being active;
   * any other label name gets null.
   */
  protected LabelCondition getLabelCondition (String lblName, boolean lblShow) {
    if (Globals.stringsAreEqual(lblName, "cone")) {
      return new LabelCondition(isPhase("cone") ? 1 : 0, 30);
    } else
    if (Globals.stringsAreEqual(lblName, "car")) {
      return new LabelCondition(isPhase("car") ? 1 : 0, 90);
    }
    return null;
  }

  /**
   * Completion needs the caterpillar label to have been shown and then a 210-frame counter to run
   * out.
   */
  public boolean stepModuleComplete () {
    return labelShown("caterpillar") && stepCounterToComplete("moduleCompleteTimeOut", getModuleCompleteTimeOut());
  }
  protected int getModuleCompleteTimeOut () { return 210;}







  private void initBlendToCircle () {
    Globals.fireSound("cone.transform.a");
  }
  /**
   * prog is passed through blendCurveA, so the pose and the letter outline move together along the
   * same eased curve.
   */
  private void stepBlendToCircle (double prog) {
    double curveProg = blendCurveA(prog);
    setPoseBlend(curveProg, getPose("default"), getPose("circle"));
    setLetterFormBlend(curveProg, defaultShapeForBlend, closedShapeForBlend);
    updateLetterSkeleton();
    stepCircle();
  }
  private void stepCircle () {
    stepCone();
    updateLetterOffset();
  }

  private void initBlendToCone () {
    _letter.knockoutSide("top", 2);
    _letter.knockoutSide("bottom", 3);
    Globals.fireSound("cone.transform.b");
  }
  /**
   * Progress is reread from the phase through getConeBlendProg so that it matches the value used
   * by getTipExtendFactor, getTipScale and updateLetterOffset.
   */
  private void stepBlendToCone (double prog) {
    double coneBlendProg = getConeBlendProg();
    setPoseBlend(coneBlendProg, getPose("circle"), getPose("cone"));
    setLetterFormBlend(coneBlendProg, closedShapeForBlend, coneShapeForBlend);
    updateLetterSkeleton();
    // Tipping starts once, past 30% progress, because the isTipping check stops repeat calls.
    if (prog > .3 && ! coneModel.isTipping) {
      coneModel.initTip();
    }
    // The base-to-tip radius scale shrinks from 1 to 0 as the blend completes.
    coneModel.setBaseToTipRadiusScale(1 - coneBlendProg);
    stepCone();
  }
  private double getConeBlendProg () {
    return blendCurveA(getPhaseProgress("blendToCone"));
  }
  /**
   * For example, with cone blend progress 0.5 and no siren progress this gives 0.5*0.9 + 0.5 =
   * 0.95. It reaches 0.9 for a full cone and returns to 1 as the siren blend completes.
   */
  private double getTipExtendFactor () {
    double blendProg = getConeBlendProg();
    double sirenBlendProg = Curves.scurve(getPhaseProgress("blendToSiren"));
    return (blendProg * coneTipExtendFactorFinal + (1 - blendProg)) * (1 - sirenBlendProg) + sirenBlendProg;
  }
  /**
   * At full cone blend the tip scale is 0.001, not 0.
   */
  private double getTipScale () {
    return 1 - getConeBlendProg() * .999;
  }

  private void initCone () {
    _dragSpinModel.setTouchActive(true);
  }
  /**
   * Shared by the circle, cone, spin and blend-to-cone steps. Drag motion is turned into cone
   * rotation, then tilt, offset and sounds follow.
   */
  private void stepCone () {
    _dragSpinModel.step();
    double coneRote = coneModel.updateAndGetConeRote(_dragSpinModel.getAngle(), _letterPointGroupReference, _poseData.thickness);
    _letterBezierGroup.rotatePoints(coneRote);
    setLetterForm(_letterBezierGroup);
    // Once the cone model reports its tip is complete, it is switched into spin.
    if (coneModel.tipComplete()) {
      coneModel.initSpin();
    }
    coneTilt = coneModel.getTipRotation();
    updateLetterOffset();
    // The accumulated drag velocity is what step compares against 4π to end the cone phase.
    totalConeRote += _dragSpinModel.getAngleVel();
    stepConeRollSounds(1);
  }
  /**
   * spinFactor is speed relative to the maximum. The rolling sound grows with it, while ticks play
   * only below half speed. For example, spinFactor 0.25 gives tickFactor 0.5 and a tick volume of
   * 0.125 times strength.
   */
  private void stepConeRollSounds (double strength) {
    double spinFactor = Math.abs(_dragSpinModel.getAngleVel() / _dragSpinModel.getMaxAngleVel());
    Globals.rollingSound("cone.roll", strength * spinFactor);
    double tickFactor = 1 - spinFactor * 2;
    frameCheck++;
    // ticks only sound at slow spin, spaced by angle and by frame count
    if (tickFactor > 0 && Math.abs(Globals.getAngleDiff(_dragSpinModel.getAngle(), lastTriggeredConeRote)) > CONE_SOUND_SPACING && frameCheck >= MIN_FRAMES_BETWEEN_SOUNDS) {
      frameCheck = 0;
      lastTriggeredConeRote = _dragSpinModel.getAngle();
      Globals.fireSoundWithVol("cone.roll.tick", tickFactor * strength * Math.abs(_dragSpinModel.getAngleVel() / _dragSpinModel.getMaxAngleVel()));
    }
  }

  private void stepBlendToSpin (double prog) {
    setPoseBlend(Curves.scurve(prog), getPose("cone"), getPose("spin"));
    stepCone();
  }


  private double lastTriggeredConeRote;



  private void initBlendToSiren () {
    if ( ! _bookmarking) {
      Globals.fireSound("car.transform");
      Globals.fireSound("car.siren.intro");
    }
  }
  /**
   * The drag model keeps stepping so the spin carries on while the pose turns into the siren.
   */
  private void stepBlendToSiren (double prog) {
    _dragSpinModel.step();
    setPoseBlend(Curves.scurve(prog), getPose("spin"), getPose("siren"));
    // zoomProg averages an eased-in curve with a plain s-curve, so the zoom starts more slowly
    // than the pose blend. It then overwrites the zoom from setPoseBlend.
    double zoomProg = (Curves.scurve(Curves.easeIn(prog)) + Curves.scurve(prog)) / 2;
    _poseData.zoom = getPose("spin").zoom * (1 - zoomProg) + getPose("siren").zoom * zoomProg;
    updateLetterPose();
    // Tilt fades from the cone's tip rotation to upright as the siren forms.
    coneTilt = coneModel.getTipRotation() * (1 - Curves.scurve(prog));
    updateLetterOffset();
    stepConeRollSounds(1 - prog);
  }
  /**
   * Drag touch is turned off once the siren is formed.
   */
  private void endBlendToSiren () {
    _dragSpinModel.setTouchActive(false);
  }



  /**
   * During blendToSiren both steps run, and the cone point blend is applied after the siren form.
   */
  protected void modifyLetterSkeleton () {
    if (isPhase("blendToSiren")) {
      util_C.blendLetterFormToSiren(_letter, Curves.scurve(getPhaseProgress("blendToSiren")), sirenOuterR, sirenInnerR);
    }
    if (isPhase("blendToCircle") || isPhase("blendToCone") || isPhase("blendToSpin") || isPhase("spin") || isPhase("cone") || isPhase("blendToSiren")) {
      util_C.blendLetterPointsToCone(_letter, getTipExtendFactor(), getTipScale());
    }
  }

  /**
   * initGrowOffset rises with the cone blend, stays full in the cone phase, fades during
   * blendToSpin, and is 0 otherwise. It is applied along the drag angle, so the shift turns with
   * the cone.
   */
  private void updateLetterOffset () {
    letterFormUpdateFlag = true;
    double sirenProg = Curves.scurve(getPhaseProgress("blendToSiren"));
    // thickOffset is the cone thickness minus half the circle thickness.
    double thickOffset = getPose("cone").thickness - getPose("circle").thickness / 2;
    double initGrowOffset;
    if (isPhase("blendToCone")) {
      initGrowOffset = thickOffset * getConeBlendProg();
    } else if (isPhase("cone")) {
      initGrowOffset = thickOffset;
    } else if (isPhase("blendToSpin")) {
      initGrowOffset = thickOffset * (1 - Curves.scurve(getPhaseProgress("blendToSpin")));
    } else {
      initGrowOffset = 0;
    }
    _letter.shiftX(-initGrowOffset * Math.sin(-_dragSpinModel.getAngle()));
    // At full siren progress the vertical shift becomes minus half the pose thickness, and the
    // cone's finalOffset term drops out.
    _letter.shiftY(getConeBlendProg() * finalOffset * (1 - sirenProg) - _poseData.thickness / 2 * sirenProg + Math.cos(-_dragSpinModel.getAngle()) * initGrowOffset);
    double zOffset = coneModel.getAdjustV() * (1 - Curves.scurve(getPhaseProgress("blendToSiren")));
    _letter.shiftZ(zOffset);

    stepLetter();
  }






  private Palette carPalette;
  private Car _car;


  /**
   * A separate Palette is filled from every path of the car palette, so the siren colors replaced
   * during the intro change this copy rather than the palette getPalette returns.
   */
  private void buildCar () {
    carPalette = new Palette();
    Palette srcPalette = getPalette("car");
    CustomArray<String> allPaths = srcPalette.getAllPathsWithin();
    int pathCount = allPaths.getLength();
    for (int pathIndex = 0; pathIndex < pathCount; pathIndex ++) {
      String path = allPaths.get(pathIndex);
      carPalette.addColor(path, srcPalette.getColor(path));
    }
    // The car gets the same siren radii that were used for the letter's siren blend, so the two
    // shapes line up at the handoff.
    _car = new Car(_contentAnchorPoint, _simpleLetterDisplayData, carPalette, sirenOuterR, sirenInnerR, sirenL);
    _defaultContent.addFgClip(_car);
    _car.setVisible(false);
  }


  /**
   * The letter is swapped for the car, and the siren takes over the drag angle and spin rate so
   * the spin continues without a jump.
   */
  private void initCarIntro () {
    _car.setTouchActive(true);
    _letter.setVisible(false);
    _car.setVisible(true);
    _car.setSirenAngle(_dragSpinModel.getAngle());
    _car.setSirenSpinRate(_dragSpinModel.getAngleVel());
    _car.setGrowth(0);
    // When bookmarking, the pose jumps straight to car.
    if (_bookmarking) {
      setPoseBlend(1, getPose("siren"), getPose("car"));
    }
  }
  /**
   * Siren colors fade from the letter's side, face and cone inner colors to the car siren palette
   * as the intro progresses.
   */
  private void stepCarIntro (double prog) {
    double introStrength = Curves.scurve(prog);
    Palette srcPalette = getPalette("car.siren");
    carPalette.replaceColor("siren.base", ColorTools.blend(getColor("letter.side"), srcPalette.getColor("base"), introStrength));
    carPalette.replaceColor("siren.outer", ColorTools.blend(getColor("letter.face"), srcPalette.getColor("outer"), introStrength));
    carPalette.replaceColor("siren.inner", ColorTools.blend(getColor("cone.inner"), srcPalette.getColor("inner"), introStrength));
    _car.setGrowth(prog);
    stepCarIntroAndZoom(prog, 0);
    Globals.rollingSound("car.running", prog);
  }
  private void stepCarZoom (double prog) {
    setPoseBlend(Curves.scurve(prog), getPose("siren"), getPose("car"));
    stepCarIntroAndZoom(1, prog);
  }
  /**
   * The caterpillar intro starts only after at least three honks with the car on the ground and
   * stable. Once the flag is raised it keeps running regardless.
   */
  private void stepCar () {
    stepCarIntroAndZoom(1, 1);
    if ( ! checkFlag("caterpillarIntroBegun")
        && (_car.getHonkCount() < 3
            || ! _car.isOnGroundAndStable()
            || counterComplete("caterpillarIntro"))
        ) {

    } else {
      raiseFlag("caterpillarIntroBegun");
      if (passFlag("caterpillarEmergeSound")) {
        Globals.fireSound("caterpillar.emerge");
      }
      double introProg = stepCounter("caterpillarIntro", 60);
      _car.setCaterpillarIntro(introProg);
    }
    if (counterComplete("caterpillarIntro")) {
      activateLabelOnce("caterpillar", 70);
      // The pose counter runs backwards once the caterpillar label has been shown and is no longer
      // showing, which blends the pose back toward the car.
      double poseProg = stepCounter("caterpillarPose", 120, (labelShown("caterpillar") && ! labelShowing("caterpillar")) ? -1 : 1);
      setPoseBlend(Curves.scurve(poseProg), getPose("car"), getPose("caterpillar"));
    }
    Globals.rollingSound("car.running", 1);
  }

  /**
   * The car's depth runs from -450 at zoom 0 to -250 at zoom 1, so -350 at half zoom. The x and y
   * offsets put the siren point on the letter anchor's screen position at zoom 0 and fade to no
   * offset at full zoom.
   */
  private void stepCarIntroAndZoom (double introFrac, double zoomProg) {
    _letter.anchorPoint.x = 0;
    _letter.anchorPoint.y = 0;
    _letter.anchorPoint.customLocate(_finalViewTransform);
    double renderScl = 1;
    double introStrength = Curves.scurve(introFrac);
    zoomProg = Curves.scurve(zoomProg);
    renderScl = zoomProg + (1 - zoomProg) * renderScl;
    _car.step(zoomProg);
    facingOsc += .01 * zoomProg;
    bumpOsc += .007 * zoomProg;
    ThreeDeeTransform carTransform = new ThreeDeeTransform();
    ThreeDeeTransform totalTransform = carTransform.blend(_finalViewTransform, 1 - zoomProg);
    _car.setAZ(-450 * (1 - zoomProg) - 250 * zoomProg);
    _letter.anchorPoint.customLocate(_finalViewTransform);
    _car.customLocate(_finalViewTransform);
    _car.customRender(totalTransform, -Math.PI / 4 * introStrength);
    CGPoint sirenPt = _car.getSirenPoint();
    _car.setScaleX(renderScl);
    _car.setScaleY(renderScl);
    _car.setX(-(sirenPt.x * 1 - _letter.anchorPoint.vx) * (1 - zoomProg));
    _car.setY(-(sirenPt.y * 1 - _letter.anchorPoint.vy) * (1 - zoomProg));
  }







  public void step () {
    // The cone phase ends only after more than two full turns (|total| > 4π ≈ 12.57) and while the
    // angle's cosine is negative.
    if (isPhase("cone") && Math.cos(_dragSpinModel.getAngle()) < 0 && Math.abs(totalConeRote) > Math.PI * 4) advancePhase();
    if (isPhase("spin") && ! _dragSpinModel.isDragging() && _dragSpinModel.hasAttainedMaxSpeed()) advancePhase();
    stepPhase();
    // The face center sits at pose thickness from the origin in the drag angle's direction. It is
    // the point the drag model was given when it was built.
    _letterFaceCenter.x = _poseData.thickness * Math.sin(_dragSpinModel.getAngle());
    _letterFaceCenter.y = -_poseData.thickness * Math.cos(_dragSpinModel.getAngle());
    _letterFaceCenter.customLocate(_finalViewTransform);
  }














  ThreeDeePoint _letterFaceCenter;

  DragSpinModelZ _dragSpinModel;


  /**
   * The letter is tipped about the x axis by coneTilt.
   */
  public ThreeDeeTransform getLetterLocalTransform () {
    ThreeDeeTransform modTrans = super.getLetterLocalTransform();
    modTrans.insertRotation(Globals.roteX(-coneTilt));
    return modTrans;
  }
  protected void renderLetter (ThreeDeeTransform viewTrans) {
    // For example, blendToCircle complete and blendToCone at half gives a tint fraction of 0.75.
    double blendFrac = (getPhaseProgress("blendToCircle") + getPhaseProgress("blendToCone")) / 2;
    util_C.tintInnerSides(_letter, blendFrac, getColor("letter.side"), getColor("cone.inner"));
    ThreeDeeTransform modTrans = viewTrans.cloneThis();
    // The null check covers rendering before initBehaviors has created the drag model.
    if (_dragSpinModel != null) modTrans.insertRotation(Globals.roteZ(_dragSpinModel.getAngle()));
    _letter.customRender(modTrans);
    // Specks appear only after the circle blend. Their alpha follows cone progress and fades out
    // with siren progress.
    if (isPhaseComplete("blendToCircle")) updateConeSpecks(_letter.getTotalTransform(), getPhaseProgress("blendToCone") * (1 - getPhaseProgress("blendToSiren")));
  }



  /**
   * Two speck sets are made, each spanning a pair of letter sections, and both are attached to the
   * letter as parts.
   */
  private void makeConeSpecks () {
    int speckColor = getColor("cone.speck");
    SpeckSet innerSpeckSetTop = new SpeckSet(speckColor, _letter, "top", "innerJoinTop", "splitInner");
    SpeckSet innerSpeckSetBottom = new SpeckSet(speckColor, _letter, "bottom", "splitInner", "innerJoinBottom");
    speckSets = new CustomArray<>(new SpeckSet[]{innerSpeckSetTop, innerSpeckSetBottom});
    int speckCount = speckSets.getLength();
    for (int specksIndex = 0; specksIndex < speckCount; specksIndex ++) {
      SpeckSet speckSet = speckSets.get(specksIndex);
      _letter.addPart(speckSet);
    }
  }
  private void updateConeSpecks (ThreeDeeTransform letterTrans, double alph) {
    int speckCount = speckSets.getLength();
    for (int specksIndex = 0; specksIndex < speckCount; specksIndex ++) {
      SpeckSet speckSet = speckSets.get(specksIndex);
      speckSet.update(letterTrans, alph, _poseData.zoom);
    }
    // Depth sorting is forced after the specks move so they layer correctly with the letter's
    // faces.
    _letter.forceDepthSorting();
  }




}
