/*
 * Simulates a lid that falls, bounces and spins about its centre above a floor height, one frame
 * per call. step applies gravity, bounces off the floor at half speed and keeps either end of the
 * lid from passing below it. stepDrag instead follows a height supplied by the caller and turns
 * the vertical acceleration into spin. The owner reads getZ and getRote, can add random kicks
 * through setTurbulence, and uses lockDown to snap the lid flat on the floor.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kettle;

import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.util.Curves;

public class LidDropModel {

	public static final double grav = -0.5;
	private static final double _bounceFactor = 0.5;
	private double spinVel, rote, length, zVal, vel, _floor;
	public LidDropModel() {}
	public LidDropModel(double lngth, double initZ, double initVel, double initSpinVel) {
		if (getClass() == LidDropModel.class) initializeLidDropModel(lngth, initZ, initVel, initSpinVel);
	}
	protected void initializeLidDropModel(double lngth, double initZ, double initVel, double initSpinVel) {
		length = lngth;
		zVal = initZ;
		vel = initVel;
		spinVel = initSpinVel;
		
		rote = 0;
		_floor = 0;
	}
	public boolean step() {
		
		vel += grav;
		zVal += vel;
		spinVel *= .97;
		rote += spinVel;
		
		boolean didBounce = false;
		if (zVal < _floor) {
			// The depth below the floor is reflected and halved: with floor 0, z -4 becomes 2 and
			// a velocity of -6 becomes 3.
			zVal = _floor + (_floor - zVal) * LidDropModel._bounceFactor;
			vel *= 0 - LidDropModel._bounceFactor;
			didBounce = true;
		}
		// keep both ends of the lid above the floor
		for (int n = 0; n < 2; n ++) {
			int i = n == 0 ? 1 : -1;
			double tipHeight = Point2d.getTempPoint(i * length * Math.cos(rote), 
																							zVal + i * length * Math.sin(rote)).y;
			
			if (tipHeight < _floor) {
				// Sets rote to the angle at which this tip rests exactly on the floor, and sets
				// spin to the size of that correction.
				double minRote = Math.asin((0 - zVal + _floor) / length * i);
				spinVel = ShortCuts.getAngleDiff(minRote, rote);
				rote = minRote;
				
			}
		}
		
		return didBounce;
	}
	public double getZ() {
		return zVal;
	}
	public double getRote() {
		return rote;
	}
	public boolean stepDrag(double z) {
		boolean didBounce = false;
		if (z < _floor) {
			zVal = _floor;
			vel = 0;
			spinVel = 0;
			rote = 0;
			didBounce = true;
		} else {
			double newVel = z - zVal;
			double accel = newVel - vel;
			vel = newVel;
			// Drag acceleration tips the lid, the rote/30 term pulls rote back toward 0, and the
			// .95 factor damps the swing.
			spinVel += accel / 500;
			spinVel += 0 - rote / 30;
			spinVel *= .95;
			rote += spinVel;
			
			zVal = z;
		}
		return didBounce;
	}
	public double getVel() {
		return vel;
	}
	public void setFloor(double val) {
		_floor = val;
	}
	public double getAltitude() {
		return zVal - _floor;
	}
	public void setTurbulence(double frac) {
		// The turbulence weight comes from altitude: the value passed to easeIn is 1 on the floor
		// and 0 at an altitude of 120 or more.
		double altFactor = Curves.easeIn(1 - Math.min(1, getAltitude() / 120));
		vel += Math.random() * 1.2 * frac * altFactor;
		spinVel += (Math.random() - .5) * 2 * .01 * frac;
	}
	public boolean isSettled() {
		return Math.abs(getAltitude()) < 1;
	}
	public void lockDown() {
		vel = 0;
		zVal = _floor;
		spinVel = 0;
		rote = 0;
	}
}
