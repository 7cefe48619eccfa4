/*
 * Saves the chosen crop mode as its string form in its own shared preference file through
 * PreferenceUtil, and maps the stored text back to a mode.
 */
package com.alleRix.NFLRace.util;

import android.content.Context;

import com.alleRix.NFLRace.crop.CropWallpaperActivity.CROP_MODE;

public class CropModeUtil {
	private static final String PREF_NAME="crop_mode_pref";
	private static final String PREF_KEY="key_crop_mode";
	public static void setCropMode(Context context,CROP_MODE mode){
		PreferenceUtil.putString(context, PREF_NAME, PREF_KEY, mode.toString());
	}
	
	public static CROP_MODE getCropMode(Context context){
		String modeStr= PreferenceUtil.getString(context, PREF_NAME, PREF_KEY);
		// Nothing stored yet gives SCROLL. Any stored text other than SCROLL, compared ignoring
		// case, maps to SINGLE.
		if(modeStr==null){
			return CROP_MODE.SCROLL;
		}
		if(CROP_MODE.SCROLL.toString().equalsIgnoreCase(modeStr)){
			return CROP_MODE.SCROLL;
		}
		return CROP_MODE.SINGLE;
	}
}
