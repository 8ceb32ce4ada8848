/*
 * Simulates one foot moving around a vertical circle of radius _swingRadius, where the chord
 * spanning _groundArcRad is ground contact and the rest of the arc is the swing. _osc is the cycle
 * phase in [0,1), and step advances it by speed over the cycle length. The phase then picks ground
 * mode, where the planted foot slides back and turns with the body, or air mode, where
 * setAirCoords eases the foot from its lift-off point to the front of the stride. Initialization
 * calls setStrideFactor, which computes the cycle lengths that step divides by.
 */
package com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel3D;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;

public class LegModel3D
{
	private double _strideOffsetY, _strideOffsetX;
	private double _swingOffsetZ, _swingRadius, _baseSwingRadius;
	/**
	 * Cycle geometry set by initStride; _currWalkDist is the distance along the cycle that _osc
	 * maps to.
	 */
	private double _swingArcRad, _groundLength, _swingArcLength, _totalWalkLength, _currWalkDist;
	private double _legLiftFactor;
	private double _osc;
	private double _addOsc;
	/**
	 * Null until the first step, so the first step never counts as a touch-down or a lift-off.
	 */
	private String currMode;
	private double _groundArcRad;

	public double footAirProg;
	public double footX, footY, footZ;

	/**
	 * Foot position at lift-off, the start point of the swing's interpolation.
	 */
	private double iFootX, iFootY;

	private CGPoint residualMomentum, residualOffset; //x only

	private Invoker _onHit;

	public LegModel3D () {}

	public LegModel3D (double yOff, double swingR, double groundArcRad, double legLiftFactor, double initFrac)
	{
		this(yOff, swingR, groundArcRad, legLiftFactor, initFrac, null);
	}
	public LegModel3D (double yOff, double swingR, double groundArcRad, double legLiftFactor, double initFrac, Invoker onHit)
	{
		// Subclasses skip this and call initializeLegModel3D themselves.
		if(this.getClass() == LegModel3D.class){
			initializeLegModel3D(yOff, swingR, groundArcRad, legLiftFactor, initFrac, onHit );
		}
	}

	protected void initializeLegModel3D(double yOff, double swingR, double groundArcRad, double legLiftFactor, double initFrac ) {
		initializeLegModel3D(yOff, swingR, groundArcRad, legLiftFactor, initFrac, null );
	}

	protected void initializeLegModel3D(double yOff, double swingR, double groundArcRad, double legLiftFactor, double initFrac, Invoker onHit ) {
		footX = 0;
		footY = 0;

		iFootX = 0;
		iFootY = 0;
		footZ = 0;
		_strideOffsetX = 0;

		// these will be read out
		footAirProg = 0; // expressed as a transition factor between step and swing

		_strideOffsetY = yOff;
		_baseSwingRadius = swingR;
		_legLiftFactor = legLiftFactor;
		_osc = initFrac;
		_onHit = onHit;
		_groundArcRad = groundArcRad;

		setStrideFactor( 1.2 );

		footY = _strideOffsetY;
		iFootY = _strideOffsetY;

		residualMomentum = Point2d.match( residualMomentum, Point2d.getTempPoint() );
		residualOffset = Point2d.match( residualOffset, Point2d.getTempPoint() );
	}

	public void setStrideFactor ( double num )
	{
		// Clamping to 1e-6 keeps the radius, and so the cycle length step divides by, above zero;
		// initStride then rescales every length and the distance for the current phase.
		_swingRadius = _baseSwingRadius * Globals.max(num, .000001);

		// ground arc angle is fixed - ground and swing lengths scale with swing radius
		initStride();
	}

	public void setStrideOffsetX(double val) {
		_strideOffsetX = val;
		iFootX = val;
		footX = val;
	}

	private void initStride ()
	{
		// With groundArcRad 1.25π the swing arc is 0.75π, the ground chord is 2R·sin(0.625π) ≈
		// 1.85R and the swing arc length is ≈ 2.36R, so about 44% of the cycle is on the ground;
		// _swingOffsetZ shifts the circle so the chord's ends sit at z = 0.
		_swingArcRad = Math.PI * 2 - _groundArcRad;
		_swingOffsetZ = -_swingRadius * Math.cos( _groundArcRad * 0.5);
		_swingArcLength = _swingArcRad * _swingRadius;
		_groundLength = Math.sin( _groundArcRad * 0.5 ) * _swingRadius * 2;
		_totalWalkLength = _swingArcLength + _groundLength;
		_currWalkDist = _totalWalkLength * _osc;
	}

