package com.braronor.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alleRix.util.ImageDownLoader;
import com.alleRix.util.WallpaperUtil;
import com.braronor.GalleryWidget.ResourcesObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A TouchImageView with a progress bar over it until its image is loaded. This class loads the
 * large image of a network album: from the cache or the saved file, else downloaded and saved.
 */
public class UrlTouchImageView extends RelativeLayout {

	protected Context mContext;
	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;

	public UrlTouchImageView(Context ctx) {
		super(ctx);
		mContext = ctx;
		init();
	}

	public UrlTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		mContext = ctx;
		init();
	}

	public TouchImageView getImageView() {
		return mImageView;
	}

	protected void init() {
		mImageView = new TouchImageView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImageView.setLayoutParams(params);
		this.addView(mImageView);

		mProgressBar = new ProgressBar(mContext);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(params);
		mProgressBar.setIndeterminate(true);
		this.addView(mProgressBar);
	}

	/**
	 * The task reads its arguments by position: small path, large path, URL.
	 */
	public void setUrl(ResourcesObject resourceObject) {
		ImageLoadTask task = new ImageLoadTask();
		task.execute(resourceObject.smallLocalPath, resourceObject.largeLocalPath, resourceObject.downUrl);
	}

	public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

		// Set by this class's doInBackground; a subclass task that does not set it gets the
		// placeholder when it returns null.
		protected String smallPath;

		@Override
		protected Bitmap doInBackground(String... strings) {
			smallPath = strings[0];
			String largePath = strings[1];
			String downUrl = strings[2];

			Bitmap bm = null;
			File largeFile = null;
			try {
				ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
				// Memory cache, then the file saved by an earlier download.
				bm = mImageDownLoader.showCacheBitmap(largePath);
				if (bm == null) {
					HttpURLConnection con = (HttpURLConnection) new URL(downUrl).openConnection();
					con.setRequestMethod("GET");
					con.setConnectTimeout(10 * 1000);
					con.setReadTimeout(10 * 1000);
					try {
						InputStream in = con.getInputStream();
						try {
							// Set wallpaper, crop and the downloads album read this file.
							largeFile = new File(largePath);
							largeFile.getParentFile().mkdirs();
							FileOutputStream out = new FileOutputStream(largeFile);
							try {
								byte[] buffer = new byte[8192];
								int len;
								while ((len = in.read(buffer)) != -1) {
									out.write(buffer, 0, len);
								}
							} finally {
								out.close();
							}
						} finally {
							in.close();
						}
					} finally {
						con.disconnect();
					}
					bm = WallpaperUtil.ScaleCacheBitmapForPath(largePath);
					mImageDownLoader.addBitmapToMemoryCache(largePath, bm);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A half-written file would pass for a saved image next time.
				if (largeFile != null) {
					largeFile.delete();
				}
				bm = null;
			}
			return bm;
		}

		/**
		 * Shows the image, else the thumbnail if it is on the card, else the "no" placeholder.
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null && smallPath != null && new File(smallPath).exists()) {
				bitmap = BitmapFactory.decodeFile(smallPath);
			}
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
			} else {
				mImageView.setImageResource(com.alleRix.motorace.R.drawable.no);
			}
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
