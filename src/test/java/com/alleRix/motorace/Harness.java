package com.alleRix.motorace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ListView;

import com.alleRix.util.ADObject;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.ImageDownLoader;
import com.braronor.GalleryWidget.GalleryViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.WallpaperServer;

/**
 * Drives the app as Android would: a clean card, the wallpaper-server stand-in behind the proxy
 * setting, Activities built from the Intents the app sends, and the paused main looper run
 * forward while background work finishes.
 */
public class Harness {

	public static final String CARD = "/sdcard/wpcollection";
	private static WallpaperServer server;

	/** A fresh device: empty card, mounted storage, no state left from another test. */
	public static void reset() throws Exception {
		if (server == null) {
			server = new WallpaperServer(WallpaperServer.sampleRoot());
			int port = server.start();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(port));
		}
		delete(new File(CARD));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		clearStatic(AlbumCollection.class, "shareAlbumCollection");
		clearStatic(ADObject.class, "shareAdObject");
		clearStatic(ImageDownLoader.class, "shareImageDownLoader");
		App.singleStatus = false;
	}

	/** Forgets what the process holds in memory, as a new start of the app would. */
	public static void newProcess() throws Exception {
		clearStatic(AlbumCollection.class, "shareAlbumCollection");
		clearStatic(ADObject.class, "shareAdObject");
		clearStatic(ImageDownLoader.class, "shareImageDownLoader");
	}

	static void clearStatic(Class<?> cls, String name) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, null);
	}

	static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Starts the manifest's launcher. */
	public static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.alleRix.motorace");
		return start(intent);
	}

	/** Builds and shows the Activity that the Intent resolves to, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		String name;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(intent, 0);
			name = info.activityInfo.name;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		return (T) Robolectric.buildActivity(cls, new Intent(intent)).setup().get();
	}

	/** The next Activity that the given one started, built and shown. */
	public static <T extends Activity> T follow(Activity from) throws Exception {
		idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return start(next);
	}

	/** Runs the main looper while background threads work, until the condition holds (20 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The Activity of MainActivity's tab. Robolectric's TabHost keeps the tab specs but starts no
	 * embedded Activity, so it is built from the tab's own Intent, as the tab host would.
	 */
	public static <T extends Activity> T tab(int index) throws Exception {
		MainActivity.tabHost.setCurrentTab(index);
		return start(shadowOf(shadowOf(MainActivity.tabHost).getCurrentTabSpec()).getContentAsIntent());
	}

	/** The bitmap that the current page shows, once it has loaded. */
	public static Bitmap shown(NewImgHomeActivity pager) throws Exception {
		final GalleryViewPager viewPager = (GalleryViewPager) pager.findViewById(R.id.testViewPager);
		Harness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return viewPager.mCurrentView != null && viewPager.mCurrentView.getDrawable() instanceof BitmapDrawable;
			}
		});
		return ((BitmapDrawable) viewPager.mCurrentView.getDrawable()).getBitmap();
	}

	/** The library's category list, once ImageLibrary has loaded it from the server. */
	public static ListView categories(Activity library) throws Exception {
		final ListView list = (ListView) library.findViewById(android.R.id.list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 0;
			}
		});
		return list;
	}

	/** A category grid, opened with the extras that ImageLibrary sends. */
	public static MyCollectionActivity category(String name) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCollectionActivity.class);
		intent.putExtra("url", AlbumCollection.networkBaseUrl + name + "/");
		intent.putExtra("bookmark", name);
		return start(intent);
	}

	/** Lets the splash run its 1.5 s and its copy task, and returns the screen it opened. */
	public static Activity startToMain() throws Exception {
		final Activity init = launch();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				return init.isFinishing();
			}
		});
		return follow(init);
	}
}
