/*
 * Runs the animated letter F, which grows a leg and foot, jumps, sprouts feathers and a fan, and
 * finally flies. initBehaviors builds the scroller, the jump spine, the foot, the leg skin, the
 * feathers and the fan before it registers the phases, so the phase callbacks find those objects
 * in place. Each step advances the phase; once past the static letter, it drives the spine, view
 * scrolling, a drag spring, letter curl and pose blends, the twist, and the rendering of the leg,
 * foot, fan and feathers. JumpSpineManager is the shared hub: its landings, touches and flight
 * progress gate phase changes, labels and counters.
 */
package com.melneria.metamorphabet.mirror.Letters.F;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.F.fan.Fan;
import com.melneria.metamorphabet.mirror.Letters.F.foot.JumpSpineManager;
import com.melneria.metamorphabet.mirror.Letters.F.foot.LegSkin;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker2d;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeFloorSpecklesSlideXY;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeViewScroller;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_F extends LetterModule {

	private static final boolean DO_TRACE_F = false;
	private static final boolean DO_SPECKS = false;
	public static final double RUFFLE_SOUND_FACTOR = 0.1;
	/**
	 * Spring whose position shifts the content anchor in x and z during flight; its target follows
	 * the spine's drag only while flying and dragging.
	 */
	private SimpleSpringTracker2d _flightDragOffset;

	private Fan fan;
	private FeatherManager featherManager;
	private ThreeDeePoint _scrollPoint;

	private DepthContainer legSkinBackLayer;
	private LegSkin _legSkin;
	private ThreeDeeFloorSpecklesSlideXY _specks;
	private ProgCounter _speckFader;

	private SimpleOscillator twistOscillator;
	private double twistBaseOsc;

    private JumpSpineManager jumpSpineManager;
	private ThreeDeeViewScroller scroller;
	private Sprite featherShell;

	/**
	 * Only raised during the jump phase, by taking the max with scroll progress, so the
	 * foot-to-jump pose blend never runs backwards.
	 */
	private double _poseBlendProg;
	
	FootHandler footHandler;

	/**
	 * Scratch copy of the letter's bezier group, written by the curl blends in modifyLetterForm
	 * before it feeds the live letter form.
	 */
	private BezierGroup _flyingWorkGroup;

	public $_F() {
		// Initializes only when the instance is exactly $_F; a subclass constructor has to call
		// initialize$_F itself.
		if (getClass() == $_F.class) {
			initialize$_F();
		}
	}
	protected void initialize$_F() {
		super.initializeLetterModule();
		
		twistBaseOsc = 0;
		testCount = 0;
		
		_poseBlendProg = 0;
	}
	@Override
	public void ifTesting() { TEST_MODE = true; }

	@Override
	public void initBehaviors() {
		super.initBehaviors();
		
		scroller = new ThreeDeeViewScroller(_contentAnchorPoint);
		_scrollPoint = new ThreeDeePoint(_contentAnchorPoint);
		
		// The spine anchors to _scrollPoint, so scrolling moves it. The trailing number of each
		// Invoker matches the callback's parameter count, as with onMainFormTouch, which takes a
		// touch.
		jumpSpineManager = new JumpSpineManager(_scrollPoint, new Invoker(this, "onFootLand", false, 0), new Invoker(this, "onMainFormTouch", false, 1));
		// The spine starts collapsed; stepFootGrow raises its growth during footGrow.
		jumpSpineManager.setGrowth(0);

		footHandler = new FootHandler(jumpSpineManager.getFootAnchor(), getColor("letter.face"), getColor("letter.side"), getColor("toetip"), getColor("toenail"));
		_defaultContent.addBgClip(footHandler.getFoot());
		
		legSkinBackLayer = new DepthContainer();
		_legSkin = new LegSkin(jumpSpineManager.getAnchorPoint(), legSkinBackLayer, 70, _poseData.thickness, getBezierGroup("F_foot_parts").getPath("ankleCurveFront"), getBezierGroup("F_foot_parts").getPath("ankleCurveBack"), getColor("letter.face"), getColor("letter.side"));
		_legSkin.setGrowth(0);
		_letter.fgLayer.addBgClip(legSkinBackLayer);
		_letter.fgLayer.addFgClip(_legSkin);

		// Cloned before any form blending so the work group has the same structure as the live
		// group.
		_flyingWorkGroup = _letterBezierGroup.cloneThis();

		DisplayLetterSection topProng = _letter.getSection("topProng");
		
		initFeathers(topProng);
		
		initFan(topProng);

		twistOscillator = new SimpleOscillator(0, 0, 0.05, 0.95);

		_letter.getSection("topProng").knockoutSide(3);
		_letter.getSection("topProng").knockoutSide(4);
		
		// The top prong's side shapes between point indices 2 and 3 move behind the letter's other
		// sides.
		CustomArray<ThreeDeeLooseShape> topProngBottomShapes = _letter.getSection("topProng").getSideShapesBetweenPointsByIndex(2, 3);
		int shapeIndex, shapeCount = topProngBottomShapes.getLength();
		for (shapeIndex = 0; shapeIndex < shapeCount; shapeIndex++) {
			ThreeDeeLooseShape shape = topProngBottomShapes.get(shapeIndex);
			_letter.pushSideToBack(shape);
		}

		
		// A touch on any of these four objects goes to the spine's touch handler; fan is pushed
		// here, so initFan must already have run.
		CustomArray<DisplayObject> hitTestGroup = new CustomArray<DisplayObject>();
		hitTestGroup.push(footHandler.getFoot());
		hitTestGroup.push(_letter);
		hitTestGroup.push(fan);
		hitTestGroup.push(_legSkin);
		
		jumpSpineManager.initTouchHandler(_defaultContent, hitTestGroup, _letter);

		// Phases are registered only after every object their callbacks use has been built.
		initPhases();
		
		_flightDragOffset = new SimpleSpringTracker2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.05, 0.8);

		activateLetterTouch();
	}

	@Override
	protected void initPhases() {
		super.initPhases();
		addStaticPhase("letter");
		// Lasts 60 steps, or 1 in test mode; stepFootGrow takes the phase progress as its single
		// argument.
		addPhase("footGrow", TEST_MODE ? 1.0 : 60.0, new Invoker(this, "initFootGrow", false, 0), new Invoker(this, "stepFootGrow", false, 1), new Invoker(this, "endFootGrow", false, 0), true);
		addStaticPhase("jump", null, new Invoker(this, "stepJump", false, 0), null);
		// Has no callbacks of its own; onMainFormTouch advances into it, and the feathers grow
		// through featherManager.
		addPhase("feathersGrow", 1.0, null, null, null, true);
		addStaticPhase("jump2", null, new Invoker(this, "stepJump", false, 0));
		addPhase("fanGrow", 1.0, new Invoker(this, "initFanGrow", false, 0), null, null, true);
		addStaticPhase("jumpAndFly", null, new Invoker(this, "stepJump", false, 0));
	}
	@Override
	public boolean stepModuleComplete() {
		// The module completes 180 counted steps after the flying label has been shown.
		if (labelShown("flying") && stepCounterToComplete("completion", 180)) { return true; }
		return false;
	}


	@Override
	protected LabelCondition getLabelCondition(String lblName, boolean lblShown) {
		// The fan label waits 90 steps unless the feathers label was shown, in which case it waits
		// only 15.
		int fanLabelDelay = 90;
		if (Globals.stringsAreEqual(lblName, "foot")) {
			if (isPhase("footGrow")) { return LabelCondition.yesWithDelay(90); }
		} else if (Globals.stringsAreEqual(lblName, "feathers")) {
			// The feathers label waits until the spine is landed, the view is centered and the
			// feathers are fully grown.
			if (atOrBeyondPhase("feathersGrow") && !jumpSpineManager.isLeaping && scroller.isCentered() && featherManager.getGrowComplete()) { return LabelCondition.yesWithDelay(20); }
		} else if (Globals.stringsAreEqual(lblName, "fan")) {
			// Returns null while the fan label is already active so it is not requested again.
			if (scroller.isCentered() && !jumpSpineManager.isLeaping && fan.isFullyGrown()) { return labelIsActive("fan") ? null : LabelCondition.yesWithDelay(labelShown("feathers") ? 15 : fanLabelDelay);  }
		} else if (Globals.stringsAreEqual(lblName, "flying")) {
			if (counterComplete("takeOffPauseBeforeTrack")) { return LabelCondition.yesWithDelay(180); }
		}
		return null;
	}


	/**
	 * Swaps in the truncated letter anchored to the spine and hands touches away from the letter;
	 * the grow sound is skipped while jumping to a bookmark.
	 */
	private void initFootGrow() {
		setFootActive(true);
		_letter.disableTouches(true);
		if (!_bookmarking) {
			Globals.fireSound("foot.grow");
		}
	}
	/**
	 * Splits the eased progress at 0.3: the leg skin grows over the first 30%, then the spine and
	 * foot over the last 70%. For example, growFrac 0.15 gives A = 0.5 and B = 0, and growFrac
	 * 0.65 gives A = 1 and B = 0.35 / 0.7 = 0.5.
	 */
	private void stepFootGrow(double prog) {
		setPoseBlend(Curves.scurve(prog), getPose("default"), getPose("foot"));
		updatePedestal();
		double growFrac = Curves.scurve(prog);
		double splitFrac = 0.3;
		double growFracA = Globals.min(1, growFrac / splitFrac);
		double growFracB = Globals.max(0, (growFrac - splitFrac) / (1 - splitFrac));
		_legSkin.setGrowth(Curves.easeOut(growFracA));
		jumpSpineManager.setGrowth(Curves.scurve(growFracB));
		footHandler.setFootGrowth(Curves.noCurve(growFracB));
	}

	/**
	 * Turns the spine on and moves touch handling from the letter to the spine for the rest of the
	 * module.
	 */
	private void endFootGrow() {
		jumpSpineManager.isActive = true;
		_legSkin.removeSidesKlooge();
		deactivateLetterTouch();
		jumpSpineManager.setTouchesActive(true);
	}
	private void stepJump() {
		// landingFlag is cleared here, so each landing counts once toward the landing target of
		// the next growth phase: 2 before feathers and 1 before the fan, or 0 in test mode.
		if (jumpSpineManager.landingFlag) {
			jumpSpineManager.landingFlag = false;
			if (nextPhaseIs("feathersGrow")) {
				stepCounter("jumpLandingsBeforeFeathers", TEST_MODE ? 0 : 2);
			} else if (nextPhaseIs("fanGrow")) {
				stepCounter("jumpLandingsBeforeFan", TEST_MODE ? 0 : 1);
			}
		}
		if (jumpSpineManager.isFullyFlying()) {
			deactivateLabel("fan");
		}
		if (fan.isFullyGrown()) {
			// The fan can be switched off only after allowFanOff has counted 60 steps since the
			// flying label appeared.
			if (labelShowing("flying") || labelShown("flying")) {
				stepCounter("allowFanOff", 60);
			}
			// Touching the fan while fully flying stops it, switches the spine's touch handling
			// off and back on within the same step, and clears the sticky touched flag.
			if (fan.isBeingTouched() && jumpSpineManager.isFullyFlying() && counterComplete("allowFanOff")) {
				fan.setState(false);
				jumpSpineManager.setTouchesActive(false);
				jumpSpineManager.setTouchesActive(true);
				dropFlag("fanHasBeenTouched");
			} else if (!jumpSpineManager.isFalling()) {
				if (fan.isBeingTouched()) { raiseFlag("fanHasBeenTouched"); }
				if (checkFlag("fanHasBeenTouched")) {
					fan.setState(true);
				}
			}
		}
	}
	/**
	 * Each landing scrolls the view over 90 steps toward the spine's new track coordinates.
	 */
	protected void onFootLand() {
		scroller.setNewTrackCoords(jumpSpineManager.getTrackCoords(), 90);
	}
	private void initFanGrow() {
		fan.setTouchActive(true);
		Globals.fireSound("fan.grow");
	}
    @Override
    public void onLetterPress(TouchTracker touch) { }
    @Override
    public void onLetterRelease(TouchTracker touch) {
        // Releasing the static letter starts footGrow.
        if (isPhase("letter")) { advancePhase(); }
    }
    /**
     * After enough landings in jump, a touch on the main form grows the feathers from the touch
     * point; in jump2 it moves into fanGrow.
     */
    private void onMainFormTouch(TouchTracker touch) {
    	if (nextPhaseIs("feathersGrow") && counterComplete("jumpLandingsBeforeFeathers")) {
    		featherManager.arrangeAttachments();
    		featherManager.onActivationTouch(touch.getCoords());
			Globals.fireSound("feathers.grow");
			jumpSpineManager.doFeatherSoundOnRebound = true;
    		advancePhase();
    	} else if (nextPhaseIs("fanGrow") && counterComplete("jumpLandingsBeforeFan")) {
    		advancePhase();
    	}
    	// Every main-form touch, whether or not it changed phase, takes the twist oscillator's
    	// current position as its x offset.
    	touch.setOffset(twistOscillator.getPos(), 0);
    }

    private int testCount;
	@Override
	public void step() {

		stepPhase();
		if (isPhase("letter")) {
			
			stepLetter();

		} else {

			// Everything below runs only after the static letter phase, when the foot and spine
			// exist on screen.
			footHandler.checkTouches(TouchManager.getTouches());

			jumpSpineManager.isFalling();
			jumpSpineManager.step(fan.isRunning());
			// A fall withdraws the flying label and restarts the take-off pause, so the flying
			// label and track retarget need a fresh full flight.
			if (jumpSpineManager.isFalling()) {
				if (labelShown("flying")) {
					deactivateLabel("flying");

				}
				resetCounter("takeOffPauseBeforeTrack");
			}
			updateScrolling();
			
			double takeOffProg = Curves.scurve(jumpSpineManager.getFlightTakeOffProgress());
			
			// While flying and dragging, the target is 15% of the drag offset times take-off
			// progress, and the spring is stiffer (k 0.1); otherwise the target returns to the
			// origin with k 0.05.
			if (jumpSpineManager.isFlying() && jumpSpineManager.isDragging()) {
				_flightDragOffset.setTarget(Point2d.scale(jumpSpineManager.getTouchHandler().getRelativeCoords(), 0.15 * takeOffProg));
				_flightDragOffset.setK(0.1);
				_flightDragOffset.setDrag(0.8);
			} else {
				_flightDragOffset.setTarget(Point2d.getTempPoint());
				_flightDragOffset.setK(0.05);
				_flightDragOffset.setDrag(0.8);
			}
			_flightDragOffset.step();
			
			
			jumpSpineManager.updateRender(_finalViewTransform);

			//JumpSpine and dragging
			double letterTipFrac = Globals.min(1, Globals.max(-1, ShortCuts.constrainAngle(getLetterTipAngle()) / (Math.PI / 8)));
			double flyProg = jumpSpineManager.getFlightTakeOffProgress();
			modifyLetterForm(letterTipFrac, flyProg);
			stepTwist();
			
			CGPoint dragCoords = _flightDragOffset.getPos();
			// The 2D drag maps x to x and y to -z. It is scaled again by take-off progress, so at
			// progress 0 the anchor stays at 0.
			_contentAnchorPoint.x = dragCoords.x * takeOffProg;
			
			_contentAnchorPoint.z = -dragCoords.y * takeOffProg;
			
			if (isPhase("jump")) {						
				_poseBlendProg = Globals.max(_poseBlendProg, scroller.getScrollProg());
				setPoseBlend(Curves.scurve(_poseBlendProg), getPose("foot"), getPose("jump"));

			}
			// Runs after the form and pose changes above so the letter renders with this step's
			// blends.
			stepLetter();


			_legSkin.locate();
			_legSkin.updateRender(jumpSpineManager.get3DBezierPath(), _finalViewTransform, getTwist());
			
			footHandler.step();
			footHandler.updateRender(jumpSpineManager.getFootCoordsAndFacing(), _finalViewTransform);

			// The fan steps before the feathers, so stepFeathers reads this step's blow strength.
			if (atOrBeyondPhase("fanGrow")) {
				stepFan();
			}
			if (atOrBeyondPhase("feathersGrow")) {
				stepFeathers();
			}
			// After 30 fully flying steps (1 in test mode), the view retargets over 150 steps, the
			// spine brakes and the flight sound starts, once per flight; any break resets the
			// pause.
			if (atOrBeyondPhase("jumpAndFly")) {
				if (jumpSpineManager.isFullyFlying()) {
					if (!counterComplete("takeOffPauseBeforeTrack")) {
						stepCounter("takeOffPauseBeforeTrack", TEST_MODE ? 1 : 30);
						if (counterComplete("takeOffPauseBeforeTrack")) {
							scroller.setNewTrackCoords(jumpSpineManager.getTrackCoords(), 150);
							jumpSpineManager.doBraking = true;
							Globals.fireSound("flying.bg");
						}
					}
				} else {
					resetCounter("takeOffPauseBeforeTrack");
					
				}
			}
		}
	}




	/**
	 * Swaps between the truncated letter on the spine anchor and the default letter on the content
	 * anchor, and shows or hides the foot and both leg layers together.
	 */
	private void setFootActive(boolean boo) {
		footHandler.setFootVisible(boo);
		_legSkin.setVisible(boo);
		legSkinBackLayer.setVisible(boo);
		if (boo) {
			setLetterForm(getLetterShape("truncated"));
			_letter.anchorPoint.setAnchor(jumpSpineManager.getLetterAnchorPoint());
		} else {
			setLetterForm(getLetterShape("default"));
			_letter.anchorPoint.setAnchor(_contentAnchorPoint);
		}
	}
	/**
	 * Moves the top prong's sides into their own layer. It then briefly poses the spine, leg skin
	 * and truncated letter fully grown so FeatherManager is built against that pose. Afterwards it
	 * restores the default letter and hides the foot; the growth values stay at 1 until
	 * stepFootGrow rewrites them.
	 */
	private void initFeathers(DisplayLetterSection topProng) {
		Sprite foreLayer = new Sprite();
		Sprite featherShellAft = new Sprite();
		Sprite featherShellWayBack = new Sprite();
		featherShell = new Sprite();
		
		CustomArray<ThreeDeeLooseShape> topSides = topProng.getSides();
		int sideIndex, sideCount = topSides.getLength();
		for (sideIndex = 0; sideIndex < sideCount; sideIndex++) {
			ThreeDeeLooseShape side = topSides.get(sideIndex);
			_letter.removePart(side);
			foreLayer.addChild(side);
		}
		_defaultContent.addBgClip(featherShellWayBack);
		_defaultContent.addChild(foreLayer);
		_defaultContent.addFgClip(featherShell);
		
		_letter.fgLayer.addFgClip(featherShellAft);
		
	    ObjPosSet featherPosSet = getObjPosSet("F_feathers");
	    featherPosSet.shiftPositions(0, 245);
	    updateScrolling();
	    jumpSpineManager.setGrowth(1);
	    jumpSpineManager.step(false);
	    jumpSpineManager.updateRender(_finalViewTransform);
	    
		_legSkin.setGrowth(1);
		_legSkin.locate();
		_legSkin.updateRender(jumpSpineManager.get3DBezierPath(), _finalViewTransform, 0);
		setFootActive(true);

	    _letter.updateSkeletonWithGroup(getLetterShape("truncated"));
	    _letter.customLocate(_finalViewTransform);
	    _letter.customRender(_finalViewTransform);
	    featherManager = new FeatherManager(_letter, _legSkin, _poseData.zoom, featherShell, featherShellAft, featherShellWayBack, featherPosSet.getObjects());

	    setFootActive(false);
		_letter.updateSkeletonWithGroup(getLetterShape("default"));
	    _letter.customLocate(_finalViewTransform);
	    _letter.customRender(_finalViewTransform);


	}
	/**
	 * The scroll point is the negated scroller offset, so an offset of (100, 0, 0) places the
	 * spine anchor at (-100, 0, 0).
	 */
	private void updateScrolling() {
		scroller.step();
		Point3d scrollCoords = scroller.getScrollOffset();
		_scrollPoint.setCoords(-scrollCoords.x, -scrollCoords.y, -scrollCoords.z);
		_scrollPoint.locate();
	}
	private void stepFeathers() {
		
		// Knee compression follows feather growth, and the skirt sweep is its complement taken
		// from the spine's compression.
		jumpSpineManager.setKneeCompressFactor(featherManager.getGrowProgress());
		double blowStrength;
		double blowFactor;

		featherManager.setSkirtSweep(1 - jumpSpineManager.getCompressFactor());
		// The feathers receive a third of the fan's blow strength; the third argument tells them
		// whether take-off has begun.
		blowStrength = fan.getBlowStrength() / 3.0;
		blowFactor = Curves.easeOut(Curves.scurve(blowStrength));
		featherManager.step(blowFactor, blowStrength, jumpSpineManager.getFlightTakeOffProgress() > 0);

		// The facing of the first top side decides whether the top feathers draw in front of or
		// behind the letter.
		ThreeDeeLooseShape topSide =  _letter.getSection("topProng").getSideShapesBetweenPointsByIndex(0, 1).get(0);
		int sideCheck = topSide.getSideCheck();
		if (sideCheck == 1) {
			featherManager.restoreTopFeathersToFront();
		} else {
			featherManager.pushTopFeathersToBehind();
		}			
	}

    private void stepSpecks() {
		if (!jumpSpineManager.isFlying()) { _specks.step(Point3d.getTempPoint(_scrollPoint.x, _scrollPoint.y, 0)); }
		boolean fadeInSpecks = jumpSpineManager.isFlying() && !jumpSpineManager.isFullyFlying() ? true : false;
		_speckFader.step(fadeInSpecks ? 1 : -1);
		if (_speckFader.currVal > 0) {
			_specks.setVisible(true);
			_specks.alpha = Curves.scurve(_speckFader.getProg());
			_specks.updateRender(_finalViewTransform);
		} else {
			_specks.setVisible(false);
		}
    }


	/**
	 * The fan's base is a quad built from the first and last front and back points between source
	 * indices 1 and 2; its orientation comes from the last two front points of the top edge.
	 */
	private void initFan(DisplayLetterSection topProng) {
		ThreeDeePoint fanAnchor = new ThreeDeePoint(_letter.anchorPoint);
		fanAnchor.locate();
		BezierPath fanBez = getBezierPath("F_fan");
		CustomArray<ThreeDeePoint> frontPts = topProng.getFrontPointsBetweenSourceIndices(1, 2, true);
		CustomArray<ThreeDeePoint> backPts = topProng.getBackPointsBetweenSourceIndices(1, 2, true);
		CustomArray<ThreeDeePoint> fanBasePts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { frontPts.get(0), backPts.get(0), backPts.get(backPts.getLength() - 1), frontPts.get(frontPts.getLength() - 1) });
		CustomArray<ThreeDeePoint> topPts = topProng.getFrontPointsBetweenSourceIndices(0, 1, true);
		CustomArray<ThreeDeePoint> orientPoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { topPts.get(topPts.getLength() - 2), topPts.get(topPts.getLength() - 1) });
		fan = new Fan(fanAnchor, fanBasePts, orientPoints, fanBez, getColor("fan.blade"), getColor("fan.bladeEdge"), getColor("fan.tip"), getColor("letter.side"), getColor("letter.face"));
		_defaultContent.addFgClip(fan);
	}
	private void stepFan() {
		fan.step(true, jumpSpineManager.isFlying() && fan.isRunning());
		fan.updateLocation();
		fan.updateRender(getTwist(), _finalViewTransform);
	}

    private void traceJumpSpine() {
	}

