package com.alleRix.Android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * 获取保存在SharedPreferences中的String值
     * @param context
     * @param tag sp标识
     * @param key
     * @return
     */
    public static String getString(Context context, String tag, String key) {
        // Null when the key is absent; CropModeUtil relies on this for its default.
        String str = getPreference(context, tag).getString(key, null);
        return str;
    }
    /**
     * SharedPreferences中保存String值
     * @param context
     * @param tag sp标识
     * @param key key
     * @param value
     */
    public static void putString(Context context, String tag, String key, String value) {
        // commit() writes to disk before returning, on the caller's thread; its success result is
        // ignored.
        getPreference(context, tag).edit().putString(key, value).commit();
    }
    /**
     * 删除SharedPreferences中保存的String类型值
     * @param context
     * @param tag sp标识
     * @param key key
     */
    public static void removeString(Context context, String tag, String key) {
        getPreference(context, tag).edit().remove(key).commit();
    }


    /**
     * 获取保存在SharedPreferences中的int值
     * @param context
     * @param tag sp标识
     * @param key
     * @return
     */
    public static int getInt(Context context, String tag, String key) {
        // -1 when the key is absent, so a stored -1 looks the same as no value.
        int str = getPreference(context, tag).getInt(key, -1);
        return str;
    }
    /**
     * SharedPreferences中保存int值
     * @param context
     * @param tag sp标识
     * @param key key
     * @param value
     */
    public static void putInt(Context context, String tag, String key, int value) {
        getPreference(context, tag).edit().putInt(key, value).commit();
    }
    /**
     * 删除SharedPreferences中保存的int类型值
     * @param context
     * @param tag sp标识
     * @param key key
     */
    public static void removeSInt(Context context, String tag, String key) {
        getPreference(context, tag).edit().remove(key).commit();
    }

    /**
     * 获取保存在SharedPreferences中的Boolean值
     * @param context
     * @param tag sp标识
     * @param key
     * @return
     */
    public static boolean getBoolean(Context context, String tag, String key) {
        // False when the key is absent, the same as a stored false.
        boolean str = getPreference(context, tag).getBoolean(key, false);
        return str;
    }
    /**
     * SharedPreferences中保存boolean值
     * @param context
     * @param tag sp标识
     * @param key key
     * @param value
     */
    public static void putBoolean(Context context, String tag, String key, boolean value) {
        getPreference(context, tag).edit().putBoolean(key, value).commit();
    }
    /**
     * 删除SharedPreferences中保存的boolean类型值
     * @param context
     * @param tag sp标识
     * @param key key
     */
    public static void removeBoolean(Context context, String tag, String key) {
        getPreference(context, tag).edit().remove(key).commit();
    }
    /**
     * 删除SharedPreferences中的所有保存值
     * @param context
     * @param tag sp标识
     */
    public static void clearAll(Context context, String tag){
        // Clears only the file named by tag; other preference files are untouched.
        getPreference(context, tag).edit().clear().commit();
    }

    /**
     * 获取SharedPreferences对象
     * @param context
     * @param tag sp标识
     * @return
     */
    private static SharedPreferences getPreference(Context context, String tag) {
        // Each tag names its own private preference file, and the same tag always reaches the same
        // file.
        return context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

}
