/*
 * Runs the interactive letter U as a fixed sequence of static phases: letter, underwear, upset,
 * upsetOutro, umbrella, then upwards. Each frame, step() refreshes the touch translator and then
 * runs the current phase's step method. Each phase step moves the motion manager forward and
 * copies its position and roll angle into _currPosAng. That pair then drives the underwear,
 * letter, face, shadow and, later, umbrella renderers in a set order. Phases hand off through
 * advancePhase once named counters finish and flags or touch counts allow it, and the touch
 * callbacks feed those counts.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.changeTrackers.FloatTracker;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_U extends LetterModule {

	/**
	 * Position and roll angle copied from the motion manager each step; its x and y become the 3D
	 * x and z, with y held at 0, so the letter moves on the floor plane.
	 */
	private PointAnglePair _currPosAng;
	
	/**
	 * Horizontal push given to the motion manager in stepUmbrella when the face drifts past the
	 * side margin.
	 */
	private final double DRIFT_PUSH_X = 0.1;
	/**
	 * Multiplies the durations passed to stepCounter; at 1.0 they are used as written.
	 */
	final double TIME_SCALE = 1.0;
	
	private U_MotionManager _motionManager;
	
	private ThreeDeePoint _floorPoint;		// point on floor to be shadow's anchor
	private U_Shadow _shadow;
	private ThreeDeeTransform _shadowTransform;		// used to zoom and scroll shadow as if attached to the floor
	
	private UnderwearHandler _underwearHandler;
	
	private FaceHandler _faceHandler;
	private ProgCounter _faceShiftCounter;
	private BezierGroup _workLetterForm;		// used to blend faces
	/**
	 * Track the face handler's eye and mouth touch progress so updateFaceShape rebuilds the letter
	 * form only in frames where one of them changed.
	 */
	private FloatTracker _eyeTouchProg,
									_mouthTouchProg;
	/**
	 * Incremented by onFaceTouch and set to 0 or 1 in initUpsetOutro; added to numLetterTouches to
	 * decide whether spin counts.
	 */
	int faceTouchCount;
	
	private BezierPath _swellLetterPath;
	
	private UmbrellaHandler _umbrellaHandler;
	
	private SkyHandler _skyHandler;
	
	private CoordTranslator3DRoteZPlane _touchTranslator;
	
	/**
	 * Reset when the underwear and upset phases start; presses add to it only in the underwear and
	 * upsetOutro phases, where it gates phase progress.
	 */
	private int numLetterTouches;
	
	/**
	 * Spring whose position, negated, is the contract blend applied in stepFormBounce.
	 */
	SimpleSpringTracker formBounce;
	
	private static final double UMBRELLA_SPIN_THRESH = Math.PI / 64;
	/**
	 * Sum of absolute umbrella-tip velocity during upsetOutro, counted only after a touch; it must
	 * pass 2π before the face turns happy.
	 */
	private double _totalSpin;
	
	
 /**
  * Runs the initializer only when the object is exactly this class, so a subclass can call it from
  * its own initializer instead.
  */
 public $_U() {
  if (getClass() == $_U.class) initialize$_U();
 }
 
 public void ifTesting() {
  TEST_MODE = true;
 }
 
 protected void initialize$_U() {
  super.initializeLetterModule();
 }
 
 /**
  * Builds every handler before the phases run; the order matters, since the motion manager needs
  * the umbrella handler and the combined touch interface, and the shadow needs the motion manager.
  */
 public void initBehaviors() {
  super.initBehaviors();
  
  activateLetterTouch();
  
  initPhases();
  
  _floorPoint = new ThreeDeePoint(_contentAnchorPoint);		// fixed third-dimensional point on floor for shadow to be anchored
	_faceHandler = new FaceHandler(_contentAnchorPoint, _letterBezierGroup.getFirstPath(), getPalette("face"), getColor("letter.face"), new Invoker(this, "onFaceTouch", false, 0));
	_swellLetterPath = getLetterShape("swell").getFirstPath();

  _umbrellaHandler = new UmbrellaHandler(_contentAnchorPoint, getPalette("umbrella"), _letter, new Invoker(this, "onUmbrellaTouch", false, 1));
	_underwearHandler = new UnderwearHandler(_contentAnchorPoint, _poseData.thickness, getPalette("underpants"));
	
	formBounce = new SimpleSpringTracker(0, -0.2, 0.025, 0.95);
	
// sky stuff:
  _skyHandler = new SkyHandler(_contentAnchorPoint, _palette.getColor("cloud.base"), _palette.getColor("cloud.shade"), _bgColor);
  
  // Letter, umbrella and face shapes are merged into one touch interface, so a press on any of
  // them reaches the motion manager.
  CustomArray<DisplayObject> touchObjArr = new CustomArray<DisplayObject>(new DisplayObject[]{_letter, _umbrellaHandler});
  ShortCuts.addItemsToArray(touchObjArr, _faceHandler.getShapeObjects());
	TouchInterface letterUmbrellaTouchInt = TouchInterface.fromDisplayObjectSet(touchObjArr, _letter);
	_touchTranslator = new CoordTranslator3DRoteZPlane(_contentAnchorPoint);
 
 	// Gets the default letter outline, the shared touch interface, the coordinate translator, and
 	// callbacks to the umbrella's touchIsEngaged and to onBounce.
 	_motionManager = new U_MotionManager(getLetterShape("default").getFirstPath(), _letter, _umbrellaHandler, letterUmbrellaTouchInt, _touchTranslator, new Invoker(_umbrellaHandler, "touchIsEngaged", false, 1), new Invoker(this, "onBounce", false, 0));

	_shadow = new U_Shadow(_floorPoint, _motionManager, getColor("shadow"));	
  _shadow.setThickness(getPose("default").thickness);

	_shadowTransform = new ThreeDeeTransform();
	_faceShiftCounter = new ProgCounter(60);
	

	_letterTouchHandler.setSticky(true);
	_letterTouchHandler.setPickup(false);
	
	_currPosAng = PointAnglePair.make();
	faceTouchCount = 0;
	
// labels	

  DepthContainer upwardsLayer = addContentLayer();
  // The "upwards" label is moved into a content layer of its own.
  upwardsLayer.addChild(_labelManager.removeLabelObject("upwards"));
  
  
  // Working copy that blends write into, so the registered default, face and swell shapes are
  // never changed.
  _workLetterForm = getLetterShape("default").cloneThis();
  
  _eyeTouchProg = new FloatTracker(0.01, 0);
  _mouthTouchProg = new FloatTracker(0.01, 0);
  
  numLetterTouches = 0;
 }
 /**
  * Phases are registered in the order in which the step methods hand off to one another through
  * advancePhase.
  */
 protected void initPhases() {
  super.initPhases();
  // The letter phase has no invokers; step() calls stepLetter itself while this phase is active,
  // and the first letter press leaves it.
  addStaticPhase("letter", null, null, null);
  addStaticPhase("underwear", new Invoker(this, "initUnderwear", false, 0), new Invoker(this, "stepUnderwear", false, 0), new Invoker(this, "endUnderwear", false, 0));
  addStaticPhase("upset", new Invoker(this, "initUpset", false, 0), new Invoker(this, "stepUpset", false, 0), new Invoker(this, "endUpset", false, 0));
  addStaticPhase("upsetOutro", new Invoker(this, "initUpsetOutro", false, 0), new Invoker(this, "stepUpsetOutro", false, 0), new Invoker(this, "endUpsetOutro", false, 0));
  addStaticPhase("umbrella", new Invoker(this, "initUmbrella", false, 0), new Invoker(this, "stepUmbrella", false, 0), null);
  addStaticPhase("upwards", new Invoker(this, "initUpwards", false, 0), new Invoker(this, "stepUpwards", false, 0), null);
 }
 
 