	public void step (double spd, double tr, double spdFactor)
	{
		step(spd, tr, spdFactor, false);
	}
	public void step (double spd, double tr, double spdFactor, boolean doTrace)
	{
		double stepFrac = 1;
		// Phase advances by spd over the cycle length and wraps at 1; e.g. spd 0.5 with a cycle of
		// 4.2 adds about 0.119.
		double oscRate = (spd) / _totalWalkLength;
		_addOsc = oscRate * stepFrac;
		_osc = (_osc + _addOsc) % 1;

		_currWalkDist = _totalWalkLength * _osc;
		if (_currWalkDist > _totalWalkLength) {
			_currWalkDist -= _totalWalkLength;
		}

		if (_currWalkDist < _groundLength) {
			if (Globals.stringsAreEqual( currMode, "air")) { //just hit the ground
				// Touch-down: snap to the end of the swing before the ground slide begins; the hit
				// callback fires only above speed 1.
				setAirCoords( 1, spdFactor );
				if (_onHit != null && spd > 1) {
					_onHit.invokeAndClear();
				}
			}
			currMode = "ground";
			// Bottom-of-circle angle; with the offset from initStride it gives footZ = 0 while
			// grounded.
			double initAng = -(_swingArcRad * 0.5) - (Math.PI*0.5);

			// Moves the planted foot back by spd along the turn direction, then rotates it by -tr
			// so it stays put on the ground as the body turns; with tr = 0 this is just footX -=
			// spd.
			double tpx = footX - Math.cos(tr) * spd;
			double tpy = footY - Math.sin(tr) * spd;
			footX = Math.cos(tr)*tpx + Math.sin(tr)*tpy;
			footY = Math.cos(tr)*tpy - Math.sin(tr)*tpx;

			// Each grounded step recharges the backward momentum carried into the next swing.
			residualMomentum.x = -spd;
			residualOffset.x = 0;

			footZ = Math.sin(initAng) * _swingRadius + _swingOffsetZ;

			footAirProg = 0;
		} else {
			if (Globals.stringsAreEqual( currMode, "ground" )) {
				// Lift-off: remember where the foot left the ground as the swing's start point.
				iFootX = footX;
				iFootY = footY;
			}
			currMode = "air";
			double frac = (_currWalkDist - _groundLength) / _swingArcLength;
			setAirCoords( frac, spdFactor );
			footAirProg = frac;
		}
	}

	private void setAirCoords (double iFrac, double spdFactor)
	{
		// The s-curve eases the horizontal blend, while height follows the raw fraction along the
		// arc: footZ is 0 at both ends and, for groundArcRad 1.25π, about -0.62R·lift at the
		// midpoint.
		double frac = Curves.scurve(iFrac);
		double footCycleAngle = (_swingArcRad * 0.5) - (Math.PI*0.5) - _swingArcRad*iFrac;

		footX = iFootX*(1-frac) + (_groundLength*0.5 + _strideOffsetX)*frac;

		footY = iFootY*(1-frac) + _strideOffsetY*frac;
		footZ = (Math.sin(footCycleAngle) * _swingRadius + _swingOffsetZ) * _legLiftFactor;

		// Backward drift grows by the stored momentum each air step, but its weight (1-iFrac)²
		// fades to zero by touch-down, so the foot trails back just after lift-off before sweeping
		// forward.
		residualOffset.x += residualMomentum.x;
		double reduceFactor = Math.pow(1 - iFrac, 2) * spdFactor;
		footX += residualOffset.x * reduceFactor;
	}

	public double getOsc () { return _osc; }

	public void setOsc (double val)
	{
		_osc = val;
	}

	public void reset ()
	{
		// Places the foot at its rest point on the ground and makes that the next swing's start;
		// phase and mode are left unchanged.
		footX = _strideOffsetX;
		footY = _strideOffsetY;
		footZ = Math.sin(-(_swingArcRad * 0.5) - (Math.PI*0.5)) * _swingRadius + _swingOffsetZ;
		residualOffset.x = 0;
		iFootX = footX;
		iFootY = footY;
	}
}
