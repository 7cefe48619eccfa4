/*
 * Saves the chosen crop mode as its name string in a dedicated preference file and reads it back,
 * falling back to SCROLL when nothing was stored.
 */
package com.alleRix.Moto.util;

import android.content.Context;

import com.alleRix.Moto.crop.CropWallpaperActivity;

public class CropModeUtil {
	private static final String PREF_NAME = "crop_mode_pref";
	private static final String PREF_KEY = "key_crop_mode";
	
	public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE cropMode) {
		PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, cropMode.toString());
	}
	
	public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
		String cropMode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
		if (cropMode == null) {
			return CropWallpaperActivity.CROP_MODE.SCROLL;
		}
		// The comparison ignores case, and any stored value other than SCROLL's name, including an
		// unknown string, comes back as SINGLE.
		return (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropMode)
				? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE);
	}
}
