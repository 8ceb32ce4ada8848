/*
 * Feather unit that adds a grow-in scale, a slow sway and a damped springy rotation pushed by wind
 * and by its own movement. step advances the grow counter, sway phase and spring once per frame.
 * resolvePosition combines these into the final rotation and scale and records the feather's
 * frame-space velocity. stepMotion later turns that velocity into rotation push.
 */
package com.melneria.metamorphabet.mirror.Letters.F.feathers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class AttachmentUnitFeather extends AttachmentUnit {
	
	private double _baseRote;
	private double _addRote;
	private double _pushRote;
	private double _pushRoteVel;
	public ProgCounter growCounter;

	private double swayOsc;
	private double swayOscRate;
	private double swayMag;

	private CGPoint lastPos;
	private CGPoint vel;
	
	
	public AttachmentUnitFeather() {
		if (getClass() == AttachmentUnitFeather.class) initializeAttachmentUnitFeather();
		}

	protected void initializeAttachmentUnitFeather() {
		_baseRote = 0;
		offsetDist = 30;
		// The base initialiser must be called explicitly because AttachmentUnit's constructor
		// skips it for subclasses.
		super.initializeAttachmentUnit();
		growCounter = new ProgCounter(20);
		swayOsc = Math.random();
		// A random phase and a random rate below 0.003 cycles per step keep feathers from swaying
		// in unison.
		swayOscRate = 0.003 * Math.random();
		swayMag = Math.PI / 128;
		_pushRoteVel = 0;
		_pushRote = 0;
		lastPos = Point2d.match(lastPos, Point2d.getTempPoint());
		}
	
	@Override
	public void setObjPos(ObjPosData objPosData) {
		super.setObjPos(objPosData);
		_baseRote = objPosData.rote;
		}
	
	
	@Override
	public void resolvePosition(double ix, double iy, double ang, double scl) {
		double growScl = getGrowScale();
		_addRote = _pushRote + getSwayRote();
		// Moves the base rotation halfway toward objPos.rote + ang on each call. With rote 0, ang
		// 0.4 and base 0, successive calls give 0.2, 0.3 and 0.35, easing in rather than snapping.
		_baseRote = (objPos.rote + ang + _baseRote) / 2;
		super.resolvePosition(ix, iy, _baseRote + _addRote, growScl);
		CGPoint newPos = ObjPosData.localToFrameSpace(symbol.getParent(), Point2d.getTempPoint(ix, iy));
		vel = Point2d.match(vel, Point2d.subtract(newPos, lastPos));
		// While growing, velocity is scaled down by the grow scale, so a small new feather
		// produces less push.
		if (growScl < 1) vel = Point2d.match(vel, Point2d.scale(vel, growScl));
		lastPos = Point2d.match(lastPos, newPos);
		}
	
	
	public void addRotationPush(double pushVel) {
		_pushRoteVel += pushVel;
		}
	
	
	@Override
		public void step(boolean isGrowing) {
		// Growing counts the grow counter up and not growing counts it down, so the feather
		// shrinks back when deactivated.
		growCounter.step(isGrowing ? 1 : -1);
		swayOsc += swayOscRate;
		// Spring back toward zero with 0.9 damping: pushRote 0.4 at rest gives velocity -0.01,
		// damped to -0.009, leaving pushRote 0.391.
		_pushRoteVel += -_pushRote / 40;
		_pushRoteVel *= 0.9;
		_pushRote += _pushRoteVel;
		}
	
	
	private double offsetDist;
	
	
	public void reset() {
		growCounter.reset();
		}
	
	
	private double getSwayRote() {
		// Sway amplitude is π/128 radians, about 1.4 degrees.
		return Math.cos(swayOsc * Math.PI * 2) * swayMag;
		}
	
	
	private double getGrowScale() {
		return Curves.easeOut(growCounter.getProg());
		}
	
	
	/**
	 * Adds wind to the feather's own velocity and pushes rotation by the sine of the angle between
	 * the last rotation and the motion direction, times the speed over 2000, so motion across the
	 * feather turns it most.
	 */
	public void stepMotion(double windX, double windY) {
		double vx = windX + vel.x;
		double vy = windY + vel.y;
		double motionAngle = Math.atan2(vy, vx);
		double motionMag = Globals.pyt(vy, vx);
		double angleDiff = Globals.getAngleDiff(_totalRote, motionAngle);
		double motionVel = Math.sin(angleDiff) * motionMag / 2000;
		addRotationPush(motionVel);
		}
	
	
	}
