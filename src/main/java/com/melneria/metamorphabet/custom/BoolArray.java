/*
 * Growable boolean list: length counts the items in use, while _numItems is the capacity of
 * _contents, doubled whenever length reaches it. Inserts and removals shift the tail one slot at a
 * time. clear, pop and setLength change only length and leave storage as it is.
 */
package com.melneria.metamorphabet.custom;

public class BoolArray {
	
	public int length;
	
	protected int _numItems;
	boolean[] _contents;
	public boolean[] getContents() {
		return _contents;
	}
	
	public BoolArray() {
		length = 0;
		_numItems = 4;
		_contents = new boolean[_numItems];
	}
	public BoolArray(boolean...vals) {
		length = 0;
		// Capacity is at least 1, so doubling never stays at 0.
		_numItems = Math.max(vals.length, 1);
		_contents = new boolean[_numItems];
		
		for (boolean d : vals) {
			_contents[length] = d;
			length ++;
		}
	}
	
	public void setLength(int i) {
		// Changes only the count; storage is not grown.
		length = i;
	}
	public int getLength() {
		return length;
	}
	public void clear() {
		length = 0;
	}
	public void splice(int i, int l) {
		for (; l > 0; l--) {
			remove(i);
		}
	}
	
	public void push(boolean val) {
		// length is raised before resize so the new last slot fits; from capacity 4, the fifth
		// push grows it to 8.
		length ++;
		resize();
		_contents[length - 1] = val;
	}
	private void resize() {
		if (length >= _numItems) {
			while (length >= _numItems) {
				_numItems *= 2;
			}
			boolean[]newData = new boolean[_numItems];			
			System.arraycopy(_contents, 0, newData, 0, _contents.length);
			_contents = newData;
		}
	}
	
	private void rebuild() {
		while (length >= _numItems) {
			_numItems *= 2;
			// Grows and copies once per doubling step.
			boolean[]newData = new boolean[_numItems];			
			System.arraycopy(_contents, 0, newData, 0, _contents.length);
			_contents = newData;
		}
	}
	private void shiftContents(int atIndx, int dir) {
		//dir is 1 for add, -1 for remove
		length += dir;
		rebuild();
		if (dir == -1) {
			// On a remove, length is already lowered, so this copies slots atIndx+1..length into
			// atIndx..length-1.
			for (int n = atIndx; n < length; n++) {
				_contents[n] = _contents[n + 1];
			}
		} else {
			// On an add, this walks from the new end back to atIndx, so no item is overwritten
			// before it moves.
			for (int n = length - 1; n > atIndx; n--) {
				_contents[n] = _contents[n - 1];
			}
		}
	}
	
	public boolean get(int index) {
		return _contents[index];
	}
	
	public void add(int index, boolean val) {
		shiftContents(index, 1);
		_contents[index] = val;
	}	
	public void remove(int index) {
		shiftContents(index, -1);
	}
	public void replace(int index, boolean val) {
		_contents[index] = val;
	}
	public void set(int index, boolean val) {
		// Setting past the end extends length; the slots in between keep whatever _contents holds.
		if (index >= length) {
			length = index + 1;
			resize();
		}
		_contents[index] = val;
	}
	
	public boolean pop() {
		// On an empty list this reads index -1 and throws.
		boolean rtnVal = _contents[length - 1];
		length --;
		return rtnVal;
	}
	public BoolArray copy() {
		BoolArray newArr = new BoolArray();
		for (int n = 0; n < length; n++) {
			newArr.push(_contents[n]);
		}
		return newArr;
	}

	/**
	 * Removes l items at i, then inserts newVal there.
	 */
	public void splice(int i, int l, boolean newVal) {
		for (; l > 0; l--) {
			remove(i);
		}
		add(i, newVal);
	}
}
