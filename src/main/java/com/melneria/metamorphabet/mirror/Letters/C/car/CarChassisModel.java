/*
 * Simulates a 2D car body as a center point with two wheels at ±wheelDist along a tilt angle,
 * ground at y = wheelRad, with gravity, bounces and touch dragging. The TouchHandler calls onTouch
 * and onRelease, which record the grab point in the body's unrotated frame and forward the touch
 * plus a pressed flag to the optional callback. step is meant to run once per frame and picks drag
 * or free-fall physics from the handler's engaged state, then resolves ground contact for the
 * center and each wheel. Getters expose center, velocity, tilt and wheel positions for drawing.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class CarChassisModel {
	private Invoker _onTouchCallback;
	private TouchHandler _touchHandler;

	private double _wheelDist, _wheelRad, _tiltAngle, _tiltAngleVel;

	private CGPoint _initTouchRelPoint, _centerPos, _centerVel;

	/**
	 * GRAV is added to vertical velocity each undragged step; BOUNCE_DAMPEN is the fraction of
	 * penetration depth and speed kept after hitting the ground.
	 */
	private static final double GRAV = -0.66, BOUNCE_DAMPEN = 0.6;

	public CarChassisModel() {}

	public CarChassisModel(double wheelDist, double wheelRad, DisplayObject touchForm, CoordTranslator touchTranslator, Invoker onTouchCallback) {
		// subclasses run their own initializer
		if (getClass() == CarChassisModel.class) {
			initializeCarChassisModel(wheelDist, wheelRad, touchForm, touchTranslator, onTouchCallback);
		}
	}

	protected void initializeCarChassisModel(double wheelDist, double wheelRad, DisplayObject touchForm, CoordTranslator touchTranslator, Invoker onTouchCallback) {
		_wheelDist = wheelDist;
		_wheelRad = wheelRad;
		_onTouchCallback = onTouchCallback;
		_tiltAngle = 0;
		_tiltAngleVel = 0;
		_centerVel = Point2d.match(_centerVel, Point2d.getTempPoint());
		// Starts at rest with the center at wheel-radius height, i.e. wheels on the ground when
		// untilted.
		_centerPos = Point2d.match(_centerPos, Point2d.getTempPoint(0, _wheelRad));
		_touchHandler = new TouchHandler(touchForm,
			TouchInterface.fromDispObj(touchForm),
			new Invoker(this, "onTouch", false, 1),
			new Invoker(this, "onRelease", false, 1)
		);
		_touchHandler.setTranslator(touchTranslator);
		_touchHandler.setReserve(false);
	}
	private void onTouch(TouchTracker touch) {
		// Grab point relative to the center, rotated into the untilted body frame and clamped to
		// the wheelbase so the lever arm used in step never exceeds wheelDist.
		_initTouchRelPoint = Point2d.match(_initTouchRelPoint, Point2d.rotate(Point2d.subtract(touch.getCoords(), _centerPos), -_tiltAngle));
		if (_initTouchRelPoint.x < -_wheelDist) { _initTouchRelPoint.x = -_wheelDist; }
		if (_initTouchRelPoint.x > _wheelDist) { _initTouchRelPoint.x = _wheelDist; }
		if (_onTouchCallback != null) {
			_onTouchCallback.addObj(touch);
			_onTouchCallback.addBool(true);
			_onTouchCallback.invokeAndClear();
		}
	}
	private void onRelease(TouchTracker touch) {
		if (_onTouchCallback != null) {
			_onTouchCallback.addObj(touch);
			_onTouchCallback.addBool(false);
			_onTouchCallback.invokeAndClear();
		}
	}

	public void step() {
		CGPoint pt = _centerPos;
		double y = _centerPos.y;
		if (_touchHandler.isEngaged()) {
			// Converts the stored grab point back to world space under the current tilt to compare
			// with the live touch.
			CGPoint localInitPt = Point2d.rotate(_initTouchRelPoint, _tiltAngle);
			CGPoint currInitPoint = Point2d.add(localInitPt, _centerPos);
			CGPoint touchCoords = _touchHandler.getCoords();
			CGPoint modTouchCoords = Point2d.rotate(Point2d.subtract(touchCoords, _centerPos), -_tiltAngle);
			if (modTouchCoords.x < -_wheelDist) { modTouchCoords.x = -_wheelDist; }
			if (modTouchCoords.x > _wheelDist) { modTouchCoords.x = _wheelDist; }
			CGPoint relPt = Point2d.subtract(Point2d.add(_centerPos, Point2d.rotate(modTouchCoords, _tiltAngle)), currInitPoint);
			// Velocity moves 10% per step toward the gap between the clamped touch and where the
			// grab point currently is.
			_centerVel = Point2d.match(_centerVel, Point2d.blend(_centerVel, relPt, 0.1));
			CGPoint fulcrumPoint = Point2d.add(localInitPt, _centerPos);
			CGPoint relFulcrumPoint = Point2d.subtract(fulcrumPoint, _centerPos);
			// Equals the stored grab x over wheelDist, e.g. grabbing at wheelDist/2 gives 0.5
			// torque.
			double fulcrumFactor = Globals.max(-1, Globals.min(1, Point2d.rotate(relFulcrumPoint, -_tiltAngle).x / _wheelDist));
			// Spring back toward zero tilt, torque from an off-center grab, then 0.9 damping.
			_tiltAngleVel += -_tiltAngle * .015;
			_tiltAngleVel += Math.cos(_tiltAngle) * fulcrumFactor * .005;
			_tiltAngleVel *= 0.9;
			// Shifts the center so this step's rotation pivots about the grab point instead of the
			// center.
			_centerPos = Point2d.match(_centerPos, Point2d.add(_centerPos, Point2d.subtract(relFulcrumPoint, Point2d.rotate(relFulcrumPoint, _tiltAngleVel))));
			_centerVel = Point2d.match(_centerVel, Point2d.scale(_centerVel, 0.9));
			// Limits downward velocity so the center lands exactly at wheel height rather than
			// sinking below it.
			if (_centerPos.y + _centerVel.y < _wheelRad) { _centerVel.y = -_centerPos.y + _wheelRad; }
			_centerVel.x -= _centerPos.x * .3;
		} else {
			// Free fall: weak pull toward x = 0, gravity, strong horizontal and slight vertical
			// damping.
			_centerVel.x -= _centerPos.x * .05;
			_tiltAngleVel *= 0.9;
			_centerVel.y += GRAV;
			_centerVel.x *= 0.7;
			_centerVel.y *= .975;
		}
		_tiltAngle += _tiltAngleVel;
		_centerPos = Point2d.match(_centerPos, Point2d.add(_centerPos, _centerVel));
		boolean didBounceSound = false;
		if (_centerPos.y < _wheelRad) {
			// Reflects the penetration scaled by 0.6, e.g. center at wheelRad - 10 ends at
			// wheelRad + 6, and makes vertical speed upward.
			_centerPos.y = _wheelRad - (_centerPos.y - _wheelRad) * BOUNCE_DAMPEN;
			boolean wasFalling = (_centerVel.y < 0);
			_centerVel.y = Math.abs(_centerVel.y) * BOUNCE_DAMPEN;
			if (wasFalling) {
				bounceSound(Globals.zeroToOne((_centerVel.y + GRAV) / 10));
				didBounceSound = true;
			}
		}
		for (int i = 0; i < 2; i++) {
			CGPoint wheelPos = getWheelPos(i);
			if (wheelPos.y < _wheelRad) {
				// Solves centerY + wheelDist·binDir(i)·sin(tilt) = wheelRad for tilt so the low
				// wheel rests exactly on the ground.
				double idealAngle = Math.asin((_centerPos.y - _wheelRad) / (-_wheelDist * Globals.binDir(i)));
				_tiltAngleVel = Globals.getAngleDiff(idealAngle, _tiltAngle) * BOUNCE_DAMPEN;
				_tiltAngle = idealAngle;
				if (!didBounceSound && (!isBeingDragged() || _centerVel.y < 0)) {
					bounceSound(Math.abs(_tiltAngleVel) / .1);
					// Returning here skips the other wheel's check for this step.
					return;
				}
			}
		}
	}
	private void bounceSound(double bounceFactor) {
		if (bounceFactor > 0) {
			// Volume is half the factor; a zero or negative factor plays nothing.
			Globals.fireSoundWithVol("car.bounce", Math.abs(bounceFactor) * 0.5);
		}
	}
	public double getWheelRad() { return _wheelRad; }
	public CGPoint getWheelPos(int i) {
		return Point2d.add(_centerPos, Point2d.makeWithLengthAndAng(_wheelDist * Globals.binDir(i), _tiltAngle));
	}
	public void addForceAtPoint(CGPoint pt, CGPoint forcePt) {

	}
	public void setCenterPos(double ix, double iy) {
		_centerPos.x = ix;
		_centerPos.y = iy;
	}
	public void setTilt(double tiltAng) { _tiltAngle = tiltAng; }
	public void setTouchActive(boolean boo) { _touchHandler.setActive(boo); }
	public double getTilt() { return _tiltAngle; }
	public boolean isBeingDragged() { return _touchHandler.isEngaged(); }
	public CGPoint getRelativeTouchCoords() { return _touchHandler.getRelativeCoords(); }
	public CGPoint getCenterPos() { return _centerPos; }
	public CGPoint getCenterVel() { return _centerVel; }
	/**
	 * At rest when vertical speed is no more than one gravity step and the center is within 1 unit
	 * of wheel height.
	 */
	public boolean isAtRest() { return (Math.abs(_centerVel.y) <= Math.abs(GRAV) && _centerPos.y < _wheelRad + 1); }
}
