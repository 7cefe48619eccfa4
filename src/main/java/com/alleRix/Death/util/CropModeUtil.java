/*
 * Saves the chosen crop mode as its enum text in a private preference file through PreferenceUtil
 * and reads it back, with SCROLL as the default when nothing is stored.
 */
package com.alleRix.Death.util;

import android.content.Context;

import com.alleRix.Death.crop.CropWallpaperActivity;

public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode){
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }

    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context){

        String mode = PreferenceUtil.getString(context,PREF_NAME,PREF_KEY);

        if (mode == null){
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }else {
            // The comparison ignores case, and any stored text other than SCROLL maps to SINGLE,
            // so an unknown value never reaches an enum lookup.
            return CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode)? CropWallpaperActivity.CROP_MODE.SCROLL:CropWallpaperActivity.CROP_MODE.SINGLE;
        }
    }

}
