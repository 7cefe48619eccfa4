/*
 * Saves and reads the crop mode as the enum's toString text in its own preference file,
 * crop_mode_pref, through PreferenceUtil.
 */
package com.alleRix.SpeedDrag.util;

import android.content.Context;

import com.alleRix.SpeedDrag.crop.CropWallpaperActivity;
import com.alleRix.SpeedDrag.crop.CropWallpaperActivity.CROP_MODE;

/**
 * 存储裁剪的设置
 */
public class CropModeUtil {
    /**
     * 裁剪模式Key
     */
    private static final String PREF_KEY = "key_crop_mode";
    private static final String PREF_NAME ="crop_mode_pref";
    /**
     * 裁剪模式设置
     */
    public static void setCropMode(Context context, CROP_MODE mode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }
    /**
     * 裁剪模式获取
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String cropMode = PreferenceUtil.getString(context, PREF_NAME,PREF_KEY);
        // Nothing has been saved yet, so SCROLL is the default.
        if(cropMode == null) {
            return CROP_MODE.SCROLL;
        } else {
            // Only text equal to SCROLL, ignoring case, gives SCROLL; any other stored value,
            // including unknown text, gives SINGLE.
            return CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropMode) ?
                    CROP_MODE.SCROLL : CROP_MODE.SINGLE;
        }
    }

}
