/*
 * Static wrappers over SharedPreferences: every call opens the named file in MODE_PRIVATE and
 * reads or writes a single key. Writes use commit(), which writes synchronously, so each put or
 * remove blocks the calling thread until the disk write finishes.
 */
package com.alleRix.animal.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static String getString(Context context, String prefName, String key) {
        // Returns null when the key is absent.
        return getPreference(context, prefName).getString(key, null);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        getPreference(context, prefName).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    public static int getInt(Context context, String prefName, String key) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from no value.
        return getPreference(context, prefName).getInt(key, -1);
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        getPreference(context, prefName).edit().putInt(key, value).commit();
    }

    /**
     * Same removal as removeString and removeBoolean, since remove(key) does not depend on the
     * value type.
     */
    public static void removeSInt(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String prefName, String key) {
        // A missing key reads as false.
        return getPreference(context, prefName).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        getPreference(context, prefName).edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    public static void clearAll(Context context, String prefName) {
        // Empties the whole named file, not just one key.
        getPreference(context, prefName).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context context, String pref_name) {
        return context.getSharedPreferences(pref_name, Context.MODE_PRIVATE);
    }


}
