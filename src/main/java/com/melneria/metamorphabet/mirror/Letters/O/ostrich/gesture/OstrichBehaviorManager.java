/*
 * Moves an ostrich along x and steers its head each frame from where a rolling ball is. The
 * initializer builds an OstrichGestureHandler with three named gestures, "raised", "watch" and
 * "poke". Their destination anchors are objects this class holds and rewrites every step, so
 * running gestures follow the new targets without being registered again. step updates the
 * anchors, then stepWalk moves _walkPos so the ball sits inside a scaled distance band, then
 * stepHeadGesture picks the next gesture and advances the handler. Head following and poking stay
 * off until followBall and allowPoke are called.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.gesture;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.O.OrangeRollModel;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class OstrichBehaviorManager {

	private double _walkPos;
	private double _walkVel;
	private int _walkDir;

	private boolean _reverseFlag;

	OstrichGestureHandler _gestureHandler;
	private PointAnglePair _raisedHeadAnchor;


	private PointAnglePair _ballTrackAnchor;
	private PointAnglePair _ballPokeAnchor;


	private boolean _followBall;
	private boolean _allowPoke;

	private FloatPair _pokeDelayRange;
	private ProgCounter _pokeDelayCounter;


	double pokeOffsetX, pokeOffsetY, pokeHitAng;




	private OrangeRollModel _ballModel;
	private double _ballMinRange;
	private double _ballMaxRange;

	private static final double _xAccel = .1;
	private static final double _xVelMax = 6;
	private static final double _xVelMaxDrag = 20;
	private double _minExtendDist, _maxExtendDist;

	private static final double _raiseGestureTime = 60;

	private static final double RAISE_ROTATION_BLEND = 1;


	public OstrichBehaviorManager() {}

	public OstrichBehaviorManager(double scl, double initX, OrangeRollModel ballRollModel, PointAnglePair raisedHeadAnchor) {
		// subclasses call the initializer themselves
		if (getClass() == OstrichBehaviorManager.class) {
			initializeOstrichBehaviorManager(scl, initX, ballRollModel, raisedHeadAnchor);
		}
	}

	/**
	 * Distances scale with scl: at scl 1 the ball band runs from 150 to 180 and the head reaches
	 * at most 210 from the body. _ballModel is read here, so it must be non-null. "raised" becomes
	 * the starting gesture.
	 */
	protected void initializeOstrichBehaviorManager (double scl, double initX, OrangeRollModel ballRollModel, PointAnglePair raisedHeadAnchor) {

		_ballModel = ballRollModel;
		_ballMinRange = 150 * scl;
		_ballMaxRange = 180 * scl;

		_maxExtendDist = 210 * scl;
		_minExtendDist = 120 * scl;



		// The wait before the next poke is this 0 to 180 range blended by a random fraction, plus
		// the poke's own length.
		_pokeDelayRange = new FloatPair(0, 180);
		_pokeDelayCounter = new ProgCounter(1);

		pokeOffsetX = 0;
		pokeOffsetY = 0;
		pokeHitAng = 0;


		_walkPos = initX;
		_walkVel = 0;
		_walkDir = 1;

		_gestureHandler = new OstrichGestureHandler();

		_raisedHeadAnchor = raisedHeadAnchor;

		CGPoint ballPos = _ballModel.getPos();
		_ballTrackAnchor = PointAnglePair.make();
		_ballTrackAnchor.pt = Point2d.match(_ballTrackAnchor.pt, Point2d.copy(ballPos));
		_ballPokeAnchor = PointAnglePair.make();
		_gestureHandler.addGesture("raised", raisedHeadAnchor, PointAnglePair.make());
		_gestureHandler.addGesture("watch", _ballTrackAnchor, PointAnglePair.make());
		// The poke's end velocity is a push of 5 along x. OstrichGesture backs the destination off
		// by it so the head arrives still moving.
		_gestureHandler.addGesture("poke", _ballPokeAnchor, new PointAnglePair(Point2d.getTempPoint(5, 0), -Math.PI/64));
		_gestureHandler.setInitialGesture("raised");
	}

	public void followBall() {
		_followBall = true;
	}


	public void step (CGPoint bodyPos, boolean isDragging, double dragOffsetX) {

		CGPoint ballPos = _ballModel.getPos();

		// The raised anchor turns to match the angle between the ball and the current head. Its y
		// moves by 100·sin of that angle, measured from the anchor's y at the time of each call.
		double ballToHeadAng = Globals.getAngleBetweenPoints(ballPos, getHeadPos().pt);
		_raisedHeadAnchor.ang = ballToHeadAng;
		_raisedHeadAnchor.pt = Point2d.match(_raisedHeadAnchor.pt, Point2d.getTempPoint(_raisedHeadAnchor.pt.x, _raisedHeadAnchor.pt.y + 100*Math.sin(ballToHeadAng) ));


		// Example: a body-to-ball distance of 275 passes (275-200)/150 = 0.5 to zeroToOne. Nearer
		// balls push nearProg up.
		double nearProg = 1 - Globals.zeroToOne((Point2d.distanceBetween(bodyPos, ballPos) - 200) / 150);


		// The watch point stays 100 to 120 from the ball. It swings by π/12, plus up to π/4 more
		// as the body gets closer.
		double watchOffset = 100 + 20*nearProg;
		double watchAng = Globals.getAngleBetweenPoints(ballPos, bodyPos);

		watchAng-= Math.PI/12;
		watchAng -= Math.PI/4 * nearProg;



		// This is the weight for the blend at 130 between the new watch target and the previous
		// anchor, which smooths how the head tracks. It runs from .8 up to .95 depending on
		// nearProg.
		double trackDrag = .8 + .15*(1 - Curves.easeIn(nearProg));

		// Clamping to _maxExtendDist keeps the target within the neck's reach of the body.
		CGPoint newBallTrackPos = limitDistFromBody(Point2d.getTempPoint(ballPos.x - watchOffset*Math.cos(watchAng), ballPos.y - watchOffset*Math.sin(watchAng)), bodyPos, 0, _maxExtendDist);
		_ballTrackAnchor.pt = Point2d.match(_ballTrackAnchor.pt, Point2d.blend(newBallTrackPos, _ballTrackAnchor.pt, trackDrag));
		_ballTrackAnchor.ang = Globals.blendAngles(Globals.getAngleBetweenPoints(ballPos, _ballTrackAnchor.pt), _ballTrackAnchor.ang, .85);

		// The poke point is offset from the ball by the values drawn when the poke started. Its
		// angle stays fixed at pokeHitAng.
		CGPoint newBallPokePos = limitDistFromBody(Point2d.getTempPoint(ballPos.x - pokeOffsetX, ballPos.y - pokeOffsetY), bodyPos, 0, _maxExtendDist);
		_ballPokeAnchor.pt = Point2d.match(_ballPokeAnchor.pt, newBallPokePos);
		_ballPokeAnchor.ang = pokeHitAng;


		// The walk runs first so the range checks in stepHeadGesture use this frame's _walkPos.
		stepWalk(bodyPos, isDragging, dragOffsetX);
		stepHeadGesture(bodyPos);

	}


	/**
	 * Moves pt along its own direction from bodyPos so its distance falls in [minLimit, maxLimit].
	 * Example: with a max of 210, a point 300 away is pulled in to 210 on the same line.
	 */
	private CGPoint limitDistFromBody (CGPoint pt, CGPoint bodyPos, double minLimit, double maxLimit) {
		double ext = Point2d.distanceBetween(pt, bodyPos);
		if (ext > maxLimit) {
			pt = Point2d.add(bodyPos, Point2d.setMag(Point2d.subtract(pt, bodyPos), maxLimit));
		} else if (ext < minLimit) {
			pt = Point2d.add(bodyPos, Point2d.setMag(Point2d.subtract(pt, bodyPos), minLimit));
		}
		return pt;
	}


	private void stepHeadGesture(CGPoint bodyPos) {

		// When not following, no new gesture is picked, but the current one still steps at 210.
		if (_followBall) {

			String currGestureName = _gestureHandler.currGestureName();
			boolean ballInRange = ballWithinRange(bodyPos);

			// "In front" means greater x than the walk position, whatever _walkDir is.
			boolean ballInFront = _ballModel.getPos().x > _walkPos;

			_pokeDelayCounter.step();

			boolean ballIsAboveHead = _ballModel.getPos().y > getHeadPos().pt.y - _ballModel.getCollisionRadius();

			// A poke needs poking enabled and one of three things: a poke already running, the
			// delay counter finished, or the ball at or above head height. The ball must also be
			// in range, not being dragged, and in front.
			boolean allowPoke = _allowPoke && (Globals.stringsAreEqual(currGestureName, "poke") || _pokeDelayCounter.getIsComplete() || ballIsAboveHead) && ballInRange && !_ballModel.isDragging() && ballInFront;


			// A poke whose conditions stop holding is cut off and turned into a watch at once,
			// without waiting for it to finish.
			if (Globals.stringsAreEqual(currGestureName, "poke") && !allowPoke) {
				_gestureHandler.setNewGesture("watch", _raiseGestureTime);
			}  else if (ballInRange) {
				if (Globals.stringsAreEqual(currGestureName, "raised")) {
					_gestureHandler.setNewGesture("watch", _raiseGestureTime, RAISE_ROTATION_BLEND);
				} else if (_gestureHandler.gestureComplete()) {

					if (Globals.stringsAreEqual(currGestureName, "poke")) {
						_gestureHandler.setNewGesture("watch", _raiseGestureTime);
					} else if (Globals.stringsAreEqual(currGestureName, "watch") && allowPoke) {


						// A poke lasts 25 to 35 steps, rounded up, and half that when the ball is
						// above the head.
						double duration = Globals.ceil(25 + 10*Math.random());

						pokeOffsetX = (ballIsAboveHead) ? 0 : 5 + Math.random()*10;
						pokeOffsetY = (ballIsAboveHead) ? 2*_ballModel.getCollisionRadius()/3 : 15 + Math.random()*10;
						pokeHitAng = -5*Math.PI/16 + Math.PI/8*Math.random();

						if (ballIsAboveHead) duration *= .5;

						_gestureHandler.setNewGesture("poke", duration);
						// Example: a random fraction of .5 gives 90, plus a 30-step poke, for a
						// 120-step wait before the next free poke.
						_pokeDelayCounter.resetWithMaxVal(_pokeDelayRange.getBlend(Math.random()) + duration);
					}
				}
			} else if (ballWithinRange(bodyPos, (Globals.stringsAreEqual(currGestureName, "raised")) ? 5 : 15)) {
				if (!Globals.stringsAreEqual(currGestureName, "watch") && _gestureHandler.gestureComplete()) {
					_gestureHandler.setNewGesture("watch", _raiseGestureTime, (Globals.stringsAreEqual(currGestureName, "raised")) ? 1 : 0);
				}

			} else {
				// With the ball far away and the gesture finished, the head rises if the ball is
				// ahead and falls back to watch if it is behind.
				if (!Globals.stringsAreEqual(currGestureName, "raised") && _gestureHandler.gestureComplete()) {
					if (ballInFront) {
						_gestureHandler.setNewGesture("raised", _raiseGestureTime, 1);
					} else if (!Globals.stringsAreEqual(currGestureName, "watch")) {
						_gestureHandler.setNewGesture("watch", _raiseGestureTime);
					}
				}
			}
		 }
		_gestureHandler.step(bodyPos);

	}



	public PointAnglePair getHeadPos() {
		return _gestureHandler.getCurrPos();
	}
	public PointAnglePair getHeadVel() {
		return _gestureHandler.getCurrVel();
	}


	/**
	 * bowAmount is 0, so this returns the head angle plus π/2.
	 */
	public double getNeckToHeadConnectAngle() {
		double bowAmount = 0;
		return getHeadPos().ang + Math.PI/2 - Math.PI/8*bowAmount;
	}


	private boolean ballWithinRange(CGPoint bodyPos) {
		return ballWithinRange(bodyPos, 1);
	}
	/**
	 * Returns whether the ball's x lies strictly inside a band centred on _walkPos + (min+max)/2,
	 * with half width (max-min)/2 times distMultiplier. Example: at scl 1 with the ball level with
	 * the body, the band is (walkPos+150, walkPos+180).
	 */
	private boolean ballWithinRange(CGPoint bodyPos, double distMultiplier) {
		double destX = _ballModel.getPos().x;
		FloatArray ranges = getRanges(bodyPos, _ballModel.getPos().y);
		double totalRange = ranges.get(1) - ranges.get(0);
		double xDist = (destX - (_walkPos + (ranges.get(0) + ranges.get(1))/2))/distMultiplier;
		return (xDist > -totalRange/2 && xDist < totalRange/2);
	}


	/**
	 * Gives the horizontal offsets at which a ball at height y is exactly the min or max radius
	 * from the body. Example: yDiff 90 at scl 1 gives 120 and about 155.9. A yDiff past a radius
	 * makes the sqrt NaN, which becomes 0, and max is never below 20.
	 */
	private FloatArray getRanges(CGPoint bodyPos, double y) {
		double yDiff = y - bodyPos.y;
		double minRange = Math.sqrt(_ballMinRange*_ballMinRange - yDiff*yDiff);
		double maxRange = Math.sqrt(_ballMaxRange*_ballMaxRange - yDiff*yDiff);
		if (Double.isNaN(minRange)) minRange = 0;
		if (Double.isNaN(maxRange)) maxRange = 0;
		maxRange = Globals.max(maxRange, 20);
		return new FloatArray(minRange, maxRange);
	}



	/**
	 * Returns 1 while settled in "raised", rises with progress while entering "raised", falls with
	 * progress while leaving it, and is 0 otherwise.
	 */
	public double getHeadRaisedStrength () {
		double strength = 1;
		if (Globals.stringsAreEqual(_gestureHandler.currGestureName(), "raised")) {
			if (!Globals.stringsAreEqual(_gestureHandler.lastGestureName(), "raised")) {
				strength = _gestureHandler.gestureProg();
			}
		} else {
			strength = (Globals.stringsAreEqual(_gestureHandler.lastGestureName(), "raised")) ? (1 - _gestureHandler.gestureProg()) : 0;
		}
		return strength;
	}


	protected void stepWalk (CGPoint bodyPos, boolean isDragging, double dragOffsetX) {

		if (isDragging) {
			// While dragged, speed takes 3% of the drag offset and is then damped by .8. Example:
			// an offset of 100 from rest gives 3, then 2.4. The cap is ±20.
			_walkVel += .03*dragOffsetX;
			_walkVel *= .8;
			if (_walkVel > _xVelMaxDrag) _walkVel = _xVelMaxDrag;
			if (_walkVel < -_xVelMaxDrag) _walkVel = -_xVelMaxDrag;
		} else {

			FloatArray ranges = getRanges(bodyPos, _ballModel.getPos().y);
			double dist = _ballModel.getPos().x - (_walkPos + (ranges.get(0) + ranges.get(1))/2);
			boolean withinRange = ballWithinRange(bodyPos);
			boolean isStopped = _walkVel == 0;

			// A stopped ostrich stays put while the ball is in the band. A moving one keeps
			// steering toward the band centre.
			if (!isStopped || !withinRange) {
				int destDir = (dist > 0) ? 1 : -1;
				double accel = _xAccel;
				// Taken when already heading toward the target. Stopping at .1 per step takes
				// |vel|/.1 steps; if that is at least twice the time to arrive, speed is halved.
				// Example: vel 2 and dist 10 give 20 ≥ 2·5, so vel becomes 1.
				if (_walkVel*dist > 0) {
					double slowDownTime = Math.abs(_walkVel/accel);
					double timeToDest = dist/_walkVel;
					if (Math.abs(slowDownTime) < 1) {
						_walkVel = 0;
					} else if (slowDownTime >= 2*timeToDest) {
						_walkVel = Math.abs(dist)/timeToDest/2*destDir;
					} else {
						_walkVel += accel*destDir;
					}

					// Speed is capped at 6 and never allowed to reverse through braking.
					if (_walkVel*destDir > _xVelMax) {
						_walkVel = _xVelMax*destDir;
					} else if (_walkVel*destDir < 0) {
						_walkVel = 0;
					}
				} else {
					// Stopped or moving away from the target, so speed accelerates toward it.
					_walkVel += accel*destDir;
				}



			}
			// Zero velocity counts as facing +x. A change latches _reverseFlag until
			// checkAndResetReverseFlag reads it.
			int newWalkDir = (_walkVel >= 0) ? 1 : -1;
			if (newWalkDir != _walkDir) {
				_reverseFlag = true;
				_walkDir = newWalkDir;
			}
		}

		// The raised-head drag is added after the direction check, and also while dragging, so it
		// never sets the reverse flag itself.
		double walVelMod = -.25*Curves.easeOut(Curves.scurve(2*getHeadRaisedStrength()));
		_walkVel += walVelMod;
		_walkPos += _walkVel;


	}

	/**
	 * Read-once flag: each reversal is reported a single time.
	 */
	public boolean checkAndResetReverseFlag() {
		boolean retVal = _reverseFlag;
		_reverseFlag = false;
		return retVal;
	}

	public double getWalkVel() {
		return _walkVel;
	}

	public double getWalkPos() {
		return _walkPos;
	}


	public void allowPoke() {
		_allowPoke = true;
	}

}
