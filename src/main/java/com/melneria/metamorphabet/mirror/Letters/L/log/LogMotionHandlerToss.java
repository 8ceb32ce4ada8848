/*
 * Drives the intro drop of the log. Each call to setBounceIntro rolls the log in from off-screen
 * toward initPosX with an ease-out, ties the roll angle to the distance still to roll over the
 * radius, and takes the height from a SimpleGravityBounce step added to a base height, with a
 * bounce sound on each bounce. step is not overridden, so movement happens only through
 * setBounceIntro.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.L.$_L;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleGravityBounce;
import com.melneria.metamorphabet.mirror.util.Curves;

//    this is specific for the intro animation, when the log is dropped
public class LogMotionHandlerToss extends LogMotionHandler {

	private RollingLog _log;
	private double _rad;
	private int _xDir;
	SimpleGravityBounce _bounceHandler;
	private double _basePosY;
	private CGPoint _initPos;
	double _initRollX;
	private final double BOUNCE_HANDLER_GRAV = -0.5;

	public LogMotionHandlerToss() {
	}
	public LogMotionHandlerToss(CGPoint pos, double initRoll, double r, RollingLog log, int xDir) {
		if (LogMotionHandlerToss.class == getClass()) {
			initializeLogMotionHandlerToss(pos, initRoll, r, log, xDir);
		}
	}

	protected void initializeLogMotionHandlerToss(CGPoint pos, double initRoll, double r, RollingLog log, int xDir) {
		super.initializeLogMotionHandler(pos, Point2d.getTempPoint(), initRoll);
		_initPos = Point2d.match(_initPos, Point2d.getTempPoint(pos.x, 0));
		_rad = r;
		_log = log;
		_xDir = xDir;
		_bounceHandler = new SimpleGravityBounce(200, 0, BOUNCE_HANDLER_GRAV, 1, 0.3);

		_roll = 0;
		// Start x is -900 or 500, scaled. For example, xDir -1, a factor of 1 and pos.x 100 give a
		// roll-in offset of -1000.
		double initX = (xDir == -1? -900 : 500) * FrameBounds.horizontalOverflowFactor;
		_initRollX = initX - pos.x;
	}

	public void setBounceIntro(double prog, double initPosX, double basePosY) {
		_initPos.x = initPosX;
		double easeProg = Curves.easeOut(prog);
		// rollX shrinks to 0 as prog reaches 1. With offset -1000 and radius 50, roll starts at 20
		// radians and eases to 0.
		double rollX = _initRollX * (1 - easeProg);
		_roll = -rollX / _rad;
		boolean didBounce = _bounceHandler.step();
		_basePosY = basePosY;
		_currPos.x = _initPos.x + rollX;
		_currPos.y = _bounceHandler.getPos() + basePosY;
		if (didBounce) $_L.fireBounceSound(_bounceHandler.getVel());
	}

	@Override
	public CGPoint getFloorPos() {
		// The floor point sits minY below the base height, under the current x.
		return Point2d.getTempPoint(_currPos.x, _basePosY + _log.getMinY());
	}
	@Override
	public double getRoll() {
		return _roll;
	}

}
