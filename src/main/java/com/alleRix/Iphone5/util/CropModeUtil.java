/*
 * Saves the chosen crop mode as its enum name in a private preference file and reads it back,
 * giving SCROLL when nothing has been stored yet.
 */
package com.alleRix.Iphone5.util;

import android.content.Context;

import com.alleRix.Iphone5.crop.CropWallpaperActivity;

public class CropModeUtil {

	private static final String PREF_NAME = "crop_mode_pref";

	private static final String PREF_KEY = "key_crop_mode";

	public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode) {
		PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
	}

	public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
		String modeStr = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
		if (modeStr == null) {
			return CropWallpaperActivity.CROP_MODE.SCROLL;
		}
		// Any stored text other than SCROLL, compared ignoring case, maps to SINGLE, so an unknown
		// value falls back to SINGLE instead of throwing.
		return (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(modeStr) ? CropWallpaperActivity.CROP_MODE.SCROLL
				: CropWallpaperActivity.CROP_MODE.SINGLE);
	}
}
