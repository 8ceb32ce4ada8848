/*
 * Turns the letter into a guitar and then a garden of flowers, ghosts and grass, driven through
 * three phases: a static "letter" phase, a 120-step "guitarTransform" phase and a static "garden"
 * phase. initBehaviors builds the managers and stacks their layers in a DepthContainerStack, with
 * a parallel array of blocker point sets that the ghost manager receives. Each frame, step updates
 * the touch view sphere, sends touches the flowers don't hold to the guitar's string-hit check,
 * then runs the current phase. stepGarden runs in both later phases: it passes strum impulses to
 * the flowers, steps the ghosts, swaps labels, steps the guitar and grass, and blends camera poses
 * through named counters in stepPoseUpdate.
 */
package com.melneria.metamorphabet.mirror.Letters.G;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.G.flowers.FlowerManager;
import com.melneria.metamorphabet.mirror.Letters.G.flowers.GardenFlower;
import com.melneria.metamorphabet.mirror.Letters.G.ghosts.GhostManager;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.display.DepthContainerStack;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class $_G extends LetterModule {

	public static final double BOUNCE_SOUND_FACTOR = 30;

    private GuitarManager _guitarManager;
	private TouchHandler _guitarSingleHitDetector;
    private FlowerManager _flowerManager;
    private GhostManager _ghostManager;
	private DepthContainerStack _depthPartitions;
	private GrassManager _grassManager;
	private Shape _stemLayer;

	/**
	 * Assigned only in stepPoseUpdate, after the guitar first bounces, as the left or right guitar
	 * pose that the view settles on.
	 */
	private LetterPose guitarPose;

	public $_G () {
		// The exact-class check lets a subclass run its own initializer chain instead of this one.
		if (getClass() == $_G.class) {
			initialize$_G();
		}
	}

	protected void initialize$_G() {
		super.initializeLetterModule();
	}

//----------------------------------------------------

	@Override
	public void initBehaviors() {
		super.initBehaviors();

        Shape traceClip = new Shape();

		// Only this pose's thickness is used, both for the guitar build and for the flower base
		// height further down.
		LetterPose guitarPose = getPose("guitarLeft");
        _guitarManager = new GuitarManager(_letter.anchorPoint, getMasterPalette(), getLetterShape("default"), getLetterShape("transformA"), getLetterShape("transformB"), 
        		getBezierGroup("G_guitarParts"), guitarPose.thickness, traceClip);
		// Starts inactive and is switched on in initGuitarTransform; a hit calls
		// onGuitarTouchCheck with the one touch argument.
		_guitarSingleHitDetector = new TouchHandler (_defaultContent, TouchInterface.makeGlobalYes (true), 
				new Invoker (this, "onGuitarTouchCheck", false, 1));
		_guitarSingleHitDetector.setReserve(false);
		_guitarSingleHitDetector.setPickup(true);
		_guitarSingleHitDetector.setSticky(false);




        ObjPosSet flowerObjPosSet = getObjPosSet("G_garden");
        //assign depth values to flower object pos
        CustomArray<ObjPosData> flowerObjects = flowerObjPosSet.getObjects();
        int flowerCount = flowerObjects.getLength();
        for (int i = 0; i < flowerCount; i++) {
            ObjPosData obj = flowerObjects.get(i);
            // Each flower's label is parsed as its depth value, so a label of "3.5" gives depth
            // 3.5 before the sort below.
            obj.depth = Globals.stringToFloat(obj.label);
        }
        flowerObjPosSet.sortByDepth(true);

		int numFlowers = flowerObjPosSet.numObjects();
        // The letter leaves the default content so that it can be re-added inside depth container
        // 1 below.
        _defaultContent.removePart(_letter);
        // Container n and blocker entry n line up: 0 has an empty blocker, 1 holds the letter and
        // guitar front, and 2 to numFlowers+1 hold one flower each. With 5 flowers that makes 7
        // containers, indices 0 to 6.
        _depthPartitions = new DepthContainerStack(flowerObjPosSet.numObjects() + 2);
        _defaultContent.addFgClip(_depthPartitions);
		CustomArray<PointSet> depthPenetrationBlockers = new CustomArray < PointSet> ();
		depthPenetrationBlockers.set(0, PointSet.make (0));
		depthPenetrationBlockers.set(1, _guitarManager.getPentrationBlockerPoints());
		_depthPartitions.getContainer(1).addBgClip(_letter);
		_letter.fgLayer.addBgClip(_guitarManager.getBackLayer());
		// The back layer sits in the letter's foreground layer but stays hidden.
		_guitarManager.getBackLayer().setVisible(false);
		_depthPartitions.getContainer(1).addBgClip(_guitarManager.getFrontLayer());


		Sprite guitarLblLayer = addContentLayer();
		guitarLblLayer.addChild(getLabelManager().removeLabelObject("guitar"));
		_defaultContent.addFgClip(getLabelManager().removeLabelObject("garden"));
		// Blocker entries for the flowers, index 2 upward, are set in the loop after this call.
		_ghostManager = new GhostManager(_contentAnchorPoint, getPalette("ghost"), _bgColor, _depthPartitions, 
				depthPenetrationBlockers, getPose("garden").thickness / 2);




		// Half the guitar pose thickness, negated; a thickness of 40 gives a base height of -20.
		double baseY = -guitarPose.thickness / 2;
		_stemLayer = new Shape();
		_flowerManager = new FlowerManager (_contentAnchorPoint, _ghostManager, flowerObjPosSet, getPalette ("flowers"), 
				_bgColor, baseY, _defaultContent, _stemLayer);
		_grassManager = new GrassManager(_contentAnchorPoint, DataManager.getWeightedBezierGroup("G_grass"));
		// Kept hidden until stepPoseUpdate reaches the garden pose shift.
		_grassManager.setVisible(false);
		_depthPartitions.getBottomContainer().addBgClip (_stemLayer);
		_depthPartitions.getTopContainer().addFgClip(_grassManager);
		GardenFlower flower;
		for (int n = 0; n < numFlowers; n++) {
			flower = _flowerManager.getFlower(n);
			_depthPartitions.getContainer(n + 2).addBgClip(flower);
			depthPenetrationBlockers.set(n + 2, flower.getPointBlockerSet());
		}



		initTouchViewSphere();

		// Phases are set up before letter touch is activated, so a press finds the "letter" phase
		// in place.
		initPhases();
		activateLetterTouch();

        // Added last, so the trace clip lies over every foreground clip added above.
        _defaultContent.addFgClip(traceClip);
	}
	@Override
	protected void initPhases() {
		super.initPhases();
		addStaticPhase("letter");
		// The step invoker takes one argument, the phase progress, which runs over 120 steps.
		addPhase("guitarTransform", 120, new Invoker (this, "initGuitarTransform", false, 0), 
				new Invoker (this, "stepGuitarTransform", false, 1), new Invoker (this, "endGuitarTransform", false, 0));
		addStaticPhase("garden", new Invoker (this, "initGarden", false, 0), new Invoker (this, "stepGarden", false, 0));
	}
	@Override
	public boolean stepModuleComplete() {
		// The module completes only after the ghost label has been shown, in addition to the base
		// conditions.
		return labelShown("ghosts") && super.stepModuleComplete();
	}
	@Override
	protected int getModuleCompleteTimeOut() {
		return 360;
	}

	@Override
	public void onLetterPress(TouchTracker touch) {
		if (isPhase("letter")) {
			// Reserves the letter touch, then moves from "letter" into guitarTransform; a press in
			// any other phase does nothing.
			_letterTouchHandler.setReserve (true);
			advancePhase(true, true);
			Globals.fireSound("guitar.transform");
		}
	}
	private void onGuitarTouchCheck (TouchTracker touch) {
		// Touch position and velocity are converted into the default content's local space, the
		// same space stepTouches uses.
		_guitarManager.checkFirstHit(touch.getLocalCoords(_defaultContent), touch.getTouchVector().getLocalVel(_defaultContent));
	}
	public void stepTouches() {
		//check guitar string hits
		CustomArray<TouchVector> touches = TouchManager.getTouches();
		int touchCount = touches.getLength();
		TouchVector touch;
		for (int i = 0; i < touchCount; i++) {
			touch = touches.get(i);
			// A touch held by the flower manager, such as a flower drag, is kept from strumming
			// the strings.
			if (!_flowerManager.usingTouch(touch)) {
				_guitarManager.checkStringHits(touch.getLocalCoords(_defaultContent), touch.getLocalVel(_defaultContent));
			}
			
		}
	}

//---------------------------
	@Override
	public void step () {
		stepTouchViewSphere();
		stepTouches();
		stepPhase();
	}

//---------------------------
	private void initGuitarTransform() {
		// Letter touches end here and the single-hit detector takes over guitar touches.
		_letterTouchHandler.deactivate();
		_guitarManager.initTransform();
		_letter.disableTouches();
		activateLabelOnce("guitar", 130);
		_guitarSingleHitDetector.setActive(true);
	}
	private void stepGuitarTransform(double prog) {
		_guitarManager.setTransform (prog);
		// Rolling starts once progress passes .8, and the isRolling check keeps beginRoll from
		// being called again.
		if (prog > .8 && !_guitarManager.isRolling()) {
			_guitarManager.beginRoll();
		}
		// Only the part of progress between .5 and 1 drives the blend from the default pose to the
		// guitar pose, eased by an s-curve.
		setPoseBlend(Curves.scurve(Globals.sliceFloat(.5, 1, prog)), getPose("default"), getPose("guitar"));
		// View sphere touch fades out as the transform runs and reaches 0 at full progress.
		throttleTouchViewSphere(1 - prog);
        // The garden step runs during the transform too, so the guitar and flowers keep updating
        // and rendering.
        stepGarden();
	}
	private void endGuitarTransform() {

	}

//-------
    private void stepGuitar() {
        _guitarManager.step (_flowerManager.getGuitarCollisionTargets());
        // The change flag is consumed here: the new form and offsets are applied once, then the
        // flag is cleared. The z offset is applied negated.
        if (_guitarManager.hasChangedForm) {
            setLetterForm (_guitarManager.getCurrForm());
            _letter.anchorPoint.x = _guitarManager.getOffsetX();
			_letter.anchorPoint.z = -_guitarManager.getOffsetZ();
            _guitarManager.hasChangedForm = false;
        }
		stepLetter();
		// Rendering comes after stepLetter so that letterWasUpdated reflects this frame.
		_guitarManager.updateRender(_letter, _finalViewTransform, letterWasUpdated);
	}

//-------------
	private void initGarden () {
		_flowerManager.setTouchActive (true);
	}
	private void stepGarden() {
		stepPoseUpdate();
        // No impulse is read before the guitar has bounced; getAndClearStrumVal consumes the
        // stored value, so each strum is used once.
        double strumImpulse = _guitarManager.hasBounced ? _guitarManager.getAndClearStrumVal() : 0;
        //amplify impulse one-shot
        strumImpulse = strumImpulse > 0 && passFlag("firstStrum") ? 99 : strumImpulse;
        // The impulse is doubled, so the first strum reaches the flowers as 198.
        _flowerManager.step(strumImpulse * 2);
		_flowerManager.updateRender(_finalViewTransform);



		_ghostManager.step();
		_ghostManager.updateRender();
		if (_ghostManager.ghostReleased) {
			activateLabelOnce("ghosts", 300);
			// On phones, the garden label is removed 180 steps after the ghost is released.
			if (Globals.isPhoneOrPod) {
				if (stepCounterToComplete("labelVanish", 180)) {
					deactivateLabel("garden");
				}
			}
		}

		// Once flowers reach 1% growth, the guitar label gives way to the garden label.
		if (_flowerManager.isGrownToProg(.01)) {
			deactivateLabel("guitar");
			activateLabelOnce("garden", 100);
		}

        // The guitar steps after the flowers and collides against their current targets.
        stepGuitar();

		if (_grassManager.getVisible()) {
			_grassManager.step();
			_grassManager.render();
		}

	}
	private void stepPoseUpdate () {
		if (_guitarManager.hasBounced) {
			// Flowers grow in the direction opposite the sign of the guitar's rotation.
			_flowerManager.setGrowDirection(_guitarManager.getCurrRote() > 0 ? -1 : 1);
			// The flag makes the guitar pose choice happen only once, on the first bounced frame.
			if (!checkFlag("shiftingView")) {
				raiseFlag("shiftingView");
				guitarPose = _guitarManager.getCurrRote() > 0 ? getPose("guitarRight") : getPose("guitarLeft");
			}
		}
		if (checkFlag("shiftingView") && !counterComplete("guitarPoseShift")) {
			// A 90-step counter blends the view from the guitar pose into the chosen side pose.
			double guitarPoseFrac = stepCounter("guitarPoseShift", 90);
			setPoseBlend(Curves.scurve(guitarPoseFrac), getPose("guitar"), guitarPose);
			throttleTouchViewSphere(1 - guitarPoseFrac);
		}
		// After that blend, and only once flowers have begun growing, the grass appears. A 90-step
		// pause then precedes a 120-step blend into the garden pose, which also drives the grass
		// intro motion.
		if (counterComplete("guitarPoseShift") && !counterComplete("gardenPoseShift") && _flowerManager.hasBegunGrowing) {
			_grassManager.setVisible(true);
			if (stepCounterToComplete("pauseBeforeShift", 90)) {
				double poseFrac = stepCounter("gardenPoseShift", 120);
				setPoseBlend(Curves.scurve(poseFrac), guitarPose, getPose("garden"));
				_grassManager.setIntroMotion(Curves.scurve(poseFrac));
			}
		}
	}

//-------------------------------------------

	@Override
	protected void renderLetter(ThreeDeeTransform viewTrans) {
		// Hole depth follows the eased guitarTransform progress, so it stays at its start value
		// during the "letter" phase.
		updateHoleThickness(_letter, _poseData, Curves.scurve(getPhaseProgress("guitarTransform")));
		_letter.customRender(viewTrans);
	}
	private void updateHoleThickness (DisplayLetter l, LetterPose pose, double prog) {
		CustomArray<ThreeDeePoint> holePts = l.getSection("arc").getBackPointsBetweenSourceIndices(6, 8);//hard-coded!!
		_letter.forceUpdate();
		// Half the thickness minus three quarters of it scaled by progress: with thickness 40,
		// progress 0 gives 20 and progress 1 gives -10.
		double thk = pose.thickness / 2 - 3 * pose.thickness / 4 * prog;

		int holeCount = holePts.getLength();
		for (int i = 0; i < holeCount; i++) {
			ThreeDeePoint pt = holePts.get(i);
			pt.y = thk;
		}
	}


}
