/*
 * Simulates one springy strand hanging off a moving attach point. initializeFuzzModel reads a
 * two-point Bezier path for the rest length, rest angles and handle lengths. Each step pulls the
 * current extend angle toward the attach point's rotated rest angle with a damped spring, then
 * places the tip at length times scale along that angle. The resulting base and tip point-angle
 * pairs, the handle lengths and the grow progress are what a FuzzRender's render takes. Optional
 * motion tracking and touch kicks add to the same swing velocity. _basePos is only assigned in
 * step, so step must run before the base getters are used.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class FuzzModel {

	/**
	 * Unscaled base-to-tip distance of the source path; step multiplies it by the attach scale,
	 * and updateTrackMotion divides by it to turn a sideways move into an angle.
	 */
	private double _length;
	FuzzRender _renderObj;
	double _baseAngleLocal;
	double _extendAngleLocal;
	/**
	 * Tip handle angle measured against the straight base-to-tip direction; step adds it back onto
	 * the current extend angle to get the tip angle.
	 */
	double _tipCurveAngleDiff;
	double _bendK;
	double _velDrag;
	boolean _swivelBase;
	//internal vars
	private double _swingAccel;
	private double _swingAngleVel;
	double _currBaseAngle;
	double _currExtendAngle;
	double _currTipAngleDiff;
	//states
	private double _perimRotationOffset;
	/**
	 * Starts at -1, so the first setGrowProg with any other value sets needsUpdate.
	 */
	private double _growProg;
	
	private double _renderScale;
	CGPoint _basePos;
	CGPoint _tipPos;
	
	double _baseBezierLength;
	double _tipBezierLength;
	FloatArray _bezierLengths;
	
	PointAnglePair _returnBasePosAng;
	PointAnglePair _returnTipPosAng;
	
	public boolean needsUpdate;
	
	double _motionFactor;
	boolean _doTrackMotion;

	public FuzzModel() { }
	/**
	 * Initialization runs only when exactly this class is constructed; a subclass constructor
	 * skips it and must call initializeFuzzModel itself.
	 */
	public FuzzModel(BezierPath srcPath) {
		if (this.getClass() == FuzzModel.class) {
			this.initializeFuzzModel(srcPath);
		}
	}
	/**
	 * The path must have at least two points: point 0 is the base and point 1 the tip, and only
	 * their handles facing each other supply the Bezier lengths.
	 */
	protected void initializeFuzzModel(BezierPath srcPath) {
		BezierPathPoint baseBezPt = srcPath.getPoint(0);
		BezierPathPoint tipBezPt = srcPath.getPoint(1);
		// Tip relative to the base, from which both _length and the rest extend angle are taken.
		CGPoint tipPos = Point2d.getTempPoint(tipBezPt.x - baseBezPt.x, tipBezPt.y - baseBezPt.y);
		_baseBezierLength = baseBezPt.getHandleLength(1);
		_tipBezierLength = tipBezPt.getHandleLength(0);
		_tipPos = Point2d.match(_tipPos, Point2d.getTempPoint());
		_baseAngleLocal = srcPath.getPoint(0).getHandleAngle(1);
		_extendAngleLocal = Math.atan2(tipPos.y, tipPos.x);
		_tipCurveAngleDiff = Globals.getAngleDiff(srcPath.getPoint(1).getHandleAngle(1), _extendAngleLocal);	
		
		
		_currBaseAngle = _baseAngleLocal;
		_currExtendAngle = _extendAngleLocal;
		_currTipAngleDiff = _tipCurveAngleDiff;

		
		
		_length = Globals.pyt(tipPos.y, tipPos.x);
		
		_swingAccel = 0;
		_swingAngleVel = 0;
		
		_perimRotationOffset = 0;
		_growProg = -1;
		
		_bezierLengths = new FloatArray(_baseBezierLength, _tipBezierLength);
		
		_returnTipPosAng = new PointAnglePair(Point2d.getTempPoint(), 0);
		_returnBasePosAng = new PointAnglePair(Point2d.getTempPoint(), 0);
	}

	public void setGrowProg(double frac) {
		if (frac != _growProg) {
			needsUpdate = true;
		}
		_growProg = frac;
	}
	public void setDefaultPhysics() {
		// By default, 1/30 of the angle error is added to the velocity each step and 80% of it is
		// kept. For example, a 0.3 rad error from rest gives 0.01, then 0.008 rad of swing that
		// step.
		_bendK = 0.03333333333333333;
		_velDrag = 0.8;
		_swivelBase = true;
	}
	public void setCustomPhysics(double bendK, double velDrag, boolean swivelBase) {
		_bendK = bendK;
		_velDrag = velDrag;
		_swivelBase = swivelBase;
	}


	public void step(CGPoint attachPos, double attachRoteOffset, double attachScl) {
		// Skipped on the first step, because there is no previous base yet. It must come before
		// _basePos is overwritten, since it compares the new attach point with the previous base.
		if (_doTrackMotion && _basePos != null) {
			updateTrackMotion(attachPos, _basePos);
		}
		_basePos = Point2d.match(_basePos, Point2d.copy(attachPos));
		
		double idealExtendAngle = _extendAngleLocal + attachRoteOffset;
		_swingAngleVel += Globals.getAngleDiff(idealExtendAngle, _currExtendAngle) * _bendK;
		_swingAngleVel *= _velDrag;
		_currExtendAngle += _swingAngleVel;
		// How far the swinging strand lags its ideal angle. The two branches below spend this
		// offset differently.
		double currAngleOffset = Globals.getAngleDiff(_currExtendAngle, idealExtendAngle);
		
		// With swivel, the base turns by half the offset and the tip keeps its rest bend. Without
		// it, the base stays fixed and the tip bends by a quarter. For example, an offset of 0.2
		// rad turns the base 0.1 in the first case and the tip 0.05 in the second.
		if (_swivelBase) {
			_currBaseAngle = _baseAngleLocal + attachRoteOffset + (currAngleOffset / 2);
			_currExtendAngle = _extendAngleLocal + attachRoteOffset + currAngleOffset;
			_currTipAngleDiff = _tipCurveAngleDiff;
		} else {
			_currBaseAngle = _baseAngleLocal + attachRoteOffset;
			_currExtendAngle = _extendAngleLocal + attachRoteOffset + currAngleOffset;
			_currTipAngleDiff = _tipCurveAngleDiff + (currAngleOffset / 4);
		}
		

		// Example: length 50, scale 2 and extend angle 0 put the tip 100 units to the right of the
		// base.
		_tipPos.x = _basePos.x + (_length * attachScl * Math.cos(_currExtendAngle));
		_tipPos.y = _basePos.y + (_length * attachScl * Math.sin(_currExtendAngle));
		_renderScale = attachScl;
		
		// The same pair objects are refreshed every step, so a caller holding them sees the new
		// values after the next step.
		_returnTipPosAng.pt = Point2d.match(_returnTipPosAng.pt, _tipPos);
		_returnTipPosAng.ang = _currExtendAngle + _currTipAngleDiff;
		_returnBasePosAng.pt = Point2d.match(_returnBasePosAng.pt, _basePos);
		_returnBasePosAng.ang = _currBaseAngle;
	}
	
	/**
	 * Unlike getTipPosAng, this returns the shared Globals.tempPointAnglePair, which holds these
	 * values only until something else sets it.
	 */
	public PointAnglePair getBasePosAng() {
		Globals.tempPointAnglePair.setVals(_basePos.x, _basePos.y, _currBaseAngle);
		return Globals.tempPointAnglePair;
	}
	public double getBaseAng() {
		return _currBaseAngle;
	}
	public PointAnglePair getTipPosAng() {
		return _returnTipPosAng;
	}
	public double getRenderScale() {
		return _renderScale;
	}
	public double getGrowProg() {
		return _growProg;
	}

	public FloatArray getBezierLengths() {
		return _bezierLengths;
	}
	
	public void initTrackMotion(double motionFactor) {
		_doTrackMotion = true;
		_motionFactor = motionFactor;
	}
	/**
	 * Takes the part of the displacement across the strand (the sine of the angle between motion
	 * and strand) and divides it by _length to get an angle. The swing velocity then moves toward
	 * that angle by _motionFactor of the difference. For example, 5 units straight across a
	 * 50-long strand gives a target of 0.1 rad.
	 */
	private void updateTrackMotion(CGPoint lastPosition, CGPoint newPosition) {
		double mx = newPosition.x - lastPosition.x;
		double my = newPosition.y - lastPosition.y;
		double motionAngle = Math.atan2(my, mx);
		double motionStrength = Math.sin(motionAngle - _currExtendAngle);
		double motionMag = (Math.sqrt((mx * mx) + (my * my)));
		_swingAngleVel += Globals.getAngleDiff((motionStrength * motionMag) / _length, _swingAngleVel) * _motionFactor;
		
	}
	

	/**
	 * Must be called before checkInteraction, which reads _renderObj.
	 */
	public void initTouch(FuzzRender renderObj) {
		_renderObj = renderObj;		
	}
	/**
	 * Expects the renderer to return a result. On a hit, the kick is 0.1 at zero distance, fading
	 * linearly to 0 at touchRad; for example, distance 3 with radius 10 gives 0.07. Its sign
	 * depends on which side of the strand at the hit point the touch lies.
	 */
	public boolean checkInteraction(CGPoint touchCoords, double touchRad, Bounds touchBounds) {
		FuzzTouchResult interactionResult = _renderObj.checkInteraction(touchCoords, touchRad, touchBounds);
		if (interactionResult.isHit) {
			double touchAng = Math.atan2(touchCoords.y - interactionResult.pt.y, touchCoords.x - interactionResult.pt.x);
			double angDiff = Globals.getAngleDiff(interactionResult.ang, touchAng);
			_swingAccel = 0.1 * (1 - (interactionResult.dist / touchRad));
			_swingAccel = (angDiff > 0 ? _swingAccel : -_swingAccel);
			_swingAngleVel += _swingAccel;
			return true;
		} else {
			_swingAccel = 0;
			return false;
		}
	}
	/**
	 * The last touch kick, or 0 after a miss.
	 */
	public double getSwingAccel() { return _swingAccel; }
	public double getSwingAngle() { return _currExtendAngle; }
}
