/*
 * Keeps a double and replaces it only when a new value differs by more than the threshold,
 * returning whether the replacement happened.
 */
package com.melneria.metamorphabet.mirror.util.changeTrackers;

public class FloatTracker {
	double _val;
	private double _thresh;
	public FloatTracker() { }
	public FloatTracker(double thresh, double iVal) { if (getClass() == FloatTracker.class) initializeFloatTracker(thresh, iVal); }
	protected void initializeFloatTracker(double thresh, double iVal) {
		_val = iVal;
		_thresh = thresh;
	}
	public boolean update(double val) {
		// The comparison is strict: with threshold 0.5 and stored 1.0, 1.5 is rejected but 1.6 is
		// kept.
		boolean changed = Math.abs(val - _val) > _thresh;
		if (changed) _val = val;
		return changed;
	}
	public double getVal() { return _val; }
}
