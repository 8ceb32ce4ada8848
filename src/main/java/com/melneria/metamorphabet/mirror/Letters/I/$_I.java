/*
 * Drives a staged scene. The letter is hidden behind an iceberg that rises out of water, the view
 * zooms to a small igloo on the iceberg's surface, and that igloo is then swapped for a larger
 * openable igloo whose inside holds a ball toss with an inflatable ball. initPhases registers the
 * phases in order, and step calls stepPhase each frame, which runs the current phase's init and
 * step methods. Those methods share the iceberg, both igloos, the pose blend and
 * _finalViewTransform. Touch callbacks advance phases or set _inflating, and stepIglooPause turns
 * that flag into counter motion and pose changes. Bookmarks replay each phase's init and last step
 * to jump ahead.
 */
package com.melneria.metamorphabet.mirror.Letters.I;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.I.iceberg.Iceberg;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.IglooComplex;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.submerged.IglooSubmerged;
import com.melneria.metamorphabet.mirror.Letters.I.inside.BallTossManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_I extends LetterModule {

  /**
   * Blended into the brick colors of the large palette at OUTER_IGLOO_TINT_FRAC, and passed as the
   * tint for the openable igloo.
   */
  public static final int IGLOO_TINT_COLOR = 0x3366;
  public static final double OUTER_IGLOO_TINT_FRAC = 0.075;

  private Iceberg iceberg;
  private ProgCounter iglooPopCounter;
  private Palette iglooPalette;
  private Palette iglooAntiPalette;
  private Palette iglooPaletteTintedForZoom;

  private IglooSubmerged submergibleIgloo;
  private IglooComplex openableIgloo;
  private Label _icebergLabel;

  private ProgCounter _inflateCounter;
  private ProgCounter _inflateVelCounter;
  private ProgCounter _inflateFadeCounter;
  private BallTossManager _ballToss;
  private TouchHandler _ballTouchHandler;

  private double iglooRote;
  private LetterPose initZoomPose;

  /**
   * Height the water reaches at the end of icebergIntro. Every later iceberg step holds it there,
   * and it is added to the content anchor's z for the small igloo's surface.
   */
  private static final double maxWaterLevel = 170;

  /**
   * Fraction toward _bgColor used for the iceberg's water and for every color of the small igloo's
   * anti palette.
   */
  private static final double WATER_BLEND_FRAC = 0.65;

  /**
   * True only between a ball touch and its release.
   */
  private boolean _inflating;
  /**
   * Recomputed on each stepOpenableIgloo call; it gates the igloo and inside labels and whether
   * the ball can be touched.
   */
  private boolean _iglooIsOpened;

  TouchHandler smallIglooTouchHandler;

  /**
   * Throttle the touch view sphere reaches at the end of iglooZoom; stepIglooZoom ramps it
   * linearly from 0.
   */
  private final double IGLOO_VIEW_THROTTLE = 0.3;

  /**
   * Initialization runs here only when the instance is exactly $_I; for a subclass this
   * constructor skips it.
   */
  public $_I() { if (getClass() == $_I.class) { initialize$_I(); } }
  protected void initialize$_I() {
    iglooRote = 0;
    super.initializeLetterModule();
  }

  /**
   * Order matters here. makeIgloo reads iceberg.surfaceAnchor, so makeIceberg must come first. The
   * small igloo touch handler needs submergibleIgloo, and the ball toss needs
   * openableIgloo.anchorPoint.
   */
  @Override public void initBehaviors() {
    super.initBehaviors();
    initPhases();
    makeIceberg();
    makeIgloo();
    // Stepped once per icebergZoom frame; its progress scales the small igloo up as it appears.
    iglooPopCounter = new ProgCounter(20);
    activateLetterTouch();
    smallIglooTouchHandler = new TouchHandler(_defaultContent, TouchInterface.makeFromDispObjWithTopDepth(submergibleIgloo), new Invoker(this, "onSmallIglooTouch", false, 1), null, "smallIgloo");
    smallIglooTouchHandler.setReserve(false);

    initTouchViewSphere();
    // Starts at 0; stepIglooZoom raises it to IGLOO_VIEW_THROTTLE.
    throttleTouchViewSphere(0);
    _icebergLabel = getLabelManager().removeLabelObject("iceberg");
    addContentLayer().addBgClip(_icebergLabel);

    _ballToss = new BallTossManager(openableIgloo.anchorPoint, getPalette("ballToss"), getPalette("kids"), getColor("inside.shadow"));
    _ballToss.resetOnClose();

    _ballTouchHandler = new TouchHandler(_defaultContent, TouchInterface.fromDispObj(_ballToss.getBallForm()), new Invoker(this, "onBallTouch", false, 1), new Invoker(this, "onBallRelease", false, 1));
    openableIgloo.addContent(_ballToss);

    _inflating = false;
    // Inflation uses three counters: the inflate level (30), its label fade (30), and a 6-step
    // velocity that sets how fast the level changes.
    _inflateCounter = new ProgCounter(30);
    _inflateFadeCounter = new ProgCounter(30);
    _inflateVelCounter = new ProgCounter(6);
    addContentLayer().addFgClip(getLabelManager().removeLabelObject("inflate"));
  }

  /**
   * Acts only in the letter phase. Turning letter touch off stops a later press from advancing
   * again.
   */
  @Override public void onLetterPress(TouchTracker touch) {
    if (isPhase("letter")) {
      advancePhase();
      deactivateLetterTouch();
    }
  }

  /**
   * With phase order icebergZoom, iceberg, iglooZoom, a tap during icebergZoom advances twice and
   * lands in iglooZoom. A tap during the iceberg pause advances once to the same phase.
   */
  public void onSmallIglooTouch(TouchTracker touch) {
    if (isPhase("icebergZoom")) { advancePhase(true); }
    advancePhase(true);
  }
  public void onZoomedIglooTouch(TouchTracker touch) {
  }
  /**
   * A release only counts once icebergWait has lasted more than 150, so an early touch cannot skip
   * the wait.
   */
  public void onIcebergTouchRelease() {
    if (isPhase("icebergWait") && getPhaseAge() > 150) {
      advancePhase();
    }
  }

  /**
   * initInflate runs only when the level is at 0. Touching again while the ball is still deflating
   * resumes without re-initializing.
   */
  private void onBallTouch(TouchTracker touch) {
    if (!_inflating) {
      deactivateLabel("igloo");
      _inflating = true;
      Globals.fireSound("ball.inflate");
      if (_inflateCounter.currVal == 0) { _ballToss.initInflate(); }
    }
  }

  private void onBallRelease(TouchTracker touch) {
    if (_inflating) {
      Globals.fireSound("ball.deflate");
      _inflating = false;
    }
  }

  /**
   * Phase order: letter, icebergIntro (120), icebergWait, icebergZoom (1200), iceberg, iglooZoom
   * (60), igloo. The static phases last until something advances them, and the one-argument step
   * methods receive the phase fraction.
   */
  @Override protected void initPhases() {
    super.initPhases();

    addStaticPhase("letter", null, new Invoker(this, "stepJustLetter", false, 0), null);

    addPhase("icebergIntro", 120, new Invoker(this, "initIcebergIntro", false, 0), new Invoker(this, "stepIcebergIntro", false, 1), null, true);
    addStaticPhase("icebergWait", null, new Invoker(this, "stepIcebergWait", false, 0), null);
    addPhase("icebergZoom", 1200, new Invoker(this, "initIcebergZoom", false, 0), new Invoker(this, "stepIcebergZoom", false, 1), null, true);
    addStaticPhase("iceberg", null, new Invoker(this, "stepIcebergPause", false, 0), null);

    addPhase("iglooZoom", 60, new Invoker(this, "initIglooZoom", false, 0), new Invoker(this, "stepIglooZoom", false, 1), new Invoker(this, "endIglooZoom", false, 0), true);
    addStaticPhase("igloo", new Invoker(this, "initIglooPause", false, 0), new Invoker(this, "stepIglooPause", false, 0), null);
  }

  /**
   * Returns null while bookmarking. The iceberg label depends on being in icebergWait, the igloo
   * label on the closed igloo phase, and the inside label on the igloo being open with the
   * iglooOpen counter having completed.
   */
  @Override protected LabelCondition getLabelCondition(String lblName, boolean lblShown) {
    if (_bookmarking) { return null; }
    if (Globals.stringsAreEqual(lblName, "iceberg")) {
      return new LabelCondition((isPhase("icebergWait") ? 1 : 0), 30);
    } else if (Globals.stringsAreEqual(lblName, "igloo")) {
      return new LabelCondition((isPhase("igloo") && !_iglooIsOpened ? 1 : 0), 0);
    } else if (Globals.stringsAreEqual(lblName, "inside")) {
      if (_iglooIsOpened && stepCounterToComplete("iglooOpen", 30)) {
        return new LabelCondition((_iglooIsOpened ? 1 : 0), 0);
      }
    }
    return null;
  }

  /**
   * Complete once the inflate label has been shown, the ball is not held, and the 120-count
   * counter finishes.
   */
  @Override public boolean stepModuleComplete() {
    return labelShown("inflate") && !_inflating && stepCounterToComplete("moduleComplete", 120);
  }

  @Override public void step() {
    super.step();
    stepTouchViewSphere();
    stepPhase();
  }

  private void stepJustLetter() {
    stepLetter();
  }

  private void initIcebergIntro() {
    _letter.setVisible(false);
    iceberg.setVisible(true);
    iceberg.setTouchActive(true);
    Globals.fireSound("iceberg.transform");
  }
  private void stepIcebergIntro(double frac) {
    stepIceberg(Curves.scurve(frac) * maxWaterLevel);
  }


  /**
   * Updates and renders the iceberg, then reorders the display list. When the surface facing is 1,
   * the iceberg moves down to the small igloo's index. Otherwise, the igloo moves down to the
   * iceberg's index. This flips the pair's stacking with the facing.
   */
  private void stepIceberg(double waterLevel) {
    iceberg.setWaterLevel(waterLevel);
    iceberg.step();
    iceberg.locate();
    iceberg.customRender(_finalViewTransform);

    if (iceberg.getSurfaceFacing() == 1) {
      if (_defaultContent.getChildIndex(iceberg) > _defaultContent.getChildIndex(submergibleIgloo)) {
        _defaultContent.setChildIndex(iceberg, _defaultContent.getChildIndex(submergibleIgloo));
      }
    } else {
      if (_defaultContent.getChildIndex(iceberg) < _defaultContent.getChildIndex(submergibleIgloo)) {
        _defaultContent.setChildIndex(submergibleIgloo, _defaultContent.getChildIndex(iceberg));
      }
    }
  }
  private void stepIcebergWait() {
    stepIceberg(maxWaterLevel);
  }

  private void initIcebergZoom() {
    submergibleIgloo.setVisible(true);
    smallIglooTouchHandler.activate();
    Globals.fireSound("igloo.appear");
  }

  /**
   * Blends from the default pose to the icebergZoom pose, while the small igloo's scale eases out
   * over the pop counter's 20 steps.
   */
  private void stepIcebergZoom(double frac) {
    setPoseBlend(Curves.scurve(frac), getPose("default"), getPose("icebergZoom"));
    iglooPopCounter.step();
    submergibleIgloo.setScale(Curves.easeOut(iglooPopCounter.getProg()));
    stepIceberg(maxWaterLevel);
    stepSubmergibleIgloo(maxWaterLevel);
  }

  /**
   * Puts the small igloo on the iceberg surface with its tilt inserted. Its surface z is the
   * content anchor's z plus the water level, so for 170 that is pz + 170.
   */
  private void stepSubmergibleIgloo(double waterLevel) {
    ThreeDeeTransform floorTrans = getIcebergFloorTrans();
    ThreeDeeTransform iglooTrans = getIglooTransform();
    floorTrans.insertTransform(iglooTrans);
    submergibleIgloo.customLocate(floorTrans);
    submergibleIgloo.setSurfaceZ(_contentAnchorPoint.pz + waterLevel);
    submergibleIgloo.customRender(floorTrans);
  }

  private ThreeDeeTransform getIcebergFloorTrans() {
    ThreeDeeTransform trans = iceberg.surfaceTransform.cloneThis();

    return trans;
  }

  private void stepIcebergPause() {
    stepIceberg(maxWaterLevel);
    stepSubmergibleIgloo(maxWaterLevel);
  }

  private void initIglooZoom() {
    submergibleIgloo.setVisible(true);
    // Captures the current pose so the zoom starts from wherever the iceberg phases left the view.
    initZoomPose = _poseData.copy();
    iceberg.setTouchActive(false);
    smallIglooTouchHandler.deactivate();
    Globals.fireSound("igloo.zoom");
  }

  private void stepIglooZoom(double frac) {
    throttleTouchViewSphere(IGLOO_VIEW_THROTTLE * frac);

    setPoseBlend(Curves.scurve(frac), initZoomPose, getPose("iglooZoom"));

    // For the first 75% of the zoom, the iceberg fades toward the background and loses
    // flexibility; for example, frac 0.3 gives fadeFrac 0.4. After that it is located, flattened
    // to flexibility 0, and hidden.
    final double fadeCutoff = 0.75;
    // Counter-rotates the iceberg by the small igloo's angles. Since the igloo has AY 10 and AZ
    // -10, at frac 1 the iceberg reaches AY -10 and AZ 10.
    iceberg.setAY(-submergibleIgloo.getAY() * Curves.scurve(frac));
    iceberg.setAZ(-submergibleIgloo.getAZ() * Curves.scurve(frac));
    if (frac < fadeCutoff) {
      double fadeFrac = frac / fadeCutoff;
      setIcebergFade(Curves.easeOut(fadeFrac));
      iceberg.setFlexibility(1 - Curves.easeOut(fadeFrac));

      stepIceberg(maxWaterLevel);

      // Moves the small igloo's live palette from igloo.small toward the brick-tinted igloo.large
      // copy built in makeIgloo.
      Palette.blendPalettes(getPalette("igloo.small"), iglooPaletteTintedForZoom, iglooPalette, Curves.easeOut(fadeFrac));
      submergibleIgloo.setPalette(iglooPalette);
    } else {
      iceberg.locate();
      iceberg.setFlexibility(0);
      iceberg.updateSpine(_finalViewTransform);
      iceberg.setVisible(false);
    }

    stepSubmergibleIgloo(maxWaterLevel);

    // Eases the hinge offset onto the small igloo's anchor, where the openable igloo is placed
    // next.
    setHingeOffsetToPointWithOffset(submergibleIgloo.anchorPoint, Curves.easeOut(frac));
  }
  private void endIglooZoom() {
  }
  private void initIglooPause() {
    iceberg.setVisible(false);
    submergibleIgloo.setVisible(false);
    deactivateLabel("iceberg");
    openableIgloo.setVisible(true);
    // Subtracts the content anchor from the small igloo's anchor and maps the result back through
    // the inverse view transform. This gives the spot, in content coordinates, where the openable
    // igloo replaces it.
    Point3d transPt = _finalViewTransform.getReverseTransform().getValuesFromPoint(Point3d.subtract(submergibleIgloo.anchorPoint.pPoint(), _contentAnchorPoint.pPoint()));
    openableIgloo.setCoords(transPt.x, transPt.y, transPt.z);
    openableIgloo.customLocate(_finalViewTransform);
    setHingeOffsetToPointWithOffset(openableIgloo.anchorPoint, 1);
  }
  private void stepIglooPause() {
    updateLetterViewTransform();
    double lastVal = _inflateCounter.currVal;
    // The velocity counter moves +10 per frame while held and -1 otherwise, so holding drives it
    // up fast and releasing drains it slowly.
    _inflateVelCounter.step((_inflating ? 10 : -1));
    // The level moves by twice the velocity progress minus 1, from -1 to +1 per frame. At velocity
    // progress 0.5 the level holds, so after a release it keeps rising briefly before falling.
    _inflateCounter.step(_inflateVelCounter.getProg() * 2 - 1);
    _inflateFadeCounter.step((_inflating || labelIsActive("inflate") ? 1 : -1));
    // endInflate fires only on the frame the level drops from positive to exactly 0.
    if (lastVal > 0 && _inflateCounter.currVal == 0) {
      _ballToss.endInflate();
    }

    // While any inflation remains, stepInflate runs, and it calls stepOpenableIgloo itself.
    if (_inflateCounter.currVal > 0) {
      stepInflate(_finalViewTransform);
    } else {
      stepOpenableIgloo(_finalViewTransform);
    }

    if (labelShowing("inflate")) {
      // Drops the inflate label once the igloo is closed past halfway.
      if (openableIgloo.getTransformProg() < 0.5) { deactivateLabel("inflate"); }
    }

    _ballTouchHandler.setActive(_iglooIsOpened);
    // The igloo cannot be opened or closed while the ball is being inflated.
    openableIgloo.setTouchActive(!_inflating);
  }

  private void stepOpenableIgloo(ThreeDeeTransform viewTrans) {
    openableIgloo.step();
    double transProg = Curves.scurve(openableIgloo.getTransformProg());
    if (_inflateCounter.currVal > 0) {
      // While inflated, the pose follows the inflate level between insideZoom and inflateZoom.
      // Otherwise it follows how far the igloo is open, between iglooZoom and insideZoom.
      setPoseBlend(Curves.scurve(_inflateCounter.getProg()), getPose("insideZoom"), getPose("inflateZoom"));
    } else {
      setPoseBlend(transProg, getPose("iglooZoom"), getPose("insideZoom"));
    }

    // The 0.9 threshold applies to the s-curved progress, not to the raw transform progress.
    _iglooIsOpened = (transProg > 0.9);
    if (_iglooIsOpened) { raiseFlag("iglooHasBeenOpened"); }

    ThreeDeeTransform iglooTrans = new ThreeDeeTransform();
    processOpenableIglooTransform(iglooTrans);

    // The raw open fraction drives two tilts. Fully open adds -0.22π about Z before the view
    // transform and -0.0625π about X after it.
    double openFrac = openableIgloo.getTransformProg();
    iglooTrans.pushRotation(Globals.roteZ(-Math.PI * 0.22 * openFrac));
    iglooTrans.pushTransform(viewTrans);
    iglooTrans.pushRotation(Globals.roteX(-Math.PI * 0.0625 * openFrac));

    openableIgloo.customRender(iglooTrans);
    _ballToss.step(openFrac);
    _ballToss.customRender(iglooTrans);
  }

  private void stepInflate(ThreeDeeTransform viewTrans) {
    double inflateProg = _inflateCounter.getProg();
    // The hinged section fades toward the background as the level grows.
    openableIgloo.setHingedSectionFade(inflateProg, _bgColor);
    _ballToss.setInflate(inflateProg);

    // The ball follows the touch's relative coordinates only while its handler is engaged.
    if (_ballTouchHandler.isEngaged()) {
      _ballToss.setDragOffset(_ballTouchHandler.getRelativeCoords());
    } else {
      _ballToss.setDragOffset(Point2d.getTempPoint());
    }

    if (_inflateCounter.getIsComplete()) {
      activateLabel("inflate", 15);
    }

    stepOpenableIgloo(viewTrans);
  }

  private ThreeDeeTransform getIglooTransform() {
    ThreeDeeTransform iglooTrans = new ThreeDeeTransform();
    // Fixed tilt of π/11 about X plus iglooRote, which initialization sets to 0.
    iglooTrans.pushRotation(Globals.roteX(Math.PI / 11 + iglooRote));

    return iglooTrans;
  }

  /**
   * Combines the iceberg surface adjustment, a quarter turn about Y and the igloo tilt into the
   * caller's transform.
   */
  protected void processOpenableIglooTransform(ThreeDeeTransform trans) {
    iceberg.modifyTransformForSurface(trans);
    trans.insertRotation(Globals.roteY(Math.PI * 0.5));
    trans.insertTransform(getIglooTransform());
  }

  private void makeIceberg() {
    BezierGroup icebergGroup = getBezierGroup("I_iceberg");

    // Makes a copy of the iceberg group in the same state and straightens it into an I. It uses
    // the second source point of the letter's first path as the corner and the default pose
    // thickness.
    BezierGroup iGroup = BezierGroup.getEmptyGroupBasedOn(icebergGroup);
    iGroup.matchState(icebergGroup);
    straightenToI(iGroup, _letterBezierGroup.getFirstPath().getSourcePoints().get(1), getPose("default").thickness);

    // Height is the negated y of the letter path's second point, so a point at y = -200 gives 200.
    double iHeight = -_letterBezierGroup.getFirstPath().getPoint(1).y;

    iceberg = new Iceberg(_contentAnchorPoint, icebergGroup, iGroup, iHeight, new Invoker(this, "onIcebergTouchRelease", false, 0));
    iceberg.setColors(getColor("letter.face"), getColor("letter.side"), _bgColor, WATER_BLEND_FRAC);
    iceberg.setVisible(false);
    _defaultContent.addFgClip(iceberg);
  }

  private void makeIgloo() {
    // iglooPalette is a working copy that stepIglooZoom overwrites. The anti palette is every
    // small color blended 65% toward the background, and the tinted copy gets only its brick
    // colors shifted.
    iglooPalette = getPalette("igloo.small").copy();
    iglooAntiPalette = iglooPalette.copy();
    iglooPaletteTintedForZoom = getPalette("igloo.large").copy();

    Palette brickColors = iglooPaletteTintedForZoom.getPalette("brick");
    CustomArray<String> brickPaths = brickColors.getAllPathsWithin();
    for (int i = 0, iLen = brickPaths.getLength(); i < iLen; i++) {
      String path = brickPaths.get(i);
      brickColors.replaceColor(path, ColorTools.blend(brickColors.getColor(path), IGLOO_TINT_COLOR, OUTER_IGLOO_TINT_FRAC));
    }

    CustomArray<String> allPaths = iglooAntiPalette.getAllPathsWithin();
    for (int i = 0, iLen = allPaths.getLength(); i < iLen; i++) {
      String path = allPaths.get(i);

      iglooAntiPalette.replaceColor(path, ColorTools.blend(iglooPalette.getColor(path), _bgColor, WATER_BLEND_FRAC));
    }

    // Anchored to the iceberg's surface anchor, which is why the iceberg must exist first.
    submergibleIgloo = new IglooSubmerged(iceberg.surfaceAnchor);
    submergibleIgloo.setPalette(iglooPalette);
    submergibleIgloo.setAntiPalette(iglooAntiPalette);
    _defaultContent.addFgClip(submergibleIgloo);
    // Both igloos get the same AZ -10 and AY 10, which stepIglooZoom mirrors on the iceberg.
    submergibleIgloo.setAZ(-10);
    submergibleIgloo.setAY(10.0);
    submergibleIgloo.setVisible(false);

    openableIgloo = new IglooComplex(_contentAnchorPoint, new Invoker(this, "onIglooShut", false, 0));
    openableIgloo.setPaletteWithTint(getPalette("igloo.large"), IGLOO_TINT_COLOR);
    _defaultContent.addFgClip(openableIgloo);
    openableIgloo.setAZ(-10);
    openableIgloo.setAY(10.0);
    openableIgloo.setVisible(false);
  }

  /**
   * Called when the openable igloo shuts, so the ball toss restarts from its closed state.
   */
  private void onIglooShut() {
    _ballToss.resetOnClose();
  }

  /**
   * Flattens both profile paths. Every yPath point's y becomes half the thickness, negated, and
   * every zPath point's y becomes the corner's x distance, negated. For thickness 20 that is y =
   * -10; each point also gets angle 0 and length 1.
   */
  private void straightenToI(BezierGroup bezGroup, BezierPathPoint iCorner, double iThick) {
    BezierPath yBezier = bezGroup.getPath("yPath");
    BezierPath zBezier = bezGroup.getPath("zPath");
    double iWidth = Math.abs(iCorner.x);

    CustomArray<BezierPathPoint> yPoints = yBezier.getSourcePoints();
    for (int i = 0, iLen = yPoints.getLength(); i < iLen; i++) {
      BezierPathPoint yPoint = yPoints.get(i);
      yPoint.y = -iThick / 2;
      yPoint.setBezierAngle(0);
      yPoint.setBezierLength(1);
    }

    CustomArray<BezierPathPoint> zPoints = zBezier.getSourcePoints();
    for (int i = 0, iLen = zPoints.getLength(); i < iLen; i++) {
      BezierPathPoint zPoint = zPoints.get(i);
      zPoint.y = -iWidth;
      zPoint.setBezierAngle(0);
      zPoint.setBezierLength(1);
    }
  }

  /**
   * frac 0 keeps the letter face and side colors, and frac 1 turns both into the background color.
   */
  private void setIcebergFade(double frac) {
    iceberg.setColors(ColorTools.blend(getColor("letter.face"), _bgColor, frac), ColorTools.blend(getColor("letter.side"), _bgColor, frac), _bgColor, WATER_BLEND_FRAC);
  }

  @Override public void initBookmarks() {
    super.initBookmarks();

    addBookmark("iglooBookmark", new Invoker(this, "skipToIgloo", false, 0));
    addBookmark("insideBookmark", new Invoker(this, "skipToInside", false, 0));
  }

  /**
   * Starting from the letter phase, one pass of the loop advances six times to reach igloo,
   * running each phase's init and final step with frac 1 so the state matches a normal run.
   */
  private void skipToIgloo() {
    _letter.setVisible(false);
    while (!isPhase("igloo")) {
      advancePhase(true);
      initIcebergIntro();
      stepIcebergIntro(1);

      advancePhase(true);
      stepIcebergWait();

      advancePhase(true);
      initIcebergZoom();
      stepIcebergZoom(1);

      advancePhase(true);
      stepIcebergPause();

      advancePhase(true);
      initIglooZoom();
      stepIglooZoom(1);
      endIglooZoom();

      advancePhase(true);
      initIglooPause();
    }
    killLabel("igloo");
  }

  /**
   * Forces the igloo's open transform to completion after jumping to the igloo phase.
   */
  private void skipToInside() {
    skipToIgloo();
    openableIgloo.setTransformComplete();
  }
}
