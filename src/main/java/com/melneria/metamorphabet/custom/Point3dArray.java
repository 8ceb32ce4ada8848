package com.melneria.metamorphabet.custom;

/**
 * Growable list with capacity _numItems and live count length. push, add and set copy the values
 * given; replace stores the reference itself.
 */
public class Point3dArray extends MutableTypedArray<Point3d> {
	
	/**
	 * Fills every starting slot so set can write into existing objects.
	 */
	public Point3dArray() {
		_contents = new Point3d[_numItems];
		for (int n = 0; n < _numItems; n++) {
			_contents[n] = new Point3d();
		}//for n
	}//fu
	
	public Point3dArray(Point3d ... vals) {
		length = 0;
		
		_numItems = Math.max(vals.length, 1);
		_contents = new Point3d[_numItems];
		for (Point3d d: vals) {
			_contents[length] = new Point3d(d.x, d.y, d.z);
			length++;
		}//for n
	}
	
	public void push(Point3d val) {
		// Raising length first makes resize double a full array, e.g. capacity 4 at length 4
		// becomes 8.
		length++;
		resize();
		_contents[length - 1] = new Point3d(val.x, val.y, val.z);
	}//fu
	
	public void add(int index, Point3d val) {
		shiftContents(index, 1);
		_contents[index] = new Point3d(val.x, val.y, val.z);
	}//fu
	
	private void resize() {
		if (length >= _numItems) {
			while (length >= _numItems) {
				_numItems *= 2;
			}//while
			Point3d[] newData = new Point3d[_numItems];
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
			Point3d[] newData = new Point3d[_numItems];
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
	
	public Point3d get(int index) {
		return _contents[index];
	}//fu
	
	@Override
	public void remove(int index) {
		shiftContents(index, -1);
	}
	
	public void replace(int index, Point3d val) {
		_contents[index] = val;
	}//fu
	
	 /**
	  * Past the end, length becomes index + 1 with fresh points in the gap; the values are then
	  * copied into the existing object.
	  */
	 public void set(int index, Point3d val){
		if (index >= length) {
			int numPopItems = length;
			length = index + 1;
			resize();
			while (numPopItems < length) {
				numPopItems ++;
				_contents[numPopItems - 1] = new Point3d();
			}//while
		}//if
		
		 _contents[index].setVals(val.x, val.y, val.z);
	 }//fu
	
	public Point3d pop() {
		Point3d rtnVal = _contents[length - 1];
		length--;
		return rtnVal;
	}
	@Override
	public Point3d[] getContents() {
		return _contents;
	}
	
	///more custom
	public Point3dArray copy() {
		Point3dArray newArr = new Point3dArray();
		for (int n = 0; n < length; n++) {
			newArr.push(_contents[n]);
		}//for n
		return newArr;
	}//fu
	
	public static Point3dArray makeArrayWithLength(int numPts) {
		Point3dArray pointArray = new Point3dArray();
		for (int n = 0; n < numPts; n++) {
			pointArray.push(new Point3d());
		}//for n
		return pointArray;
	}//fu
	
	/**
	 * Removes l items at i, then inserts newVal there; l of zero or less only inserts.
	 */
	public void splice(int i, int l, Point3d newVal) {
		 for(; l > 0; l--) {
			 remove(i);
		 }
		 add(i, newVal);
	 }//fu
}//c
