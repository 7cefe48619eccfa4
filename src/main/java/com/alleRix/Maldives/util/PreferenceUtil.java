package com.alleRix.Maldives.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preference Util
 * 
 */
public class PreferenceUtil {

    /**
     * Get String
     * 
     * @param context
     * @param name
     * @param key
     * @return
     */
    public static String getString(Context context, String name, String key) {
        // Returns null when the key is absent. CropModeUtil treats that as "not set".
        return getPreference(context, name).getString(key, null);
    }

    /**
     * Put String
     * 
     * @param context
     * @param name
     * @param key
     * @param data 
     */
    public static void putString(Context context, String name, String key, String data) {
        // commit() writes synchronously and blocks the caller. Putting a null value removes the
        // key.
        getPreference(context, name).edit().putString(key, data).commit();
    }

    /**
     * Remove Value
     * 
     * @param context
     * @param name
     * @param key
     */
    public static void removeString(Context context, String name, String key) {
        getPreference(context, name).edit().remove(key).commit();
    }

    /**
     * Get Int
     * 
     * @param context
     * @param name
     * @param key
     * @return
     */
    public static int getInt(Context context, String name, String key) {
        // -1 is returned when the key is absent, so a stored -1 cannot be told apart from a
        // missing key.
        return getPreference(context, name).getInt(key, -1);
    }

    /**
     * Put Int
     * 
     * @param context
     * @param name
     * @param key
     * @param data
     */
    public static void putInt(Context context, String name, String key, int data) {
        getPreference(context, name).edit().putInt(key, data).commit();
    }

    /**
     * Remove Value
     * 
     * @param context
     * @param name
     * @param key
     */
    public static void removeSInt(Context context, String name, String key) {
        // Same as removeString, because remove() deletes the key whatever its value type.
        getPreference(context, name).edit().remove(key).commit();
    }

    /**
     * Get Boolean
     * 
     * @param context
     * @param name
     * @param key
     * @return
     */
    public static boolean getBoolean(Context context, String name, String key) {
        // An absent key reads as false, the same as a stored false.
        return getPreference(context, name).getBoolean(key, false);
    }

    /**
     * Put Boolean
     * 
     * @param context
     * @param name
     * @param key
     * @param data
     */
    public static void putBoolean(Context context, String name, String key, boolean data) {
        getPreference(context, name).edit().putBoolean(key, data).commit();
    }

    /**
     * Remove Value
     * 
     * @param context
     * @param name
     * @param key
     */
    public static void removeBoolean(Context context, String name, String key) {
        getPreference(context, name).edit().remove(key).commit();
    }

    /**
     * Clear All Value
     * 
     * @param context
     * @param name
     */
    public static void clearAll(Context context, String name) {
        // Clears every key in this named file only. Other preference files are untouched.
        getPreference(context, name).edit().clear().commit();
    }

    /**
     * Get Preference
     * 
     * @param context
     * @param name
     * @return
     */
    private static SharedPreferences getPreference(Context context, String name) {
        // Each name is a separate preferences file, private to this app.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

}
