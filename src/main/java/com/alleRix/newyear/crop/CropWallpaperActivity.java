/*
 * Crops a wallpaper image that a caller passes in intent extras and writes the result to the
 * caller's output URI. onCreate decodes the bitmap and reads the aspect, output size and mode
 * options. startFaceDetection then resets the image view and, through a background job, posts
 * makeDefault to the UI thread to place one centered highlight. The single/scroll mode masks
 * rewrite mAspectX and mOutputX and rerun that step. Saving copies the highlighted region into a
 * new bitmap, clips it to a circle or fits it to a fixed output size if asked, and writes it in a
 * second background job before finishing.
 */
package com.alleRix.newyear.crop;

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
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alleRix.newyear.App;
import com.alleRix.newyear.R;
import com.alleRix.newyear.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * The activity can crop specific region of interest from an image.
 */
public class CropWallpaperActivity extends MonitoredActivity {

	private static final String TAG = "CropImage";
	public static final int CROP_MSG = 10;
	public static final int CROP_MSG_INTERNAL = 100;

	// These are various options can be specified in the intent.
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // only
																				// used
																				// with
																				// mSaveUri
	private Uri mSaveUri = null;
	/**
	 * Set by any non-null "circleCrop" extra. It forces a 1:1 default aspect and ARGB output whose
	 * pixels outside the circle are cleared to transparent.
	 */
	private boolean mCircleCrop = false;
	/**
	 * Created with the activity, so it posts to the UI thread; background jobs use it for every
	 * view change.
	 */
	private final Handler mHandler = new Handler();

	// These options specifiy the output image size and whether we should
	// scale the output to fit it (or just crop it).
	private int mOutputX;
	private int mOutputY;
	/**
	 * Defaults to true. True scales the crop to mOutputX by mOutputY; false centers it on an
	 * unscaled canvas of that size.
	 */
	private boolean mScale;
	private boolean mScaleUp = true;

	private CropImageView mImageView;
	protected ImageButton mBackImageBtn;
	protected TextView mTitleText;
	private ContentResolver mContentResolver;

	private Bitmap mBitmap;
	private String mData;
	/**
	 * The highlight chosen by mRunFaceDetection. It stays null until then, and onSaveClicked
	 * ignores taps while it is null.
	 */
	HighlightView mCrop;

	boolean mWaitingToPick;
	
	/**
	 * Chooses which mask is shown. Switching modes also rewrites mAspectX, mAspectY and mOutputX.
	 */
	private CROP_MODE mCropMode;
	private View mSingleModeMask;
	private View mScrollModeMask;
	/**
	 * If either aspect value is 0, the aspect is free and the default highlight covers the whole
	 * image.
	 */
	private int mAspectX;
	private int mAspectY;
	private String mOutputFormatString;

    public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_ASPECT_X = "aspectX";
	public static final String EXTRA_ASPECT_Y = "aspectY";
	public static final String EXTRA_OUTPUT_X = "outputX";
	public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_CROP_MODE = "crop_mode";
	public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";

    public enum CROP_MODE {
        SINGLE, SCROLL
    }

	/**
	 * Stays true after the first accepted tap, so later taps cannot start a second save.
	 */
	boolean mSaving; // Whether the "save" button is already clicked.


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContentResolver = getContentResolver();

		setContentView(R.layout.cropimage_change_mode);
		mTitleText = (TextView) findViewById(android.R.id.title);
		mBackImageBtn = (ImageButton) findViewById(android.R.id.home);

