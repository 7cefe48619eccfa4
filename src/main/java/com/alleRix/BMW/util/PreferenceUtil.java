/*
 * Reads and writes single values in private SharedPreferences files named on each call; absent
 * keys return fixed defaults, and every change is committed synchronously.
 */
package com.alleRix.BMW.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	
	public static String getString(Context context, String name, String key) {
		// An absent key gives null, which the crop-mode lookup treats as unset.
		return getPreference(context, name).getString(key, null);
	}
	
	public static void putString(Context context, String name, String key, String value) {
		// commit writes on the calling thread, and its success result is not passed back to the
		// caller.
		getPreference(context, name).edit().putString(key, value).commit();
	}
	
	public static void removeString(Context context, String name, String key) {
		getPreference(context, name).edit().remove(key).commit();
	}
	
	public static int getInt(Context context, String name, String key) {
		// An absent key gives -1, so a stored -1 looks the same as no value.
		return getPreference(context, name).getInt(key, -1);
	}
	
	public static void putInt(Context context, String name, String key, int value) {
		getPreference(context, name).edit().putInt(key, value).commit();
	}
	
	public static void removeSInt(Context context, String name, String key) {
		getPreference(context, name).edit().remove(key).commit();
	}
	
	public static boolean getBoolean(Context context, String name, String key) {
		// An absent key gives false.
		return getPreference(context, name).getBoolean(key, false);
	}
	
	public static void putBoolean(Context context, String name, String key, boolean value) {
		getPreference(context, name).edit().putBoolean(key, value).commit();
	}
	
	public static void removeBoolean(Context context, String name, String key) {
		getPreference(context, name).edit().remove(key).commit();
	}
	
	public static void clearAll(Context context, String name) {
		// Removes every key in the named file, whoever wrote it.
		getPreference(context, name).edit().clear().commit();
	}
	
	private static SharedPreferences getPreference(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
