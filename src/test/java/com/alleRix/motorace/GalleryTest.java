/*
 * Checks the image pager end to end: paging local wallpapers with prev and next, the dialog after
 * the last image, setting a wallpaper whose file is gone, and saving a network album's large
 * image. Native graphics mode gives decoded bitmaps real pixels for the colour checks.
 */
package com.alleRix.motorace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;

import com.alleRix.util.AlbumCollection;
import com.alleRix.util.MD5Util;
import com.braronor.GalleryWidget.GalleryViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	@Before
	public void setUp() throws Exception {
		// Reset comes first: it empties the card and clears the shared singletons that startToMain
		// fills again.
		Harness.reset();
		Harness.startToMain();
	}

	/**
	 * Opens the pager directly with the album key and starting page as the extras className and
	 * index.
	 */
	static NewImgHomeActivity openPager(String className, int index) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewImgHomeActivity.class);
		intent.putExtra("className", className);
		intent.putExtra("index", index);
		return Harness.start(intent);
	}

	static int currentItem(NewImgHomeActivity pager) {
		return ((GalleryViewPager) pager.findViewById(R.id.testViewPager)).getCurrentItem();
	}

	@Test
	public void localPagerShowsTheChosenWallpaperAndPrevNextMoveIt() throws Exception {
		NewImgHomeActivity pager = openPager("LocalFiles://", 2);
		assertEquals(2, currentItem(pager));
		int pixel = Harness.shown(pager).getPixel(5, 5);
		assertTrue("third wallpaper is green", Color.green(pixel) > 100 && Color.red(pixel) < 80);
		View prev = pager.findViewById(R.id.prev1);
		assertEquals(View.VISIBLE, prev.getVisibility());

		prev.performClick();
		// The click posts its work to the paused main looper; idle runs it before the current item
		// is read.
		Harness.idle();
		assertEquals(1, currentItem(pager));
		pixel = Harness.shown(pager).getPixel(5, 5);
		assertTrue("second wallpaper is blue", Color.blue(pixel) > 150 && Color.red(pixel) < 60);
		pager.findViewById(R.id.next1).performClick();
		Harness.idle();
		assertEquals(2, currentItem(pager));
	}

	@Test
	public void firstImageHidesPrevAndNextAfterTheLastOffersTheLibraryTab() throws Exception {
		NewImgHomeActivity first = openPager("LocalFiles://", 0);
		Harness.shown(first);
		assertEquals(View.GONE, first.findViewById(R.id.prev1).getVisibility());

		NewImgHomeActivity last = openPager("LocalFiles://", 2);
		// Next on the last of the local wallpapers shows a dialog instead of paging; its positive
		// button moves MainActivity to tab 1 and finishes the pager.
		last.findViewById(R.id.next1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(last.getString(R.string.txt_lastimg_body), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.idle();
		assertEquals(1, MainActivity.tabHost.getCurrentTab());
		assertTrue(last.isFinishing());
	}

	@Test
	public void aWallpaperWhoseFileIsGoneClosesTheDialogWithoutSayingItWasSet() throws Exception {
		NewImgHomeActivity pager = openPager("LocalFiles://", 0);
		Harness.shown(pager);
		// Album entries carry the thumbnail name; dropping sm_ gives the full image's name under
		// AlbumLoaclSavePath.
		String name = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("LocalFiles://")
				.imageList.get(0).imageName.replaceAll("sm_", "");
		assertTrue(new File(AlbumCollection.AlbumLoaclSavePath + name).delete());
		// With the full file gone, the test only waits for the progress dialog to close and checks
		// that the success toast never appeared.
		pager.findViewById(R.id.setwall).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		Harness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		assertFalse(ShadowToast.showedToast(pager.getString(R.string.setWallTitle)));
	}

	@Test
	public void networkPagerDownloadsTheLargeImageToItsLocalPath() throws Exception {
		MyCollectionActivity category = Harness.category("cars");
		((GridView) category.findViewById(R.id.grid)).performItemClick(null, 1, 1);
		NewImgHomeActivity pager = Harness.follow(category);
		Harness.shown(pager);
		// The download is saved under AlbumSDSavePath with MD5Util.getStringMd5 of the full URL as
		// its name, and must match the served file byte for byte.
		File saved = new File(AlbumCollection.AlbumSDSavePath
				+ MD5Util.getStringMd5(AlbumCollection.networkBaseUrl + "cars/car2.jpg"));
		assertArrayEquals(Files.readAllBytes(new File("stubs/wallpapers/wp_hdResource/cars/car2.jpg").toPath()),
				Files.readAllBytes(saved.toPath()));
	}
}
