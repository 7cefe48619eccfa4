/*
 * Keeps decoded bitmaps in a shared LruCache bounded to a sixth of the maximum heap, measured in
 * bytes, and downloads missing images on a fixed pool of four threads. downloadImage fetches a URL
 * in the background, hands the result to a listener through a Handler, writes it as a JPEG to the
 * given local path and caches a scaled copy under that path. showCacheBitmap serves the same path
 * keys from memory first, then from the saved file, caching whatever it decodes. cancelTask shuts
 * the pool down, and the next download creates a new one.
 */
package com.sytelor.util;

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
	// 图片缓存技术的核心类，用于缓存所有下载好的图片，在程序内存达到设定值时
	// 会将最少最近使用的图片移除掉
	private LruCache<String, Bitmap> mMemoryCache;

	private ExecutorService mImageThreadPool = null;

	private static ImageDownLoader shareImageDownLoader;

	public static ImageDownLoader getShareImageDownLoader() {
		synchronized (ImageDownLoader.class) {
			if (shareImageDownLoader == null) {
				shareImageDownLoader = new ImageDownLoader();
			}
			return shareImageDownLoader;
		}
	}

	public ImageDownLoader() {
		// 获取应用程序最大可用内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// The cache limit is in bytes: with a 64 MiB heap limit, 67108864 / 6 gives 11184810
		// bytes.
		int mCacheSize = maxMemory / 6;
		// 设置图片缓存大小为程序最大可用内存的1/6
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed in bytes, so the limit above is a byte budget and not an
				// entry count.
				return getBitmapCount(value);
			}
		};
	}

	/**
	 * 获取每个图片所占的实际大小
	 * 
	 * @param bmp
	 * @return
	 */
	private int getBitmapCount(Bitmap bmp) {
		// Bytes per row times rows. A 480 x 800 ARGB_8888 bitmap has 1920 bytes per row, which
		// gives 1,536,000 bytes.
		return bmp.getRowBytes() * bmp.getHeight();
	}

	/**
	 * 获取线程池的方法，因为涉及到并发的问题，我们在这里使用了单例模式
	 * 
	 * @return
	 */
	public ExecutorService getThreadPool() {
		// The pool is created lazily on first use. After cancelTask sets it to null, the next call
		// builds a new pool of 4 threads.
		if (mImageThreadPool == null) {
			synchronized (ExecutorService.class) {
				if (mImageThreadPool == null) {
					// 用4个线程来下载图片
					mImageThreadPool = Executors.newFixedThreadPool(4);
				}
			}
		}

		return mImageThreadPool;
	}

	/**
	 * 添加Bitmap到内存缓存
	 * 图片的路径，相当于缓存时以url为键，存储图片
	 * 
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing entry for the key is kept, and a null bitmap, such as from a failed
		// download, is not cached.
		if (getBitmapFromMemCache(key) == null) {
			if(bitmap!=null){
				mMemoryCache.put(key, bitmap);
			}
		}
	}

	/**
	 * 根据key来获取内存中的图片
	 * 这个key也就是本地的路径，相当于保存时的键
	 * 
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 开线程从网络上获取图片，保存到本地并加入内存缓存，
	 * 下载完成后通过listener回调
	 * 
	 * @param savePath
	 * @param netUrl
	 * @param listener
	 * @return
	 */
	public Bitmap downloadImage(final String savePath, final String netUrl,
			final onImageLoaderListener listener) {
			// new Handler() binds to the calling thread's Looper, so the listener runs on that
			// thread; when called from the UI thread it can update views.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					listener.onImageLoader((Bitmap) msg.obj,savePath);
				}
			};

			getThreadPool().execute(new Runnable() {
				public void run() {
					// This is null when the download fails, and the listener still receives it, so
					// callbacks must check for null.
					Bitmap mBitmap = getBitmapFormUrl(netUrl);
					Message msg = handler.obtainMessage();
					msg.obj = mBitmap;
					// The listener gets the full-size bitmap before it is saved, while the cache
					// below holds the scaled copy.
					handler.sendMessage(msg);
					try {
						savaBitmap(savePath, mBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// 在这里再向内存缓存中添加一次，反正内存缓存会自己判断有没有这条记录
					mBitmap = WallpaperUtil.ScaleCacheBitmap(mBitmap);
					// Keyed by savePath, the same key showCacheBitmap uses, so later lookups hit
					// memory before disk.
					addBitmapToMemoryCache(savePath, mBitmap);

				}
			});
		// Always null; the bitmap arrives through the listener instead.
		return null;
	}

	/**
	 * 把图片变成字节流进行保存，然后在sd卡上面生成文件
	 * 
	 * @param fileName
	 * @param bitmap
	 * @throws IOException
	 */
	public void savaBitmap(String fileName, Bitmap bitmap) throws IOException {

		if(bitmap!=null){
			File file = new File(fileName);
			// An existing file is left untouched, so the first saved copy is never overwritten.
			if(!file.exists()){
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// Saved as JPEG at quality 100 whatever the source format.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,fos );
					fos.flush(); 
				} finally {
					fos.close(); 
				}
			}
		}
	}

	/**
	 * 缩略图或本地大图的显示，显示说明，图像不下载，从本地读显示
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap showCacheBitmap(String url) {
		Bitmap bitmap = null;
		//从缓存中获取图像
		if (getBitmapFromMemCache(url) != null) {
			bitmap = getBitmapFromMemCache(url);
		} else if (new File(url).exists()) {
			//从本地获取图像，然后缓存
			bitmap = WallpaperUtil.ScaleCacheBitmapForPath(url);
			addBitmapToMemoryCache(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * 获取下载图片
	 * 
	 * @param imageObj
	 * @return
	 */
	public Bitmap showCacheBitmap(AlbumCollection.ImageObject imageObj){

		Bitmap bitmap = null;

		// Same lookup as the String overload, keyed by the object's save path; a null object gives
		// null.
		if(imageObj == null) return bitmap;
		String localPath = imageObj.getSavePath();

		//从缓存中获取
		if (getBitmapFromMemCache(localPath) != null) {
			bitmap = getBitmapFromMemCache(localPath);
		} else if (new File(localPath).exists()) {
			//从本地获取图像，然后缓存
			bitmap = WallpaperUtil.ScaleCacheBitmapForPath(localPath);
			addBitmapToMemoryCache(localPath, bitmap);
		} 

		return bitmap;
	}

	/**
	 * 最主要的方法，根据Url下载得到图片的Bitmap对象
	 * 
	 * @param url
	 * @return
	 */
	private Bitmap getBitmapFormUrl(String url) {
		Bitmap bitmap = null; 
		HttpURLConnection con = null;
		try {
			URL mImageUrl = new URL(url);
			con = (HttpURLConnection) mImageUrl.openConnection();
			con.setConnectTimeout(10*1000);
			con.setReadTimeout(10*1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			// Any exception, including a non-HTTP URL failing the cast, is printed and yields
			// null, and the connection is always disconnected.
			bitmap = BitmapFactory.decodeStream(con.getInputStream());
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if (con != null) {
				con.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * 关闭线程池，取消所有下载任务。
	 */
	public synchronized void cancelTask() {
		if (mImageThreadPool != null) {
			// shutdownNow interrupts running downloads and drops queued ones. Clearing the field
			// lets getThreadPool make a fresh pool.
			mImageThreadPool.shutdownNow();
			mImageThreadPool = null;
		}
	}

	/**
	 * 一个接口类型，没有具体的实现，在下载图片之后作为回调传递给调用者。
	 */
	public interface onImageLoaderListener {
		void onImageLoader(Bitmap bitmap, String url);
	}
}