// intro
 private void initIntro() {
 }
 private void stepIntro(double prog) {
 }
 private void endIntro() {
 }
 
 
 
// underwear
 private void initUnderwear() {
	// The shadow and the underwear's back container go behind the content and the underwear in
	// front; blendToFace(0) starts the pants on the default letter shape.
	_motionManager.initRollMode();
  _defaultContent.addBgClip(_shadow);
  _defaultContent.addBgClip(_underwearHandler.bgContainer);
  _defaultContent.addFgClip(_underwearHandler);
	_underwearHandler.blendToFace(0, _poseData.thickness);
  Globals.fireSound("underwear.intro");
  numLetterTouches = 0;
 }
 
 /**
  * Underwear intro runs for 40 steps; once it reaches 1 the bounce and motion start, then after a
  * 30-step wait the shadow fades in over 20. The phase advances only when that fade is done and
  * the letter has been pressed at least once.
  */
 private void stepUnderwear() {
	double introProg = stepCounter("underwearIntro", 40 * TIME_SCALE);
	_underwearHandler.setIntroProg(introProg, _poseData.thickness);
	// Stays 0 until the fade counter runs, so the shadow is hidden during the intro.
	double shadowAlph = 0;
	if (introProg == 1) {
	 stepFormBounce();
	 _motionManager.step(0, 1);
	 if (stepCounterToComplete("waitForShadow", 30)) {
		shadowAlph = stepCounter("shadowIntro", 20 * TIME_SCALE);
		if (counterComplete("shadowIntro") && numLetterTouches > 0) {
		 // Returning skips this frame's updates once the phase has moved on.
		 advancePhase(false, true);
		 return;
		}
	 }
	}
	_currPosAng.match(_motionManager.getPosAng());
	// The pose eases from default to underpants along the same progress as the underwear intro.
	setPoseBlend(Curves.scurve(introProg), getPose("default"), getPose("underpants"));
	updateUnderwear();
	stepLetter();
	updateFace();
	_shadow.alpha = shadowAlph;
	updateShadow(0);
 }
 
 /**
  * The same negated spring position feeds both the letter form and the underwear, so the pants
  * contract along with the letter.
  */
 private void stepFormBounce() {
	formBounce.step();
	setLetterFormBlend(-formBounce.getPos(), getLetterShape("default"), getLetterShape("contract"));
	_underwearHandler.setContract(-formBounce.getPos(), _poseData.thickness);
 }
 
 private void updateUnderwear() {
	_letter.shiftCoords(_currPosAng.pt.x, 0, _currPosAng.pt.y);
	_underwearHandler.setCoords(_currPosAng.pt.x, 0, _currPosAng.pt.y);
	_underwearHandler.customLocate(_finalViewTransform);
	_underwearHandler.customRender(getLetterTotalTransform());
 }
 
 /**
  * The shadow uses the view transform with an extra Z rotation by the twist, so it turns with the
  * letter, while the floor anchor is located with the untwisted view.
  */
 public void updateShadow(double twistAng) {
	_shadowTransform.matchTransform(_finalViewTransform);
	_shadowTransform.insertRotation(Globals.roteZ(twistAng));
  _floorPoint.customLocate(_finalViewTransform);
	_shadow.updateAndRender(_shadowTransform);
 }
 
 /**
  * Thickness and coordinates are set before locating, and locating comes before step and render,
  * so the face draws at this frame's position.
  */
 public void updateFace() {
	_faceHandler.setThickness(_poseData.thickness);
	_faceHandler.setCoords(_currPosAng.pt.x, 0, _currPosAng.pt.y);
	ThreeDeeTransform totalTrans = getLetterTotalTransform();
	_faceHandler.customLocate(_finalViewTransform);
	_faceHandler.step(_letterBezierGroup.getFirstPath(), _currPosAng.ang, totalTrans);
	_faceHandler.customRender(_finalViewTransform, totalTrans);
 }
 
 /**
  * Y rotation by the roll angle, with the motion manager's Z twist inserted into the same
  * transform.
  */
 public ThreeDeeTransform getLetterLocalTransform() {
	ThreeDeeTransform trans = new ThreeDeeTransform();
	trans.pushRotation(Globals.roteY(_currPosAng.ang));
	trans.insertRotation(Globals.roteZ(_motionManager.getTwist()));
	return trans;
 }
 
 
 
 
 private void endUnderwear() {
 }
 
