/*
 * Saves the crop mode chosen for CropWallpaperActivity in its own SharedPreferences file through
 * PreferenceUtil, and reads it back as the enum.
 */
package com.alleRix.Android.util;

import android.content.Context;

import com.alleRix.Android.crop.CropWallpaperActivity;

public class CropModeUtil {

    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }

    /**
     * A missing value gives SCROLL. A stored string equal to SCROLL's toString(), ignoring case,
     * gives SCROLL. Any other text gives SINGLE.
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String mode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        if (mode == null) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }
        return CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode)
                ? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE;
    }
}
