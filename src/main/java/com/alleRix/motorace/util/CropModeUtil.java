/*
 * Saves the chosen crop mode as its enum text in a private preference file through PreferenceUtil,
 * and reads it back.
 */
package com.alleRix.motorace.util;

import android.content.Context;

import com.alleRix.motorace.crop.CropWallpaperActivity;

public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";

    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE cropMode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, cropMode.toString());
    }

    /**
     * A null read (nothing saved yet) and any text equal to SCROLL ignoring case both give SCROLL;
     * any other text, including unknown values, maps to SINGLE.
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String cropMode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        if (cropMode == null) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        } else if (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropMode)) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        } else {
            return CropWallpaperActivity.CROP_MODE.SINGLE;
        }
    }
}
