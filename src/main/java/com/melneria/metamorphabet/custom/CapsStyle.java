/*
 * Cap style flags as booleans: NONE is false, ROUND is true.
 */
package com.melneria.metamorphabet.custom;

public class CapsStyle {
	public static final boolean
		NONE = false,
		ROUND = true;
}
