/*
 * Lets the user cut a region out of an image given by file path or content URI and writes the
 * result to the URI passed in MediaStore.EXTRA_OUTPUT. onCreate reads the intent extras, decodes
 * the bitmap, and wires the discard and save buttons and the two crop-mode masks before calling
 * startFaceDetection. startFaceDetection resets the image view in a background job, then
 * mRunFaceDetection places one centred highlight whose ratio comes from mAspectX and mAspectY.
 * Saving builds the cropped bitmap on the UI thread, scales or pads it to the requested output
 * size, and saveOutput compresses it in a second background job. The aspect, output and mode
 * fields are shared state that the mode masks change before each rebuild of the highlight.
 */
package com.alleRix.flower3D.crop;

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

import com.alleRix.flower3D.App;
import com.alleRix.flower3D.R;
import com.alleRix.flower3D.util.CropModeUtil;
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
	/**
	 * Extra keys read in onCreate. EXTRA_CROP_MODE carries a CROP_MODE value, and SCROLL is used
	 * when it is absent.
	 */
	public static final String EXTRA_CROP_MODE = "crop_mode";
	public static final String EXTRA_DATA = "data";
	public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
	public static final String EXTRA_OUTPUT_X = "outputX";
	public static final String EXTRA_OUTPUT_Y = "outputY";
	public static final String EXTRA_ASPECT_X = "aspectX";
	public static final String EXTRA_ASPECT_Y = "aspectY";
	private static final String TAG = "CropImage";
	/**
	 * The whole decoded source image. The save step always draws from this bitmap, not from the
	 * on-screen view.
	 */
	private Bitmap mBitmap;
	/**
	 * The highlight taken from the image view once exactly one exists. It stays null until the
	 * posted setup runs, and onSaveClicked ignores taps while it is null.
	 */
	HighlightView mCrop;
	/**
	 * Replaced only when an output URI and an outputFormat extra are both given. valueOf throws
	 * IllegalArgumentException for a name that is not a CompressFormat constant.
	 */
	private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
	/**
	 * When this is null, saveOutput writes nothing and finishes without calling setResult.
	 */
	private Uri mSaveUri = null;
	/**
	 * Any non-null "circleCrop" extra turns this on. The result then uses an ARGB_8888 bitmap
	 * whose area outside the circle is made transparent.
	 */
	private boolean mCircleCrop = false;
	private final Handler mHandler = new Handler();

	// These options specifiy the output image size and whether we should         
	// scale the output to fit it (or just crop it).
	private int mOutputX;
	private int mOutputY;
	private int mAspectX;  
	private int mAspectY;
	/**
	 * In SCROLL mode the crop covers twice the width of SINGLE mode. The mask handlers keep
	 * mAspectX and mOutputX in step with the mode.
	 */
	private CROP_MODE mCropMode;

	/**
	 * Read from "scale" (default true). When true the crop is stretched to the output size;
	 * otherwise it is centred and padded or trimmed. mScaleUp is passed on to Util.transform.
	 */
	private boolean mScale;
	private boolean mScaleUp = true;

	/** 两个checkbox的mask */
	private View mScrollModeMask;
	private View mSingleModeMask;

	/**将要裁剪的图片的路径*/
	private String mData;
	/**将要裁剪图片输出的格式*/
	private String mOutputFormatString;
	private ContentResolver mContentResolver;
	/**
	 * Set on the first save tap so that further taps are ignored. It is not reset, because every
	 * save path ends in finish.
	 */
	boolean mSaving;
	private CropImageView mImageView;
	boolean mWaitingToPick; // Whether we are wait the user to pick a face.

	/**
	 * Protected so that subclasses such as CropRectActivity can retitle the screen and rebind the
	 * back button. Both views are looked up by the framework ids android.R.id.title and
	 * android.R.id.home.
	 */
	protected ImageButton mBackImageBtn;
	protected TextView mTitleText;

	public enum CROP_MODE{
		SINGLE,SCROLL
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mContentResolver = getContentResolver();
		this.setContentView(R.layout.cropimage_change_mode);
		mTitleText = (TextView) findViewById(android.R.id.title);
		mBackImageBtn = (ImageButton) findViewById(android.R.id.home);
		mImageView = (CropImageView) findViewById(R.id.image);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// With no extras, mBitmap stays null and the activity finishes below.
		if (extras != null) {
			// The 1:1 defaults are set before the aspect extras are read, so explicit aspectX and
			// aspectY extras still override them.
			if (extras.getString("circleCrop") != null) {
				mCircleCrop = true;
				mAspectX = 1;
				mAspectY = 1;
			}
			mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
			if (mSaveUri != null) {
				mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
				if (mOutputFormatString != null) {
					mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
				}
			}
			mData = extras.getString(EXTRA_DATA);
			//以content开头的地址通过ContentResolver加载，其余按文件路径加载
			if(mData.startsWith("content")){
				InputStream in = null;
				try {
					in = getContentResolver().openInputStream(Uri.parse(mData));
					// decodeStream returns null for data it cannot decode, and a missing content
					// item is only logged. Both cases reach the mBitmap null check below.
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
				// decodeFile returns null for a missing or undecodable file.
				mBitmap = BitmapFactory.decodeFile(mData);
			}
			/** 目标输出的裁剪的大小*/    
			mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
			// Missing keys keep the current value (0, or 1 for circle crop), and with either
			// aspect at 0 the highlight is set up without a fixed ratio.
			mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);

			// getInt returns 0 for an absent key. A 0 in either output value turns off the resize
			// step in onSaveClicked.
			mOutputX = extras.getInt(EXTRA_OUTPUT_X);
			mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
			mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
			if(mCropMode == null){
				mCropMode = CROP_MODE.SCROLL;
			}
			mScale = extras.getBoolean("scale", true);
			mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
		}

		// The activity finishes without setting a result, so the caller gets the default cancelled
		// result.
		if (mBitmap == null) {
			Log.e(TAG, "Cannot load bitmap, exiting.");
			finish();
		} else {
			//去掉状态栏
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSaveClicked();
				}
			});
			mSingleModeMask = findViewById(R.id.mask_single_mode);
			mScrollModeMask = findViewById(R.id.mask_scroll_mode);

			// The visible mask covers the mode that is not active. Tapping it switches to that
			// mode.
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
					// The guard converts only when leaving SINGLE. For example, aspect 9:16 with
					// output width 480 becomes 18:16 and 960. The new mode is stored through
					// CropModeUtil.
					if(mCropMode == CROP_MODE.SINGLE){
						mAspectX *= 2 ;
						mOutputX *= 2 ;
						mCropMode = CROP_MODE.SCROLL;
						CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
					}
					// Rebuilds the highlight so it picks up the new ratio.
					startFaceDetection();
				}
			});

			mSingleModeMask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mScrollModeMask.setVisibility(View.VISIBLE);
					mSingleModeMask.setVisibility(View.GONE);
					if(mCropMode == CROP_MODE.SCROLL){
						// Undoes the scroll widening. An even mAspectX is halved (18:16 becomes
						// 9:16). An odd one halves the ratio by doubling mAspectY instead (9:16
						// becomes 9:32). mOutputX uses integer division, so 961 becomes 480.
						if (mAspectX % 2 == 0) {
							mAspectX /= 2;
						} else {
							mAspectY *= 2;
						}
						mOutputX /= 2;
						mCropMode = CROP_MODE.SINGLE;
						CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
					}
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

	private void startFaceDetection() {
		if (isFinishing()) {
			return;
		}

		// Puts the current bitmap back at its base matrix before a new highlight is placed.
		mImageView.setImageBitmapResetBase(mBitmap, true);

		Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection),
				new Runnable() {
			@Override
			public void run() {                                    
				// The worker thread blocks on this latch until the posted UI work has run. As a
				// result, the image matrix read in mRunFaceDetection reflects the centring.
				final CountDownLatch latch = new CountDownLatch(1);
				final Bitmap b = mBitmap;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// b was captured from mBitmap just before posting. The view is swapped
						// only if mBitmap changed in between and b is non-null.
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
					// The wait is not expected to be interrupted, so an interrupt is rethrown
					// unchecked.
					throw new RuntimeException(e);
				}                           
				mRunFaceDetection.run();
			}
		}, mHandler);
	}

	Runnable mRunFaceDetection = new Runnable() {
		Matrix mImageMatrix;      

		// Builds the largest rectangle of the wanted ratio that fits inside the bitmap and centres
		// it. For example, 1000x800 with 9:16 gives ratio 1.25, which is not below 0.5625, so the
		// crop is 450x800 at x=275. For 800x1000 with 18:16, 0.8 is below 1.125, so the crop is
		// 800x711 at y=144.
		private void makeDefault() {
			HighlightView hv = new HighlightView(mImageView);
			final int width  = mBitmap.getWidth();
			final int height = mBitmap.getHeight();
			Rect imageRect = new Rect(0, 0, width, height);

			int cropWidth;
			int cropHeight;
			float originalScale = (float) width / height;
			float aspectScale = (mAspectX != 0 && mAspectY != 0)
					? (float) mAspectX / mAspectY : originalScale;
			if (width > height) {	//横屏的手机照片
				if (originalScale < aspectScale) {
					cropWidth = width;
					cropHeight = (int) (cropWidth / aspectScale);
				} else {
					cropHeight = height;
					cropWidth = (int) (cropHeight * aspectScale);
				}
			} else {	//竖屏的手机照片
				if (originalScale < aspectScale) {
					cropWidth = width;
					cropHeight = (int) (cropWidth / aspectScale);
				} else {
					cropHeight = height;
					cropWidth = (int) (cropHeight * aspectScale);
				}
			}
			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;

			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			// The last argument fixes the ratio only when both aspect values are non-zero.
			hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
					mAspectX != 0 && mAspectY != 0);
			mImageView.remove();
			mImageView.add(hv);
		}

		@Override
		public void run() {
			// The matrix is read on the background thread, and makeDefault then uses it on the UI
			// thread.
			mImageMatrix = mImageView.getImageMatrix();
			mHandler.post(new Runnable() {
				@Override
				public void run() {                                                                           
					makeDefault();
					mImageView.invalidate();
					// mCrop is assigned only when exactly one highlight is present.
					if (mImageView.mHighlightViews.size() == 1) {                            
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}
	};

	/**保存剪切图片 */
	private void onSaveClicked() {
		if (mSaving || mCrop == null) {
			return;
		}
		mSaving = true;
		//res的最终裁切坐标
		Rect r = mCrop.getCropRect();
		//裁切图片的大小
		int width = r.width();
		int height = r.height();

		// If we are circle cropping, we want alpha channel, which is the
		// third param here.
		//创建一个指定宽和高的空bitmap
		Bitmap croppedImage = Bitmap.createBitmap(width, height,
				mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		{
			//对上面创建的空的bitmap进行画图，画的内容是原始mBitmap的r区域
			Canvas canvas = new Canvas(croppedImage);
			Rect dstRect = new Rect(0, 0, width, height);
			// The destination has the same size as r, so this copies the region pixel for pixel.
			canvas.drawBitmap(mBitmap, r, dstRect, null);
		}

		if (mCircleCrop) {
			// OK, so what's all this about?
			// Bitmaps are inherently rectangular but we want to return
			// something that's basically a circle.  So we fill in the
			// area around the circle with alpha.  Note the all important
			// PortDuff.Mode.CLEAR.
			Canvas c = new Canvas(croppedImage);
			Path p = new Path();
			// The radius uses width / 2, which matches the height when the circle crop keeps its
			// default 1:1 ratio.
			p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
			// The clip selects everything outside the circle, and CLEAR then sets those pixels to
			// fully transparent.
			c.clipPath(p, Region.Op.DIFFERENCE);
			c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}

		/* If the output is required to a specific size then scale or fill */
		if (mOutputX != 0 && mOutputY != 0) {
			if (mScale) {
				/* Scale the image to the required dimensions */
				Bitmap old = croppedImage;
				// transform may return the same bitmap, so the old one is recycled only if a new
				// one was made.
				croppedImage = Util.transform(new Matrix(), croppedImage, mOutputX, mOutputY, mScaleUp);
				if (old != croppedImage) {
					old.recycle();
				}
			} else {
				/* Don't scale the image crop it to the size requested.
				 * Create an new image with the cropped image in the center and
				 * the extra space filled.
				 */
				Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(b);
				Rect srcRect = mCrop.getCropRect();
				Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);
				// A positive difference trims the source and a negative one shrinks the
				// destination. A 600x800 crop into 480x800 gives dx=60, so 60 pixels are cut from
				// each side. A 400x800 crop gives dx=-40, which leaves 40-pixel undrawn bands on
				// each side.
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
		final Bitmap b = croppedImage;
		Runnable save = new Runnable() {
			@Override
			public void run() {
				saveOutput(b);
			}
		};
		// Compression and writing run in a background job. The cropped bitmap is handed over
		// through the final copy b.
		Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save, mHandler);
	}
	/**保存剪切图片 */
	private void saveOutput(Bitmap croppedImage) {
		Bitmap newBitmap;
		if (mSaveUri != null) {
			// App.singleStatus decides whether the cropped image first goes through
			// WallpaperUtil.AutoClipSingleBitmap before it is written.
			if (App.singleStatus)
				newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
			else
				newBitmap = croppedImage;
			OutputStream outputStream = null;
			try {
				outputStream = mContentResolver.openOutputStream(mSaveUri);
				// A null stream skips writing, but RESULT_OK is still set below.
				if (outputStream != null) {
					// Quality 100 is the highest JPEG setting, and PNG ignores the value.
					newBitmap.compress(mOutputFormat, 100, outputStream);
				}
			} catch (IOException ex) {
				// If the stream cannot be opened, the activity reports cancellation and finishes
				// early.
				Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
				setResult(RESULT_CANCELED);
				croppedImage.recycle();
				finish();
				return;
			} finally {
				Util.closeSilently(outputStream);
			}
			Bundle extras = new Bundle();
			// The result intent uses the save URI string as its action and carries an empty extras
			// bundle.
			setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
		}
		// Reached on every path except the open failure, which returns early.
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
