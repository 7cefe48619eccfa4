/*
 * Loads a picture named by the "data" extra, lets the user drag a fixed-ratio crop box over it,
 * and writes the cropped, optionally resized, result to the "output" Uri. onCreate reads the
 * extras, wires the discard, save and mode-mask buttons, then calls startFaceDetection, which
 * shows the bitmap and, through a background job and the UI handler, builds one centered
 * HighlightView in mRunFaceDetection. onSaveClicked needs that box in mCrop; it renders the crop
 * on the UI thread and hands saveOutput to a background job, which compresses to the Uri, sets the
 * result and finishes. The two mode masks switch between single and scroll widths by rescaling
 * mAspectX and mOutputX and rebuilding the box.
 */
package com.alleRix.Tiger.crop;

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

import com.alleRix.Tiger.App;
import com.alleRix.Tiger.R;
import com.alleRix.Tiger.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {
    private static final String TAG = "CropImage";

    public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;
    /**
     * Replaced only when both an output Uri and an "outputFormat" extra are given; that string
     * must name a Bitmap.CompressFormat constant or valueOf throws.
     */
    private Bitmap.CompressFormat mOutputFormat =
            Bitmap.CompressFormat.JPEG;
    private Uri mSaveUri = null;
    
    
    /**
     * Set when any "circleCrop" extra is present; it forces a 1:1 default ratio, an ARGB_8888 crop
     * bitmap and clears the pixels outside the inscribed circle on save.
     */
    private boolean mCircleCrop = false;
    
    

    /**
     * Width:height ratio of the crop box; a 0 in either disables the fixed ratio, so makeDefault
     * falls back to the image's own ratio and setup gets false.
     */
    private int mAspectX;
    private int mAspectY;

    /**
     * Target size of the saved image; onSaveClicked resizes only when both are non-zero, otherwise
     * the crop keeps its own pixel size.
     */
    private int mOutputX;
    private int mOutputY;
    /**
     * Defaults to SCROLL when the extra is absent; the mode masks keep it in step with mAspectX
     * and mOutputX.
     */
    private CROP_MODE mCropMode;

    /**
     * When true the crop is stretched to the output size by Util.transform; when false it is
     * centered into that size without scaling.
     */
    private boolean mScale;
    private boolean mScaleUp = true;

    private String mOutputFormatString;
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_CROP_MODE = "crop_mode";

    /**
     * Either a content Uri string or a file path; the "content" prefix picks which decoder path
     * onCreate uses.
     */
    private String mData;
    private Bitmap mBitmap;
    /**
     * The single box built by mRunFaceDetection; null until that has run, and save taps are
     * ignored while it is null.
     */
    HighlightView mCrop;

    private CropImageView mImageView;
    private ContentResolver mContentResolver;
    
    private View mSingleModeMask;
	private View mScrollModeMask;

    /**
     * Set once by onSaveClicked and never cleared, since saving ends by finishing the activity.
     */
    boolean mSaving;
    boolean mWaitingToPick;
    
    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;
    

    /**
     * Created on the UI thread, so runnables posted from background jobs run there.
     */
    private final Handler mHandler = new Handler();

    public static enum CROP_MODE {SINGLE, SCROLL};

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
        
        // Without extras mBitmap stays null and the activity finishes below.
        if (extras != null) {
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = (Uri) extras.getParcelable("output");
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(
                            mOutputFormatString);
                }
            }
            mData = extras.getString(EXTRA_DATA);
            // A failed open or an undecodable stream leaves mBitmap null, which ends the activity
            // below.
            if (mData.startsWith("content")) {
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
            } else {
                mBitmap = BitmapFactory.decodeFile(mData);
            }
            // Explicit extras override the 1:1 circle default; missing output sizes read as 0,
            // which turns resizing off.
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
              mCropMode = CROP_MODE.SCROLL;
            }
            
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Must return before any view wiring, since the listeners and startFaceDetection all use
        // mBitmap.
        if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.discard).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });

        findViewById(R.id.save).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSaveClicked();
                    }
                });

        mSingleModeMask = findViewById(R.id.mask_single_mode);
        mScrollModeMask = findViewById(R.id.mask_scroll_mode);
		

		// The mask of the mode not in use is the visible one, and tapping it switches to that
		// mode.
		switch(mCropMode){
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
        // Switching to scroll mode doubles the crop width
        mScrollModeMask.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				mScrollModeMask.setVisibility(View.GONE);
				mSingleModeMask.setVisibility(View.VISIBLE);
				// Doubles only when leaving SINGLE, so repeated taps don't keep doubling. Example:
				// outputX 480 becomes 960. Halving back truncates, so an odd output width such as
				// 5 in scroll mode comes back as 4.
				if(mCropMode == CROP_MODE.SINGLE){
					mAspectX = mAspectX * 2;
					mOutputX = mOutputX * 2;

					mCropMode = CROP_MODE.SCROLL;
					CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
				}

				// Rebuilds the crop box so it takes the new ratio.
				startFaceDetection();
			}
        	
        });
        
        // Switching to single mode halves the crop width
        mSingleModeMask.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				mScrollModeMask.setVisibility(View.VISIBLE);
				mSingleModeMask.setVisibility(View.GONE);
				if(mCropMode == CROP_MODE.SCROLL){
					// Halves the ratio by halving an even aspectX or doubling aspectY otherwise.
					// Example: 4:3 becomes 2:3, while 3:2 becomes 3:4; the output width is halved
					// with truncation either way.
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
        
        
        // Builds the first crop box once the initial mode values are set.
        startFaceDetection();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) { 
     super.onSaveInstanceState(outState); 

    }

    /**
     * Runs on the background job thread: it reads the current image matrix, then posts makeDefault
     * to the UI thread so the highlight list is changed only there.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        // Builds the largest centered box of the requested ratio. Example: a 1000x800 image with
        // ratio 2:1 gives 1.25 < 2, so width limits: 1000x500 at y 150; with ratio 1:1 height
        // limits: 800x800 at x 100.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            float originalScale = (float) width / height;
            float aspectScale = (mAspectX != 0 && mAspectY != 0)
                    ? (float) mAspectX / mAspectY : originalScale;

            int cropWidth;
            int cropHeight;

            // Largest centered rectangle of the requested aspect ratio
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

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);

            
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
                    mAspectX != 0 && mAspectY != 0);
            
             
            
            // Clearing before adding keeps exactly one highlight, which the size check after it
            // depends on to set mCrop.
            mImageView.remove();
            mImageView.add(hv);
            
            
        }
        @Override
        public void run() {
            mImageMatrix = mImageView.getImageMatrix();
           
            mHandler.post(new Runnable() {
                
                @Override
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
     * Does nothing once finishing, as the posted work would touch a closing view.
     */
    private void startFaceDetection() {

        if (isFinishing()) {
            return;
        }

        mImageView.setImageBitmapResetBase(mBitmap, true);

        Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        // The background thread waits until the UI-thread post has re-centered the
                        // image, so the matrix read by mRunFaceDetection reflects that centering;
                        // an interrupt becomes a RuntimeException.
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

    /**
     * Ignores taps while a save is running or before the crop box exists.
     */
    private void onSaveClicked() {
        if (mSaving) return;
        if (mCrop == null) {
            return;
        }

        mSaving = true;

        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();

        // The crop rect is drawn from mBitmap as a source rectangle, so it is in bitmap pixels and
        // gives the unscaled crop size.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        // Clips to everything outside a circle of radius width/2 at the center and clears it to
        // transparent; with the 1:1 ratio width equals height, so the circle fills the box.
        if (mCircleCrop) {
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                Bitmap old = croppedImage;
                croppedImage = Util.transform(new Matrix(),
                        croppedImage, mOutputX, mOutputY, mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {


                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY,
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // Centers without scaling: a 600x400 crop into 480x800 gives dx 60, dy -200, so
                // the source shrinks to 480x400 and is drawn at y 200 to 600, leaving bands above
                // and below it.
                int dx = (srcRect.width() - dstRect.width()) / 2;
                int dy = (srcRect.height() - dstRect.height()) / 2;

                srcRect.inset(Math.max(0, dx), Math.max(0, dy));

                dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

                canvas.drawBitmap(mBitmap, srcRect, dstRect, null);

                croppedImage.recycle();
                croppedImage = b;
            }
        }

        // Compressing and writing run off the UI thread via the saving job.
        final Bitmap b = croppedImage;
        Runnable save = new Runnable() {
            public void run() {
                    saveOutput(b);
            }
        };

        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image),
                save, mHandler);
    }

    /**
     * Without an output Uri nothing is written and no result is set; the activity just finishes.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            Bitmap bitmap = croppedImage;
            // In the app's single state the bitmap is passed through
            // WallpaperUtil.AutoClipSingleBitmap before writing.
            if(App.singleStatus){
            	bitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            }
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    bitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }
            Bundle extras = new Bundle();
            // RESULT_OK is set even when opening the stream failed; the result intent's action is
            // the Uri string.
            setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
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
