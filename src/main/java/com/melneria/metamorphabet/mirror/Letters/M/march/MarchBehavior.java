/*
 * Turns touch input, stepped once per frame, into walk progress, leg angles, lean and a tumble
 * offset for the marching letter. Before the first step, touching raises a leg through a soft
 * counter and releasing or an ending stride lowers it. Once the leg is fully raised while touched,
 * the behavior waits, and releasing starts a march whose progress follows a normalized curve until
 * the pace counter completes. Completion sets an ending stride, which hands control back to the
 * lifting phase. Each step feeds walk progress to MarchModel and its toe points to TumbleModel, so
 * every getter reflects the last step call; getTumbleOffset is null before the first one.
 */
package com.melneria.metamorphabet.mirror.Letters.M.march;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.M.march.model.MarchModel;
import com.melneria.metamorphabet.mirror.Letters.M.march.model.TumbleModel;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.counters.SoftCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class MarchBehavior {

	/**
	 * Walk progress from 0 to this value covers lifting the leg; marching begins from it.
	 */
	private static final double LEG_LIFT_PROG = .25;

	int _cycleCount;

	int numStepPerCycle;

	PointAnglePair _offsetAngAndPos;

	boolean _isMarching;
	boolean _firstStepTaken;
	boolean _isEndingStride;
	double _walkProg;
	double _leanAngle;

	SoftCounter _legLiftCounter;
	ProgCounter _walkPaceStrength;

	double _initialLegLiftProg;

	double offsetTip;
	double offsetX;

	ProgCounter _tumbleStrengthCounter;

	private ProgCounter _legAngleCounter;

	MarchModel marchModel;
	TumbleModel tumbleModel;

	BezierPath marchProgCurve;

	public MarchBehavior () {
		if (getClass() == MarchBehavior.class) {
			this.initializeMarchBehavior();
		}
	}

	protected void initializeMarchBehavior () {

		marchModel = new MarchModel();
		tumbleModel = new TumbleModel();

		_legLiftCounter = new SoftCounter(30, .15, .9);

		_tumbleStrengthCounter = new ProgCounter(90);

		_walkPaceStrength = new ProgCounter(500);

		numStepPerCycle = 6;

		_cycleCount = 0;
		_walkProg = 0;

		_initialLegLiftProg = 0;

		marchProgCurve = DataManager.getBezierGroup("M_marchWalk").getPath("walkProg");
		marchProgCurve.zeroPoints();
		// Scales the curve so its last point becomes (1, 1); a last point at (250, 80) divides x
		// by 250 and y by 80, so it must be nonzero on both axes.
		marchProgCurve.scalePointsX(1 / marchProgCurve.getPoint(marchProgCurve.numPoints - 1).x);
		marchProgCurve.scalePointsY(1 / marchProgCurve.getPoint(marchProgCurve.numPoints - 1).y);

		_legAngleCounter = new ProgCounter(120);

	}

	public void step (boolean isTouched) {

		boolean doTumble = false;

		double lastWalkProg = _walkProg;

		if (!_firstStepTaken) {

			if (isTouched && !_isEndingStride) {
				_legLiftCounter.step(1);
			} else {
				// Both branches lower the leg at half the raising rate.
				if (_isEndingStride) {
					_legLiftCounter.step(-.5);
				} else {
					_legLiftCounter.step(-.5);
				}
			}
			double legLiftFrac = _legLiftCounter.getProg();
			// Holds the highest lift fraction reached, capped at 1; step never lowers it.
			_initialLegLiftProg = Globals.min(1, Globals.max(_initialLegLiftProg, legLiftFrac));

			// During lifting, walk progress stays between 0 and LEG_LIFT_PROG, with an extra
			// ease-out while raising.
			_walkProg = ((_isEndingStride ? Curves.scurve(legLiftFrac) : Curves.scurve(Curves.easeOut(legLiftFrac))) * LEG_LIFT_PROG);

			boolean isLifted = _legLiftCounter.getIsComplete() && isTouched;

			// Mutes the rolling sound once the leg is up or the stride is ending.
			if (isLifted || _isEndingStride) {
				legLiftFrac = 0;
			}
			Globals.rollingSound("march.leg.raising", legLiftFrac);

			if (isLifted) {
				_firstStepTaken = true;
				_legLiftCounter.reset();
				// Reset followed by setProg(1) leaves the counter reading a fully raised leg for
				// the next lowering.
				_legLiftCounter.setProg(1);
				_isMarching = false;
				_walkPaceStrength.reset();

				Globals.fireSound("march.leg.raised");

			} else if (_legLiftCounter.currVal == 0) {

				// The leg is back down, so the model restarts from standing and the ending stride
				// is cleared.
				marchModel.initFromStanding();

				_isEndingStride = false;
			}

			if (!_isEndingStride && _legLiftCounter.currVal > 0) {
				doTumble = true;
			} else {
				doTumble = false;
			}

		} else if (_isMarching) {

			_legAngleCounter.step();
			marchModel.setLegAngleProg(_legAngleCounter.getProg());

			_walkPaceStrength.step();

			// With the curve normalized, walk progress runs from 0.25 to 6.25 as pace goes from 0
			// to 1.
			_walkProg = LEG_LIFT_PROG + marchProgCurve.getYForX(_walkPaceStrength.getProg()) * numStepPerCycle;

			if (_walkPaceStrength.getIsComplete()) {

				// Control returns to the lifting branch, where the ending stride lowers the leg
				// from 1 regardless of touch.
				_firstStepTaken = false;
				_isEndingStride = true;

				marchModel.initReturnToStanding();
			}

			doTumble = false;

		} else {
			// Waiting with the leg raised: release starts a march and counts a cycle, while
			// holding keeps tumbling.
			if (!isTouched) {
				_isMarching = true;
				_cycleCount++;
			} else {
				doTumble = true;
			}
		}

		marchModel.step(_walkProg);

		int numSteps = 10;

		CGPoint centerPoint = Point2d.getTempPoint(0, 180);

		if (doTumble) {
			// Tumble strength snaps to full while tumbling and decays otherwise.
			_tumbleStrengthCounter.setProg(1);
		} else {
			_tumbleStrengthCounter.step(-1);
		}

		double tumbleThrottle = Curves.zenoEaseOut(Math.sqrt(_tumbleStrengthCounter.getProg()));

		PointSet toePoints = marchModel.getAllToePoints();

		// Ten substeps of 0.1 each; only the last result is kept.
		for (int n = 0; n < numSteps; n++) {
			_offsetAngAndPos = tumbleModel.step(toePoints, 1.0 / numSteps, centerPoint, tumbleThrottle);
		}
		offsetTip = _offsetAngAndPos.ang;
		offsetX = _offsetAngAndPos.pt.x;


		// Lean is exactly PI/2 with no lift and gains up to PI/8 from the model's oscillation, at
		// full weight once lift passes half.
		_leanAngle = Math.PI / 2 + Math.PI / 8 * Curves.easeOut(Curves.scurve(marchModel.getOsc() * 4 + .25)) * Curves.scurve(Globals.min(1, _legLiftCounter.getProg() * 2));

		// a step sound fires each time the doubled walk progress wraps around
		if ((_walkProg * 2 % 1 < lastWalkProg * 2 % 1) && !_isEndingStride && _firstStepTaken) {
			// The doubled progress wraps at each half unit, so moving from 0.49 to 0.51 gives 0.98
			// then 0.02 and fires once.
			Globals.fireSoundWithVol("march.step", 1);
		}

	}

	public double getInitialLegLiftProg () {
		return _initialLegLiftProg;
	}

	public void setThickness (double thickness) {
		// The model receives half the thickness.
		marchModel.updateThickness(thickness / 2);
	}

	public boolean isStill () {
		// Still only when no step is under way and the lift counter is at zero.
		return !_firstStepTaken && _legLiftCounter.currVal == 0;
	}

	public int numWalkCyclesBegun () {
		return _cycleCount;
	}

	public FloatArray getLegAngles () {
		// Builds a new two-element array on every call.
		return new FloatArray(marchModel.getLegAngle(0), marchModel.getLegAngle(1));
	}

	public double getLeanAngle () {
		return _leanAngle;
	}

	public PointAnglePair getTumbleOffset () {
		return _offsetAngAndPos;
	}

	public void updateLegLength (double legLength) {
		marchModel.updateLength(legLength);
	}


}
