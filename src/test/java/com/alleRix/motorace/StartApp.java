/*
 * Launches the app, goes through main's three tabs, and for each screen prints its visible texts
 * and list sizes with show. describe walks the view tree and prints each visible text view and
 * each list's item count. On the library tab the walk goes deeper, into the first category's grid
 * and then the pager for its first wallpaper. It waits for the first thumbnail to load, so the
 * printout and any saved picture show that image.
 */
package com.alleRix.motorace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start command (README): launches the app from its launcher against the wallpaper-server
 * stand-in, follows each screen it opens and prints what it shows; with -Dshots=DIR it also saves
 * a PNG of each screen there. Not a test (the name keeps `mvn test` from running it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Harness.reset();
		Activity init = Harness.launch();
		show("splash", init);
		Activity main = Harness.startToMain();
		show("main", main);
		for (int i = 0; i < 3; i++) {
			// The tab is selected on the shared tabHost before its label is read and its activity
			// fetched.
			MainActivity.tabHost.setCurrentTab(i);
			System.out.println("tab " + i + ": \""
					+ shadowOf(shadowOf(MainActivity.tabHost).getCurrentTabSpec()).getIndicatorLabel() + "\"");
			final Activity tab = Harness.tab(i);
			if (tab instanceof ImageLibrary) {
				ListView list = Harness.categories(tab);
				show("tab" + i, tab);
				list.performItemClick(null, 0, 0);
				Activity category = Harness.follow(tab);
				final GridView grid = (GridView) category.findViewById(R.id.grid);
				// Waits for the first cell's loading indicator to be GONE, so the category is
				// captured with its thumbnail drawn.
				Harness.waitFor(new Callable<Boolean>() {
					public Boolean call() {
						View cell = grid.getChildAt(0);
						return cell != null && cell.findViewById(R.id.imageLoading).getVisibility() == View.GONE;
					}
				});
				show("category", category);
				grid.performItemClick(null, 0, 0);
				NewImgHomeActivity pager = Harness.follow(category);
				Harness.shown(pager);
				show("pager", pager);
			} else {
				show("tab" + i, tab);
			}
		}
	}

	static void show(String name, Activity activity) throws Exception {
		System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		describe(root, "  ");
		String dir = System.getProperty("shots");
		// A width of 0 means the decor view was never laid out, and Bitmap.createBitmap rejects a
		// zero size, so such a screen gets a printout but no PNG.
		if (dir != null && root.getWidth() > 0) {
			new File(dir).mkdirs();
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	static void describe(View view, String indent) {
		// A hidden view is skipped along with its whole subtree, even if some of its children are
		// VISIBLE.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
		}
		// An AdapterView is also a ViewGroup, so after its item count the cells it has laid out
		// are still walked below.
		if (view instanceof AdapterView) {
			System.out.println(indent + view.getClass().getSimpleName() + " with "
					+ ((AdapterView) view).getCount() + " items");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The indent is passed on unchanged, so the printout stays flat instead of nesting
				// by depth.
				describe(group.getChildAt(i), indent);
			}
		}
	}
}
