/*
 * Drives a two-leg walk by stepping a pair of LegModel2D instances, kept half a cycle apart, with
 * the same speed. step advances both legs and reports whether either touched down. It clears each
 * leg's flag so each landing is reported once. The other methods read per-leg foot position and
 * phase progress, or derive bob and sway waves from the first leg's phase.
 */
package com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel2D;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point2d;

public class WalkModel2D {

	private CustomArray<LegModel2D> walkLegs;

	protected void initializeWalkModel2D(double scl, double initOsc, double groundDist, double maxLiftZ, double airStrideRatio, double residualMomentumFactor) {

		// Both legs share dimensions scaled by scl; the second starts half a cycle later, so
		// initOsc 0.7 gives it 0.2.
		walkLegs = new CustomArray<LegModel2D>(new LegModel2D[]{
			new LegModel2D(groundDist*scl,maxLiftZ*scl, airStrideRatio, initOsc, residualMomentumFactor),
			new LegModel2D(groundDist*scl,maxLiftZ*scl, airStrideRatio, (.5 + initOsc) % 1, residualMomentumFactor)
		});

	}


	public WalkModel2D() {

	}

	public WalkModel2D(double scl, double initOsc, double groundDist, double maxLiftZ, double airStrideRatio, double residualMomentumFactor) {
		if (getClass() == WalkModel2D.class) {
			initializeWalkModel2D(scl, initOsc, groundDist, maxLiftZ, airStrideRatio, residualMomentumFactor);
		}
	}


	/**
	 * Keeps the half-cycle offset between the legs; setOsc leaves each leg's walk distance
	 * unchanged until its next step.
	 */
	public void setOscillation(double val) {
		walkLegs.get(0).setOsc(val);
		walkLegs.get(1).setOsc((.5+val) % 1);
	}


	public void setMetrics(double r) {

	}

	public void setStrideFactor(double val) {
		walkLegs.get(0).setStrideFactor(val);
		walkLegs.get(1).setStrideFactor(val);
	}


	public boolean step(double spd) {

		boolean newStep = false;
		int legCount = walkLegs.getLength();

		for (int i = 0; i < legCount; i++) {
			LegModel2D legObj = walkLegs.get(i);
			legObj.step(spd);
			// OR-accumulates touchdowns across legs, then clears each flag so one landing is not
			// reported again on the next step.
			newStep = ((newStep || legObj.newStepFlag) ? true : false);
			legObj.newStepFlag = false;
		}
		return newStep;

	}


	public CGPoint getFootCoords(int indx) {
		LegModel2D leg = walkLegs.get(indx);
		// x is the foot's position along the walk line, and y is its lift value footZ.
		return Point2d.getTempPoint(leg.footX,leg.footZ);
	}

	public double getFootTip(int indx) {
		LegModel2D leg = walkLegs.get(indx);
		return leg.footTip;
	}

	public double getAirProg(int indx) {
		LegModel2D leg = walkLegs.get(indx);
		return leg.getAirProg();
	}

	public double getGroundProg(int indx) {
		LegModel2D leg = walkLegs.get(indx);
		return leg.getGroundProg();
	}

	public double getOsc() {return walkLegs.get(0).getOsc();}
	public double getBobOsc() {
		return getBobOsc(.5);
	}
	public double getBobOsc(double offset) {
		// Bob runs at twice the walk-cycle rate, one wave per leg step.
		return Math.sin((walkLegs.get(0).getOsc() + offset)*2 * 2 * Math.PI);
	}
	public double getYSwayOsc() {
		// Sway runs once per cycle and peaks when the first leg's phase is 0.
		return Math.sin((walkLegs.get(0).getOsc() + .25)*Math.PI * 2);
	}

	public void reverseDir() {
		int legCount = walkLegs.getLength();
		for (int i = 0; i < legCount; i++) {
			LegModel2D legObj = walkLegs.get(i);
			legObj.reverseDir();
		}
	}

	public LegModel2D getLegModel(int n) {
		return walkLegs.get(n);
	}

}
