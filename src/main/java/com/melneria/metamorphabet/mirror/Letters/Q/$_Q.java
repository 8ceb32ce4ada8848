/*
 * Runs the Q letter scene as four phases added after the inherited ones: quack, quakeBuildup,
 * quake and quilt. In quack, letter presses make the letter quack and, later, gather a duck herd.
 * In quakeBuildup, the letter rumbles and cracks until a press breaks it. In quake, QuakeHandler
 * scatters the pieces, and a touch on them moves on to quilt. In quilt, the pieces are assembled
 * and a lone duck appears. Phase callbacks are bound by method name through Invoker, so renaming
 * those methods breaks the phases. Shared flags and counters link the steps, and pose blends carry
 * the view from one phase to the next.
 */
package com.melneria.metamorphabet.mirror.Letters.Q;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Q.ducks.DuckHerd;
import com.melneria.metamorphabet.mirror.Letters.Q.quake.QuakeCracks;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleGravityBounce;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_Q extends LetterModule {
	
	private DuckHerd duckHerd, loneDuck;
	
	private ThreeDeeTransform quackTransform;
	private ThreeDeePoint herdTrackPoint, loneDuckTrackPoint;
	private ThreeDeeDisc quackShadow;
	private static final double DUCK_Z = -160, LONE_DUCK_Z = -120;
	
	private SimpleGravityBounce quakeDrop;
	/**
	 * Rumble offset and velocity; their x and y drive the letter's x and z during quakeBuildup.
	 */
	private CGPoint rumblePos, rumbleVel;
	private QuakeCracks quakeCracks;
	/**
	 * Direction of the next random rumble kick, advanced every buildup step.
	 */
	double quakeAng;
	
	private QuackHandler quackHandler;
	private QuakeHandler quakeHandler;
	
	private QuiltHandler quiltHandler;
	
	private double DUCK_SCALE;
	
	ProgCounter quackLabelCounter;
	
	/**
	 * Quack count at which the herd started gathering; onQuackComplete measures extra quacks
	 * against it.
	 */
	private int _duckGatherQuackIndex;
	
	private final double QUAKE_BOUNCE_SFACTOR = 0.1;
	private final int AUTO_SNAP_LENGTH = 45;
	
	@Override
	public void ifTesting () {
		TEST_MODE = true;
	}
	
	public $_Q () {
		if (getClass() == $_Q.class) {
			initialize$_Q();
		}
	}
	
	protected void initialize$_Q () {
		super.initializeLetterModule();
	}
	
	@Override
	public void initBehaviors () {
		super.initBehaviors();
		
		// Phones draw the ducks larger: 1.6 against 1.3.
		DUCK_SCALE = (Globals.isPhoneOrPod) ? 1.6 : 1.3;
		
		initTouchViewSphere();
		
		activateLetterTouch();
		
		initPhases();
		
	}
	@Override
	protected void initPhases () {
		super.initPhases();
		
		_letter.disableTouches();

		// Each phase gets init, step and end callbacks named as strings, so these names must match
		// the private methods below.
		addStaticPhase("quack", new Invoker(this, "initQuack", false, 0), new Invoker(this, "stepQuack", false, 0), new Invoker(this, "endQuack", false, 0));
		addStaticPhase("quakeBuildup", new Invoker(this, "initQuakeBuildup", false, 0), new Invoker(this, "stepQuakeBuildup", false, 0), new Invoker(this, "endQuakeBuildup", false, 0));
		addStaticPhase("quake", new Invoker(this, "initQuake", false, 0), new Invoker(this, "stepQuake", false, 0), new Invoker(this, "endQuake", false, 0));
		addStaticPhase("quilt", new Invoker(this, "initQuilt", false, 0), new Invoker(this, "stepQuilt", false, 0), new Invoker(this, "endQuilt", false, 0));
		
		quackHandler = new QuackHandler(new Invoker(this, "onQuackComplete", false, 0));
		quackTransform = new ThreeDeeTransform();
		
		quackLabelCounter = new ProgCounter(45);
		
		quakeDrop = new SimpleGravityBounce(0, DUCK_Z, -0.5, 1.0, 0.5);
		quackShadow = new ThreeDeeDisc(_contentAnchorPoint, 100, Globals.axisZ(1));
		quackShadow.setAZ(DUCK_Z);
		quackShadow.setColor(getColor("shadow"));
		
		quakeCracks = new QuakeCracks(_letter.anchorPoint, getColor("letter.side"));
		
		// quake handler
		ObjPosSet scatterPositions = DataManager.getObjPosSet("Q_scatterArrangement");
		// Scatter positions are flipped in y and scaled by 1.75. The quake and quilt handlers
		// share this same set.
		scatterPositions.scaleY(-1);
		scatterPositions.scale(1.75);
		BezierGroup letterPieces = DataManager.getWeightedBezierGroup("Q_slicedLetter");
		// The quake handler gets a clone of the letter pieces, while the quilt handler gets the
		// original group.
		quakeHandler = new QuakeHandler(_contentAnchorPoint, new Invoker(this, "onQuakeTouch", false, 1), letterPieces.cloneThis(), scatterPositions, getPose("quake").thickness, _bgColor, getColor("letter.face"), getColor("letter.side"));
		
		rumblePos = Point2d.match(rumblePos, Point2d.getTempPoint());
		rumbleVel = Point2d.match(rumbleVel, Point2d.getTempPoint());
		
		
		// quilt manager, label, duck herd
		quiltHandler = new QuiltHandler(letterPieces, scatterPositions, _bgColor, getColor("letter.face"), getPalette("quilt"), _bgColor, getColor("shadow"));
		addContentLayer().addFgClip(_labelManager.removeLabelObject("quilt"));
		
		duckHerd = new DuckHerd(_contentAnchorPoint, DataManager.getBezierGroup("Q_duckHerd"), DUCK_SCALE, DUCK_Z, getPalette("duck"), true, 3);
		loneDuck = new DuckHerd(_contentAnchorPoint, DataManager.getBezierGroup("Q_duckLone"), DUCK_SCALE, LONE_DUCK_Z, getPalette("duck"), false, 0);
		herdTrackPoint = new ThreeDeePoint(_letter.getCenterAdjustPoint(), 0, 0, 300);
		loneDuckTrackPoint = new ThreeDeePoint(_contentAnchorPoint, 0, 0, 250);
		if (Globals.isPhoneOrPod && ! Globals.isClassicPhoneSize) loneDuck.offsetX(50);
		if (Globals.isPhoneOrPod && Globals.isClassicPhoneSize) loneDuck.offsetX(20);
		
	}
	
	private void initQuack () {
		_letter.setVisible(true);
		_defaultContent.addBgClip(quackShadow);
		// Keeps onQuackComplete's advance threshold out of reach until stepQuack records the real
		// gather index.
		_duckGatherQuackIndex = 999; // insanely long time
	}
	private void onLetterPressQuack (TouchTracker touch) {
		if (! quackHandler.isQuacking()) {
			quackHandler.promptQuack();
			duckHerd.respondToQuack();
			
			Globals.fireSound("quack.big");
		}
		
	}
	private void onQuackComplete () {
		raiseFlag("duckGather");
		// Advances after about three quacks past the gather point, fewer if the herd has quacked a
		// lot. For example, a gather index of 2 and 20 herd quacks give a threshold of 2 + 3 - 1 =
		// 4.
		if (quackHandler.getQuackCount() >= _duckGatherQuackIndex + 3 - duckHerd.getNumQuacks() / 20.0) {
			quackHandler.promptQuack();
			advancePhase();
		}
	}
	
	private void stepQuack () {
		
		// Gathering starts once, 320 steps after the first finished quack; the duckGathering flag
		// stops it from repeating.
		if (checkFlag("duckGather") && ! checkFlag("duckGathering") && stepCounterToComplete("duckGather", 320)) {
			duckHerd.activate(_defaultContent);
			duckHerd.gather();
			raiseFlag("duckGathering");
			_duckGatherQuackIndex = quackHandler.getQuackCount();
		}
		
		quackHandler.step();
		double quackProg = quackHandler.getFormProg();
		// Turns quack progress into a rise and fall: 0 and 1 map to 0, 0.5 maps to 1, and 0.25
		// maps to 0.5.
		double quackFormProg = 1.0 - Math.abs(1.0 - 2 * quackProg);
		double formProg = Curves.easeOut(Curves.easeOut(quackFormProg));
		double poseProg = Curves.scurve(Curves.easeOut(quackFormProg));
		if (formProg > 0.5) activateLabelOnce("quack", 90);
		
		// The first half of formProg blends default into quackA, and the second half blends quackA
		// into quackB.
		if (formProg < 0.5) {
			setLetterFormBlend(2 * formProg, getLetterShape("default"), getLetterShape("quackA"));
		} else {
			setLetterFormBlend((formProg - 0.5) * 2, getLetterShape("quackA"), getLetterShape("quackB"));
		}
		_letterBezierGroup.scalePoints(Globals.blendFloats(1.0, 0.9, poseProg));
		// The shadow radius scale is 0 before any quack, grows during the first quack, and is full
		// from then on.
		double quackIntroProg = 1.0;
		if (quackHandler.getQuackCount() == 1) {
			quackIntroProg = (quackHandler.isQuacking()) ? Curves.easeOut(Globals.zeroToOne(2 * quackProg)) : 1.0;
		} else if (quackHandler.getQuackCount() == 0) {
			quackIntroProg = 0;
		}
		
		// After a 15-step pause, the view moves from the default pose to the ducks pose over 120
		// steps.
		if (checkFlag("duckGathering") && stepCounterToComplete("pauseBeforeDuckViewShift", 15)) {
			double viewShift = stepCounter("duckViewShift", 120);
			setPoseBlend(Curves.scurve(viewShift), getPose("default"), getPose("ducks"));
		}
		
		ThreeDeePoint adjPoint = _letter.getCenterAdjustPoint();
		adjPoint.x = -50 * poseProg;
		adjPoint.z = 50 * poseProg;
		updateLetter();
		
		quackShadow.setAX(Globals.blendFloats(0, -60, poseProg));
		quackShadow.r = Globals.blendFloats(120, 100, poseProg) * quackIntroProg;
		
		stepShadow();
		if (checkFlag("duckGathering")) {
			stepDucks();
		}
	}
	private void stepShadow () {
		quackShadow.customLocate(_finalViewTransform);
		quackShadow.customRender(_finalViewTransform);
	}
	private void stepDucks () {
		herdTrackPoint.customLocate(_finalViewTransform);
		duckHerd.step(herdTrackPoint.pPoint());
		duckHerd.updateRender(_finalViewTransform);
		_defaultContent.updateDepths();
	}
	@Override
	public ThreeDeeTransform getLetterLocalTransform () {
		// Only the quack phase swaps in quackTransform; every other phase uses the inherited
		// transform.
		return (isPhase("quack")) ? quackTransform : super.getLetterLocalTransform();
	}
	private void endQuack () {
		deactivateLabel("quack");
	}
	
	private void initQuakeBuildup () {
		_letter.setVisible(true);
		rumblePos = Point2d.match(rumblePos, Point2d.getTempPoint());
		rumbleVel = Point2d.match(rumbleVel, Point2d.getTempPoint());
		quakeAng = 0;
		
		activateLabelOnce("quake", 240);
		
		_defaultContent.addFgClip(quakeCracks);
		
	}
	private void stepQuakeBuildup () {
		
		if (! checkFlag("ducksDisperse") && stepCounterToComplete("duckDisperse", 15)) {
			duckHerd.disperse();
			raiseFlag("ducksDisperse");
		}
		
		// Both counters start together: the zoom finishes at 180 steps, and the break becomes
		// possible at 270.
		stepCounterToComplete("quakeZoom", 180);
		stepCounterToComplete("waitForBreak", 270);
		double breakCounterVal = getCounterProg("waitForBreak");
		Globals.rollingSound("quake.tremble", breakCounterVal);
		quakeCracks.setProg(breakCounterVal);
		
		
		double rumbleStrength = stepCounter("rumbleBuild", 15);
		
		double rumbleMag = 4;
		// Each kick turns by 0.75π to 1.25π, so consecutive kicks point roughly opposite ways and
		// the letter shakes instead of drifting.
		quakeAng += 0.75 * Math.PI + Math.PI / 2 * Math.random();
		// Velocity keeps only a quarter of itself, gains a random kick of length under 4 scaled by
		// a strength that ramps up over 15 steps, and is pulled back toward zero by 5% of the
		// position.
		rumbleVel = Point2d.match(rumbleVel, Point2d.scale(rumbleVel, 0.25) );
		rumbleVel = Point2d.match(rumbleVel, Point2d.add(rumbleVel,
							   Point2d.scale(Point2d.makeWithLengthAndAng(Math.random() * rumbleMag, quakeAng), rumbleStrength)) );
		rumbleVel = Point2d.match(rumbleVel, Point2d.add(rumbleVel,
								  Point2d.scale(rumblePos, -0.05)) );
		rumblePos = Point2d.match(rumblePos, Point2d.add(rumblePos, rumbleVel));
		
		boolean didBounce = quakeDrop.step();
		if (didBounce) {
			// Bounce volume follows impact speed; a speed of 5 gives a volume of 0.5.
			Globals.fireSoundWithVol("quake.bounce", Math.abs(quakeDrop.getVel()) * QUAKE_BOUNCE_SFACTOR);	
		}
		
		// zSlideVal falls from 1 to 0 as the zoom completes, so the drop height and the shadow's
		// depth offset fade out together.
		double zSlideVal = Curves.scurve(1 - getCounterProg("quakeZoom"));
		_letter.setAX(rumblePos.x);
		_letter.setAZ(rumblePos.y + quakeDrop.getPos() * zSlideVal);
		setPoseBlend(Curves.scurve(getCounterProg("quakeZoom")), getPose("ducks"), getPose("quake"));
		
		updateLetter();
		quakeCracks.setAY(-_poseData.thickness / 2.0);
		quakeCracks.customLocate(_finalViewTransform);
		quakeCracks.customRender(_finalViewTransform);
		
		quackShadow.setAX(rumblePos.x);
		quackShadow.setAZ(rumblePos.y + DUCK_Z * zSlideVal);
		stepShadow();
		
		stepDucks();
		
	}
	private void endQuakeBuildup () {
		deactivateLabel("quake");
		_defaultContent.removePart(quakeCracks);
		duckHerd.deactivate();
		_defaultContent.removePart(quackShadow);
	}
	
	private void initQuake () {
		_letter.setVisible(false);
		_defaultContent.addFgClip(quakeHandler);
		quakeHandler.breakApart();
		
		Globals.fireSound("quake.burst");
		
		// Steps once immediately so the broken pieces are placed and drawn on the phase's first
		// frame.
		stepQuake();
	}
	private void stepQuake () {
		double shiftFrac = stepCounter("quakeViewShift", 55);
		// Touches on the pieces only count after half of the 55-step view shift, so a press cannot
		// skip the scatter at once.
		quakeHandler.setTouchActive(shiftFrac > 0.5);
		setPoseBlend(Curves.easeOut(shiftFrac), getPose("quake"), getPose("quilt"));
		updatePedestal();
		
		quakeHandler.setThickness(Globals.blendFloats(getPose("quake").thickness, getPose("quilt").thickness, Curves.scurve(shiftFrac)));
		
		quakeHandler.step();
		quakeHandler.customLocate(getLetterTotalTransform());
		quakeHandler.customRender(getLetterTotalTransform());
	}
	private void endQuake () {
		_defaultContent.removePart(quakeHandler);
		quakeHandler.setTouchActive(false);
	}
	
	private void initQuilt () {
		setCurrPose(getPose("quilt"));
		_letter.setVisible(false);
		_defaultContent.addBgClip(quiltHandler);
		quiltHandler.initAutoSnap(AUTO_SNAP_LENGTH);
		Globals.fireSound("quilt.intro");
	}
	private void stepQuilt () {
		// The wait is one step longer than AUTO_SNAP_LENGTH before touch is enabled on the quilt.
		if (! checkFlag("touchActive") && stepCounterToComplete("autoSnapWait", 46)) {
			quiltHandler.setTouchActive(true);
		}
		quiltHandler.setFadeIn(stepCounter("quiltFadeIn", 60));
		quiltHandler.step(Globals.blendFloats(0.1, 1.0, getCounterProg("quiltBreeze")));
		quiltHandler.render();
		if (quiltHandler.introComplete()) {
			activateLabelOnce("quilt", 90);
		}
		// The quiltSolved flag makes the completion sound fire only once.
		if (! checkFlag("quiltSolved") && quiltHandler.isAssembled()) {
			Globals.fireSound("quilt.complete");
			raiseFlag("quiltSolved");
		}
		
		// After a 60-step pause following the solve, the lone duck is started through passFlag and
		// then stepped each frame.
		if (checkFlag("quiltSolved") && stepCounterToComplete("pauseForDuck", 60)) {
			if (passFlag("initLoneDuck")) initLoneDuck();
			stepLoneDuck();
		}
	}
	
	private void initLoneDuck () {
		loneDuck.activate(_defaultContent);
		loneDuck.gather();
	}
	private void stepLoneDuck () {
		// The lone duck is prompted to quack after 120 steps. After its first quack it waits 90
		// steps, then leaves; once every duck reaches the end of its path it is deactivated and
		// loneDuckComplete stops further stepping.
		if (! checkFlag("loneDuckComplete")) {
			loneDuckTrackPoint.customLocate(_finalViewTransform);
			loneDuck.step(loneDuckTrackPoint.pPoint());
			loneDuck.updateRender(_finalViewTransform);
			_defaultContent.updateDepths();
			if (loneDuck.getNumQuacks() >= 1) {
				if (stepCounterToComplete("duckLeave", 90)) {
					loneDuck.disperse();
					if (loneDuck.allAtEndOfPaths() && passFlag("loneDuckComplete")) {
						loneDuck.deactivate();
					}
				}
			} else if (stepCounterToComplete("duckQuack", 120) && passFlag("quackPrompted")) {
				loneDuck.respondToQuack();
			}
		}
	}
	
	private void endQuilt () {
		_defaultContent.removePart(quiltHandler);
	}
	
	@Override
	public void initBookmarks () {
		super.initBookmarks();
		removeBookmark("letter");
		addBookmark("quack");
		addBookmark("duck", new Invoker(this, "onDuckBookmark", false, 0));
		addBookmark("quakeBuildup");
		addBookmark("quilt");
	}
	private void onDuckBookmark () {
		phaseHandler.skipToPhase("quack");
		raiseFlag("duckGather");
		// Runs the 320-step gather counter to completion at once, so the herd starts gathering on
		// the next quack step.
		while (! counterComplete("duckGather")) {
			stepCounterToComplete("duckGather", 1);
		}
	}
	
	@Override
	public void onLetterPress (TouchTracker touch) {
		super.onLetterPress(touch);
		// The quack check comes after the letter-phase advance, so if that advance lands in quack,
		// the same press also quacks.
		if (isPhase("letter")) advancePhase();
		if (isPhase("quack")) {
			onLetterPressQuack(touch);
		} else if (isPhase("quakeBuildup") && counterComplete("waitForBreak")) {
			advancePhase();
		}
	}
	private void onQuakeTouch (TouchTracker touch) {
		if (isPhase("quake")) {
			advancePhase();
		}
		
	}
	@Override
	public void onLetterRelease (TouchTracker touch) {
		super.onLetterRelease(touch);
	}
	
	@Override
	protected LabelCondition getLabelCondition (String lblName, boolean lblShown) {
		return null;
	}
	@Override
	protected boolean checkPhaseAdvance (String phaseName, int phaseAge) {
		// This module never advances by phase age; advancement comes from the touch and completion
		// handlers above.
		return false;
	}
	
	@Override
	protected int getModuleCompleteTimeOut () {
		return 180;
	}
	@Override
	public boolean stepModuleComplete () {
		// The module completes only after the quilt has been touched, its label is shown, and a
		// 180-step counter has run out.
		return quiltHandler.anythingHasBeenTouched() && labelShown("quilt") && stepCounterToComplete("moduleComplete", getModuleCompleteTimeOut());
	}
	@Override
	public void step () {
		stepPhase();
		// Only the inherited letter phase needs the touch view sphere and stepLetter; the other
		// phases draw themselves in their own step callbacks.
		if (isPhase("letter")) {
			stepTouchViewSphere();
			stepLetter();
		}
	}
	
}
