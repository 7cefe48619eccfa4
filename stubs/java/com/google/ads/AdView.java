// Stand-in for the old AdMob ad SDK, which is on no registry: ads show nothing, and an
// interstitial reports "no fill". Only what the app calls is here.
package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * A banner that the screens add to a layout. It stays empty and takes no room.
 */
public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}

	/**
	 * No ad is ever fetched.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	/**
	 * Nothing was fetched, so there is nothing to release.
	 */
	public void destroy() {
	}
}