		mImageView = (CropImageView) findViewById(R.id.image);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.getString("circleCrop") != null) { // circleCrop, must be
															// equal
				// square crop
				mCircleCrop = true;
				mAspectX = 1;
				mAspectY = 1;
			}
			// The format extra is read only when an output URI exists. Enum valueOf throws
			// IllegalArgumentException on a name that is not a CompressFormat constant.
			mSaveUri = (Uri) extras.getParcelable("output");
			if (mSaveUri != null) {
				mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
				if (mOutputFormatString != null) {
					mOutputFormat = Bitmap.CompressFormat
							.valueOf(mOutputFormatString);
				}
			}
			// Content URIs are opened through the resolver; any other string is decoded as a file
			// path. A failed open or decode leaves mBitmap null, which is handled below.
			mData = extras.getString(EXTRA_DATA);
			if(mData.startsWith("content")){ // The data is a content URI
				try {
					InputStream in = this.getContentResolver().openInputStream(Uri.parse(mData));
					try {
						mBitmap = BitmapFactory.decodeStream(in);
					} finally {
						try {
							if (in != null) in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}else{ // The data is a local file path
				mBitmap = BitmapFactory.decodeFile(mData);
			}
			

			// These are read after the circleCrop defaults, so explicit aspect extras override the
			// 1:1 ratio.
			mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
			mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
			mOutputX = extras.getInt(EXTRA_OUTPUT_X);
			mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
			// A missing crop_mode extra yields null here, so the screen falls back to SCROLL.
			mCropMode = (CROP_MODE)extras.get(EXTRA_CROP_MODE);
        if (mCropMode == null) {
            // Default crop mode.
            mCropMode = CROP_MODE.SCROLL;
        }
			mScale = extras.getBoolean("scale", true);
			mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
		}

		// Without a bitmap the activity finishes before any listener is installed or any highlight
		// is built.
		if (mBitmap == null) {
			Log.e(TAG, "Cannot load bitmap, exiting.");
			finish();
		} else {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.discard).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							setResult(RESULT_CANCELED);
							finish();
						}
					});
			findViewById(R.id.save).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							onSaveClicked();
						}
					});
			mSingleModeMask = findViewById(R.id.mask_single_mode);
			mScrollModeMask = findViewById(R.id.mask_scroll_mode);
        // The visible mask belongs to the mode that is not active, so tapping it switches to that
        // mode.
        switch (mCropMode)  {
            case SINGLE:
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);
                break;
            case SCROLL:
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                break;
        }
			mScrollModeMask.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mScrollModeMask.setVisibility(View.GONE);
					mSingleModeMask.setVisibility(View.VISIBLE);
					// The guard keeps repeated taps from doubling again. For example, 9:16 with
					// outputX 540 becomes 18:16 with outputX 1080, and the new mode is stored
					// through CropModeUtil.
					if(mCropMode == CROP_MODE.SINGLE){
						// Switch to scroll mode: double the width.
						mAspectX *= 2;
						mOutputX *= 2;
						mCropMode = CROP_MODE.SCROLL;
						CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
					}
					startFaceDetection();
					
				}
				
			});
			
			mSingleModeMask.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					mScrollModeMask.setVisibility(View.VISIBLE);
					mSingleModeMask.setVisibility(View.GONE);
					if(mCropMode == CROP_MODE.SCROLL){
						// Switch to single mode: halve the width.
						if (mAspectX % 2 == 0) {
							mAspectX /= 2;
						} else {
							mAspectY *= 2;
						}
						mOutputX /= 2;
						mCropMode = CROP_MODE.SINGLE;
						CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
					}
					// Rerun so the highlight is rebuilt with the new aspect.
					startFaceDetection();
					
				}
				
			});
			startFaceDetection();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Performs no face detection: it resets the image to the current bitmap, then builds the
	 * default highlight. It does nothing once the activity is finishing.
	 */
	private void startFaceDetection() {
		if (isFinishing()) {
			return;
		}

		mImageView.setImageBitmapResetBase(mBitmap, true);

		Util.startBackgroundJob(this, null,	getResources().getString(R.string.running_face_detection),
				new Runnable() {
			public void run() {
				// The job thread blocks until the posted UI step has reset and centered the image,
				// so mRunFaceDetection reads the image matrix only after that.
				final CountDownLatch latch = new CountDownLatch(1);
				final Bitmap b = mBitmap;
				mHandler.post(new Runnable() {
					public void run() {
						if (b != mBitmap && b != null) {
							mImageView.setImageBitmapResetBase(b, true);
							mBitmap.recycle();
							mBitmap = b;
						}
						// The image is centered only while it is unzoomed.
						if (mImageView.getScale() == 1f) {
							mImageView.center(true, true);
						}
						latch.countDown();
					}
				});
				try {
					latch.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				mRunFaceDetection.run();
			}
		}, mHandler);
	}

	Runnable mRunFaceDetection = new Runnable() {
		Matrix mImageMatrix;

		// Create the default crop highlight, centered and as large as the aspect ratio allows.
		private void makeDefault() {
			HighlightView hv = new HighlightView(mImageView);
			final int width = mBitmap.getWidth();
			final int height = mBitmap.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			float originalScale = (float) width / height;
			float aspectScale = (mAspectX != 0 && mAspectY != 0) ? (float) mAspectX / mAspectY : originalScale;
			int cropWidth;
			int cropHeight;
			if (width > height) {
				if (originalScale < aspectScale) {
					cropWidth = width;
					cropHeight = (int) (cropWidth / aspectScale);
				} else {
					cropHeight = height;
					cropWidth = (int) (height * aspectScale);
				}
			} else if (originalScale < aspectScale) {
				cropWidth = width;
				cropHeight = (int) (cropWidth / aspectScale);
			} else {
				cropHeight = height;
				cropWidth = (int) (height * aspectScale);
			}

			final int x = (width - cropWidth) / 2;
			final int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + (float)cropWidth, y + (float)cropHeight);
			// The last argument locks the highlight to the aspect only when both aspect values are
			// set.
			hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, (mAspectX != 0 && mAspectY != 0));
			// Clearing before adding leaves a single highlight after each rerun, which the size
			// check below expects.
			mImageView.remove();
			mImageView.add(hv);
		}

		public void run() {

			// This runs on the job thread after the latch, so it sees the matrix produced by the
			// reset.
			mImageMatrix = mImageView.getImageMatrix();
			mHandler.post(new Runnable() {
				public void run() {
					makeDefault();
					mImageView.invalidate();
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}

				}
			});
		}
	};



	/**
	 * Copies the highlighted rectangle of mBitmap into a bitmap of the same size. RGB_565 is used
	 * unless a circle crop needs alpha.
	 */
	private void onSaveClicked() {
		if (mSaving)
			return;
		if (mCrop == null) {
			return;
		}

		mSaving = true;
		Rect r = mCrop.getCropRect();

		int width = r.width();
		int height = r.height();

		Bitmap croppedImage = Bitmap.createBitmap(width, height,
				mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(croppedImage);
		Rect dstRect = new Rect(0, 0, width, height);
		canvas.drawBitmap(mBitmap, r, dstRect, null);
		if (mCircleCrop) {
			// Clear everything outside the circle.
			Canvas c = new Canvas(croppedImage);
			Path p = new Path();
			// The radius is half the width, which matches the height under the forced 1:1 aspect.
			p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
			c.clipPath(p, Region.Op.DIFFERENCE);
			c.drawColor(0x0, PorterDuff.Mode.CLEAR);
		}
		if (mOutputX != 0 && mOutputY != 0) {
			if (mScale) {
				// The output is required to a specific size, so scale to it.
				Bitmap old = croppedImage;
				// Util.transform may return its input, so the old bitmap is recycled only when a
				// new one came back.
				croppedImage = Util.transform(new Matrix(), croppedImage,
						mOutputX, mOutputY, mScaleUp);
				if (old != croppedImage) {
					old.recycle();
				}
			} else {

				/*
				 * Don't scale the output just fill, or croping
				 * 
				 * For examlpe if the output size is 300x200 and the input is
				 * 100x100
				 * 
				 * Fill in the top,left,right,bottom of the output region
				 * 
				 * For examlpe if the input is 300x300 Crop the bitmap to 200x200
				 * region centered at input's center
				 */

				Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY,
						Bitmap.Config.RGB_565);
				canvas = new Canvas(b);

				Rect source = mCrop.getCropRect();
				Rect dest = new Rect(0, 0, mOutputX, mOutputY);

				// For example, a 300x300 source with 200x200 output gives dx=dy=50, so the source
				// shrinks to its central 200x200. A 100x100 source with 300x200 output gives
				// dx=-100 and dy=-50, so it is drawn into the central 100x100 of the output.
				int dx = (source.width() - dest.width()) / 2;
				int dy = (source.height() - dest.height()) / 2;

				// If the srcRect is too big, use the center part of it.
				source.inset(Math.max(0, dx), Math.max(0, dy));

				// If the dstRect is too big, use the center part of it.
				dest.inset(Math.max(0, -dx), Math.max(0, -dy));

				// Draw the cropped bitmap in the center
				canvas.drawBitmap(mBitmap, source, dest, null);

				// Set the cropped bitmap as the new bitmap
				croppedImage.recycle();
				croppedImage = b;
			}
		}
		// A final reference so the save runnable can capture the bitmap.
		final Bitmap b = croppedImage;
		Runnable save = new Runnable() {
			public void run() {
				saveOutput(b);
			}
		};
		Util.startBackgroundJob(this, null, getResources().getString(
				R.string.saving_image), save, mHandler);

	}

	/**
	 * Runs as a background job. With no output URI nothing is written and no result is set, so the
	 * caller receives the default RESULT_CANCELED.
	 */
	private void saveOutput(Bitmap croppedImage) {
		if (mSaveUri != null) {
			OutputStream outputStream = null;

			Bitmap newBitmap;
			// When App.singleStatus is set, the bitmap passes through
			// WallpaperUtil.AutoClipSingleBitmap before it is written.
			if (App.singleStatus) {
				newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
			} else {
				newBitmap = croppedImage;
			}

			try {
				outputStream = mContentResolver.openOutputStream(mSaveUri);
				if (outputStream != null) {
					// Quality 100 applies to JPEG and WEBP; the PNG format ignores it.
					newBitmap.compress(mOutputFormat, 100, outputStream);
				}
			} catch (IOException ex) {
				Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
				setResult(RESULT_CANCELED);
				croppedImage.recycle();
				finish();
				return;
			} finally {
				Util.closeSilently(outputStream);
			}

			Bundle extras = new Bundle();
			// The result intent carries the output URI string as its action and an empty extras
			// bundle.
			setResult(RESULT_OK, new Intent(mSaveUri.toString())
					.putExtras(extras));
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
