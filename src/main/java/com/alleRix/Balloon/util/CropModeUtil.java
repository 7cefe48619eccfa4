/*
 * Saves and restores the crop mode as its enum's string form in a dedicated shared-preferences
 * file, going through PreferenceUtil for storage.
 */
package com.alleRix.Balloon.util;

import android.content.Context;

import com.alleRix.Balloon.crop.CropWallpaperActivity;

public class CropModeUtil {
	private static final String PREF_NAME = "crop_mode_pref";
	private static final String PREF_KEY = "key_crop_mode";

	public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE cropMode) {
		PreferenceUtil.putString(context, PREF_NAME, PREF_KEY,
				cropMode.toString());
	}

	public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
		String value = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
		// With no stored value the mode falls back to SCROLL; any stored string other than
		// SCROLL's text (compared case-insensitively) maps to SINGLE, so an unknown value never
		// throws.
		if (value == null) {
			return CropWallpaperActivity.CROP_MODE.SCROLL;
		} else {
			if (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(value)) {
				return CropWallpaperActivity.CROP_MODE.SCROLL;
			} else {
				return CropWallpaperActivity.CROP_MODE.SINGLE;
			}
		}
	}
}
