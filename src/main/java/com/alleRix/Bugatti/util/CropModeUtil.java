/*
 * Saves the chosen crop mode as its enum name in its own private preference file and reads it back
 * through PreferenceUtil.
 */
package com.alleRix.Bugatti.util;

import android.content.Context;

import com.alleRix.Bugatti.crop.CropWallpaperActivity;

public class CropModeUtil {
	private static final String PREF_NAME = "crop_mode_pref";
	private static final String PREF_KEY = "key_crop_mode";
	public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE cropMode) {
		PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, cropMode.toString());
	}
	/**
	 * The match against SCROLL ignores case, and any other stored text maps to SINGLE. A missing
	 * entry, which PreferenceUtil returns as null, defaults to SCROLL.
	 */
	public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
		String cropMode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
		if (null != cropMode) {
			if (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropMode)) {
				return CropWallpaperActivity.CROP_MODE.SCROLL;
			} else {
				return CropWallpaperActivity.CROP_MODE.SINGLE;
			}
		}
		return CropWallpaperActivity.CROP_MODE.SCROLL;
	}
}