// faceTest
 private void onFaceTouch() {
  faceTouchCount ++;
 }
 
 
// upset

 private void initUpset() {
	numLetterTouches = 0;
	_letter.disableTouches(false);
	_faceHandler.setTouchActive(true);
	_defaultContent.addFgClip(_faceHandler.faceClip);
	_letter.fgLayer.addBgClip(_faceHandler.aftClip);
	_letter.fgLayer.addBgClip(_faceHandler.midClip);
	
  DisplayLetterSection mainSection = _letter.getSection("main");
  CustomArray<ThreeDeeLooseShape> leftSides = mainSection.getSideShapesBetweenPointsByLabel("lowerRightInner", "upperRightInner");
  CustomArray<ThreeDeeLooseShape> rightSides = mainSection.getSideShapesBetweenPointsByLabel("upperRight", "lowerRight");
  CustomArray<DisplayObject> blockerSides = new CustomArray<DisplayObject>();
  int rightCount = rightSides.getLength();
  for (int i = 0; i < rightCount; i ++) {
   ThreeDeeLooseShape rightSide = rightSides.get(i);
   _letter.removePart(rightSide);
   blockerSides.push(rightSide);
  }
  int leftCount = leftSides.getLength();
  for (int i = 0; i < leftCount; i ++) {
   ThreeDeeLooseShape leftSide = leftSides.get(i);
   _letter.removePart(leftSide);
   blockerSides.push(leftSide);
  }
 
	_faceHandler.addBlockerSides(blockerSides);

	_faceHandler.setHappy(0);
	Globals.fireSound("face.intro");
	
	// On phone-sized devices the underpants label goes at once; elsewhere stepUpset removes it
	// after 90 steps.
	if (Globals.isPhoneOrPod) {
	 deactivateLabel("underpants");	
	}
	
	// The eyes first look 200 units right of the frame centre.
	_faceHandler.setLookCoords("init", Point2d.getTempPoint(FrameBounds.width / 2 + 200, FrameBounds.height / 2), 120);
 }
 private void stepUpset() {
	if (!Globals.isPhoneOrPod && stepCounterToComplete("underpantsLabelRemove", 90)) {
	 deactivateLabel("underpants");
	}
	// Read before stepping, so updateFaceShape learns whether the form was rebuilt by the face
	// blend in this frame.
	boolean wasComplete = counterComplete("faceBlend");
	if (!wasComplete) {
	 double faceBlendProg = stepCounter("faceBlend", 60 * TIME_SCALE);
	 // Ease-out and then an s-curve: at progress 0.5 the blend is neither linear nor symmetric,
	 // but it still runs from 0 to 1.
	 double blendProg = Curves.scurve(Curves.easeOut(faceBlendProg));
	 BezierGroup.blendGroups(getLetterShape("default"), getLetterShape("face"), _workLetterForm, blendProg);
	 _faceHandler.setIntroProg(blendProg);
	 _shadow.setThickness(_poseData.thickness);
	 _motionManager.onLetterFormUpdate(_letterBezierGroup.getFirstPath());
	 _underwearHandler.blendToFace(blendProg, _poseData.thickness);
	}
 
 	// On phone-sized devices the 60-step view shift runs alongside the face blend; elsewhere it
 	// waits until the blend is complete.
 	if (Globals.isPhoneOrPod || counterComplete("faceBlend")) {
	 double viewShiftProg = stepCounter("viewShift", 60 * TIME_SCALE);
	 setPoseBlend(Curves.scurve(viewShiftProg), getPose("underpants"), getPose("upset"));
	 if (counterComplete("viewShift")) {
		activateLabel("upset");
		advancePhase();
	 }
	}
	// True while the face blend is still running, so setLetterForm is applied even when the eye
	// and mouth progress have not changed.
	updateFaceShape(!wasComplete);
	_motionManager.step(0, 1);
  _currPosAng.match(_motionManager.getPosAng());
  updateUnderwear();
  stepLetter();
	updateFace();
	updateShadow(0);
 }
 
 private void endUpset() {
 	// Re-activates the upset label in case the phase ended before stepUpset did so.
 	_underwearHandler.setHideBackShapes(true);
	activateLabel("upset");
 }
 
 
