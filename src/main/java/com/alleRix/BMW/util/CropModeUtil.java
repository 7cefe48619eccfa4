/*
 * Stores a crop mode as its string form in its own private preference file, and reads it back.
 */
package com.alleRix.BMW.util;

import android.content.Context;

import com.alleRix.BMW.crop.CropWallpaperActivity;

public class CropModeUtil {
	
	private static final String PREF_NAME = "crop_mode_pref";
	private static final String PREF_KEY = "key_crop_mode";
	
	public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE cropMode) {
		PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, cropMode.toString());
	}
	
	public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
		String mode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
		// No stored value, as before any mode has been saved, defaults to SCROLL.
		if (mode == null) {
			return CropWallpaperActivity.CROP_MODE.SCROLL;
		} else {
			// Only a case-insensitive match of SCROLL's text gives SCROLL; any other stored text
			// gives SINGLE.
			return CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode) ? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE;
		}
	}
	
}
