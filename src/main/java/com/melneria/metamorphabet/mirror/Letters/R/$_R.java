/*
 * Runs the R letter as a fixed sequence of phases. The letter waits for a press, then rain falls
 * and collides with the letter outline, then the letter morphs toward a robot shape, and finally
 * the robot replaces it. Rain is stepped through stepRaining in every phase after the first, with
 * the collision group switched from the letter's to the robot's in the robot phases. The robot's
 * palette starts in the letter's face and side colours and blends to its own during introRobotB.
 * The module completes only after the "run" label has shown and a timeout counter finishes.
 */
package com.melneria.metamorphabet.mirror.Letters.R;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.palette.PaletteBlended;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_R extends LetterModule {

	private RainHandler rainHandler;
	private RobotHandler robotHandler;

	private PaletteBlended _blendedRobotPalette;
	private PointGroup _robotCollisionPointGroup, _letterCollisionPointGroup;

	private int _knockCount;

	public $_R(){
		// Setup runs only when the object is exactly this class.
		if (getClass() == $_R.class) initialize$_R();
	}
	protected void initialize$_R(){
		super.initializeLetterModule();
	}

	@Override
	public void ifTesting(){
		TEST_MODE = true;
	}

	@Override
	public void initBehaviors(){
		super.initBehaviors();

		initTouchViewSphere();
		activateLetterTouch();

		// Built once from the default shape; stepRobotIntroA refreshes it as the letter morphs.
		_letterCollisionPointGroup = PointGroup.makeFromWeightedBezierGroup(getLetterShape("default"));

		rainHandler = new RainHandler(_contentAnchorPoint, _defaultContent, _poseData.thickness, getColor("raindrop.base"), getColor("raindrop.gleam"), _bgColor);

		Palette robotPalette = getPalette("robot");
		int faceColr = getColor("letter.face");

		// the robot starts out in the letter's colours and blends to its own palette
		Palette initRobotPalette = robotPalette.copy();
		// Every palette path first takes the face colour, then "dark" is overridden with the side
		// colour. Reversing the order would leave "dark" in the face colour.
		CustomArray<String> allPaths = initRobotPalette.getAllPathsWithin();
		int pathCount = allPaths.getLength();
		for (int i = 0; i < pathCount; i++){
			String path = allPaths.get(i);
			initRobotPalette.replaceColor(path, faceColr);
		}
		initRobotPalette.replaceColor("dark", getColor("letter.side"));

		_blendedRobotPalette = new PaletteBlended(initRobotPalette, robotPalette);
		// Blend 0 starts the robot fully in the letter-coloured palette.
		_blendedRobotPalette.setBlend(0);

		robotHandler = new RobotHandler(_contentAnchorPoint, _blendedRobotPalette, getPose("robot").thickness);
		_robotCollisionPointGroup = robotHandler.getCollisionPointGroup();

		initPhases();


		_knockCount = 0;
	}
	@Override
	protected void initPhases(){
		super.initPhases();
		// Phases run in order: letter, introRain (90), rain, introRobotA (30), introRobotB (15),
		// robot. The step invokers given 1 are the ones whose methods take a progress value.
		addStaticPhase("letter", null, null, null);
		addPhase("introRain", 90, new Invoker(this, "initRainIntro", false, 0), new Invoker(this, "stepRainIntro", false, 1), new Invoker(this, "endRainIntro", false, 0));
		addStaticPhase("rain", null, new Invoker(this, "stepRain", false, 0), null);
		addPhase("introRobotA", 30, new Invoker(this, "initRobotIntroA", false, 0), new Invoker(this, "stepRobotIntroA", false, 1), null);
		addPhase("introRobotB", 15, new Invoker(this, "initRobotIntroB", false, 0), new Invoker(this, "stepRobotIntroB", false, 1), null);
		addStaticPhase("robot", new Invoker(this, "initRobot", false, 0), new Invoker(this, "stepRobot", false, 0), null);
	}
	private void initRainIntro(){
		showLetter();
		rainHandler.setFrequencyFactor(1);
	}
	private void stepRainIntro(double prog){
		setPoseBlend(Curves.scurve(prog), getPose("default"), getPose("rain"));
		stepRaining(_letterCollisionPointGroup, 0);
	}
	private void endRainIntro(){
	}
	private void stepRain(){
		stepRaining(_letterCollisionPointGroup, 0);
	}
	private void stepRaining(PointGroup collisionPtGroup, double groundVel){
		// Robot drag and ground state are read even before the robot is shown; robotHandler is
		// built in initBehaviors, so it exists in every phase.
		rainHandler.step(robotHandler.isBeingDragged(), robotHandler.isRunningOnGround(), collisionPtGroup, groundVel, _finalViewTransform);
		rainHandler.render(_finalViewTransform);
	}
	private void initRobotIntroA(){
		Globals.fireSound("robot.intro");
	}
	private void stepRobotIntroA(double prog){
		setLetterFormBlend(Curves.scurve(prog), getLetterShape("default"), getLetterShape("robotA"));
		setPoseBlend(Curves.scurve(prog), getPose("rain"), getPose("robot"));
		// Rebuilds collision points from the morphing bezier group so the rain hits the changing
		// outline.
		PointGroup.setPointGroupFromBezierGroup(_letterCollisionPointGroup, _letterBezierGroup);
		stepRaining(_letterCollisionPointGroup, 0);
	}
	private void initRobotIntroB(){
		// The letter is hidden here, and step stops stepping it from this phase on.
		_letter.setVisible(false);
		_defaultContent.addChild(robotHandler);
	}
	private void stepRobotIntroB(double prog){
		robotHandler.setPhaseIn(Curves.easeOut(prog));
		// The palette blends linearly while the phase-in is eased. onPaletteUpdate follows
		// setBlend so the robot picks up the new colours.
		_blendedRobotPalette.setBlend(prog);
		robotHandler.onPaletteUpdate();
		// Reuses stepRobot so the robot and rain run during the phase-in.
		stepRobot();
	}
	private void initRobot(){
		robotHandler.activateTouch();
		setCurrPose(getPose("robot"));
	}
	private void stepRobot(){
		robotHandler.step();
		robotHandler.updateRender(_finalViewTransform);
		// Running is allowed only while the "robot" label is showing.
		if (labelShowing("robot")) robotHandler.allowRun();
		stepRaining(_robotCollisionPointGroup, robotHandler.getGroundVel());
	}
	@Override
	public void initBookmarks(){
		super.initBookmarks();
		addBookmark("introRain");
	}

	@Override
	public void onLetterPress(TouchTracker touch){
		super.onLetterPress(touch);
		if (isPhase("letter")){
			advancePhase();
			// passFlag("firstHit") selects the thunderclap; otherwise the plain knock plays.
			if (passFlag("firstHit")){
				Globals.fireSound("letter.knock.thunderclap");
			} else {
				Globals.fireSound("letter.knock");
			}
		} else if (isPhase("rain") || isPhase("introRain")){
			_knockCount++;
			Globals.fireSound("letter.knock");
			// This groups as ((knocks >= 3 and label showing) or label complete) and phase is
			// rain. Knocks during introRain are counted but never advance the phase; in rain, a
			// completed label advances on any knock.
			if ((_knockCount >= 3 && labelShowing("rain") || labelComplete("rain")) && isPhase("rain")){
				advancePhase(true, true);
			}
		}
	}
	@Override
	public void onLetterRelease(TouchTracker touch){
		super.onLetterRelease(touch);
	}
	@Override
	protected LabelCondition getLabelCondition(String lblName, boolean lblShown){
		// "rain" and "robot" get conditions only while their own phase is current, and "run" only
		// while the robot is running; any other case returns null.
		return (Globals.stringsAreEqual(lblName, "rain") && Globals.stringsAreEqual(phaseHandler.currPhaseName(), lblName)) ? new LabelCondition(1, 120) :
				((Globals.stringsAreEqual(lblName, "robot") && Globals.stringsAreEqual(phaseHandler.currPhaseName(), lblName)) ? new LabelCondition(1, 60) :
				((Globals.stringsAreEqual(lblName, "run") && robotHandler.isRunning()) ? new LabelCondition(1, 240) :
				null));
	}
	@Override
	protected int getModuleCompleteTimeOut(){
		return 480;
	}
	@Override
	public boolean stepModuleComplete(){
		// Because of &&, the timeout counter is stepped only once "run" has shown, and completion
		// occurs when it returns 1.
		return labelShown("run") && stepCounter("moduleCompleteTimeOut", getModuleCompleteTimeOut()) == 1;
	}

	@Override
	public void step(){
		stepTouchViewSphere();
		stepPhase();
		if (!atOrBeyondPhase("introRobotB")) stepLetter();
	}
}
