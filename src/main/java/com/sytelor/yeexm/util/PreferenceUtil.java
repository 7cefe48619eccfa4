/*
 * Static wrappers over SharedPreferences. Each call opens the private preferences file with the
 * given name and reads, writes or removes one key. Missing keys get fixed defaults.
 */
package com.sytelor.yeexm.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	public static String getString(Context context, String name, String key) {
		SharedPreferences pref = getPreference(context, name);
		// A missing key returns null.
		return pref.getString(key, null);
	}

	public static void putString(Context context, String name, String key,
			String value) {
		// commit writes synchronously on the calling thread, and its success flag is discarded.
		getPreference(context, name).edit().putString(key, value).commit();
	}

	public static void removeString(Context context, String name, String key) {
		getPreference(context, name).edit().remove(key).commit();
	}

	public static int getInt(Context context, String name, String key) {
		SharedPreferences pref = getPreference(context, name);
		// A missing key returns -1, so a stored -1 cannot be told apart from an absent key.
		return pref.getInt(key, -1);
	}

	public static void putInt(Context context, String name, String key,
			int value) {
		getPreference(context, name).edit().putInt(key, value).commit();
	}

	/**
	 * Removes the key whatever type it holds, exactly as removeString and removeBoolean do.
	 */
	public static void removeSInt(Context context, String name, String key) {
		getPreference(context, name).edit().remove(key).commit();
	}
	
	public static boolean getBoolean(Context context, String name, String key) {
		SharedPreferences pref = getPreference(context, name);
		// A missing key returns false.
		return pref.getBoolean(key, false);
	}

	public static void putBoolean(Context context, String name, String key,
			boolean value) {
		getPreference(context, name).edit().putBoolean(key, value).commit();
	}

	public static void removeBoolean(Context context, String name, String key) {
		getPreference(context, name).edit().remove(key).commit();
	}
	
	public static void clearAll(Context context, String name){
		// Removes every key in the named file.
		getPreference(context, name).edit().clear().commit();
	}
	
	private static SharedPreferences getPreference(Context context, String name) {
		// MODE_PRIVATE makes the file accessible only to this app, and the same name always opens
		// the same file.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
