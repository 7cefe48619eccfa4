/*
 * Saves the chosen crop mode as its string form in a private preference file and reads it back,
 * falling back to SCROLL when nothing has been saved yet.
 */
package com.sytelor.images3D.util;

import android.content.Context;

import com.sytelor.images3D.crop.CropWallpaperActivity;

public class CropModeUtil {

    private static final String PREF_NAME = "crop_mode_pref";

    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context , CropWallpaperActivity.CROP_MODE mode){
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }

    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context){
        String modeStr = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        if(modeStr == null){
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }
        if(CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(modeStr)){
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        }
        // Any stored value other than SCROLL (compared ignoring case) maps to SINGLE, so an
        // unrecognised string also yields SINGLE.
        return CropWallpaperActivity.CROP_MODE.SINGLE;
    }
}
