/*
 * Checks startup. The splash copies the bundled wallpapers into the app's folder on external
 * storage with sm_ thumbnails and an index, then opens main once 1.5 seconds pass. Later starts
 * reuse what was saved unless the package version has changed. Other tests cover main's three tabs
 * and its alert when there is no storage. launchAndCopy polls the file system and never advances
 * the main looper's clock, so a test decides when the splash timer fires.
 */
package com.alleRix.motorace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.widget.TabHost;

import com.alleRix.util.ADObject;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.Constant;
import com.alleRix.util.Protocals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * The folder the copy fills with moto1 to moto3, their sm_ thumbnails and the index that
	 * getHomeCategories reads.
	 */
	static final String LOCAL = Harness.CARD + "/com.alleRix.motorace/";

	@Before
	public void setUp() throws Exception {
		Harness.reset();
	}

	/** Launches the splash and lets its copy task finish without moving the clock. */
	static Activity launchAndCopy() throws Exception {
		Activity init = Harness.launch();
		Harness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polling for the a1.c folder under Download waits out the copy without idling the
				// clock, so the splash is still open when this returns.
				return new File(Harness.CARD + "/Download/a1.c").exists();
			}
		});
		return init;
	}

	@Test
	public void splashCopiesTheBundledWallpapersAndOpensMainAfterOneAndAHalfSeconds() throws Exception {
		Activity init = launchAndCopy();
		// The clock has not moved yet, so the splash has not finished.
		assertFalse(init.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(init.isFinishing());
		Intent next = shadowOf(init).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the image header, so outWidth is filled without decoding
		// the pixels.
		options.inJustDecodeBounds = true;
		for (int i = 1; i <= 3; i++) {
			assertTrue(new File(LOCAL + "moto" + i + ".jpg").exists());
			BitmapFactory.decodeFile(LOCAL + "sm_moto" + i + ".jpg", options);
			// Each thumbnail must be exactly Constant.imgWidthpx wide; for the large copies the
			// test only checks that they exist.
			assertEquals(Constant.imgWidthpx, options.outWidth);
		}
		List<AlbumCollection.ImageObject> local = AlbumCollection.getShareAlbumCollection()
				.getAlbumImageObject("LocalFiles://").imageList;
		assertEquals(3, local.size());
		// The local album lists thumbnail paths, in the order moto1, moto2, moto3.
		assertEquals(LOCAL + "sm_moto1.jpg", local.get(0).getSavePath());
		assertNotNull(AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://"));
		// the index that the app writes for the bundled album reads back through its own parser
		assertEquals(3, Protocals.getInstance().getHomeCategories(LOCAL).size());
	}

	@Test
	public void aSecondStartLoadsWhatTheFirstSavedAndAnUpdateCopiesAgain() throws Exception {
		launchAndCopy();
		// Deleting one large copy shows whether the next start copies again: with the version
		// unchanged it must not, and the album still lists three entries.
		new File(LOCAL + "moto1.jpg").delete();

		Harness.newProcess();
		launchAndCopy();
		assertFalse(ADObject.getShareAdObject().updateStatus);
		assertEquals("1.0", ADObject.getShareAdObject().pkgVersion);
		assertEquals(3, AlbumCollection.getShareAlbumCollection().getAlbumImageObject("LocalFiles://").imageList.size());
		assertFalse(new File(LOCAL + "moto1.jpg").exists());

		Harness.newProcess();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.alleRix.motorace").versionName = "1.1";
		launchAndCopy();
		// The sleep and the idle give the update's work time to finish and its posted results time
		// to run before the checks.
		Thread.sleep(300);
		Harness.idle();
		assertTrue(ADObject.getShareAdObject().updateStatus);
		assertEquals("1.1", ADObject.getShareAdObject().pkgVersion);
		assertTrue(new File(LOCAL + "moto1.jpg").exists());
	}

	@Test
	public void mainShowsThreeLabelledTabsWithTheLibraryAsTabOne() throws Exception {
		Harness.startToMain();
		String[] labels = { "Wallpapers", "More", "Downloads" };
		Class<?>[] screens = { NewHomeActivity.class, ImageLibrary.class, NewDownloadActivity.class };
		for (int i = 0; i < 3; i++) {
			MainActivity.tabHost.setCurrentTab(i);
			TabHost.TabSpec spec = shadowOf(MainActivity.tabHost).getCurrentTabSpec();
			assertEquals(labels[i], shadowOf(spec).getIndicatorLabel());
			assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
	}

	@Test
	public void mainWithoutStorageAlertsAndClosesOnOk() throws Exception {
		// With storage reported as MEDIA_REMOVED, main shows the no_sdcard alert during setup, and
		// its OK button finishes main.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.no_sdcard), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.idle();
		assertTrue(main.isFinishing());
	}
}
