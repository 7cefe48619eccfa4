/*
 * Thin static wrappers over named SharedPreferences files. Each call looks up the file by name in
 * private mode, then reads a value or writes, removes or clears through an editor that is
 * committed synchronously.
 */
package com.alleRix.Lamborghini.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    public static String getString(Context context, String name, String key) {
        // Returns null when the key is absent, which CropModeUtil treats as no saved choice.
        return getPreference(context, name).getString(key, null);
    }

    public static void putString(Context context, String name, String key, String value) {
        // commit writes before returning, and its success flag is dropped, so a failed write goes
        // unreported.
        getPreference(context, name).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String name, String key) {
        getPreference(context, name).edit().remove(key).commit();
    }

    public static int getInt(Context context, String name, String key) {
        // An absent key reads as -1 here and as false in getBoolean, so a stored -1 or false
        // cannot be told apart from a missing entry.
        return getPreference(context, name).getInt(key, -1);
    }

    public static void putInt(Context context, String name, String key, int value) {
        getPreference(context, name).edit().putInt(key, value).commit();
    }

    /**
     * Like the other remove methods, this removes the key whatever type its value has.
     */
    public static void removeSInt(Context context, String name, String key) {
        getPreference(context, name).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String name, String key) {
        return getPreference(context, name).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        getPreference(context, name).edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context context, String name, String key) {
        getPreference(context, name).edit().remove(key).commit();
    }

    public static void clearAll(Context context, String name) {
        getPreference(context, name).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
