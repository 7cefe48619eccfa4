/*
 * Static wrappers over Android SharedPreferences. Each call opens the named file in private mode,
 * and each write commits synchronously before returning, ignoring the success flag. Missing keys
 * read as null, -1 or false, so a stored -1 or false cannot be told apart from an absent key.
 */
package com.alleRix.scary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Share preference utility class.
 *
 */
public class PreferenceUtil {

    /**
     * 获取键对应的值
     */
    public static String getString(Context context, String pfName, String key) {
        SharedPreferences prefer = getPreference(context, pfName);
        return prefer.getString(key, null);
    }

    /**
     * 设置键值
     */
    public static void putString(Context context, String pfName, String key,
            String value) {
        SharedPreferences prefer = getPreference(context, pfName);
        prefer.edit().putString(key, value).commit();
    }

    /**
     * 删除键值
     */
    public static void removeString(Context context, String pfName, String key) {
        // Removal ignores the value's type, so removeString, removeSInt and removeBoolean all
        // delete whatever is stored under the key.
        getPreference(context, pfName).edit().remove(key).commit();
    }

    /**
     * 获取键对应的值
     */
    public static int getInt(Context context, String pfName, String key) {
        SharedPreferences prefer = getPreference(context, pfName);
        return prefer.getInt(key, -1);
    }

    /**
     * 设置键值
     */
    public static void putInt(Context context, String pfName, String key,
            int value) {
        SharedPreferences prefer = getPreference(context, pfName);
        prefer.edit().putInt(key, value).commit();
    }

    /**
     * 删除键值
     */
    public static void removeSInt(Context context, String pfName, String key) {
        getPreference(context, pfName).edit().remove(key).commit();
    }

    /**
     * 获取键对应的值
     */
    public static boolean getBoolean(Context context, String pfName, String key) {
        SharedPreferences prefer = getPreference(context, pfName);
        return prefer.getBoolean(key, false);
    }

    /**
     * 设置键值
     */
    public static void putBoolean(Context context, String pfName, String key,
            boolean value) {
        SharedPreferences prefer = getPreference(context, pfName);
        prefer.edit().putBoolean(key, value).commit();
    }

    /**
     * 删除键值
     */
    public static void removeBoolean(Context context, String pfName, String key) {
        getPreference(context, pfName).edit().remove(key).commit();
    }

    /**
     * 清除所有键值
     */
    public static void clearAll(Context context, String pfName) {
        // Empties only the named file, and later reads return the defaults.
        getPreference(context, pfName).edit().clear().commit();
    }

    /**
     * 获取SharedPreferences
     */
    private static SharedPreferences getPreference(Context context,
            String pfName) {
        // Within one process, Android returns the same SharedPreferences object for the same name,
        // so repeated calls are cheap and see each other's commits.
        SharedPreferences prefer = context
                .getSharedPreferences(pfName, Context.MODE_PRIVATE);
        return prefer;
    }

}
