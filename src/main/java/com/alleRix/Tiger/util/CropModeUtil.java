/*
 * Saves the crop mode as its enum text in a private preference file and reads it back, giving
 * SCROLL when nothing has been stored yet.
 */
package com.alleRix.Tiger.util;

import android.content.Context;

import com.alleRix.Tiger.crop.CropWallpaperActivity.CROP_MODE;

public class CropModeUtil {
	private static final String PREF_NAME = "crop_mode_pref";
	private static final String PREF_KEY = "key_crop_mode";

	public static void setCropMode(Context mContext, CROP_MODE mode) {
		PreferenceUtil.putString(mContext, PREF_NAME, PREF_KEY, mode.toString());
	}

	public static CROP_MODE getCropMode(Context mContext) {
		String mode = PreferenceUtil.getString(mContext, PREF_NAME, PREF_KEY);
		if (null == mode) {
			return CROP_MODE.SCROLL;
		} else {
			// Any stored text other than SCROLL, compared without case, maps to SINGLE, so an
			// unknown value falls back to SINGLE instead of failing.
			return CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode) ? CROP_MODE.SCROLL : CROP_MODE.SINGLE;
		}
	}
}
