/*
 * Saves and reads the crop mode as its string form, in a separate SharedPreferences file, through
 * PreferenceUtil.
 */
package com.sytelor.yeexm.util;

import android.content.Context;

import com.sytelor.yeexm.crop.CropWallpaperActivity.CROP_MODE;

public class CropModeUtil {

	private static final String PREF_NAME = "crop_mode_pref";
	private static final String PREF_KEY = "key_crop_mode";

	public static void setCropMode(Context context, CROP_MODE mode) {
		PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
	}

	public static CROP_MODE getCropMode(Context context) {
		String value = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
		// An unset value reads as SCROLL, and so does a stored value that matches SCROLL's string
		// ignoring case; any other stored string gives SINGLE.
		CROP_MODE mode = value == null ? CROP_MODE.SCROLL
				: CROP_MODE.SCROLL.toString().equalsIgnoreCase(value) ? CROP_MODE.SCROLL
						: CROP_MODE.SINGLE;

		return mode;
	}

}
