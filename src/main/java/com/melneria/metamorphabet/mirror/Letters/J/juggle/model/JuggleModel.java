/*
 * Runs a frame-stepped juggling simulation of hands and balls inside horizontal bounds. Each step
 * moves hands, then balls, keeps grounded balls inside the bounds, and pairs falling unclaimed
 * balls with a hand on the side where they land. Hands and balls report events back through
 * Invoker callbacks to onHandEvent and onBallEvent, which turn a finished catch into a toss to the
 * other hand, so three balls in play keep cycling. A restless counter, reset by every event,
 * tosses a held ball after a quiet spell. The final-toss methods wind the pattern down by marking
 * balls inactive.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle.model;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.mirror.shared.util.CounterWithVariation;

public class JuggleModel {
	private static final boolean ALLOW_MISS = false;
	private double _bndsMin;
	private double _bndsMax;
	private double _juggleHeight;
	private CustomArray<JuggleHand> _hands;
	private CustomArray<JuggleBall> _balls;
	private boolean _jugglePaused;
	private double _grav; // px / frame / frame
	private double _ballR; // px
	
	private double tossAirTime; // frames
	private double tossGestureLength; // frames
	
	/**
	 * Reset by every hand or ball event; when step finds it complete, a held ball is tossed so an
	 * idle pattern restarts by itself.
	 */
	private CounterWithVariation restlessCounter;

	public JuggleModel() {
	}
	public JuggleModel(double juggleHeight, double xBndsMin, double xBndsMax) {
		this(juggleHeight, xBndsMin, xBndsMax, 1.0, 25.0);
	}
	public JuggleModel(double juggleHeight, double xBndsMin, double xBndsMax, double gravFactor) {
		this(juggleHeight, xBndsMin, xBndsMax, gravFactor, 25.0);
	}
	public JuggleModel(double juggleHeight, double xBndsMin, double xBndsMax, double gravFactor, double ballR) {
		// Only an exact JuggleModel initializes here, so a subclass starts with null arrays and
		// must call initializeJuggleModel itself before adding hands or balls.
		if (getClass() == JuggleModel.class) {
			initializeJuggleModel(juggleHeight, xBndsMin, xBndsMax, gravFactor, ballR);
		}
	}
	protected void initializeJuggleModel(double juggleHeight, double xBndsMin, double xBndsMax) {
		initializeJuggleModel(juggleHeight, xBndsMin, xBndsMax, 1.0, 25.0);
	}
	protected void initializeJuggleModel(double juggleHeight, double xBndsMin, double xBndsMax, double gravFactor) {
		initializeJuggleModel(juggleHeight, xBndsMin, xBndsMax, gravFactor, 25.0);
	}
	protected void initializeJuggleModel(double juggleHeight, double xBndsMin, double xBndsMax, double gravFactor, double ballR) {
		_jugglePaused = false;
		// Negative gravity means y grows upward, which is why a ball with vel.y below zero counts
		// as falling; for example, a gravFactor of 2 gives -0.8 px per frame per frame.
		_grav = -.4;
		_juggleHeight = juggleHeight;
		_bndsMin = xBndsMin;
		_bndsMax = xBndsMax;
		_grav *= gravFactor;
		_ballR = ballR;
		_hands = new CustomArray<JuggleHand>();
		_balls = new CustomArray<JuggleBall>();
		tossGestureLength = 45.0;
		tossAirTime = Globals.isPhoneOrPod ? 80.0 : 90.0;
		restlessCounter = new CounterWithVariation(300.0, 300.0);
	}
	public void setXBounds(double xMin, double xMax) {
		_bndsMin = xMin;
		_bndsMax = xMax;
	}
	/**
	 * Only the model and its hands get the new height; balls read it through the model's methods
	 * each frame.
	 */
	public void setJuggleHeight(double juggleHeight) {
		_juggleHeight = juggleHeight;
		int handCount = _hands.getLength();
		for (int i = 0;i < handCount;i++) {
			JuggleHand hand = _hands.get(i);
			hand.setJuggleHeight(juggleHeight);
		}
	}
	public JuggleHand addHand(double px, double py) {
		// The Invoker refers to onHandEvent by name with three arguments, so that private method's
		// name and parameters must stay in step with this string.
		JuggleHand hand = new JuggleHand(px, _juggleHeight + py, _juggleHeight, _grav, _ballR, new Invoker(this, "onHandEvent", false, 3));
		_hands.push(hand);
		return hand;
	}
	public JuggleBall addBall(double px, double py) {
		// The ball's index is its position in _balls at creation, which getSpeedMod later uses to
		// look it up; the launch state raises it by the juggle height and starts it at rest.
		JuggleBall ball = new JuggleBall(_balls.getLength(), px, py, _grav, _ballR, new Invoker(this, "onBallEvent", false, 2));
		_balls.push(ball);
		BallState launchState = new BallState(Point2d.getTempPoint(px, _juggleHeight + py), Point2d.getTempPoint(0,0), _grav);
		ball.setState(launchState);
		return ball;
	}
	public CustomArray<JuggleBall> getBalls() {
		return _balls;
	}
	public int numBalls() {
		return _balls.getLength();
	}
	public JuggleBall getBall(int i) {
		return _balls.get(i);
	}
	public JuggleHand getHand(int i) {
		return _hands.get(i);
	}
	/**
	 * Hands step before balls so that ball flags computed below see this frame's hand modes and
	 * catch targets.
	 */
	public void step() {
		int handCount = _hands.getLength();
		for (int i = 0;i < handCount;i++) {
			JuggleHand hand = _hands.get(i);
			hand.step(1.0);
		}
		int ballCount = _balls.getLength();
		for (int i = 0;i < ballCount;i++) {
			JuggleBall ball = _balls.get(i);
			ball.step();
			if (ball.isFree()) {
				checkBounds(ball);
				stepFreeBall(ball);
			}
			ball.isTargeted = ballIsClaimedByHand(ball);
			ball.isJuggling = (ball.isBeingControlled() && !ball.isDragging()) || ball.getThrowTarget() != null || ball.isTargeted;
		}
		restlessCounter.step();
		if (restlessCounter.getIsComplete()) {
			restlessCounter.reset();
			// numBallsHeld counts hands in hold mode, so this tosses only while fewer than three
			// hands are holding.
			if (numBallsHeld() < 3) {
				tossRandomHeldBall();
			}
		}
	}
	private void checkBounds(JuggleBall ball) {
		// Grounded means the ball's bottom is within 1 px of y 0 and its speed is under 1; with r
		// 25, y 25.5 and speed 0.5 it counts.
		boolean isTouchingGround = ball.getPos().y - ball.r < 1 && Point2d.getMag(ball.getVel()) < 1.0;
		if (isTouchingGround) {
			// With bndsMax 500 and r 25, a ball at x 520 is nudged left by 0.3 and lifted by one
			// frame of gravity, while one at x 530 is reset to x 525 at height 50 to 80, moving
			// left at 4 to 6 px per frame.
			if (ball.getPos().x > _bndsMax - ball.r) {
				if (ball.getPos().x > _bndsMax + ball.r) {
					ball.setState(new BallState(Point2d.getTempPoint(_bndsMax + ball.r, 50 + Math.random() * 30), Point2d.getTempPoint(-(4.0 + Math.random() * 2.0), 0), _grav));
				} else {
					ball.setVel(Point2d.add(ball.getVel(), Point2d.getTempPoint(-.3, -_grav)));
				}
			} else if (ball.getPos().x < _bndsMin + ball.r) {
				if (ball.getPos().x < _bndsMin - ball.r) {
					ball.setState(new BallState(Point2d.getTempPoint(_bndsMin - ball.r, 50 + Math.random() * 30), Point2d.getTempPoint(4.0 + Math.random() * 2.0, 0), _grav));
				} else {
					ball.setVel(Point2d.add(ball.getVel(), Point2d.getTempPoint(.3, -_grav)));
				}
			}
		}
	}
	private void tossRandomHeldBall() {
		int handCount = _hands.getLength();
		// Starts at a random hand and wraps round, tossing from the first holding hand found; the
		// receiving hand is drawn at random and can be the tossing hand itself.
		int handIndx = Globals.floor(Math.random() * handCount);
		for (int n = 0; n < handCount; n++) {
			int i = (n + handIndx) % handCount;
			JuggleHand hand = _hands.get(i);
			if (Globals.stringsAreEqual(hand.currMode, "hold")) {
				int otherIndx = Globals.floor(Math.random() * handCount);
				hand.initTossToHand(_hands.get(otherIndx), tossGestureLength, tossAirTime);
				break;
			}
		}
	}
	private void stepFreeBall(JuggleBall ball) {
		// Only falling balls that no hand is catching get paired; a throw target is dropped when
		// the ball's path never reaches the juggle height, shown by a NaN time.
		boolean isFalling = ball.getVel().y < 0;
		if (!ballIsClaimedByHand(ball)) {
			if (isFalling) {
				pairFreeBallWithHand(ball);
			}
		}
		if (ball.getThrowTarget() != null) {
			if (Double.isNaN(ball.getTimeUntilEndStateAtY(_juggleHeight))) {
				ball.setThrowTarget(null);
			} else {
				resolveBallFallingTowardsHand(ball, ball.getThrowTarget());
			}
		}
	}
	private void pairFreeBallWithHand(JuggleBall ballObj) {
		CustomArray<JuggleHand> sortedHands = getHandsSortedByDistance(ballObj);
		int sortedCount = sortedHands.getLength();
		for (int i = 0;i < sortedCount;i++) {
			JuggleHand hand = sortedHands.get(i);
			resolveBallFallingTowardsHand(ballObj, hand);
		}
	}
	private void resolveBallFallingTowardsHand(JuggleBall ball, JuggleHand hand) {
		if (Globals.stringsAreEqual(hand.currMode, "hold")) {
			// The catch is taken to begin halfway to the juggle height, so a ball 40 frames from
			// it gives a holding hand 20 frames to throw its own ball first.
			double timeTilCatchBegins = (ball.getCurrState().getTimeAtEndStateAtY(_juggleHeight)) / 2;
			if (hand.throwIsFeasibleWithin(timeTilCatchBegins)) {
				// Pairs hand 0 with hand 1 and hand 1 with hand 0.
				JuggleHand otherHand = _hands.get(1 - _hands.indexOf(hand));
				if (ball.readyForFinalToss) {
					doFinalToss(hand);
				} else {
					hand.initTossToHand(otherHand, timeTilCatchBegins, tossAirTime);
				}
			}
		} else if (Globals.stringsAreEqual(hand.currMode, "free")) {
			// Inactive or offscreen balls are never caught, which is how breakCycles and the final
			// tosses keep balls out of the loop.
			if (!ball.offscreen && !ball.inactive && hand.catchIsFeasible(ball)) {
				hand.initCatch(ball);
			}
		}
	}
	private boolean ballIsClaimedByHand(JuggleBall ball) {
		int handCount = _hands.getLength();
		for (int i = 0;i < handCount;i++) {
			JuggleHand hand = _hands.get(i);
			if (hand.getCatchTarget() == ball) {return true;}
		}
		return false;
	}
	private CustomArray<JuggleHand> getHandsSortedByDistance(JuggleBall ball) {
		Sorter<JuggleHand> nearestHandSorter = new Sorter<JuggleHand>();
		int handCount = _hands.getLength();
		for (int i = 0;i < handCount;i++) {
			JuggleHand hand = _hands.get(i);
			double endPosX = ball.getEndStateAtY(_juggleHeight).getPos().x;
			// Hand sides are split at x 0, so a hand on the other side is skipped, and a ball
			// landing exactly at x 0 matches no hand.
			if (hand.getBasePos().x * endPosX > 0.0) { // hand is on the side where the ball lands
				nearestHandSorter.addObject(hand, 0.0);
			}
		}
		nearestHandSorter.sort();
		return nearestHandSorter.getAllObjects();
	}
	/**
	 * A drop re-pairs the ball at once, even while it is still rising, since pairFreeBallWithHand
	 * does not check the fall direction.
	 */
	private void onBallEvent(JuggleBall ballObj, String evtName) {
		restlessCounter.reset();
		if (Globals.stringsAreEqual(evtName, "touchBegin")) {
			ballObj.beginDrag();
			cancelCatchForBall(ballObj);
		} else if (Globals.stringsAreEqual(evtName, "touchEnd")) {
			ballObj.endDrag();
			pairFreeBallWithHand(ballObj);
		}
	}
	private void cancelCatchForBall(JuggleBall ballObj) {
		int handCount = _hands.getLength();
		for (int i = 0;i < handCount;i++) {
			JuggleHand hand = _hands.get(i);
			if (hand.getCatchTarget() == ballObj) {
				hand.initFree(getFreeHandDriftLength(ballObj));
			}
		}
	}
	private double getFreeHandDriftLength(JuggleBall ball) {
		// Frames the hand drifts while free; balls bound for a final toss get the longer drift.
		return ball.readyForFinalToss ? 120.0 : 60.0;
	}
	/**
	 * After handling the event the hand is stepped by the overrun so that the leftover fraction of
	 * the frame is not lost.
	 */
	private void onHandEvent(JuggleHand handObj, String evtName, double overrun) {
		restlessCounter.reset();
		if (Globals.stringsAreEqual(evtName, "tossComplete")) {
			JuggleBall ball = handObj.getCatchTarget();
			// The overrun past the end of the toss gesture, less one frame, is handed to the ball
			// as its launch deficit.
			ball.setLaunchDeficit(overrun - 1.0);
			handObj.initFree(getFreeHandDriftLength(ball));
		} else if (Globals.stringsAreEqual(evtName, "catchComplete")) {
			JuggleBall ball = handObj.getCatchTarget();
			ball.firstCatchFlag = true;
			if (isJuggling()) {
				double speedMod = isJuggling() ? getSpeedMod(ball.index) : 0.0;
				if (ball.readyForFinalToss) {
					doFinalToss(handObj);
				} else {
					JuggleHand otherHand = _hands.get(1 - _hands.indexOf(handObj));
					// Half the speed modifier goes to the gesture and half to the air time; a
					// modifier of 10 with default timings gives 50 and 95 frames.
					handObj.initTossToHand(otherHand, tossGestureLength + speedMod / 2, tossAirTime + speedMod / 2);
				}
			} else {
				handObj.initHold();
			}
		} else if (Globals.stringsAreEqual(evtName, "missComplete")) {
			handObj.initFree(getFreeHandDriftLength(handObj.getCatchTarget()));
		} else if (Globals.stringsAreEqual(evtName, "freeComplete")) {
		}
		handObj.step(overrun);
	}
	public int getBallCount() {
		return _balls.getLength();
	}
	public int getHandIndexForBall(int i) {
		JuggleBall ball = _balls.get(i);
		int handCount = _hands.getLength();
		for (int n = 0;n < handCount;n++) {
			JuggleHand hand = _hands.get(n);
			if (hand.getCatchTarget() == ball) {return n;}
		}
		// -1 when no hand has this ball as its catch target.
		return -1;
	}
	public void setJugglePaused(boolean paused) {
		_jugglePaused = paused;
	}
	public boolean isJuggling() {
		// Tosses chain only while exactly three balls are in play; otherwise a caught ball is
		// held.
		return !_jugglePaused && numBallsInPlay() == 3;
	}
	public int numBallsHeld() {
		int handCount = _hands.getLength(); int ballsHeld = 0;
		for (int n = 0;n < handCount;n++) {
			JuggleHand hand = _hands.get(n);
			if (Globals.stringsAreEqual(hand.currMode, "hold")) {ballsHeld++;}
		}
		return ballsHeld;
	}
	private int numBallsInPlay() {
		int ballCount = getBallCount(); int ballsInPlay = 0;
		for (int n = 0;n < ballCount;n++) {
			if (ballInPlay(n)) {ballsInPlay++;}
		}
		return ballsInPlay;
	}
	public boolean ballInPlay(int n) {
		JuggleBall ball = _balls.get(n);
		return (ball.getThrowTarget() != null || ballIsBeingTossed(ball));
	}
	private boolean ballIsBeingTossed(JuggleBall ballObj) {
		int handCount = _hands.getLength();
		for (int i = 0;i < handCount;i++) {
			JuggleHand hand = _hands.get(i);
			if (Globals.stringsAreEqual(hand.currMode, "toss") && hand.getCatchTarget() == ballObj) {return true;}
		}
		return false;
	}
	public double getProgForBall(int n) {
		JuggleBall ball = _balls.get(n);
		double tossFrac = 1.0 / 3.0; double airFrac = 2.0 / 3.0;
		double prog;
		if (ballIsBeingTossed(ball)) {
			int handIndex = getHandIndexForBall(n);
			JuggleHand hand = _hands.get(handIndex);
			// Each hand owns half of the cycle: flight towards hand h fills the first third of
			// that half and its toss the rest, so hand 1 at gesture progress 0.6 gives 0.05 + 1/3
			// + 0.5, about 0.883.
			prog = (hand.getGestureProgress() / 2) * tossFrac + airFrac / 2 + (double)handIndex / 2;
		} else if (ball.getThrowTarget() != null) {
			int handIndex = _hands.indexOf(ball.getThrowTarget());
			prog = (ball.getLaunchTime() / ball.getTotalTimeUntilEndStateAtY(_juggleHeight)) / 2 * airFrac + (double)handIndex / 2;
		} else {
			prog = 0.0;
		}
		return prog;
	}
	/**
	 * For evenly spaced balls at 0, 1/3 and 2/3 the result is 0; with the others at 0.3 and 0.6
	 * the largest gap ahead is 0.6 and the largest gap behind -0.7, giving 0.05 of the 135-frame
	 * cycle, a 6.75-frame slowdown.
	 */
	public double getSpeedMod(int n) {
		double ballProg = getProgForBall(n);
		int numBalls = _balls.getLength();
		double progAhead = Double.NEGATIVE_INFINITY;
		double progBehind = Double.POSITIVE_INFINITY;
		for (int i = 1;i < numBalls;i++) {
			int indx = (n + i) % numBalls;
			double otherProg = getProgForBall(indx);
			// Wraps the gap into the range from 0 up to 1 before taking the largest gap ahead.
			for (otherProg -= ballProg;otherProg < 0;otherProg++);
			progAhead = Globals.max(progAhead, otherProg);
			// Wraps the same gap into the range above -1 up to 0 before taking the largest gap
			// behind.
			for (;otherProg > 0;otherProg--);
			progBehind = Globals.min(progBehind, otherProg);
		}
		
		return -(progAhead + progBehind) / 2 * (tossAirTime + tossGestureLength);
	}
	/**
	 * Balls the user is controlling are skipped; every other claimed ball loses its catcher, is
	 * set free and is marked inactive.
	 */
	public void breakCycles() {
		int ballCount = _balls.getLength();
		for (int i = 0;i < ballCount;i++) {
			JuggleBall ball = _balls.get(i);
			if (ball.isBeingControlled()) {continue;}
			if (ballIsClaimedByHand(ball)) {
				cancelCatchForBall(ball);
				ball.setFree();
				ball.inactive = true;
			}
		}
	}
	/**
	 * Dragged balls drop out as inactive; the others make their next held or caught toss a final
	 * one through doFinalToss.
	 */
	public void initFinalTosses() {
		int ballCount = _balls.getLength();
		for (int i = 0;i < ballCount;i++) {
			JuggleBall ball = _balls.get(i);
			if (ball.isDragging()) {
				ball.inactive = true;
			} else {
				ball.readyForFinalToss = true;
			}
		}
	}
	public void forceToss(int i) {
		JuggleHand hand = _hands.get(i);
		if (Globals.stringsAreEqual(hand.currMode, "hold")) {doFinalToss(hand);}
	}
	/**
	 * Hands below maxIndx that are holding make their final toss now, and free ones are marked to
	 * reset to their end position.
	 */
	public void stepFinalTosses(int maxIndx) {
		for (int n = 0;n < maxIndx;n++) {
			JuggleHand hand = _hands.get(n);
			if (Globals.stringsAreEqual(hand.currMode, "hold")) {doFinalToss(hand);}
			if (Globals.stringsAreEqual(hand.currMode, "free")) {
				hand.resettingToEndPosition = true;
			}
		}
	}
	private void doFinalToss(JuggleHand hand) {
		// Aims at two thirds of the hand's base x at ground level with 1.25 times the air time;
		// the thrown ball is the hand's catch target and is marked inactive so no hand catches it
		// again.
		hand.initToss(Point2d.getTempPoint(hand.getBasePos().x * 2 / 3, 0.0), tossGestureLength, tossAirTime * 1.25);
		JuggleBall ball = hand.getCatchTarget();
		ball.inactive = true; ball.readyForFinalToss = false; ball.doingFinalToss = true;
	}
	/**
	 * Also returns true when there are no balls.
	 */
	public boolean allBallsInactive() {
		int ballCount = _balls.getLength();
		for (int i = 0;i < ballCount;i++) {
			JuggleBall ball = _balls.get(i);
			if (!ball.inactive) {return false;}
		}
		return true;
	}
	public boolean armIsFree(int n) {
		return Globals.stringsAreEqual(getHand(n).currMode, "free");
	}
}
