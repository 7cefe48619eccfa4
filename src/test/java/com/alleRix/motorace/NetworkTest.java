package com.alleRix.motorace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.view.View;
import android.widget.GridView;

import com.alleRix.util.AlbumCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The network jobs end to end, against the wallpaper-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.startToMain();
	}

	static int downloads() {
		return AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://").imageList.size();
	}

	@Test
	public void aLibraryWallpaperIsSetSavedToDownloadsAndDeletedThere() throws Exception {
		// Robolectric's TabHost starts no tab Activity, so Harness.tab builds it; categories waits
		// for the server's list.
		ImageLibrary library = Harness.tab(1);
		Harness.categories(library).performItemClick(null, 0, 0);
		MyCollectionActivity category = Harness.follow(library);
		((GridView) category.findViewById(R.id.grid)).performItemClick(null, 0, 0);
		NewImgHomeActivity pager = Harness.follow(category);
		Harness.shown(pager);

		// Waiting for the progress dialog to close lets the background work finish before the
		// toast and the system wallpaper bitmap are checked.
		pager.findViewById(R.id.setwall).performClick();
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		Harness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		assertEquals(pager.getString(R.string.setWallTitle), ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication()))
				.getBitmap(WallpaperManager.FLAG_SYSTEM));

		NewDownloadActivity downloadsTab = Harness.tab(2);
		final GridView downloaded = (GridView) downloadsTab.findViewById(R.id.grid);
		assertEquals(0, downloaded.getCount());
		// The downloads grid, built earlier, must update itself and hide its empty layout after
		// download1 is clicked.
		pager.findViewById(R.id.download1).performClick();
		Harness.idle();
		assertEquals(1, downloads());
		assertEquals(1, downloaded.getCount());
		assertEquals(View.GONE, downloadsTab.findViewById(R.id.emptyimagelayout).getVisibility());

		downloaded.performItemClick(null, 0, 0);
		NewImgHomeActivity downloadPager = Harness.follow(downloadsTab);
		// Opened from downloads, the same button asks to delete; confirming finishes the pager and
		// empties album and grid.
		downloadPager.findViewById(R.id.download1).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(pager.getString(R.string.isDelete), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.idle();
		assertTrue(downloadPager.isFinishing());
		assertEquals(0, downloads());
		assertEquals(0, downloaded.getCount());
		assertEquals(View.VISIBLE, downloadsTab.findViewById(R.id.emptyimagelayout).getVisibility());
	}

	@Test
	public void aCategoryTheServerDoesNotHoldGivesAnEmptyGrid() throws Exception {
		// The server holds no planes category, so the grid stays empty and the Activity stays
		// open.
		MyCollectionActivity category = Harness.category("planes");
		assertEquals(0, ((GridView) category.findViewById(R.id.grid)).getCount());
		assertFalse(category.isFinishing());
	}
}
