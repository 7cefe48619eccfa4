package com.alleRix.motorace.crop;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the crop screen.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Returns a bitmap of exactly targetWidth x targetHeight. The source is scaled (with scaler)
	 * until it covers the target and its middle part is kept. When scaleUp is false and the source
	 * is smaller than the target, it is not scaled but centred on the target, the rest left blank.
	 * A source that already has the target size is returned as it is.
	 */
	public static Bitmap transform(Matrix scaler, Bitmap source, int targetWidth,
			int targetHeight, boolean scaleUp) {
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		if (srcWidth == targetWidth && srcHeight == targetHeight) {
			return source;
		}

		Bitmap b = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		if (!scaleUp && (srcWidth < targetWidth || srcHeight < targetHeight)) {
			// Centred at its own size: a side longer than the target is cut on both ends.
			canvas.drawBitmap(source, (targetWidth - srcWidth) / 2, (targetHeight - srcHeight) / 2,
					null);
			return b;
		}

		// The larger of the two ratios makes the source cover the target on both axes.
		float scale = Math.max((float) targetWidth / srcWidth, (float) targetHeight / srcHeight);
		scaler.setScale(scale, scale);
		scaler.postTranslate((targetWidth - srcWidth * scale) / 2F,
				(targetHeight - srcHeight * scale) / 2F);
		canvas.drawBitmap(source, scaler, new Paint(Paint.FILTER_BITMAP_FLAG));
		return b;
	}

	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	/**
	 * Shows a progress dialog and runs job on a new thread. When the job ends, the dialog is
	 * dismissed through handler; if the activity is destroyed first, it is dismissed then.
	 */
	public static void startBackgroundJob(MonitoredActivity activity, String title,
			String message, Runnable job, Handler handler) {
		ProgressDialog dialog = ProgressDialog.show(activity, title, message, true, false);
		new Thread(new BackgroundJob(activity, job, dialog, handler)).start();
	}

	private static class BackgroundJob extends MonitoredActivity.LifeCycleAdapter implements
			Runnable {

		private final MonitoredActivity mActivity;
		private final ProgressDialog mDialog;
		private final Runnable mJob;
		private final Handler mHandler;

		// Runs on the UI thread: the job is over or the activity is gone.
		private final Runnable mCleanup = new Runnable() {
			public void run() {
				mActivity.removeLifeCycleListener(BackgroundJob.this);
				mDialog.dismiss();
			}
		};

		public BackgroundJob(MonitoredActivity activity, Runnable job, ProgressDialog dialog,
				Handler handler) {
			mActivity = activity;
			mDialog = dialog;
			mJob = job;
			mHandler = handler;
			mActivity.addLifeCycleListener(this);
		}

		public void run() {
			try {
				mJob.run();
			} finally {
				mHandler.post(mCleanup);
			}
		}

		@Override
		public void onActivityDestroyed(MonitoredActivity activity) {
			mCleanup.run();
			mHandler.removeCallbacks(mCleanup);
		}
	}
}
