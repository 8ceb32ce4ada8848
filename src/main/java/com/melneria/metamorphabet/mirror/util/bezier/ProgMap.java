/*
 * Collects progress values in arrival order, each tagged with its arrival index, then sorts them
 * into ascending order with their original indices kept alongside. Sorting empties the raw arrays
 * and appends to the sorted arrays. clear resets only the raw arrays, so the sorted arrays keep
 * earlier entries.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.IntArray;

public class ProgMap {

	IntArray _sortedIndices;
	FloatArray _sortedProgs;

	private IntArray _rawIndices;
	private FloatArray _rawProgs;

	public ProgMap() {
		if (this.getClass() == ProgMap.class) {
			initializeProgMap();
		}
	}
	protected void initializeProgMap() {
		_rawIndices = new IntArray();
		_rawProgs = new FloatArray();
		_sortedIndices = new IntArray();
		_sortedProgs = new FloatArray();
	}

	/**live generation of indices, so simply add a prog...
	 */
	public void addNextProg(double prog) {
		_rawProgs.push(prog);
		// The index is the raw count before the push; after sort empties the raw arrays, numbering
		// restarts at 0.
		_rawIndices.push(_rawIndices.length);
	}

	public void sort() {
		int ll = _rawProgs.length;
		int pp = ll;
		// This is a selection sort. The strict < keeps equal progs in arrival order, so progs
		// [0.5, 0.2, 0.5] sort to [0.2, 0.5, 0.5] with indices [1, 0, 2].
		for (int n = 0; n < ll; n++) {
			double lowestVal = Double.POSITIVE_INFINITY;
			int lowestIndx = -1;
			for (int p = 0; p < pp; p++) {
				if (_rawProgs.get(p) < lowestVal) {
					lowestVal = _rawProgs.get(p);
					lowestIndx = p;
				}
			}
			_sortedIndices.push(_rawIndices.get(lowestIndx));
			_sortedProgs.push(_rawProgs.get(lowestIndx));
			_rawIndices.splice(lowestIndx, 1);
			_rawProgs.splice(lowestIndx, 1);
			pp--;
		}

	}

	public void clear() {
		_rawIndices.length = 0;
		_rawProgs.length = 0;
	}

	public FloatArray getSortedProgs() {
		return _sortedProgs;
	}
	public IntArray getSortedIndices() {
		return _sortedIndices;
	}

	public double getSortedProg(int i) {
		return _sortedProgs.get(i);
	}
	public int getSortedIndex(int i) {
		return _sortedIndices.get(i);
	}

}
