/*
 * Static wrappers over SharedPreferences: each call opens the named preference file in private
 * mode and then reads, writes or removes one key, or clears the file. Writes use commit, so they
 * finish synchronously on the calling thread before returning.
 */
package com.alleRix.Bugatti.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * Returns null for an absent key; CropModeUtil relies on this to apply its default.
     */
    public static String getString(Context context, String prefName, String key) {
        return getPreference(context, prefName).getString(key, null);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        getPreference(context, prefName).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    /**
     * Returns -1 for an absent key, so a stored -1 cannot be told apart from a missing one.
     */
    public static int getInt(Context context, String prefName, String key) {
        return getPreference(context, prefName).getInt(key, -1);
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        getPreference(context, prefName).edit().putInt(key, value).commit();
    }

    /**
     * Removal works for a value of any type under the key, the same as removeString and
     * removeBoolean.
     */
    public static void removeSInt(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    /**
     * An absent key reads as false.
     */
    public static boolean getBoolean(Context context, String prefName, String key) {
        return getPreference(context, prefName).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        getPreference(context, prefName).edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    public static void clearAll(Context context, String prefName) {
        getPreference(context, prefName).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
