/*
 * Pairs any object with a numeric sort key; only an exact SortObject instance stores them in the
 * two-argument constructor.
 */
package com.melneria.metamorphabet.custom;

public class SortObject {
	public Object object;
	public double sortVal;
	
	public SortObject() {
	}//fu
	
	public SortObject(Object obj, double sortNum) {
		if (getClass() == SortObject.class) { 
			initializeSortObject(obj, sortNum);
		}//if
	}//constructor
	
	protected void initializeSortObject(Object obj, double sortNum) {
		object = obj;
		sortVal = sortNum;
	}//fu
	
}//c
