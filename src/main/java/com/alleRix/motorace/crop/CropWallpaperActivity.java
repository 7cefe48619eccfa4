/*
 * Crops a bitmap named by the "data" extra and writes the result to the Uri given in
 * MediaStore.EXTRA_OUTPUT. onCreate reads the extras, decodes the bitmap and wires up the buttons
 * and mode masks. startFaceDetection then shows the bitmap and, through a background job, places a
 * default HighlightView sized to the aspect ratio. Switching between SINGLE and SCROLL rewrites
 * mAspectX, mAspectY and mOutputX and places the box again. onSaveClicked copies the highlighted
 * region on the UI thread, clips it to a circle if asked and fits it to the output size;
 * saveOutput then compresses it to the Uri in a background job and finishes.
 */
package com.alleRix.motorace.crop;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alleRix.motorace.App;
import com.alleRix.motorace.R;
import com.alleRix.motorace.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {

	private static final String TAG = "CropImage";
	public static final String ACTION = "crop.wallpaper.CROPIMAGE";

	// ------------------------------
	// Constants (Fields)
	// ------------------------------
	/** The Constant CROP_MSG. */
	public static final int CROP_MSG = 10;
	/** The Constant CROP_MSG_INTERNAL. */
	public static final int CROP_MSG_INTERNAL = 100;
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_ASPECT_X = "aspectX";
	public static final String EXTRA_ASPECT_Y = "aspectY";
	public static final String EXTRA_CROP_MODE = "crop_mode";
	public static final String EXTRA_OUTPUT_X = "outputX";
	public static final String EXTRA_OUTPUT_Y = "outputY";
	public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
	/**
	 * This is the default format; it is replaced only when both an output Uri and an outputFormat
	 * extra are given.
	 */
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;

	private Bitmap mBitmap;
	/**
	 * Set only when a freshly placed default HighlightView is the sole one; save does nothing
	 * while this is null.
	 */
	HighlightView mCrop;
	private CropImageView mImageView;
	private ContentResolver mContentResolver;

	// ------------------------------
	// Member Variables (Fields)
	// ------------------------------
	private String mData;
	private Uri mSaveUri = null;
	private boolean mCircleCrop = false;
	/**
	 * Created while the activity is built on the main thread, so runnables posted to it run on the
	 * UI thread; the background jobs use it to touch views.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * When both output sizes are set, chooses between scaling the crop to that size and centring
	 * it unscaled on an output-sized bitmap.
	 */
	private boolean mScale;

	boolean mWaitingToPick;
	/**
	 * Set once on the first valid save and never cleared, so later clicks are ignored until the
	 * activity finishes.
	 */
	boolean mSaving; // Whether the "save" button is already clicked.

	private String mOutputFormatString;
	/**
	 * Zero means no output size, which skips all resizing at save.
	 */
	private int mOutputX;
	private int mOutputY;
	/**
	 * A zero on either axis means a free aspect: the default box takes the bitmap's own ratio, and
	 * the HighlightView is told the aspect is not fixed.
	 */
	private int mAspectX;
	private int mAspectY;

	private boolean mScaleUp = true;

	protected TextView mTitleText;
	protected ImageButton mBackImageBtn;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContentResolver = getContentResolver();

		setContentView(R.layout.cropimage_change_mode);
		mImageView = (CropImageView) findViewById(R.id.image);
		mTitleText = (TextView) findViewById(android.R.id.title);
		mBackImageBtn = (ImageButton) findViewById(android.R.id.home);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The value of circleCrop is ignored; any non-null string turns on a 1:1 circle crop
			// with an alpha channel.
			if (extras.getString("circleCrop") != null) {
				mCircleCrop = true;
				mAspectX = 1;
				mAspectY = 1;
			}
			mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (mSaveUri != null) {
				mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
				if (mOutputFormatString != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// CompressFormat constant.
					mOutputFormat = Bitmap.CompressFormat
							.valueOf(mOutputFormatString);
				}
			}
			mData = extras.getString(EXTRA_DATA);
			// Content Uris are opened through the resolver, and anything else is treated as a file
			// path. No path, or a FileNotFoundException, leaves mBitmap null, which the check below handles.
			if(mData != null && mData.startsWith("content")){
				InputStream in = null;
				try {
					in = getContentResolver().openInputStream(Uri.parse(mData));
					mBitmap = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					Util.closeSilently(in);
				}
			}else
				mBitmap = BitmapFactory.decodeFile(mData);

			// A missing aspect key keeps the 1:1 of a circle crop, else 0; a missing output key reads as 0.
			mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
			mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);

			mOutputX = extras.getInt(EXTRA_OUTPUT_X);
			mOutputY = extras.getInt(EXTRA_OUTPUT_Y);

			// get crop mode from intent, scroll mode by default
			mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
			if(mCropMode == null ){
				mCropMode = CROP_MODE.SCROLL;
			}
			// scale.
			mScale = extras.getBoolean("scale", true);
			// Both scaling flags default to true when absent.
			mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
		}

		// With no extras mBitmap also stays null, so an intent without extras finishes here before
		// any listener is set.
		if (mBitmap == null) {
			Log.e(TAG, "Cannot load bitmap, exiting.");
			finish();
			return;
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSaveClicked();
			}
		});

		mSingleModeMask = findViewById(R.id.mask_single_mode);
		mScrollModeMask = findViewById(R.id.mask_scroll_mode);

		// set crop mode by mode status.
		switch (mCropMode) {
		case SINGLE:
			mScrollModeMask.setVisibility(View.VISIBLE);
			mSingleModeMask.setVisibility(View.GONE);
			break;
		case SCROLL:
			mScrollModeMask.setVisibility(View.GONE);
			mSingleModeMask.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		/** Set listener for mask */
		mScrollModeMask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mScrollModeMask.setVisibility(View.GONE);
				mSingleModeMask.setVisibility(View.VISIBLE);
				// Only a switch out of SINGLE changes the numbers, e.g. aspect 1:2 with outputX
				// 540 becomes 2:2 with outputX 1080; the check keeps a repeated click from
				// doubling them again.
				if (mCropMode == CROP_MODE.SINGLE) {
					mAspectX = mAspectX * 2;
					mOutputX = mOutputX * 2;
					mCropMode = CROP_MODE.SCROLL;
					// The new mode is also stored through CropModeUtil with the application
					// context.
					CropModeUtil.setCropMode(getApplicationContext(),
							mCropMode);
				}
				// Rebuilds the default box from the new aspect in place of the old one.
				startFaceDetection();
			}
		});

		mSingleModeMask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mScrollModeMask.setVisibility(View.VISIBLE);
				mSingleModeMask.setVisibility(View.GONE);
				// An even width halves instead, e.g. 2:1 with outputX 1080 becomes 1:1 with 540.
				if (mCropMode == CROP_MODE.SCROLL) {
					// An odd aspect doubles its height instead, so 3:1 becomes 3:2 and 1:1 becomes 1:2.
					// The output width halves with integer division.
					if (mAspectX % 2 == 0) {
						mAspectX = mAspectX / 2;
					} else {
						mAspectY = mAspectY * 2;
					}
					mOutputX = mOutputX / 2;
					mCropMode = CROP_MODE.SINGLE;
					CropModeUtil.setCropMode(getApplicationContext(),
							mCropMode);
				}
				startFaceDetection();
			}
		});

		startFaceDetection();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private CROP_MODE mCropMode;
	private View mSingleModeMask;
	private View mScrollModeMask;

	public enum CROP_MODE {
		SINGLE, SCROLL;
	}

	private void startFaceDetection() {
		// Does nothing once finish has been called.
		if (isFinishing())
			return;

		// Set on the UI thread before the job starts, so the image is visible while the progress
		// dialog runs.
		mImageView.setImageBitmapResetBase(mBitmap, true);
		Util.startBackgroundJob(this, null, getResources().getString(
				R.string.running_face_detection), new Runnable() {
			public void run() {
				// The latch blocks this background thread until the posted UI work has set and
				// centred the bitmap, so the image matrix is read only after that change.
				final CountDownLatch latch = new CountDownLatch(1);
				final Bitmap b = mBitmap;
				mHandler.post(new Runnable() {
					public void run() {
						// b was read from mBitmap just before the post, so the swap happens only
						// if mBitmap was replaced in between; otherwise the bitmap already shown
						// stays.
						if (b != mBitmap && b != null) {
							mImageView.setImageBitmapResetBase(b, true);
							mBitmap.recycle();
							mBitmap = b;
						}
						if (mImageView.getScale() == 1F) {
							mImageView.center(true, true);
						}
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					// An interrupted wait ends the job with an unchecked exception instead of
					// placing a box on a half-updated view.
					throw new RuntimeException(e);
				}
				// Runs on the background thread; it only captures the matrix and posts the real
				// work.
				mRunFaceDetection.run();
			}
		}, mHandler);
	}

	// Creates the default HighlightView, centred on the bitmap with the
	// requested aspect ratio.
	Runnable mRunFaceDetection = new Runnable() {
		// Captured in run() and handed to setup in makeDefault.
		Matrix mImageMatrix;

		private void makeDefault() {
			HighlightView hv = new HighlightView(mImageView);
			final int width = mBitmap.getWidth();
			final int height = mBitmap.getHeight();
			Rect imageRect = new Rect(0, 0, width, height);
			int cropWidth;
			int cropHeight;

			// A free aspect uses the bitmap's own ratio, which gives a box covering the whole
			// bitmap.
			float bmAspectRatio = (float) width / (float) height;
			float aspectRatio = (mAspectX != 0 && mAspectY != 0)
					? (float) mAspectX / (float) mAspectY : bmAspectRatio;

			// In either branch, a bitmap narrower than the target ratio keeps its full width,
			// otherwise its full height; e.g. 800x600 at 1:1 gives 1.33, not below 1, so the box
			// is 600x600 at x 100, y 0.
			if (width > height) {
				if (bmAspectRatio < aspectRatio) {
					cropWidth = width;
					cropHeight = (int) (cropWidth / aspectRatio);
				} else {
					cropHeight = height;
					cropWidth = (int) (cropHeight * aspectRatio);
				}
			} else {
				if (bmAspectRatio < aspectRatio) {
					cropWidth = width;
					cropHeight = (int) (cropWidth / aspectRatio);
				} else {
					cropHeight = height;
					cropWidth = (int) (cropHeight * aspectRatio);
				}
			}

			// Integer halving centres the box; an odd leftover puts the extra pixel on the right
			// or bottom.
			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX
					!= 0 && mAspectY != 0);
			// Runs again after every mode switch, so the previous box is removed before the new
			// one is added.
			mImageView.remove();
			mImageView.add(hv);
		}

		public void run() {
			// Read on the background thread; makeDefault itself runs later on the UI thread
			// through mHandler.
			mImageMatrix = mImageView.getImageMatrix();
			mHandler.post(new Runnable() {
				public void run() {
					makeDefault();
					mImageView.invalidate();
					// mCrop is taken only if exactly one view is present; otherwise it keeps its
					// previous value.
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}
	};

	private void onSaveClicked() {
		if (mSaving)
			return;

		// A click before the default box exists returns without setting mSaving, so it can be
		// tried again.
		if (mCrop == null) {
			return;
		}
		mSaving = true;

		// The rectangle is in bitmap pixels, since it is the source rectangle for drawing mBitmap;
		// the output starts at exactly its size.
		Rect r = mCrop.getCropRect();

		int width = r.width();
		int height = r.height();

		// If we are circle cropping, we want alpha channel, which is the
		// third param here.
		Bitmap croppedImage = Bitmap.createBitmap(width, height,
				mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

		{
			Canvas canvas = new Canvas(croppedImage);
			Rect dstRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(mBitmap, r, dstRect, null);
		}

		if (mCircleCrop) {
			// Clear everything outside the circle.
			Canvas c = new Canvas(croppedImage);
			final Path p = new Path();
			// The circle is centred with a radius of half the width; pixels outside it are cleared
			// to transparent, which only the ARGB_8888 config can keep.
			p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
			c.clipPath(p, Region.Op.DIFFERENCE);
			c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}

		// Resizing needs both output sizes; otherwise the crop is saved at its own size.
		if (mOutputX != 0 && mOutputY != 0) {
			if (mScale) {
				/* Scale the image to the required dimensions */
				Bitmap old = croppedImage;
				croppedImage = Util.transform(new Matrix(), croppedImage,
						mOutputX, mOutputY, mScaleUp);
				// Util.transform may return the same bitmap, and that one must not be recycled.
				if (old != croppedImage) {
					old.recycle();
				}
			} else {

				/*
				 * Don't scale the image crop it to the size requested. Create
				 * an new image with the cropped image in the center and the
				 * extra space filled.
				 */
				Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY,
						Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(b);

				Rect srcRect = mCrop.getCropRect();
				Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

				// E.g. a 600x400 crop with a 300x300 output gives dx 150 and dy 50, so the centre
				// 300x300 of the crop is drawn; a 200x200 crop gives dx -50, which shrinks the
				// destination to its centre 200x200.
				int dx = (srcRect.width() - dstRect.width()) / 2;
				int dy = (srcRect.height() - dstRect.height()) / 2;

				// If the srcRect is too big, use the center part of it.
				srcRect.inset(Math.max(0, dx), Math.max(0, dy));

				// If the dstRect is too big, use the center part of it.
				dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

				// Draw the cropped bitmap in the center
				canvas.drawBitmap(mBitmap, srcRect, dstRect, null);

				// Set the cropped bitmap as the new bitmap
				croppedImage.recycle();
				croppedImage = b;
			}
		}

        // Final copy for the anonymous Runnable; the pixel work is done, so only compressing and
        // writing move to the background job.
        final Bitmap b = croppedImage;

		Runnable save = new Runnable() {
			public void run() {
				saveOutput(b);
			}
		};

		Util.startBackgroundJob(this, null,
				getResources().getString(R.string.saving_image), save, mHandler);
	}

	/**
	 * Save output.
	 * 
	 * @param croppedImage
	 *            the cropped image
	 */
	private void saveOutput(Bitmap croppedImage) {
		// Without an output Uri nothing is written and no result is set; the image is still
		// recycled and the activity finishes.
		if (mSaveUri != null) {
            Bitmap newBitmap = croppedImage;
            // With App.singleStatus set, the bitmap written comes from
            // WallpaperUtil.AutoClipSingleBitmap, while croppedImage is still the one recycled
            // afterwards.
            if(App.singleStatus){
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            }
			OutputStream outputStream = null;
			try {
				outputStream = mContentResolver.openOutputStream(mSaveUri);
				if (outputStream != null) {
					// Quality 100 is the highest; PNG ignores the quality value.
					newBitmap.compress(mOutputFormat, 100, outputStream);
					Bundle extras = new Bundle();
					// RESULT_OK is set only after a successful open; the result Intent's action is
					// the output Uri string, with an empty extras bundle.
					setResult(RESULT_OK, new Intent(mSaveUri.toString())
							.putExtras(extras));
				}
			} catch (IOException ex) {
				// A failed open is logged and leaves the result unset; the activity still
				// finishes.
				Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
			} finally {
				Util.closeSilently(outputStream);
			}
		}
		croppedImage.recycle();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
