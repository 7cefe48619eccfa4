/*
 * Thin static wrappers over SharedPreferences. Each call opens the named private preference file
 * and reads, writes or removes one key, and every write is committed synchronously.
 */
package com.alleRix.Tiger.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	public static String getString(Context mContext, String fileName, String Key) {
		// A missing key gives null here, -1 from getInt and false from getBoolean, so a stored -1
		// or false cannot be told apart from an absent key.
		return getPreference(mContext, fileName).getString(Key, null);
	}

	public static void putString(Context mContext, String fileName, String Key, String value) {
		// commit blocks until the change is written, unlike apply, so callers should keep these
		// writes off hot paths.
		getPreference(mContext, fileName).edit().putString(Key, value).commit();
	}

	public static void removeString(Context mContext, String fileName, String Key) {
		getPreference(mContext, fileName).edit().remove(Key).commit();
	}

	public static int getInt(Context mContext, String fileName, String Key) {
		return getPreference(mContext, fileName).getInt(Key, -1);
	}

	public static void putInt(Context mContext, String fileName, String Key, int value) {
		getPreference(mContext, fileName).edit().putInt(Key, value).commit();
	}

	/**
	 * This behaves the same as removeString, since remove deletes a key whatever type is stored
	 * under it.
	 */
	public static void removeSInt(Context mContext, String fileName, String Key) {
		getPreference(mContext, fileName).edit().remove(Key).commit();
	}

	public static boolean getBoolean(Context mContext, String fileName, String Key) {
		return getPreference(mContext, fileName).getBoolean(Key, false);
	}

	public static void putBoolean(Context mContext, String fileName, String Key, boolean value) {
		getPreference(mContext, fileName).edit().putBoolean(Key, value).commit();
	}

	public static void removeBoolean(Context mContext, String fileName, String Key) {
		getPreference(mContext, fileName).edit().remove(Key).commit();
	}

	/**
	 * Removes every key in the named file, including keys written by other code.
	 */
	public static void clearAll(Context mContext, String fileName) {
		getPreference(mContext, fileName).edit().clear().commit();
	}

	private static SharedPreferences getPreference(Context mContext, String fileName) {
		return mContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
}
