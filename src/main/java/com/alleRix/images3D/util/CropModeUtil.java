/*
 * Persists the crop mode as its enum text in its own preference file and reads it back.
 */
package com.alleRix.images3D.util;

import android.content.Context;

import com.alleRix.images3D.crop.CropWallpaperActivity;

public class CropModeUtil {

    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }

    /**
     * A missing value gives SCROLL, text equal to SCROLL in any letter case gives SCROLL, and any
     * other text gives SINGLE.
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String cropMode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);

        if (cropMode == null) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }

        if (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropMode)) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }

        return CropWallpaperActivity.CROP_MODE.SINGLE;
    }
}
