/*
 * Static wrappers over named, app-private SharedPreferences files. Each call opens the file by
 * name, then either reads a key with a fixed default or writes, removes or clears and commits at
 * once. The defaults are null for strings, -1 for ints and false for booleans, so a stored -1 or
 * false looks the same as a missing key.
 */
package com.alleRix.Death.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static String getString(Context ctx, String name, String key) {

        SharedPreferences pref = getPreference(ctx, name);
        return pref.getString(key, null);
    }

    public static void putString(Context ctx, String pref_name, String key, String value) {

        SharedPreferences pref = getPreference(ctx, pref_name);
        // commit writes synchronously on the calling thread; its boolean success result is
        // discarded.
        pref.edit().putString(key, value).commit();

    }

    public static void removeString(Context ctx, String pref_name, String key) {

        SharedPreferences pref = getPreference(ctx, pref_name);
        pref.edit().remove(key).commit();

    }

    public static int getInt(Context ctx, String name, String key) {

        SharedPreferences pref = getPreference(ctx, name);
        // Returns -1 when the key is absent.
        return pref.getInt(key, -1);
    }

    public static void putInt(Context ctx, String pref_name, String key, int value) {

        SharedPreferences pref = getPreference(ctx, pref_name);
        pref.edit().putInt(key, value).commit();
    }

    /**
     * Removal does not depend on the value's type, so this matches removeString and removeBoolean.
     */
    public static void removeSInt(Context ctx, String pref_name, String key) {

        SharedPreferences pref = getPreference(ctx, pref_name);
        pref.edit().remove(key).commit();

    }

    public static boolean getBoolean(Context ctx, String name, String key) {

        SharedPreferences pref = getPreference(ctx, name);
        return pref.getBoolean(key, false);
    }

    public static void putBoolean(Context ctx, String pref_name, String key, boolean value) {

        SharedPreferences pref = getPreference(ctx, pref_name);
        pref.edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context ctx, String pref_name, String key) {

        SharedPreferences pref = getPreference(ctx, pref_name);
        pref.edit().remove(key).commit();

    }

    /**
     * Deletes every key in the named file, not just one.
     */
    public static void clearAll(Context ctx, String pref_name) {
        SharedPreferences pref = getPreference(ctx, pref_name);
        pref.edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context ctx, String name) {
        // MODE_PRIVATE keeps the file readable only by this app; the same name always maps to the
        // same file.
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
