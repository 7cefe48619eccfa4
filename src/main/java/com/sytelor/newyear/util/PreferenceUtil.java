/*
 * Static wrappers over a named private SharedPreferences file: each call looks the file up by
 * name, and each write commits synchronously before returning.
 */
package com.sytelor.newyear.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class PreferenceUtil {

    public static String getString(Context context, String prefName, String key) {
        // An absent key gives null, so callers such as CropModeUtil use null to mean never set.
        return getPreference(context, prefName).getString(key, null);
    }

    public static void putString(Context context, String prefName, String key, String value) {
        getPreference(context, prefName).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    public static int getInt(Context context, String prefName, String key) {
        // An absent key gives -1, which cannot be told apart from a stored -1.
        return getPreference(context, prefName).getInt(key, -1);
    }

    public static void putInt(Context context, String prefName, String key, int value) {
        getPreference(context, prefName).edit().putInt(key, value).commit();
    }

    /**
     * Removes the key whatever type it holds, exactly like the other remove methods.
     */
    public static void removeSInt(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String prefName, String key) {
        // An absent key gives false, the same as a stored false.
        return getPreference(context, prefName).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        getPreference(context, prefName).edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context context, String prefName, String key) {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    /**
     * 清空首选项
     * 
     * @param context
     * @param prefName
     */
    public static void clearAll(Context context, String prefName) {
        // Removes every key in this one named file; other preference files are untouched.
        getPreference(context, prefName).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context ctx, String prefName) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
