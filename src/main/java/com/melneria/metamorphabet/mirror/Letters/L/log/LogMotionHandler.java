/*
 * Holds the motion state shared by all log movers: position, velocity, roll and tilt, plus
 * gravity, bounce decay and floor friction constants. Subclasses set these through
 * initializeLogMotionHandler and override step and cleanup, which do nothing here.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class LogMotionHandler {

	protected CGPoint _currPos;
	protected double _roll;
	protected double _tilt;
	protected CGPoint _vel;

	protected double LAUNCH_HANDLER_GRAV;
	protected double LOG_HANDLER_BOUNCE_DECAY;
	protected double LOG_HANDLER_FLOOR_FRICTION;


	public LogMotionHandler() {
	}
	public LogMotionHandler(CGPoint initPt, CGPoint initVel, double initRoll) {
		// As in the other handlers, initialisation runs only for this exact class, and subclasses
		// call initializeLogMotionHandler themselves.
		if (LogMotionHandler.class == getClass()) {
			initializeLogMotionHandler(initPt, initVel, initRoll);
		}
	}

	protected void initializeLogMotionHandler(CGPoint initPt, CGPoint initVel, double initRoll) {
		//  these are specific to the log handler for now
		LAUNCH_HANDLER_GRAV = 1;
		// After a floor bounce, vertical speed keeps half its size with the sign flipped, and each
		// floor contact keeps 95% of horizontal speed.
		LOG_HANDLER_BOUNCE_DECAY = 0.5;
		LOG_HANDLER_FLOOR_FRICTION = 0.95;
		_currPos = Point2d.match(_currPos, initPt);
		_roll = initRoll;
		_tilt = 0;
		_vel = Point2d.match(_vel, Point2d.copy(initVel));
	}

	public CGPoint getPos() {
		return _currPos;
	}
	public void setPos(CGPoint pos) {
		_currPos = Point2d.match(_currPos, pos);
	}
	public CGPoint getVel() {
		return _vel;
	}

	public void cleanup() {;}
	public void step() {;}

	public double getRoll() {
		return _roll;
	}
	public void setRoll(double val) {
		_roll = val;
	}
	public double getTilt() {
		return _tilt;
	}
	public CGPoint getFloorPos() {
		// Projects the current position straight down to y = 0.
		return Point2d.getTempPoint(_currPos.x, 0);
	}


}
