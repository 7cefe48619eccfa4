/*
 * Static wrappers over SharedPreferences. Each call opens the named private preference file and
 * then reads, writes or removes one key, or clears the whole file.
 */
package com.alleRix.Flower.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	public static String getString(Context context, String name, String key){
		// A missing key reads as null here, as -1 from getInt and as false from getBoolean. A
		// stored -1 or false therefore looks the same as a missing key.
		return getPreference(context, name).getString(key, null);
	}
	public static void putString(Context context, String name, String key, String value){
		// commit writes synchronously on the calling thread, and its success flag is not returned.
		getPreference(context, name).edit().putString(key, value).commit();
	}
	public static void removeString(Context context, String name, String key){
		getPreference(context, name).edit().remove(key).commit();
	}

	public static int getInt(Context context, String name, String key){
		return getPreference(context, name).getInt(key, -1);
	}
	public static void putInt(Context context, String name, String key, int value){
		getPreference(context, name).edit().putInt(key, value).commit();
	}
	public static void removeSInt(Context context, String name, String key){
		getPreference(context, name).edit().remove(key).commit();
	}

	public static boolean getBoolean(Context context,String name,String key){
		return getPreference(context, name).getBoolean(key, false);
	}
	public static void putBoolean(Context context,String name,String key,boolean value){
		getPreference(context, name).edit().putBoolean(key, value).commit();
	}
	public static void removeBoolean(Context context,String name,String key){
		getPreference(context, name).edit().remove(key).commit();
	}

	public static void clearAll(Context context, String name){
		getPreference(context, name).edit().clear().commit();
	}
	
	private static SharedPreferences getPreference(Context context, String name){
		// MODE_PRIVATE limits the file to this app.
		SharedPreferences sp =  context.getSharedPreferences(name, Context.MODE_PRIVATE);
		return sp;
	}
}
