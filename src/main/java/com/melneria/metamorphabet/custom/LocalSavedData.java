package com.melneria.metamorphabet.custom;

import android.content.SharedPreferences;

/**
 * Reads and writes values kept between launches. sharedPrefs is assigned by the activity before
 * anything here is called.
 */
public class LocalSavedData {

	public static SharedPreferences sharedPrefs;

	public static String getSavedString(String key, String defaultVal) {
		return sharedPrefs.getString(key, defaultVal);
	}

	public static void setSavedString(String key, String val) {
		sharedPrefs.edit().putString(key, val).apply();
	}

	public static int getSavedInteger(String key, int defaultVal) {
		return sharedPrefs.getInt(key, defaultVal);
	}

	public static void setSavedInteger(String key, int val) {
		sharedPrefs.edit().putInt(key, val).apply();
	}

}
