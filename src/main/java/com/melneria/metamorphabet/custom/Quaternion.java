/*
 * Plain holder for the four quaternion components w, x, y and z.
 */
package com.melneria.metamorphabet.custom;

public class Quaternion {
	public double w;
	public double x;
	public double y;
	public double z;
}//c
