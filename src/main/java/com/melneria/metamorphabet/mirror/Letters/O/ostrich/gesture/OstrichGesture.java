/*
 * Moves a head pose over a set number of steps, from where it was at reset toward a destination
 * anchor. Each step eases progress with an s-curve and lets the starting velocity fade over the
 * first 15 steps so earlier motion carries over. The destination is backed off by the decaying end
 * velocity so the pose arrives still moving. The result blends a straight path with an arc around
 * a rotation centre by the fraction given to reset, and velocity is the change since the last
 * pose. reset must come before step, which reads _initPos, _initVel and _currPos.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.gesture;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class OstrichGesture {

	ProgCounter _counter;

	private PointAnglePair _destPos;
	private PointAnglePair _destVel;
	private PointAnglePair _currPos;
	private PointAnglePair _currVel;

	PointAnglePair _initPos;
	PointAnglePair _initVel;

	private double _rotationalBlend;

	private PointAnglePair _rotationalWorkPos;
	private PointAnglePair _linearWorkPos;

	PointAnglePair _adjDestVel;
	PointAnglePair _adjDestPos;

	PointAnglePair _adjInitVel;
	PointAnglePair _adjInitPos;


	public OstrichGesture() {}

	public OstrichGesture(PointAnglePair destAnchor, PointAnglePair destVel) {
		// subclasses call the initializer themselves
		if (getClass() == OstrichGesture.class) {
			initializeOstrichGesture(destAnchor, destVel);
		}
	}

	/**
	 * The anchors are kept by reference, so the owner moving destAnchor retargets the gesture
	 * mid-motion.
	 */
	protected void initializeOstrichGesture (PointAnglePair destAnchor, PointAnglePair destVel) {

		_destPos = destAnchor;
		_destVel = destVel;

		_adjInitPos = PointAnglePair.make();
		_adjInitVel = PointAnglePair.make();

		_adjDestPos = PointAnglePair.make();
		_adjDestVel = PointAnglePair.make();

		_linearWorkPos = PointAnglePair.make();
		_rotationalWorkPos = PointAnglePair.make();
		_counter = new ProgCounter(1);
		_rotationalBlend = 0;
	}

	/**
	 * _initPos and _initVel are held as given and read again each step, while _currPos and
	 * _currVel are copies.
	 */
	public void reset (PointAnglePair initPos, PointAnglePair initVel, double totalTime, double rotationalBlendFrac) {
		_initPos = initPos;
		_initVel = initVel;
		_adjInitPos.match(_initPos);


		_currPos = initPos.copy();
		_currVel = initVel.copy();
		_counter.resetWithMaxVal(totalTime);
		_rotationalBlend = rotationalBlendFrac;
	}

	public void step (CGPoint rotationCenter) {

		_counter.step();
		double prog = Curves.scurve(_counter.getProg());

		int numBrakeSteps = 15;
		// Example: at currVal 6, brakeProg is .4, so 60% of the start velocity is added this step.
		// From step 15 on, none is added.
		double brakeProg = Globals.min(1, _counter.currVal/ numBrakeSteps);

		_adjInitVel.match(_initVel);
		_adjInitVel.scale(1 - brakeProg);

		// The offset accumulates across steps, so the start point drifts forward as the old
		// momentum fades.
		_adjInitPos.plus(_adjInitVel);


		_adjDestPos.match(_destPos);
		_adjDestVel.match(_destVel);

		// back the destination off by the decaying end velocity over the remaining steps
		int numStepsLeft = Globals.min(numBrakeSteps, (int)(_counter.maxVal - _counter.currVal));
		// The scale compounds each pass (1, 14/15, 13/15 …), so each subtraction is smaller. With
		// no steps left the destination is the anchor itself.
		for (int n = 0; n < numStepsLeft; n++) {
			_adjDestVel.scale(1 - (double)n/ numBrakeSteps);
			_adjDestPos.minus(_adjDestVel);
		}


		// This is a copy because _currPos is overwritten in place by the blend at 455.
		PointAnglePair lastPos = _currPos.copy();


		PointAnglePair.blend(_adjInitPos, _adjDestPos, _linearWorkPos, prog);

		double initRad = Point2d.distanceBetween(_adjInitPos.pt, rotationCenter);
		double initAng = Globals.getAngleBetweenPoints(_adjInitPos.pt, rotationCenter);
		double destRad = Point2d.distanceBetween(_adjDestPos.pt, rotationCenter);
		double destAng = Globals.getAngleBetweenPoints(_adjDestPos.pt, rotationCenter);
		double blendedAng = Globals.blendAngles(initAng, destAng, prog);
		double blendedRad = Globals.blendFloats(initRad, destRad, prog);
		// The radius gets up to half its gap to the larger of the two end radii, shaped by
		// scurve(2*prog). This makes the arc bow outward instead of cutting inside.
		blendedRad += (Globals.max(initRad, destRad) - blendedRad)/2 * Curves.scurve(2*prog);

		_rotationalWorkPos.pt = Point2d.match(_rotationalWorkPos.pt, Point2d.getTempPoint(rotationCenter.x + blendedRad*Math.cos(blendedAng), rotationCenter.y + blendedRad*Math.sin(blendedAng)));
		_rotationalWorkPos.ang = Globals.blendAngles(_adjInitPos.ang, _adjDestPos.ang, prog);


		// A blend of 0 is the straight path and 1 is the full arc.
		PointAnglePair.blend(_linearWorkPos, _rotationalWorkPos, _currPos, _rotationalBlend);


		PointAnglePair.subtract(_currPos, lastPos, _currVel);

	}


	public PointAnglePair getPos() {
		return _currPos;
	}
	public PointAnglePair getVel() {
		return _currVel;
	}

	public boolean isComplete() {
		return _counter.getIsComplete();
	}

	public void setProg(double val) {
		_counter.setProg(val);
	}

	public double getProg() {
		return _counter.getProg();
	}

	public void brakeVel(double val) {
		_currVel.scale(val);
	}

}
