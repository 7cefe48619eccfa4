package com.alleRix.ferrari.crop;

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

import com.alleRix.ferrari.App;
import com.alleRix.ferrari.R;
import com.alleRix.ferrari.util.CropModeUtil;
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

	public static final String ACTION = "crop.wallpaper.CROPIMAGE";
	public static final int CROP_MSG = 10;
	public static final int CROP_MSG_INTERNAL = 100;
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_CROP_MODE = "crop_mode";
	public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
	public static final String EXTRA_OUTPUT_X = "outputX";
	public static final String EXTRA_OUTPUT_Y = "outputY";
	public static final String EXTRA_ASPECT_X = "aspectX";
	public static final String EXTRA_ASPECT_Y = "aspectY";

	// These are various options can be specified in the intent.
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	private CROP_MODE mCropMode;
	private Uri mSaveUri = null;
	private boolean mScale;
	private boolean mCircleCrop = false;

	private final Handler mHandler = new Handler();

	// These options specifiy the output image size and whether we should
	// scale the output to fit it (or just crop it).
	private int mOutputX;
	private int mOutputY;
	private boolean mScaleUp = true;
	private CropImageView mImageView;
	private ContentResolver mContentResolver;
	private String mOutputFormatString;
	private String mData;
	private Bitmap mBitmap;
	HighlightView mCrop;
	private int mAspectY;
	private int mAspectX;
	
	// title view to notify user
	protected TextView mTitleText;
	// back image button
	protected ImageButton mBackImageBtn;

	private View mSingleModeMask;
	private View mScrollModeMask;

	/**
	 * A SCROLL crop is twice as wide as a SINGLE one: the mode switches below double or halve both
	 * mAspectX and mOutputX; an odd mAspectX doubles mAspectY instead of halving.
	 */
	public enum CROP_MODE{
		SINGLE,
		SCROLL
	}
	
	private static final String TAG = "CropImage";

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
			if (extras.getString("circleCrop") != null) {
				mCircleCrop = true;
				mAspectX = 1;
				mAspectY = 1;
			}
			mSaveUri = (Uri) extras.getParcelable("output");
			if (mSaveUri != null) {
				mOutputFormatString = extras
						.getString(EXTRA_OUTPUT_FORMAT);
				if (mOutputFormatString != null) {
					mOutputFormat = Bitmap.CompressFormat
							.valueOf(mOutputFormatString);
				}
			}
			mData = extras.getString(EXTRA_DATA);
			// A content-scheme string is opened through the resolver, anything else is read as a
			// file path. A failed decode leaves mBitmap null, and the activity finishes below.
			if(mData.startsWith("content")){
				InputStream in = null;
				try {
					in = getContentResolver().openInputStream(Uri.parse(mData));
					mBitmap = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				mBitmap = BitmapFactory.decodeFile(mData);
			}
			// Missing extras read as 0; output sizing further down only applies when both outputs
			// are non-zero.
			mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
			mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
			mOutputX = extras.getInt(EXTRA_OUTPUT_X);
			mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
			// With no mode in the extras, the crop starts in SCROLL mode.
			mCropMode = (CROP_MODE)extras.get(EXTRA_CROP_MODE);
			if(mCropMode == null){
				mCropMode = CROP_MODE.SCROLL;
			}
			mScale = extras.getBoolean("scale", true);
			mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
		}

		if (mBitmap == null) {
			Log.e(TAG, "Cannot load bitmap, exiting.");
			finish();
			return;
		}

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
		
		// The visible mask is the control for switching to the other mode, so the mask for the
		// current mode is hidden.
		switch (mCropMode) {
		case SINGLE:
			mScrollModeMask.setVisibility(View.VISIBLE);
			mSingleModeMask.setVisibility(View.GONE);
			break;

		case SCROLL:
			mScrollModeMask.setVisibility(View.GONE);
			mSingleModeMask.setVisibility(View.VISIBLE);
			break;
		}
		mScrollModeMask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mScrollModeMask.setVisibility(View.GONE);
				mSingleModeMask.setVisibility(View.VISIBLE);
				// Only a real mode change rescales and saves the choice, so repeated taps never
				// double twice. An odd output width halves with integer division: 3 goes to 1, then 2.
				if(mCropMode == CROP_MODE.SINGLE){
					mAspectX = mAspectX * 2;
					mOutputX = mOutputX * 2;
					mCropMode = CROP_MODE.SCROLL;
					CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
				}
				startFaceDetection();
			}
		});
		mSingleModeMask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mScrollModeMask.setVisibility(View.VISIBLE);
				mSingleModeMask.setVisibility(View.GONE);
				if(mCropMode == CROP_MODE.SCROLL){
					if (mAspectX % 2 == 0) {
						mAspectX = mAspectX / 2;
					} else {
						mAspectY = mAspectY * 2;
					}
					mOutputX = mOutputX / 2;
					mCropMode = CROP_MODE.SINGLE;
					CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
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

	private void startFaceDetection() {
		if (isFinishing()) {
			return;
		}

		// Resets the view to the current bitmap so the highlight is rebuilt for the new aspect.
		mImageView.setImageBitmapResetBase(mBitmap, true);

		Util.startBackgroundJob(this, null, getResources().getString(
				R.string.running_face_detection),
				new Runnable() {
					public void run() {
						// The latch holds the background thread until the UI-thread step has run,
						// so the image matrix is read after centring.
						final CountDownLatch latch = new CountDownLatch(1);
						final Bitmap b = mBitmap;
						mHandler.post(new Runnable() {
							public void run() {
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
							throw new RuntimeException(e);
						}
						mRunFaceDetection.run();
					}
				}, mHandler);
	}

	private void onSaveClicked() {
		// mSaving blocks a second tap while saving. mCrop stays null until the default highlight
		// has been set as the focus.
		if (mSaving || mCrop == null) {
			return;
		}
		mSaving = true;

		Rect r = mCrop.getCropRect();

		int width = r.width();
		int height = r.height();

		// If we are circle cropping, we want alpha channel, which is the
		// third param here.
		Bitmap croppedImage = Bitmap.createBitmap(width, height,
				mCircleCrop ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		{
			Canvas canvas = new Canvas(croppedImage);
			Rect dstRect = new Rect(0, 0, width, height);
			canvas.drawBitmap(mBitmap, r, dstRect, null);
		}

		if (mCircleCrop) {
			// Clear everything outside the inscribed circle.
			Canvas c = new Canvas(croppedImage);
			Path p = new Path();
			// The radius comes from the width, so the circle is inscribed only when the crop is
			// square.
			p.addCircle(width / 2F, height / 2F, width / 2F,
					Path.Direction.CW);
			c.clipPath(p, Region.Op.DIFFERENCE);
			c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}

		/* If the output is required to a specific size then scale or fill-in */
		if (mOutputX != 0 && mOutputY != 0) {
			if (mScale) {
				/* Scale the image to the required dimensions */
				Bitmap old = croppedImage;
				croppedImage = Util.transform(new Matrix(),
						croppedImage, mOutputX, mOutputY, mScaleUp);
				// transform may return its input bitmap; recycle the old one only when a new one
				// came back.
				if (old != croppedImage) {
					old.recycle();
				}
			} else {

				/* Don't scale the image crop it to the size requested.
				 * Create an new image with the cropped image in the center and
				 * the extra space filled
				 * */
				Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY,
						Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(b);

				Rect srcRect = mCrop.getCropRect();
				Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

				// Example: a 400x300 crop into 200x200 gives dx=100 and dy=50, so the centred
				// 200x200 part of the source is drawn. A negative value shrinks the destination
				// instead, and its border stays unpainted.
				int dx = (srcRect.width() - dstRect.width()) / 2;
				int dy = (srcRect.height() - dstRect.height()) / 2;

				/* If the srcRect is too big, use the center part of it. */
				srcRect.inset(Math.max(0, dx), Math.max(0, dy));

				/* If the dstRect is too big, use the center part of it. */
				dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

				/* Draw the cropped bitmap in the center */
				canvas.drawBitmap(mBitmap, srcRect, dstRect, null);

				/* Set the cropped bitmap as the new bitmap */
				croppedImage.recycle();
				croppedImage = b;
			}
		}

		// Save the cropped image in the background.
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
	 * Runs as the background job. Without a save URI nothing is written and no result is set.
	 */
	private void saveOutput(Bitmap croppedImage) {
		if (mSaveUri != null) {
			Bitmap newBitmap;
			// In single status the bitmap is clipped by AutoClipSingleBitmap before compressing at
			// quality 100.
			if(App.singleStatus){
				newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
			}else{
				newBitmap = croppedImage;
			}
			OutputStream outputStream = null;
			boolean saved = false;
			try {
				outputStream = mContentResolver
						.openOutputStream(mSaveUri);
				if (outputStream != null) {
					saved = newBitmap.compress(
							mOutputFormat, 100, outputStream);
				}
			} catch (IOException ex) {
				Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
			} finally {
				Util.closeSilently(outputStream);
			}
			Bundle extras = new Bundle();
			// The result intent's action is the output URI string, and its extras are empty.
			if (saved) {
				setResult(RESULT_OK, new Intent(mSaveUri.toString())
						.putExtras(extras));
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

	boolean mSaving; // Whether the "save" button is already clicked

	/**
	 * Builds the default crop highlight; no detection happens here.
	 */
	Runnable mRunFaceDetection = new Runnable() {
		Matrix mImageMatrix;
		
		private void makeDefault() {
			HighlightView hv = new HighlightView(mImageView);
			final int width = mBitmap.getWidth();
			final int height = mBitmap.getHeight();
			
			Rect imageRect = new Rect(0, 0, width, height);
			
			// Make the default crop as large as the image allows at the requested aspect
			float aspect = (mAspectX != 0 && mAspectY != 0)
					? (float)(mAspectX) / mAspectY : (float)(width) / height;
			float imageAspect = (float)(width) / height;
			
			int cropWidth;
			int cropHeight;
			if (width > height) {
				if(imageAspect < aspect){
					cropWidth = width;
					cropHeight = (int) (cropWidth / aspect);
				}else{
					cropHeight = height;
					cropWidth = (int) (cropHeight * aspect);
				}
			} else {
				if(imageAspect < aspect){
					cropWidth = width;
					cropHeight = (int) (cropWidth / aspect);
				}else{
					cropHeight = height;
					cropWidth = (int) (cropHeight * aspect);
				}
			}
			
			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;
			
			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
					mAspectX != 0 && mAspectY != 0);
			mImageView.remove();
			mImageView.add(hv);
		}

		public void run() {
			mImageMatrix = mImageView.getImageMatrix();
			mHandler.post(new Runnable() {
				public void run() {
					makeDefault();

					mImageView.invalidate();
					// mCrop is set only when exactly one highlight view is present.
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}

				}
			});
		}
	};
}
