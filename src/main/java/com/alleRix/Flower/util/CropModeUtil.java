/*
 * Stores the wallpaper crop mode in a private preference file as the enum's string form, through
 * PreferenceUtil, and reads it back as an enum value.
 */
package com.alleRix.Flower.util;

import android.content.Context;

import com.alleRix.Flower.crop.CropWallpaperActivity;

public class CropModeUtil {

    private static final String PREF_NAME = "crop_mode_pref";

    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE cropMode){
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, cropMode.toString());
    }

    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context){
        String cropMode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);

        // A missing value gives SCROLL. A stored string that equals SCROLL, ignoring case, also
        // gives SCROLL. Any other string gives SINGLE.
        return cropMode == null ? CropWallpaperActivity.CROP_MODE.SCROLL : (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropMode) ? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE);
    }


}
