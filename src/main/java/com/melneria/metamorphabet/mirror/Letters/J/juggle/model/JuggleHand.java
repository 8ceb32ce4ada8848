/*
 * Moves one juggler's hand through timed gestures (catch, toss, miss, free return and hold) and
 * reports when each one finishes. Each gesture blends the hand from a snapshot of its state at the
 * start toward a target position and velocity. Offsets carry the starting velocity forward and
 * lead into the target velocity, and the hand's velocity is derived from each step. An init method
 * picks the mode, snapshots the current state and sets the target, then step advances the shared
 * gesture counter each frame. On completion the hand passes itself, an event name and the overrun
 * to the callback and invokes it; during toss and hold the ball is pinned to the hand.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class JuggleHand {
	/**
	 * Progress through the current gesture; its max is the gesture length in step units, reset by
	 * initGesture.
	 */
	private ProgCounter _gestureCounter;
	private Invoker _handEventCallback;
	/**
	 * Ball being caught, held or tossed; initFree sets it to null, while initHold, initToss and
	 * launchBall dereference it.
	 */
	private JuggleBall _catchTarget;
	/**
	 * Start snapshot and target of the current gesture; the current state moves between them.
	 */
	private BallState _initGestureState,_endGestureState;
	private BallState _currGestureState;
	/**
	 * How far a unit step would carry the counter past its max, measured before the step; positive
	 * only on the final partial step.
	 */
	private double gestureOverrun;
	public double ballR;
	private double _grav, _juggleHeight;
	private CGPoint _basePos;
	/**
	 * Horizontal reach per time unit after a fixed 5-unit delay, used by getDistTravellableInTime.
	 */
	private double maxCatchDistPerTimeUnit;
	private double tossOffset;
	public String currMode;
	private double waverProg;
	/**
	 * Its eased progress lengthens free-mode steps while resettingToEndPosition is set.
	 */
	private ProgCounter _resetCounter;
	public boolean resettingToEndPosition;
	
	
	public JuggleHand () {
	}
	public JuggleHand (double initX, double initY, double juggleHeight, double grav, double ballRad, Invoker onEventCallback) {
		// Only a direct JuggleHand initializes here; a subclass must call initializeJuggleHand
		// itself, or its states and counters stay null.
		if (this.getClass() == JuggleHand.class) {
			initializeJuggleHand(initX, initY, juggleHeight, grav, ballRad, onEventCallback);
		}
	}
	protected void initializeJuggleHand (double initX, double initY, double juggleHeight, double grav, double ballRad, Invoker onEventCallback) {
		maxCatchDistPerTimeUnit = 10.0;
		tossOffset = 100;
		waverProg = 0;
		_basePos = Point2d.match(_basePos, Point2d.getTempPoint(initX, initY));
		_grav = grav;
		_handEventCallback = onEventCallback;
		
		_juggleHeight = juggleHeight;
		ballR = ballRad;
		_currGestureState = new BallState(_basePos, Point2d.getTempPoint(), ((_grav)));
		// Init and end states are copies, so changes to them leave the current state untouched.
		_initGestureState = _currGestureState.copy();
		_endGestureState = _currGestureState.copy();
		_gestureCounter = new ProgCounter(1);
		_resetCounter = new ProgCounter(10);
		currMode = "free";
	}
	public CGPoint getPos () {
		return _currGestureState.getPos();
	}
	public CGPoint getVel () {
		return _currGestureState.getVel();
	}
	public void step(double stepSize) {
		if (Globals.stringsAreEqual(currMode, "catch")) {
			stepCatching(stepSize);				
		} else if (Globals.stringsAreEqual(currMode, "toss") ) {
			stepTossing(stepSize);
		} else if (Globals.stringsAreEqual(currMode, "miss") ) {
			stepMissing(stepSize);
		} else if (Globals.stringsAreEqual(currMode, "free")) {
			_resetCounter.booStep(resettingToEndPosition);
			// Eased reset progress adds extra step size, so the free gesture advances faster while
			// a reset is under way.
			stepFree(stepSize + Curves.easeIn(_resetCounter.getProg()) * 3);
		} else if (Globals.stringsAreEqual(currMode, "hold")) {
			stepHold(stepSize);
		}
	}
	private void stepGesture (double stepSize) {
		// Computed before stepping, as if the step were one unit: with max 10 and current 9.4,
		// overrun is 0.4.
		gestureOverrun = _gestureCounter.currVal + 1 - _gestureCounter.maxVal;
		_gestureCounter.step(stepSize);			
	}
	private void stepCatchGesture (double stepSize) {
		if (stepSize != 0) {	
			stepGesture(stepSize);
			double frac = _gestureCounter.getProg();
			CGPoint currPos = Point2d.blend(_initGestureState.getPos(), _endGestureState.getPos(), Curves.scurve(frac));
			double velCount;
			double velFrac, velRegressFrac;
			CGPoint velOffset;
			// First half pushes the position along the starting velocity by a count that grows
			// sublinearly (4 elapsed gives min(4, 2) = 2) and fades out by the midpoint, so the
			// hand keeps its incoming motion.
			if (frac < 0.5) {
				velCount = _gestureCounter.currVal;
				velFrac = 1 - Curves.scurve(frac * 2);
				velRegressFrac = Globals.min(velCount, Math.pow(velCount, 0.5));
				velOffset = Point2d.scale(_initGestureState.getVel(), velRegressFrac * velFrac);
			} else {
				velCount = _gestureCounter.maxVal - _gestureCounter.currVal;
				velFrac = Curves.scurve((frac - 0.5) * 2);
				velRegressFrac = Globals.min(velCount, Math.pow(velCount, 0.3));
				velOffset = Point2d.scale(_endGestureState.getVel(), -velRegressFrac * velFrac);
			}
			CGPoint modPos = Point2d.add(currPos, velOffset);
			_currGestureState.setPosAndDeriveVel(modPos, getStepFrac(stepSize));
		}
	}
	private void stepTossGesture (double stepSize) {
		if (stepSize != 0) {
			stepGesture(stepSize);			
			double frac = _gestureCounter.getProg();
			double blendFrac = Curves.scurve(frac);
			CGPoint currPos = Point2d.blend(_initGestureState.getPos(), _endGestureState.getPos(), blendFrac);
			// Both offsets apply for the whole toss, crossfaded by an eased s-curve, so the
			// starting velocity dominates longer than with a plain s-curve.
			double velBlendFrac = Curves.scurve(Curves.easeIn(frac));
			double velCountA = _gestureCounter.currVal, velRegressFactorA = Globals.min(velCountA, Math.pow(velCountA, 0.6));
			CGPoint velOffsetA = Point2d.scale(_initGestureState.getVel(), (1 - velBlendFrac) * velRegressFactorA);
			double velCountB = _gestureCounter.maxVal - _gestureCounter.currVal, velRegressFactorB = Globals.min(velCountB, Math.pow(velCountB, 0.6));
			CGPoint velOffsetB = Point2d.scale(_endGestureState.getVel(), -velRegressFactorB * velBlendFrac);

			CGPoint modPos = Point2d.add(currPos, velOffsetA);
			modPos = Point2d.add(modPos, velOffsetB);

			
			_currGestureState.setPosAndDeriveVel(modPos, getStepFrac(stepSize));
		}
	}
	private void stepMissGesture (double stepSize) {
		if (stepSize != 0) {
			stepGesture(stepSize);
			double frac = _gestureCounter.getProg();
			double blendFrac = Curves.easeIn(frac);
			CGPoint currPos = Point2d.blend(_initGestureState.getPos(), _endGestureState.getPos(), blendFrac);
			CGPoint velOffset;
			if (frac < 0.5) {
				double velCount = _gestureCounter.currVal;
				double velFrac = 1 - Curves.scurve(frac * 2);
				double velRegressFrac = Globals.min(velCount, Math.pow(velCount, 0.5));
				velOffset = Point2d.scale(_initGestureState.getVel(), velRegressFrac * velFrac);
			} else {
				// The second half of a miss has no velocity offset, so the hand simply eases onto
				// its target.
				velOffset = Point2d.getTempPoint();
			}
			CGPoint modPos = Point2d.add(currPos, velOffset);
			_currGestureState.setPosAndDeriveVel(modPos, getStepFrac(stepSize));
		}
	}
	// Full steps are shortened by any overrun past the end of the gesture
	private double getStepFrac (double stepSize) {
		if (stepSize < 1) {
			return stepSize;
		} else if (gestureOverrun > 0) {
			// On a full step, an overrun of 0.4 gives a step fraction of 0.6 for deriving
			// velocity.
			return 1 - gestureOverrun;
		} else {
			return 1;
		}
	}
	private void stepFreeGesture (double stepSize) {
		if (stepSize != 0) {
			stepGesture(stepSize);
			double frac = _gestureCounter.getProg();
			CGPoint currPos = Point2d.blend(_initGestureState.getPos(), _endGestureState.getPos(), (Curves.scurve(frac)));
			CGPoint velOffset;
			// With fracLimit at 1, the starting velocity fades over the whole gesture.
			double fracLimit = 1, velRegressFrac;
			if (frac < fracLimit) {
				double velCount = _gestureCounter.currVal;
				double velFrac = 1 - Curves.scurve(frac / fracLimit);
				velRegressFrac = Globals.min(velCount, Math.pow(velCount, 0.6));
				velOffset = Point2d.scale(_initGestureState.getVel(), (velRegressFrac * velFrac));
			} else {
				velOffset = Point2d.getTempPoint();
			}
			CGPoint modPos = Point2d.add(currPos, velOffset);
			_currGestureState.setPosAndDeriveVel(modPos, getStepFrac(stepSize));
		}
	}
	private void stepHoldGesture (double stepSize) {
		if (stepSize != 0) {
			stepGesture(stepSize);
			double frac = _gestureCounter.getProg();
			CGPoint currPos = Point2d.blend(_initGestureState.getPos(), _endGestureState.getPos(), Curves.scurve(frac));
			double velCount = _gestureCounter.currVal;
			double velFrac = 1 - Curves.scurve(frac);
			double velRegressFrac = Globals.min(velCount, Math.pow(velCount, 0.5));
			CGPoint velOffset = Point2d.scale(_initGestureState.getVel(), velRegressFrac * velFrac);
			// The waver angle advances 0.0025 turns per unit step and persists across hold
			// gestures; its radius grows to 10 as the gesture eases in.
			waverProg += 0.0025 * stepSize;
			double waverAmt = 10 * Curves.easeIn(frac);
			double waverAng = waverProg * Math.PI * 2;
			CGPoint velOffsetWaver = Point2d.getTempPoint(waverAmt * Math.cos(waverAng), waverAmt * Math.sin(waverAng));
			CGPoint modPos = Point2d.add(currPos, velOffset);
			modPos = Point2d.add(modPos, velOffsetWaver);
			// Unlike the other gestures, velocity here is derived from the raw step size.
			_currGestureState.setPosAndDeriveVel(modPos, stepSize);
		}
	}
	private void stepCatching (double stepSize) {
		stepCatchGesture(stepSize);
		if (_gestureCounter.getIsComplete()) {
			// The callback receives this hand, the event name and the overrun, then is cleared.
			_handEventCallback.addObj(this);
			_handEventCallback.addObj("catchComplete");
			_handEventCallback.addFloat(gestureOverrun);
			_handEventCallback.invokeAndClear();
		}
	}

	private void stepMissing (double stepSize) {
		stepMissGesture(stepSize);
		if (_gestureCounter.getIsComplete()) {
			_handEventCallback.addObj(this);
			_handEventCallback.addObj("missComplete");
			_handEventCallback.addFloat(gestureOverrun);
			_handEventCallback.invokeAndClear();
		}
	}
	private void stepTossing (double stepSize) {
		stepTossGesture(stepSize);
		CGPoint pos = _currGestureState.getPos();
		// The ball is pinned to the hand on each step until release.
		_catchTarget.setPos(pos);
		if (_gestureCounter.getIsComplete()) {
			//handle release
			launchBall();
			_handEventCallback.addObj(this);
			_handEventCallback.addObj("tossComplete");
			_handEventCallback.addFloat(gestureOverrun);
			_handEventCallback.invokeAndClear();
		}
	}
	private void stepFree (double stepSize) {
		// Free mode steps only until complete, so freeComplete fires once and the hand then rests.
		if (!_gestureCounter.getIsComplete()) {
			stepFreeGesture(stepSize);
			if (_gestureCounter.getIsComplete()) {
				_handEventCallback.addObj(this);
				_handEventCallback.addObj("freeComplete");
				_handEventCallback.addFloat(gestureOverrun);
				_handEventCallback.invokeAndClear();
			}
		}
	}
	private void stepHold (double stepSize) {
		stepHoldGesture(stepSize);
		CGPoint pos = _currGestureState.getPos();
		// Hold never completes by itself; it keeps pinning the ball until another init changes the
		// mode.
		_catchTarget.setPos(pos);
	}
	
	public boolean catchIsFeasible (JuggleBall ball) {
		return catchIsFeasible(ball, 0);
	}
	public boolean catchIsFeasible (JuggleBall ball, double catchStartTime) {
		BallState currBallState = ball.getCurrState();
		BallState endBallState = ball.getEndStateAtY(_juggleHeight);
		// Horizontal gap between the hand now and where the ball crosses juggle height.
		double hitX = endBallState.getPos().x - _currGestureState.getPos().x;
		double hitTime = currBallState.getTimeAtEndStateAtY(_juggleHeight);
		// A NaN hit time fails the check; catchStartTime reduces the time left to reach the ball.
		return (!Double.isNaN(hitTime) && getDistTravellableInTime(hitTime - catchStartTime) > Math.abs(hitX)); 
	}
	private double getDistTravellableInTime (double time) {
		// The first 5 time units give no reach: time 25 yields 200, and time 5 or less yields zero
		// or a negative value.
		return (time - 5) * maxCatchDistPerTimeUnit;
	}
	public boolean throwIsFeasibleWithin (double timeAvailable) {
		// With the defaults this needs more than 15 time units.
		return (getDistTravellableInTime(timeAvailable) > tossOffset);
	}
	public boolean missIsFeasible (JuggleBall ball) {
		BallState currBallState = ball.getCurrState();
		// True while the ball's y is greater than juggle height.
		return (currBallState.getPos().y > _juggleHeight);
	}
	
	public void initCatch (JuggleBall ball) {
		currMode = "catch";
		_catchTarget = ball;
		_initGestureState.match(_currGestureState);
		BallState endState = _catchTarget.getEndStateAtY(_juggleHeight);
		// Gesture length equals the ball's time to juggle height, so the hand arrives at the
		// landing point with the ball's own velocity.
		initGesture(endState.getPos(), endState.getVel(), _catchTarget.getTimeUntilEndStateAtY(_juggleHeight));
	}
	public void initMiss (JuggleBall ball) {
		currMode = "miss";
		_catchTarget = ball;
		_catchTarget.setThrowTarget(null);
		_initGestureState.match(_currGestureState);
		BallState currBallState = ball.getCurrState();
		BallState endBallState = ball.getEndStateAtY(_juggleHeight);
		double hitX = endBallState.getPos().x - _currGestureState.getPos().x;
		double hitTime = currBallState.getTimeAtEndStateAtY(_juggleHeight);
		// Reach of 10 per time unit minus 50, made positive and then signed toward the ball's
		// side; hitTime 20 gives 150. An hitX of zero picks the negative side.
		double actualHitDist = maxCatchDistPerTimeUnit * hitTime - 50;
		actualHitDist = Math.abs(actualHitDist);
		actualHitDist *= (hitX > 0)?1:-1;
		initGesture( Point2d.add(_initGestureState.getPos(), Point2d.getTempPoint(actualHitDist, 0)), Point2d.getTempPoint(), hitTime);
	}
	public void initFree (double motionLength) {
		currMode = "free";
		_catchTarget = null;
		_initGestureState.match(_currGestureState);
		initGesture(_basePos, Point2d.getTempPoint(), motionLength);
	}
	public void initHold () {
		// Needs _catchTarget from an earlier catch; the ball is held while the hand returns to
		// base over 120 units.
		_catchTarget.setBeingControlled(true);
		_catchTarget.setThrowTarget(null);
		currMode = "hold";
		_initGestureState.match(_currGestureState);
		initGesture(_basePos, Point2d.getTempPoint(), 120);
	}
	public void initTossToHand (JuggleHand targetHand, double tossGestureLength, double tossAirTime) {
		_catchTarget.setThrowTarget(targetHand);
		initToss(targetHand.getBasePos(), tossGestureLength, tossAirTime);
	}
	public void initToss (CGPoint tossDestPt, double tossGestureLength, double tossAirTime) {
		_catchTarget.setBeingControlled(true);
		currMode = "toss";
		_initGestureState.match(_currGestureState);
		int tossSide;
		// tossSide is the sign of the destination's x offset from the base.
		if (tossDestPt.x > _basePos.x) {
			tossSide = 1;
		} else if (tossDestPt.x < _basePos.x) {
			tossSide = -1;
		} else {
			tossSide = 0;
		}
		// The release point is base x plus up to ±30 at random plus 100 toward the destination
		// side; the landing x gets ±50 at random plus 75 toward that side.
		double tossSourceVariationX = 60 * Math.random() - 30 + tossOffset * tossSide;
		double tossDestVariationX = 100 * Math.random() - 50 + tossSide * 75;
		CGPoint tossPt = Point2d.getTempPoint(_basePos.x + tossSourceVariationX, _basePos.y);
		CGPoint tossDest = Point2d.getTempPoint(tossDestPt.x + tossDestVariationX, _juggleHeight + tossDestPt.y);
		double tossVelX = (tossDest.x - tossPt.x) / tossAirTime;
		// Under constant acceleration grav along y, this upward speed brings the ball back to
		// release height after tossAirTime; for example, grav 0.5 and 40 units give -10.
		double tossVelY = -_grav * tossAirTime / 2;
		CGPoint tossVel = Point2d.getTempPoint(tossVelX, tossVelY);
		initGesture(tossPt, tossVel, tossGestureLength);
	}
	/**
	 * Sets only the target and length; callers must first snapshot the current state into
	 * _initGestureState.
	 */
	private void initGesture (CGPoint endPos, CGPoint endVel, double length) {
		
		_endGestureState.setPos(endPos);
		_endGestureState.setVel(endVel);
		_gestureCounter.resetWithMaxVal(length);
	}
	public void launchBall () {
		// The ball gets a copy of the target state, so it leaves at the toss velocity and later
		// gestures don't alter it.
		_catchTarget.setState(_endGestureState.copy());
		_catchTarget.setBeingControlled(false);
	}
	public JuggleBall getCatchTarget () {
		return _catchTarget;
	}
	public CGPoint getBasePos () {
		return _basePos;
	}
	public double getGestureProgress () {
		return _gestureCounter.getProg();
	}
	public void setJuggleHeight (double h) {
		_juggleHeight = h;
	}
}
