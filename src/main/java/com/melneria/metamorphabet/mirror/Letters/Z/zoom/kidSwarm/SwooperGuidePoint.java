/*
 * Produces a wandering target point in 3D. Init picks random phases and rates. Each step advances
 * three oscillators, which drive the orbit radius, the angular speed and the altitude. update()
 * then turns the polar radius and angle into x and y and computes z from the altitude phase. The
 * no-argument constructor leaves pos null, so the init path must run before step or update.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.util.Curves;

public class SwooperGuidePoint {
	
	public Point3d pos;
	
	double _guidePointAng;
	double _guidePointRad;
	private double _radOsc;
	private double _radOscRate;
	private double _radRangeMin, _radRangeMax;
	private double _zOffset;
	private double _zRange;
	private double _altitudeOsc;
	private double _altitudeOscRate;
	private double _velOsc;
	private double _velOscRate;
	double _guidePointVel;

	public SwooperGuidePoint() {

	}
	public SwooperGuidePoint(double rangeScl, double guideRadMax, double zOffset) {
		if (getClass() == SwooperGuidePoint.class) {
			initializeSwooperGuidePoint(rangeScl, guideRadMax, zOffset);
		}
	}
	
	/**
	 * With rangeScl 0.9 and guideRadMax 450, the radius moves between 90 and 405. Every oscillator
	 * rate lies between 0.0005 and 0.002 per step, so the phases drift slowly.
	 */
	protected void initializeSwooperGuidePoint(double rangeScl, double guideRadMax, double zOffset) {
		_zOffset = zOffset;
		_radRangeMin = 100 * rangeScl;
		_radRangeMax = guideRadMax * rangeScl;
		_radOsc = Math.random() * 2;
		_velOsc = Math.random() * 2;
		_altitudeOsc = Math.random() * 2;
		_altitudeOscRate = Globals.blendFloats(0.0005, 0.002, Math.random());
		_radOscRate = Globals.blendFloats(0.0005, 0.002, Math.random());
		_velOscRate = Globals.blendFloats(0.0005, 0.002, Math.random());
		_guidePointAng = Math.PI * 2 * Math.random();
		// pos must exist before step(), because update() writes its fields.
		pos = Point3d.match(pos, Point3d.getTempPoint());
		step();
	}
	public void step() {
		_radOsc += _radOscRate;
		_velOsc += _velOscRate;
		_altitudeOsc += _altitudeOscRate;
		_guidePointRad = Globals.blendFloats(_radRangeMin, _radRangeMax, Curves.scurve(_radOsc));
		// The altitude half-range follows the current radius, so wider orbits also swing higher
		// and lower.
		_zRange = _guidePointRad * 3/4;
		// The phase goes through scurve twice before setting a speed between -0.01 and 0.01
		// radians per step, so the point can slow down and reverse its orbit.
		_guidePointVel = Globals.blendFloats(-0.01, 0.01, Curves.scurve(Curves.scurve(_velOsc)));
		_guidePointAng += _guidePointVel;
		
		update();
	}
	public void update() {
		CGPoint guidePt2d = Point2d.makeWithLengthAndAng(_guidePointRad, _guidePointAng);
		pos.x = guidePt2d.x;
		pos.y = guidePt2d.y;
		// An s-curve value of 0 gives zOffset - zRange and 1 gives zOffset + zRange. At radius 400
		// that is zOffset-300 to zOffset+300.
		pos.z = -_zRange + Curves.scurve(_altitudeOsc) * _zRange * 2 + _zOffset;
	}

}
