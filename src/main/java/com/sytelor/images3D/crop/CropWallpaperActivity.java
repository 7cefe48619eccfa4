/*
 * Loads an image named by the data extra, from a content URI or a file path, shows it with a
 * movable crop box, and writes the chosen region to the output URI from the intent. onCreate reads
 * the extras and wires the buttons and the two mode masks. startFaceDetection shows the bitmap,
 * then in a background job waits for the UI thread to centre it and runs mRunFaceDetection, which
 * posts creation of a centred default box and sets mCrop. Switching modes rescales mAspectX and
 * mOutputX, which the next default box and the save path read. Saving crops and sizes the bitmap
 * on the UI thread, then saveOutput writes it in a background job and finishes the activity.
 */
package com.sytelor.images3D.crop;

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

import com.sytelor.images3D.App;
import com.sytelor.images3D.R;
import com.sytelor.images3D.util.CropModeUtil;
import com.sytelor.util.WallpaperUtil;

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

    // These are various options can be specified in the intent.
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_CROP_MODE = "crop_mode";

    public static final String ACTION = "crop.wallpaper.CROPIMAGE";

    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;

    /**
     * The mask click handlers treat scroll mode as twice as wide as single mode, doubling the
     * horizontal aspect and output width when switching to it.
     */
    public enum CROP_MODE {
        SINGLE,
        SCROLL,
    }

    private CropImageView mImageView;
    private ContentResolver mContentResolver;

    private Bitmap mBitmap;
    HighlightView mCrop;

    /**
     * Ratio of the crop box; if either is zero the default box follows the image's own ratio and
     * HighlightView.setup is told no fixed ratio was given.
     */
    private int mAspectX, mAspectY;
    /**
     * Target size of the saved bitmap; resizing happens only when both are non-zero.
     */
    private int mOutputX, mOutputY;
    /**
     * mScale chooses scaling to the output size over centre-cropping to it; mScaleUp is passed to
     * Util.transform.
     */
    private boolean mScale;
    private boolean mScaleUp = true;

    protected TextView mTitleText;

    protected ImageButton mBackImageBtn;

    boolean mWaitingToPick; // Whether we are wait the user to pick a face.
    boolean mSaving; // Whether the "save" button is already clicked.

    /**
     * Read from the intent, defaulting to SCROLL, and changed by the mask clicks, which also store
     * it through CropModeUtil.
     */
    private CROP_MODE mCropMode;

    private View mSingleModeMask;
    private View mScrollModeMask;

    private String mData;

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

            // Only the presence of this extra matters; it forces a 1:1 box, which aspect extras
            // read below can still override.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }

            mSaveUri = (Uri) extras.getParcelable("output");

            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    // Enum.valueOf needs an exact constant name such as JPEG or PNG, or it throws
                    // IllegalArgumentException; without this extra JPEG is kept.
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            }
            mData = extras.getString(EXTRA_DATA);
            // Strings starting with "content" are opened through the content resolver; anything
            // else is decoded as a file path. A read failure is only printed, leaving mBitmap
            // null.
            if (mData.startsWith("content")) {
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
            } else {
                mBitmap = BitmapFactory.decodeFile(mData);
            }

            // Passing the current values as defaults keeps the 1:1 ratio from circleCrop when no
            // aspect extras are given.
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // The extra must hold a CROP_MODE value; a missing one falls back to SCROLL.
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Covers a missing extras bundle, an unreadable source and undecodable data alike; the
        // activity ends before any button is wired.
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
                        // Zero equals RESULT_CANCELED.
                        setResult(0);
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
        // The visible mask is the control for switching to the other mode, so in SINGLE mode the
        // scroll mask is shown and vice versa.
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
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                // Going from single to scroll doubles the width terms, e.g. aspect 9:16 with
                // output width 540 becomes 18:16 and 1080; startFaceDetection then rebuilds the
                // default box with them.
                if (mCropMode == CROP_MODE.SINGLE) {
                    mAspectX *= 2;
                    mOutputX *= 2;
                    mCropMode = CROP_MODE.SCROLL;
                    CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                }
                startFaceDetection();
            }
        });

        mSingleModeMask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);
                if (mCropMode == CROP_MODE.SCROLL) {
                    // Undoes the doubling: 18:16 becomes 9:16, while an odd width such as 9:16
                    // becomes 9:32, the same ratio as halving it. mOutputX uses integer division,
                    // so 1081 drops to 540.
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
        // Builds the first default box for the mode read from the intent.
        startFaceDetection();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces the crop box with a default one of ratio mAspectX:mAspectY, centred on the bitmap;
     * no faces are searched for.
     */
    Runnable mRunFaceDetection = new Runnable() {
        @SuppressWarnings("hiding")
        Matrix mImageMatrix;

        // Create a default HighlightView centered in the picture.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            float _mAspectX = (float) mAspectX;
            float _mAspectY = (float) mAspectY;
            float aspect = (float) width / height;
            final float aspectTmp = (mAspectX != 0 && mAspectY != 0) ? _mAspectX / _mAspectY : aspect;
            int cropWidth, cropHeight;
            // Both orientations use the same rule: an image narrower than the target ratio gives a
            // full-width box, otherwise a full-height one, so the box always fits inside the
            // bitmap.
            if (width > height) {
                // Example: a 500x1000 image (ratio 0.5) with aspect 18:16 (1.125) takes this
                // branch: width 500, height (int)(500/1.125)=444, then x=0 and y=(1000-444)/2=278.
                if (aspect < aspectTmp) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / aspectTmp);
                } else {
                    // Example: a 1000x500 image (ratio 2.0) with aspect 18:16 lands here: height
                    // 500, width (int)(500*1.125)=562, x=(1000-562)/2=219, y=0; with 9:16 the
                    // width is 281 and x=359.
                    cropHeight = height;
                    cropWidth = (int) (height * aspectTmp);
                }
            } else {
                if (aspect < aspectTmp) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / aspectTmp);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (height * aspectTmp);
                }
            }
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;
            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX != 0
                    && mAspectY != 0);
            mImageView.remove();
            mImageView.add(hv);
        }

        public void run() {
            // Read on the background thread that runs this, after startFaceDetection's latch shows
            // the UI thread has set and centred the bitmap; the box itself is built on the UI
            // thread through mHandler.
            mImageMatrix = mImageView.getImageMatrix();
            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mImageView.invalidate();
                    // mCrop, which the save button needs, is set only when the view holds exactly
                    // one highlight; otherwise saving does nothing.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }

    };

    private void startFaceDetection() {
        // Nothing is shown or rebuilt once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        mImageView.setImageBitmapResetBase(mBitmap, true);
        Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        // The background thread blocks on this latch until the posted UI work has
                        // run, so mRunFaceDetection reads the image matrix only after the bitmap
                        // is set and centred. An interrupt during the wait is rethrown unchecked.
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // b was read from mBitmap just before posting; the swap and
                                // recycle run only if the field changed in between.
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
        // mSaving is set below and not cleared here, so repeat clicks during the background save
        // are ignored; with no crop box there is nothing to save.
        if (mSaving) {
            return;
        }
        if (mCrop == null) {
            return;
        }
        mSaving = true;
        // The rectangle is used as the source region of mBitmap, so it is in bitmap pixels.
        Rect r = mCrop.getCropRect();
        int width = r.width();
        int height = r.height();
        // If we are circle cropping, we want alpha channel, which is the third
        // param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        // Clear everything outside the circle if we are in "circleCrop" mode
        if (mCircleCrop) {
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The circle has radius width/2 around the centre, so it touches the sides of a square
            // crop such as the 1:1 box circleCrop gives; DIFFERENCE limits the CLEAR fill to
            // pixels outside it, making them transparent in the ARGB_8888 bitmap.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
        // If the output is required to a specific size then scale or fill.
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                // Scale the image to the required dimensions
                Bitmap old = croppedImage;
                // Util.transform may return the same bitmap, so the old one is recycled only when
                // a new one came back.
                croppedImage = Util.transform(new Matrix(), croppedImage, mOutputX, mOutputY, mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                // Don't scale the image crop it to the size requested.
                // Create an atlased bitmap that is the correct aspect ratio and
                // fill the area

                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // Example: an 800x600 crop into 400x400 gives dx=200, dy=100, so the source
                // shrinks to its central 400x400; an 800x600 crop into 1000x1000 gives dx=-100,
                // dy=-200, so the destination shrinks to a central 800x600 and the border stays
                // unfilled.
                int dx = (srcRect.width() - dstRect.width()) / 2;
                int dy = (srcRect.height() - dstRect.height()) / 2;

                // If the srcRect is too big, use the center part of it.
                srcRect.inset(Math.max(0, dx), Math.max(0, dy));

                // If the dstRect is too big, use the center part of it.
                dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

                // Draw the cropped bitmap in the center
                canvas.drawBitmap(mBitmap, srcRect, dstRect, null);

                // Release bitmap memory as soon as possible
                croppedImage.recycle();
                croppedImage = b;
            }
        }

        // Final copy for the runnable; saveOutput recycles it.
        final Bitmap b = croppedImage;
        Runnable r1 = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };

        // Save in the background; saveOutput finishes this activity afterwards
        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), r1, mHandler);
    }

    private void saveOutput(Bitmap croppedImage) {
        // Without an output URI nothing is written and no result is set before finish.
        if (mSaveUri != null) {
            Bitmap newBitmap;
            // App.singleStatus decides whether WallpaperUtil.AutoClipSingleBitmap processes the
            // crop before compression.
            if (App.singleStatus) {
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            } else {
                newBitmap = croppedImage;
            }

            OutputStream outputStream = null;
            boolean written = true;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // The quality of 100 is ignored by lossless PNG.
                    newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
                written = false;
            } finally {
                // Runs on success and failure alike, closing the stream if it was opened.
                Util.closeSilently(outputStream);
            }
            Bundle extras = new Bundle();

            // RESULT_OK is set only when the output could be opened. The caller gets the output
            // URI as the intent action, with empty extras.
            if (written) {
                setResult(RESULT_OK,
                        new Intent(mSaveUri.toString()).putExtras(extras));
            }
        }
        // Recycles the cropped bitmap and ends the activity in every case, including a failed
        // write and a missing output URI.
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

    /**
     * Set only by the circleCrop extra; selects ARGB_8888 and the circular clear in onSaveClicked.
     */
    private boolean mCircleCrop = false;
    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so work posted
     * through it runs on the UI thread.
     */
    private final Handler mHandler = new Handler();

    private String mOutputFormatString;
    /**
     * JPEG unless the outputFormat extra names another format, which is read only when an output
     * URI is present.
     */
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * From the output extra; null makes saveOutput skip writing.
     */
    private Uri mSaveUri = null;

}
