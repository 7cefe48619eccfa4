/*
 * Static helpers over a named SharedPreferences file in private mode; each write commits
 * synchronously.
 */
package com.alleRix.Midnight.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
    public static String getString(Context context,String prefName,String key){
        // Returns null for a missing key, which callers treat as "not set".
        return getPreference(context,prefName).getString(key,null);
    }

    public static void putString(Context context,String prefName, String key,String value){
        // commit writes to disk on the calling thread, and its success flag is discarded.
        getPreference(context,prefName).edit().putString(key,value).commit();
    }

    public static void removeString(Context context, String prefName,String key){
        getPreference(context,prefName).edit().remove(key).commit();
    }

    public static int getInt(Context context, String prefName, String key){
        // A missing key gives -1, so a stored -1 cannot be told apart from absence.
        return getPreference(context,prefName).getInt(key,-1);
    }

    public static void putInt(Context context, String prefName, String key, int value){
        getPreference(context,prefName).edit().putInt(key,value).commit();
    }

    public static void removeSInt(Context context, String prefName, String key){
        getPreference(context,prefName).edit().remove(key).commit();
    }
    public static boolean getBoolean(Context context, String prefName, String key) {
        // A missing key reads as false.
        return getPreference(context, prefName).getBoolean(key,false);
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value){
        getPreference(context,prefName).edit().putBoolean(key,value).commit();
    }

    public static void removeBoolean(Context context, String prefName, String key){
        getPreference(context,prefName).edit().remove(key).commit();
    }

    /**
     * 清除所有属性
     * @param context
     * @param prefName
     */
    public static void clearAll(Context context, String prefName){
        // Removes every key, but only in the file named by prefName.
        getPreference(context,prefName).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context context,String prefName){
        // The file is opened again on each call, and every helper passes through here.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
