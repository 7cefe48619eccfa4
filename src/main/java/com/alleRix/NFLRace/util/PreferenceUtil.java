/*
 * Thin static wrappers over private SharedPreferences files. Each call opens the named file
 * through getPreference, then either reads with a fixed default or writes with a synchronous
 * commit.
 */
package com.alleRix.NFLRace.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	
	public static String getString(Context cxt,String preferenceName,String key){
		// Returns null when the key is absent, which CropModeUtil treats as no saved mode.
		return getPreference(cxt, preferenceName).getString(key, null);
	}
	
	public static void putString(Context cxt,String preferenceName,String key,String value){
		getPreference(cxt, preferenceName).edit().putString(key, value).commit();
	}
	
	public static void removeString(Context cxt,String preferenceName,String key){
		getPreference(cxt, preferenceName).edit().remove(key).commit();
	}
	
	public static int getInt(Context cxt,String preferenceName,String key){
		// A missing key reads as -1, so a stored -1 cannot be told apart from an unset value.
		return getPreference(cxt, preferenceName).getInt(key, -1);
	}
	
	public static void putInt(Context cxt,String preferenceName,String key ,int value){
		getPreference(cxt, preferenceName).edit().putInt(key, value).commit();
	}
	
	/**
	 * Removes the key whatever type it holds, exactly as removeString does.
	 */
	public static void removeSInt(Context cxt,String preferenceName,String key){
		getPreference(cxt, preferenceName).edit().remove(key).commit();
	}
	
	public static boolean getBoolean(Context cxt , String preferenceName ,String key){
		// A missing key reads as false.
		return getPreference(cxt, preferenceName).getBoolean(key, false);
	}
	
	public static void putBoolean(Context cxt, String preferName ,String key ,boolean value){
		getPreference(cxt, preferName).edit().putBoolean(key, value).commit();
	}
	
	public static void removeBoolean(Context cxt, String preferName ,String key ){
		getPreference(cxt, preferName).edit().remove(key).commit();
	}

	public static void clearAll(Context cxt , String preferenceName){
		getPreference(cxt, preferenceName).edit().clear().commit();
	}
	
	private static SharedPreferences getPreference(Context cxt,String preferenceName){
		return cxt.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}
}
