/*
 * Records values in insertion order, then sort fills a list of their indices in ascending value
 * order, and getIndex reads that list. Call addValue repeatedly, then sort once, then getIndex,
 * and clear before reusing.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.IntArray;

public class IndexSorter {
	IntArray _sortedIndices;
	private FloatArray _valueArray;
	private int _numThings;

	
	public IndexSorter() { if (getClass() == IndexSorter.class) { initializeIndexSorter(); } }
	protected void initializeIndexSorter() {
		_valueArray = new FloatArray();
		_sortedIndices = new IntArray();
		_numThings = 0;
	}
	
	public void addValue(double val) {
		_valueArray.push(val);
		_numThings++;
	}
	
	/**
	 * Selection by repeated full scans, O(n²). Ties keep the lower index first because only a
	 * strictly smaller value replaces the minimum. Values [3, 1, 2] give indices 1, 2, 0. Sorting
	 * overwrites every stored value with infinity.
	 */
	public void sort() {
		
		
		for ( int n = 0; n < _numThings; n++ ) {
			
			
			int minIndx = 0;
			double minVal = Double.POSITIVE_INFINITY;
			for ( int o = 0; o < _numThings; o++ ) {
				if (_valueArray.get(o) < minVal) {
					minVal = _valueArray.get(o);
					minIndx = o;
				}
			}
			_sortedIndices.push(minIndx);
			// mark as used so it is not picked again
			_valueArray.set(minIndx, Double.POSITIVE_INFINITY);
		}
	}
	
	public int getIndex(int n) {
		return _sortedIndices.get(n);
	}
	
	public void clear() {
		_sortedIndices.length = 0;
		_valueArray.length = 0;
		_numThings = 0;
	}
	
}
