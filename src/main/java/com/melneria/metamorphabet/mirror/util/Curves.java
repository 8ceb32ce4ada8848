/*
 * Reshapes progress t on 0..1 so that 0 maps to 0 and 1 to 1. The S-curve forms run an ease-in on
 * the first half and an ease-out on the second, each scaled into half the output; reverseScurve
 * swaps that order.
 */
package com.melneria.metamorphabet.mirror.util;

public class Curves {
	public static double scurve(double num) {
		return (-Math.cos(num * Math.PI) + 1.0) / 2.0;
	}
	public static double reverseScurve(double num) {
		// Steep at the ends and flat in the middle: t 0.25 gives easeOut(0.5) / 2, about 0.354.
		return num < 0.5 ? easeOut(num * 2.0) / 2.0
			: 0.5 + (easeIn(num * 2.0 - 1.0) / 2.0);
	}
	public static double easeOut(double num) {
		return Math.sin((num * Math.PI) / 2.0);
	}
	public static double easeIn(double num) {
		return 1.0 - Math.sin(((1 - num) * Math.PI) / 2.0);
	}
	public static double quadEaseOut(double num) {
		return -num * (num - 2.0);
	}
	public static double quadEaseIn(double num) {
		return num * num;
	}
	public static double quadScurve(double t) { 
		// For example t 0.25 gives quadEaseIn(0.5) * 0.5 = 0.125.
		return t < 0.5 ? quadEaseIn(t * 2.0) * 0.5 : quadEaseOut((t - 0.5) * 2.0) * 0.5 + 0.5;
	}
	public static double zenoEaseOut(double t) {
		return zenoEaseOut(t, 1.0);
	}
	public static double zenoEaseOut(double t, double factor) {
		// The exponential reaches only 1 - 2^-10 at t = 1, so 1 is returned exactly; factor blends
		// it with linear t, and factor 0 gives plain t.
		if (t == 1.0) {
			return 1.0;
		}
		else {
			return t * (1.0 - factor) + (-Math.pow(2.0, -10.0 * t) + 1.0) * factor; 
		}
	}
	public static double zenoEaseIn(double t) {
		return zenoEaseIn(t, 1.0);
	}
	public static double zenoEaseIn(double t, double factor) {
		// At t = 0 the exponential gives 2^-10, not 0, hence the exact return.
		if (t == 0) { return 0; }
		else {
			return Math.pow(2.0, 10.0 * (t - 1.0)) * factor + t * (1.0 - factor);
		}
	}
	public static double zenoScurve(double t) {
		return zenoScurve(t, 1.0);
	}
	public static double zenoScurve(double t, double factor) {
		return t < 0.5 ? zenoEaseIn(t * 2.0, factor) / 2.0 : zenoEaseOut((t - 0.5) * 2.0, factor) / 2.0 + 0.5;
	}
	public static double noCurve(double t) {
		return t;
	}

}
