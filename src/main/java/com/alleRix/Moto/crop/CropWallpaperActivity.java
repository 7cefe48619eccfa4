/*
 * Loads a bitmap named by the launching intent's extras, lets the user adjust a crop rectangle
 * over it in one of two width modes, and writes the cropped result to the URI passed as
 * MediaStore.EXTRA_OUTPUT. onCreate copies the extras into fields (aspect, output size, format,
 * mode, scaling flags) and then calls startFaceDetection. That method resets the image view and
 * runs a background job that waits, through a latch, for main-thread work and then runs
 * mRunFaceDetection, which places one centered highlight rectangle. Tapping a mode mask rescales
 * mAspectX and mOutputX and rebuilds that rectangle. Save turns the rectangle into a bitmap,
 * optionally scales it or centers it in the output size, and hands it to saveOutput as a second
 * background job, which compresses it, sets the result and finishes.
 */
package com.alleRix.Moto.crop;

import android.app.Activity;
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

import com.alleRix.Moto.App;
import com.alleRix.Moto.R;
import com.alleRix.Moto.util.CropModeUtil;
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
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Decoded once in onCreate and read again at save time; crop rectangles are in its pixel
     * coordinates.
     */
    private Bitmap mBitmap;
    /**
     * Set by mRunFaceDetection only when the view holds exactly one highlight; onSaveClicked does
     * nothing while it is null.
     */
    HighlightView mCrop;

    /**
     * When null, saveOutput writes nothing, sets no result and just finishes.
     */
    private Uri mSaveUri = null;
    /**
     * Set when a circleCrop extra exists; it presets a 1:1 aspect that aspect extras can still
     * override, and at save time selects ARGB_8888 so the corners can be made transparent.
     */
    private boolean mCircleCrop = false;
    /**
     * Created with the activity, so its posts run on the main thread; background jobs use it to
     * touch views.
     */
    private final Handler mHandler = new Handler();

    // Output image
    private int mAspectX, mAspectY;
    /**
     * When true and an output size is set, the crop is resized to it; when false it is centered in
     * an output-sized bitmap without resizing.
     */
    private boolean mScale;
    /**
     * Passed to Util.transform as its last argument.
     */
    private boolean mScaleUp = true;
    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;

    boolean mWaitingToPick; // Whether we are wait the user to pick a face.
    /**
     * Never cleared in this class; after one save the activity finishes.
     */
    boolean mSaving; // Whether the "save" button is already clicked.

    private CropImageView mImageView;
    private ContentResolver mContentResolver;
    private String mData;
    private String mOutputFormatString;
    private View mScrollModeMask;
    private View mSingleModeMask;
    /**
     * Requested output size; a missing extra reads as 0 and disables resizing at save. Only the
     * width is doubled or halved on a mode change.
     */
    private int mOutputX;
    private int mOutputY;
    /**
     * Defaults to SCROLL when the extra is missing; the mask handlers switch it and persist it
     * with CropModeUtil.
     */
    private CROP_MODE mCropMode;
    public static final String EXTRA_CROP_MODE = "crop_mode";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_DATA = "data";
    private static final String TAG = "CropImage";
    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;
    public static final String ACTION = "crop.wallpaper.CROPIMAGE";

    /**
     * SCROLL crops a region twice as wide as SINGLE; the mask handlers convert mAspectX and
     * mOutputX between the two.
     */
    public enum CROP_MODE {
        SINGLE, SCROLL
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContentResolver = getContentResolver();
        // The layout is set before any lookup, so subclasses can find these views right after
        // super.onCreate returns.
        setContentView(R.layout.cropimage_change_mode);
        mTitleText = (TextView) findViewById(android.R.id.title);
        mBackImageBtn = (ImageButton) findViewById(android.R.id.home);
        mImageView = (CropImageView) findViewById(R.id.image);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the presence of the extra matters; its value is never read.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            // The format name is parsed only when there is a destination; a name that is no
            // CompressFormat constant makes valueOf throw IllegalArgumentException.
            mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                mOutputFormatString = extras
                        .getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat
                            .valueOf(mOutputFormatString);
                }
            }
            mData = extras.getString(EXTRA_DATA);
            // Strings starting with content are opened through the resolver; any other non-null
            // string is decoded as a file path. A failed open or decode leaves mBitmap null, which
            // ends the activity below.
            if (mData != null && mData.startsWith("content")) {
                InputStream in = null;
                try {
                    in = this.getContentResolver().openInputStream(Uri.parse(mData));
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
            } else if (mData != null) {
                mBitmap = BitmapFactory.decodeFile(mData);
            }
            // Missing aspect extras keep their current values; other missing int extras read as 0.
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // The extra must hold a CROP_MODE; a value of another type throws ClassCastException
            // here.
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }
        // Also reached when the intent carries no extras at all.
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
        // Only the mask of the mode not currently active is shown, so tapping it switches to that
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
        // Switching to SCROLL, e.g. aspect 9:16 with output width 540 becomes 18:16 with 1080;
        // startFaceDetection then rebuilds the rectangle with the new ratio.
        mScrollModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                // decide whether convert input or not.
                if (mCropMode == CROP_MODE.SINGLE) {
                    // scroll mode crops twice the width.
                    mAspectX *= 2;
                    mOutputX *= 2;
                    mCropMode = CROP_MODE.SCROLL;
                    CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                }
                startFaceDetection();
            }
        });
        // Switching to SINGLE halves the width ratio exactly: an even 18:16 becomes 9:16, while an
        // odd 9:16 becomes 9:32 by doubling the height instead. mOutputX uses integer division, so
        // 1081 becomes 540.
        mSingleModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);
                // decide whether convert input or not.
                if (mCropMode == CROP_MODE.SCROLL) {
                    // single mode crops half the width.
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
        // Builds the first rectangle for the initial mode; the same call follows each mode switch.
        startFaceDetection();
    }

    /**
     * No crop state is stored; a recreated activity reloads everything from the intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Places a single default highlight rectangle over the image; it needs the view's bitmap and
     * matrix to be current, which startFaceDetection arranges first.
     */
    Runnable mRunFaceDetection = new Runnable() {
        // Captured in run before makeDefault is posted, and handed to the highlight in setup.
        Matrix mImageMatrix;

        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            // Largest centered rectangle with the requested aspect ratio
            int cropWidth, cropHeight;
            // grade rate of the cropping rectangle.
            final float gradeRate = (mAspectX != 0 && mAspectY != 0)
                    ? (float) mAspectX / mAspectY : (float) width / height;
            final float imageRate = (float) width / height;
            // Both branches apply the same rule: an image narrower than the target ratio uses full
            // width, otherwise full height. E.g. 1000x800 with aspect 2:1: gradeRate 2.0 exceeds
            // imageRate 1.25, so the rectangle is 1000x500 at x=0, y=150. With either aspect 0,
            // gradeRate equals imageRate and the rectangle covers the whole image.
            if (width > height) {
                if (imageRate < gradeRate) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / gradeRate);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * gradeRate);
                }
            } else {
                if (imageRate < gradeRate) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / gradeRate);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * gradeRate);
                }
            }
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The last argument is true only when both aspect values are non-zero.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
                    mAspectX != 0 && mAspectY != 0);
            // The old highlight is removed before the new one is added, so repeated mode switches
            // replace rather than stack rectangles.
            mImageView.remove();
            mImageView.add(hv);
        }

        public void run() {
            mImageMatrix = mImageView.getImageMatrix();
            // Building and adding the highlight touches views, so it is posted to mHandler.
            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mImageView.invalidate();
                    // mCrop keeps its previous value unless exactly one highlight is present.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    /**
     * Returns early once the activity is finishing, e.g. after a failed load.
     */
    private void startFaceDetection() {
        if (isFinishing()) {
            return;
        }
        // Runs synchronously before the job so the view already shows mBitmap when the matrix is
        // read.
        mImageView.setImageBitmapResetBase(mBitmap, true);
        Util.startBackgroundJob(this, null, getResources().getString(
                R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        // The latch holds the job until the posted bitmap check and centering have
                        // run, so mRunFaceDetection reads the matrix after centering; an interrupt
                        // is rethrown as RuntimeException.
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
     * One save at a time, and no save without a rectangle.
     */
    private void onSaveClicked() {
        if (mSaving) return;
        if (mCrop == null) return;
        mSaving = true;
        // r serves as the source rectangle on mBitmap, so it is in bitmap pixels.
        Rect r = mCrop.getCropRect();
        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, mCircleCrop
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        // A null Paint draws the pixels unmodified, scaled 1:1 since src and dst have the same
        // size.
        canvas.drawBitmap(mBitmap, r, dstRect, null);

        if (mCircleCrop) {
            // Clear everything outside the circle to transparent.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The radius is half the width, so a non-square crop keeps a circle touching the left
            // and right edges.
            p.addCircle(width / 2F, height / 2F, width / 2F,
                    Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        // Resizing applies only when both output dimensions are non-zero; otherwise the crop is
        // saved at its own size.
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                /* Scale the image to the required dimensions */
                Bitmap old = croppedImage;
                croppedImage = Util.transform(new Matrix(),
                        croppedImage, mOutputX, mOutputY, mScaleUp);
                // The identity check covers a transform that hands back its input, so the returned
                // bitmap is never recycled.
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                /* Don't scale the image crop it to the size requested.
                 * Create an new image with the cropped image in the center and
                 * the extra space filled.
                 */

                // Don't scale the image but instead fill it so it's the
                // required dimension
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY,
                        Bitmap.Config.RGB_565);
                Canvas canvas1 = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect1 = new Rect(0, 0, mOutputX, mOutputY);

                // E.g. a 600x400 crop into 480x800: dx=60, dy=-200; the source loses 60 px per
                // side to 480x400, the destination shrinks 200 px top and bottom to 480x400, so
                // the centered part is drawn 1:1.
                int dx = (srcRect.width() - dstRect1.width()) / 2;
                int dy = (srcRect.height() - dstRect1.height()) / 2;

                // If the srcRect is too big, use the center part of it.
                srcRect.inset(Math.max(0, dx), Math.max(0, dy));

                // If the dstRect is too big, use the center part of it.
                dstRect1.inset(Math.max(0, -dx), Math.max(0, -dy));

                // Draw the cropped bitmap in the center
                canvas1.drawBitmap(mBitmap, srcRect, dstRect1, null);

                // Set the cropped bitmap as the new bitmap
                croppedImage.recycle();
                croppedImage = b;
            }
        }
        // Save the cropped image to the specified URI in the background.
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
     * Runs as the saving background job and recycles croppedImage on both paths.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            Bitmap newBitmap = croppedImage;
            // When App.singleStatus is set, only the AutoClipSingleBitmap result is compressed.
            if (App.singleStatus) {
                newBitmap = WallpaperUtil
                        .AutoClipSingleBitmap(croppedImage);
            }
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100; PNG ignores it. A null stream skips writing but still reaches
                    // RESULT_OK below.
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
            // The result intent's action is the output URI string; its extras bundle is empty.
            setResult(Activity.RESULT_OK,
                    (new Intent(mSaveUri.toString())).putExtras(extras));
        }
        // With no save URI no result is set, so the caller gets the default RESULT_CANCELED.
        croppedImage.recycle();
        finish();
    }

    /**
     * Lifecycle overrides only delegate to MonitoredActivity.
     */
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
