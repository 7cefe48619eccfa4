// Stand-in for the old AdMob ad SDK, which is on no registry: ads show nothing, and an
// interstitial reports "no fill". Only what the app calls is here.
package com.google.ads;

/**
 * A request for an ad; it carries nothing.
 */
public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	public AdRequest() {
	}
}
