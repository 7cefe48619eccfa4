/*
 * Saves the chosen crop mode as text in its own preference file and reads it back, mapping
 * whatever text is stored onto one of two modes.
 */
package com.alleRix.Maldives.util;

import android.content.Context;

import com.alleRix.Maldives.crop.CropWallpaperActivity;

/**
 * Crop Mode Util
 *
 */
public class CropModeUtil {

    private static final String PREF_KEY = "key_crop_mode";
    private static final String PREF_NAME = "crop_mode_pref";

    /**
     * Set Crop Mode
     *
     * @param context
     * @param mode
     */
    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode) {
        // Stores the enum's toString form, which is the same form getCropMode compares against.
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }

    /**
     * Get Crop Mode
     *
     * @param context
     * @return
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String cropModeStr = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);

        // When nothing has been saved yet, SCROLL is the default.
        if (null == cropModeStr) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }

        if (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropModeStr)) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }

        // Any stored text that is not SCROLL in some letter case maps to SINGLE.
        return CropWallpaperActivity.CROP_MODE.SINGLE;
    }

}
