/*
 * Saves the crop mode by its enum name in its own private preference file and reads it back, with
 * SCROLL as the default when nothing is stored.
 */
package com.alleRix.RacingMoto.util;

import android.content.Context;

import com.alleRix.RacingMoto.crop.CropWallpaperActivity;

public class CropModeUtil {
    private static final String PREF_NAME= "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context,CropWallpaperActivity.CROP_MODE mode){
        PreferenceUtil.putString(context,PREF_NAME,PREF_KEY,
                mode.toString());
    }

    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context){
        String cropMode = PreferenceUtil.getString(context,PREF_NAME,PREF_KEY);
        if(null==cropMode){
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }else{
            // Matching ignores case, so "scroll" or "SCROLL" both give SCROLL, and any other
            // stored text gives SINGLE.
            return CropWallpaperActivity.CROP_MODE.SCROLL.toString().
                    equalsIgnoreCase(cropMode)?CropWallpaperActivity.CROP_MODE.SCROLL:
                    CropWallpaperActivity.CROP_MODE.SINGLE;
        }
    }
}
