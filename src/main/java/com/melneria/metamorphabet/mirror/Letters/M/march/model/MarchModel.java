/*
 * Drives a pair of legs from one shared oscillation value, keeping the two legs half a cycle
 * apart. Configuration calls are forwarded to every leg. The model reports the body's stride
 * height and x from whichever leg is grounded at the moment. It also gathers both edge points of
 * each leg into a single four-point set for rendering or collision.
 */
package com.melneria.metamorphabet.mirror.Letters.M.march.model;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.Letters.M.march.MarchModelLeg;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class MarchModel {
	CustomArray<MarchModelLeg> _legs;
	double _currOsc;
	public MarchModel() {
		if (getClass() == MarchModel.class) {
			this.initializeMarchModel();
		}
	}
	protected void initializeMarchModel() {
		_legs = new CustomArray<MarchModelLeg>();
		int n = 0;
		MarchModelLeg newLeg;
		// Exactly two legs are created; step and getAllToePoints index legs 0 and 1 directly and
		// rely on this count.
		while (n < 2) {
			newLeg = new MarchModelLeg();
			_legs.push(newLeg);
			newLeg.initFromStanding();
			n++;
		}
		_currOsc = 0;
		toePointSet = PointSet.make(4);
	}
	public void initFromStanding() {
		MarchModelLeg currLeg;
		int e = 0;
		int numLegs = _legs.getLength();
		while (e < numLegs) {
			currLeg = _legs.get(e);
			currLeg.initFromStanding();
			e++;
		}
	}
	public void initNormalStride() {
		MarchModelLeg currLeg;
		int e = 0;
		int numLegs = _legs.getLength();
		while (e < numLegs) {
			currLeg = _legs.get(e);
			currLeg.initNormalStride();
			e++;
		}
	}
	public void initReturnToStanding() {
		MarchModelLeg currLeg;
		int e = 0;
		int numLegs = _legs.getLength();
		while (e < numLegs) {
			currLeg = _legs.get(e);
			currLeg.initReturnToStanding();
			e++;
		}
	}
	public void updateLength (double len) {
		MarchModelLeg currLeg;
		int e = 0;
		int numLegs = _legs.getLength();
		while (e < numLegs) {
			currLeg = _legs.get(e);
			currLeg.updateLength(len);
			e++;
		}
	}
	public void updateThickness (double thick) {
		MarchModelLeg currLeg;
		int e = 0;
		int numLegs = _legs.getLength();
		while (e < numLegs) {
			currLeg = _legs.get(e);
			currLeg.updateThickness(thick);
			e++;
		}
	}
	public void step (double oscVal) {
		_currOsc = oscVal;
		MarchModelLeg currLeg;
		int n = 0;
		double walkProg;
		while (n < 2) {
			currLeg = _legs.get(n);
			// Leg 1 is shifted by half a cycle; for example, osc 0.8 gives leg 0 a phase of 0.8
			// (pivoting) and leg 1 a phase of 0.3 (swinging).
			walkProg = (n / 2.0 + _currOsc) % 1.0;
			currLeg.step(walkProg);
			n++;
		}
	}
	public double getOsc() {
		return _currOsc;
	}
	public void setOsc (double val) {
		_currOsc = val;
	}
	public double getLegAngle (int n) {
		return _legs.get(n).getCurrAngle();
	}
	public double getStrideOffsetZ () {
		// Picks leg 0 when the phase fraction is above 0.5 and leg 1 otherwise. This is the leg
		// whose phase lies in its ground-pivot half, so the body rides on the planted foot.
		int n = ((_currOsc % 1.0) > 0.5) ? 0 : 1;
		return (_legs.get(n)).getCurrFootZ();
	}
	public double getStrideX () {
		int n = ((_currOsc % 1.0) > 0.5) ? 0 : 1;
		return (_legs.get(n)).getCurrHeelX();
	}
	PointSet toePointSet;
	public PointSet getAllToePoints () {
		MarchModelLeg currLeg;
		int i;
		for (i = 0; i < 2; i++) {
			currLeg = _legs.get(i);
			for (int p = 0; p < 2; p++) {
				// Slots 0 and 1 hold leg 0's two edges, and slots 2 and 3 hold leg 1's.
				toePointSet.setPoint(i * 2 + p, currLeg.getHeelPoint(p));
			}
		}
		// The same PointSet is returned on every call, so each call overwrites what earlier
		// callers received.
		return toePointSet;
	}
	public void setLegAngleProg (double prog) {
		MarchModelLeg currLeg;
		int e = 0;
		int numLegs = _legs.getLength();
		while (e < numLegs) {
			currLeg = _legs.get(e);
			currLeg.setExtendAngleProg(prog);
			e++;
		}
	}
}
