/*
 * Stores the crop mode as its toString text in a dedicated shared-preferences file through
 * PreferenceUtil, and reads it back by mapping the stored text to an enum value.
 */
package com.alleRix.speedrace.util;

import android.content.Context;

import com.alleRix.speedrace.crop.CropWallpaperActivity;

public class CropModeUtil {
    private static final String PREF_KEY = "key_crop_mode";
    private static final String PREF_NAME = "crop_mode_pref";

    /**
     * 保存裁剪模式
     *
     * @param context 上下文
     * @param cm      裁剪模式
     */
    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE cm) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, cm.toString());
    }

    /**
     * 获得裁剪模式
     *
     * @param context 上下文
     * @return 返回{@link CropWallpaperActivity.CROP_MODE} mode，默认为CROP_MODE.SCROLL
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String mode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        // Nothing has been stored yet, so the value is null and SCROLL is the default.
        if (mode == null) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }
        // Only a case-insensitive match of SCROLL's text gives SCROLL; any other stored text,
        // including unknown values, maps to SINGLE.
        return CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode) ?
                CropWallpaperActivity.CROP_MODE.SCROLL : CropWallpaperActivity.CROP_MODE.SINGLE;
    }

}
