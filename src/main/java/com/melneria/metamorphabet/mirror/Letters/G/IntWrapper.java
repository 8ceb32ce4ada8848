/*
 * Mutable int box so string indices can be held in the object-keyed first-hit sorter.
 */
package com.melneria.metamorphabet.mirror.Letters.G;

public class IntWrapper {
	public int val;
	public IntWrapper() {}
	public IntWrapper(int n) {
		if (getClass() == IntWrapper.class) {
			initializeIntWrapper(n);
		}
	}
	protected void initializeIntWrapper(int n) {
		val = n;
	}
}
