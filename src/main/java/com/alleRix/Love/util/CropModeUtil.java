/*
 * Stores the crop mode for CropWallpaperActivity in its own preference file through
 * PreferenceUtil, saving the enum's string form and turning it back into an enum on read.
 */
package com.alleRix.Love.util;

import android.content.Context;

import com.alleRix.Love.crop.CropWallpaperActivity;

public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context c, CropWallpaperActivity.CROP_MODE mode) {
        PreferenceUtil.putString(c, PREF_NAME, PREF_KEY, mode.toString());
    }

    public static CropWallpaperActivity.CROP_MODE getCropMode(Context c) {
        String type = PreferenceUtil.getString(c, PREF_NAME, PREF_KEY);
        // A missing value, or a case-insensitive match with SCROLL's string, gives SCROLL; any
        // other stored text becomes SINGLE.
        if (type == null)
            return CropWallpaperActivity.CROP_MODE.SCROLL;

        return CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(type)
                ? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE;
    }
}
