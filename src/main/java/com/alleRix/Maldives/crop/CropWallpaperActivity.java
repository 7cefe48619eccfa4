/*
 * Loads an image named by the "data" extra, shows it in a crop view with a centered crop rectangle
 * of the requested aspect ratio, and writes the chosen region to the output URI. onCreate reads
 * the intent extras, wires the discard, save and mode mask buttons, then calls startFaceDetection,
 * which resets the image on the main thread and runs mRunFaceDetection to place the HighlightView.
 * Switching between single and scroll mode changes the aspect width and output width and stores
 * the mode through CropModeUtil. Saving copies the crop rectangle into a new bitmap, optionally
 * clips it to a circle and resizes it, then compresses it in a background job and finishes.
 */
package com.alleRix.Maldives.crop;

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

import com.alleRix.Maldives.App;
import com.alleRix.Maldives.R;
import com.alleRix.Maldives.util.CropModeUtil;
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

    // These are various options can be specified in the intent.
    private Bitmap.CompressFormat mOutputFormat =
            Bitmap.CompressFormat.JPEG; // only used with mSaveUri
    /**
     * Destination read from MediaStore.EXTRA_OUTPUT; when null, saveOutput writes nothing and sets
     * no result before finishing.
     */
    private Uri mSaveUri = null;
    /**
     * Set by any non-null "circleCrop" extra; forces a 1:1 aspect and an ARGB_8888 output with
     * transparent corners.
     */
    private boolean mCircleCrop = false;
    /**
     * Source image reference: a value starting with "content" is opened through the content
     * resolver, anything else is decoded as a file path.
     */
    private String mData;
    public static final String EXTRA_DATA = "data";
    public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    // These options specifiy the output image size and whether we should
    // scale the output to fit it (or just crop it).
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    /**
     * Carries a CROP_MODE value; when absent the activity starts in SCROLL.
     */
    public static final String EXTRA_CROP_MODE = "crop_mode";
    public static final int CROP_MSG  = 10;
    public static final int CROP_MSG_INTERNAL  = 100;
    /**
     * Output size in pixels; zero on either axis saves the crop at its own pixel size.
     */
    private int mOutputX;
    private int mOutputY;
    /**
     * Aspect ratio parts; zero on either axis makes the crop rectangle take the image's own ratio,
     * and setup is told not to keep a fixed ratio.
     */
    private int mAspectX;
    private int mAspectY;
    /**
     * With an output size set, true scales the crop through Util.transform and false centers it on
     * a canvas of that size unscaled; read from "scale", default true.
     */
    private boolean mScale;
    private boolean mScaleUp = true;

    /**
     * Built on the main thread with the activity, so its posts carry work from background jobs
     * back to the UI.
     */
    private final Handler mHandler = new Handler();

    private static final String TAG = "CropImage";

    public enum CROP_MODE {SINGLE, SCROLL}
    
    /**
     * Chosen from the intent, then changed and persisted by the mask clicks; each change also
     * rewrites mAspectX/mAspectY and mOutputX.
     */
    private CROP_MODE mCropMode;
    
    /**
     * Exactly one mask is visible at a time, and the visible one is the control that switches to
     * the other mode.
     */
    private View mSingleModeMask;
    private View mScrollModeMask;

    /**
     * Full decoded source; crop rectangles are in its pixel coordinates and save draws from it.
     */
    private Bitmap mBitmap;
    /**
     * The placed highlight; null until placement finishes, and save does nothing while it is null.
     */
    HighlightView mCrop;
    private CropImageView mImageView;
    private ContentResolver mContentResolver;

    private String mOutputFormatString;

    /**
     * Looked up by platform ids so subclasses can change the title and back behaviour after
     * super.onCreate.
     */
    protected TextView mTitleText;
    protected ImageButton mBackImageBtn;
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        mContentResolver = getContentResolver();

        // The layout must be set before any findViewById call below.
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
            mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    // The name must match a CompressFormat constant such as PNG exactly, otherwise
                    // valueOf throws.
                    mOutputFormat = Bitmap.CompressFormat.valueOf(
                            mOutputFormatString);
                }
            }
            mData = extras.getString(EXTRA_DATA);
            // An IOException here is only printed, leaving mBitmap null so the check below
            // finishes the activity.
            if(mData.startsWith("content")){
                try {
                    InputStream in = getContentResolver().openInputStream(Uri.parse(mData));
                    try {
                        mBitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                mBitmap = BitmapFactory.decodeFile(mData);
            }
            // Missing keys read as 0, except that aspect keys keep the circle crop's 1:1. A zero
            // aspect turns off the fixed ratio in setup, and a zero output size skips resizing on
            // save.
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);

            // A missing value casts to null and falls back to SCROLL.
            mCropMode = (CROP_MODE)extras.get(EXTRA_CROP_MODE);
            if(mCropMode == null)
                mCropMode = CROP_MODE.SCROLL;



            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Reached when extras are absent or decoding failed; the activity closes before any
        // listener or crop is set up.
        if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        findViewById(R.id.discard).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Discard sets the cancel result explicitly before closing.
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
        
        // Show the mask for the other mode: in SINGLE the scroll mask is visible, so tapping it
        // switches to SCROLL.
        switch(mCropMode){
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

                // Scroll mode doubles the width side only on a real change: 9:16 with output 540
                // wide becomes 18:16 and 1080 wide, output height unchanged. A zero aspect stays
                // zero, so a free crop stays free.
                if(mCropMode == CROP_MODE.SINGLE) {
                    mAspectX *= 2;
                    mOutputX *= 2;
                    mCropMode = CROP_MODE.SCROLL;
                    CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                }
                
				// Rebuilds the crop rectangle for the ratio just set.
				startFaceDetection();
			}
		});
        
        mSingleModeMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);

                if(mCropMode == CROP_MODE.SCROLL) {
                    // An odd aspect doubles its height instead, so 3:1 becomes 3:2 and a round trip
                    // through single and back keeps the ratio.
                    if (mAspectX % 2 == 0) {
                        mAspectX /= 2;
                    } else {
                        mAspectY *= 2;
                    }
                    // Integer division: an output width of 1081 becomes 540. A zero aspect X stays
                    // zero through the even branch.
                    mOutputX /= 2;
                    mCropMode = CROP_MODE.SINGLE;
                    CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                }
			    
				startFaceDetection();
			}
		});
        
        // Places the first crop rectangle for the starting mode.
        startFaceDetection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows mBitmap unzoomed, then hands a Runnable to Util.startBackgroundJob that posts to
     * mHandler and blocks on a latch until that post has centered the image. Only then does it run
     * mRunFaceDetection, so the image matrix it reads already reflects the centered image. Skipped
     * while finishing so no job starts on a closing activity.
     */
    private void startFaceDetection() {
        if (isFinishing()) {
            return;
        }
        
        mImageView.setImageBitmapResetBase(mBitmap, true);

        Util.startBackgroundJob(this, null, getResources().getString(
                R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // b was read from mBitmap just before the post, so this branch
                                // runs only if mBitmap was reassigned in between.
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                               
                                // An unzoomed view, scale exactly 1, is centered on both axes.
                                if (mImageView.getScale() == 1F) {
                                	mImageView.center(true, true);
                                }
                                
                                // Releases the waiting job; if this line were skipped the job
                                // would block forever and placement would never run.
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting is rethrown unchecked, so placement does
                            // not run.
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }
    /**
     * run reads the view's current image matrix into the shared field, then posts handleFace to
     * the main thread, where the highlight is built and added; mCrop is taken once exactly one
     * highlight exists.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        // Places a centered crop rectangle of the requested aspect ratio, as large as the image allows.
        private void handleFace(){
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // Worked case: image 2000x1000 (ratio 2.0) with aspect 9:16 (0.5625) is not narrower
            // than the target, so height 1000 is kept, width 562, x 719, y 0. Portrait 1080x1920
            // with aspect 18:16 (1.125) keeps width 1080, height 960, y 480.
            float aspectScale = (mAspectX != 0 && mAspectY != 0)
                    ? ((float)mAspectX)/mAspectY : (float)width/height;

            float originalScale = (float)width/height;
            int cropWidth;
            int cropHeight;
            // Both branches use one rule: an image narrower than the target ratio keeps its full
            // width and derives the height, otherwise it keeps full height and derives the width.
            if(width > height){
                if(originalScale < aspectScale){
                    cropWidth = width;
                    cropHeight = (int)(cropWidth/aspectScale);
                }else{
                    cropHeight = height;
                    cropWidth = (int)(height * aspectScale);
                }
            }else{
                if(originalScale < aspectScale){
                    cropWidth = width;
                    cropHeight = (int)(cropWidth/aspectScale);
                }else{
                    cropHeight = height;
                    cropWidth = (int)(height * aspectScale);
                }
            }

                    int x = (width - cropWidth) / 2;
                    int y = (height - cropHeight) / 2;

                    // Bitmap pixel coordinates, passed to setup with the matrix read in run.
                    RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
                    hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
                            mAspectX != 0 && mAspectY != 0);
                    // Called before add so a mode switch replaces the rectangle instead of adding
                    // another; run only picks mCrop when one highlight is present.
                    mImageView.remove();
                    mImageView.add(hv);
        }

        public void run() {
            mImageMatrix = mImageView.getImageMatrix();

            mHandler.post(new Runnable() {
                public void run() {
                        handleFace();

                    mImageView.invalidate();
                    // With any other count mCrop keeps its previous value.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }

                }
            });
        }
    };

    
    /**
     * Ignored while a save is underway or before a crop rectangle exists. Copies the crop region
     * at its own pixel size, applies the circle clip and output sizing, then saves in a background
     * job.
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

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        if (mCircleCrop) {
            // Bitmaps are inherently rectangular but we want to return
            // something that's basically a circle.  So we fill in the
            // area around the circle with alpha.  Note the all important
            // PorterDuff.Mode.CLEAR.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // Radius is half the width, so the circle fills a square crop; the DIFFERENCE clip
            // limits the CLEAR fill to the area outside the circle, making it transparent.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        /* If the output is required to a specific size then scale or fill */
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                /* Scale the image to the required dimensions */
                Bitmap old = croppedImage;
                croppedImage = Util.transform(new Matrix(),
                        croppedImage, mOutputX, mOutputY, mScaleUp);
                // The old bitmap is recycled only when transform returned a different object.
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                /* Don't scale the image crop it to the size requested.
                 * Create an new image with the cropped image in the
                 * center and the extra space filled.
                 */
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY,
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // Crop 800x600 into output 400x400 gives dx 200, dy 100, so the source is inset to
                // its centered 400x400. Crop 300x300 into 400x400 gives dx -50, dy -50, so the
                // destination is inset 50 per side and the border of b is left as created.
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
        
        // A local that is never reassigned, so the anonymous Runnable can capture it.
        Bitmap b = croppedImage;  
        Runnable save = new Runnable() {
            public void run() {
            	saveOutput(b);
            }
        };

        // Compression and file writing run as a job showing the saving_image message.
        Util.startBackgroundJob(this, null, getResources().getString(
                R.string.saving_image), save, mHandler);
    }

    /**
     * Set before the save job starts so further taps do nothing; the activity finishes once saving
     * ends.
     */
    boolean mSaving;  // Whether the "save" button is already clicked.

    boolean mWaitingToPick;

    /**
     * When App.singleStatus is set, the crop first passes through
     * WallpaperUtil.AutoClipSingleBitmap. Compresses at quality 100 in mOutputFormat to mSaveUri
     * and sets RESULT_OK only if compress reported success; the result Intent's action is the URI
     * string with empty extras.
     */
    private void saveOutput(Bitmap croppedImage) {

        if (mSaveUri != null) {
            Bitmap newBitmap;
            if(App.singleStatus){
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            }else{
                newBitmap = croppedImage;
            }
            OutputStream outputStream = null;
            boolean saved = false;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // A null stream from the resolver leaves saved false.
                    saved = newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }

            // If opening or compressing failed, no result is set here and the activity still
            // finishes.
            if (saved) {
                Bundle extras = new Bundle();
                setResult(RESULT_OK,
                        new Intent(mSaveUri.toString())
                                .putExtras(extras));
            }
        }
        // Recycled on every path, after compression has finished with it.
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
