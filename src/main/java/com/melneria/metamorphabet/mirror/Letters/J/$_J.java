/*
 * Runs the letter J's sequence of scenes: the letter morphs into a touch-driven jiggling arm,
 * becomes one arm of a two-armed juggler tossing balls, the arms withdraw, and jellyfish appear.
 * initBehaviors builds the shared system point, palettes, bezier paths and the jiggle, juggle and
 * jellyfish objects. initPhases registers the scenes in order, each with begin, step and end
 * callbacks given to Invoker as method-name strings. step() relocates systemRegPoint and then runs
 * the current phase. checkPhaseAdvance gates the waiting phases, and shadeOffset, which several
 * phases update, drives armShadeFunc, the JuggleShadeHandler curve passed to the arm renderers.
 */
package com.melneria.metamorphabet.mirror.Letters.J;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.Letters.J.jellyfish.JellyfishPhase;
import com.melneria.metamorphabet.mirror.Letters.J.jiggle.ArmHandlerIntro;
import com.melneria.metamorphabet.mirror.Letters.J.jiggle.ArmHandlerJiggle;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.JugglePhase;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.SkipManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.phase.PhaseSequence;
import com.melneria.metamorphabet.mirror.shared.util.blenders.BlendedFloat;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.palette.PaletteBlended;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_J extends LetterModule implements JuggleShadeHandler {
	/**
	 * Blend toward the background colour for the back (index 1) arm's palette; 0.3 puts
	 * tintedPalette 30% of the way from blendedPalette to bgColorPalette.
	 */
	private static final double BACK_ARM_TINT_FRAC = 0.3;

    /**
     * When true, the letter phase shows a translucent white J skeleton and advances at once, and
     * the jiggle step forces the letter and jiggle arm visible; ifTesting resets it to false.
     */
    private static boolean LETTER_SHAPE_MODE = false;
	private static int JUGGLE_END_COUNT = 1200;

	public static final int NUM_JELLYBALL_STRIPES = 16;

	/**
	 * Set in initBehaviors to 30 on phones or pods with iPadEquivalent at most 2, otherwise 45;
	 * being static, the last module to initialise decides it.
	 */
	public static int NUM_JUGGLE_ARM_SEGS;
	private static final double juggleArmThickness = 70;
	private static final double juggleSystemScale = 1.25;
	private static final double handExt = 14;

	private static final double ARM_SHADE_DIST = 250;

	/**
	 * Shared by jugglePhase and every arm handler; setPos writes into it in place so all of them
	 * follow the same move.
	 */
	private ThreeDeePoint systemRegPoint;

	private ArmHandlerJiggle jiggleLetter;
	private CustomArray<ArmHandlerIntro> armIntros;
	private JugglePhase jugglePhase;
	private JellyfishPhase jellyfishPhase;

	/**
	 * X position where arm shading starts fading in armShadeFunc; onJiggleBegin sets it to 1000
	 * and jiggleOutro blends it through shadeRegMod.
	 */
	private double shadeOffset;
	private BlendedFloat shadeRegMod;
	private PaletteBlended blendedPalette;
	private PaletteBlended tintedPalette;

	/**
	 * Index of the arm handler whose trackers held the touch that ended the juggle phase.
	 */
	int _armDeactivateTouchIndex;
	private CustomArray<TouchHandler> _armTouchHandlers;
	/**
	 * One 90-step counter per arm; each fades its arm out during withdrawal, and both must finish
	 * before that phase can advance.
	 */
	private CustomArray<ProgCounter> _armWithdrawCounters;
	private BoolArray armOutrosAdded;

	/**
	 * System positions: A for the jiggle, B for the left-arm intro, C for juggling; the view shift
	 * blends B to C.
	 */
	private Point3d posA, posB, posC;

	@Override
	public void ifTesting () {
		TEST_MODE = true;
		LETTER_SHAPE_MODE = false;
		JUGGLE_END_COUNT = 300;
	}
	
	public $_J() {
		// Initialises only when the object is exactly $_J; a subclass instance skips this call
		// here.
		if (getClass() == $_J.class) {
			initialize$_J();
		}
	}

	protected void initialize$_J() {
		super.initializeLetterModule();
	}
	
	@Override
	public void initBehaviors () {
		super.initBehaviors();
		NUM_JUGGLE_ARM_SEGS = (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 2) ? 30 : 45;
		systemRegPoint = new ThreeDeePoint (_contentAnchorPoint);
		initPhases();
		Palette initJugglePalette = new Palette();
		initJugglePalette.addColor("front", getColor("letter.face"));
		initJugglePalette.addColor("side", getColor("letter.side"));
		initJugglePalette.addColor("inner", getColor("letter.side"));
		Palette endJugglePalette = getPalette("juggle.arm");
		// a copy of the initial palette with every color replaced by the background color
		Palette bgColorPalette = initJugglePalette.copy();
		CustomArray<String> allPaths = bgColorPalette.getAllPathsWithin();
		int pathCount = allPaths.getLength();
		for (int n = 0; n < pathCount; n++) {
			String path = allPaths.get(n);
			bgColorPalette.replaceColor(path, _bgColor);
		}
		// blendedPalette goes from the letter's face and side colours to the juggle.arm colours,
		// and tintedPalette blends that result toward all-background, so the back arm always shows
		// a faded version of the front arm's current colours.
		blendedPalette = new PaletteBlended(initJugglePalette, endJugglePalette);
		tintedPalette = new PaletteBlended(blendedPalette, bgColorPalette);
		// Start thickness takes x from the default pose and 82 for y; both end values are the
		// juggle arm thickness of 70.
		Vector2d initThickness = new Vector2d (getPose("default").thickness, 82);
		Vector2d endThickness = new Vector2d (juggleArmThickness, juggleArmThickness);
		posA = Point3d.match(posA, Point3d.getTempPoint(0, 0, 0));
		posB = Point3d.match(posB, Point3d.getTempPoint(200, 80, 300) );
		posC = Point3d.match(posC, Point3d.getTempPoint(300, 100, 200));
		Point3d juggleSystemOffset = Point3d.getTempPoint(0, 500, 0);
		jugglePhase = new JugglePhase(systemRegPoint, juggleSystemScale, _defaultContent, _bgColor, juggleArmThickness, getPalette("jellyball"), getBezierPath("J_hands"), handExt);
		jugglePhase.setRetossingOffscreenBalls(true);
		jugglePhase.addRightHand();
		BezierPath introBezPath = getBezierPath("J_intro", "path");
		// The intro path is flipped on Y and its point order reversed before the intro and jiggle
		// handlers share it.
		introBezPath.scalePointsY(-1);
		introBezPath.reverse();
		// Cloned so the edits below leave the juggle phase's own arm path intact; the last point
		// is pushed 14 (handExt) along y, then every point is scaled by 1.25 to match the juggle
		// system's scale.
		BezierPath endBezPath = jugglePhase.getArmBezierPath().cloneThis();
		endBezPath.getPoint(endBezPath.numPoints - 1).y += handExt;
		endBezPath.scalePoints(juggleSystemScale);
		Point3d juggleOffset = jugglePhase.getArmOffset();
		// shadeRegMod holds two offsets from the hand tip's x (+600 and +350); blend 1 here sets
		// the starting shadeOffset, the same value jiggleOutro reaches at frac 1.
		double shadeRegX = endBezPath.getPoint(endBezPath.numPoints - 1).x;
		shadeRegMod = new BlendedFloat (shadeRegX + 600, shadeRegX + 350);
		shadeRegMod.setBlend(1);
		shadeOffset = shadeRegMod.getVal();
		// Arm 0 starts with the final juggle.arm colours, with this module as its shade handler.
		jugglePhase.setPalette(0, endJugglePalette.getColor("front"), endJugglePalette.getColor("side"), endJugglePalette.getColor("inner"), this);
		// Cancels the arm's own offset and then shifts the whole system 500 units along y.
		jugglePhase.setOffset(Point3d.add(Point3d.scale(juggleOffset, -1), juggleSystemOffset));
		// Two intro handlers on the same paths, differing only in their last argument (0 and 500);
		// index 1 drives the left-arm intro.
		armIntros = new CustomArray<ArmHandlerIntro>(new ArmHandlerIntro[] {
				new ArmHandlerIntro(systemRegPoint, juggleSystemScale, introBezPath,endBezPath, initThickness,endThickness, 0),
				new ArmHandlerIntro(systemRegPoint, juggleSystemScale, introBezPath, endBezPath, initThickness, endThickness, 500)
		});
		jiggleLetter = new ArmHandlerJiggle(systemRegPoint, juggleSystemScale, introBezPath,endBezPath, initThickness,endThickness, 0);
		jellyfishPhase = new JellyfishPhase ( getBezierGroup("J_jellyfishHead"), getPalette("jellyball"), _bgColor, getColor("specks"));
		// The jellyfish label moves out of the label manager into the jellyfish phase.
		jellyfishPhase.setLabel( _labelManager.removeLabelObject("jellyfish") );
		activateLetterTouch();
	}

	private void onArmHandlerTouch (TouchTracker touch) {
		// Only acts in the juggle phase once every ball has been caught at least once and the
		// juggle label is showing; it then advances to withdrawal, records which arm's handler
		// owns this touch (i always equals n) and disables every arm handler so further taps
		// cannot advance again.
		if (isPhase("juggle") && jugglePhase.allBallsCaughtOnce() && labelShown("juggle")) {
			advancePhase();
			int i = 0;
			int handlerCount = _armTouchHandlers.getLength();
			for (int n = 0; n < handlerCount; n++) {
				TouchHandler th = _armTouchHandlers.get(n);
				if (th.getAllTrackers().indexOf(touch) != Globals.NOT_FOUND) {
					_armDeactivateTouchIndex = i;
				}
				th.setActive(false);
				i++;
			}
		}
	}

	private Palette getPaletteForArmIndex (int i) {
		// Arm 0, the first (right) hand, gets the plain blended colours; every other index gets
		// the tinted ones.
		return (i == 0) ? blendedPalette : tintedPalette;
	}

	/**
	 * Returns 1 for px at or right of shadeOffset and falls linearly to 0 at shadeOffset - 250;
	 * e.g. shadeOffset 1000, px 875 gives -(875-1000)/250 = 0.5, so 0.5, while px 700 clamps to 1
	 * and gives 0.
	 */
	public double armShadeFunc (double px) {
		return 1 - Globals.min(1, Globals.max(0, -(px - shadeOffset) / ARM_SHADE_DIST));
	}

	/**
	 * Copies coordinates instead of replacing the object, because jugglePhase and the arm handlers
	 * hold this same instance.
	 */
	private void setPos (Point3d pt) {
		systemRegPoint.x = pt.x;
		systemRegPoint.y = pt.y;
		systemRegPoint.z = pt.z;
	}

	@Override
	protected boolean isLetterTouchSticky () {
		return true;
	}

	@Override
	public void onLetterPress (TouchTracker touch) {
		// A press only counts during the letter phase, where it starts the morph into the jiggle
		// arm.
		if (Globals.stringsAreEqual(phaseHandler.currPhaseName(), "letter")) {
			advancePhase();
		}
	}

	@Override
	public void onLetterRelease (TouchTracker touch) {

	}

	/********************
	 *
	 * PHASE CODE
	 *
	 ********************/

	@Override
	protected void initPhases () {
		// Phases run in the order added. The timed ones (jiggleIntro 5, jiggleOutro 90,
		// leftArmIntro 80, jellyfishIntro 120) pass a 0–1 fraction to their step methods. The
		// static ones wait for checkPhaseAdvance or an explicit advance.
		phaseHandler = new PhaseSequence(false);
		addStaticPhase("letter" , null , new Invoker(this, "onLetterPhaseStep", false, 0), null);
		addPhase("jiggleIntro" , 5 , new Invoker(this, "onJiggleIntroBegin", false, 0), new Invoker(this, "onJiggleIntroStep", false, 1), new Invoker(this, "onJiggleIntroEnd", false, 0), true);
		addStaticPhase("jiggle", new Invoker(this, "onJiggleBegin", false, 0), new Invoker(this, "onJiggleStep", false, 0), null);
		addPhase("jiggleOutro" , 90 ,  null , new Invoker(this, "onJiggleOutroStep", false, 1), null, true);
		addStaticPhase("jiggleTwo", new Invoker(this, "onJiggleWaitIntro", false, 0), new Invoker(this, "onJiggleWaitStep", false, 0), new Invoker(this, "onJiggleWaitEnd", false, 0));
		addStaticPhase("oneBall" , new Invoker(this, "onFirstBallBegin", false, 0),  new Invoker(this, "onFirstBallStep", false, 0), null);
		addPhase("leftArmIntro",80, new Invoker(this, "onLeftArmIntroBegin", false, 0), new Invoker(this, "onLeftArmIntroStep", false, 1), new Invoker(this, "onLeftArmIntroEnd", false, 0), true);
		// checkPhaseAdvance never releases this phase; onArmHandlerTouch ends it.
		addStaticPhase("juggle", new Invoker(this, "onJuggleBegin", false, 0),  new Invoker(this, "onJuggleStep", false, 0), new Invoker(this, "onJuggleEnd", false, 0));
		addStaticPhase("juggleWithdrawal", new Invoker(this, "onJuggleWithdrawalBegin", false, 0), new Invoker(this, "onJuggleWithdrawalStep", false, 0), new Invoker(this, "onJuggleWithdrawalEnd", false, 0));
		addPhase("jellyfishIntro", 120, new Invoker(this, "onJellyFishIntroBegin", false, 0), new Invoker(this, "onJellyFishIntroStep", false, 1), null, true);
		addStaticPhase("jellyfish", null, new Invoker(this, "onJellyFishStep", false, 0), null);
	}

	@Override
	protected LabelCondition getLabelCondition (String lblName, boolean lblShown) {
		String currPhase = phaseHandler.currPhaseName();
		if (Globals.stringsAreEqual(lblName, "jiggle")) {
			// The jiggle label is only asked for while hidden: 1 in the jiggle phase once the arm
			// has snapped or been touched more than once and is not being held, otherwise -1.
			// Shown jiggle labels and unknown names give null.
			if (!lblShown) return new LabelCondition ((Globals.stringsAreEqual(currPhase, "jiggle") && (jiggleLetter.numSnapCounts() > 0 || jiggleLetter.numTimesTouched() > 1) && !jiggleLetter.isTouching()) ? 1 : -1, 90);
		} else if (Globals.stringsAreEqual(lblName, "juggle")) {
			return new LabelCondition ((Globals.stringsAreEqual(currPhase, "juggle") && jugglePhase.isJuggling()) ? 1 : 0, 30);
		} else if (Globals.stringsAreEqual(lblName, "jellyfish")) {
			return new LabelCondition ((Globals.stringsAreEqual(currPhase, "jellyfish") && jellyfishPhase.allJellyfishActive()) ? 1 : 0, 120, 540);
		}
		return null;
	}

	@Override
	public boolean stepModuleComplete () {
		// The 600-step counter only advances on frames where all jellyfish are active, so
		// completion comes 600 such frames later.
		boolean composeComplete = false;
		if (jellyfishPhase.allJellyfishActive()) {
			stepCounter("moduleComplete" , 600);
			composeComplete = counterComplete("moduleComplete");
		}
		return composeComplete;
	}

	@Override
	protected boolean checkPhaseAdvance (String phaseName, int phaseAge) {
		boolean advances = true;
		// During a skip, advances stays true, so every phase may move on.
		if (!SkipManager.checkSkip() ) {
			if (Globals.stringsAreEqual(phaseName, "jiggle")) {
				// E.g. the arm touched 3 or more times and either older than 120 steps with at
				// least 3 snaps, or older than 600 steps.
				advances = (jiggleLetter.numTimesTouched() > 2 && ((phaseAge > 120 && jiggleLetter.numSnapCounts() > 2) || phaseAge > 600));
			} else if (Globals.stringsAreEqual(phaseName, "jiggleTwo")) {
				advances = (jiggleLetter.isStill());
			} else if (Globals.stringsAreEqual(phaseName, "oneBall")) {
				advances = phaseAge > 60;
			} else if (Globals.stringsAreEqual(phaseName, "juggle")) {
				advances = false;
			} else if (Globals.stringsAreEqual(phaseName, "juggleWithdrawal")) {
				// Waits for both arm fade counters and for all 3 balls to be offscreen.
				advances = (_armWithdrawCounters.get(0).getIsComplete() && _armWithdrawCounters.get(1).getIsComplete() && jugglePhase.numOffscreenBalls() == 3);
			} else {
				advances = false;
			}
		}
		return advances;
	}

	@Override
	public void step () {
		// Locate first so this frame's phase code sees the system point's updated position.
		systemRegPoint.locate();
		stepPhase();
	}

	private void onLetterPhaseStep () {
		if (LETTER_SHAPE_MODE) {
			_letter.updateSkeletonWithGroup( getBezierGroup("J_tempJiggleMatch"));
			_letter.setFaceColor(0xffffff);
			_letter.alpha = 0.25;
			phaseHandler.advance(true);
		}
		stepLetter();
	}

	private void onJiggleIntroBegin () {
	}

	private void onJiggleIntroStep (double rawFrac) {
		// Eases the raw fraction before blending the letter shape toward the jiggle-matching form.
		double frac = Curves.scurve(rawFrac);
		setLetterFormBlend(frac, getLetterShape("default"), getLetterShape("jiggleMatch"), true);
		stepLetter();
	}

	private void onJiggleIntroEnd () {
		// The jiggle arm replaces the letter visually from here on.
		_defaultContent.removeChild(_letter);
	}

	private void onJiggleBegin () {
		// Resets the arm to its jiggle state: form shift 0, thickness 0, at posA, with letter
		// colours; shadeOffset 1000 shades every point left of 750 fully to 0.
		_defaultContent.addBgClip(jiggleLetter);
		jiggleLetter.beginTouchResponse(_finalViewTransform);
		jiggleLetter.setFormShift(0);
		jiggleLetter.setThickness(0);
		setPos(posA);
		shadeOffset = 1000;
		blendedPalette.setBlend(0);
		tintedPalette.setBlend(BACK_ARM_TINT_FRAC);
		jiggleLetter.setArmPalette(blendedPalette, _bgColor, this, 1);
		// An ongoing letter press is handed to the jiggle arm so the same finger keeps dragging
		// it.
		if (_letterTouchHandler.isEngaged()) TouchManager.transferTouch(_letterTouchHandler.getCurrTracker().getTouchVector(), jiggleLetter.getTouchResponse());
	}

	private void onJiggleStep () {
		jiggleLetter.stepJiggle();
		jiggleLetter.updatePositionAndSpine(_finalViewTransform);
		jiggleLetter.updateRender();
		if (LETTER_SHAPE_MODE) {
			_letter.setVisible(true);
			jiggleLetter.setVisible(true);
			jiggleLetter.alpha = 1;
		}
	}

	/**
	 * One eased fraction drives pose, shade offset, palette, position from A to B, and arm form
	 * and thickness together, so the jiggling J turns into the right juggle arm in step.
	 */
	private void onJiggleOutroStep (double rawFrac) {
		jiggleLetter.stepJiggle();
		double frac = Curves.scurve(rawFrac);
		setPoseBlend( Curves.scurve(rawFrac), getPose("default"), getPose("juggleIntroA"));
		shadeRegMod.setBlend(frac);
		shadeOffset = shadeRegMod.getVal();
		blendedPalette.setBlend(frac);
		tintedPalette.setBlend(BACK_ARM_TINT_FRAC);
		setPos( Point3d.blend(posA, posB, frac) );
		jiggleLetter.setFormShift(frac);
		jiggleLetter.setThickness(frac);
		jiggleLetter.updatePositionAndSpine(_finalViewTransform);
		jiggleLetter.setArmPalette(blendedPalette, _bgColor, this, frac);
		jiggleLetter.updateRender();
	}

	private void onJiggleWaitIntro () {
		// Heavier damping lets the arm settle; jiggleTwo ends once jiggleLetter reports it is
		// still.
		jiggleLetter.setToAggressiveDampeningMode();
	}

	private void onJiggleWaitStep () {
		jiggleLetter.stepJiggle();
		jiggleLetter.updatePositionAndSpine(_finalViewTransform);
		jiggleLetter.setArmPalette(blendedPalette, _bgColor, this, 1);
		jiggleLetter.updateRender();
	}

	private void onJiggleWaitEnd () {
		_defaultContent.removePart(jiggleLetter);
	}

	private void onFirstBallBegin () {
		// Starts juggling with one ball; checkPhaseAdvance moves on after 60 steps.
		jugglePhase.begin();
		jugglePhase.addNewBall();
	}

	private void onFirstBallStep () {
		jugglePhase.step(_finalViewTransform);
	}

	private void onLeftArmIntroBegin () {
		// The left arm appears in its final form (shift 1) and grows from zero thickness at posB.
		ArmHandlerIntro leftArmIntro = armIntros.get(1);
		_defaultContent.addBgClip(leftArmIntro);
		leftArmIntro.setThickness(0);
		leftArmIntro.setFormShift(1);
		setPos(posB);
		Globals.fireSound("juggle.transform");
	}

	private void onLeftArmIntroStep (double rawFrac) {
		// The second ball joins at step 50 of this 80-step phase.
		if (phaseHandler.getCurrPhaseAge() == 50) jugglePhase.addNewBall();
		setPoseBlend(Curves.scurve(rawFrac), getPose("juggleIntroA"), getPose("juggleIntroB"));
		updateArmIntro(1, 1, Curves.scurve(rawFrac));
		jugglePhase.step(_finalViewTransform);
	}

	/**
	 * Thickness, reveal and spine are set before the palette and render, so the render uses this
	 * frame's values.
	 */
	private void updateArmIntro (int index, double thickness, double introFrac) {
		ArmHandlerIntro armIntro = armIntros.get(index);
		armIntro.setThickness(thickness);
		armIntro.setArmRevealFrac(introFrac);
		armIntro.updatePositionAndSpine(_finalViewTransform);
		armIntro.setArmPalette(getPaletteForArmIndex(index), _bgColor, this, 1);
		armIntro.updateRender();
	}

	/**
	 * The intro arm is swapped for the juggle system's real left hand, and both hands get their
	 * palettes: blended for hand 0, tinted for hand 1.
	 */
	private void onLeftArmIntroEnd () {
		_defaultContent.removePart( armIntros.get(1) );
		jugglePhase.addLeftHand();
		jugglePhase.setPalette(0, blendedPalette.getColor("front"), blendedPalette.getColor("side"), blendedPalette.getColor("inner"), this);
		jugglePhase.setPalette(1, tintedPalette.getColor("front"), tintedPalette.getColor("side"), tintedPalette.getColor("inner"), this);
	}

	private void onSecondBallBegin () {
		jugglePhase.addNewBall();
	}

	private void onSecondBallStep () {
		jugglePhase.step(_finalViewTransform);
		phaseHandler.advance(true);
	}

	private void onJuggleViewShiftStepBegin () {
	}

	/**
	 * Blends the pose from juggleIntroB to juggle and the position from B to C with the same eased
	 * fraction.
	 */
	private void onJuggleViewShiftStep (double rawFrac) {
		setPoseBlend(Curves.scurve(rawFrac), getPose("juggleIntroB"), getPose("juggle"));
		double frac = Curves.scurve(rawFrac);
		Point3d pos = Point3d.blend(posB, posC, frac);
		setPos(pos);
	}

	private void onJuggleBegin () {
		// One touch handler per arm sprite, each calling onArmHandlerTouch, plus a fresh fade
		// counter per arm.
		_armTouchHandlers = new CustomArray<TouchHandler>();
		_armWithdrawCounters = new CustomArray<ProgCounter> ();
		for (int n = 0; n < 2; n++ ) {
			Sprite arm = jugglePhase.getRender().getArm(n);
			TouchHandler armTouchHandler = new TouchHandler (arm, TouchInterface.fromDispObj(arm), new Invoker(this, "onArmHandlerTouch", false, 1));
			_armTouchHandlers.set(n, armTouchHandler);
			_armWithdrawCounters.set(n, new ProgCounter(90));
		}
		//activate
		int handlerCount = _armTouchHandlers.getLength();
		for (int n = 0; n < handlerCount; n++ ) {
			TouchHandler th = _armTouchHandlers.get(n);
			th.setActive(true);
		}
	}

	private void onJuggleStep () {
		// At step 20 the third ball is added and the arm handlers are switched on again.
		if (phaseHandler.getCurrPhaseAge() == 20) {
			jugglePhase.addNewBall();
			int handlerCount = _armTouchHandlers.getLength();
			for (int n = 0; n < handlerCount; n++) {
				_armTouchHandlers.get(n).setActive(true);
			}
		}
		// For the first 240 steps the viewShift counter drives the view from B to C; once
		// complete, the view stays at C.
		if (!stepCounterToComplete("viewShift", 240)) onJuggleViewShiftStep(getCounterProg("viewShift"));
		jugglePhase.step(_finalViewTransform);
	}

	private void onJuggleEnd () {
		// Disables the handlers even when the phase ends by a skip rather than by a touch.
		int handlerCount = _armTouchHandlers.getLength();
		for (int n = 0; n < handlerCount; n++) {
			_armTouchHandlers.get(n).setActive(false);
		}
	}

	private void onJuggleWithdrawalBegin () {
		armOutrosAdded = new BoolArray(false, false);
		jugglePhase.breakCycles();
		// Balls that leave the screen now stay off, so the offscreen count can reach 3.
		jugglePhase.setRetossingOffscreenBalls(false);
	}

	private void onJuggleWithdrawalStep () {
		if (!jugglePhase.finalBreakComplete()) jugglePhase.stepFinalBreak();
		jugglePhase.step(_finalViewTransform);
		for (int n = 0; n < 2; n++) {
			// When an arm is free, its counter steps and its render is throttled from 1 toward 0;
			// e.g. after 45 of 90 steps it is at 0.5.
			if ( jugglePhase.armIsFree(n) ) {
				ProgCounter counter = _armWithdrawCounters.get(n);
				counter.step();
				jugglePhase.throttleArmRender(n, 1 - counter.getProg() );
			}
		}
	}

	private void onJuggleWithdrawalEnd () {
		jugglePhase.removeFromStage();
	}

	private void onJellyFishIntroBegin () {
		deactivateLabel("juggle");
		setCurrPose(getPose("jellyfish"));
		_defaultContent.addFgClip(jellyfishPhase);
		jellyfishPhase.setTouchActive(true);
		Globals.fireSound("jellyfish.splashes");
	}

	private void onJellyFishIntroStep (double frac) {
		// The tint toward the background shrinks as frac rises, so the jellyfish fade in over 120
		// steps while the background sound ramps up.
		Globals.setObjectTint(jellyfishPhase, _bgColor, 1 - frac);
		jellyfishPhase.step();
		Globals.rollingSound("jellyfish.bg", frac);
	}

	private void onJellyFishStep () {
		jellyfishPhase.step();
		Globals.rollingSound("jellyfish.bg", 1);
	}

	/********************
	 *
	 * BOOKMARKING CODE
	 *
	 ********************/

	@Override
	public void initBookmarks () {
		super.initBookmarks();
		addBookmark("_juggle", new Invoker(this, "skipToJuggle", false, 0));
		addBookmark("_jellyfish", new Invoker(this, "skipToJellyfish", false, 0));
	}

	private void skipToJuggle () {
		// Hides the letter, advances to jiggleOutro, applies that phase's final frame (frac 1) to
		// set arm shape, palettes, shade and position, then advances on to oneBall.
		_letter.setVisible(false);
		while (!atOrBeyondPhase("jiggleOutro")) advancePhase(true);
		onJiggleOutroStep(1);
		while (!Globals.stringsAreEqual(getPhaseName(), "oneBall")) advancePhase(true);
	}

	private void skipToJellyfish () {
		// Jumps straight to the jellyfish intro phase.
		phaseHandler.skipToPhase("jellyfishIntro");
	}
}
