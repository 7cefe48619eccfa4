/*
 * Saves the crop mode as its enum name in a private preference file through PreferenceUtil, and
 * reads it back as a CROP_MODE value.
 */
package com.alleRix.scary.util;

import android.content.Context;

import com.alleRix.scary.crop.CropWallpaperActivity;

/**
 * 裁剪模式工具类
 */
public class CropModeUtil {

    private static final String PREF_NAME = "crop_mode_pref"; // 偏好文件名

    private static final String PREF_KEY = "key_crop_mode"; // 键值名

    /**
     * 设置裁剪模式
     */
    public static void setCropMode(Context cxt, CropWallpaperActivity.CROP_MODE mode) {
        PreferenceUtil.putString(cxt, PREF_NAME, PREF_KEY, mode.toString());
    }

    /**
     * 获取裁剪模式, 未保存时默认为滚动模式
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context cxt) {
        String crapMode = PreferenceUtil.getString(cxt, PREF_NAME, PREF_KEY);
        CropWallpaperActivity.CROP_MODE ret = CropWallpaperActivity.CROP_MODE.SCROLL;
        if (null == crapMode) {
            ret = CropWallpaperActivity.CROP_MODE.SCROLL;
        } else if (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(crapMode)) {
            ret = CropWallpaperActivity.CROP_MODE.SCROLL;
        } else {
            ret = CropWallpaperActivity.CROP_MODE.SINGLE;
        }
        return ret;
    }

}
