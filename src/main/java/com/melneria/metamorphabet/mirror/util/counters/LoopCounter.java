/*
 * Steps a ProgCounter that wraps around its 0..maxVal range when looping is on and clamps like its
 * parent when it is off. The one- and two-argument constructors and initializers turn looping on.
 */
package com.melneria.metamorphabet.mirror.util.counters;

public class LoopCounter extends ProgCounter {
	protected boolean _doLoop;
	public LoopCounter() { }
	/**
	 * Initialization runs here only for an exact LoopCounter; a subclass must call
	 * initializeLoopCounter itself.
	 */
	public LoopCounter(double maxVl) { if (getClass() == LoopCounter.class) initializeLoopCounter(maxVl, 0, true); }
	public LoopCounter(double maxVl, double currVl) { if (getClass() == LoopCounter.class) initializeLoopCounter(maxVl, currVl, true); }
	public LoopCounter(double maxVl, double currVl, boolean doLoop) { if (getClass() == LoopCounter.class) initializeLoopCounter(maxVl, currVl, doLoop); }
	protected void initializeLoopCounter(double maxVl) { initializeLoopCounter(maxVl, 0, true); }
	protected void initializeLoopCounter(double maxVl, double currVl) { initializeLoopCounter(maxVl, currVl, true); }
	protected void initializeLoopCounter(double maxVl, double currVl, boolean doLoop) {
		super.initializeProgCounter(maxVl, currVl);
		_doLoop = doLoop;
	}
	
	public void step() { step(1); }
	public void step(double dir) {
		currVal = currVal + dir;
		if (currVal < 0) {
			// Going below zero adds maxVal once, so with maxVal 10, stepping -1 from 0 gives 9.
			if (_doLoop) currVal = maxVal + currVal;
			else currVal = 0;
		}
		if (currVal > maxVal) {
			// Going above maxVal keeps the remainder, so 9 + 3 = 12 becomes 2; landing exactly on
			// maxVal is kept, not wrapped to 0.
			if (_doLoop) currVal = currVal % maxVal;
			else currVal = maxVal;
		}
	}
}
