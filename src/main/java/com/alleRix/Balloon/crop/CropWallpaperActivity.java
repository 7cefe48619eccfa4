/*
 * Crops an image handed over by intent extras and writes the result to a caller-given URI.
 * onCreate decodes the source, reads the aspect, output and mode options, and wires the buttons;
 * startFaceDetection then resets the image view and, through a background job that hands work back
 * to the UI thread, mRunFaceDetection installs one centred highlight rectangle that becomes mCrop.
 * The two mode masks rescale mAspectX/mOutputX between single and scroll modes and rerun that
 * setup. onSaveClicked needs mCrop; it builds the cropped bitmap, and saveOutput encodes it on a
 * background job before finishing.
 */
package com.alleRix.Balloon.crop;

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

import com.alleRix.Balloon.App;
import com.alleRix.Balloon.R;
import com.alleRix.Balloon.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {
    // These are various options can be specified in the intent.
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT =
        Bitmap.CompressFormat.JPEG;
    private static final String TAG = "CropImage";
    public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    /**
     * Keys of the extras read in onCreate; absent aspect or output ints read as 0, which means
     * free crop in makeDefault and no resizing in onSaveClicked.
     */
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    /**
     * The value must be a CROP_MODE; when it is absent, onCreate falls back to SCROLL.
     */
    public static final String EXTRA_CROP_MODE = "crop_mode";
    /**
     * Either a content URI string, opened through the content resolver, or a plain file path.
     */
    public static final String EXTRA_DATA = "data";

    /**
     * Replaced only when both a save URI and an outputFormat name are supplied;
     * CompressFormat.valueOf throws IllegalArgumentException for a name it does not know.
     */
    private Bitmap.CompressFormat mOutputFormat = DEFAULT_COMPRESS_FORMAT;

    /**
     * When null, saveOutput writes nothing and sets no result.
     */
    private Uri mSaveUri = null;

    /**
     * Set by any non-null "circleCrop" extra; it makes the cropped bitmap ARGB_8888 and clears
     * everything outside the inscribed circle.
     */
    private boolean mCircleCrop = false;
    boolean mWaitingToPick;
    boolean mSaving;  // Whether the "save" button is already clicked.

    /**
     * Stays null until the first highlight pass has posted its result, and save clicks are ignored
     * until then.
     */
    HighlightView mCrop;

    // These options specifiy the output image size and whether we should
    // scale the output to fit it (or just crop it).
    private int mOutputX;
    private int mOutputY;
    /**
     * True (the default) scales the crop to mOutputX by mOutputY; false centres it on a canvas of
     * that size without scaling.
     */
    private boolean mScale;
    private boolean mScaleUp = true;

    private CROP_MODE mCropMode;
    private ContentResolver mContentResolver;

    private Bitmap mBitmap;
    private CropImageView mImageView;
    /**
     * Created during field initialisation on the UI thread, so runnables posted to it from
     * background jobs touch views on that thread.
     */
    private final Handler mHandler = new Handler();

    private int mAspectX;
    private int mAspectY;

    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;
    private View mScrollModeMask;
    private View mSingleModeMask;

    private String mData;
    private String mOutputFormatString;

    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;

    /**
     * SCROLL is the doubled-width form of SINGLE: switching to it doubles mAspectX and mOutputX.
     */
    public enum CROP_MODE {
        SINGLE, SCROLL
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mContentResolver = getContentResolver();

        setContentView(R.layout.cropimage_change_mode);
        // Looked up through the framework ids and kept protected so subclasses can retitle the
        // screen and rebind the back button.
        mTitleText = (TextView) findViewById(android.R.id.title);
        mBackImageBtn = (ImageButton) findViewById(android.R.id.home);

        mImageView = (CropImageView) findViewById(R.id.image);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // With no extras at all, mBitmap stays null and the activity finishes below.
        if (extras != null) {
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            }
            mData = extras.getString(EXTRA_DATA);
            // A decode failure or a missing content URI leaves mBitmap null, which ends the
            // activity at the null check.
            if (mData.startsWith("content")) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(Uri.parse(mData));
                    try {
                        mBitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        Util.closeSilently(inputStream);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                mBitmap = BitmapFactory.decodeFile(mData);
            }
            // These reads replace the 1:1 aspect set for circle crops, so a circle caller must
            // also pass both aspect values.
            mAspectX = extras.getInt(EXTRA_ASPECT_X);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Must run before any listener is set or the highlight is built, since every later step
        // reads mBitmap.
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

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        mSingleModeMask = findViewById(R.id.mask_single_mode);
        mScrollModeMask = findViewById(R.id.mask_scroll_mode);

        // The visible mask belongs to the mode that is not in use; tapping it switches to that
        // mode and swaps which mask is shown.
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

                // Example: single mode at 1:1 with output width 540 becomes 2:1 with 1080. The
                // guard makes a tap in the current mode only rebuild the highlight.
                if (mCropMode == CROP_MODE.SINGLE) {
                    mAspectX = mAspectX * 2;
                    mOutputX = mOutputX * 2;

                    mCropMode = CROP_MODE.SCROLL;
                    // The new mode is stored through CropModeUtil so it outlives this screen.
                    CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                }

                // Rebuilds the highlight so its locked ratio follows the new aspect.
                startFaceDetection();
            }
        });

        mSingleModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);

                if (mCropMode == CROP_MODE.SCROLL) {
                    // An odd aspect doubles its height instead, e.g. 5:2 becomes 5:4. Integer halving still
                    // truncates an odd output width.
                    if (mAspectX % 2 == 0) {
                        mAspectX = mAspectX / 2;
                    } else {
                        mAspectY = mAspectY * 2;
                    }
                    // Going back to scroll doubles X again, so 5:2 passes through 5:4 to 10:4
                    // rather than back to 5:2.
                    mOutputX = mOutputX / 2;

                    mCropMode = CROP_MODE.SINGLE;
                    CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                }

                startFaceDetection();
            }
        });

        // Builds the first highlight once all listeners are in place.
        startFaceDetection();

    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets the view to the full bitmap, then runs a background job that posts view setup to the
     * UI thread and waits for it. The wait ensures mRunFaceDetection reads the image matrix after
     * the reset and centring.
     */
    private void startFaceDetection() {
        // Skipped when onCreate has already begun finishing the activity.
        if (isFinishing()) {
            return;
        }

        mImageView.setImageBitmapResetBase(mBitmap, true);
        Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // b was read from mBitmap just before posting, so it differs only
                                // if mBitmap was replaced in between.
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                // Centres only at scale 1, leaving a zoomed view where it is.
                                if (mImageView.getScale() == 1F) {
                                    mImageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            // Blocks the background thread until the posted runnable counts down;
                            // an interrupt is rethrown unchecked.
                            latch.await();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }


    /**
     * mSaving is set once and never cleared, because saveOutput always finishes the activity; a
     * second tap during saving returns at once.
     */
    private void onSaveClicked() {
        // TODO this code needs to change to use the decode/crop/encode single
        // step API so that we don't require that the whole (possibly large)
        // bitmap doesn't have to be read into memory
        if (mSaving) {
            return;
        }

        if (mCrop == null) {
            return;
        }

        mSaving = true;

        // Used as the source rectangle on mBitmap, so it is in the bitmap's own pixels, and its
        // size is the size of the crop.
        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop
                        ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        if (mCircleCrop) {
            {
                // Clear everything outside the circle
                Canvas c = new Canvas(croppedImage);
                Path p = new Path();
                // The circle is centred with radius width/2, so it is inscribed only when the crop
                // is square.
                p.addCircle(width / 2F, height / 2F, width / 2F,
                        Path.Direction.CW);
                // Clipping with DIFFERENCE limits the CLEAR fill to pixels outside the circle,
                // leaving them fully transparent.
                c.clipPath(p, Region.Op.DIFFERENCE);
                c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
            }
        }

        // Both output sizes are needed; if either is 0, the crop keeps its own size.
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                // Scale the image to the required dimensions.
                Bitmap old = croppedImage;
                // Util.transform may hand back the same bitmap, so the old one is recycled only
                // when a new one came back.
                croppedImage = Util.transform(new Matrix(),
                        croppedImage, mOutputX, mOutputY, mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                // Don't scale the image but instead fill it so it's the
                // required dimension
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY,
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // Example: a 1200x800 crop into 1080x1920 gives dx 60 and dy -560; the source is
                // inset to its centred 1080x800 and the target to a centred 1080x800 band.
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

        // Save the cropped image to the specified URI.
        final Bitmap b = croppedImage;
        Runnable save = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };

        // Encoding and writing run off the UI thread, under a progress message.
        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.saving_image), save, mHandler);
    }

    /**
     * Runs inside the background save job. With App.singleStatus set, the bitmap written is the
     * one WallpaperUtil.AutoClipSingleBitmap returns; otherwise the crop itself is written.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            Bitmap newBitmap;
            if (App.singleStatus) {
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            } else {
                newBitmap = croppedImage;
            }
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100 is the highest JPEG quality; PNG ignores this argument.
                    newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                // An open failure is logged and the crop ends as cancelled.
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
                setResult(RESULT_CANCELED);
                croppedImage.recycle();
                finish();
                return;
            } finally {
                Util.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            // The result intent carries the save URI as its action string, with an empty extras
            // bundle.
            setResult(RESULT_OK, new Intent(mSaveUri.toString())
                    .putExtras(extras));

        }
        // Reached with or without a save URI; without one no result was set, so the caller sees
        // RESULT_CANCELED.
        croppedImage.recycle();
        finish();
    }

    /**
     * Captures the image matrix on the thread that runs it, then posts the highlight setup to the
     * UI thread.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        // Builds the largest centred rectangle with the requested ratio. Example: 1000x800 at 2:1
        // gives 1.25 < 2, so 1000x500 at y=150; 800x1200 at 9:16 gives 0.667 >= 0.5625, so
        // 675x1200 at x=62.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // Largest centered crop with the requested aspect ratio
            int cropWidth = width;
            int cropHeight = height;

            float aspectScale = (float)mAspectX / mAspectY;
            float originalScale = (float)width / height;
            if (mAspectX == 0 || mAspectY == 0) {
                // free crop: the default covers the whole image
            } else if (width > height) {
                if (originalScale < aspectScale) {
                    // use width to calculate default size
                    cropWidth = width;
                    cropHeight = (int)(cropWidth / aspectScale);
                } else {
                    cropHeight = height;
                    cropWidth = (int)(cropHeight * aspectScale);
                }
            } else {
                if (originalScale < aspectScale) {
                    // use width to calculate default size
                    cropWidth = width;
                    cropHeight = (int)(cropWidth / aspectScale);
                } else {
                    cropHeight = height;
                    cropWidth = (int)(cropHeight * aspectScale);
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The last argument locks the ratio only when both aspect values are non-zero.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX != 0 && mAspectY != 0);
            // The old highlight is cleared so that a mode switch leaves a single one, which is the
            // only case in which mCrop is taken below.
            mImageView.remove();
            mImageView.add(hv);
        }

        public void run() {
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
