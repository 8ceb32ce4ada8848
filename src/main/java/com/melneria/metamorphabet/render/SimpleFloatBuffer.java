/*
 * Collects floats in a fixed-size array and copies the filled part into a buffer from RenderUtils
 * for GL calls. Callers append with add, then read the result once per draw through getBuffer,
 * which also empties the collection.
 */
package com.melneria.metamorphabet.render;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class SimpleFloatBuffer{
	private final float[] floatArray;
	private final FloatBuffer returnBuffer;
	/**
	 * Number of floats written so far, and also the next write position; writing past the array's
	 * capacity throws ArrayIndexOutOfBoundsException.
	 */
	private int _currSize;
	
	public SimpleFloatBuffer (int size) {
		floatArray = new float[size];
		returnBuffer = RenderUtils.getFloatBuffer(size);
		_currSize = 0;
	}
	
	public float get (int n) {
		return floatArray[n];
	}
	
	public void add (float f1) {
		floatArray[_currSize] = f1;
		_currSize ++;
	}
	
	public void add (float f1, float f2) {
		floatArray[_currSize] = f1;
		floatArray[_currSize + 1] = f2;
		_currSize += 2;
	}
	
	public void add (float f1, float f2, float f3, float f4) {
		floatArray[_currSize] = f1;
		floatArray[_currSize + 1] = f2;
		floatArray[_currSize + 2] = f3;
		floatArray[_currSize + 3] = f4;
		_currSize += 4;
	}
	
	public void add (float[] fArray, int length) {
		System.arraycopy(fArray, 0, floatArray, _currSize, length);
		_currSize += length;
		
	}
	
	/**
	 * Copies floats 0 to _currSize-1 to the start of the buffer and rewinds it so GL reads from
	 * index 0, then clears the count; the array keeps its old values, so get still returns them.
	 */
	public FloatBuffer getBuffer () {
		((Buffer) returnBuffer).position(0);
		returnBuffer.put(floatArray, 0, _currSize);
		((Buffer) returnBuffer).position(0);
		_currSize = 0;
		return returnBuffer;
	}
	
}
