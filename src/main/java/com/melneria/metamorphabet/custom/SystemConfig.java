/*
 * Static holder for an Android Context; the headphone check always returns false.
 */
package com.melneria.metamorphabet.custom;

import android.content.Context;

public class SystemConfig {


	public static void defineSystemGlobals() {
	}

	public static boolean usingHeadPhones() {
		return false;
	}

	public static Context context;

}
