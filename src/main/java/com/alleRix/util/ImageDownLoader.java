/*
 * Loads bitmaps keyed by a local file path. showCacheBitmap checks an LRU memory cache and then a
 * file at that path. downloadImage fetches a URL on a four-thread pool, passes the bitmap to a
 * listener through a Handler, writes it as JPEG to the path, and caches a scaled copy under the
 * same key. getShareImageDownLoader hands out one shared instance, so all its callers share the
 * cache and the pool. cancelTask shuts the pool down, and the next getThreadPool call creates a
 * new one.
 */
package com.alleRix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownLoader {

	/**
	 * Keyed by local save path; sizeOf makes the limit count bytes rather than entries.
	 */
	private LruCache<String, Bitmap> mMemoryCache;
	private static ImageDownLoader shareImageDownLoader;

	public static ImageDownLoader getShareImageDownLoader() {
		synchronized (ImageDownLoader.class) {
			if (shareImageDownLoader == null) {
				shareImageDownLoader = new ImageDownLoader();
			}
		}
		return shareImageDownLoader;
	}

	public ImageDownLoader() {
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The budget is one sixth of the maximum heap in bytes; e.g. a 192 MB heap gives a 32 MB
		// cache.
		final int mCacheSize = maxMemory / 6;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return getBitmapCount(value);
			}

		};
	}

	private int getBitmapCount(Bitmap bmp) {
		int BitmapByteCount = 0;
		// Bytes equal row bytes times height; e.g. a 100x100 ARGB_8888 bitmap has 400-byte rows,
		// giving 40,000.
		return BitmapByteCount = bmp.getRowBytes() * bmp.getHeight();
	}

	private ExecutorService mImageThreadPool = null;

	public ExecutorService getThreadPool() {
		// The pool is created lazily so that one shut down by cancelTask is replaced on the next
		// download.
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					mImageThreadPool = Executors.newFixedThreadPool(4);
				}
			}
		}
		return mImageThreadPool;
	}

	public synchronized void cancelTask() {
		if (mImageThreadPool != null) {
			// shutdownNow interrupts running downloads and drops queued ones; clearing the field
			// lets getThreadPool build a fresh pool.
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// The first bitmap stored for a key stays, and later puts for the same key are ignored;
		// null is skipped because LruCache rejects null values.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}

	public Bitmap downloadImage(final String savePath,final String netUrl,
			final onImageLoaderListener listener) {

		// A Handler built with no Looper binds to the calling thread's looper, so this method must
		// run on a looper thread (e.g. the main thread), and the listener runs there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				listener.onImageLoader((Bitmap) msg.obj, savePath);
			}
		};
		
		// The listener is notified before the save, even when the bitmap is null; it gets the
		// full-size bitmap, while the cache gets the scaled copy.
		getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmapFormUrl(netUrl);
				Message msg = handler.obtainMessage();
				msg.obj = bitmap;
				handler.sendMessage(msg);
				try {
					savaBitmap(savePath, bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				addBitmapToMemoryCache(savePath, WallpaperUtil.ScaleCacheBitmap(bitmap));
			}
		});
		// Results arrive only through the listener.
		return null;
	}
	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {
		// A null bitmap writes nothing, and an existing file is left unchanged, so the first saved
		// version is kept.
		if (bitmap != null) {
			File f = new File(fileName);
			if (!f.exists()) {
				f.createNewFile();
			} else {
				return;
			}
			FileOutputStream fos = new FileOutputStream(f);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}
		}
	}

	public Bitmap showCacheBitmap(String url) {
		final String localPath = url;
		Bitmap mbitmap = null;
		// A memory hit returns at once; otherwise an existing file is decoded and cached. The
		// result is null if neither exists.
		if (getBitmapFromMemCache(localPath) != null) {
			mbitmap = getBitmapFromMemCache(localPath);
		} else if (new File(url).exists()) {
			mbitmap = WallpaperUtil.ScaleCacheBitmapForPath(localPath);
			addBitmapToMemoryCache(localPath, mbitmap);
		} 
		return mbitmap;
	}
	
	/**
	 * Same lookup as the String overload, keyed by getSavePath(); a null object yields null.
	 */
	public  Bitmap showCacheBitmap(AlbumCollection.ImageObject obj) {
		final AlbumCollection.ImageObject mImgObj = obj;
		Bitmap mbitmap = null;
		if (mImgObj != null) {
			String localPath = mImgObj.getSavePath();
			if (getBitmapFromMemCache(localPath) != null) {
				mbitmap = getBitmapFromMemCache(localPath);
			} else if (new File(localPath).exists()) {
				mbitmap = WallpaperUtil.ScaleCacheBitmapForPath(localPath);
				addBitmapToMemoryCache(localPath,mbitmap);
			}
		}
		return mbitmap;
	}

	private Bitmap getBitmapFormUrl(String url) {
		Bitmap bitmap = null;
		HttpURLConnection con = null;
		try {
			URL mImageUrl = null;
			mImageUrl = new URL(url);
			con = (HttpURLConnection) mImageUrl.openConnection();
			// Timeouts are 10 seconds for connect and read; any failure is printed and gives null
			// instead of an exception.
			con.setConnectTimeout(10 * 1000);
			con.setReadTimeout(10 * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			bitmap = BitmapFactory.decodeStream(con.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}
}
