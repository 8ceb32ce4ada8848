/*
 * Builds and animates a scaled 3D duck: a tilted oval body, a head, two legs in a depth-sorted
 * container, a ground shadow, and a neck and tail drawn as filled curves from tangents between
 * helper circles. step advances the navigator, walk model, look tracker and any pending quack or
 * jump, then copies the navigator's position into the anchor point. customRender reads that state
 * and places the parts under a transform rotated to the duck's facing angle. A touch on the head
 * ball or the body schedules a quack with a jump, and walk-model footstep callbacks play a sound
 * that fades with horizontal distance.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Duck extends ThreeDeePart {

	/**
	 * Angle of the body's long axis in the x-z plane; the neck base and tail base are placed at
	 * the two ends of that axis using the same angle.
	 */
	private static final double BODY_TILT = Math.PI * 0.1875;

	private static final double _touchThresh = 100;

	private int _baseColor, _legColorNear, _legColorFar;
	private double _scl;
	private DuckNav nav;
	private WalkModel3dDuck _walkModel;

	private ThreeDeeTransform facingTrans;

	ThreeDeeCircle neckGuideFormA;
	private ThreeDeeCircle neckGuideFormB;
	private ThreeDeeCircle neckBase;
	private ThreeDeeCircle tailBase;
	private ThreeDeeCircle tailCurveBall;
	private ThreeDeePoint tailPointA;
	private ThreeDeePoint tailPointB;

	ThreeDeeDisc shadow;
	ThreeDeeOval body;
	DuckHead head;
	CustomArray<DuckLeg> legs;
	DepthContainer legContainer;
	Shape neck;
	Shape tail;

	private ThreeDeeTransform headTrans;

	private DuckLookTracker _lookTracker;

	boolean _quackPending;
	private ProgCounter quackProgCounter, quackPauseCounter, jumpCounter;
	private boolean _doingJump;
	private double quackProg;
	SimpleSpringTracker jumpBounce;

	private boolean _isLoneDuck;

	private double hipZ, hipY;
	/**
	 * Phase of the idle bob; it advances only while the duck is slower than full speed.
	 */
	double ambientBobOsc;
	public boolean isOdd;
	private boolean _gathering;

	public int numQuacks;
	private TouchHandler _touchHandler;
	private double touchInflateScl;

	public Duck() {}
	/**
	 * Setup runs here only for an exact Duck, so a subclass must call initializeDuck itself.
	 */
	public Duck(ThreeDeePoint aPt, double scl, BezierPath motionPath, Palette pal, int shadowColr, boolean isLoneDuck) {
		if (getClass() == Duck.class) {
			initializeDuck(aPt, scl, motionPath, pal, shadowColr, isLoneDuck);
		}
	}
	protected void initializeDuck(ThreeDeePoint aPt, double scl, BezierPath motionPath, Palette pal, int shadowColr, boolean isLoneDuck) {
		// The base part must be set up first, because every part below hangs off anchorPoint.
		super.initializeThreeDeePart(aPt);
		_scl = scl;
		_isLoneDuck = isLoneDuck;

		_baseColor = pal.getColor("base");
		_legColorNear = pal.getColor("foot.near");
		_legColorFar = pal.getColor("foot.far");

		shadow = new ThreeDeeDisc(anchorPoint, 20 * scl, Globals.axisZ(1));
		addBgClip(shadow);
		shadow.setColor(shadowColr);

		body = new ThreeDeeOval(anchorPoint, 13 * scl, 21 * scl, new Vector3D(Math.cos(BODY_TILT), 0, Math.sin(BODY_TILT)));
		body.setColor(_baseColor);
		addFgClip(body);

		head = new DuckHead(anchorPoint, scl, pal);
		addFgClip(head);

		legContainer = new DepthContainer();
		addBgClip(legContainer);

		legs = new CustomArray<DuckLeg>();
		for (int n = 0; n < 2; n++) {
			DuckLeg leg = new DuckLeg(anchorPoint, Globals.binDir(n), scl);
			legs.push(leg);
			// The hip is the depth key, so updateDepths can order the two legs.
			legContainer.addPart(leg, leg.hip);
		}
		hipY = 10 * scl;
		ambientBobOsc = 0;

		neckBase = new ThreeDeeCircle(body.anchorPoint, 10 * scl);
		neckGuideFormA = new ThreeDeeCircle(body.anchorPoint, 3 * scl);
		neckGuideFormB = new ThreeDeeCircle(body.anchorPoint, 3 * scl);
		neck = new Shape();
		addFgClip(neck);

		// Offsets the neck base along the tilted axis by radius2 minus its own radius, so it sits
		// inside the front end of the oval; its z is set again on every render.
		neckBase.setAX(Math.cos(BODY_TILT) * (body.radius2 - neckBase.r));
		neckGuideFormA.setAX(25 * scl);
		neckGuideFormB.setAX(20 * scl);

		tail = new Shape();
		addFgClip(tail);

		tailBase = new ThreeDeeCircle(body.anchorPoint, 10 * scl);
		// Mirrors the neck placement to the rear, lower end of the body.
		tailBase.setAX(-Math.cos(BODY_TILT) * (body.radius2 - tailBase.r));
		tailBase.setAZ(-Math.sin(BODY_TILT) * (body.radius2 - tailBase.r));

		tailCurveBall = new ThreeDeeCircle(body.anchorPoint, 5 * scl);
		tailCurveBall.setAX(-Math.cos(BODY_TILT) * body.radius2 - 3 * scl);
		tailCurveBall.setAZ(-Math.sin(BODY_TILT) * body.radius2 + 2 * scl);

		// Tail tips sit 20 and 22 units behind the tail base; the second is also 4 units lower,
		// which gives two strands.
		tailPointA = new ThreeDeePoint(tailBase.anchorPoint, -20 * scl, 0, 0 * scl);
		tailPointB = new ThreeDeePoint(tailBase.anchorPoint, -22 * scl, 0, -4 * scl);

		nav = new DuckNav(motionPath);
		// The Invoker names onFootStep as a string, so renaming that method silently stops the
		// footstep callback; onTouch below is bound the same way.
		_walkModel = new WalkModel3dDuck(10 * scl, 0, new Invoker(this, "onFootStep", false, 0));

		facingTrans = new ThreeDeeTransform();
		_lookTracker = new DuckLookTracker(body.anchorPoint);
		headTrans = new ThreeDeeTransform();

		quackProgCounter = new ProgCounter(20);
		quackPauseCounter = new ProgCounter(1);
		touchInflateScl = 1;
		// Only the head ball and the body respond to touch.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDisplayObjectSet(new CustomArray<ThreeDeeElement>(new ThreeDeeElement[] {head.getBall(), body}), this), new Invoker(this, "onTouch", false, 1));
		_touchHandler.setPickup(true);
		_touchHandler.setReserve(false);
		_touchHandler.setSticky(false);

		// The spring chases a target from 0 to 1, and customRender multiplies its position by 30
		// without _scl.
		jumpBounce = new SimpleSpringTracker(0, 0, .15, .93);
		jumpCounter = new ProgCounter(30);

		numQuacks = 0;
		_stepCount = 0;
	}

	public void gather() {
		nav.setTargetToGather();
	}
	public void disperse() {
		nav.setTargetToDisperse();
	}
	private void onTouch(TouchTracker touch) {
		// Floor of random times 10, plus 1, gives a wait of 1 to 10 steps before the quack sounds.
		promptQuack(Globals.floor(Math.random() * 10) + 1, true);
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}

	/**
	 * Restarts only the wait; if a quack was already under way, its progress and jump counters
	 * resume from where they were once the new wait ends.
	 */
	public void promptQuack(double waitTime, boolean doJump) {
		_doingJump = doJump;
		quackPauseCounter.resetWithMaxVal(waitTime);
		_quackPending = true;
	}

	private void onFootStep() {
		// Counts every step, including the silent ones, so the every-third rule stays periodic.
		_stepCount++;
		// dispersing flocks only sound every third step
		if (_isLoneDuck || !nav.isDispersing() || _stepCount % 3 == 0) {
			// Volume is 1 at |x| of 200 and falls to 0 at 1000, for example 0.5 at |x| = 600. With
			// the 0.2 threshold, steps are heard only while |x| is under 840.
			double vol = Globals.zeroToOne(1 - (Math.abs(nav.getCurrPosAng().pt.x) - 200) / 800);
			if (vol > soundThresh) {
				Globals.fireSoundWithVol("duck.footstep", vol);
			}
		}
	}

	final double soundThresh = .2;
	private int _stepCount;

	/**
	 * nav must step first: the walk model, the bob and the look tracker all read the facing and
	 * speed it has just updated.
	 */
	public void step(CustomArray allNavs, Point3d lookTarget) {
		nav.step(allNavs);
		double speedProg = nav.getSpeedProg();
		_walkModel.step(nav.getFacing(), nav.getSpeed(), speedProg);
		ambientBobOsc += 0.05 * (1 - speedProg);
		// The look tracker gets speed progress only while dispersing, and 0 otherwise.
		_lookTracker.step(lookTarget, nav.getFacing(), ((nav.isDispersing()) ? nav.getSpeedProg() : 0));

		if (_quackPending) {
			if (!quackPauseCounter.getIsComplete()) {
				quackPauseCounter.step();
				// The sound and the quack count fire once, on the step where the wait completes.
				if (quackPauseCounter.getIsComplete()) {
					Globals.fireSound("duck.quack");
					numQuacks++;
				}
			}
			if (quackPauseCounter.getIsComplete()) {
				quackProgCounter.step();
				if (_doingJump) {
					jumpCounter.step();
					// 1 - |2p - 1| is a triangle that rises from 0 to 1 at p = 0.5 and falls back
					// to 0 at p = 1 (p = 0.25 gives 0.5 before easing), so the spring lifts the
					// duck and lands it.
					jumpBounce.setTarget(Curves.easeOut(1 - Math.abs(jumpCounter.getProg()*2-1)));
				}
				// The quack ends only when its counter and, for a jump, the jump counter are both
				// done; the counters then reset for the next prompt.
				if (quackProgCounter.getIsComplete() && (!_doingJump || jumpCounter.getIsComplete())) {
					_quackPending = false;
					quackProgCounter.reset();
					jumpCounter.reset();
					jumpBounce.setTarget(0);
				}
			}
		}
		jumpBounce.step();
		quackProg = Curves.easeOut(Curves.scurve(quackProgCounter.getProg() * 2));
		head.setQuack(quackProg);
		head.setAX(35 * _scl);

		PointAnglePair pos = nav.getCurrPosAng();
		// Only x and y follow the path; vertical placement is handled per part in customRender.
		anchorPoint.x = pos.pt.x;
		anchorPoint.y = pos.pt.y;
	}

	public void customRender(ThreeDeeTransform trans) {
		PointAnglePair pos = nav.getCurrPosAng();
		double facing = pos.ang;
		double spdFactor = nav.getSpeedProg();
		// The walking bob comes from foot 0's oscillation and is scaled by speed, so a standing
		// duck has none.
		double bobOsc = Curves.scurve(_walkModel.getFootOsc(0) * 4) * spdFactor;
		double jumpLift = jumpBounce.getPos() * 30;

		// The walking bob of 5 times _scl and the idle bob of 2 times _scl are cross-faded by
		// speed progress.
		double hipBob = 5 * bobOsc * _scl + (Curves.scurve(ambientBobOsc) - 0.5) * 2 * _scl * (1 - nav.getSpeedProg());
		// Hips, body and head share the bob and the jump lift; the head takes only half the bob.
		hipZ = 20 * _scl + hipBob + jumpLift;
		body.setAZ(30 * _scl + hipBob + jumpLift);
		head.setAZ(60 * _scl + hipBob / 2 + jumpLift);
		for (int n = 0; n < 2; n++) {
			DuckLeg leg = legs.get(n);
			Point3d footPos = _walkModel.getFootCoords(n);
			int side = Globals.binDir(n);
			leg.setFootAndHip(footPos, hipZ);
			leg.render(trans, facing, _walkModel.getFootAirProg(n) * spdFactor);
			// Blend weight is (-cos(facing) * side + 1) / 2; a facing of pi/2 gives 0.5, an even
			// mix, and a full weight of 1 gives the near colour.
			int legColr = ColorTools.blend(_legColorFar, _legColorNear, (-Math.cos(facing) * side + 1) / 2);
			Globals.setObjectColor(leg, legColr);
		}
		// Re-sorts after the legs move so the nearer leg draws on top.
		legContainer.updateDepths();

		// Rebuilt from trans each frame because insertRotation changes facingTrans in place.
		facingTrans.matchTransform(trans);
		facingTrans.insertRotation(Globals.roteZ(facing));

		shadow.customLocate(facingTrans);
		shadow.customRender(facingTrans);

		body.customLocate(facingTrans);
		// Inserted after the body is located but before it is rendered, so this quack pitch
		// affects the body render and every later use of facingTrans (head location, neck, tail).
		facingTrans.insertRotation(Globals.roteY(Math.PI / 64 * quackProg));
		body.customRender(facingTrans);

		head.customLocate(facingTrans);
		// The head is rendered with its own transform: the world transform plus the look tracker's
		// angles, without the facing rotation, so it can turn apart from the body.
		headTrans.matchTransform(trans);
		headTrans.insertRotation(Globals.roteZ(_lookTracker.getAngleH()));
		headTrans.insertRotation(Globals.roteY(_lookTracker.getAngleV()));

		head.customRender(headTrans);

		neckBase.setAZ(Math.sin(BODY_TILT) * (body.radius2 - neckBase.r - 1 * _scl));
		// The guide circles drop by a quarter of the bob, so the neck flexes as the body bobs.
		neckGuideFormA.setAZ(18 * _scl - 1 * hipBob / 4);
		neckGuideFormB.setAZ(14 * _scl - 1 * hipBob / 4);

		neckBase.customLocate(facingTrans);
		neckBase.customRender(facingTrans);
		neckGuideFormA.customLocate(facingTrans);
		neckGuideFormA.customRender(facingTrans);
		neckGuideFormB.customLocate(facingTrans);
		neckGuideFormB.customRender(facingTrans);

		PointPair headToNeckA, headToNeckB, neckToBodyA, neckToBodyB;
		// Tangent pairs on both sides (1 and -1) link the head ball to guide A and guide B to the
		// neck base.
		headToNeckA = ThreeDeeMaths.getTangentCircleToCircleThreeDee(head.getBall(), neckGuideFormA, 1);
		headToNeckB = ThreeDeeMaths.getTangentCircleToCircleThreeDee(head.getBall(), neckGuideFormA, -1);

		neckToBodyA = ThreeDeeMaths.getTangentCircleToCircleThreeDee(neckGuideFormB, neckBase, 1);
		neckToBodyB = ThreeDeeMaths.getTangentCircleToCircleThreeDee(neckGuideFormB, neckBase, -1);

		neck.graphics.clear();
		neck.graphics.beginFill(_baseColor);
		// Traces down one side from head to body with a cubic, crosses at the body, then climbs
		// the other side back to the head.
		neck.graphics.moveTo(headToNeckB.pointA.x, headToNeckB.pointA.y);
		neck.graphics.cubicCurveTo(headToNeckB.pointB.x, headToNeckB.pointB.y, neckToBodyB.pointA.x, neckToBodyB.pointA.y, neckToBodyB.pointB.x, neckToBodyB.pointB.y);
		neck.graphics.lineTo(neckToBodyA.pointB.x, neckToBodyA.pointB.y);
		neck.graphics.cubicCurveTo(neckToBodyA.pointA.x, neckToBodyA.pointA.y, headToNeckA.pointB.x, headToNeckA.pointB.y, headToNeckA.pointA.x, headToNeckA.pointA.y);

		tailBase.customLocate(facingTrans);
		tailBase.customRender(facingTrans);
		tailCurveBall.customLocate(facingTrans);
		tailCurveBall.customRender(facingTrans);
		tailPointA.customLocate(facingTrans);
		tailPointB.customLocate(facingTrans);

		tail.graphics.clear();
		tail.graphics.beginFill(_baseColor);
		// Each strand gets its own beginFill, so the two strands fill as separate shapes.
		drawTailStrand(tailPointA);
		tail.graphics.beginFill(_baseColor);
		drawTailStrand(tailPointB);
	}

	/**
	 * Builds a teardrop from endPt's projected position around tailCurveBall to tailBase; endPt
	 * must already be located this frame.
	 */
	private void drawTailStrand(ThreeDeePoint endPt) {
		CGPoint endToMidA, endToMidB;
		PointPair midToBaseA, midToBaseB;

		endToMidA = ThreeDeeMaths.getTangentPointToCircleThreeDee(endPt, tailCurveBall, 1);
		endToMidB = ThreeDeeMaths.getTangentPointToCircleThreeDee(endPt, tailCurveBall, -1);
		midToBaseA = ThreeDeeMaths.getTangentCircleToCircleThreeDee(tailCurveBall, tailBase, 1);
		midToBaseB = ThreeDeeMaths.getTangentCircleToCircleThreeDee(tailCurveBall, tailBase, -1);

		tail.graphics.moveTo(endPt.vx, endPt.vy);
		tail.graphics.cubicCurveTo(endToMidA.x, endToMidA.y, midToBaseA.pointA.x, midToBaseA.pointA.y, midToBaseA.pointB.x, midToBaseA.pointB.y);
		tail.graphics.lineTo(midToBaseB.pointB.x, midToBaseB.pointB.y);
		tail.graphics.cubicCurveTo(midToBaseB.pointA.x, midToBaseB.pointA.y, endToMidB.x, endToMidB.y, endPt.vx, endPt.vy);
	}

	public DuckNav getNav() {
		return nav;
	}

	public boolean isPaused() {
		return nav.isPaused();
	}
}
