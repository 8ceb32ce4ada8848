/*
 * Simulates one pinwheel anchor point in flight. setRotationAndRoteVel launches it at speed 10,
 * perpendicular to its rotation, with small random spin and twist rates. Each step then moves the
 * copied ThreeDeePoint in x and z under gravity, drag and spin. step reads _launchVel, which only
 * setRotationAndRoteVel assigns, so the launch call must come first.
 */
package com.melneria.metamorphabet.mirror.Letters.P.pinwheel;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class PinWheelAnchorHandler {
	
	
	ThreeDeePoint _anchorPoint;
	
	private double _currTwist, _currRote, _roteVel, _twistVel, _launchRote;
	private CGPoint _launchVel, _centerOffset;
	
	final double LAUNCH_DRAG = 0.975;
	final double SPIN_DRAG = 0.995;
	
	final double PIN_WHEEL_GRAV = -0.5;
	
	
	public PinWheelAnchorHandler (ThreeDeePoint aPt, CGPoint centerOffset) {
		// Initialises only for this exact class; subclasses must call
		// initializePinWheelAnchorHandler themselves.
		if (getClass() == PinWheelAnchorHandler.class) {
			initializePinWheelAnchorHandler(aPt, centerOffset);
		}
	}
	
	protected void initializePinWheelAnchorHandler (ThreeDeePoint aPt, CGPoint centerOffset) {
		_anchorPoint = new ThreeDeePoint(aPt);
		_centerOffset = Point2d.match(_centerOffset, centerOffset);	
	}
	
	public void step () {
		_currRote += _roteVel;
		// Moving the anchor by the old rotated offset minus the new one keeps anchor plus rotated
		// offset fixed, so the wheel spins about the offset point instead of the anchor.
		CGPoint roteOffset = Point2d.subtract(Point2d.rotate(_centerOffset, _currRote - _roteVel), Point2d.rotate(_centerOffset, _currRote));
		_currTwist -=  _twistVel;
		_roteVel *= SPIN_DRAG;
		_twistVel *= SPIN_DRAG;
		_anchorPoint.x += _launchVel.x + roteOffset.x;
		_anchorPoint.z += _launchVel.y + roteOffset.y;
		// Gravity is added before drag, so a vertical speed of 0 becomes -0.5 and then -0.4875.
		_launchVel.y += PIN_WHEEL_GRAV;
		_launchVel = Point2d.match(_launchVel, Point2d.scale(_launchVel, LAUNCH_DRAG));
	}
	public ThreeDeePoint getThreeDeePoint () {
		return _anchorPoint;
	}
	public void setRotationAndRoteVel (double rote, double spinVel) {
		_currRote = rote;
		_roteVel = spinVel + Globals.randomRange(0.05);
		_launchRote = _currRote;
		_launchVel = Point2d.match(_launchVel, Point2d.makeWithLengthAndAng(10, _launchRote - Math.PI / 2));
		_currTwist = 0;
		_twistVel = Globals.randomRange(0.05);
	}
	public double getCurrRote () {
		return _currRote;	
	}
	public double getCurrTwist () {
		return _currTwist;	
	}
	public PinWheelAnchorHandler () {	}
	
}
