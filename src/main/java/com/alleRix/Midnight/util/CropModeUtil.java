/*
 * Saves the crop mode as its enum string in a private preferences file and reads it back,
 * returning scroll mode when nothing has been stored yet.
 */
package com.alleRix.Midnight.util;

import android.content.Context;

import com.alleRix.Midnight.crop.CropWallpaperActivity;

public class CropModeUtil {
    private final static String PREF_NAME = "crop_mode_pref";
    private final static String PREF_KEY = "key_crop_mode";

    // 设置crop模式
    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE crop_mode){
        PreferenceUtil.putString(context,PREF_NAME,PREF_KEY,crop_mode.toString());
    }

    // 获取crop模式
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context){
        String crop = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);

        if (crop == null){
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }else {
            // Any stored text other than SCROLL, compared case-insensitively, maps to SINGLE, so
            // an unexpected value never throws here.
            return crop.equalsIgnoreCase(CropWallpaperActivity.CROP_MODE.SCROLL.toString()) ? CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE;
        }
    }
}
