// Stand-in for the old AdMob ad SDK, which is on no registry: ads show nothing, and an
// interstitial reports "no fill". Only what the app calls is here.
package com.google.ads;

/**
 * Receives what happens to an ad, on the main thread.
 */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
