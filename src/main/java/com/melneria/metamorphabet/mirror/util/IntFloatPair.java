/*
 * Holds an int and a double as public mutable fields, set together by the two-argument
 * constructor.
 */
package com.melneria.metamorphabet.mirror.util;

public class IntFloatPair {
	public int i;
	public double f;
	
	public IntFloatPair() {	}
	public IntFloatPair(int aInt, double aFloat) {  if (getClass() == IntFloatPair.class) {  initializeIntFloatPair(aInt, aFloat);  }  }
	protected void initializeIntFloatPair(int aInt, double aFloat) {
		i = aInt;
		f = aFloat;
	}
}
