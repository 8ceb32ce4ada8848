/*
 * Runs the letter K as a chain of phases: the letter morphs into a kettle, the kettle outline
 * morphs into a knight, and the knight opens into a kaleidoscope that reacts to device tilt.
 * initBehaviors builds the kettle and knight handlers, the blended outline, the palettes and the
 * kaleidoscope, then registers the phases. Each frame, step() advances the touch sphere and the
 * phase machine, and the machine calls the begin, step and end callbacks named in each Invoker;
 * step callbacks that take a frac get 0 to 1 progress. The "letter" phase advances on letter
 * release, and the static "kettle" and "knight" phases advance through checkPhaseAdvance. Phase
 * order matters because the knight outro records the radii the kaleidoscope intro grows from.
 */
package com.melneria.metamorphabet.mirror.Letters.K;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DeviceMotion;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.Letters.K.kaleidoscope.Kaleidoscope;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.attention.AttentionDomain;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.attention.AttentionManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathRender;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.palette.PaletteBlended;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_K extends LetterModule {
  
  //
  //variable instance
	static final boolean MATCHING_KETTLE_TO_KNIGHT = false;
  static boolean flip = false;
  //kettle
  final double _kettleScl = 1.22;
  /**
   * Outline that morphs from the kettle shape at progress 0 to the knight shape at 1;
   * _kettleKnightShape renders it with the same object, so setting its progress and calling
   * updateRender is enough to redraw.
   */
  BezierPathBlended _kettleKnightBlendedPath;
  /**
   * Goes from the mono knight colors at blend 0 to the full knight palette at blend 1, and is
   * driven by onKnightIntroStep.
   */
  PaletteBlended _knightIntroPalette;

  /**
   * The reverse of the intro palette: full knight colors at blend 0, mono colors at blend 1, and
   * driven by onKnightOutroStep.
   */
  PaletteBlended _knightPaletteOutro;

  //kaleidoscope
  Kaleidoscope kaleidoscope;
  /**
   * Rotation from the previous frame, so each kaleidoscope step can add only the change in angle
   * to _swingVel; it is seeded when the kaleidoscope intro begins.
   */
  private double _lastScreenRotation;

  private double _swingVel;
  /**
   * These view values are not final because initBehaviors picks them per device class before any
   * kaleidoscope phase reads them.
   */
  private double KALEID_VIEW_SCALE;
  private double KALEID_VIEW_RAD_ZOOM;
  private final double KALEID_SPIN_SOUND_FACTOR = 1.0;
  private final double KALEID_CLATTER_SOUND_FACTOR = 0.01;

  private double KALEID_VIEW_RAD;
  private double KALEID_VIEW_Y;

  /**
   * Captured at the end of the knight outro, scaled by the pose zoom, so the kaleidoscope starts
   * at the knight's on-screen plume and body size.
   */
  double _initKaleidViewRad, _initKaleidRimRad;
  /**
   * Rim radius is the view radius times this factor; for example, a 300 view gives a 312 rim.
   */
  private final double KALEID_RIM_FACTOR = 1.04;
  private final double KALEID_FINAL_Y = 0;
  
  private double swingAng, swingAngVel;
  
  //other
  DepthContainer _blendLayer;
  /**
   * Final background, also reported as the portal background color.
   */
  private int _endBgColor;
  
  /**
   * Counts kettle interactions; the kettle phase cannot advance until it reports at least 4
   * events.
   */
  AttentionDomain kettleDomain;
  
  //
  //objects
  //kettle
  KettleHandler kettleHandler;
  BezierPathRender _kettleKnightShape;
  
  //knight
  KnightHandler knightHandler;
  private final int MAX_KNOCK_COUNT = 5;
  private final double KNIGHT_TOUCH_THROTTLE = 0.5;
  
    ///
    /// Constructor
  public $_K() {
    // Initialization runs here only for an exact $_K instance, so a subclass must trigger its own
    // initialization from its constructor.
    if (getClass() == $_K.class) {
      initialize$_K();
    }
  }
  protected void initialize$_K() {
   super.initializeLetterModule();
  }
  
  @Override
  public void initBehaviors() {
    super.initBehaviors();
    
    // On phones the scale is 275 / 300 ≈ 0.917, and the zoom radius equals the view radius, so the
    // post-label zoom changes only scale (0.917 → 1), not radius. On other devices the radius goes
    // 300 → 350, the scale goes 1 → 350 / 300 ≈ 1.167, and y goes -25 → 0.
    if (Globals.isPhoneOrPod) {
      KALEID_VIEW_RAD = 275.0;
      KALEID_VIEW_RAD_ZOOM = 275.0;
      KALEID_VIEW_Y = 0;
      KALEID_VIEW_SCALE = KALEID_VIEW_RAD / 300;
    } 
    else {
      KALEID_VIEW_SCALE = 1;
      KALEID_VIEW_RAD = 300.0;
      KALEID_VIEW_Y = -25.0;
      KALEID_VIEW_RAD_ZOOM = 350.0;
    }
    
    // The kettle's display object is not attached yet; onKettleFadeSwapBegin adds it under the
    // letter.
    kettleHandler = new KettleHandler(_contentAnchorPoint, _kettleScl, _bgColor);
    kettleHandler.setPalette(getPalette("kettle"));
    
    // Separate layer that holds the kettle-to-knight outline only while the kettleKnightBlend
    // phase runs.
    _blendLayer = addContentLayer();

    //kettle
    _kettleKnightBlendedPath = getKettleToKnightBlendedPath();
    _kettleKnightShape = new BezierPathRender(_kettleKnightBlendedPath, 20);

    //knight
    knightHandler = new KnightHandler(_contentAnchorPoint, new Invoker(this, "onFaceTouch", false, 0));
    _knightIntroPalette = getKnightIntroPalette();
    _knightPaletteOutro = getKnightOutroPalette();
    knightHandler.setPalette(_knightIntroPalette);

    //kaleidoscope
    kaleidoscope = new Kaleidoscope(getPalette("kaleidoscope"));

    swingAng = 0;
    swingAngVel = 0;
    _endBgColor = getColor("finalBg");
    // The "kaleidoscope" label object is taken out of the label manager and pinned as the
    // foreground of a new content layer of its own.
    addContentLayer().addFgClip(getLabelManager().removeLabelObject("kaleidoscope"));
    
    initTouchViewSphere();
    initPhases();

    initAttentionDomains();

    activateLetterTouch();
  }
  @Override
  public int getPortalBgColor() {
    return _endBgColor;
  }
  
  /**
   * Builds both ends of the outline so that progress 0 sits exactly on the kettle at the
   * kettleShiftOut pose and progress 1 sits on the knight at the knightShiftIn pose.
   */
  private BezierPathBlended getKettleToKnightBlendedPath() {

    LetterPose kettleShiftOutPose = getPose("kettleShiftOut");
    LetterPose knightShiftInPose = getPose("knightShiftIn");

    
    //make sure things are scaled and positioned correctly before blending

    BezierGroup kettleBlendGroup = getBezierGroup("K_kettleKnightBlend");
    
 
    // _kettleScl is also handed to KettleHandler, so the blend shape matches the kettle's size.
    kettleBlendGroup.scalePoints(_kettleScl);
    // Only the kettle path also gets the pose zoom, so it is scaled by 1.22 × kettleShiftOut zoom,
    // while the knight path gets only 1.22.
    kettleBlendGroup.getPath("kettle").scalePoints(kettleShiftOutPose.zoom);
    
    // Both paths are mirrored before shifting, so the pose offsets apply in mirrored space.
    BezierPath kettleBlendPath = BezierUtil.mirrorPathX(kettleBlendGroup.getPath("kettle"));
    BezierPath knightBlendPath = BezierUtil.mirrorPathX(kettleBlendGroup.getPath("knight"));
    kettleBlendPath.shiftPoints(kettleShiftOutPose.offX, kettleShiftOutPose.offY);
    knightBlendPath.shiftPoints(knightShiftInPose.offX, knightShiftInPose.offY);
    
    return new BezierPathBlended(kettleBlendPath, knightBlendPath);
  }
  /**
   * Copies the knight palette and recolors every path whose first 8 characters are not "feathers"
   * with colr. The result blends from that mono copy to the original palette.
   */
  private Palette getKnightMonoPalette(int colr) {
    Palette knightPal = getPalette("knight");
    Palette knightPalMono = knightPal.copy();
    CustomArray<String> paths = knightPalMono.getAllPathsWithin();
    int count = paths.getLength();
    for (int i = 0; i < count; i++) {
      String path = paths.get(i);
      // everything except the feathers becomes the single mono color
      if (Globals.stringsAreEqual(Globals.getSubstr(path, 0, 8), "feathers")) {} 
      else {
        knightPalMono.replaceColor(path, colr);
      }
    }
    return new PaletteBlended(knightPalMono, knightPal);
      
  }
  private PaletteBlended getKnightIntroPalette() {
    return new PaletteBlended(getKnightMonoPalette(getColor("knight.base")), getPalette("knight"));
  }
  /**
   * Edits the plume.base sub-palette of the mono copy so its inner color is the kaleidoscope
   * background. The returned blend runs from the full palette at 0 to this mono palette at 1.
   */
  private PaletteBlended getKnightOutroPalette() {
    Palette palMono = getKnightMonoPalette(getColor("knight.base"));
    Palette  endPlumePal = palMono.getPalette("plume.base");
    endPlumePal.replaceColor("inner", getColor("kaleidoscope.bg"));
    return new PaletteBlended(getPalette("knight"), palMono);
  }
  
  // label conditions
  @Override
  protected LabelCondition getLabelCondition(String lblName, boolean lblShown) {
    // The kaleidoscope label gets a condition only while the kaleidoscope is being dragged. Other
    // labels get one only when they match the current phase and have not been shown yet;
    // everything else returns null.
    if (Globals.stringsAreEqual(phaseHandler.currPhaseName(), lblName) && Globals.stringsAreEqual(lblName, "kaleidoscope")) {
      if (kaleidoscope.isDragging()) {
        return new LabelCondition(1, 120);
      }
    } else if (Globals.stringsAreEqual(phaseHandler.currPhaseName(), lblName) && !lblShown) {
      return new LabelCondition(1, 0.0);
    }
    return null;
  }

  @Override
  public boolean stepModuleComplete() {
    // The module finishes only after the post-label zoom counter in the kaleidoscope phase
    // completes, and that counter starts only once the kaleidoscope label is complete.
    if (Globals.stringsAreEqual(phaseHandler.currPhaseName(), "kaleidoscope")) {
       return counterComplete("kaleidPostLabelZoom");
    }
    return false;
  }
  

    ///
    /// Phase management
  @Override
  protected boolean checkPhaseAdvance(String phaseName, int phaseAge) {
    boolean pComplete = false;
    
    if (Globals.stringsAreEqual(phaseName, "kettle")) {
      // The attention domain is stepped only while this check polls the kettle phase. Advancing
      // needs three things at once: the handler is ready, there are at least 4 events, and the
      // phase age is over 180.
      boolean keyCond = kettleHandler.isReadyToTransform();
      kettleDomain.step();
      int evCount = kettleDomain.getEventCount();
      if (keyCond && evCount >= 4 && getPhaseAge() > 180) {
        pComplete = true;
      }
    } else if (Globals.stringsAreEqual(phaseName, "knight")) {
      if (knightHandler.isReadyToTransform() && knightHandler.allPetalsRetracted()) {
        pComplete = true;
      }
    }

    return pComplete;
  }
  @Override
  protected void initPhases() {
    super.initPhases();
    
    // Registration order sets the sequence. Timed phases carry a length over which their
    // one-argument step gets frac, and static phases wait for checkPhaseAdvance or an explicit
    // advance.
    addStaticPhase("letter", null, new Invoker(this, "onLetterPhaseStep", false, 0), null);
    addPhase("kettleBlend", 60, new Invoker(this, "onKettleBlendBegin", false, 0), new Invoker(this, "onKettleBlendStep", false, 1), null, true);
    addPhase("kettleFadeSwap", 13, new Invoker(this, "onKettleFadeSwapBegin", false, 0), new Invoker(this, "onKettleFadeSwapStep", false, 1), new Invoker(this, "onKettleFadeSwapEnd", false, 0), true);
    addPhase("kettleIntro", 90, new Invoker(this, "onKettleIntroBegin", false, 0), new Invoker(this, "onKettleIntroStep", false, 1), null, true);
    addStaticPhase("kettle", null, new Invoker(this, "onKettleStep", false, 0), null);
    addPhase("kettleOutro", 90, new Invoker(this, "onKettleOutroBegin", false, 0), new Invoker(this, "onKettleOutroStep", false, 1), new Invoker(this, "onKettleOutroEnd", false, 0), true);
    addPhase("kettleKnightBlend", 70, new Invoker(this, "onKettleKnightBlendBegin", false, 0), new Invoker(this, "onKettleKnightBlendStep", false, 1), new Invoker(this, "onKettleKnightBlendEnd", false, 0), true);
    addPhase("knightIntro", 90, new Invoker(this, "onKnightIntroBegin", false, 0), new Invoker(this, "onKnightIntroStep", false, 1), new Invoker(this, "onKnightIntroEnd", false, 0), true);
    addStaticPhase("knight", new Invoker(this, "onKnightStepBegin", false, 0), new Invoker(this, "onKnightStep", false, 0), null);
    addPhase("knightOutro", 90, new Invoker(this, "onKnightOutroBegin", false, 0), new Invoker(this, "onKnightOutroStep", false, 1), new Invoker(this, "onKnightOutroEnd", false, 0), true);
    addPhase("kaleidoscopeIntro", 160, new Invoker(this, "onKaleidoscopeIntroBegin", false, 0), new Invoker(this, "onKaleidoscopeIntroStep", false, 1), null, true);
    addStaticPhase("kaleidoscope", null, new Invoker(this, "onKaleidoscopeStep", false, 0), null);
  }
  private void initAttentionDomains() {
    kettleDomain = AttentionManager.makeDomain("kettle");
    // Lid drags, body touches and spout touches all feed the count checked in checkPhaseAdvance.
    kettleDomain.registerEvent("lidDrag", 3);
    kettleDomain.registerEvent("bodyTouch", 2);
    kettleDomain.registerEvent("spoutTouch", 2);
  }

    ///
    /// Pose handling
  @Override
  protected boolean isLetterTouchSticky() {
    return true;
  }
  @Override
  public void onLetterPress(TouchTracker touch) {
    
  }
  @Override
  public void onLetterRelease(TouchTracker touch) {
    // Releasing the letter in its resting phase is what starts the whole transformation chain.
    if (Globals.stringsAreEqual(phaseHandler.currPhaseName(), "letter")) {
      phaseHandler.advance();
    }
  }
  
  
    ///
    /// Phase behaviors
  private void onLetterPhaseStep() {
  }
  
  // kettle
  private double kettleCurve(double frac) {
    // Eases out first and then applies the s-curve, so the morph front-loads motion but still
    // settles smoothly.
    return Curves.scurve(Curves.easeOut(frac));
  }
  
  private void onKettleBlendBegin() {
    Globals.fireSound("kettle.transform");
  }
  private void onKettleBlendStep(double frac) {
    // The touch sphere fades out while the letter morphs. kettleIntro brings it back, kettleOutro
    // fades it, knightIntro raises it only to 0.5, and knightOutro lowers it from 0.5 to 0.
    throttleTouchViewSphere(1.0 - frac);
    
    setLetterFormBlend(kettleCurve(frac), getLetterShape("default"), getLetterShape("kettle"), false);
    setPoseBlend(kettleCurve(frac), getPose("default"), getPose("kettleShiftIn"));
    // The face color blends on raw frac, while shape and pose use the curved frac.
    _letter.setFaceColor(ColorTools.blend(getColor("letter.face"), getColor("kettle.base"), frac));
  }
  private void onKettleFadeSwapBegin() {
    // The kettle is attached behind the letter and rendered once at intro 0, so it already exists
    // when the crossfade starts.
    _defaultContent.addBgClip(kettleHandler.getKettle());
    kettleHandler.setIntro(0);
    kettleHandler.stepAndRender(_finalViewTransform);
  }
  private void onKettleFadeSwapStep(double frac) {
    // The kettle reaches full alpha by frac 0.5, and only then does the letter start fading. For
    // example, at frac 0.75 the kettle is at 1 and the letter at 0.5, so the two are never faint
    // together.
    kettleHandler.getKettle().alpha = Math.min(1, frac * 2);
    _letter.alpha = 1.0 - Math.max(0, (frac - 0.5) * 2);
  }
  private void onKettleFadeSwapEnd() {
    _letter.setVisible(false);
  }
  private void onKettleIntroBegin() {
    _letter.setVisible(false);
    kettleHandler.setTouchActive(true);
  }
  private void onKettleIntroStep(double frac) {
    setPoseBlend(Curves.scurve(frac), getPose("kettleShiftIn"), getPose("kettle"));
    
    kettleHandler.setIntro(frac);
    kettleHandler.stepAndRender(_finalViewTransform);
    
    throttleTouchViewSphere(frac);
    
  }
  private void onKettleStep() {
    kettleHandler.stepAndRender(_finalViewTransform);
    // In test mode the kettle phase is forced past its advance conditions after one frame.
    if (TEST_MODE && Globals.stringsAreEqual(phaseHandler.currPhaseName(), "kettle") && phaseHandler.getCurrPhaseAge() > 1) {
      phaseHandler.advance(true);
    }
  }
  private void onKettleOutroBegin() {
    // Kettle touch is switched off before the outro so interaction cannot disturb the outgoing
    // animation.
    kettleHandler.beginOutro();
    kettleHandler.setTouchActive(false);
    Globals.fireSound("knight.transform");
  }
  private void onKettleOutroStep(double frac) {
    setPoseBlend(Curves.scurve(frac), getPose("kettle"), getPose("kettleShiftOut"));
    kettleHandler.setOutro(frac);
    kettleHandler.stepAndRender(_finalViewTransform);
    throttleTouchViewSphere(1.0 - frac);
  }
  private void onKettleOutroEnd() {
    // The kettle is detached here because the blended outline stands in for it during the next
    // phase.
    _defaultContent.removeChild(kettleHandler.getKettle());
  }
  private void onKettleKnightBlendBegin() {
    // The outline is set to progress 0 and rendered before the first step, so its first frame
    // matches the kettle that was just removed.
    _blendLayer.addChild(_kettleKnightShape);
    _kettleKnightBlendedPath.setProg(0.0);
    _kettleKnightShape.updateRender();
  }
  private void onKettleKnightBlendStep(double frac) {
    setPoseBlend(Curves.scurve(frac), getPose("kettleShiftOut"), getPose("knightShiftIn"));
    
    _kettleKnightBlendedPath.setProg(Curves.scurve(frac));
    // The color blends linearly on frac, while the shape follows the s-curved progress.
    _kettleKnightShape.setColor(ColorTools.blend(getColor("kettle.base"), getColor("knight.base"), frac));
    _kettleKnightShape.updateRender();
  }
  private void onKettleKnightBlendEnd() {
    _blendLayer.removeChild(_kettleKnightShape);
  }

  private void onKnightIntroBegin() {
    setCurrPose(getPose("knight"));
    _letter.setVisible(false);
    // The knight goes in front of the letter content, unlike the kettle, which sits behind it.
    _defaultContent.addFgClip(knightHandler.getKnight());
    knightHandler.initIntro();
  }
  private void onKnightIntroStep(double frac) {
    throttleTouchViewSphere(0.5 * frac);
    
    setPoseBlend(Curves.scurve(frac), getPose("knightShiftIn"), getPose("knight"));
    // The blend is updated and the palette handed back to the handler each frame so the new blend
    // takes effect.
    _knightIntroPalette.setBlend(frac);
    knightHandler.setPalette(_knightIntroPalette);

    knightHandler.setIntro(frac);
    knightHandler.stepAndRender(_finalViewTransform, 0.0);
    
  }
  private void onKnightIntroEnd() {
    knightHandler.endIntro();
  }
  private void onKnightStepBegin() {
    knightHandler.setTouchActive(true);
  }
  private void onKnightStep() {
    knightHandler.stepAndRender(_finalViewTransform, 0.0);
    boolean petalsRetracted = knightHandler.allPetalsRetracted();
    if (petalsRetracted) {
      // Once every petal is retracted, the visor is held open each frame.
      knightHandler.forceVisorOpen(0);
    }
    // While the visor is open the 90-step pause counter runs, and shutting the visor resets it.
    boolean visorOpen = !knightHandler.visorIsShut();
    if (visorOpen) {
      stepCounter("lookBackPause", 90);
    } else {
      resetCounter("lookBackPause");
    }
    // Lookback rises over 12 steps once the pause completes and falls back at the same rate
    // otherwise, eased by an s-curve.
    knightHandler.setLookback(Curves.scurve(stepCounter("lookback", 12, counterComplete("lookBackPause") ? 1 : -1)));
    
    if (TEST_MODE && Globals.stringsAreEqual(phaseHandler.currPhaseName(), "knight") && phaseHandler.getCurrPhaseAge() > 10) {
      phaseHandler.advance();
    }
  }
  private void onFaceTouch() {
    // A face touch counts only while the visorOpen flag is up, and it raises faceTouchReset for
    // whatever consumes that flag.
    if (checkFlag("visorOpen")) {
      raiseFlag("faceTouchReset");
    }
  }
  
  private void onKnightOutroBegin() {
    knightHandler.initOutro();
  }
  private void onKnightOutroStep(double frac) {
    setPoseBlend(Curves.scurve(frac), getPose("knight"), getPose("knightShiftOut"));
    
    throttleTouchViewSphere(0.5 * (1.0 - frac));
    
    _knightPaletteOutro.setBlend(frac);
    knightHandler.setPalette(_knightPaletteOutro);
    knightHandler.setOutro(frac);
    // Unlike the intro and knight phases, which pass 0, the outro passes an eased frac as the
    // second argument.
    knightHandler.stepAndRender(_finalViewTransform, Curves.scurve(frac));
  }
  private void onKnightOutroEnd() {
    _defaultContent.removeChild(knightHandler.getKnight());
    knightHandler.setTouchActive(false);
    knightHandler.endOutro();
    // The radii are taken after the outro ends, at the final pose zoom, so the kaleidoscope intro
    // starts at the knight's last on-screen size.
    _initKaleidViewRad = knightHandler.getPlumeBaseViewRad() * _poseData.zoom;
    _initKaleidRimRad = knightHandler.getBodyVizRad() * _poseData.zoom;
    
  }
  
  //kaleidoscope
  private void onKaleidoscopeIntroBegin() {
    _defaultContent.addFgClip(kaleidoscope);
    kaleidoscope.addTouchResponses();

    // When a bookmark jumps straight here, the kettle and knight may still be attached, so test
    // mode detaches them.
    if (TEST_MODE) {
      _defaultContent.removeChild(kettleHandler.getKettle());
    }
    if (TEST_MODE) {
      _defaultContent.removeChild(knightHandler.getKnight());
    }

    Globals.fireSound("kaleidoscope.transform");
    // Seeds the previous rotation so the first swing delta does not jump from zero.
    _lastScreenRotation = DeviceMotion.getDeviceRelativeRotation();
    _swingVel = 0;
  }
  private void onKaleidoscopeIntroStep(double frac) {
    Globals.rollingSound("kaleidoscope.bg", frac);
    
    // Radius goes from the plume radius to KALEID_VIEW_RAD and the rim from the body radius to
    // KALEID_VIEW_RAD × 1.04, for example up to 312. Scale goes 0.6 to KALEID_VIEW_SCALE and y
    // goes 0 to KALEID_VIEW_Y, all on sFrac, while rim color and fade use frac.
    double sFrac = Curves.easeOut(Curves.scurve(frac));
    kaleidoscope.config(Globals.blendFloats(_initKaleidViewRad, KALEID_VIEW_RAD, sFrac), Globals.blendFloats(_initKaleidRimRad,  KALEID_VIEW_RAD * KALEID_RIM_FACTOR, sFrac),
      ColorTools.blend(getColor("knight.base"), getColor("kaleidoscope.rim"), frac),
      getColor("kaleidoscope.bg")
    );
    kaleidoscope.setScale((1.0 - sFrac) * 0.6  + sFrac * KALEID_VIEW_SCALE);
    kaleidoscope.setFade(getColor("kaleidoscope.bg"), 1.0 - Curves.easeOut(frac));
    kaleidoscope.setY(KALEID_VIEW_Y * sFrac);
    // Runs the regular per-frame kaleidoscope update on top of the intro settings, so tilt
    // response and sounds work during the intro.
    onKaleidoscopeStep();
    
    drawBg(ColorTools.blend(_bgColor, _endBgColor, frac));
    
    showMenuIcon(ColorTools.blend(getColor("link"), getColor("linkFinal"), frac));
  }
  private void onKaleidoscopeStep() {
    Globals.rollingSound("kaleidoscope.bg", 1.0);
    double screenRotation = ShortCuts.getReasonableDeviceGravityOffsetAngle();
    
    Point3d orientVector = DeviceMotion.getGravityToScreenOrientation();
    // Tilt influence is 1 when the gravity vector has no z component and 0 when |z| is 1.
    double gravMagFactor = (1.0 - Math.abs(orientVector.z));
    
    // swing velocity follows device rotation, damped each frame
    _swingVel += Globals.getAngleDiff(screenRotation, _lastScreenRotation) * 0.1;
    // With a steady change of 0.2 per frame, the velocity settles where v = 0.8(v + 0.02), which
    // gives v = 0.08.
    _swingVel *= 0.8;
    

    _lastScreenRotation = screenRotation;
    
    kaleidoscope.step(gravMagFactor, screenRotation, -_swingVel);
    
    kaleidoscope.updateRender();
    
    double sf = kaleidoscope.getSpinFactor();
    // Spin volume is |spin| × 1.0 passed through zeroToOne, with threshold 0.1 and a channel
    // picked by the sign of the spin.
    Globals.rollingSoundWithThresholdAndChannel("kaleidoscope.spin", Globals.zeroToOne(Math.abs(KALEID_SPIN_SOUND_FACTOR * sf)), 0.1, (sf > 0) ? 1 : -1);
    double tm = kaleidoscope.getTotalMotionFactor();
    // The clatter scale is 0.01, so a total motion of 50 gives a level of 0.5 before zeroToOne.
    Globals.rollingSound("kaleidoscope.clatter.a", Globals.zeroToOne(Math.abs(KALEID_CLATTER_SOUND_FACTOR * tm)));
    Globals.rollingSound("kaleidoscope.clatter.b", Globals.zeroToOne(Math.abs(KALEID_CLATTER_SOUND_FACTOR * tm)));
    
    boolean doPostLabelZoom = labelComplete("kaleidoscope");
    double zoomLength = 360;
    if (Globals.isPhoneOrPod) {}
    // After the label completes, a 360-step counter eases radius, rim, y and scale toward the zoom
    // values. On tablets the rim goes 312 → 364 and the scale 1 → 1.167. Once the counter
    // completes this block stops and the last config stays.
    if (doPostLabelZoom && !counterComplete("kaleidPostLabelZoom")) {
      double zoomFrac = Curves.scurve(stepCounter("kaleidPostLabelZoom", zoomLength));
      kaleidoscope.config(Globals.blendFloats(KALEID_VIEW_RAD, KALEID_VIEW_RAD_ZOOM, zoomFrac), Globals.blendFloats(KALEID_VIEW_RAD, KALEID_VIEW_RAD_ZOOM, zoomFrac) * KALEID_RIM_FACTOR,
      getColor("kaleidoscope.rim"),
      getColor("kaleidoscope.bg"));
      kaleidoscope.setY(Globals.blendFloats(KALEID_VIEW_Y, KALEID_FINAL_Y, zoomFrac));
      kaleidoscope.setScale(Globals.blendFloats(KALEID_VIEW_SCALE, KALEID_VIEW_RAD_ZOOM / KALEID_VIEW_RAD, zoomFrac));
    }
  }
  
  
  
    ///
    /// Runtime
  @Override
  public void step() {
    // The touch sphere is stepped before the phase so phase callbacks see the current frame's
    // sphere state.
    stepTouchViewSphere();
    stepPhase();
    // The letter animates only before the kettle phase; from the kettle on, only the pedestal is
    // updated.
    if (!atOrBeyondPhase("kettle")) {
      stepLetter();
    } else {
      updatePedestal();
    }
  }

    ///
    /// Bookmarks
  @Override
  public void initBookmarks() {
    super.initBookmarks();
    // Each bookmark jumps by cycling the phase machine through to the named phase.
    addBookmark("kettle", new Invoker(this, "skipToKettle", false, 0), null, false);
    addBookmark("kettleOutro", new Invoker(this, "skipToKettleOutro", false, 0), null, false);
    addBookmark("knight", new Invoker(this, "skipToKnight", false, 0), null, false);
    addBookmark("knightOutro", new Invoker(this, "skipToKnightOutro", false, 0), null, false);
    addBookmark("kaleidoscope", new Invoker(this, "skipToKaleidoscope", false, 0), null, false);
  }
  private void skipToKettle() {cycleThroughPhases("kettle");}
  private void skipToKettleOutro() {cycleThroughPhases("kettleOutro");}
  private void skipToKnight() {cycleThroughPhases("knight");}
  private void skipToKnightOutro() {cycleThroughPhases("knightOutro");}
  private void skipToKaleidoscope() {cycleThroughPhases("kaleidoscope");}

}
