/*
 * Thin static wrappers over Android SharedPreferences. Each call opens the named private
 * preference file, then either reads a typed value with a fixed default or writes or removes it
 * through an editor committed synchronously.
 */
package com.alleRix.Love.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static String getString(Context c, String prefName, String key) {
        SharedPreferences pref = getPreference(c, prefName);
        // Returns null for an absent key, which CropModeUtil uses to detect an unset mode.
        String result = pref.getString(key, null);
        return result;
    }

    public static void putString(Context c, String prefName, String key, String value) {
        SharedPreferences pref = getPreference(c, prefName);
        // commit() writes to disk before returning, and its success flag is discarded.
        pref.edit().putString(key, value).commit();
    }

    public static void removeString(Context c, String prefName, String key) {
        SharedPreferences pref = getPreference(c, prefName);
        pref.edit().remove(key).commit();
    }

    public static int getInt(Context c, String prefName, String key) {
        SharedPreferences pref = getPreference(c, prefName);
        // -1 is the absent-key default, so a stored -1 cannot be told apart from no value;
        // likewise false for booleans.
        int result = pref.getInt(key, -1);
        return result;
    }

    public static void putInt(Context c, String prefName, String key, int value) {
        SharedPreferences pref = getPreference(c, prefName);
        pref.edit().putInt(key, value).commit();
    }

    /**
     * Like the other remove methods, this removes the key whatever type its value has.
     */
    public static void removeSInt(Context c, String prefName, String key) {
        SharedPreferences pref = getPreference(c, prefName);
        pref.edit().remove(key).commit();
    }

    public static boolean getBoolean(Context c, String prefName, String key) {
        SharedPreferences pref = getPreference(c, prefName);
        boolean result = pref.getBoolean(key, false);
        return result;
    }

    public static void putBoolean(Context c, String prefName, String key, boolean value) {
        SharedPreferences pref = getPreference(c, prefName);
        pref.edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context c, String prefName, String key) {
        SharedPreferences pref = getPreference(c, prefName);
        pref.edit().remove(key).commit();
    }

    public static void clearAll(Context c, String prefName) {
        SharedPreferences pref = getPreference(c, prefName);
        // Empties only the named preference file.
        pref.edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context c, String prefName) {
        SharedPreferences pref = c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref;
    }
}
