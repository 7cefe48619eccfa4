/*
 * Persists the crop mode as a string in its own preference file through PreferenceUtil, and reads
 * it back as a CROP_MODE value.
 */
package com.alleRix.porscheCar.util;

import android.content.Context;

import com.alleRix.porscheCar.crop.CropWallpaperActivity.CROP_MODE;

public class CropModeUtil {
    private static final String PREF_NAME = "crop_mode_pref";
    private static final String PREF_KEY = "key_crop_mode";

    public static void setCropMode(Context context, CROP_MODE mode) {
        PreferenceUtil.putString(context, PREF_NAME, PREF_KEY,
                mode.toString());
    }

    /**
     * A missing entry gives SCROLL. A stored value equal to SCROLL's text ignoring case, such as
     * "scroll", also gives SCROLL. Any other string, such as "FOO", gives SINGLE.
     */
    public static CROP_MODE getCropMode(Context context) {
        String value = PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
        if (value == null) {
            return CROP_MODE.SCROLL;
        }
        if (CROP_MODE.SCROLL.toString().equalsIgnoreCase(value)) {
            return CROP_MODE.SCROLL;
        } else {
            return CROP_MODE.SINGLE;
        }
    }
}
