/*
 * Keeps an int and replaces it on update only when the new value differs, returning true exactly
 * when it changed; the no-argument constructor leaves it at 0.
 */
package com.melneria.metamorphabet.mirror.util.changeTrackers;

public class IntTracker {
	int _val;
	public IntTracker() { }
	public IntTracker(int iVal) { if (getClass() == IntTracker.class) initializeIntTracker(iVal); }
	protected void initializeIntTracker(int iVal) { _val = iVal; }
	public boolean update(int val) {
		boolean changed = val != _val;
		if (changed) _val = val;
		return changed;
	}
	public int getVal() { return _val; }
}
