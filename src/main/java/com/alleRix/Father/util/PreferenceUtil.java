/*
 * Wraps Android SharedPreferences in static calls: each one opens the named private preference
 * file through getPreference, then reads, writes or removes one key, or clears the file. Writes
 * use commit, which saves synchronously and blocks the calling thread until the change is stored.
 */
package com.alleRix.Father.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreference统一管理类
 */
public class PreferenceUtil {

    /**
     * A missing key returns null here, -1 from getInt and false from getBoolean, so a stored -1 or
     * false cannot be told apart from an absent key.
     */
    public static String getString(Context context, String name, String key) {
        return getPreference(context, name).getString(key, null);
    }

    public static void putString(Context context, String name, String key, String value) {
        getPreference(context, name).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String name, String key) {
        getPreference(context, name).edit().remove(key).commit();
    }

    public static int getInt(Context context, String name, String key) {
        return getPreference(context, name).getInt(key, -1);
    }

    public static void putInt(Context context, String name, String key, int value) {
        getPreference(context, name).edit().putInt(key, value).commit();
    }

    /**
     * Removal ignores the value's type, so this and the other remove methods behave the same.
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

    private static SharedPreferences getPreference(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

}
