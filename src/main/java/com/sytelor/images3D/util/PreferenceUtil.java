/*
 * Thin static wrappers over named private SharedPreferences files. Each call looks up the file by
 * name, then either reads with a fixed default or writes synchronously with commit.
 */
package com.sytelor.images3D.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	

	public static String getString(Context context , String prefName ,  String key) {
		// Returns null when the key is absent; the crop mode reader relies on this to detect an
		// unset value.
		return getPreference(context,prefName).getString(key, null);
	}

	public static void putString(Context context , String prefName , String key, String value) {
		getPreference(context,prefName).edit().putString(key, value).commit();
	}
	
	public static void removeString(Context context , String prefName , String key){
		getPreference(context,prefName).edit().remove(key).commit();;
	}
	
	public static int getInt(Context context , String prefName,String key) {
		// Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
		// key.
		return getPreference(context,prefName).getInt(key, -1);
	}

	public static void putInt(Context context , String prefName,String key, int value) {
		getPreference(context,prefName).edit().putInt(key, value).commit();
	}
	
	/**
	 * Removes the key whatever its stored type, exactly as the other remove methods do.
	 */
	public static void removeSInt(Context context , String prefName,String key){
		getPreference(context,prefName).edit().remove(key).commit();;
	}
	
	public static boolean getBoolean(Context context , String prefName ,String key) {
		return getPreference(context,prefName).getBoolean(key, false);
	}
	
	public static void putBoolean(Context context , String prefName ,String key, boolean value) {
		getPreference(context,prefName).edit().putBoolean(key, value).commit();
	}
	
	public static void removeBoolean(Context context , String prefName ,String key){
		getPreference(context,prefName).edit().remove(key).commit();
	}
	
	public static void clearAll(Context context , String prefName){
		getPreference(context,prefName).edit().clear().commit();
	}
	
	private static SharedPreferences getPreference(Context context , String prefName) {
		return context.getSharedPreferences(prefName,  Context.MODE_PRIVATE);
	}

}
