/*
 * Wraps an elephant figure built from a body-and-legs part and four head parts (ears, trunk,
 * tusks, teeth), all made from one palette and the "E_elephant" bezier group. Growth, step and
 * render calls are passed on to those parts. It also runs the drag physics: a vertical soft bounce
 * and a horizontal spring, both driven by a drag touch handler. The results are written into the
 * body's position each step. Touch presses and releases are forwarded as booleans to
 * caller-supplied invokers. `activateDragTouch` must run before any drag touch, because
 * `onDragTouch` uses the callback it stores.
 */
package com.melneria.metamorphabet.mirror.Letters.E;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.BodyAndLegsHandler;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.EarsManager;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.TeethManager;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.TrunkManager;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.TusksManager;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSoftBounce;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ElephantHandler {

	private TrunkManager trunk;
	private EarsManager ears;
	private TusksManager tusks;
	private TeethManager teeth;
	private BodyAndLegsHandler body;
	private TouchHandler _dragTouchHandler, _roarTouchHandler;
	
	/**
	 * Progress counters: `_dragBufferCounter` (300 steps) sets how far the floor is lowered after
	 * a drag, and `_gravCounter` (30 steps) scales the bounce gravity.
	 */
	private ProgCounter _dragBufferCounter, _gravCounter; // for smoothing out floor bounce
	private SimpleSoftBounce _bounceHandler; // as in vertical bounce handler
	private SimpleOscillator _xDragSpring;
	
	/**
	 * `_walkFadeIn` scales the floor buffer and gravity in `step`; `_totalWalkDist` sums every
	 * `walkSpeed` passed to `stepWalk`.
	 */
	private double _walkFadeIn, _totalWalkDist;
	
	private double _floorZ, _initTouchLift;
	private static final double SPRING_K_LOOSE = .1;
	private static final double BOUNCE_VEL_MAX = 10, BOUNCE_VEL_THRESH = 4, DRAG_BUFFER = -50;
	private static final double BOUNCE_GRAV = -1;
	
	private Invoker _dragTouchBinaryCallback, _roarCallback;
	
	public ElephantHandler() {}
	/**
	 * Does the real setup; the public constructor calls it only when the runtime class is exactly
	 * `ElephantHandler`, so a subclass must call it itself. The tusk palette gains a "root" colour
	 * equal to the letter face colour, and the ears get a dark colour blended from the background
	 * and side colours.
	 */
	protected void initializeElephantHandler (ThreeDeePoint bodyAnchor, CGPoint globeCenter, double globeRad, double footXTilt, Palette pal, DisplayLetter letterRef, DepthContainer bgLayerAft, DepthContainer bgLayerFore, DepthContainer fgLayer, DepthContainer teethContainerFore, Invoker roarCallback) {
		_roarCallback = roarCallback;
		ThreeDeePoint headPartAnchor = letterRef.getCenterAdjustPoint();
		int sideColr = pal.getColor("letter.side"), faceColr = pal.getColor("letter.face"), bgColr = pal.getColor("bg");
		int darkEarColr = ColorTools.blend(bgColr, sideColr, .75);
		Palette tuskPalette = pal.getPalette("tusk");
		tuskPalette.addColor("root", faceColr);
		BezierGroup bezGroup = DataManager.getBezierGroup("E_elephant");
		ears = new EarsManager(headPartAnchor, bezGroup.getPath("ear"), fgLayer, darkEarColr, faceColr);
		trunk = new TrunkManager(headPartAnchor, fgLayer, faceColr, sideColr, sideColr, pal.getColor("trunkInner"));
		tusks = new TusksManager(headPartAnchor, tuskPalette, bgColr, fgLayer, bgLayerAft);
		teeth = new TeethManager (headPartAnchor, letterRef, teethContainerFore, pal.getPalette("teeth"));
		body = new BodyAndLegsHandler(globeCenter, globeRad, footXTilt, bgLayerAft, bgLayerFore, bodyAnchor, 1, pal.getPalette("body"), bgColr, bezGroup.getPath("body"), bezGroup.getPath("leg"));
		_totalWalkDist = 0;
		// The drag area covers the letter, the foreground and both background layers, while the
		// roar area covers only the foreground and the letter.
		_dragTouchHandler = new TouchHandler(bgLayerAft, TouchInterface.fromDisplayObjectSet(new CustomArray<DepthContainer> (new DepthContainer[]{letterRef, fgLayer, bgLayerAft, bgLayerFore}), bgLayerFore), new Invoker (this, "onDragTouch", false, 1), new Invoker(this, "onDragTouchRelease", false, 1));
		_roarTouchHandler = new TouchHandler(bgLayerAft, TouchInterface.fromDisplayObjectSet(new CustomArray<DepthContainer> (new DepthContainer[]{fgLayer, letterRef}), letterRef), new Invoker (this, "onRoarTouch", false, 1), new Invoker(this, "onRoarTouchRelease", false, 1));
		_dragTouchHandler.setReserve(false);
		_roarTouchHandler.setReserve(false);
		
		_bounceHandler = new SimpleSoftBounce(0, 0, 0, .98, .8, .1);
		_floorZ = 0;
		_xDragSpring = new SimpleOscillator (0, 0, .2, .85);
		_dragBufferCounter = new ProgCounter (300);
		// Starting the buffer counter at full progress means no floor lowering happens before the
		// first drag.
		_dragBufferCounter.setProg(1);
		_gravCounter = new ProgCounter(30);
		
		_walkFadeIn = 0;
	}
	public ElephantHandler (ThreeDeePoint bodyAnchor, CGPoint globeCenter, double globeRad, double footXTilt, Palette pal, DisplayLetter letterRef, DepthContainer bgLayerAft, DepthContainer bgLayerFore, DepthContainer fgLayer, DepthContainer teethContainerFore, Invoker roarCallback) {
		if (getClass() == ElephantHandler.class) {
			initializeElephantHandler (bodyAnchor, globeCenter, globeRad, footXTilt, pal, letterRef, bgLayerAft, bgLayerFore, fgLayer, teethContainerFore, roarCallback);
		}
	}
	
	/**
	 * The drag callback receives true and returns a Boolean; true rejects the drag and
	 * force-releases the touch.
	 */
	private void onDragTouch (TouchTracker touch) {
		_dragTouchBinaryCallback.addBool(true); // a binary callback sends info on true on down and false on up
		boolean releaseDrag = (Boolean)_dragTouchBinaryCallback.invokeAndReturn();
		if (releaseDrag) {
			_dragTouchHandler.forceRelease(touch);
		} else {
			// Shifts the touch by the negated horizontal gap to the body anchor. It stores the
			// current bounce height so that `step` measures the vertical drag from where the
			// elephant already is.
			touch.setOffset(-(touch.getCoords().x - body.anchorPoint.vx), 0);
			_initTouchLift = _bounceHandler.getPos();
		}
	}
	private void onDragTouchRelease (TouchTracker touch) {
		_dragTouchBinaryCallback.addBool(false);
		_dragTouchBinaryCallback.invokeAndClear();
	}
	
	private void onRoarTouch (TouchTracker touch) {
		_roarCallback.addBool(true);
		_roarCallback.invokeAndClear();
	}
	private void onRoarTouchRelease (TouchTracker touch) {
		_roarCallback.addBool(false);
		_roarCallback.invokeAndClear();
	}
	
	
	public void addBodyToStage () {
		body.addToHostClips();
	}
	
	public void setHeadGrowth (double progCount) {
		ears.grow(progCount);
		trunk.grow(progCount);
		tusks.grow(progCount);
	}
	public void setBodyGrowth (double currProg) {
		body.setGrowth(currProg);
	}
	public void setTeethGrowth (double prog) {
		teeth.grow(prog);
	}
	
	/**
	 * Tilts the letter with the body's motion, by pi/32 per unit of sway around X and pi/48 per
	 * unit of front bob around Y.
	 */
	public void modifyLocalLetterTransform (ThreeDeeTransform trans) {
		double swayVal = body.getSwayVal();
		double tipVal = body.getFrontBobVal(- .35);
		trans.insertRotation(Globals.roteX(Math.PI / 32 * swayVal));
		trans.insertRotation(Globals.roteY(Math.PI / 48 * tipVal));
	}
	/**
	 * Must be called once per frame. It steps the parts, then the drag physics, and returns a
	 * bounce strength from 0 to 1, which is non-zero only on a step where the bounce handler
	 * reports a bounce and no drag is in progress.
	 */
	public double step (double dragZFloor, boolean stepParts, boolean doTrunkLift, BezierPath mouthShape, double thickness, ThreeDeeTransform totalTrans) {
		body.step();
		teeth.step(mouthShape, totalTrans);
		if (stepParts) {
			ears.step(mouthShape, thickness, totalTrans);
			trunk.step(mouthShape, totalTrans, thickness, doTrunkLift);
			tusks.step(mouthShape, thickness / 2, totalTrans);
		}
		_floorZ = dragZFloor;
		// When `_walkFadeIn` is 1, gravity runs from -0.5 (gravity counter at 0) to -1 (gravity
		// counter at 1). When `_walkFadeIn` is 0, gravity is 0.
		_bounceHandler.grav = Globals.blendFloats(0, BOUNCE_GRAV * (.5 + .5 * _gravCounter.getProg()), _walkFadeIn);
		// The floor drops by up to 50 below `dragZFloor`. This happens right after a drag, while
		// the buffer counter is at 0, and the floor climbs back as the counter refills.
		_bounceHandler.setFloor(_floorZ + DRAG_BUFFER * (1 - _dragBufferCounter.getProg()) * _walkFadeIn);
		if (_dragTouchHandler.isEngaged()) {
			_gravCounter.setProg(1);
			double xDragOffset = _dragTouchHandler.getCoords().x - body.anchorPoint.vx;
			// Eases the spring velocity halfway toward one fifteenth of the finger's horizontal
			// distance from the anchor; a 150-unit gap pulls toward a velocity of 10.
			_xDragSpring.setVel(Globals.blendFloats(_xDragSpring.getVel(), xDragOffset / 15, .5));
			_dragBufferCounter.reset();
			// The target height is the upward finger movement plus the lift at touch-down, never
			// below -100. Setting the velocity to the remaining gap makes the bounce chase the
			// finger.
			double dragPos = Globals.max(-_dragTouchHandler.getRelativeCoords().y + _initTouchLift, - 100);
			_bounceHandler.setVel(dragPos - _bounceHandler.getPos());
		} else {
			// After release, the gravity counter fills while the elephant is 50 or more up and
			// drains at a quarter rate below that.
			_gravCounter.step(_bounceHandler.getPos() >= 50 ? 1 : - 0.25);
		}
		_xDragSpring.step();
		if (_bounceHandler.getPos() < 50) {
			_dragBufferCounter.step(1);
		} else {
			_dragBufferCounter.step(-1);
		}
		
		boolean didBounce = _bounceHandler.step() && !_dragTouchHandler.isEngaged();
		body.setAZ(_bounceHandler.getPos());
		body.setAX(_xDragSpring.getPos());
		body.setWalkOffsetX(- _xDragSpring.getPos());
		double bounceVel = Math.abs(_bounceHandler.getVel());
		
		// The speed is mapped linearly from the range 4..10 onto 0..1; for example, a speed of 7
		// gives (7-4)/(10-4) = 0.5.
		return didBounce ? Globals.sliceFloat(0, 1, (bounceVel - BOUNCE_VEL_THRESH) / (BOUNCE_VEL_MAX - BOUNCE_VEL_THRESH)) : 0;
	}
	public void setRoarActivate (boolean active) {
		trunk.forceActivate(active);
		ears.forceActivate(active);
	}
	
	public boolean earsAreTouched () {
		return ears.isTouching();
	}
	
	public void growTeeth (double growCountMax) {
		teeth.grow(growCountMax);
	}
	/**
	 * Height above the floor feeds the body walk. At a height of 50 the lift factor passed in is
	 * 0.5, and a height of 100 or more gives 1.
	 */
	public boolean stepWalk (double walkSpeed) {
		double zOffset = _bounceHandler.getPos() - _floorZ;
		double liftFactor = Globals.zeroToOne(zOffset / 100);
		boolean isStep = body.stepWalk(walkSpeed, liftFactor, zOffset);
		_totalWalkDist += walkSpeed;
		
		return isStep;
	}
	
	public double getLetterShiftZ () {
		// Moves the letter's depth by ten times the negated front bob value.
		return - body.getFrontBobVal(- .05) * 10;
	}
	public double getTotalWalkDist () {
		return _totalWalkDist;
	}
	
	public void updateRender (ThreeDeeTransform trans) {
		body.customLocate(trans);
		body.customRender(trans);
	}
	
	/**
	 * Stores the binary callback that `onDragTouch` and `onDragTouchRelease` depend on.
	 */
	public void activateDragTouch (Invoker onDragTouchCallback) {
		_dragTouchHandler.setActive(true);
		_dragTouchBinaryCallback = onDragTouchCallback;
	}
	public void setRoarTouchActive (boolean active) {
		_roarTouchHandler.setActive(active);
	}
	
	public double getDragOffsetZ () {
		return _bounceHandler.getPos();
	}
	public double getDragOffsetX () {
		return _xDragSpring.getPos();
	}
	/**
	 * Returns the same spring position as `getDragOffsetX`.
	 */
	public double getDragDistX () {
		return _xDragSpring.getPos();
	}
	public boolean isBeingDragged () {
		return _dragTouchHandler.isEngaged();
	}
	
	public void setTrunkTouchActive (boolean active) {
		trunk.setTouchActive(active);
	}
	
	public void fadeInWalkBounce (double prog) {
		_walkFadeIn = prog;
	}
}
