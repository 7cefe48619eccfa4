/*
 * Queries the default display afresh on each call, so the width and height follow the current
 * orientation; the activity is kept only to reach its window manager.
 */
package com.alleRix.motorace.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size in pixels of the default display of the given activity.
 */
public class ScreenSizeUtil {

	private Activity mActivity;

	public ScreenSizeUtil(Activity activity) {
		this.mActivity = activity;
	}

	private DisplayMetrics getMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public int getScreenWidth() {
		return getMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getMetrics().heightPixels;
	}
}
