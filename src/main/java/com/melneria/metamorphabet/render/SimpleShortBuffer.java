/*
 * Short-valued counterpart of the float collector: values are appended into a fixed array, and
 * getBuffer copies the filled part into a ShortBuffer, rewinds it and clears the count.
 */
package com.melneria.metamorphabet.render;

import java.nio.Buffer;
import java.nio.ShortBuffer;

public class SimpleShortBuffer{
	private final short[] shortArray;
	private final ShortBuffer returnBuffer;
	private int _currSize;
	
	public SimpleShortBuffer (int size) {
		shortArray = new short[size];
		returnBuffer = RenderUtils.getShortBuffer(size);
		_currSize = 0;
	}
	
	public short get (int n) {
		return shortArray[n];
	}
	
	public void add (short s1) {
		shortArray[_currSize] = s1;
		_currSize ++;
	}
	
	/**
	 * Takes floats and narrows each to short with the Java cast, which drops the fraction; for
	 * example, 3.9f is stored as 3.
	 */
	public void add (float[] sArray, int length) {
		for (int i = 0; i < length; i++) {
			shortArray[_currSize + i] = (short) sArray[i];
		}
		_currSize += length;
	}
	
	public ShortBuffer getBuffer () {
		((Buffer) returnBuffer).position(0);
		returnBuffer.put(shortArray, 0, _currSize);
		((Buffer) returnBuffer).position(0);
		_currSize = 0;
		return returnBuffer;
	}
	
}
