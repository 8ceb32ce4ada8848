/*
 * Runs the O letter as a chain of phases registered in initPhases. A press on the letter starts an
 * orange emerging from it, and releasing the orange enough times leads to an orbit scene. When the
 * orbit collapses, an ostrich appears and chases a smaller orange. initBehaviors builds the orbit,
 * orange and ostrich handlers up front, hidden and with touch off, and each phase's init method
 * shows its handler and turns its touch on. Progress is kept in named counters and flags, so a
 * counter name used by two methods carries on across them instead of restarting.
 */
package com.melneria.metamorphabet.mirror.Letters.O;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeSurfaceSpotUtil;
import com.melneria.metamorphabet.mirror.shared.util.blenders.PointBlender;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_O extends LetterModule
{
	public static final int NUM_SPECKS = 99;
	public static final double SPECK_ALPHA = 0.2;
	public static final double STEM_BASE_ALPHA = 0.5;
	public static final double STEM_Z_ANG = -Math.PI * 0.2;
	public static final double STEM_BASE_RAD = 5;
	public static final double LETTER_RAD = 200;


	/**
	 * Set in initBehaviors and passed again to the orbit intro, so the orbiting body starts at the
	 * orange's size.
	 */
	private double orangeRad;

	CGPoint centerPt;
	private CGPoint orangePtEnd;

	PointBlender posBlend;

	private OrangeIntroAndRollHandler _orangeHandler;
	private OrbitHandler _orbitHandler;
	private OstrichHandler _ostrichHandler;


	Point3dArray orbSpeckleData;

	private Palette dimLetterPalette;


	public void ifTesting() {
		TEST_MODE = true;
	}

	public $_O() {
		if (getClass() == $_O.class) {
			initialize$_O();
		}
	}

	protected void initialize$_O() {
		super.initializeLetterModule();
	}


	public void initBehaviors() {
		super.initBehaviors();
		initTouchViewSphere();
		activateLetterTouch();
		_letterTouchHandler.setPickup(false);


		initPhases();


		orbSpeckleData = ThreeDeeSurfaceSpotUtil.generateSpeckData(NUM_SPECKS);

		_letter.getSection("left").knockoutSide(0);
		_letter.getSection("left").knockoutSide(3);
		_letter.getSection("right").knockoutSide(1);
		_letter.getSection("right").knockoutSide(4);

		// The letter centre sits LETTER_RAD above the origin at (0, 200), and the orange's end
		// point sits 35 higher at (0, 235).
		centerPt = Point2d.match(centerPt, Point2d.getTempPoint(0.0, LETTER_RAD));
		orangePtEnd = Point2d.match(orangePtEnd, Point2d.getTempPoint(0.0, LETTER_RAD + 35));
		posBlend = new PointBlender(centerPt, orangePtEnd);



		double orangeY = -400;
		orangeRad = 105;

		double yz = getPose("orange").yShift;
		// Scales the radius by how the orange's y offset compares with the orange pose's yShift:
		// with a yShift of 800, (800 - 400) / 800 = 0.5 turns 105 into 52.5.
		orangeRad *= (yz + orangeY) / yz;


		double orangeSpeckSize = 2.5;

		// The Invoker names onOrbiterTouch as a string with one argument, so renaming that private
		// method means updating the string. The same holds for every Invoker in this class.
		_orbitHandler = new OrbitHandler(_contentAnchorPoint, centerPt.y, _defaultContent, getPalette("planets"), _bgColor, orbSpeckleData, orangeSpeckSize, STEM_BASE_RAD, STEM_BASE_ALPHA, _letterData.getDisplayData("default"), _letter.getThickness(), new Invoker(this, "onOrbiterTouch", false, 1));
		_defaultContent.addFgClip(_orbitHandler);
		_orbitHandler.setViz(false);
		_orbitHandler.setTouchActive(false);

		Palette initOrangePalette = new Palette();
		final CustomArray<String> pathArr = getPalette("orange").getAllPathsWithin();
		{
			// Maps every colour path of the orange palette to the background colour, giving the
			// intro handler a starting palette that matches the backdrop next to the real orange
			// palette.
			for (int pathIndex = 0, pathCount = pathArr.getLength(); pathIndex < pathCount; pathIndex++) { String path = pathArr.get(pathIndex);
				initOrangePalette.addColor(path, _bgColor);
			};
		}

		dimLetterPalette = new Palette();
		// Blends each letter colour 15 percent of the way toward the background.
		dimLetterPalette.addColor("letter.face", ColorTools.blend(getColor("letter.face"), _bgColor, 0.15));
		dimLetterPalette.addColor("letter.side", ColorTools.blend(getColor("letter.side"), _bgColor, 0.15));


		Orange orange = new Orange(_contentAnchorPoint, orangeRad, orbSpeckleData, orangeSpeckSize, STEM_BASE_RAD, STEM_BASE_ALPHA);
		_orangeHandler = new OrangeIntroAndRollHandler(_contentAnchorPoint, orange, 0, orangeY, centerPt, _defaultContent, initOrangePalette, getPalette("orange"), getColor("shadow"), orangeRad, new Invoker(this, "onOrangeTouch", false, 1));
		_orangeHandler.setViz(false);
		_orangeHandler.setTouchActive(false);




		double orangeRadForOstrich = 55;
		Orange ostrichOrange = new Orange(_contentAnchorPoint, orangeRadForOstrich, orbSpeckleData, orangeSpeckSize, STEM_BASE_RAD, STEM_BASE_ALPHA);
		ostrichOrange.setPalette(getPalette("orange"), 1.0);
		DepthContainer ostrichContent = new DepthContainer();
		// The ostrich's orange is smaller (radius 55) and uses the final orange colours from the
		// start. It sits at y 950 + 55 = 1005 inside its own depth container, which is added as a
		// plain child of the content.
		_ostrichHandler = new OstrichHandler(_contentAnchorPoint, ostrichContent, ostrichOrange, Point2d.getTempPoint(0, 950 + orangeRadForOstrich), orangeRadForOstrich, getPalette("ostrich"), getColor("shadow"), _letterData.getDisplayData("default"), _letter.getThickness());
		_defaultContent.addChild(ostrichContent);
		_ostrichHandler.setViz(false);
		_ostrichHandler.setTouchActive(false);

	}
	protected void initPhases() {
		super.initPhases();

		addStaticPhase("letter", null, null, null);
		// Phases run in the order registered here. The trailing number of each Invoker matches the
		// argument count of the named method, which is why only the methods taking prog use 1.
		addPhase("introOrange", 60, new Invoker(this, "initIntroOrange", false, 0), new Invoker(this, "stepIntroOrange", false, 1), new Invoker(this, "endIntroOrange", false, 0));
		addStaticPhase("orange", new Invoker(this, "initOrange", false, 0), new Invoker(this, "stepOrange", false, 0), null);
		addPhase("outroOrange", 20, null, new Invoker(this, "phaseOutOrange", false, 1), null, true);
		addPhase("introOrbit", 180, new Invoker(this, "initIntroOrbit", false, 0), new Invoker(this, "stepIntroOrbit", false, 1), new Invoker(this, "endIntroOrbit", false, 0));
		addStaticPhase("orbit", new Invoker(this, "initOrbit", false, 0), new Invoker(this, "stepOrbit", false, 0), null);
		addStaticPhase("ostrich", new Invoker(this, "initOstrich", false, 0), new Invoker(this, "stepOstrich", false, 0), null);
	}

	protected boolean checkPhaseAdvance(String phaseName, int phaseAge) {
		// Always false, so the static phases are left only through the explicit advancePhase calls
		// in onLetterPress, onOrangeTouch and stepOrbitEnding.
		return false;
	}

	private void initShiftToOrange() {

	}
	private void stepShiftToOrange(double prog) {

	}
	private void endShiftToOrange() {
	}

	private void initIntroOrange() {
		deactivateLetterTouch();
		_orangeHandler.setViz(true);
		_orangeHandler.setPhysicsActive(true);

		// Moves the right section's front layer out of the letter into the default content so the
		// orange can be stacked against it. swapLetterStacking moves it back.
		Sprite rightFrontShape = _letter.getSection("right").getFrontLayer();
		_letter.fgLayer.removeChild(rightFrontShape);
		_defaultContent.addFgClip(rightFrontShape);

		updateLetterPose();
		updateLetter();
		_letter.disableTouches(true);

		Globals.fireSound("orange.emerge");

	}
	private void stepIntroOrange(double prog) {
		double overlayOnRollCompletion = 0.25;
		// After the first quarter, the orange is drawn over the left side and becomes touchable.
		// Both calls repeat on every later step, and the parent check in swapLetterStacking makes
		// those repeats change nothing.
		boolean overlayOrangeOnLeft = prog > overlayOnRollCompletion;
		if (overlayOrangeOnLeft) {
			swapLetterStacking();
			_orangeHandler.setTouchActive(true);
		}

		_orangeHandler.setIntroBlend(prog, overlayOrangeOnLeft);
		setLetterFormBlend(Curves.scurve(Curves.easeOut(prog) * 2) * 0.75, getLetterShape("default"), getLetterShape("dilate"));
		// orangePoseShift counts to 120 steps while this phase lasts 60. stepOrange steps the same
		// counter, so the pose shift carries on into the orange phase instead of restarting.
		setPoseBlend(Curves.scurve(stepCounter("orangePoseShift", 120)), getPose("default"), getPose("orangeIntro"));

		updateLetterPose();
		updateLetter();
		_orangeHandler.step(_finalViewTransform, 1.0, 1.0);
		_orangeHandler.customRender(_finalViewTransform);

		// Winds the view sphere's touch response down to zero as the intro finishes.
		throttleTouchViewSphere(1 - prog);
	}
	private void swapLetterStacking() {
		Sprite rightFrontShape = _letter.getSection("right").getFrontLayer();
		// Moves the layer only while it is still under the default content, so later calls change
		// nothing.
		if (rightFrontShape.getParent() == _defaultContent) {
			_defaultContent.removeChild(rightFrontShape);
			_letter.fgLayer.addFgClip(rightFrontShape);
		}

	}
	private void endIntroOrange() {
		swapLetterStacking();
	}


	private void initOrange() {

	}

	private void onOrangeTouch(boolean pickingUp) {
		if (!pickingUp && checkOrangeToOrbitPhaseAdvance(true)) {
			advancePhase();
		}
	}


	private void stepOrange() {
		setPoseBlend(Curves.scurve(stepCounter("orangePoseShift", 120)), getPose("default"), getPose("orangeIntro"));

		updateLetterPose();
		updateLetter();
		_orangeHandler.step(_finalViewTransform, 1.0, 1.0);
		_orangeHandler.customRender(_finalViewTransform);

	}

	private boolean checkOrangeToOrbitPhaseAdvance(boolean justReleased) {
		// Requires the orange phase with physics running, plus either three releases once the
		// orange label has been shown or one release once it has completed.
		boolean allowAdvance = isPhase("orange") && _orangeHandler.isRunningPhysics() && ((_orangeHandler.releaseCount >= 3 && labelShown("orange")) || (_orangeHandler.releaseCount >= 1 && labelComplete("orange")));
		return allowAdvance;
	}


	private void phaseOutOrange(double prog) {
		_orangeHandler.setOutroProg(Curves.scurve(prog));
		_orangeHandler.limitSquash(Curves.scurve(prog));
		// Reuses stepOrange so the pose, letter and orange keep updating while the outro progress
		// is applied.
		stepOrange();
	}











	private void initIntroOrbit() {
		_letter.setVisible(false);
		_letter.getSection("right").getFrontLayer().setVisible(false);

		_orangeHandler.setViz(false);
		_orangeHandler.setTouchActive(false);

		_orbitHandler.setViz(true);

		throttleTouchViewSphere(0.0);
		_orbitHandler.setTouchActive(true);

		// Hands the orange's position, velocity and transforms to the orbit handler so the orbit
		// scene starts from where the orange was left.
		_orbitHandler.setOrangePosition(_orangeHandler.getPos(), _orangeHandler.getVel(), _finalViewTransform, _orangeHandler.getLocalTransform());

		Palette initMarsPalette = new Palette();
		// The orbiting body starts in the orange's base colour for both base and shade, and the
		// sun in the letter's face and side colours.
		initMarsPalette.addColor("base", getColor("orange.base"));
		initMarsPalette.addColor("shade", getColor("orange.base"));
		initMarsPalette.addColor("speck", getColor("orange.speck"));

		Palette initSunPalette = new Palette();
		initSunPalette.addColor("base", getColor("letter.face"));
		initSunPalette.addColor("shade", getColor("letter.side"));
		initSunPalette.addColor("speck", -1);

		_orbitHandler.initIntro(orangeRad, LETTER_RAD, _orangeHandler.getShadowRad(), 0.0, initMarsPalette, initSunPalette, SPECK_ALPHA, 0.0, 5, 10.0 / 3);
		_orbitHandler.activateSunAndOrange();

		Globals.fireSound("orbit.intro");
	}


	private void stepIntroOrbit(double prog) {
		double orangeShiftProg = Curves.scurve(prog);
		setPoseBlend(orangeShiftProg, getPose("orangeIntro"), getPose("orbitOrangeOnly"));
		updateLetterPose();
		updateLetter();

		// orbitWindup counts to 240, running past this phase's 180 steps.
		_orbitHandler.setIntroProg(prog, stepCounter("orbitWindup", 240));
		_orbitHandler.step(_finalViewTransform);
		_orbitHandler.updateRender(_finalViewTransform);
	}
	private void endIntroOrbit() {
		activateLabel("orbit", 90.0);

	}

	private void onOrbiterTouch(boolean pickingUp) {
		// A release raises the flag that stepOrbitIntro waits for before bringing in planets.
		if (!pickingUp)  raiseFlag("orbiterReleased");
	}

	private void initOrbit() {
		deactivateLabel("orange");

	}
	private void stepOrbit() {
		stepOrbitIntro();

		stepOrbitEnding();

		// Forces the path display until the orbitForceShow counter reaches 12 * 30 = 360 steps.
		_orbitHandler.setForcePath((isPhase("orbit") && !stepCounterToComplete("orbitForceShow", 12 * 30)) ? 1.0 : 0.0);
		_orbitHandler.step(_finalViewTransform);
		_orbitHandler.updateRender(_finalViewTransform);
	}

	private void stepOrbitIntro() {
		// The && chain short-circuits, so each counter advances only once every condition before
		// it holds. waitBeforeAllPlanets (300 steps) starts after the orbiter is released and the
		// orbit label is shown, and firstPlanet (30) starts after that. nextPlanet spaces later
		// planets 15 steps apart because it is reset after each one is added.
		boolean canActivate = checkFlag("orbiterReleased") && labelShown("orbit") && stepCounterToComplete("waitBeforeAllPlanets", 10 * 30) && stepCounterToComplete("firstPlanet", 30) && stepCounterToComplete("nextPlanet", 5 * 3);
		if (canActivate) {
			boolean rslt = _orbitHandler.activateNextPlanet();
			if (rslt) {
				resetCounter("nextPlanet");
			}
		}
	}

	private void stepOrbitEnding()
	{
		if (_orbitHandler.allPlanetsAppeared()) {
			// Once all planets are out, initialTime counts toward 300 steps before the ending
			// logic starts.
			stepCounter("initialTime", 300);
		}
		boolean initTimeComplete = counterComplete("initialTime");
		if (initTimeComplete) {
			boolean dragging = _orbitHandler.anythingDragging();
			// Any drag restarts the 120-step quiet period. finalTimeOut keeps counting on its own
			// line and forces the collapse after 1600 steps, provided nothing is being dragged at
			// that moment.
			if (dragging)  resetCounter("waitForFallApart");
			boolean finalTimeOut = stepCounterToComplete("finalTimeOut", 40 * 40);
			if (!dragging && (stepCounterToComplete("waitForFallApart", 4 * 30) || finalTimeOut)) {
				// Checking the flag before raising it plays the collapse sound on the first step
				// only.
				if (!checkFlag("fallingApart"))  Globals.fireSound("orbit.collapse");
				raiseFlag("fallingApart");
			}
			if (checkFlag("fallingApart")) {
				// Eases the view snap from 1 to 0 over 240 steps.
				_orbitHandler.setViewSnap(1 - Curves.scurve(stepCounter("viewSnap", 8 * 30)));
				if (counterComplete("viewSnap")) {
					_orbitHandler.setTouchActive(false);
					// Reuses the nextPlanet counter to drop planets into free fall 15 steps apart.
					// It is reset after each drop and left complete once setNextFreeFall reports
					// that all are done.
					if (stepCounterToComplete("nextPlanet", 5 * 3)) {
						boolean allComplete = _orbitHandler.setNextFreeFall();
						if (allComplete) {
							boolean advance = stepCounterToComplete("pauseBeforeAdvance", 2 * 30);
							if (advance) {
								_orbitHandler.setTouchActive(false);
								// After a 60-step pause, fades over 30 steps: fadeFrac 0.5 gives
								// fadeSound(0.5) and a half-strength background tint. At 1 the
								// tint is cleared and the phase advances.
								double fadeFrac = stepCounter("fadeOut", 30);
								_orbitHandler.fadeSound(1 - fadeFrac);
								if (fadeFrac == 1) {
									Globals.clearObjectTint(_orbitHandler);
									advancePhase();
								} else {
									Globals.setObjectTint(_orbitHandler, _bgColor, fadeFrac);
								}
							}
						} else {
							resetCounter("nextPlanet");
						}
					}
				}
			}
		}
	}








	private void initOstrich() {
		hideMenuIcon();
		_letter.setSectionVisible("left", false);
		_letter.setSectionVisible("right", false);
		_orbitHandler.setViz(false);
		_ostrichHandler.setViz(true);


		_ostrichHandler.setTouchActive(true);
		_ostrichHandler.setPhysicsActive(true);

		Point3d orangeVel = _orbitHandler.getPlanetVel("mars");
		double frac = 0.6;
		// Launches the ostrich's orange vertically at 60 percent of the mars planet's z velocity,
		// so z -10 gives a y velocity of -6.
		_ostrichHandler.setVel(Point2d.getTempPoint(0.0, orangeVel.z * frac));

		setCurrPose(getPose("ostrich"));
		updateLetterPose();
		// Stepping once here draws the ostrich scene on the same frame the phase starts.
		stepOstrich();

	}


	private void stepOstrich() {
		_ostrichHandler.stepOstrichHandler(_finalViewTransform);
		_ostrichHandler.customRender(_finalViewTransform);

		// Following starts after 365 steps. The poke counter is nested, so its 180 steps count
		// only after following has begun.
		if (stepCounterToComplete("waitForBallFollow", 12 * 30 + 5)) {
			_ostrichHandler.followBall();

			if (stepCounterToComplete("waitForBallPoke", 6 * 30)) {
				_ostrichHandler.allowPoke();
			}
		}


		// The ostrich label appears after 340 steps, and the menu icon hidden in initOstrich
		// returns in the link colour when passFlag allows.
		if (stepCounterToComplete("showLabel", 11 * 30 + 10)) {
			activateLabelOnce("ostrich");
			if (passFlag("showMenuAgain")) {
				showMenuIcon(getColor("link"));
			}
		}
	}
















	public void initBookmarks() {
		super.initBookmarks();
		addBookmark("introOrbit", new Invoker(this, "skipToOrbit", false, 0));
		addBookmark("ostrich", new Invoker(this, "skipToOstrich", false, 0));
	}

	private void skipToOrbit() {
		// Reaches the orbit bookmark by running the orange intro at full progress in one go.
		initShiftToOrange();
		stepShiftToOrange(1.0);
		endShiftToOrange();
		initIntroOrange();
		stepIntroOrange(1.0);
		endIntroOrange();

	}
	private void skipToOstrich() {

		// Hides the orange and orbit scenes when jumping straight to the ostrich bookmark.
		_orangeHandler.setViz(false);
		_orbitHandler.setViz(false);

	}

	public void onLetterPress(TouchTracker touch) {
		super.onLetterPress(touch);
		// A press during the letter phase moves on to introOrange, the next registered phase.
		if (isPhase("letter")) {
			advancePhase();
		}
	}
	public void onLetterRelease(TouchTracker touch) {
		super.onLetterRelease(touch);
	}



	protected LabelCondition getLabelCondition(String lblName, boolean lblShown) {
		// A label named after the current phase, other than ostrich, gets a condition until it has
		// been shown. Every other case gets null.
		if (!Globals.stringsAreEqual(lblName, "ostrich") && Globals.stringsAreEqual(phaseHandler.currPhaseName(), lblName) && !lblShown) {
			return new LabelCondition(1, 60.0);
		}
		return null;
	}

	public boolean stepModuleComplete() {
		// The module counts as complete 600 steps after the ostrich label has been shown.
		if (labelShown("ostrich")) stepCounter("moduleComplete", 600);
		return counterComplete("moduleComplete");
	}



	public void step() {
		stepTouchViewSphere();
		stepPhase();
		// The letter is stepped here only in the letter phases; later phases update it from their
		// own step methods.
		if (isPhase("letter") || isPhase("shiftToOrange"))  stepLetter();
	}


}
