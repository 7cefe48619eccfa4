/*
 * Thin static wrappers over Android SharedPreferences: every call fetches the named private
 * preference file and reads, writes or removes one key, or clears the whole file. Writes use
 * commit, so they are saved before the method returns.
 */
package com.alleRix.flower3D.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 操作@see SharedPreference的工具类, 尽量使用这个工具类来操作
 * 
 * @note 若没有特殊声明, result返回为null,num返回为-1, boolean返回为false
 */
public class PreferenceUtil
{
    /******************************* String *******************************/

    /**
     * 获取
     * @param context 获取SharedPreferences的对象
     * @param prefName 获取该SharedPreferences的名称
     * @param key 想要获取对应Key的值
     */
    public static String getString(Context context, String prefName, String key)
    {
        return getPreference(context, prefName).getString(key, null);
    }

    public static void putString(Context context, String prefName, String key, String value)
    {
        // commit writes on the calling thread, and its success flag is not passed back to the
        // caller.
        getPreference(context, prefName).edit().putString(key, value).commit();
    }

    public static void removeString(Context context, String prefName, String key)
    {
        getPreference(context, prefName).edit().remove(key).commit();
    }


    /******************************* Integer *******************************/

    public static int getInt(Context context, String prefName, String key)
    {
        // Because -1 is the fallback, a stored -1 cannot be told apart from a missing key.
        return getPreference(context, prefName).getInt(key, -1);
    }

    public static void putInt(Context context, String prefName, String key, int value)
    {
        getPreference(context, prefName).edit().putInt(key, value).commit();
    }

    /**
     * The three remove methods behave the same way: they delete the key, whatever type it was
     * stored with.
     */
    public static void removeSInt(Context context, String prefName, String key)
    {
        getPreference(context, prefName).edit().remove(key).commit();
    }


    /******************************* Boolean *******************************/

    public static boolean getBoolean(Context context, String prefName, String key)
    {
        return getPreference(context, prefName).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String prefName, String key, boolean value)
    {
        getPreference(context, prefName).edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(Context context, String prefName, String key)
    {
        getPreference(context, prefName).edit().remove(key).commit();
    }

    public static void clearAll(Context context, String prefName)
    {
        // Removes every key in this preference file, including keys written under other types.
        getPreference(context, prefName).edit().clear().commit();
    }


    private static SharedPreferences getPreference(Context context, String prefName)
    {
        // MODE_PRIVATE restricts the file to this app; passing the same name returns the same
        // preference file.
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }
}
