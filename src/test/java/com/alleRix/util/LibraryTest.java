/*
 * Checks the library layer against the served wallpaper folders. It covers index parsing and the
 * cached copy of the index, downloads split into one or three parts, a download of unknown length,
 * reading a text asset, and the auto-clip that shapes a wallpaper. Downloads are compared byte for
 * byte with the file on the server. The unknown-length case runs its own JDK HttpServer so it can
 * record each Range header it receives. The clip test draws green images framed in red, so single
 * pixels show which region was kept.
 */
package com.alleRix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.alleRix.motorace.App;

import com.alleRix.motorace.Harness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/**
	 * The cached copy of the bikes index that getCategories writes; the test overwrites it to show
	 * that the next call reads it.
	 */
	static final String BIKES = Harness.CARD + "/favorite/bikes/index.xml";

	@Before
	public void setUp() throws Exception {
		Harness.reset();
		Harness.startToMain();
	}

	@Test
	public void theServedIndexIsParsedIntoAlbumsAndTheCachedCopyIsReadNextTime() throws Exception {
		List albums = Protocals.getInstance().getCategories(AlbumCollection.networkBaseUrl + "bikes/", false);
		assertEquals(2, albums.size());
		Protocals.Album first = (Protocals.Album) albums.get(0);
		assertEquals("sm_bike1.jpg", first.name);
		// The first of the two records is a thumbnail file name, and its bIcon is false.
		assertFalse(first.bIcon);
		assertTrue(new File(BIKES).exists());

		// A one-record index in the served line format, encrypted with XMEncryptString just as the
		// served index is.
		String cached = "<Name>sm_only.jpg</Name><Type>File</Type><CoverImg></CoverImg><Category>F</Category>";
		Files.write(new File(BIKES).toPath(), XMEnDecrypt.XMEncryptString(cached.getBytes("utf-8")));
		// One album instead of the two served means the call read the cached file rather than
		// fetching the index again.
		albums = Protocals.getInstance().getCategories(AlbumCollection.networkBaseUrl + "bikes/", false);
		assertEquals(1, albums.size());
		assertEquals("sm_only.jpg", ((Protocals.Album) albums.get(0)).name);
	}

	@Test
	public void aDownloadEndsAtAHundredWithTheFilesBytesInOneOrSeveralParts() throws Exception {
		byte[] served = Files.readAllBytes(new File("stubs/wallpapers/wp_hdResource/cars/car1.jpg").toPath());
		// Runs with 1 part and then with 3 parts (threads steps by 2), covering both the
		// whole-file and the split download.
		for (int threads = 1; threads <= 3; threads += 2) {
			String dest = Harness.CARD + "/dl/car1-" + threads + ".jpg";
			MultiDownloadNew download = new MultiDownloadNew(threads,
					AlbumCollection.networkBaseUrl + "cars/car1.jpg", dest, Harness.CARD + "/Tmp/");
			download.start();
			// The 20-second limit keeps a stalled download from hanging the run; the asserts below
			// then fail instead.
			download.join(20000);
			assertEquals(100, download.getPercntInt());
			// The total must equal the served length, so the parts together cover every byte
			// exactly once.
			assertEquals(served.length, download.getFileDownloadTotal());
			assertArrayEquals(served, Files.readAllBytes(new File(dest).toPath()));
		}

		MultiDownloadNew missing = new MultiDownloadNew(1, AlbumCollection.networkBaseUrl + "cars/none.jpg",
				Harness.CARD + "/dl/none.jpg", Harness.CARD + "/Tmp/");
		missing.start();
		missing.join(20000);
		// The server answers 404 for a missing file, and the download must stop short of 100
		// percent.
		assertTrue(missing.getPercntInt() < 100);
	}

	@Test
	public void aDownloadOfUnknownLengthAsksForTheRestOfTheFileAndEndsAtAHundred() throws Exception {
		final byte[] served = "twelve bytes".getBytes("UTF-8");
		final List<String> ranges = new ArrayList<String>();
		// Answers without a Content-Length, as a server streaming the file does.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				ranges.add(exchange.getRequestHeaders().getFirst("Range"));
				// A length of 0 makes the JDK server send a chunked body with no Content-Length.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(served);
				exchange.close();
			}
		});
		server.start();
		try {
			String dest = Harness.CARD + "/dl/streamed.jpg";
			Download download = new Download(0, "http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg", dest);
			download.start();
			download.join(20000);
			// Without a known length, the last request asks for bytes=0-, which is open-ended from
			// the start; the server still replies 200 with the whole body.
			assertEquals("bytes=0-", ranges.get(ranges.size() - 1));
			assertEquals(100, (int) download.getPercent());
			assertArrayEquals(served, Files.readAllBytes(new File(dest).toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aTextAssetReadsBackExactly() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The file's exact text, with nothing added or trimmed.
		assertEquals("GT-I9000,MI-ONE", new AssetUtil(activity).readTextFile("a1.c/modeInfo.txt", "utf-8", false));
	}

	/** Green, with red bands of the given size at the left and right and at the top and bottom. */
	static Bitmap framed(int width, int height, int side, int top) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Canvas inner = new Canvas(bitmap);
		// The clip limits drawColor to the inner rectangle, so bands of width side and height top
		// stay red.
		inner.clipRect(side, top, width - side, height - top);
		inner.drawColor(Color.GREEN);
		return bitmap;
	}

	static boolean green(Bitmap bitmap, int x, int y) {
		int pixel = bitmap.getPixel(x, y);
		// Thresholds rather than exact values allow for colours blended where scaling mixes
		// neighbouring pixels.
		return Color.green(pixel) > 200 && Color.red(pixel) < 50;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWallpaperKeepsTheCentreOfTheImageInTheShapeOfTwoScreens() {
		// With singleStatus false, the clip's target is the two-screen shape this test asserts.
		App.singleStatus = false;
		// 600x200 into 200x100: the middle 400 columns are kept.
		Bitmap wide = WallpaperUtil.AutoClipBitmap(framed(600, 200, 100, 0), 100, 100);
		// The red 100-column bands lie outside the kept 400 columns, so both ends of the output
		// row, x=5 and x=194, are green.
		assertTrue(green(wide, 5, 50));
		assertTrue(green(wide, 194, 50));
		// 150x100 is narrower than 200x100: the middle 75 rows are kept, nothing is stretched.
		Bitmap narrow = WallpaperUtil.AutoClipBitmap(framed(150, 100, 0, 12), 100, 100);
		// If the kept 150x75 is scaled to 200x100, output rows 3 and 96 map back to about source
		// rows 15 and 84. Both lie inside green rows 12 to 88, so the red top and bottom were cut
		// away.
		assertTrue(green(narrow, 100, 3));
		assertTrue(green(narrow, 100, 96));
	}
}
