/*
 * Holds two doubles, a and b, treated as a range or as blend endpoints. It can pick one by index,
 * blend between them, test whether a value lies between them with selectable inclusive ends, and
 * give a value's progress from a to b.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.Globals;

public class FloatPair {
	public double a, b;
	
	public FloatPair() {	}
	/**
	 * Only an exact FloatPair sets a and b here; a subclass must call initializeFloatPair itself,
	 * or both stay 0.
	 */
	public FloatPair(double aVal, double bVal) {  if (getClass() == FloatPair.class) {  initializeFloatPair(aVal, bVal);  }  }
	protected void initializeFloatPair(double aVal, double bVal) {
		a = aVal;
		b = bVal;
	}
	
	/**
	 * Index 0 gives a; any other index, negative ones included, gives b.
	 */
	public double		getNum(int index) {		  return (index == 0)  ?  a  :  b;	  }
	public double 		getBlend(double blendFrac) {		  return Globals.blendFloats(a, b, blendFrac);	  }
	
	public boolean 	isBetween(double checkVal) {		  return isBetween(checkVal, true, true);	  }
	public boolean 	isBetween(double checkVal, boolean isInclusiveA) {		  return isBetween(checkVal, isInclusiveA, true);	  }
	/**
	 * Assumes a <= b; if a > b, no value passes.
	 */
	public boolean 	isBetween(double checkVal, boolean isInclusiveA, boolean isInclusiveB) {		  
		return ((isInclusiveA) ? checkVal >= a : checkVal > a) && ((isInclusiveB) ? checkVal <= b : checkVal < b);
	}
	
	/**
	 * With a=2 and b=6, 3 gives 0.25 and 8 gives 1.5. The result is not clamped, and a == b
	 * divides by zero.
	 */
	public double		getProgBetween(double checkVal) {		  return (checkVal - a) / (b - a);	  }
	
}
