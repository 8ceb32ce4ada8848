/*
 * Holds hue, saturation and brightness as public doubles, all starting at zero.
 */
package com.melneria.metamorphabet.custom;

public class HSBObj{


	public double b, s, h;


	public HSBObj(){

	}

}
