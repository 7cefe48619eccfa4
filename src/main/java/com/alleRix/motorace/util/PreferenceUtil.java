/*
 * Static wrappers over SharedPreferences. Each call opens the named file in private mode from the
 * given context, then either reads a value with a fixed default or writes, removes or clears
 * entries and commits at once.
 */
package com.alleRix.motorace.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * data preference
 */
public class PreferenceUtil {
    public static String getString(Context context, String file, String key) {
        // A missing key gives null here, -1 from getInt and false from getBoolean. Callers
        // therefore cannot tell a stored -1 or false from an absent key.
        return getPreference(context, file).getString(key, null);
    }

    public static void putString(Context context, String file, String key, String value) {
        // commit() writes synchronously on the calling thread, and its boolean result is
        // discarded, so a failed write goes unnoticed.
        getPreference(context, file).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String file, String key) {
        getPreference(context, file).edit().remove(key).commit();
    }

    public static int getInt(Context context, String file, String key) {
        return getPreference(context, file).getInt(key, -1);
    }

    public static void putInt(Context context, String file, String key, int value) {
        getPreference(context, file).edit().putInt(key, value).commit();
    }

    /**
     * Removes the key whatever its stored type, exactly as removeString and removeBoolean do.
     */
    public static void removeSInt(Context context, String file, String key) {
        getPreference(context, file).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String file, String key) {
        return getPreference(context, file).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        getPreference(context, file).edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context context, String file, String key) {
        getPreference(context, file).edit().remove(key).commit();
    }

    public static void clearAll(Context context, String file){
        getPreference(context, file).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
