/*
 * Loads the image named by the intent's "data" extra, either as a content URI or as a file path,
 * and shows it in a CropImageView with one HighlightView crop box sized to the requested aspect
 * ratio. The box is built by mRunFaceDetection, which startFaceDetection runs from a background
 * job after a UI-thread step re-centers the image. mCrop is set only once that box is attached.
 * Two mask views switch between single and scroll mode, halving or doubling the horizontal aspect
 * and output width and storing the choice through CropModeUtil. Saving copies the crop region into
 * a new bitmap, optionally clears outside a circle, fits it to outputX by outputY, then a
 * background job compresses it to the "output" URI and finishes.
 */
package com.alleRix.animal.crop;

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

import com.alleRix.animal.App;
import com.alleRix.animal.R;
import com.alleRix.animal.util.CropModeUtil;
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

    private static final String TAG = "CropImage";
    // These are various options can be specified in the intent.
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // only used with mSaveUri
    /**
     * Read from the "output" extra. When null, saveOutput writes nothing and sets no result, and
     * mOutputFormat is never read from the extras.
     */
    private Uri mSaveUri = null;
    /**
     * Chosen only when both output sizes are nonzero: true scales the crop with Util.transform,
     * false centers it unscaled on an output-sized canvas.
     */
    private boolean mScale;
    /**
     * Turned on by any "circleCrop" string extra. It selects an ARGB_8888 crop bitmap so the area
     * outside the circle can be made transparent.
     */
    private boolean mCircleCrop = false;
    /**
     * Created on the UI thread, so runnables posted from background jobs run there.
     */
    private final Handler mHandler = new Handler();

    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;

    /**
     * Image location. A value starting with "content" is opened through the ContentResolver, and
     * anything else is decoded as a file path.
     */
    private String mData;
    /**
     * An aspect of zero on either axis means a free ratio: makeDefault uses the image's own ratio
     * and does not lock the box.
     */
    private int mAspectX;
    private int mAspectY;
    /**
     * Zero in either output size skips the resize step in onSaveClicked.
     */
    private int mOutputX;
    private int mOutputY;
    /**
     * Falls back to SCROLL when the extra is missing. The mode taps change it together with
     * mAspectX, mAspectY and mOutputX.
     */
    private CROP_MODE mCropMode;
    private boolean mScaleUp = true;

    boolean mWaitingToPick;
    boolean mSaving;  // Whether the "save" button is already clicked.

    private CropImageView mImageView;
    private ContentResolver mContentResolver;
    private Bitmap mBitmap;
    /**
     * Null until the posted step in mRunFaceDetection finds exactly one highlight view. Save taps
     * are ignored while it is null.
     */
    HighlightView mCrop;
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_CROP_MODE = "crop_mode";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_DATA = "data";
    private View mSingleModeMask;
    private View mScrollModeMask;
    private String mOutputFormatString;

    /**
     * Protected so subclasses can retitle the screen and rebind the back button after
     * super.onCreate.
     */
    protected TextView mTitleText;
    protected ImageButton mBackImageBtn;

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
            // Only the presence of the string matters. The 1:1 default can still be overridden by
            // the aspect extras read below.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = extras.getParcelable("output");
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    // Enum.valueOf needs an exact constant name such as "PNG" and throws
                    // IllegalArgumentException for any other string.
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            }
            mData = extras.getString(EXTRA_DATA);

            // Stream decoding is used for content URIs. decodeStream returns null for data it
            // cannot decode, which the check below handles.
            if (mData.startsWith("content") ) {
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(Uri.parse(mData));
                    mBitmap = BitmapFactory.decodeStream(in);

                } catch (FileNotFoundException e) {
                    // A missing file leaves mBitmap null, so the activity finishes at the bitmap
                    // check.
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
            // Defaults keep the circle-crop 1:1 when the aspect extras are absent.
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            // Missing output extras give 0, which disables resizing.
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // CROP_MODE is an enum and therefore Serializable, so the stored instance comes back
            // directly.
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Also reached when the intent has no extras at all.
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
        // The visible mask is the one for the other mode, and tapping it switches to that mode.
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
                // Coming from SINGLE, the aspect width and output width double, e.g. 3:2 with
                // outputX 540 becomes 6:2 with 1080. A tap while already in SCROLL only rebuilds
                // the box.
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                if (mCropMode == CROP_MODE.SINGLE) {
                    mAspectX *= 2;
                    mOutputX *= 2;
                    mCropMode = CROP_MODE.SCROLL;
                    CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                }
                // Rebuilds the crop box so it takes the new aspect.
                startFaceDetection();
            }
        });
        mSingleModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);
                if (mCropMode == CROP_MODE.SCROLL) {
                    // An odd aspect doubles its height instead, so 3:1 becomes 3:2 and the ratio is
                    // halved exactly.
                    if (mAspectX % 2 == 0) {
                        // Even widths halve directly, e.g. 6:2 becomes 3:2.
                        mAspectX /= 2;
                    } else {
                        mAspectY *= 2;
                    }
                    // Integer division drops an odd pixel, e.g. 1081 becomes 540, and switching
                    // back then gives 1080.
                    mOutputX /= 2;
                    mCropMode = CROP_MODE.SINGLE;
                    CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                }
                startFaceDetection();
            }
        });
        // Builds the first crop box for the starting mode.
        startFaceDetection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows mBitmap at its base matrix, then a background job with a progress message hops to the
     * UI thread to re-center the image and waits for that before running mRunFaceDetection.
     * mRunFaceDetection reads the image matrix and posts the box creation back to the UI thread.
     */
    private void startFaceDetection() {
        // Skips all view work once the activity is finishing.
        if (isFinishing()) {
            return;
        }
        mImageView.setImageBitmapResetBase((Bitmap) mBitmap, true);

        Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        // Blocks the background thread until the posted step ends, so the image
                        // matrix is read after centering.
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // Runs only if mBitmap was replaced after b was captured. The
                                // captured bitmap is then shown and the current one recycled.
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                // Re-centers only at the unzoomed scale of 1.
                                if (mImageView.getScale() == 1F) {
                                    mImageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // An interrupted wait is rethrown unchecked.
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }

    /**
     * Builds the output bitmap on the UI thread and hands the writing to a background job.
     * Repeated taps and taps before the box exists return at once.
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
            // The crop rectangle is used as source pixels of mBitmap and copied at the same size
            // into croppedImage.
            canvas.drawBitmap(mBitmap, r, dstRect, null);

        }
        if (mCircleCrop) {
            // Clear everything outside the inscribed circle.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The radius is half the width, so the circle fits a square crop exactly.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            // With the DIFFERENCE clip, CLEAR makes only the pixels outside the circle
            // transparent.
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
        if (mOutputX != 0 && mOutputY != 0) {
            Bitmap old;
            if (mScale) {
                old = croppedImage;
                // Util.transform may return the same bitmap, so the old one is recycled only when
                // a new one came back.
                croppedImage = Util.transform(new Matrix(), croppedImage, mOutputX, mOutputY, mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {
                // Centers without scaling. A 1200x800 crop into 1080x720 gives dx=60 and dy=40, so
                // the source is inset to its middle 1080x720. An 800x600 crop gives dx=-140 and
                // dy=-60, so the destination is inset instead and the crop sits in the middle with
                // unpainted borders.
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);
                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);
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
        // Final copy so the save runnable can capture it.
        final Bitmap b = croppedImage;
        Runnable save = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };
        // Compression and file writing run off the UI thread behind the saving message.
        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save, mHandler);

    }

    /**
     * Creates the initial crop box. run is called from startFaceDetection's background job and
     * posts all view changes to the UI thread.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;


        // Places the largest centered box with the wanted ratio. For a 1000x500 image (ratio 2)
        // with aspect 3:2 (1.5), the height is kept at 500, the width becomes 750 and x=125. For a
        // 600x1000 image with aspect 1:1, the width is kept, the height becomes 600 and y=200.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);

            float originalScale = (float) width / (float) height;
            float aspectScale = (mAspectX != 0 && mAspectY != 0)
                    ? (float) mAspectX / (float) mAspectY : originalScale;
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
            } else {
                if (originalScale < aspectScale) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / aspectScale);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (height * aspectScale);
                }
            }
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;
            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The last argument locks the box ratio only when both aspect values are nonzero.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
                    mAspectX != 0 && mAspectY != 0);
            mImageView.remove();
            mImageView.add(hv);
        }


        public void run() {
            // Captured before posting, so makeDefault maps the box with the matrix set after
            // centering.
            mImageMatrix = mImageView.getImageMatrix();

            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mImageView.invalidate();
                    // mCrop is taken only when exactly one highlight view exists.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    /**
     * Runs on the background job. When App.singleStatus is set, the crop first passes through
     * WallpaperUtil.AutoClipSingleBitmap, then it is compressed at quality 100 into mSaveUri.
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
            boolean saved = false;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // compress returns false on failure, and a null stream also leaves saved
                    // false.
                    saved = newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            if (saved) {
                // The result intent carries the URI string as its action and an empty extras
                // bundle. Without a successful save no result is set, so the caller gets the
                // default RESULT_CANCELED.
                setResult(RESULT_OK, new Intent(mSaveUri.toString())
                        .putExtras(extras));
            }
        }
        // The crop is recycled and the activity finished whether or not anything was written.
        croppedImage.recycle();
        finish();
    }

    /**
     * In SCROLL the aspect width and output width are twice those of SINGLE after a toggle between
     * the two.
     */
    public enum CROP_MODE {
        SINGLE, SCROLL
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
