/*
 * Runs the W letter module as four phases in order: letter, wagon, walrus and waves. Wagon, walrus
 * and waves each have init, step and end hooks registered through Invoker by method name.
 * initBehaviors builds the shared pieces once: wave hills, wagon, letter shadow, wheel shadow
 * mask, walrus head and tail, view tracker and floor specks. Each phase's init method moves these
 * pieces between display layers. On every frame of those phases the wagon steps first and reports
 * the letter's position and angle. The view tracker follows that x and updates offsetX, which then
 * shifts the letter, wagon, shadow, specks, hills and walrus parts alike.
 */
package com.melneria.metamorphabet.mirror.Letters.W;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.W.wagon.W_letterShadow;
import com.melneria.metamorphabet.mirror.Letters.W.wagon.WagonWheel;
import com.melneria.metamorphabet.mirror.Letters.W.walrus.WalrusHeadHandler;
import com.melneria.metamorphabet.mirror.Letters.W.walrus.WalrusTailHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSectionSkeleton;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeFloorSpecklesSlideX;
import com.melneria.metamorphabet.mirror.shared.util.DualBufferViewTracker;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_W extends LetterModule{
	
  private WagonHandler _wagonHandler;
  private WaveHillsHandler _waveHillHandler;
  private W_letterShadow _letterShadow;
  private ThreeDeeLooseShape _wagonWheelShadowMask;
  
  private WalrusHeadHandler _walrusHeadHandler;
  private WalrusTailHandler _walrusTailHandler;
  /**
   * Side shapes of the main section between labelled points; initWalrus moves them into background
   * clips, and the walrus intro recolours them.
   */
  private CustomArray<ThreeDeeLooseShape> letterHeadSides,
                                          letterTailSides;
  
  /**
   * LETTER_WAGON_LIFT is both the wagon's vertical lift and the smallest model wheel radius
   * allowed during the wagon intro; the two buffers are the view tracker's inner and outer zones.
   */
  private final static double LETTER_WAGON_LIFT = 40,
                              VIEW_TRACK_BUFFER_INNER = 200,
                              VIEW_TRACK_BUFFER_OUTER = 1000;
  private DualBufferViewTracker _viewTracker;
  private ThreeDeeFloorSpecklesSlideX _floorSpecks;
  
  /**
   * Filled once from the walrus label's base position; X is stored as an absolute value so
   * getLabelCondition can pick its side by sign.
   */
  private double WALRUS_LABEL_OFFSET_X,
                 WALRUS_LABEL_OFFSET_Y;
  
  /**
   * Negated view tracker position, recomputed in stepViewAndLetter and passed to every renderer so
   * the whole scene slides with the wagon.
   */
  double offsetX;
  final double VIEW_TRACKER_DRAG;
  
  public $_W(){
    VIEW_TRACKER_DRAG = 0.975;
    // Initializes only when the object is exactly $_W, so a subclass can run its own
    // initialization instead of this one.
    if (getClass() == $_W.class) {initialize$_W();}
  }
  public void ifTesting(){
    TEST_MODE = true;
  }
  protected void initialize$_W(){
    super.initializeLetterModule();
  }
  
  public void initBehaviors(){
    super.initBehaviors();
    
    initTouchViewSphere();
    activateLetterTouch();
    
    initPhases();
    
    // Two calls to the same label lookup: the absolute x value is kept for mirroring, and y is
    // kept with its sign.
    WALRUS_LABEL_OFFSET_X = Math.abs(_labelManager.getLabelBasePos("walrus").x);
    WALRUS_LABEL_OFFSET_Y = _labelManager.getLabelBasePos("walrus").y;
    
    // Worked numbers: 15 rows of width 80 give a totalHillW of 1200; numHiddenRows (5) is passed
    // to the hills as well.
    double segW = 80;
    int numRows = 15,
        numHiddenRows = 5;
    double totalHillW = segW * numRows;
    
    LetterPose wavesPose = getPose("waves");
    double waveZoom = wavesPose.zoom,
           waveLength = FrameBounds.width / waveZoom;
    // 1.5 segments minus half the letter thickness plus 15; with a thickness of 60 this is 120 -
    // 45 = 75.
    double wheelOffset = segW * 1.5 - (_poseData.thickness / 2 + 15);
    _waveHillHandler = new WaveHillsHandler(_contentAnchorPoint, waveLength, totalHillW, numRows, numHiddenRows, _palette.getColor("wave.stripe.a"), _palette.getColor("wave.stripe.b"));
    // The wagon handler is given the wave hills handler, so the hills must be built first.
    _wagonHandler = new WagonHandler(_contentAnchorPoint, _letter, _poseData.thickness, wheelOffset, _palette.getPalette("wheel"), _palette.getColor("letter.side"), _waveHillHandler);
    
    DisplayLetterSectionSkeleton letterSkeleton = _letter.getSection("main").skeleton;
    // The shadow width is the x distance between main-skeleton front points with source indices 1
    // and 5.
    double shadowW = letterSkeleton.getFrontPointBySourceIndex(5).x - letterSkeleton.getFrontPointBySourceIndex(1).x;
    _letterShadow = new W_letterShadow(_contentAnchorPoint, shadowW, _palette.getColor("shadow"), this);
    // The shadow thickness matches the distance between the wagon's outer rims, and stepWagon
    // refreshes it while the wheels grow.
    _letterShadow.setThickness(_wagonHandler.getWidthBetweenOuterRims());
    
    // Built from the letter's front points; initWagon makes it the texture mask of the wheel
    // shadow layer.
    _wagonWheelShadowMask = new ThreeDeeLooseShape(_letter.getSection("main").skeleton.getFrontPoints());
    
    _walrusHeadHandler = new WalrusHeadHandler(_contentAnchorPoint, _letter.getSection("main"), _palette.getPalette("walrus"));
    _walrusTailHandler = new WalrusTailHandler(_contentAnchorPoint, _letter.getSection("main"), _poseData.thickness, _palette.getPalette("walrus"));
    
    _viewTracker = new DualBufferViewTracker(VIEW_TRACK_BUFFER_INNER, VIEW_TRACK_BUFFER_OUTER, 90, 0.003, VIEW_TRACKER_DRAG, 10);
    
    _floorSpecks = new ThreeDeeFloorSpecklesSlideX(_contentAnchorPoint, 10, 1000, _palette.getColor("speck"));
    
    
    offsetX = 0;
    
  }
  /**
   * Delegates to the wave hills so objects holding this module can sample the hill height at a
   * point.
   */
  public double hillShadowZFunc(double xVal, double yVal){
    return _waveHillHandler.getZAtCoords(xVal, yVal);
  }
  protected void initPhases(){
    super.initPhases();
    // The letter phase has no hooks: step() drives the letter itself, and onLetterPress advances
    // out of this phase.
    addStaticPhase("letter", null, null, null);
    addStaticPhase("wagon", new Invoker(this, "initWagon", false, 0), new Invoker(this, "stepWagon", false, 0), new Invoker(this,"endWagon", false, 0));
    addStaticPhase("walrus", new Invoker(this, "initWalrus", false, 0), new Invoker(this, "stepWalrus", false, 0), new Invoker(this,"endWalrus", false, 0));
    addStaticPhase("waves", new Invoker(this, "initWaves", false, 0), new Invoker(this, "stepWaves", false, 0), new Invoker(this,"endWaves", false, 0));
  }
  
  private void initWagon(){
    
    _letter.setVisible(true);
    // The letter leaves the default content and is re-added as a background clip of the wagon's
    // fore layer.
    _defaultContent.removePart(_letter);
    
    _wagonHandler.foreLayer.addBgClip(_letterShadow);
    _wagonHandler.foreLayer.addBgClip(_letter);
    
    _wagonHandler.foreLayer.addBgClip(_wagonWheelShadowMask);
    _wagonHandler.foreLayer.addBgClip(_wagonHandler.wheelShadowLayer);
    
    _defaultContent.addBgClip(_floorSpecks);
    
    _defaultContent.addBgClip(_wagonHandler.aftLayer);
    _defaultContent.addFgClip(_wagonHandler.foreLayer);
    // The wheel shadow layer is textured through the mask made from the letter's front outline.
    MaskBridge.setTextureMask(_wagonHandler.wheelShadowLayer, _wagonWheelShadowMask);
    _letter.disableTouches(false);
    // Pushes the letter back by 190 in Z; initWalrus passes the same -190 to the tail handler.
    _letter.adjustCenterZ(-190);
    _defaultContent.addBgClip(_labelManager.removeLabelObject("wagon"));
    updateViewTrackerRangeToStage(0.8, 0.25);
    
    _wagonHandler.setTouchActive(true);
    // The lift and the starting wheel radius are the same 40, so the growing wheels start at the
    // lift height.
    _wagonHandler.setPosY(LETTER_WAGON_LIFT);
    _wagonHandler.setModelWheelRad(LETTER_WAGON_LIFT);
    
    Globals.fireSound("wagon.intro");
  }
  private void updateViewTrackerRangeToStage(double outerFrac, double innerFrac){
    // The range is half the frame width divided by the anchor depth, times a fraction; for
    // example, width 1000 and depth 2 with 0.8 give 200.
    _viewTracker.setOuterRange(FrameBounds.width / 2 / _contentAnchorPoint.depth * outerFrac);
    _viewTracker.setInnerRange(FrameBounds.width / 2 / _contentAnchorPoint.depth * innerFrac);
  }
  private void stepWagon(){
    
    if (!counterComplete("wagonIntro")){
      // The intro lasts 45 frames; the pose, specks, shadow fade, wheel growth and view-sphere
      // throttle all follow this progress.
      double introProg = stepCounter("wagonIntro", 45);
      setPoseBlend(Curves.scurve(introProg), getPose("default"), getPose("wagon"));
      double wheelGrowProg = Curves.easeOut(introProg);
      _floorSpecks.alpha = introProg;
      
      _letterShadow.setFadeIn(introProg);
      
      _wagonHandler.setIntroProg(wheelGrowProg);
      double wheelRad = WagonWheel.outerR * wheelGrowProg;
      // Floor friction stays low (0.1) until the eased wheel radius passes the 40-unit lift, then
      // becomes full (1).
      if (wheelRad > LETTER_WAGON_LIFT){
        _wagonHandler.setFloorFrictionFactor(1);
      } else {
        _wagonHandler.setFloorFrictionFactor(0.1);
      }
      // The max keeps the model radius at 40 or more while the real wheel radius grows from zero.
      _wagonHandler.setModelWheelRad(Globals.max(LETTER_WAGON_LIFT,wheelRad));
      _letterShadow.setThickness(_wagonHandler.getWidthBetweenOuterRims());
      
      throttleTouchViewSphere(Globals.blendFloats(1, 0.5, introProg));
    } else {
      // The zoom toward the walrus pose starts only after the wagon has been released and is on
      // the ground.
      if (_wagonHandler.hasBeenReleased() && _wagonHandler.onGround()){
        raiseFlag("kickOffZoom");
      }
      if (checkFlag("kickOffZoom")){
        // This 360-frame counter also gates checkPhaseAdvance for the wagon phase.
        double zoomProg = Curves.scurve(stepCounter("wagonTimeout", 360));
        setPoseBlend(zoomProg, getPose("wagon"), getPose("walrus"));
      }
    }
    // Order matters: the wagon steps before its pose is read, and the view and letter update
    // offsetX before rendering uses it.
    _wagonHandler.step();
    PointAnglePair posAng = _wagonHandler.getLetterPosAng();
    stepViewAndLetter(posAng);
    renderWagon(posAng);
    stepAndRenderSpecks();
  }
  private void stepAndRenderSpecks(){
    _floorSpecks.step(offsetX);
    _floorSpecks.updateRender(_finalViewTransform);
  }
  private void renderWagon(PointAnglePair posAng){
    _wagonHandler.setAX(offsetX);
    // Because both factors are negative, the shadow sits at the letter x plus 310·sin(angle); at
    // angle 0 it lies under the letter.
    _letterShadow.setAX(posAng.pt.x - Math.sin(posAng.ang) * -310);
    ThreeDeeTransform letterTrans = getLetterTotalTransform();
    _wagonHandler.customLocate(_finalViewTransform);
    _wagonHandler.updateRender(_finalViewTransform, letterTrans);
    _letterShadow.customLocate(_finalViewTransform);
    _letterShadow.updateRender(_finalViewTransform, Math.cos(posAng.ang), offsetX);
    // The mask is redrawn every frame after the letter has moved, so the wheel shadow follows it.
    _wagonWheelShadowMask.drawShape(true);
  }
  private void endWagon(){
    
  }
  
  private void initWalrus(){
    _letter.setVisible(true);
    _floorSpecks.alpha = 1;
    _walrusHeadHandler.onFormUpdate();
    _walrusTailHandler.onFormUpdate(-190);
    _wagonHandler.setModelWheelRad(WagonWheel.outerR);
    
    // Hit forms are the head's forms, then the letter, then the tail's forms; the wagon handler
    // receives them as its touch forms.
    CustomArray<DisplayLetter> hitForms = Globals.copyArray(_walrusHeadHandler.getHitForms());
    hitForms.push(_letter);
    ShortCuts.addItemsToArray(hitForms, _walrusTailHandler.getHitForms());
    _wagonHandler.replaceTouchForms(hitForms, _letter);
    
    // Each head side shape is moved from the letter's parts into a background clip before the head
    // handler is added; the tail sides get the same treatment below.
    letterHeadSides = _letter.getSection("main").getSideShapesBetweenPointsByLabel("upperLeftOuter", "upperLeftInner");
    int subInd,
        subN = letterHeadSides.getLength();
    for (subInd = 0; subInd < subN; subInd++){
      ThreeDeeLooseShape headSide = letterHeadSides.get(subInd);
      _letter.removePart(headSide);
      _letter.addBgClip(headSide);
    }
    _letter.addBgClip(_walrusHeadHandler);
    letterTailSides = _letter.getSection("main").getSideShapesBetweenPointsByLabel("upperRightInner", "upperRightOuter");
    subN = letterTailSides.getLength();
    for (subInd = 0; subInd < subN; subInd++){
      ThreeDeeLooseShape tailSide = letterTailSides.get(subInd);
      _letter.removePart(tailSide);
      _letter.addBgClip(tailSide);
    }
    _letter.addBgClip(_walrusTailHandler);
    // Depths are refreshed after the reparenting above.
    _letter.updateDepths();
    
    _defaultContent.addFgClip(_walrusHeadHandler.outerShell);
    updateViewTrackerRangeToStage(0.8, 0.25);
    Globals.fireSound("walrus.intro");
  }
  private void stepViewAndLetter(PointAnglePair posAng){
    // The tracker follows the letter x and is told whether the wagon is free of dragging.
    _viewTracker.step(posAng.pt.x, !_wagonHandler.isDragging());
    // The negated tracker position keeps the letter near centre; for example, letter x 500 with
    // tracker 480 draws the letter at 20.
    offsetX = -_viewTracker.getPos();
    // The wagon's y becomes the letter's Z shift.
    _letter.shiftZ(posAng.pt.y);
    _letter.shiftX(posAng.pt.x + offsetX);
    stepLetter();
  }
  private void stepWalrus(){
    if (!counterComplete("walrusIntro")){
      double introProg = stepCounter("walrusIntro", 60);
      // The head runs over the first 70% of the intro and the tail over the last 70%; at 0.5 the
      // head is about 0.714 and the tail about 0.286.
      double headProg = Globals.zeroToOne(introProg / 0.7);
      double tailProg = Globals.zeroToOne((introProg - 0.3) / 0.7);
      _walrusHeadHandler.setIntroProg(Curves.easeOut(headProg));
      _walrusTailHandler.setIntroProg(Curves.easeOut(tailProg));
      // Side colours blend from the letter side colour to the hole colour as each part's progress
      // rises.
      int headSideColr = ColorTools.blend(getColor("letter.side"), getColor("letterHole"), headProg);
      int subInd,
          subN = letterHeadSides.getLength();
      for (subInd = 0; subInd < subN; subInd++){
        ThreeDeeLooseShape headSide = letterHeadSides.get(subInd);
        headSide.setColor(headSideColr);
      }
      int tailSideColr = ColorTools.blend(getColor("letter.side"), getColor("letterHole"), tailProg);
      subN = letterTailSides.getLength();
      for (subInd = 0; subInd < subN; subInd++){
        ThreeDeeLooseShape tailSide = letterTailSides.get(subInd);
        tailSide.setColor(tailSideColr);
      }
      setLetterFormBlend(Curves.easeOut(headProg),getLetterShape("default"), getLetterShape("walrus"));
    }
    // After 300 frames a 150-frame view shift blends the walrus pose into the waves pose,
    // throttles the view sphere down and widens the outer range from 0.8 to 1.
    if (stepCounterToComplete("walrusTimeOut", 300)){
      double viewShift = stepCounter("walrusToWaveViewShift", 150);
      setPoseBlend(Curves.scurve(viewShift), getPose("walrus"), getPose("waves"));
      throttleTouchViewSphere(1 - viewShift);
      // The specks fade only over the last quarter of the shift; at 0.875 the alpha is 1 - 0.5 =
      // 0.5.
      _floorSpecks.alpha = 1 - Globals.zeroToOne((viewShift - 0.75) * 4);
      updateViewTrackerRangeToStage(Globals.blendFloats(0.8, 1, viewShift), 0.25);
      boolean totalTimeOut = counterComplete("walrusToWaveViewShift");
      // Because counterComplete("walrusToWaveViewShift") is required by the final operand, the
      // phase advances only after the view shift has finished.
      if ((totalTimeOut || (_walrusHeadHandler.hasBeenTouched() && _walrusTailHandler.hasBeenTouched())) && counterComplete("walrusToWaveViewShift")){
        // Returns at once, so this frame does not step or render the wagon or walrus.
        advancePhase(true);
        return;
      }
    }
    _wagonHandler.step();
    PointAnglePair posAng = _wagonHandler.getLetterPosAng();
    stepViewAndLetter(posAng);
    renderWagon(posAng);
    stepWalrusHeadAndTail(posAng);
    stepAndRenderSpecks();
  }
  private void stepWalrusHeadAndTail(PointAnglePair posAng){
    // Walrus touches are checked only after the 60-frame intro has completed.
    if (counterComplete("walrusIntro")){
      TouchHandler touchHandler = _wagonHandler.getTouchHandler();
      CustomArray<TouchTracker> touches = touchHandler.getAllTrackers();
      _walrusHeadHandler.checkTouch(touches);
      _walrusTailHandler.checkTouch(touches);
    }
    // The head is placed at the shifted letter x and uses the wagon y as its Z; the tail only
    // receives the offset.
    _walrusHeadHandler.setCoords(posAng.pt.x + offsetX, 0, posAng.pt.y);
    _walrusTailHandler.setAX(offsetX);
    _walrusHeadHandler.step(posAng);
    _walrusTailHandler.step(posAng);
    _walrusHeadHandler.customLocate(_finalViewTransform);
    _walrusHeadHandler.customRender(_finalViewTransform);
    _walrusTailHandler.customLocate(_finalViewTransform);
    _walrusTailHandler.customRender(_finalViewTransform);
  }
  private void endWalrus(){
    // The specks are removed when the walrus phase ends, after fading out during the view shift.
    _defaultContent.removeChild(_floorSpecks);
  }

  private void initWaves(){
    setCurrPose(getPose("waves"));
    _defaultContent.addBgClip(_waveHillHandler);
    // Both wagon layers leave the default content and are inserted into hill layers 9 and 7, so
    // the wagon draws between the hill rows.
    _defaultContent.removePart(_wagonHandler.foreLayer);
    _defaultContent.removePart(_wagonHandler.aftLayer);
    _waveHillHandler.insertAtYLayer(_wagonHandler.foreLayer, 9);
    _waveHillHandler.insertAtYLayer(_wagonHandler.aftLayer, 7);
    // The hills start at the current view offset, so they line up with the scene where the wagon
    // left it.
    _waveHillHandler.initWighViewOffset(offsetX);
    updateViewTrackerRangeToStage(1, 0.25);
    Globals.fireSound("waves.intro");
  }
  private void stepWaves(){
    
    _wagonHandler.step();
    PointAnglePair posAng = _wagonHandler.getLetterPosAng();
    stepViewAndLetter(posAng);
    renderWagon(posAng);
    stepWalrusHeadAndTail(posAng);
    double waveStrength = 0;
    // A 90-frame wave intro comes first, then wave strength ramps up over 600 frames; at strength
    // 0.5 the shadow Z offset is -1.5.
    if (counterComplete("waveIntro")){
      waveStrength = stepCounter("waveStrength", 600);
      _letterShadow.setZOffset(-waveStrength * 3);
    } else {
      _waveHillHandler.setIntroProg(stepCounter("waveIntro", 90), offsetX);
    }
    
    // Once the intro passes 55%, the wagon sinks over 120 frames, and the sink stops advancing
    // after that counter completes.
    if (getCounterProg("waveIntro") > 0.55 && !counterComplete("waveSink")){
      double waveSinkProg = stepCounter("waveSink", 120);
      _wagonHandler.setWaveSink(Curves.scurve(waveSinkProg));
    }
    _waveHillHandler.setAX(offsetX);
    _waveHillHandler.step(offsetX, waveStrength);
    _waveHillHandler.customLocate(_finalViewTransform);
    _waveHillHandler.customRender(_finalViewTransform);
    
    Globals.rollingSound("waves.bg", 1);

  }
  private void endWaves(){
    
  }
  
  
  public ThreeDeeTransform getLetterLocalTransform(){
    // Resetting first keeps rotations from building up between calls; the only rotation is about Y
    // by the wagon's letter angle.
    _letterLocalTransform.reset();
    _letterLocalTransform.pushRotation(Globals.roteY(_wagonHandler.getLetterPosAng().ang));
    return _letterLocalTransform;
  }
  
  public void initBookmarks(){
    super.initBookmarks();
    addBookmark("wagon");
    // The bookmark invokers set each phase's end state directly instead of playing its intros.
    addBookmark("walrus", null, new Invoker(this, "initWalrusBookmark", false, 0));
    addBookmark("waves", null, new Invoker(this, "initWavesBookmark", false, 0));
  }
  private void initWavesBookmark(){
    // The waves bookmark reuses the walrus setup, then overrides the pose and marks the head and
    // tail intros as complete.
    initWalrusBookmark();
    setCurrPose(getPose("waves"));
    _walrusHeadHandler.setIntroProg(1);
    _walrusTailHandler.setIntroProg(1);
    
    _letter.setVisible(true);
  }
  private void initWalrusBookmark(){
    setCurrPose(getPose("walrus"));
    setLetterForm(getLetterShape("walrus"));
    _wagonHandler.setIntroProg(1);
    _wagonHandler.setTouchActive(true);
    _letter.setVisible(true);
  }
  
  
  
  //COMMANDS:
  
  public void onLetterPress(TouchTracker touch){
    super.onLetterPress(touch);
    // A press during the letter phase moves on to the wagon phase.
    if (isPhase("letter")){
      advancePhase();
    }
  }
  public void onLetterRelease(TouchTracker touch){
    super.onLetterRelease(touch);
  }
  
  
  //======================================================
  protected boolean checkPhaseAdvance(String phaseName, int phaseAge){
    
    // The wagon phase ends only when the view is not centering, the 360-frame timeout has
    // completed and the wagon is on the ground.
    if (Globals.stringsAreEqual(phaseName, "wagon") && (!_viewTracker.isCentering()) && (counterComplete("wagonTimeout") && (_wagonHandler.onGround()))){
      return true;
    }
    return false;
  }
  protected LabelCondition getLabelCondition(String lblName, boolean lblShown){
    // Only the current phase's label, and only while it is not yet shown, gets a condition; every
    // other case returns null.
    if (Globals.stringsAreEqual(phaseHandler.currPhaseName(), lblName) && !lblShown){
      if (Globals.stringsAreEqual(lblName, "walrus")){
        // The walrus label waits 70 frames before it is placed.
        if (stepCounterToComplete("walrusLabelPause", 70)){
          // place the walrus label on the side the view is moving toward
          int i = (_viewTracker.getDiffToTarget() > 0 ? 1 : -1);
          // With a positive difference, i is 1 and the label sits left of centre by the stored
          // offset; with a negative one it mirrors to the right.
          _labelManager.setLabelScreenPosition("walrus", FrameBounds.width / 2 - WALRUS_LABEL_OFFSET_X * i, FrameBounds.height / 2 + WALRUS_LABEL_OFFSET_Y);
          return new LabelCondition(1, 0);
        }
      } else if (Globals.stringsAreEqual(lblName, "waves")){
        return new LabelCondition(1, 480);
      } else {
        return new LabelCondition(1, 60);
      }
    }
    return null;
  }
  protected int getModuleCompleteTimeOut(){
    return 700;
  }
  //======================================================
  
  
  public void step(){
    // The touch view sphere steps first, then the current phase; the letter is stepped here only
    // in the letter phase, since the later phases step it through stepViewAndLetter.
    stepTouchViewSphere();
    stepPhase();
    if (isPhase("letter")){
      stepLetter();
    }
  }
  
}
