/*
 * Wraps private-mode SharedPreferences files, chosen by file name, with per-type get, put and
 * remove helpers plus a clear-all. Each write commits synchronously. Reads return null, -1 or
 * false when a key is missing, so callers can't tell a stored -1 or false from absence.
 */
package com.alleRix.Balloon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	public static String getString(Context context, String pref, String key) {
		return getPreference(context, pref).getString(key, null);
	}

	public static void putString(Context context, String pref, String key,
			String value) {
		getPreference(context, pref).edit().putString(key, value).commit();
	}

	/**
	 * The remove helpers are identical whatever their type; each removes the key from the file
	 * whatever type it holds.
	 */
	public static void removeString(Context context, String pref, String key) {
		getPreference(context, pref).edit().remove(key).commit();
	}

	public static int getInt(Context context, String pref, String key) {
		return getPreference(context, pref).getInt(key, -1);
	}

	public static void putInt(Context context, String pref, String key, int value) {
		getPreference(context, pref).edit().putInt(key, value).commit();
	}

	public static void removeSInt(Context context, String pref, String key) {
		getPreference(context, pref).edit().remove(key).commit();
	}

	public static boolean getBoolean(Context context, String pref, String key) {
		return getPreference(context, pref).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String pref, String key,
			boolean value) {
		getPreference(context, pref).edit().putBoolean(key, value).commit();
	}

	public static void removeBoolean(Context context, String pref, String key) {
		getPreference(context, pref).edit().remove(key).commit();
	}

	public static void clearAll(Context context, String pref) {
		getPreference(context, pref).edit().clear().commit();
	}

	/**
	 * Looks up the named file on every call; Android creates it on first write.
	 */
	private static SharedPreferences getPreference(Context context, String pref) {
		return context.getSharedPreferences(pref, Context.MODE_PRIVATE);
	}
}
