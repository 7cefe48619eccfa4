// Stand-in for the old AdMob ad SDK, which is on no registry: ads show nothing, and an
// interstitial reports "no fill". Only what the app calls is here.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad that never fills: every load reports NO_FILL to the listener.
 */
public class InterstitialAd implements Ad {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private AdListener mAdListener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	/**
	 * Reports "no fill" later on the main thread, so a listener set right after this call is
	 * the one told.
	 */
	public void loadAd(AdRequest adRequest) {
		mHandler.post(new Runnable() {
			public void run() {
				if (mAdListener != null) {
					mAdListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.mAdListener = adListener;
	}

	/**
	 * Meant for after onReceiveAd, which never comes; shows nothing.
	 */
	public void show() {
	}
}
