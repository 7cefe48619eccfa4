package com.alleRix.SpeedDrag.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取工具类
 */
public class PreferenceUtil {

    /**
     * 获取字符串
     *
     * @param context Context
     * @param prefName  指定prefNmae
     * @param key key
     * @return
     */
    public static String getString(Context context, String prefName, String key) {
        // Returns null when the key is absent. CropModeUtil relies on this to pick its default.
        return getPreference(context, prefName).getString(key, null);
    }

    /**
     * 保存字符串
     * @param context
     * @param prefName 指定prefName
     * @param key
     * @param value  保存的值
     */
    public static void putString(Context context, String prefName, String key, String value) {
        // commit() writes synchronously, so the caller waits until the value is saved.
        getPreference(context, prefName).edit().putString(key, value).commit();
    }

    /**
     * 移除字符串值
     * @param conext
     * @param prefName
     * @param key
     */
    public static void removeString(Context conext, String prefName, String key) {
        // remove() deletes the key whatever type was stored under it, so the three remove methods
        // behave the same.
        getPreference(conext, prefName).edit().remove(key).commit();
    }

    /**
     * 获取int值
     *
     * @param context Context
     * @param prefName  指定prefNmae
     * @param key key
     * @return
     */
    public static int getInt(Context context, String prefName, String key) {
        // Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
        // key.
        return getPreference(context, prefName).getInt(key, -1);
    }

    /**
     * 保存int值
     *
     * @param context Context
     * @param prefName  指定prefNmae
     * @param key key
     * @param value 保存的值
     */
    public static void putInt(Context context, String prefName, String key, int value) {
        getPreference(context, prefName).edit().putInt(key, value).commit();
    }

    /**
     * 移除int值
     * @param conext
     * @param prefName
     * @param key
     */
    public static void removeSInt(Context conext, String prefName, String key) {
        getPreference(conext, prefName).edit().remove(key).commit();
    }

    /**
     * 获取boolean值
     *
     * @param context Context
     * @param prefName  指定prefNmae
     * @param key key
     * @return
     */
    public static boolean getBoolean(Context context, String prefName, String key) {
        // Returns false when the key is absent, the same as a stored false.
        return getPreference(context, prefName).getBoolean(key, false);
    }

    /**
     * 保存boolean值
     *
     * @param context Context
     * @param prefName  指定prefNmae
     * @param key key
     * @param value 保存的值
     */
    public static void putBoolean(Context context, String prefName, String key, boolean value) {
        getPreference(context, prefName).edit().putBoolean(key, value).commit();
    }

    /**
     * 移除boolean值
     * @param conext
     * @param prefName
     * @param key
     */
    public static void removeBoolean(Context conext, String prefName, String key) {
        getPreference(conext, prefName).edit().remove(key).commit();
    }

    /**
     * 移除所有保存的值
     */
    public static void clearAll(Context conext, String prefName){
        // Empties only the named preference file, leaving other prefNames untouched.
        getPreference(conext, prefName).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context context, String prefName) {
        // MODE_PRIVATE keeps the file to this app, and the same prefName always maps to the same
        // file.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

}
