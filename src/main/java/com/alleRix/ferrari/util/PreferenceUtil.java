/*
 * Static wrappers over SharedPreferences, each opening the named preference file in private mode
 * and reading, writing or removing one key. Writes use commit, so they are synchronous and block
 * the caller until the disk write finishes. Missing keys read as null for strings, -1 for ints and
 * false for booleans. A stored -1 or false therefore looks the same as an absent key.
 */
package com.alleRix.ferrari.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    public static String getString(Context context, String preference_key, String key) {
        return getPreference(context, preference_key).getString(key, null);
    }
    
    public static void putString(Context context, String preference_key, String key, String value) {
        getPreference(context, preference_key).edit().putString(key, value).commit();
    }
    
    public static void removeString(Context context, String preference_key, String key) {
        getPreference(context, preference_key).edit().remove(key).commit();
    }
    
    public static int getInt(Context context, String preference_key, String key) {
        return getPreference(context, preference_key).getInt(key, -1);
    }
    
    public static void putInt(Context context, String preference_key, String key, int value) {
        getPreference(context, preference_key).edit().putInt(key, value).commit();
    }
    
    /**
     * Removes the key whatever type it holds, exactly as removeString and removeBoolean do.
     */
    public static void removeSInt(Context context, String preference_key, String key){
        getPreference(context, preference_key).edit().remove(key).commit();
    }
    
    public static boolean getBoolean(Context context, String preference_key, String key) {
        return getPreference(context, preference_key).getBoolean(key, false);
    }
    
    public static void putBoolean(Context context, String preference_key, String key, boolean value) {
        getPreference(context, preference_key).edit().putBoolean(key, value).commit();
    }
    
    public static void removeBoolean(Context context, String preference_key, String key){
        getPreference(context, preference_key).edit().remove(key).commit();
    }
    
    /**
     * Empties the whole named preference file, including keys not written through this class.
     */
    public static void clearAll(Context context, String preference_key){
        getPreference(context, preference_key).edit().clear().commit();
    }
    
    private static SharedPreferences getPreference(Context context, String preference_key){
        return context.getSharedPreferences(preference_key, Context.MODE_PRIVATE);
    }
}
