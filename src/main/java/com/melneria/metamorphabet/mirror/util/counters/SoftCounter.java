/*
 * Gives a counter momentum: each step accelerates vel by accelRate in the given direction and
 * damps it by dragFrac, then moves the count by vel. Hitting either bound clamps the count and
 * zeroes vel.
 */
package com.melneria.metamorphabet.mirror.util.counters;

public class SoftCounter extends ProgCounter {
	public double vel;
	public double accelRate;
	public double dragFrac;
	public SoftCounter() { }
	public SoftCounter(double maxCount, double aRate, double dragFrc) { if (getClass() == SoftCounter.class) initializeSoftCounter(maxCount, aRate, dragFrc); }
	protected void initializeSoftCounter(double maxCount, double aRate, double dragFrc) {
		super.initializeProgCounter(maxCount, 0);
		accelRate = aRate;
		dragFrac = dragFrc;
		vel = 0;
	}
	public void step() { step(1); }
	public void step(double dir) {
		// Example with accelRate 0.5 and dragFrac 0.9: the first step(1) gives vel 0.45 and count
		// 0.45.
		vel += accelRate * dir;
		vel *= dragFrac;
		setCount(currVal + vel);
	}
	/**
	 * Unlike the parent setter, this one clamps and stops the motion, so the counter halts at a
	 * bound instead of pressing against it.
	 */
	public void setCount(double num) {
		if (num < 0) {
			num = 0;
			vel = 0;
		}
		if (num > maxVal) {
			num = maxVal;
			vel = 0;
		}
		currVal = num;
	}	
	/**
	 * Clearing vel as well keeps leftover momentum from carrying into the next run.
	 */
	public void reset() {
		super.reset();
		vel = 0;
	}
	public void resetWithMaxVal(double newMaxVal) {
		super.resetWithMaxVal(newMaxVal);
		vel = 0;
	}
}