/**
 * While the spine's touch is engaged, the touch's relative x sets the oscillator position
 * directly; otherwise the oscillator runs freely. The base phase gains 0.002 per step, so one sine
 * period takes 500 steps.
 */
private void stepTwist() {
		if (jumpSpineManager.getTouchHandler().isEngaged()) {
			twistOscillator.setPos(jumpSpineManager.getTouchHandler().getRelativeCoords().x);
    	} else {
    		twistOscillator.step();
    	}
		twistBaseOsc+=0.002;
	}
	/**
	 * The sign times absolute value gives the linear value pos / 250 × π/12, so a position of 125
	 * gives π/24. A sine wobble of amplitude π/48, scaled by blow strength, is added.
	 */
	private double getTwist() {
    	double twistVal = twistOscillator.getPos() / 250;
    	double absVal = Math.abs(twistVal);
		return (twistVal > 0 ? 1 : -1) * absVal * Math.PI / 12 + Math.sin(twistBaseOsc * Math.PI * 2) * Math.PI / 48 * fan.getBlowStrength();
	}
	/**
	 * A negative tip blends truncated toward curlLeft, a positive tip toward curlRight, and zero
	 * copies the live group. In flight the result blends toward the flying form; otherwise it is
	 * copied back and flagged for update.
	 */
	private void modifyLetterForm(double letterTipFrac, double flyProg) {
		if (letterTipFrac < 0) {
			BezierGroup.blendGroups(getLetterShape("truncated"), getLetterShape("curlLeft"), _flyingWorkGroup, Curves.easeOut(-letterTipFrac), false);
		} else if (letterTipFrac > 0) {
			BezierGroup.blendGroups(getLetterShape("truncated"), getLetterShape("curlRight"), _flyingWorkGroup, Curves.easeOut(letterTipFrac), false);
		} else {
			_flyingWorkGroup.matchState(_letterBezierGroup);
		}
		if (flyProg > 0) {
			setLetterFormBlend(Curves.easeOut(flyProg), _flyingWorkGroup, getLetterShape("flying"), true);
			setPoseBlend(Curves.scurve(flyProg), getPose("jump"), getPose("flying"));
		} else {
			_letterBezierGroup.matchState(_flyingWorkGroup);
			letterFormUpdateFlag = true;
		}
	}
	@Override
	public ThreeDeeTransform getLetterLocalTransform() { return new ThreeDeeTransform(Globals.roteY(getLetterTipAngle()), Globals.roteZ(getTwist())); }
	/**
	 * An upright hip angle of π/2 gives a tip of 0.
	 */
	private double getLetterTipAngle() {
		PointAnglePair midTopSpinePosAng = jumpSpineManager.getHipSpinePosAndAngle();
		return midTopSpinePosAng.ang - Math.PI / 2;
	}
	@Override
	public void initBookmarks() {
		super.initBookmarks();
		// The preFan bookmark jumps straight to the state after the feathers have grown.
		addBookmark("preFan", new Invoker(this, "jumpToFeathers", false, 0));
	}
	/**
	 * Forces phases forward until jump2, opens the feathers from the origin and marks the fan
	 * landing counter complete, so the next main-form touch starts fanGrow.
	 */
	private void jumpToFeathers() {
		while (!isPhase("jump2")) {
			advancePhase(true, true, true);
		}
	    _letter.setVisible(true);
	    featherManager.onActivationTouch(Point2d.getTempPoint());
	    
	    
	    setCounterComplete("jumpLandingsBeforeFan");
	}


}
