/*
 * Loads an image named in the intent extras, shows it with a centered crop box of the requested
 * aspect, and writes the chosen region to an output URI. onCreate decodes the bitmap, wires
 * discard, save and two mode buttons, then calls startFaceDetection, which resets the image and,
 * through a background job, posts main-thread work that centers it and places the default
 * HighlightView via mRunFaceDetection. Switching between SINGLE and SCROLL doubles or halves the
 * horizontal aspect and output width, stores the mode with CropModeUtil and rebuilds the box.
 * onSaveClicked copies the boxed region, optionally clips a circle and resizes or pads it, and
 * saveOutput then compresses it, sets the result and finishes.
 */
package com.alleRix.NFLRace.crop;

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

import com.alleRix.NFLRace.App;
import com.alleRix.NFLRace.R;
import com.alleRix.NFLRace.util.CropModeUtil;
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
    public static final String ACTION = "crop.wallpaper.CROPIMAGE";

    // These are various options can be specified in the intent.
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Destination for the encoded result; when null nothing is written, though the cropped bitmap
     * is still recycled and the activity still finishes.
     */
    private Uri mSaveUri = null;
    private boolean mCircleCrop = false;
    /**
     * Aspect ratio parts; if either is 0 the default box takes the image's own aspect and is
     * passed to setup as unconstrained.
     */
    private int mAspectX;
    private int mAspectY;
    /**
     * Output size in pixels; if either is 0 the crop is returned at its own size, with no scaling
     * or padding.
     */
    private int mOutputX;
    private int mOutputY;
    private CROP_MODE mCropMode;
    /**
     * Used only when both output sizes are set: true resizes the crop to them, false centers it on
     * a canvas of that size without resizing.
     */
    private boolean mScale;
    private boolean mScaleUp = true;

    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_CROP_MODE = "crop_mode";

    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;

    /**
     * Created without a Looper argument, so it is bound to the thread building the activity;
     * background jobs post view work back through it.
     */
    private final Handler mHandler = new Handler();

    private CropImageView mImageView;
    private ContentResolver mContentResolver;

    private Bitmap mBitmap;
    /**
     * Current crop box; stays null until mRunFaceDetection finds exactly one highlight, and save
     * does nothing while it is null.
     */
    HighlightView mCrop;

    private String mData;
    private String mOutputFormatString;
    boolean mSaving;  // Whether the "save" button is already clicked.
    boolean mWaitingToPick;

    /**
     * Only one of the two mode buttons is visible at a time, and tapping it switches to its own
     * mode.
     */
    private View mScrollModeMask;
    private View mSingleModeMask;

    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;

    public static enum CROP_MODE {
        SINGLE, SCROLL;
    }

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

            // Any non-null circleCrop string turns on circle crop with a 1:1 aspect; the getInt
            // calls further down assign the aspect fields again from the extras.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            // The format extra is read only when an output URI exists; valueOf needs an exact
            // CompressFormat name such as PNG and throws IllegalArgumentException for any other
            // string.
            mSaveUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(
                            mOutputFormatString);
                }
            }
            // The data extra is required here: strings starting with content are opened as URIs
            // through the ContentResolver, and anything else is decoded as a file path.
            mData = extras.getString(EXTRA_DATA);
            if (mData.startsWith("content"))
            {
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(Uri.parse(mData));
                    mBitmap = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    // On a missing file mBitmap stays null, so the check below ends the activity.
                    e.printStackTrace();
                } finally {
                    Util.closeSilently(in);
                }
            }
            else
            {
                mBitmap = BitmapFactory.decodeFile(mData);
            }

            mAspectX = extras.getInt(EXTRA_ASPECT_X);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // The mode is read as a serialized enum; when it is absent it falls back to SCROLL.
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Also reached when there are no extras, since mBitmap is then never set; finishing
        // without setResult leaves the caller with RESULT_CANCELED.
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

        mSingleModeMask = (View) findViewById(R.id.mask_single_mode);
        mScrollModeMask = (View) findViewById(R.id.mask_scroll_mode);

        // In SINGLE the scroll-mode button is shown, and in SCROLL the single-mode button is
        // shown, so the visible button always offers the other mode.
        switch (mCropMode) {
            case SINGLE:
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);
                break;
            case SCROLL:
            default:
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                break;
        }

        // hook for scroll mode button
        mScrollModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                // Going to SCROLL doubles the horizontal aspect and output width, e.g. aspect 9:16
                // with output width 1080 becomes 18:16 and 2160; the guard stops a second doubling
                // if the mode is already SCROLL.
                if (mCropMode == CROP_MODE.SINGLE) {
                    mAspectX *= 2;
                    mOutputX *= 2;
                    mCropMode = CROP_MODE.SCROLL;
                    CropModeUtil.setCropMode(
                            getApplicationContext(),
                            mCropMode
                    );
                }

                startFaceDetection();
            }
        });

        // hook for single mode button
        mSingleModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);
                if (mCropMode == CROP_MODE.SCROLL) {
                    // Undoes the doubling while keeping the ratio: an even aspectX is halved
                    // (18:16 becomes 9:16), an odd one stays and aspectY doubles instead (3:4
                    // becomes 3:8). Integer division halves the output width, so an odd width
                    // drops one pixel.
                    if (mAspectX % 2 == 0) {
                        mAspectX /= 2;
                    } else {
                        mAspectY *= 2;
                    }
                    mOutputX /= 2;
                    mCropMode = CROP_MODE.SINGLE;
                    CropModeUtil.setCropMode(
                            getApplicationContext(),
                            mCropMode
                    );
                }
                // Rebuilds the crop box so it takes on the new aspect.
                startFaceDetection();
            }
        });

        startFaceDetection();
    }

    /**
     * Saves nothing of its own; if the activity is recreated, onCreate reads the original intent
     * again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets the view to the full bitmap, then runs a background job that waits for a main-thread
     * step (swap in a changed bitmap, center when unscaled) before running mRunFaceDetection to
     * place the default box.
     */
    private void startFaceDetection() {
        // Stops view work once finish has been called, for example after a failed load.
        if (isFinishing()) {
            return;
        }

        mImageView.setImageBitmapResetBase(mBitmap, true);

        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    public void run() {

                        // The latch blocks the background job until the posted main-thread step
                        // has run, so the image matrix read by mRunFaceDetection already includes
                        // the centering.
                        CountDownLatch latch = new CountDownLatch(1);
                        // The swap branch below runs only if mBitmap was replaced between this
                        // capture and the posted step.
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                if (mImageView.getScale() == 1f) {
                                    mImageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting is rethrown unchecked and
                            // mRunFaceDetection is skipped.
                            throw new RuntimeException(e);
                        }

                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }

    private void onSaveClicked() {
        // mSaving is not reset in this class, so once a save starts every later tap is ignored
        // until the activity finishes.
        if (mSaving) return;

        if (mCrop == null) {
            return;
        }

        mSaving = true;

        // Used directly as the source rectangle on mBitmap, so it is in bitmap pixels, and the
        // copy below is 1:1.
        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, mCircleCrop
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        if (mCircleCrop) {
            // Clear everything outside the circle.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The radius is half the width, so a non-square crop gets a circle touching its left
            // and right edges; clipping with DIFFERENCE then clearing makes everything outside it
            // transparent.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        // Both output sizes must be non-zero for resizing or padding; otherwise the crop is saved
        // at its own size.
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                /* Scale the image to the required dimensions */
                Bitmap old = croppedImage;
                // transform may return the same bitmap, so the old one is recycled only when it
                // differs, which keeps the returned bitmap usable.
                croppedImage = Util.transform(new Matrix(), croppedImage, mOutputX, mOutputY, mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                /* Don't scale the image only create a canvas to the output size */
                Bitmap b =
                        Bitmap.createBitmap(mOutputX, mOutputY,
                                Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // With a 400x300 crop and 200x200 output, dx is 100 and dy is 50: the source
                // shrinks to its central 200x200 and dstRect stays whole. With a 100x100 crop both
                // are -50, so the source stays whole and dstRect shrinks to (50,50,150,150),
                // leaving the border of b unfilled.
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

        // saveOutput runs as this background job, and it sets the result and finishes from there.
        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.saving_image), save, mHandler);
    }

    /**
     * Writes the image to mSaveUri when one is given, reports the outcome as the activity result,
     * then recycles the bitmap and finishes.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            boolean saved = false;
            try {
                Bitmap newBitmap = croppedImage;
                // When App.singleStatus is set, the bitmap returned by
                // WallpaperUtil.AutoClipSingleBitmap is what gets compressed, while only
                // croppedImage is recycled afterwards.
                if (App.singleStatus) {
                    newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
                }

                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100 is the highest setting and is ignored by lossless formats; saved
                    // stays false when the stream is null or compress fails.
                    saved = newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                // A failed open leaves saved false, so the caller gets RESULT_CANCELED.
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            // The result intent carries the output URI as its action and an empty extras bundle;
            // RESULT_OK is set only when the write succeeded, otherwise RESULT_CANCELED.
            if (saved) {
                setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        // Runs on every path, including when no output URI was given.
        croppedImage.recycle();
        finish();
    }


    /**
     * Runs inside the background job: it reads the view's image matrix there, then posts to the
     * main thread to place one default box and make it the focused mCrop.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        // Picks the largest box of the target aspect that fits the image. A 1000x800 image (aspect
        // 1.25) with aspect 2:1 gets full width, 1000x500 at y 150; with 1:1 it gets full height,
        // 800x800 at x 100.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            int cropWidth;
            int cropHeight;

            float imageAspectValue = (float) width / height;
            // With no aspect given, the box covers the whole image.
            float aspectValue = (mAspectX != 0 && mAspectY != 0)
                    ? (float) mAspectX / mAspectY : imageAspectValue;

            if (width > height) { // width/height > 1.
                if (imageAspectValue < aspectValue) {
                    cropWidth = width;
                    cropHeight = (int) (((float) cropWidth) / aspectValue);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (((float) cropHeight) * aspectValue);
                }
            } else { // width/height <= 1
                if (imageAspectValue < aspectValue) {
                    cropWidth = width;
                    cropHeight = (int) (((float) cropWidth) / aspectValue);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (((float) cropHeight) * aspectValue);
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
                    mAspectX != 0 && mAspectY != 0);
            // remove runs before add, and run then expects exactly one highlight in the view.
            mImageView.remove();
            mImageView.add(hv);
        }

        public void run() {
            mImageMatrix = mImageView.getImageMatrix();
            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mImageView.invalidate();
                    // mCrop is assigned only when exactly one highlight exists; otherwise it keeps
                    // its earlier value, which may be null.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    /**
     * These lifecycle overrides only delegate to MonitoredActivity.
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
