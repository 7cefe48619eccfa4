/*
 * Shows a full-screen interstitial ad as soon as the activity is created, and closes the activity
 * once the user dismisses that ad. The ad library calls back into the AdListener methods here. If
 * no ad arrives, quitSystem shows a quit dialog instead. The back button closes the screen only on
 * a second press within three seconds, and it then ends the whole process.
 */
package com.alleRix.motorace;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

public class ExitPage extends Activity implements AdListener {

	/**
	 * The shared ad instance; onReceiveAd compares the callback's ad against it by reference
	 * before showing anything.
	 */
	private InterstitialAd interstitial;
	private static final String LOG_TAG = "ExitPage";
	/**
	 * Time of the last back press, in milliseconds. Starting at 1 makes the first press look
	 * thousands of seconds old, so that press only arms the timer.
	 */
	long temptime = 1;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.grid);

		interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest();

		interstitial.loadAd(adRequest);
		// Results of this load come back through onReceiveAd or onFailedToReceiveAd.
		interstitial.setAdListener(this);
	}

	public void onReceiveAd(Ad ad) {

		if (ad == interstitial) {

			// Displays the full screen ad.
			interstitial.show();

		}
	}

	/**
	 * Closing the ad also closes this screen, because nothing else is shown behind it.
	 */
	public void onDismissScreen(Ad ad) {
		finish();
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		quitSystem();
	}

	public void onLeaveApplication(Ad ad) {

	}

	public void onPresentScreen(Ad ad) {

	}

	/**
	 * Both buttons end in finish(). The negative one first opens this app's market listing, built
	 * from the package name captured as final for the inner listener.
	 */
	public void quitSystem() {
		this.getPackageManager();
		final String packagename = this.getPackageName();

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(com.alleRix.BMW.R.string.txt_quit_title))
				.setMessage(getResources().getString(com.alleRix.BMW.R.string.txt_rate))
				.setIcon(R.drawable.no)
				.setPositiveButton(
						getResources().getString(com.alleRix.BMW.R.string.btn_rate_quit),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(com.alleRix.BMW.R.string.btn_rate),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="	+ packagename));
								startActivity(localIntent);
								finish();
							}
						}).show();
	}

	@Override
	public void onBackPressed() {
		long curtime = System.currentTimeMillis();

		// Example: a press at t=10000 sees 10000-1 > 3000 and stores 10000; a second press at
		// 11500 sees 1500 ≤ 3000 and exits.
		if ((curtime - temptime) > 3000) {
			temptime = System.currentTimeMillis();

		} else {
			finish();
			System.exit(0);
		}

	}

	public void quitSystemNoRate() {

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(com.alleRix.BMW.R.string.txt_quit_title))
				.setMessage(getResources().getString(com.alleRix.BMW.R.string.txt_quit_body))
				.setIcon(R.drawable.no)
				.setPositiveButton(
						getResources().getString(com.alleRix.BMW.R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(com.alleRix.BMW.R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							// The dialog closes on any button click, so an empty handler just
							// returns to the screen.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// if this button is clicked, just close the
								// dialog
								// box and do nothing
							}
						}).show();
	}

}