// upsetOutro
 private void initUpsetOutro() {
	// Touch counts are set from drags still in progress, so a hold carried over from the upset
	// phase counts as a touch.
	_totalSpin = 0;
	faceTouchCount = (_faceHandler.isDragging() ? 1 : 0);
	numLetterTouches = (_letterTouchHandler.isEngaged() ? 1 : 0);
 }
 /**
  * Plays the mouth sound once after 90 steps. The face turns happy only while the letter is not
  * being dragged, total spin exceeds one full turn and 240 steps have passed; zoomToHappy stalls
  * whenever a drag resumes. After a further 60 steps, the phase advances once the motion is still.
  */
 private void stepUpsetOutro() {
	if (stepCounterToComplete("pauseBeforeSound", 90)) {
	 if (passFlag("singleSound")) _faceHandler.forceMouthSound();
	}
	if (faceTouchCount + numLetterTouches > 0) _totalSpin += Math.abs(_motionManager.getTipVel());
	stepCounter("upsetMinTime", 240 * TIME_SCALE);
	if (!_motionManager.isDragging() && _totalSpin > Math.PI * 2 && counterComplete("upsetMinTime")) {
	 deactivateLabel("upset");
	 double zoomOutProg = stepCounter("zoomToHappy", 60 * TIME_SCALE);
	 _faceHandler.setHappy(zoomOutProg);
	}
	updateFaceShape(false);
	_motionManager.step(0, 1);
  _currPosAng.match(_motionManager.getPosAng());
  updateUnderwear();
  stepLetter();
	updateFace();
	updateShadow(0);
	
	if (counterComplete("zoomToHappy")) {
	 if (stepCounterToComplete("pauseBeforeUmbrella", 60)) {
		if (_motionManager.isStill()) {
		 advancePhase();
		 _faceHandler.forceMouthSound();
		}
	 }
	}
 }

 /**
  * When eye or mouth progress changes, the work form is reset to the face shape unless it was just
  * blended. Points 3 to 6 then blend toward the swell shape by eye progress, and points 1 and 8 by
  * mouth progress; at an eye progress of 0.5, points 3 to 6 sit halfway between face and swell.
  */
 private void updateFaceShape(boolean letterFormUpdated) {
  boolean eyeHasChanged = _eyeTouchProg.update(_faceHandler.getEyeTouchProg()),
					mouthHasChanged = _mouthTouchProg.update(_faceHandler.getMouthTouchProg());
	if (eyeHasChanged || mouthHasChanged) {
	 if (!letterFormUpdated) _workLetterForm.matchState(getLetterShape("face"));
	 letterFormUpdated = true;
	 BezierPath mainGroupWork = _workLetterForm.getPath("main"),
						 mainGroupFace = getLetterShape("face").getPath("main"),
						 mainGroupSwell = getLetterShape("swell").getPath("main");

	 IntArray blendIndices = new IntArray(3, 4, 5, 6);
	 for (int n = 0; n < blendIndices.length; n ++) {
		int i = blendIndices.get(n);
		BezierPathPoint.blendPoints(mainGroupFace.getPoint(i), mainGroupSwell.getPoint(i), mainGroupWork.getPoint(i), _eyeTouchProg.getVal());
	 }
	 IntArray mouthIndices = new IntArray(1, 8);
	 for (int n = 0; n < mouthIndices.length; n ++) {
		int i = mouthIndices.get(n);
		BezierPathPoint.blendPoints(mainGroupFace.getPoint(i), mainGroupSwell.getPoint(i), mainGroupWork.getPoint(i), _mouthTouchProg.getVal());
	 }
	 mainGroupWork.rebuild();
	}
 	if (letterFormUpdated) setLetterForm(_workLetterForm);
 }
 

 private void endUpsetOutro() {
 }
 
