/*
 * Thin static wrappers around SharedPreferences. Each call opens the named preference file in
 * private mode and reads a key with a fixed default, or writes or removes a key and commits
 * synchronously. The boolean result of each commit is ignored, so a failed write is not reported.
 */
package com.alleRix.Raindrop.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {


    public static String getString(Context context, String strPrefName, String key) {
        // Returns null when the key is absent.
        return getPreference(context, strPrefName).getString(key, null);
    }

    public static void putString(Context context, String strPrefName, String key, String value) {
        getPreference(context, strPrefName).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String strPrefName, String key) {
        getPreference(context, strPrefName).edit().remove(key).commit();
    }

    public static int getInt(Context context, String strPrefName, String key) {
        // Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
        // value.
        return getPreference(context, strPrefName).getInt(key, -1);
    }

    public static void putInt(Context context, String strPrefName, String key, int value) {
        getPreference(context, strPrefName).edit().putInt(key, value).commit();
    }

    /**
     * Removes the key whatever type it holds, exactly like removeString and removeBoolean.
     */
    public static void removeSInt(Context context, String strPrefName, String key) {
        getPreference(context, strPrefName).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String strPrefName, String key) {
        // Absent keys read as false.
        return getPreference(context, strPrefName).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String strPrefName, String key, boolean value) {
        getPreference(context, strPrefName).edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context context, String strPrefName, String key) {
        getPreference(context, strPrefName).edit().remove(key).commit();
    }

    /**
     * Empties the whole named file, not just keys written through this class.
     */
    public static void clearAll(Context context, String strPrefName) {
        getPreference(context, strPrefName).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context context, String strPrefName) {
        return context.getSharedPreferences(strPrefName, Context.MODE_PRIVATE);
    }

}
