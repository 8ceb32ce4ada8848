/*
 * Animates one marching leg as an angle that cycles through a phase value from 0 to 1. In the
 * lower part of the phase the leg is off the ground: it is shortened, swings out to extendAngle,
 * then swings back to the contact angle. In the upper part it pivots on the ground, sliding the
 * foot's x position from the last contact spot to the pickup spot. The init methods set where the
 * next cycle starts and ends. updateLength and updateThickness must run before step, since the
 * geometry depends on length and heel width.
 */
package com.melneria.metamorphabet.mirror.Letters.M.march;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;

public class MarchModelLeg {
	private static final boolean TRACE_FLAG = false;
	private static final double MARCH_PICKUP_ANGLE = 1.0471975511965979;
	private static final double MARCH_CONTACT_ANGLE = 2.0943951023931953;

	double currAngle;
	double _straightLegLength;
	double _adjustedLegLength;
	double _distToToe;
	double _heelWidth;
	double contactX;
	double destPickupAngle;
	double destContactAngle;
	double extendAngle;
	/**
	 * lastPickupAngle and lastContactAngle hand each phase's end angle to the next phase; both
	 * start at 0.5π when starting from standing.
	 */
	double lastPickupAngle;
	double lastContactAngle;
	/**
	 * Both cutoffs are 0.5, so the swing-out phase runs 0 to 0.25, the swing-back phase 0.25 to
	 * 0.5, and the ground pivot 0.5 to 1.
	 */
	double swingModeCutoff;
	double swingBackCutoff;
	/**
	 * The constructor runs the initializer only for this exact class, so a subclass must call
	 * initializeMarchModelLeg itself.
	 */
	public MarchModelLeg() {
		if (getClass() == MarchModelLeg.class) {
			this.initializeMarchModelLeg();
		}
	}
	protected void initializeMarchModelLeg() {
		swingModeCutoff = 0.5;
		swingBackCutoff = 0.5;
		setExtendAngleProg(0);
	}
	private static final double LEG_WITHDRAW_FRAC = 0.1;
	public void setExtendAngleProg (double prog) {
		// The s-curve of prog picks a point between the two fixed angles; adding 0.5π puts the
		// result in the same frame as the contact and pickup angles.
		extendAngle = Globals.blendFloats(1.2566370614359172, 1.7951958020513104, Curves.scurve(prog)) + Math.PI * 0.5;
	}
	public void initFromStanding () {
		destPickupAngle = MARCH_PICKUP_ANGLE;
		destContactAngle = MARCH_CONTACT_ANGLE;
		lastPickupAngle = 0.5 * Math.PI;
		lastContactAngle = 0.5 * Math.PI;
	}
	public void initReturnToStanding () {
		destPickupAngle = 0.5 * Math.PI;
		destContactAngle = 0.5 * Math.PI;
		lastPickupAngle = 0.5 * Math.PI;
		lastContactAngle = 0.5 * Math.PI;
	}
	public void initNormalStride () {
		destPickupAngle = MARCH_PICKUP_ANGLE;
		destContactAngle = MARCH_CONTACT_ANGLE;
		lastPickupAngle = MARCH_PICKUP_ANGLE;
		lastContactAngle = MARCH_CONTACT_ANGLE;
	}
	public void updateLength (double len) {
		_straightLegLength = len;
		_adjustedLegLength = len;
		_distToToe = Globals.pyt(len, _heelWidth);
		contactX = getHeelXForAngle(destContactAngle);
	}
	public void updateThickness (double thick) {
		_heelWidth = thick;
		_distToToe = Globals.pyt(_straightLegLength, thick);
		contactX = getHeelXForAngle(destContactAngle);
	}
	public void step (double oscVal) {
		double subOsc, subSubFrac;
		if (oscVal < swingModeCutoff) {
			subOsc = oscVal / swingModeCutoff;
			if (subOsc < swingBackCutoff) {
				subSubFrac = subOsc / swingBackCutoff;
				// The term 1-|2f-1| is a tent that is 0 at both ends of a half-swing and 1 at its
				// middle, so the leg is shortened by at most LEG_WITHDRAW_FRAC near mid-swing; for
				// example, f=0.8 gives a tent value of 0.4.
				_adjustedLegLength = _straightLegLength * (1 - Curves.easeOut(1 - Math.abs(2 * subSubFrac - 1.0)) * LEG_WITHDRAW_FRAC);
				setSwingOut(subSubFrac);
			} else {
				subSubFrac = (subOsc - swingBackCutoff) / (1.0 - swingBackCutoff);
				_adjustedLegLength = _straightLegLength * (1 - Curves.easeOut(1 - Math.abs(2 * subSubFrac - 1.0)) * LEG_WITHDRAW_FRAC);
				setSwingBack(subSubFrac);
			}
		} else {
			_adjustedLegLength = _straightLegLength;
			// oscVal 0.75 maps to pivot fraction 0.5, so the foot is halfway along its ground
			// travel.
			setPivot((oscVal - swingModeCutoff) / (1.0 - swingModeCutoff));
			//pivot behavior
		}
	}
	private void setSwingOut (double frac) {
		// Averages two ease-out curves of the same s-curved fraction, which shapes how the swing
		// speeds up and settles.
		double swingOutProg = (Curves.quadEaseOut(Curves.scurve(frac)) + Curves.zenoEaseOut(Curves.scurve(frac))) * 0.5;
		currAngle = lastPickupAngle * (1.0 - swingOutProg) + extendAngle * swingOutProg;
	}
	private void setSwingBack (double frac) {
		double swingBackProg = Curves.quadEaseIn(frac);
		currAngle = extendAngle * (1.0 - swingBackProg) + destContactAngle * swingBackProg;
		// Records the landing angle so the following pivot measures its walk from there.
		lastContactAngle = destContactAngle;
	}
	private void setPivot (double frac) {
		//get current foot locs
		double initWalkX = getFootXForAngle(lastContactAngle);
		// The distance is taken as an absolute value, so the foot always moves toward larger x
		// from its contact position.
		double totalWalkDist = Math.abs(getFootXForAngle(destPickupAngle) - getFootXForAngle(lastContactAngle));
		
		double currX = initWalkX + totalWalkDist * frac;
		
		// Math.acos returns an angle in [0, π], which matches the frame used by cos in
		// getFootXForAngle.
		currAngle = getAngleForFootX(currX);
		//update last pickup angle:
		lastPickupAngle = destPickupAngle;
	}
	private double getFootXForAngle (double ang) {
		return Math.cos(ang) * _straightLegLength;
	}
	private double getAngleForFootX (double xDist) {
		return Math.acos(xDist / _distToToe);
	}
	private double getHeelXForAngle (double ang) {
		// The heel lies behind the leg line by heelWidth, which shifts x back by |sin| of the
		// angle times that width.
		return Math.cos(ang) * _straightLegLength - Math.abs(Math.sin(ang) * _heelWidth);
	}
	private double getAngleForHeelX (double xDist) {
		//using distance to toe to normalize for position
		return Math.acos(xDist / _distToToe) - Math.atan2(_heelWidth, _straightLegLength);
	}
	private double getHeelZForAngle (double ang) {
		return Math.sin(ang) * _straightLegLength + Math.abs(Math.cos(ang) * _heelWidth);
	}
	public double getCurrAngle () { return currAngle; }
	public double getCurrFootZ () { return getHeelZForAngle(currAngle); }
	public double getCurrHeelX () { return getHeelXForAngle(currAngle); }
	public CGPoint getHeelPoint (int p) {
		double footX = Math.cos(currAngle) * _adjustedLegLength;
		double toeX = -Math.sin(currAngle) * _heelWidth;
		double footZ = Math.sin(currAngle) * _adjustedLegLength;
		double toeZ = Math.cos(currAngle) * _heelWidth;
		// p == 0 gives the edge on one side of the leg, and any other p gives the edge on the
		// other side. Each edge sits heelWidth off the leg line at the adjusted length, so the
		// shortening during a swing shows up here.
		int e = (p == 0) ? -1 : 1;
		return Point2d.getTempPoint(footX + toeX * e, footZ + toeZ * e);
	}
}