// umbrella

 private void stepJustUmbrella(double extendProg, double openProg, double upwardProg) {
	double openBaseProg = Globals.blendFloats(0, 0.1, Curves.easeIn(Curves.scurve(extendProg)));
	_umbrellaHandler.step(getUmbrellaPosAndAng(), extendProg, openBaseProg + (1 - openBaseProg) * openProg, upwardProg);
	_umbrellaHandler.customLocate(_finalViewTransform);
	_umbrellaHandler.customRender(_finalViewTransform);
 }

 private void initUmbrella() {		// init umbrella
  deactivateLabel("underpants");
  _umbrellaHandler.setTouchActive(true);
	// The umbrella is inserted into the face handler's layers, and the letter's depths are
	// refreshed so its parts draw in the right order.
	_faceHandler.insertUmbrella(_umbrellaHandler);
	_letter.updateDepths();
 	Globals.fireSound("umbrella.intro");
 }
 
 private CGPoint getUmbrellaTipGlobalCoords() {
	// The umbrella tip is converted from content space to global space so the face can look at it.
	return _defaultContent.localToGlobal(_umbrellaHandler.getTopPointCoords());
 }

 /**
  * The first callback of any kind raises umbrellaReleased and turns the eyes to the tip. After
  * that, only releases during the umbrella phase with the umbrella fully open count. The first of
  * these raises firstRelease; each later release steps a three-release counter that also sets the
  * gravity blend, and the third one sets the flight spin and advances the phase.
  */
 private void onUmbrellaTouch(boolean isTouch) {
	if (!checkFlag("umbrellaReleased")) {
	 raiseFlag("umbrellaReleased");
	 _faceHandler.setLookCoords("tip", getUmbrellaTipGlobalCoords(), 120);
	}
  if (isPhase("umbrella") && counterComplete("umbrellaOpen") && !isTouch) {
   if (checkFlag("firstRelease")) {
		if (stepCounterToComplete("umbrellaReleaseCount", 3)) {
		 raiseFlag("umbrellaTouchedOnFullyOpened");
		 // Positive spin velocity gives +1; zero or negative gives -1.
		 _umbrellaHandler.setFlightSpinVel(_umbrellaHandler.getSpinVel() > 0 ? 1 : -1);
		 advancePhase();
		}
		_motionManager.setGravityBlend(getCounterProg("umbrellaReleaseCount"));

	 } else {
		raiseFlag("firstRelease");
		_umbrellaHandler.updateAfterFirstRelease();
	 }
  }
 }
 private void onBounce() {
 }

 /**
  * The pose shifts over 60 steps and the umbrella extends over 90; it opens over 20 steps only
  * after full extension and the first umbrella callback.
  */
 private void stepUmbrella() {
	setPoseBlend(Curves.scurve(stepCounter("umbrellaPoseShift", 60 * TIME_SCALE)), getPose("upset"), getPose("umbrella"));
	double extendProg = stepCounter("umbrellaExtend", 90 * TIME_SCALE);
	double openProg  = 0;
	if (extendProg == 1 && checkFlag("umbrellaReleased")) {
   if (!counterComplete("umbrellaOpen")) openProg = stepCounter("umbrellaOpen", 20 * TIME_SCALE);
	 else openProg = 1;
	}
 
	_motionManager.onUmbrellaExtend(extendProg);
	// Passes 1 - extendProg, which falls from 1 to 0 as the umbrella extends.
	_motionManager.step(0, 1 - extendProg);
  _currPosAng.match(_motionManager.getPosAng());
  updateFaceShape(false);
  updateUnderwear();
  stepLetter();
	updateFace();

	updateShadow(_motionManager.getTwist());
	stepJustUmbrella(extendProg, openProg, 0);
	_faceHandler.setLookCoords("tip", getUmbrellaTipGlobalCoords(), 60);

	if (checkFlag("umbrellaReleased")) {
	 activateLabel("umbrella", 70 * TIME_SCALE);
	}

	if (checkFlag("firstRelease")) {
	 // Face anchor x is mapped through the pose zoom and offset. If it passes half the frame width
	 // minus 200 on either side, the drift is pushed back toward the centre; for a width of 1000,
	 // the margin is 300 and px 350 gets a push of -0.1.
	 double px = _faceHandler.anchorPoint.vx * _poseData.zoom + _poseData.offX;
	 double driftBounds = FrameBounds.width / 2 - 200;
	 if (px > driftBounds) {
		_motionManager.addDriftPush(-DRIFT_PUSH_X);
	 } else if (px < -driftBounds) {
		_motionManager.addDriftPush(DRIFT_PUSH_X);
	 }
	}
 }
 
 /**
  * Takes the point halfway between two labelled outline points on the main path, flips it in y and
  * rotates it by the roll angle, then adds it to the roll position. The returned angle is still
  * the roll angle; only the point moves.
  */
 private PointAnglePair getUmbrellaPosAndAng() {
		PointAnglePair rollPosAng = _currPosAng.copy();
		BezierPath path = _letter.getSection("main").getPath();
		double frac = path.getRawFracBetween("upperRightInner", "upperRight", 0.5);
		PointAnglePair letterPosAng = path.getRawPointAndAngleAtFrac(frac);
		letterPosAng.ang += Math.PI / 2;
		letterPosAng.flipY();
		CGPoint roteBasePos = Point2d.rotate(letterPosAng.pt, rollPosAng.ang);
		rollPosAng.pt = Point2d.match(rollPosAng.pt, Point2d.add(rollPosAng.pt, roteBasePos));
		return rollPosAng;
 }
 
 /**
  * The eyes look at the bottom centre of the frame, the sky goes behind the content, and the view
  * offset starts from the motion manager's current state.
  */
 private void initUpwards() {
	_faceHandler.setLookCoords("ground", Point2d.getTempPoint(FrameBounds.width / 2, FrameBounds.height), 180);
  _defaultContent.addBgClip(_skyHandler);
	_motionManager.initViewOffset();
 }
 /**
  * Launch and pose shift each take 240 steps. After a 60-step pause the camera intro runs for 300
  * steps, and its progress also drives the background sound.
  */
 private void stepUpwards() {
	double upwardProg = Curves.scurve(stepCounter("upwardsLaunch", 240 * TIME_SCALE));
	setPoseBlend(Curves.scurve(stepCounter("upwardsPoseShift", 240 * TIME_SCALE)), getPose("umbrella"), getPose("upwards"));
	_motionManager.step(upwardProg, 0);
  _currPosAng.match(_motionManager.getPosAng());
  if (stepCounterToComplete("cameraPause", 60)) {
   stepCounter("cameraIntro", 300 * TIME_SCALE);
	 Globals.rollingSound("upwards.bg", getCounterProg("cameraIntro"));
	}
	 _motionManager.stepViewOffset(getCounterProg("cameraIntro"));
	 CGPoint viewOffset = _motionManager.getViewOffset();
   // The view offset is subtracted from the position and its negation is stored in the floor
   // point, so the letter and its shadow anchor scroll together.
   _currPosAng.pt = Point2d.match(_currPosAng.pt, Point2d.subtract(_currPosAng.pt, viewOffset));
   _floorPoint.z = -viewOffset.y;
   _floorPoint.x = -viewOffset.x;
  updateFaceShape(false);
  updateUnderwear();
  stepLetter();
	updateFace();
	stepJustUmbrella(1, 1, upwardProg);
	// Once the view has risen past 2000, the label appears and the shadow is hidden instead of
	// updated.
	if (viewOffset.y > 2000) {
	 activateLabel("upwards");
	 _shadow.setVisible(false);
	} else {
	 updateShadow(_motionManager.getTwist());
	}
	CGPoint vel = _motionManager.getViewOffsetVel();
	// The sky moves opposite to the view's velocity.
	_skyHandler.step(-vel.x, -vel.y);
	_skyHandler.locate();
	_skyHandler.updateRender();
 }
 
 
