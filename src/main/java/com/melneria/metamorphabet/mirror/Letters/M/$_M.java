/*
 * Drives the letter M through a fixed chain of phases: a static letter, a touch-driven marching
 * form, a short thickening, a transformation into a fuzzy monster, a transition that shrinks the
 * monster into its mouth, and finally an interactive mouth. initBehaviors builds the march,
 * monster and mouth handlers and the palette blend, then registers every phase with init, step and
 * end callbacks named as strings through Invoker. Each frame, step() runs the current phase.
 * Blends between the named poses "default", "march", "marchPan", "monster" and "mouth" carry the
 * view from one phase into the next. The module reports completion once the mouth phase has run
 * its 450-step counter.
 */
package com.melneria.metamorphabet.mirror.Letters.M;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.palette.PaletteBlended;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_M extends LetterModule {

	public static final boolean DO_MOUTH_VIBRATE = false;

	public static final double FUZZ_GROW_RANGE = 400.0;
	public static final double FUZZ_GROW_RATE = 10.0;

	/**
	 * Touch-view throttle used during the letter and march phases; stepFattenForMonster ramps it
	 * down linearly (0.4 at prog 0, 0.2 at prog 0.5, 0 at prog 1), and the monster phases hold it
	 * at zero.
	 */
	private final double MARCH_TOUCH_VIEW_THROTTLE = 0.4;
	/**
	 * Passed to hasCompletedNumCycles in checkPhaseAdvance, so the march phase ends once the
	 * marcher stands still after at least one begun walk cycle.
	 */
	private static final int NUM_MARCH_CYCLES_TO_COMPLETE = 1;

	MarchHandler marchHandler;
	private MonsterHandler monster;
	MouthHandler mouthHandler;
	private PaletteBlended monsterToMouthPaletteBlend;
	private CGPoint endMouthCoords;
	private boolean _letterReleased;

	public $_M() {
		// Initialization runs here only for an exact $_M instance, so a subclass must call
		// initialize$_M itself.
		if (getClass() == $_M.class) {
			initialize$_M();
		}
	}

	protected void initialize$_M() {
		super.initializeLetterModule();
	}

	private void initMarch() {
		_letter.setVisible(false);
		_letter.disableTouches(true);
		// The static letter is hidden while the marcher is shown as a foreground clip;
		// cleanupMarch removes that clip again when the phase ends.
		_defaultContent.addFgClip(marchHandler.getForm());
	}

	private void stepMarch() {
		// Leg-lift strength is clamped to 0..1 and s-curved, so lifting a leg bends the view from
		// the default pose toward the march pose.
		double poseProg = Curves.scurve(Maths.zeroToOne(marchHandler
				.getLegLiftStrength()));
		setPoseBlend(poseProg, getPose("default"), getPose("march"));
		// After the first walk cycle begins, the march label is shown and a 120-step counter pans
		// the pose from march toward marchPan.
		if (marchHandler.isMarching()) {
			activateLabelOnce("march", 120.0);
			double panProg = stepCounter("marchPan", 120.0);
			setPoseBlend(Curves.scurve(panProg), getPose("march"),
					getPose("marchPan"));
		}
		// The blended pose thickness is pushed into the marcher before it steps and renders, so
		// the marcher follows the current pose every frame.
		double thickness = this._poseData.thickness;
		marchHandler.setThickness(thickness);
		marchHandler.step();
		marchHandler.customRender(_finalViewTransform);
	}

	private void cleanupMarch() {
		_defaultContent.removeChild(marchHandler.getForm());
	}

	private void showLetterBeforeMonster() {
		// letter2 starts from marchPan, the pose the march phase ended on, so the view does not
		// jump.
		setCurrPose(getPose("marchPan"));
		_letter.setVisible(true);
	}

	private void initFattenForMonster() {
		_letter.setVisible(true);
	}

	private void stepFattenForMonster(double prog) {
		// Over the 8-step phase, the thickness eases out from the marchPan thickness to
		// _monsterThickness.
		_letter.setThickness(Globals.blendFloats(
				getPose("marchPan").thickness, this._monsterThickness,
				Curves.easeOut(prog)));
		throttleTouchViewSphere(MARCH_TOUCH_VIEW_THROTTLE * (1.0 - prog));
		stepLetter();
	}

	private void endFattenForMonster() {
		_letter.setVisible(false);
	}

	public static final int NUM_MARCHER_LEG_SEGS = 32;
	/**
	 * Set in initBehaviors to the default pose thickness; it is both the fattening target and the
	 * thickness the monster is built with.
	 */
	double _monsterThickness;

	private void initMarchToMonster() {
		deactivateLabel("march");
		addMonster();
		// The monster is added and its pose set to prog 0 (pure marchPan) before the 40-step
		// transform animates it toward the monster pose.
		monster.beginTransform();
		monster.doRadialFuzzGrow();
		updateMonsterPoseAndBounds(0.0);
		throttleTouchViewSphere(0.0);
		Globals.fireSound("monster.transform");
	}

	private void stepMarchToMonster(double prog) {
		updateMonsterPoseAndBounds(Curves.scurve(prog));
		monster.setTransformIn(prog);
		stepMonster();
	}

	private void endMarchToMonster() {
		monster.endTransform();
	}

	public void skipToMonster() {
		addMonster();
		updateMonsterPoseAndBounds(0.0);
	}

	/**
	 * Runs the transform's init, step at prog 1 and end in a single call, then completes the fuzz,
	 * so the full monster appears without animation.
	 */
	private void skipToCompleteMonster() {
		skipToMonster();
		updateMonsterPoseAndBounds(1.0);
		initMarchToMonster();
		stepMarchToMonster(1.0);
		endMarchToMonster();
		monster.skipToCompleteFuzz();
	}

	private void addMonster() {
		_letter.setVisible(false);
		_defaultContent.addFgClip(monster);
	}

	private void updateMonsterPoseAndBounds(double prog) {
		// The screen bounds of the content clip are fetched again on each call, so the monster
		// follows the current view transform while the pose blends.
		final Bounds bnds = getScreenBoundsForContentClip(_defaultContent);
		monster.initBoundsAndTransform(_finalViewTransform, bnds);
		// prog 0 gives the marchPan pose and prog 1 the monster pose.
		setPoseBlend(prog, getPose("marchPan"), getPose("monster"));
	}

	private void initMonster() {
		updateMonsterPoseAndBounds(1.0);
		throttleTouchViewSphere(0.0);
	}

	private void stepMonster() {
		activateLabelOnce("monster", 60.0);
		monster.step();
		monster.render(_finalViewTransform, 0.0);
		// The flag is raised on every frame in which the monster is being dragged.
		if (monster.isDragging()) {
			raiseFlag("monsterHasBeenDragged");
		}
	}

	/**
	 * Called by the MonsterHandler through the Invoker built in initBehaviors; the phase check
	 * makes activations outside the monster phase do nothing.
	 */
	private void onMonsterMouthActivate() {
		if (isPhase("monster")) {
			advancePhase();
		}
	}

	private void endMonster() {
		monster.setMouthTouchActive(false);
		monster.setTouchActive(false);
	}

	private void initMonsterToMouth() {
		// The mouth's start and end coordinates are captured before the mouth clip is added; the
		// mouth stays hidden until the second half of the transition.
		initMonsterMouthCentering();
		_defaultContent.addFgClip(mouthHandler.getMouth());
		mouthHandler.setViz(false);
		Globals.fireSound("mouth.intro");
		deactivateLabel("monster");
	}

	/**
	 * Screen position of the monster's mouth when the transition starts; both centering steps
	 * blend from it to endMouthCoords.
	 */
	CGPoint initMouthCoords;

	// First half shrinks the monster into its mouth, second half fades in the mouth itself.
	private void stepMonsterToMouth(double rawFrac) {
		// The split is taken on the eased value, so the hand-off at frac 0.5 comes before the
		// halfway point of the 60 raw steps.
		final double frac = Curves.easeOut(rawFrac);
		if (frac <= 0.5) {
			setMonsterToMouthA(frac);
		} else {
			setMonsterToMouthB(frac);
		}
	}

	private void setMonsterToMouthA(double frac) {
		monster.setVisible(true);
		mouthHandler.setViz(false);
		// Doubling maps frac 0..0.5 onto 0..1, e.g. frac 0.25 gives 0.5; pose blend, spatial
		// centering, rotation, background and fade all run on this value.
		final double monsterOutroFrac = Globals.zeroToOne(2.0 * frac);
		final double centeringRotationAng = monster.getMouthRotation();
		final double roteProg = Curves.scurve(monsterOutroFrac);
		final double roteAdjAngle = centeringRotationAng * roteProg;
		stepMonsterSpatialCentering(Curves.scurve(monsterOutroFrac));
		setPoseBlend(Curves.scurve(monsterOutroFrac),
				getPose("monster"), getPose("mouth"));
		monster.setZoom(Curves.scurve(2.0 * frac));
		monster.step();
		monster.render(_finalViewTransform, monsterOutroFrac);
		centerMonsterVisually();
		// Visual centering and scaling use scurve(frac) rather than the doubled value, so at the
		// hand-off they are only part-way and carry on smoothly in setMonsterToMouthB, which
		// applies the same curve to the mouth.
		stepMonsterVisualCentering(Curves.scurve(frac));
		stepMonsterScaling(Curves.scurve(frac));
		stepMonsterRotation(roteAdjAngle);
		monster.setFadeIntoBg(getColor("mouth.bg"), monsterOutroFrac);
		drawBg(ColorTools.blend(this.getColor("bg"), this.getColor("mouth.bg"),
				monsterOutroFrac));
		showMenuIcon(ColorTools.blend(this.getColor("link"),
				this.getColor("linkMouth"), monsterOutroFrac));
	}

	private void setMonsterToMouthB(double frac) {

		// Maps frac 0.5..1 onto 0..1, e.g. frac 0.75 gives 0.5; this drives the palette blend and
		// the mouth fade-in.
		double mouthIntroFrac = Globals.zeroToOne((frac - 0.5) * 2.0);
		monsterToMouthPaletteBlend.setBlend(mouthIntroFrac);

		monster.setVisible(false);
		mouthHandler.setViz(true);
		mouthHandler
				.setFadeIn(Curves.scurve(mouthIntroFrac));
		mouthHandler.setPalette(monsterToMouthPaletteBlend);
		stepMouthCentering(Curves.scurve(frac));
		stepMouthScaling(Curves.scurve(frac));
		// Mouth touches are switched on only once the eased progress passes 0.8.
		if (frac > 0.8) {
			mouthHandler.setTouchActive(true);
		}
		mouthHandler.step();
	}

	private void initMonsterMouthCentering() {
		initMouthCoords = Point2d.match(initMouthCoords,
				monster.getMouthVizCoords());
		// Fixed final vertical position of the mouth; the x position ends at 0.
		double endY = -410.0;
		endMouthCoords = Point2d.match(endMouthCoords,
				Point2d.getTempPoint(0.0, endY));
	}

	/**
	 * The mouth starts at this scale and grows to 1, while the monster grows from 1 to 1/0.38,
	 * about 2.63, so the monster is always 1/0.38 times the mouth's scale; at prog 0.5 that is
	 * about 1.82 against 0.69.
	 */
	final double _initMouthScale = 0.38;

	private void stepMonsterSpatialCentering(double prog) {
		Point3d mouthCoords = monster.getMouthCoords();
		// Moves the skin by the negated mouth position scaled by prog, so at prog 1 the mouth sits
		// at the skin's origin.
		monster.shiftSkin(-mouthCoords.x * prog, -mouthCoords.y * prog,
				-mouthCoords.z * prog);
	}

	private void centerMonsterVisually() {
		monster.centerSkinVisually();
	}

	private void stepMonsterScaling(double prog) {
		// Linear blend from 1 to 1/_initMouthScale; prog 0 gives 1 and prog 1 gives about 2.63.
		double scl = 1.0 / _initMouthScale * prog + (1.0 - prog);
		monster.setScaleX(scl);
		monster.setScaleY(scl);
	}

	private void stepMonsterRotation(double roteAdjAngle) {
		// Converts radians to degrees and negates the angle, turning the monster back by its
		// mouth's rotation.
		monster.setRotation(-roteAdjAngle / Math.PI * 180.0);
	}

	private void stepMonsterVisualCentering(double prog) {
		CGPoint currPos = Point2d.blend(initMouthCoords, endMouthCoords,
				prog);
		monster.setX(currPos.x);
		monster.setY(currPos.y);
	}

	private void endMonsterToMouth() {
		monster.setMouthTouchActive(false);
	}

	private void stepMouthCentering(double prog) {
		CGPoint currPos = Point2d.blend(initMouthCoords, endMouthCoords,
				prog);
		mouthHandler.shiftPos(currPos.x, currPos.y);
	}

	private void stepMouthScaling(double prog) {
		mouthHandler.setScale(_initMouthScale * (1.0 - prog) + prog);
	}

	private void skipToMouth() {
		// Bookmark callback that runs through the phases up to the mouth.
		cycleThroughPhases("mouth");
	}

	private void initMouth() {
		activateLabelOnce("mouth", 60.0);
		setCurrPose(getPose("mouth"));
		monster.setVisible(false);
		_defaultContent.addFgClip(mouthHandler.getMouth());
		// The mouth palette's background fills the screen when the mouth phase starts.
		int bgColr = getPalette("mouth").getColor("bg");
		drawBg(bgColr);
		mouthHandler.setTouchActive(true);
	}

	private void stepMouth() {
		mouthHandler.step();
	}

	private void endMouth() {
	}

	@Override
	public int getPortalBgColor() {
		// Uses the mouth background color, the look of the final phase.
		return getColor("mouth.bg");
	}

	@Override
	public void initBehaviors() {
		super.initBehaviors();
		final LetterPose monsterPose = getPose("monster");
		// Lifts the monster pose by half the frame height.
		monsterPose.offY = FrameBounds.height / 2.0;
		_monsterThickness = getPose("default").thickness;

		marchHandler = new MarchHandler(_contentAnchorPoint,
				this.getColor("letter.face"), this.getColor("letter.side"),
				this.getColor("heel"), this.getColor("shadow"));

		monster = new MonsterHandler(_contentAnchorPoint, _monsterThickness,
				this.getColor("letter.face"), this.getColor("letter.side"),
				this.getColor("heel"), this._bgColor,
				this.getPalette("monster"), new Invoker(this,
						"onMonsterMouthActivate", false, 0));

		mouthHandler = new MouthHandler();
		mouthHandler.setPalette(getPalette("mouth"));
		// Moves the mouth label out of the label manager into the mouth handler.
		mouthHandler.addLabel(getLabelManager().removeLabelObject("mouth"));
		final Palette monsterMouthPalette = getPalette("monster.mouth")
				.copy();
		// Giving the monster-mouth palette a bg equal to the letter face makes the background
		// blend start from the letter's color.
		monsterMouthPalette.addColor("bg", this.getColor("letter.face"));
		final Palette endMouthPalette = getPalette("mouth").copy();
		final CustomArray<String> endMouthPaths = endMouthPalette
				.getAllPathsWithin();
		final CustomArray<String> monsterMouthPaths = monsterMouthPalette
				.getAllPathsWithin();
		// keep only the color paths both palettes share, so they can be blended
		final int monsterMouthPathsLength = monsterMouthPaths
				.getLength();
		// Both filters check against the path lists taken before any removal; for example, if the
		// monster palette has paths a, b and the mouth palette has b, c, both are reduced to b.
		for (int i = 0; i < monsterMouthPathsLength; i++) {
			String path = monsterMouthPaths.get(i);
			if (endMouthPaths.indexOf(path) == Globals.NOT_FOUND) {
				monsterMouthPalette.removeColor(path);
			}
		}
		final int endMouthPathsLength = endMouthPaths.getLength();
		for (int i = 0; i < endMouthPathsLength; i++) {
			String path = endMouthPaths.get(i);
			if (monsterMouthPaths.indexOf(path) == Globals.NOT_FOUND) {
				endMouthPalette.removeColor(path);
			}
		}
		monsterToMouthPaletteBlend = new PaletteBlended(
				monsterMouthPalette, endMouthPalette);
		// Phases are registered only after touch handling is set up; the march throttle is then
		// applied for the opening phases.
		initTouchViewSphere();
		activateLetterTouch();
		initPhases();
		throttleTouchViewSphere(MARCH_TOUCH_VIEW_THROTTLE);
	}

	@Override
	public void initBookmarks() {
		super.initBookmarks();
		addBookmark("marchToMonster");
		addBookmark("mouthSkip", null, new Invoker(this, "skipToMouth", false, 0));
	}

	private static int count = 0;
	private static boolean flip = false;

	@Override
	public void ifTesting() {
		TEST_MODE = true;
	}

	@Override
	public boolean stepModuleComplete() {
		// Once in the mouth phase, the module completes after a 450-step counter; every earlier
		// phase reports not complete.
		if (isPhase("mouth")) {
			stepCounter("complete", 450.0);
			return counterComplete("complete");
		}
		return false;
	}

	@Override
	public void onLetterPress(TouchTracker touch) {
		super.onLetterPress(touch);
		// A letter press is what moves letter2 on to the fattening phase.
		if (isPhase("letter2")) {
			advancePhase();
		}
	}

	@Override
	public void onLetterRelease(TouchTracker touch) {
		super.onLetterRelease(touch);
		_letterReleased = true;
	}

	@Override
	protected boolean checkPhaseAdvance(String phaseName, int phaseAge) {
		// The phase name is not used: the letter phase advances at once, the march phase after its
		// cycles, and every other phase returns false here; letter2 and monster move on through
		// onLetterPress and onMonsterMouthActivate.
		return isPhase("letter")
				|| (isPhase("march") && marchHandler
						.hasCompletedNumCycles(NUM_MARCH_CYCLES_TO_COMPLETE));
	}

	@Override
	protected void initPhases() {
		super.initPhases();
		// The letter phases have no step callback because step() steps the letter directly while
		// they are current.
		addStaticPhase("letter", null, null, new Invoker(this, "hideLetter", false, 0));
		addStaticPhase("march", new Invoker(this, "initMarch", false, 0), new Invoker(
				this, "stepMarch", false, 0), new Invoker(this, "cleanupMarch", false, 0));
		addStaticPhase("letter2", new Invoker(this, "showLetterBeforeMonster", false, 0),
				null, new Invoker(this, "hideLetter", false, 0));
		// Timed phases take a duration in steps, and their step Invokers have an argument count of
		// 1 so they receive the progress value.
		addPhase("fattenForMonster", 8.0, new Invoker(this,
				"initFattenForMonster", false, 0), new Invoker(this,
				"stepFattenForMonster", false, 1), new Invoker(this,
				"endFattenForMonster", false, 0));
		addPhase("marchToMonster", 40.0, new Invoker(this,
				"initMarchToMonster", false, 0), new Invoker(this, "stepMarchToMonster",
				false, 1), new Invoker(this, "endMarchToMonster", false, 0));
		addStaticPhase("monster", new Invoker(this, "initMonster", false, 0),
				new Invoker(this, "stepMonster", false, 0), new Invoker(this,
						"endMonster", false, 0));
		addPhase("monsterToMouth", 60.0, new Invoker(this,
				"initMonsterToMouth", false, 0), new Invoker(this, "stepMonsterToMouth",
				false, 1), new Invoker(this, "endMonsterToMouth", false, 0));
		addStaticPhase("mouth", new Invoker(this, "initMouth", false, 0), new Invoker(
				this, "stepMouth", false, 0), new Invoker(this, "endMouth", false, 0));
	}

	@Override
	public void step() {
		stepTouchViewSphere();
		stepPhase();
		// Only the two static letter phases need stepLetter here; fattenForMonster calls it from
		// its own step.
		if (isPhase("letter") || isPhase("letter2")) {
			stepLetter();
		}
	}
}
