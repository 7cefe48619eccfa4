/*
 * Saves the chosen crop mode as text in its own preference file and maps it back to a CROP_MODE
 * value, treating a missing entry as SCROLL.
 */
package com.alleRix.flower3D.util;

import android.content.Context;

import com.alleRix.flower3D.crop.CropWallpaperActivity;

public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }

    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String value = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        if (value == null) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }

        // Any stored text that doesn't match SCROLL's string, ignoring case, is read as SINGLE, so
        // unrecognised values end up as SINGLE.
        return CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(value)
                ? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE;
    }
}
