/*
 * Tracks a count between 0 and maxVal that steps by signed amounts and is clamped to the range. It
 * reads back as a raw count or as a fraction of maxVal. stepCheck, booStep and
 * stepAndApproachValue all go through step, so subclasses that override step change them too.
 * stepAndApproachValue uses the fraction, reshaped by a CurveHandler, to move some other value
 * toward a destination.
 */
package com.melneria.metamorphabet.mirror.util.counters;

import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class ProgCounter {
	public double maxVal;
	public double currVal;

	public ProgCounter() { }
	/**
	 * The class check stops this constructor from initializing subclasses, which run their own
	 * initializer instead.
	 */
	public ProgCounter(double maxCount) { if (getClass() == ProgCounter.class) initializeProgCounter(maxCount, 0); }
	public ProgCounter(double maxCount, double initCount) { if (getClass() == ProgCounter.class) initializeProgCounter(maxCount, initCount); }
	protected void initializeProgCounter(double maxCount) { initializeProgCounter(maxCount, 0); }
	protected void initializeProgCounter(double maxCount, double initCount) {
		maxVal = maxCount;
		currVal = initCount;
	}
	public void step() { step(1); }
	public void step(double dir) {
		currVal = currVal + dir;
		if (currVal < 0) currVal = 0;
		if (currVal > maxVal) currVal = maxVal;
	}
	
	public boolean stepCheck() { return stepCheck(1); }
	public boolean stepCheck(double dir) {
		double currVl = currVal;
		step(dir);
		// Returns false when the step was absorbed by a clamp, for example when stepping up at
		// maxVal.
		return currVl != currVal;
	}
	public void booStep(boolean boo) { step(boo ? 1.0 : -1.0); }
	
	public double getCount() { return currVal; }
	/**
	 * Neither setter clamps, so a value outside 0..maxVal stays until the next step.
	 */
	public void setCount(double val) { currVal = val; }
	public void setProg(double frac) { currVal = frac * maxVal; }
	public double getProg() { return currVal / maxVal; }
	public boolean getIsComplete() { return currVal == maxVal; }
	public void reset() { currVal = 0; }
	public void resetWithMaxVal(double newMaxVal) {
		currVal = 0;
		maxVal = newMaxVal;
	}
	
	public double stepAndApproachValue(double stepAmt, double currProg, double destProg) { return stepAndApproachValue(stepAmt, currProg, destProg, null); }
	public double stepAndApproachValue(double stepAmt, double currProg, double destProg, CurveHandler curveHandler) {
		// no handler means a linear approach
		if (curveHandler == null) curveHandler = new CurveHandler();
		// The eased fraction before the step is taken so the move can be measured against the part
		// of the curve still left.
		double iFrac = curveHandler.getVal(currVal / maxVal);
		step(stepAmt);
		if (iFrac != 1) {
			double newFrac = curveHandler.getVal(currVal / maxVal);
			// Example: linear curve, maxVal 10, currVal 5, currProg 0, destProg 100. iFrac is 0.5,
			// newFrac is 0.6 and progFrac is 0.2, so the result is 20. When the counter reaches
			// maxVal, progFrac is 1 and the result lands exactly on destProg. When iFrac is
			// already 1, this block is skipped, which avoids dividing by zero.
			double progFrac = (newFrac - iFrac) / (1 - iFrac);
			destProg = currProg + (destProg - currProg) * progFrac;
		}
		return destProg;
	}
}
