/*
 * Launches a log out of a container. After a delay, it slides the log along the launch angle from
 * -length/2 to +length/2 around the launch point at about 25 units per step. It then lets the log
 * fly under gravity, bounce on the floor at -minY and ease its tilt back to 0 over 90 steps.
 * updateLaunchPosAndAngle must be called before the slide begins, because step reads the pair on
 * every slide step. When the log first starts to fall, it is moved from the first container into
 * the second.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.L.$_L;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class LogMotionHandlerLaunch extends LogMotionHandler {


	private double _initLaunchDist;
	private double _finalLaunchDist;
	private double _launchTilt;
	private ProgCounter _launchLengthCounter;
	ProgCounter _tiltProgCounter;
	private double _logLength;
	private double _launchVelMag;
	private boolean _isSettled;

	private PointAnglePair _launchPosAng;
	private boolean _downwards;
	private RollingLog _log;
	private DepthContainer _initContentShell;
	private DepthContainer _endContentShell;
	private ProgCounter _delayCounter;
	double _rollRate;

	public LogMotionHandlerLaunch() {
	}
	public LogMotionHandlerLaunch(double initRoll, RollingLog log, double logLength, DepthContainer initContentShell, DepthContainer endContentShell, int delay) {
		if (LogMotionHandlerLaunch.class == getClass()) {
			initializeLogMotionHandlerLaunch(initRoll, log, logLength, initContentShell, endContentShell, delay);
		}
	}

	protected void initializeLogMotionHandlerLaunch(double initRoll, RollingLog log, double logLength, DepthContainer initContentShell, DepthContainer endContentShell, int delay) {
		super.initializeLogMotionHandler(Point2d.getTempPoint(), Point2d.getTempPoint(), initRoll);
		_launchVelMag = 25;

		_logLength = logLength;
		_initLaunchDist = -logLength / 2;
		_finalLaunchDist = logLength / 2;
		// The step count is rounded up and the speed recomputed so the slide covers exactly the
		// log's length. For example, length 110 gives 5 steps at 22 each.
		_launchLengthCounter = new ProgCounter(Globals.ceil(logLength / _launchVelMag));
		_launchVelMag = logLength / _launchLengthCounter.maxVal;
		_delayCounter = new ProgCounter(delay);

		_tiltProgCounter = new ProgCounter(90);
		_initContentShell = initContentShell;
		_log = log;
		_endContentShell = endContentShell;
		_rollRate = 0.125;
	}

	public void updateLaunchPosAndAngle(PointAnglePair launchPosAng) {
		_launchPosAng = launchPosAng;
	}

	@Override
	public void step() {
		if (_delayCounter.getIsComplete() == false) {
			_delayCounter.step();
			return;
		}

		if (_launchLengthCounter.getIsComplete() == false) {
			_launchLengthCounter.step();
			double launchDist = Globals.blendFloats(_initLaunchDist, _finalLaunchDist, _launchLengthCounter.getProg());
			// The position is the launch point plus the slide distance rotated by the launch
			// angle.
			_currPos = Point2d.match(_currPos, Point2d.add(_launchPosAng.pt, Point2d.rotate(Point2d.getTempPoint(launchDist, 0), _launchPosAng.ang)));
			_launchTilt = _launchPosAng.ang;
			_tilt = _launchTilt;
			// Velocity is kept along the launch angle, so the flight that follows the slide starts
			// with it.
			_vel = Point2d.match(_vel, Point2d.makeWithLengthAndAng(_launchVelMag, _launchPosAng.ang));
		} else {
			//  begin gravity stuff
			_vel.y -= LAUNCH_HANDLER_GRAV;
			// The first time vertical velocity turns negative, the log is moved once from the
			// first container to the second container's background.
			if (_vel.y < 0 && !_downwards) {
				_downwards = true;
				_initContentShell.removeChild(_log);
				_endContentShell.addBgClip(_log);
			}
			_tiltProgCounter.step();
			_currPos = Point2d.match(_currPos, Point2d.add(_currPos, _vel));
			double minY = -_log.getMinY();
			if (_currPos.y < minY) {
				_vel.x *= LOG_HANDLER_FLOOR_FRICTION;
				_vel.y *= -LOG_HANDLER_BOUNCE_DECAY;
				// Reflects the overshoot: y = 2 * floor - y.
				_currPos.y = minY - _currPos.y + minY;
				_rollRate = -_vel.x / minY;
				// Once a rebound is weaker than gravity, isSettled is set to true and stays true.
				// Bounces and bounce sounds continue after it.
				if (Math.abs(_vel.y) < LAUNCH_HANDLER_GRAV) {
					_isSettled = true;
				}
				$_L.fireBounceSound(_vel.y);
			}
			_tilt = Globals.blendFloats(_launchTilt, 0, Curves.easeOut(_tiltProgCounter.getProg()));
		}
		// Roll advances during the slide too, at 0.125 per step until the first bounce sets a new
		// rate.
		_roll += _rollRate;
	}

	public boolean isEjected() {
		return _launchLengthCounter.getIsComplete();
	}
	public boolean isDescending() {
		return _downwards;
	}
	public boolean isSettled() {
		return _isSettled;
	}

}
