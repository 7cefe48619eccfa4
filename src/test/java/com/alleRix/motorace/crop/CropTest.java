/*
 * Checks the wallpaper crop screens: opening from the pager, scroll mode, switching to single
 * mode, a free aspect, discard and the square crop. setUp takes the emulated screen size from
 * ScreenSizeUtil, and every expected output size is derived from it. The helpers poll rather than
 * step the clock, because the crop box appears and saving completes asynchronously. Output sizes
 * are read from file headers. The applied wallpaper is read back through Robolectric's
 * WallpaperManager shadow.
 */
package com.alleRix.motorace.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import com.alleRix.motorace.App;
import com.alleRix.motorace.Harness;
import com.alleRix.motorace.NewImgHomeActivity;
import com.alleRix.motorace.R;
import com.alleRix.motorace.util.ScreenSizeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

	/**
	 * One of the large wallpapers the splash copies into the app folder, which startToMain in
	 * setUp makes available.
	 */
	static final String SRC = Harness.CARD + "/com.alleRix.motorace/moto1.jpg";
	static final String DEST = Harness.CARD + "/crop-out.jpg";
	/**
	 * Screen size in pixels, filled in by setUp; scroll mode expects width * 2 by height, single
	 * mode width by height.
	 */
	int width;
	int height;

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Activity main = Harness.startToMain();
		ScreenSizeUtil size = new ScreenSizeUtil(main);
		width = size.getScreenWidth();
		height = size.getScreenHeight();
	}

	/** Waits until the crop box is up, as the user would before pressing save. */
	static void ready(final CropWallpaperActivity crop) throws Exception {
		Harness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// mCrop is null until the crop box exists, so waiting on it keeps a save click
				// from coming before the box.
				return crop.mCrop != null;
			}
		});
	}

	/** Taps the single-mode switch and waits for the new box. */
	static void toSingleMode(final CropWallpaperActivity crop) throws Exception {
		// The old box is kept so that an identity comparison notices its replacement even when the
		// new box has the same bounds.
		final HighlightView scrollBox = crop.mCrop;
		crop.findViewById(R.id.mask_single_mode).performClick();
		Harness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return crop.mCrop != scrollBox;
			}
		});
	}

	static void finished(final Activity activity) throws Exception {
		Harness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	static int[] size(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Only the header is read; if the file cannot be decoded, BitmapFactory reports -1 for
		// both values.
		return new int[] { options.outWidth, options.outHeight };
	}

	static Bitmap wallpaper() {
		// The bitmap most recently set as the system wallpaper, or null if none was set, which the
		// discard test checks for.
		return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
				.getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	NewImgHomeActivity pager() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewImgHomeActivity.class);
		intent.putExtra("className", "LocalFiles://");
		return Harness.start(intent);
	}

	@Test
	public void scrollCropFromThePagerSavesTwoScreensWideAndBecomesTheWallpaper() throws Exception {
		NewImgHomeActivity pager = pager();
		pager.findViewById(R.id.cutwall).performClick();
		ShadowActivity.IntentForResult request = shadowOf(pager).getNextStartedActivityForResult();
		// The crop is asked for by action with a request for a result; Robolectric only records
		// it, so the test starts the recorded intent itself.
		assertEquals("crop.wallpaper.CROPIMAGE", request.intent.getAction());
		CropWallpaperActivity crop = Harness.start(request.intent);
		ready(crop);
		crop.findViewById(R.id.save).performClick();
		finished(crop);

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		String out = request.intent.getExtras().getParcelable("output").toString().substring("file://".length());
		// Scroll mode saves two screens side by side: a 480x800 screen would give a 960x800 file.
		assertEquals(width * 2, size(out)[0]);
		assertEquals(height, size(out)[1]);
		// Passing the crop's result back to the pager makes it apply the file, and the wallpaper's
		// width shows that file was used.
		shadowOf(pager).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertEquals(width * 2, wallpaper().getWidth());
	}

	@Test
	public void switchingToSingleModeKeepsOneBoxAndSavesOneScreen() throws Exception {
		// Started with width * 2 and height passed in both pairs in scroll mode; single mode must
		// still produce just one screen.
		CropWallpaperActivity crop = Harness.start(App.getInstance().cropImage(SRC, DEST, width * 2, height,
				width * 2, height, CropWallpaperActivity.CROP_MODE.SCROLL));
		ready(crop);
		toSingleMode(crop);
		// The scroll box is replaced rather than joined by a second one.
		assertEquals(1, ((CropImageView) crop.findViewById(R.id.image)).mHighlightViews.size());
		crop.findViewById(R.id.save).performClick();
		finished(crop);
		assertEquals(width, size(DEST)[0]);
		assertEquals(height, size(DEST)[1]);
	}

	@Test
	public void anOddAspectSwitchedToSingleModeKeepsHalfItsRatio() throws Exception {
		// Aspect 1:1 with both output values 0. Single mode halves the width share, so the file is
		// about twice as tall as it is wide (300 wide gives about 600 tall), within 2 pixels for
		// rounding.
		CropWallpaperActivity crop = Harness.start(App.getInstance().cropImage(SRC, DEST, 1, 1, 0, 0,
				CropWallpaperActivity.CROP_MODE.SCROLL));
		ready(crop);
		toSingleMode(crop);
		crop.findViewById(R.id.save).performClick();
		finished(crop);
		assertEquals(size(DEST)[0] * 2, size(DEST)[1], 2);
	}

	@Test
	public void withoutAnAspectTheWholeImageIsCroppedAndSaved() throws Exception {
		// All four values 0 mean no fixed aspect, so the box covers the whole image and the output
		// keeps the source's size.
		CropWallpaperActivity crop = Harness.start(App.getInstance().cropImage(SRC, DEST, 0, 0, 0, 0,
				CropWallpaperActivity.CROP_MODE.SCROLL));
		ready(crop);
		crop.findViewById(R.id.save).performClick();
		finished(crop);
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertArrayEquals(size(SRC), size(DEST));
	}

	@Test
	public void discardCancelsAndLeavesTheWallpaperAlone() throws Exception {
		NewImgHomeActivity pager = pager();
		pager.findViewById(R.id.cutwall).performClick();
		ShadowActivity.IntentForResult request = shadowOf(pager).getNextStartedActivityForResult();
		CropWallpaperActivity crop = Harness.start(request.intent);
		ready(crop);
		crop.findViewById(R.id.discard).performClick();
		// Discard finishes at once, with no wait as save needs, and the RESULT_CANCELED the pager
		// receives leaves the wallpaper unset.
		assertTrue(crop.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
		shadowOf(pager).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertNull(wallpaper());
	}

	@Test
	public void squareCropSavesASquareAndItsBackButtonCloses() throws Exception {
		// cropRectImage opens CropRectActivity, and the values 1 and 200 give the 200x200 square
		// asserted below.
		CropWallpaperActivity square = Harness.start(App.getInstance().cropRectImage(SRC, DEST, 1, 200));
		assertTrue(square instanceof CropRectActivity);
		assertEquals(square.getString(R.string.crop_image), ((TextView) square.findViewById(android.R.id.title)).getText());
		ready(square);
		square.findViewById(R.id.save).performClick();
		finished(square);
		assertEquals(200, size(DEST)[0]);
		assertEquals(200, size(DEST)[1]);

		CropWallpaperActivity again = Harness.start(App.getInstance().cropRectImage(SRC, DEST, 1, 200));
		// The home button closes a second instance without waiting for its box to be ready.
		again.findViewById(android.R.id.home).performClick();
		assertTrue(again.isFinishing());
	}
}
