/*
 * Moves a log that the user can drag, throw and drop, and that must not pass through the letter's
 * drag barrier. On each step the log is pulled toward the touch point, or toward the lock
 * coordinates while isLocking is set, by a damped spring; otherwise gravity acts, with an optional
 * rightward drift. It then bounces off the floor at -minY, is pushed out of the barrier until no
 * barrier point lies inside its rotated outline, updates the lazy-range flag and turns its roll.
 * Touch events reach onTouch and onRelease through Invoker callbacks, and cleanup deactivates the
 * touch handler.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.Letters.L.$_L;
import com.melneria.metamorphabet.mirror.Letters.L.lazy.FlexibleForm;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class LogMotionHandlerDrag extends LogMotionHandler {

	private boolean _doDrift;
	private ProgCounter _driftVelCounter;
	boolean isCollision;
	CGPoint _dragPos;
	private FlexibleForm _dragBarrierSource;
	private CGPoint _lockCoords;
	private ProgCounter _lockCoordsCounter;
	public boolean isLocking;
	public boolean inLazyRange;
	public boolean hasBumpedLetter;
	private double _rollVel;
	private boolean _doRollSound;
	private TouchHandler _touchHandler;
	private RollingLog _log;
	PointSet _collisionOutline;
	private double _dragLimitX;

	/**
	 * Caps the drag speed so that a fast finger cannot fling the log more than 20 units per step.
	 */
	private final double MAX_DRAG_MAG = 20;
	private final double LOG_ROLL_SOUND_FACTOR = 0.1;
	private final double FINAL_DRIFT_ACCEl = 0.2;

	public LogMotionHandlerDrag() {
	}
	public LogMotionHandlerDrag(CoordTranslator touchTrans, CGPoint initPos, CGPoint initVel, double initRoll, double maxX, RollingLog rollingLog, FlexibleForm dragBarrierSrc, PointSet collisionOutlineBase, CGPoint lockCoords) {
		if (LogMotionHandlerDrag.class == getClass()) {
			initializeLogMotionHandlerDrag(touchTrans, initPos, initVel, initRoll, maxX, rollingLog, dragBarrierSrc, collisionOutlineBase, lockCoords);
		}
	}

	protected void initializeLogMotionHandlerDrag(CoordTranslator touchTrans, CGPoint initPos, CGPoint initVel, double initRoll, double maxX, RollingLog rollingLog, FlexibleForm dragBarrierSrc, PointSet collisionOutlineBase, CGPoint lockCoords) {
		super.initializeLogMotionHandler(initPos, initVel, initRoll);
		_dragBarrierSource = dragBarrierSrc;
		_collisionOutline = collisionOutlineBase.copy();
		_dragLimitX = maxX;
		_dragPos = Point2d.match(_dragPos, Point2d.copy(initPos));
		_log = rollingLog;
		// The callbacks are named as strings, so renaming onTouch or onRelease means changing
		// these strings too.
		_touchHandler = new TouchHandler(_log, TouchInterface.fromDispObj(rollingLog),
									 new Invoker(this, "onTouch", false, 1),
									 new Invoker(this, "onRelease", false, 1));
		_touchHandler.setTranslator(touchTrans);
		_touchHandler.activate(true);
		_lockCoords = Point2d.match(_lockCoords, lockCoords);
		// The lock blend takes 60 steps, and the drift ramp takes 300 steps.
		_lockCoordsCounter = new ProgCounter(60);
		_rollVel = 0;
		_doRollSound = false;
		_driftVelCounter = new ProgCounter(300);
		_doDrift = false;
	}

	public void doDrift() {
		_doDrift = true;
	}

	private void onTouch(TouchTracker touch) {
		// Stores the gap from the touch to the log's drag position on the tracker, so the point
		// where the log was grabbed is kept.
		touch.setOffsetPoint(Point2d.subtract(_dragPos, touch.getCoords()));
		_doRollSound = true;
	}
	public boolean isBeingDragged() {
		return _touchHandler.isEngaged();
	}

	@Override
	public void step() {
		CGPoint initPos = Point2d.copy(_currPos);
		double minY = _log.getMinY();
		// The floor sits at y = -minY, so the lock target's height follows the log's current
		// lowest extent.
		_lockCoords.y = -minY;

		CGPoint targetCoords;

		if (_touchHandler.isEngaged() || isLocking) {
			if (isLocking) {
				// lockProg runs from 0 to 1 along an S curve, sliding the target from the drag
				// position to the lock coordinates.
				double lockProg = _lockCoordsCounter.stepAndApproachValue(1, 0, 1, CurveHandler.sCurveHandler);
				targetCoords = Point2d.blend(_dragPos, _lockCoords, lockProg);
			} else {
				targetCoords = _touchHandler.getCoords();
			}

			// A spring with damping. For example, with a gap of 100 and zero velocity, accel is
			// 10, velocity becomes 10 and then damps to 6.
			CGPoint accel = Point2d.scale(Point2d.subtract(targetCoords, _dragPos), 0.1);
			_vel = Point2d.match(_vel, Point2d.add(_vel, accel));
			_vel = Point2d.match(_vel, Point2d.scale(_vel, 0.6));
			if (Point2d.getMag(_vel) > MAX_DRAG_MAG) {
				_vel = Point2d.match(_vel, Point2d.setMag(_vel, MAX_DRAG_MAG));
			}

		} else {
			_vel.y -= LAUNCH_HANDLER_GRAV;
			if (_doDrift) {
				_driftVelCounter.step();
				// The added x speed eases in from 0 to 0.2 per step over the 300-step counter,
				// then stays at 0.2.
				_vel.x += Globals.blendFloats(0, FINAL_DRIFT_ACCEl, Curves.easeIn(_driftVelCounter.getProg()));
			}
		}

		double floorGap = _dragPos.y - -minY;
		// Measured before the move, so the bounce sound plays only when the log arrives at the
		// floor and not while it rests there.
		boolean alreadyOnFloor = (Math.abs(floorGap) < 1.5);

		_dragPos = Point2d.match(_dragPos, Point2d.add(_dragPos, _vel));
		boolean hitFloor = false;
		if (_dragPos.y < -minY) {
			// Example: a vertical speed of -8 becomes 4 after the bounce.
			_vel.y *= -LOG_HANDLER_BOUNCE_DECAY;
			if (alreadyOnFloor == false) {
				$_L.fireBounceSound(_vel.y); // this should fire only if it wasn't already on the floor
			}

			// Rebounds weaker than one step of gravity, or any bounce while dragged, pin the log
			// to the floor so it does not jitter.
			if (Math.abs(_vel.y) < LAUNCH_HANDLER_GRAV || _touchHandler.isEngaged()) {
				_vel.y = 0;
				_dragPos.y = -minY;
			} else {
				// Mirrors the overshoot above the floor. For example, 3 units below -minY becomes
				// 3 units above it.
				_dragPos.y = -minY + (-minY - _dragPos.y);
			}
			_vel.x *= LOG_HANDLER_FLOOR_FRICTION;
			hitFloor = true;
		}

		_currPos.x = _dragPos.x;
		// The displayed height is halfway between the drag height and the floor. For example, with
		// the floor at 50 and drag y at 150, it gives 100.
		_currPos.y = Globals.blendFloats(_dragPos.y, -minY, 0.5);


		//  check for letter collisions here
		PointArray flexiblePts = _dragBarrierSource.getDragBarrier();

		// The barrier's bounding box is built once per step and passed to checkCollision.
		Bounds targetBnds = new Bounds();
		targetBnds.clear();
		for (int n = 0, l = flexiblePts.getLength(); n < l; n ++) {
			CGPoint pt = flexiblePts.get(n);
			targetBnds.integratePoint(pt);
		}

		isCollision = true;
		// Repeats until no barrier point lies inside the log outline. Each push also resets
		// velocity to the total displacement since the start of the step, minus gravity, and
		// mirrors the log back up if the push sent it below the floor.
		while (isCollision) {
			_currPos = Point2d.match(_currPos, checkCollision(_currPos, flexiblePts, targetBnds));
			if (isCollision) {
				_dragPos.x = _currPos.x;
				if (_currPos.x > -200) hasBumpedLetter = true;
				_vel = Point2d.match(_vel, Point2d.subtract(_currPos, initPos));
				_vel.y -= LAUNCH_HANDLER_GRAV;
				if (_currPos.y < -minY) {
					_currPos.y = -minY + (-minY - _currPos.y);
					hitFloor = true;
				}
			}
		}
		// Hysteresis: the log enters the lazy range when x passes -200 and, once it has bumped the
		// letter, stays in range down to -350. In range, x velocity loses 10% per step.
		if ((hasBumpedLetter && _currPos.x > -350 && inLazyRange) || (_currPos.x > -200 && !inLazyRange)) {
			inLazyRange = true;
			_vel.x *= 0.9;
		} else {
			inLazyRange = false;
		}

		//  _roll.
		if (hitFloor) {
			// On floor contact, roll speed is x velocity divided by minY. Off the floor, it decays
			// by 3% per step.
			_rollVel = _vel.x / minY;
			if (_doRollSound) Globals.rollingSoundWithThreshold("log.roll", Math.abs(_vel.x) * LOG_ROLL_SOUND_FACTOR, 0.01);
		} else {
			_rollVel *= 0.97;
		}
		_roll += _rollVel;
	}



	private CGPoint checkCollision(CGPoint dragPos, PointArray targetOutline, Bounds targetBnds) {
		// The outline is rebuilt from the log on every call, then rotated by roll and moved to
		// _currPos, so repeated calls in the loop see the latest position.
		_log.configCollisionOutline(_collisionOutline);
		_collisionOutline.rotate(_roll);
		_collisionOutline.shift(_currPos.x, _currPos.y);
		PointArray collidePts = _collisionOutline.getPoints();
		Bounds bnds = _collisionOutline.determineBounds();


		CGPoint penetrationAverage = Point2d.getTempPoint();
		int numCollisions = 0;
		CGPoint pt;
		for (int n = 0, ll = targetOutline.length; n < ll; n ++) {
			pt = targetOutline.get(n);
			// The cheap bounding-box test runs before the point-in-polygon test.
			if (bnds.coordsAreWithin(pt.x, pt.y) && Globals.pnpolyArray(collidePts, pt.x, pt.y)) {
				penetrationAverage = Point2d.add(penetrationAverage, pt);
				numCollisions ++;
			}
		}
		if (numCollisions > 0) {
			// Averages the barrier points that lie inside the outline, reads the log's radius in
			// that direction in the log's own unrotated frame, and pushes the centre away by the
			// gap. For example, radius 40 with points at distance 30 moves the centre 10 units
			// away from them.
			penetrationAverage = Point2d.scale(penetrationAverage, 1.0 / (double)numCollisions);
			CGPoint relPen = Point2d.subtract(penetrationAverage, dragPos);
			double pentrationAng = Point2d.getAngle(relPen);
			double penetrationMag = Point2d.getMag(relPen);
			double radAtPenetration = _log.getRadAtAngle(pentrationAng - _roll);

			double repulseMag = Math.abs(radAtPenetration - penetrationMag);
			CGPoint repelDiff = Point2d.scale(Point2d.setMag(relPen, repulseMag), -1);
			isCollision = true;
			dragPos = Point2d.add(dragPos, repelDiff);
		} else {
			isCollision = false;
		}
		return dragPos;
	}

	@Override
	public void cleanup() {
		_touchHandler.deactivate();
	}

	private void onRelease(TouchTracker touch) {

	}

	public void resetDrift() {
		// Restarts the drift ramp so the added speed grows again from 0.
		_driftVelCounter.reset();
	}

}
