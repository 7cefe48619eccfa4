/*
 * Static wrappers over named private SharedPreferences files. Each call looks up the file by name
 * and writes through commit, so every put, remove or clear finishes synchronously before it
 * returns.
 */
package com.alleRix.RacingMoto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *SharePreferences类
 */
public class PreferenceUtil {

    public static String getString(Context context, String preferenceName, String key) {
        // A key that was never written gives null, which the crop-mode reader treats as unset.
        return getPreference(context, preferenceName).getString(key,null);
    }

    public static void putString(Context context, String preferenceName, String key, String value) {
        getPreference(context, preferenceName).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String preferenceName, String key) {
        getPreference(context, preferenceName).edit().remove(key).commit();
    }

    public static int getInt(Context context, String preferenceName, String key) {
        // A missing key reads as -1, so a stored -1 cannot be told apart from no value.
        return getPreference(context, preferenceName).getInt(key, -1);
    }

    public static void putInt(Context context, String preferenceName, String key, int value) {
        getPreference(context, preferenceName).edit().putInt(key, value).commit();
    }

    /**
     * Removal ignores the value's type, so each of the remove methods does the same thing.
     */
    public static void removeSInt(Context context, String preferenceName, String key) {
        getPreference(context, preferenceName).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String preferenceName, String key) {
        // A missing key reads as false.
        return getPreference(context, preferenceName).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String preferenceName, String key, boolean value) {
        getPreference(context, preferenceName).edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context context, String preferenceName, String key) {
        getPreference(context, preferenceName).edit().remove(key).commit();
    }

    public static void clearAll(Context context, String preferenceName) {
        // Empties every key in the named file, not only the keys written through this class.
        getPreference(context, preferenceName).edit().clear().commit();
    }

    //得到sharePrefrences对象
    private static SharedPreferences getPreference(Context context, String preferenceName) {
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }
}
