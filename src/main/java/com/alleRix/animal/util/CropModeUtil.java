/*
 * Saves the crop mode as the enum constant's string in its own preferences file, and reads it
 * back.
 */
package com.alleRix.animal.util;

import android.content.Context;

import com.alleRix.animal.crop.CropWallpaperActivity;

public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE crop_mode) {
        PreferenceUtil.putString(context,PREF_NAME,PREF_KEY,crop_mode.toString());
    }

    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String mode_str = PreferenceUtil.getString(context,PREF_NAME,PREF_KEY);
        // A missing value means SCROLL. Only a case-insensitive match to SCROLL returns SCROLL;
        // any other stored string, such as "single" or "abc", gives SINGLE.
        if(mode_str == null)return CropWallpaperActivity.CROP_MODE.SCROLL;
        if(CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode_str)) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        } else {
            return CropWallpaperActivity.CROP_MODE.SINGLE;
        }
    }

}
