/*
 * Plain holder for one colour's red, green and blue integer components.
 */
package com.melneria.metamorphabet.custom;

public class RGBObj {
	public int r;
	public int g;
	public int b;
}//c
