/*
 * Persists the user's chosen crop mode in its own preference file through PreferenceUtil, and
 * reads it back as a CROP_MODE value with SCROLL as the fallback.
 */
package com.alleRix.Lamborghini.util;

import android.content.Context;

import com.alleRix.Lamborghini.crop.CropWallpaperActivity;

public class CropModeUtil {

    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CropWallpaperActivity.CROP_MODE mode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
    }

    /**
     * Maps the stored text back to a mode: nothing stored yields SCROLL, text equal to SCROLL's
     * string ignoring case yields SCROLL, and any other text yields SINGLE. For example, stored
     * "scroll" gives SCROLL and stored "abc" gives SINGLE.
     */
    public static CropWallpaperActivity.CROP_MODE getCropMode(Context context) {
        String cropMode = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        if (cropMode == null) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        } else if (CropWallpaperActivity.CROP_MODE.SCROLL.toString().equalsIgnoreCase(cropMode)) {
            return CropWallpaperActivity.CROP_MODE.SCROLL;
        } else {
            return CropWallpaperActivity.CROP_MODE.SINGLE;
        }
    }

}
