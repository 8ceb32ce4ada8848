/*
 * Simulates one leg's walk cycle in 2D as a phase in [0,1] mapped onto a loop of ground distance
 * followed by air distance. While grounded, the foot slides back by the step speed. While
 * airborne, it follows an S-curve between its lift-off x and an edge of the ground span, lifted by
 * a sine arc. A direction change mid-air recomputes the curve's start so the foot carries on from
 * where it is. After lift-off, the last ground velocity feeds an offset into the foot's x that
 * shrinks as a counter reset at lift-off advances.
 */
package com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel2D;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class LegModel2D {

	double _baseGroundDist;
	private double _groundDist;

	/**
	 * Cycle phase, wrapped into [0,1] by step; phases below _groundDist/_totalWalkLength are on
	 * the ground.
	 */
	private double _osc;
	private double _addOsc;
	private double _currWalkDist;
	private double _totalWalkLength;

	private double _airDist;
	private double _airStrideRatio;
	private double _maxLiftZ;
	private double _baseMaxLiftZ; //for use when modulating stride length

	private double _strideFactor;
	private double _residualMomentumFactor;

	public double footX;
	public double footZ;
	public double iFootX;
	private String currMode;
	public double footTip; //in air
	public int walkDir;
	public boolean doTrace;
	public boolean newStepFlag;

	private CGPoint residualMomentum;
	private CGPoint residualOffset;

	private ProgCounter residualVelCounter;

	/**
	 * setStrideFactor derives _currWalkDist from initFrac, so it must run before the ground/air
	 * placement below.
	 */
	protected void initializeLegModel2D(double groundDist, double maxLiftZ, double airStrideRatio, double initFrac, double residualMomentumFactor) {
		footX = 0;
		footZ = 0;

		_strideFactor = 1;
		_baseGroundDist = groundDist;
		_baseMaxLiftZ = maxLiftZ;
		_airStrideRatio = airStrideRatio;

		_osc = initFrac;
		_residualMomentumFactor = residualMomentumFactor;
		setStrideFactor(1);

		residualVelCounter = new ProgCounter(30);


		// Example: groundDist 10 and airStrideRatio 0.5 give a 15-unit loop; initFrac 0.4 gives
		// walk distance 6, frac 0.6, and footX 5 - 6 = -1.
		if (_currWalkDist < _groundDist) { //init is on ground
			double frac = _currWalkDist / _groundDist;
			footX = _groundDist/2 - _groundDist * frac;
		} else { //init is in air
			iFootX = -_groundDist / 2;
			double frac = (_currWalkDist - _groundDist) / _airDist;
			setAirCoords(frac);
		}

		footZ = 0;
		residualMomentum = Point2d.match(residualMomentum, Point2d.getTempPoint());
		residualOffset = Point2d.match(residualOffset, Point2d.getTempPoint());
	}

	public LegModel2D() {

	}

	public LegModel2D(double groundDist, double maxLiftZ, double airStrideRatio, double initFrac, double residualMomentumFactor) {
		if (getClass() == LegModel2D.class) {
			initializeLegModel2D(groundDist, maxLiftZ, airStrideRatio, initFrac, residualMomentumFactor);
		}
	}


	/**
	 * Scales ground span and lift height by val, then recomputes the loop length and walk distance
	 * from the unchanged phase, so the leg keeps its place in the cycle.
	 */
	public void setStrideFactor(double val) {
		_strideFactor = val;
		_groundDist = _baseGroundDist * val;
		_maxLiftZ = _baseMaxLiftZ * val;
		_airDist = _groundDist * _airStrideRatio;
		_totalWalkLength = _groundDist + _airDist;
		_currWalkDist = _totalWalkLength * _osc;
	}


	public void setMaxLiftZ(double val) {
		_baseMaxLiftZ = val;
		_maxLiftZ = _strideFactor * val;
	}

	public void step(double spd) {
		// Phase advance is speed over loop length; for example, spd 1.5 on a 15-unit loop adds
		// 0.1, and negative speed runs the cycle backward.
		_addOsc = spd / _totalWalkLength;
		_osc += _addOsc;
		while (_osc > 1) {
			_osc -= 1;
		}
		while (_osc < 0) {
			_osc += 1;
		}
		_currWalkDist = _totalWalkLength * _osc;
		while (_currWalkDist > _totalWalkLength) {
			_currWalkDist -= _totalWalkLength;
		}
		while (_currWalkDist < 0) {
			_currWalkDist += _totalWalkLength;
		}

		int newWalkDir = (spd >= 0) ? 1 : -1;

		// walkDir starts at 0, so the first step always enters here; when turning mid-air, iFootX
		// is solved so the curve for the new direction passes through the current footX at the
		// current progress.
		if (walkDir != newWalkDir) { //time to turn around
			if (Globals.stringsAreEqual(currMode,"air")) {
				double progFrac = (_currWalkDist - _groundDist) / _airDist;
				double scaledFrac = Curves.scurve(progFrac);
				if (newWalkDir == 1) {
					if (progFrac == 1) {
						iFootX = footX;
					} else {
						double newEndX = _groundDist/2;
						double distToGo = footX - newEndX;
						iFootX = distToGo / (1 - scaledFrac) + newEndX;
					}
				} else {
					if (progFrac == 0) {
						iFootX = footX;
					} else {
						double newEndX = -_groundDist/2;
						double distToGo = footX - newEndX;
						iFootX = distToGo / (scaledFrac) + newEndX;
					}
				}
			}
			walkDir = newWalkDir;
		}




		// On touchdown, end the air curve for the current direction, clear lift and tip, and raise
		// newStepFlag; the foot then slides back by spd, and -spd is stored as momentum for the
		// next lift-off.
		if (_currWalkDist < _groundDist) {
			if (Globals.stringsAreEqual(currMode,"air")) {
				setAirCoords(walkDir == 1 ? 1 : 0);
				footZ = 0;
				footTip = 0;
				residualOffset.x = 0;
				newStepFlag = true;
			}
			currMode = "ground";
			footX -= spd;
			residualMomentum.x = -spd;
		} else {
			// At lift-off, the arc starts from the foot's last ground x and the momentum counter
			// restarts.
			if (Globals.stringsAreEqual(currMode,"ground")) {
				iFootX = footX;
				residualVelCounter.reset();
			}
			currMode = "air";
			double frac = (_currWalkDist - _groundDist) / _airDist;
			setAirCoords(frac);

			// One full sine wave over the air phase: positive in the first half, negative in the
			// second.
			footTip = Math.sin(Math.PI * frac * 2);

			residualVelCounter.step();

			// Each air frame adds the carried momentum to the offset and then scales it by (1 -
			// counter progress), so its effect on footX fades as the counter advances.
			if (_residualMomentumFactor > 0) {
				double offsetFrac = residualVelCounter.getProg();
				residualOffset.x += residualMomentum.x * _strideFactor * _residualMomentumFactor;
				residualOffset.x *= 1 - offsetFrac;
				footX += residualOffset.x;
			}

		}

	}

	/**
	 * Blends x with an S-curve of iFrac, from iFootX to the front edge when walkDir is 1,
	 * otherwise from the rear edge to iFootX. Height is a negated sine hump that peaks in
	 * magnitude at _maxLiftZ when iFrac is 0.5.
	 */
	private void setAirCoords(double iFrac) {

		double frac = Curves.scurve(iFrac);
		double xA;
		if (walkDir == 1) {
			xA = iFootX;
		} else {
			xA = -_groundDist/2;
		}
		footX = xA *(1 - frac) +  ((walkDir == 1) ? _groundDist/2 : iFootX) * frac;
		footZ = -(Math.sin(Math.abs(iFrac) * Math.PI) * _maxLiftZ);

	}

	public double getOsc() {
		return _osc;
	}

	public void setOsc(double val) {
		_osc = val;
	}


	public void reverseDir() { //no-op

	}


	/**
	 * Progress within the current phase; the phase the leg is not in reports 0.
	 */
	public double getAirProg() {
		return (Globals.stringsAreEqual(currMode,"ground")) ? 0 : (_currWalkDist - _groundDist) / _airDist;
	}

	public double getGroundProg() {
		return (Globals.stringsAreEqual(currMode,"air")) ? 0 : _currWalkDist / _groundDist;
	}
	public double getGroundDist() {return _groundDist;}


}
