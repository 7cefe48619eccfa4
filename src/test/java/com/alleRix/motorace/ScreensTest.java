/*
 * Drives the app's screens from a state where main is already up. Each test takes a tab's
 * activity, clicks a list or grid item or presses back, and reads the intent Robolectric recorded
 * as the next started activity. It then starts or follows that intent to check the following
 * screen. The last test installs a SecurityManager that turns System.exit into an exception, so
 * the exit page can quit without ending the JVM that runs the tests.
 */
package com.alleRix.motorace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alleRix.util.AlbumCollection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.security.Permission;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test begins from a fresh reset and a newly started main.
		Harness.reset();
		Harness.startToMain();
	}

	@Test
	public void homeGridListsTheCopiedWallpapersAndATapOpensThePagerThere() throws Exception {
		NewHomeActivity home = Harness.tab(0);
		GridView grid = (GridView) home.findViewById(R.id.grid);
		assertEquals(3, grid.getCount());
		// Position and id 1 with no view: the intent must carry index 1, so the pager opens at the
		// tapped wallpaper rather than the first.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NewImgHomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("LocalFiles://", next.getStringExtra("className"));
		assertEquals(1, next.getIntExtra("index", -1));
	}

	@Test
	public void libraryListsTheServerCategoriesAndATapShowsThatCategorysThumbnails() throws Exception {
		ImageLibrary library = Harness.tab(1);
		ListView list = Harness.categories(library);
		assertEquals(2, list.getCount());
		list.performItemClick(null, 1, 1);
		Intent next = shadowOf(library).getNextStartedActivity();
		// Position 1 must be the cars category; its URL keeps the trailing slash and its bookmark
		// is the bare folder name.
		assertEquals(AlbumCollection.networkBaseUrl + "cars/", next.getStringExtra("url"));
		assertEquals("cars", next.getStringExtra("bookmark"));

		MyCollectionActivity category = Harness.start(next);
		final GridView grid = (GridView) category.findViewById(R.id.grid);
		assertEquals(3, grid.getCount());
		// Thumbnails appear asynchronously, so the test polls until the third cell's loading
		// indicator is GONE before it looks for the file.
		Harness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View cell = grid.getChildAt(2);
				return cell != null && cell.findViewById(R.id.imageLoading).getVisibility() == View.GONE;
			}
		});
		// Each adapter item is a file path string, so a finished load leaves that file on disk.
		assertTrue(new File((String) grid.getAdapter().getItem(2)).exists());
	}

	@Test
	public void backOpensTheExitPageWhoseDialogRatesOrQuits() throws Exception {
		Activity downloads = Harness.tab(2);
		downloads.onBackPressed();
		assertTrue(downloads.isFinishing());
		ExitPage exit = Harness.follow(downloads);
		Harness.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's negative button opens this package's market page through ACTION_VIEW and
		// finishes the page. On the second visit, the positive button only finishes it.
		assertEquals(exit.getString(R.string.txt_rate), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.idle();
		Intent market = shadowOf(exit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.alleRix.motorace", market.getDataString());
		assertTrue(exit.isFinishing());

		Activity home = Harness.tab(0);
		home.onBackPressed();
		ExitPage again = Harness.follow(home);
		Harness.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Harness.idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void onTheExitPageASecondBackWithinThreeSecondsQuits() throws Exception {
		ExitPage exit = Harness.start(new Intent(Harness.launch(), ExitPage.class));
		SecurityManager previous = System.getSecurityManager();
		// Every permission check is allowed so that nothing else is blocked. Only System.exit is
		// turned into a SecurityException carrying the status, so the test can see that call and
		// the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.onBackPressed();
			// The first back only starts the three-second window and leaves the page open.
			assertFalse(exit.isFinishing());
			try {
				exit.onBackPressed();
				fail("no exit");
			} catch (SecurityException e) {
				assertEquals("exit 0", e.getMessage());
			}
			assertTrue(exit.isFinishing());
		} finally {
			// Restoring in finally puts the earlier manager back even when an assertion fails.
			System.setSecurityManager(previous);
		}
	}
}
