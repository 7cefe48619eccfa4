/*
 * Saves the crop screen's mode as text in a private preferences file and reads it back as the
 * enum, treating a missing value as SCROLL.
 */
package com.sytelor.newyear.util;

import android.content.Context;

import com.sytelor.newyear.crop.CropWallpaperActivity;

/**
 * 用于保存和获取裁剪模式的类
 * 
 */
public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    /**
     * 设置剪裁模式
     */
    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE cropMode) {
        // The stored text is whatever the enum's toString returns; getCropMode compares against
        // the same toString, so writer and reader stay in step.
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, cropMode.toString());
    }

    /**
     * 获取剪裁模式，未设置时默认为 SCROLL
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String cropMode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);

        // Nothing stored yet gives SCROLL; any stored text other than SCROLL's (case ignored),
        // such as "single" or an unknown name, gives SINGLE.
        if (cropMode == null) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        } else if (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropMode)) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        } else {
            return CropWallpaperActivity.CROP_MODE.SINGLE;
        }
    }

}
