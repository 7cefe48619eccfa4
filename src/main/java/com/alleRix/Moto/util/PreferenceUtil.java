/*
 * Thin static wrappers over named private SharedPreferences files. Each call opens the file by
 * name, and every write uses commit, which saves synchronously before returning. Missing keys read
 * as null for strings, -1 for ints and false for booleans, so a stored -1 or false looks the same
 * as an absent key.
 */
package com.alleRix.Moto.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	public static String getString(Context context, String prefName, String key) {
		return getPreference(context, prefName).getString(key, null);
	}
	
	public static void putString(Context context, String prefName, String key, String value) {
		getPreference(context, prefName).edit().putString(key, value).commit();
	}
	
	/**
	 * The three remove methods behave the same way: they delete by key whatever type is stored.
	 */
	public static void removeString(Context context, String prefName, String key) {
		getPreference(context, prefName).edit().remove(key).commit();
	}
	
	public static int getInt(Context context, String prefName, String key) {
		return getPreference(context, prefName).getInt(key, -1);
	}
	
	public static void putInt(Context context, String prefName, String key, int value) {
		getPreference(context, prefName).edit().putInt(key, value).commit();
	}
	
	public static void removeSInt(Context context, String prefName, String key) {
		getPreference(context, prefName).edit().remove(key).commit();
	}
	
	public static boolean getBoolean(Context context, String prefName, String key) {
		return getPreference(context, prefName).getBoolean(key, false);
	}
	
	public static void putBoolean(Context context, String prefName, String key, boolean value) {
		getPreference(context, prefName).edit().putBoolean(key, value).commit();
	}
	
	public static void removeBoolean(Context context, String prefName, String key) {
		getPreference(context, prefName).edit().remove(key).commit();
	}
	
	/**
	 * Empties the whole named file, including keys written by other code.
	 */
	public static void clearAll(Context context, String prefName) {
		getPreference(context, prefName).edit().clear().commit();
	}
	
	private static SharedPreferences getPreference(Context context, String prefName) {
		return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}
}
