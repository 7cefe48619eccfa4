// Stand-in for the old AdMob ad SDK, which is on no registry: ads show nothing, and an
// interstitial reports "no fill". Only what the app calls is here.
package com.google.ads;

/**
 * An ad that reports to an AdListener.
 */
public interface Ad {
}
