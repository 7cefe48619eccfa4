/*
 * Stores the user's crop mode as the enum's string form in a dedicated preference file and reads
 * it back, with SCROLL as the default when nothing is stored.
 */
package com.alleRix.ferrari.util;

import android.content.Context;

import com.alleRix.ferrari.crop.CropWallpaperActivity.CROP_MODE;

public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context,CROP_MODE mode){
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }
    
    public static CROP_MODE getCropMode(Context context){
        String mode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        if(mode == null){
            return CROP_MODE.SCROLL;
        }
        // Only a case-insensitive match with SCROLL's name gives SCROLL, so any other stored text
        // maps to SINGLE.
        if(CROP_MODE.SCROLL.toString().equalsIgnoreCase(mode)){
            return CROP_MODE.SCROLL;
        }
        else{
            return CROP_MODE.SINGLE;
        }
    }
}
