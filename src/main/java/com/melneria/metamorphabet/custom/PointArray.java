package com.melneria.metamorphabet.custom;

/**
 * Same growable list as Point3dArray, for CGPoint. push, pushVals, add and set copy values;
 * replace stores the reference itself.
 */
public class PointArray extends MutableTypedArray<CGPoint> {
	
	/**
	 * Fills every starting slot so set can write into existing objects.
	 */
	public PointArray() {
		_contents = new CGPoint[_numItems];
		for (int n = 0; n < _numItems; n++) {
			_contents[n] = new CGPoint();
		}//for n
	}//fu
	
	public PointArray(CGPoint ... vals) {
		length = 0;
		
		_numItems = Math.max(vals.length, 1);
		_contents = new CGPoint[_numItems];
		for (CGPoint d: vals) {
			_contents[length] = new CGPoint(d.x, d.y);
			length++;
		}//for n
	}
	
	public void push(CGPoint val) {
		// Raising length first makes resize double a full array, e.g. capacity 4 at length 4
		// becomes 8.
		length++;
		resize();
		_contents[length - 1] = new CGPoint(val.x, val.y);
	}//fu
	
	public void pushVals(double ix, double iy) {
		length++;
		resize();
		_contents[length - 1] = new CGPoint(ix, iy);
	}//fu
	
	public void add(int index, CGPoint val) {
		shiftContents(index, 1);
		_contents[index] = new CGPoint(val.x, val.y);
	}//fu
	
	private void resize() {
		if (length >= _numItems) {
			while (length >= _numItems) {
				_numItems *= 2;
			}//while
			CGPoint[] newData = new CGPoint[_numItems];
			// System.arraycopy(Object src, int srcPos, Object
			// dest, int destPos, int length)
			// Copies an array from the specified source array, beginning at the specified position, to the specified position of the destination array. 
			System.arraycopy(_contents, 0, newData, 0, _contents.length);
			_contents = newData;
		}//if
	}//fu
	
	//a more aggressive resize
	private void rebuild() {
		while (length >= _numItems) {
			_numItems *= 2;
			CGPoint[] newData = new CGPoint[_numItems];
			// System.arraycopy(Object src, int srcPos, Object
			// dest, int destPos, int length)
			// Copies an array from the specified source array, beginning at the specified position, to the specified position of the destination array. 
			System.arraycopy(_contents, 0, newData, 0, _contents.length);
			_contents = newData;
		}//while
	}//fu
	
	/**
	 * length changes first so rebuild makes room for an insert. dir 1 shifts right from the end
	 * and add then overwrites atIndx; dir -1 closes the gap at atIndx.
	 */
	private void shiftContents(int atIndx, int dir) {
		length += dir;
		rebuild();
		if (dir == -1) {
			for (int n = atIndx; n < length; n++) {
				_contents[n] = _contents[n + 1];
			}//for n
		} else {
			for (int n = length - 1; n > atIndx; n--) {
				_contents[n] = _contents[n - 1];
			}//for n
		}//if
	}//fu
	
	public CGPoint get(int index) {
		return _contents[index];
	}//fu
	
	@Override
	public void remove(int index) {
		shiftContents(index, -1);
	}
	
	public void replace(int index, CGPoint val) {
		_contents[index] = val;
	}//fu
	
	 /**
	  * Past the end, length becomes index + 1 with fresh points in the gap; the values then go
	  * into the existing object, so anyone holding it sees the change.
	  */
	 public void set(int index, CGPoint val){
		if (index >= length) {
			int numPopItems = length;
			length = index + 1;
			resize();
			while (numPopItems < length) {
				numPopItems ++;
				_contents[numPopItems - 1] = new CGPoint();
			}//while
		}//if
		
		 _contents[index].setVals(val.x, val.y);
	 }//fu
	
	public CGPoint pop() {
		CGPoint rtnVal = _contents[length - 1];
		length--;
		return rtnVal;
	}
	@Override
	public CGPoint[] getContents() {
		return _contents;
	}
	
	///more custom
	public PointArray copy() {
		PointArray newArr = new PointArray();
		for (int n = 0; n < length; n++) {
			newArr.push(_contents[n]);
		}//for n
		return newArr;
	}//fu
	
	public static PointArray makeArrayWithLength(int numPts) {
		PointArray pointArray = new PointArray();
		for (int n = 0; n < numPts; n++) {
			pointArray.push(new CGPoint());
		}//for n
		return pointArray;
	}//fu
	
	public void splice(int i, int l, CGPoint newVal) {
		 for(; l > 0; l--) {
			 remove(i);
		 }
		 add(i, newVal);
	 }//fu
	
	/**
	 * Writes into the stored point in place; nothing grows and length is not checked.
	 */
	public void setVals(int i, double ix, double iy) {
		_contents[i].x = ix;
		_contents[i].y = iy;
	}//fu
}//c