// test init

 public void initBookmarks() {
  super.initBookmarks();
  addBookmark("upset", null, new Invoker(this, "initUnhappySkip", false, 0));
  addBookmark("umbrella", null, new Invoker(this, "initUmbrellaSkip", false, 0));
 }
 private void initUnhappySkip() {
	setCurrPose(getPose("upset"));
	// Sets the face form at full blend instead of running the 60-step face blend.
	setLetterForm(getLetterShape("face"));
	_motionManager.onLetterFormUpdate(getLetterShape("face").getFirstPath());
	_underwearHandler.blendToFace(1, _poseData.thickness);
	_shadow.setThickness(_poseData.thickness);
  _letter.setVisible(true);
 }
 private void initUmbrellaSkip() {
	setCurrPose(getPose("umbrella"));
	setLetterForm(getLetterShape("face"));
	_motionManager.onLetterFormUpdate(getLetterShape("face").getFirstPath());
	_underwearHandler.blendToFace(1, _poseData.thickness);
	_shadow.setThickness(_poseData.thickness);
  _letter.setVisible(true);
 }
 
 
// util

 public void onLetterPress(TouchTracker touch) {
  super.onLetterPress(touch);
  if (isPhase("letter")) {
   advancePhase();
  } else if (isPhase("underwear")) {
	 numLetterTouches ++;
	} else if (isPhase("upsetOutro")) {
	 numLetterTouches ++;
	}
 }
 public void onLetterRelease(TouchTracker touch) {
	super.onLetterRelease(touch);
 }

/**
 * Umbrella and upwards labels get no condition; the underpants label gets one only during the
 * underwear phase while it is not yet shown.
 */
protected LabelCondition getLabelCondition(String lblName, boolean lblShown) {
 if (Globals.stringsAreEqual(lblName, "umbrella") || Globals.stringsAreEqual(lblName, "upwards")) {
  return null;
 }
 if (Globals.stringsAreEqual(lblName, "underpants") && Globals.stringsAreEqual(phaseHandler.currPhaseName(), "underwear") && !lblShown) {
  return new LabelCondition(1, Globals.stringsAreEqual(lblName, "underpants") ? 80 : 0);
 }
 return null;
}
 
 public boolean stepModuleComplete() {
  return super.stepModuleComplete();
 }
 protected int getModuleCompleteTimeOut() {
  return 600;
 }

 /**
  * The translator follows the current view before the phases run, so touches are mapped with this
  * frame's transform.
  */
 public void step() {
  _touchTranslator.updateTransform(_finalViewTransform);
	stepPhase();
	if (isPhase("letter")) {
	 stepLetter();
	}
 }
 
 public void traceRoll(Shape traceShape, ThreeDeeTransform totalTrans) {
 }
 
}
