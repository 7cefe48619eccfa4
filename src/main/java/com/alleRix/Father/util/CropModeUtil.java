/*
 * Stores the crop mode chosen for CropWallpaperActivity as text in its own preference file through
 * PreferenceUtil, and maps the stored text back to one of two enum constants when read.
 */
package com.alleRix.Father.util;

import android.content.Context;

import com.alleRix.Father.crop.CropWallpaperActivity;

public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";

    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }


    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String mode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        // PreferenceUtil returns null for a key never written, so a first read defaults to SCROLL.
        if (mode == null)
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        else {
            // Any stored text other than SCROLL, ignoring case, becomes SINGLE; e.g. "scroll"
            // gives SCROLL, while "SINGLE" or "abc" give SINGLE.
            return CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode)
                    ? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE;
        }
    }
}
