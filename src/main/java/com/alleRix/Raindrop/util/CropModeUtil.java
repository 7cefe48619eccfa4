/*
 * Saves and restores the user's crop mode in its own preference file, storing the enum's string
 * form through PreferenceUtil.
 */
package com.alleRix.Raindrop.util;

import android.content.Context;

import com.alleRix.Raindrop.crop.CropWallpaperActivity;

public class CropModeUtil {

    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }

    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String mode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        // A missing value gives SCROLL, and so does any case of SCROLL's text; any other stored
        // string maps to SINGLE.
        return mode == null ? CropWallpaperActivity.CROP_MODE.SCROLL : (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode) ? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE);
    }
}
