/*
 * Lets the user crop a bitmap named by intent extras and writes the result to a caller-supplied
 * URI. onCreate loads the bitmap from a content URI or file path, reads the aspect, output size
 * and crop mode, and wires the save, discard and mode buttons. startFaceDetection then shows the
 * image and, through a background job and mRunFaceDetection, installs a centered default
 * HighlightView as mCrop. onSaveClicked copies the crop region, optionally clips it to a circle
 * and resizes it, then hands it to saveOutput on a background job, which compresses it to
 * mSaveUri, sets the result and finishes.
 */
package com.alleRix.Android.crop;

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

import com.alleRix.Android.App;
import com.alleRix.Android.R;
import com.alleRix.Android.util.CropModeUtil;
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

    /**
     * Extra keys read in onCreate; the aspect and output values are ints where zero means
     * unconstrained, and the crop mode extra must hold a CROP_MODE value or be absent.
     */
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_CROP_MODE = "crop_mode";

    /**
     * Found by the layout's android.R.id.title and home ids so that CropRectActivity can retitle
     * the screen and rewire the back button.
     */
    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;

    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;

    // These are various options can be specified in the intent.
    private int mAspectX, mAspectY;
    private int mOutputX, mOutputY;
    private String mData;
    boolean mSaving; // Whether the "save" button is already clicked.
    private CropImageView mImageView;
    private ContentResolver mContentResolver;
    private Bitmap mBitmap;
    private CROP_MODE mCropMode;

    private String mOutputFormatString;
    /**
     * Used only when mSaveUri is set; the outputFormat extra overrides it and must match a
     * CompressFormat constant name, or valueOf throws.
     */
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * Destination for the cropped image; when it is null, saveOutput writes nothing and just
     * finishes.
     */
    private Uri mSaveUri = null;
    private boolean mCircleCrop = false;
    /**
     * Created along with the activity on the main thread, so every runnable posted to it updates
     * views and bitmaps on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Consulted in onSaveClicked only when both output sizes are non-zero: true scales the crop to
     * them, false centers it in a canvas of that size.
     */
    private boolean mScale;
    private boolean mScaleUp = true;

    /**
     * The View on top of the ImageView for cropping.
     */
    HighlightView mCrop;

    boolean mWaitingToPick;

    private View mSingleModeMask;
    private View mScrollModeMask;

    /**
     * The two modes differ by a factor of two in aspect X and output width; the mask click
     * handlers convert between them.
     */
    public static enum CROP_MODE {
        SINGLE, SCROLL
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mContentResolver = getContentResolver();

        setContentView(R.layout.cropimage_change_mode);
        mTitleText = (TextView) findViewById(android.R.id.title);
        mBackImageBtn = (ImageButton) findViewById(android.R.id.home);

        mImageView = (CropImageView)findViewById(R.id.image);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Any non-null circleCrop string enables round cropping; the 1:1 aspect set here is
            // then replaced by the aspectX and aspectY extras, which read as 0 when absent.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            // extra mSaveUri
            mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            }
            // extra data
            mData = extras.getString(EXTRA_DATA);
            if (mData == null) {
                mBitmap = null;
            } else if (mData.startsWith("content")) {
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(Uri.parse(mData));
                    mBitmap = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    Util.closeSilently(in);
                }
            } else {
                mBitmap = BitmapFactory.decodeFile(mData);
            }
            mAspectX = extras.getInt(EXTRA_ASPECT_X);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // An absent crop mode falls back to SCROLL.
            mCropMode = (CROP_MODE)extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Also reached when the intent had no extras at all, since mBitmap then stays null.
        if (mBitmap == null) {
            Log.e("CropImage", "Cannot load bitmap, exiting.");
            finish();
            return;
        }

        // 设置为全屏模式.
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

        mSingleModeMask = (View)findViewById(R.id.mask_single_mode);
        mScrollModeMask = (View)findViewById(R.id.mask_scroll_mode);
        // Only the mask of the inactive mode is shown, and tapping it switches to that mode.
        switch (mCropMode) {
            case SCROLL:
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                break;
            case SINGLE:
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);
                break;
        }

        mScrollModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                // Doubles the width side of the ratio and the output width, e.g. 9:8 with output
                // 540 becomes 18:8 with 1080; a tap while already in SCROLL changes nothing but
                // still rebuilds the crop box.
                if (mCropMode == CROP_MODE.SINGLE) {
                    mAspectX = 2 * mAspectX;
                    mOutputX = 2 * mOutputX;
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
                if (mCropMode == CROP_MODE.SCROLL) {
                    // An odd aspect doubles its height instead, so 9:4 becomes 9:8 and keeps half the ratio.
                    // Integer halving still drops the remainder of an odd output width.
                    if (mAspectX % 2 == 0) {
                        // E.g. 18:8 with output width 1080 returns to 9:8 and 540.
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

        // Builds the initial crop box once the views, masks and mode are in place.
        startFaceDetection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets the view to the whole bitmap, then runs a background job that first waits for a
     * main-thread pass to recenter the image, so mRunFaceDetection reads the image matrix only
     * after centering; the latch enforces that order.
     */
    private void startFaceDetection() {
        if (isFinishing()) {
            return;
        }
        mImageView.setImageBitmapResetBase(mBitmap, true);

        Util.startBackgroundJob(
                this, null, getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                // Centering happens only when the view's scale is exactly 1.
                                if (mImageView.getScale() == 1f) {
                                    mImageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // Interruption is rethrown unchecked, so on that path the default crop
                            // box is not built.
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }

    private void onSaveClicked() {
        // Repeated taps are ignored once saving starts, and taps before mCrop exists do nothing;
        // mSaving is never reset here because saveOutput finishes the activity.
        if (mSaving) {
            return;
        }

        if (mCrop == null) {
            return;
        }

        mSaving = true;

        Bitmap croppedImage;
        // Used directly as the source rectangle when drawing from mBitmap, so it is in bitmap
        // coordinates.
        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop
                        ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        if (mCircleCrop) {
            // Clear everything outside the circle to get a hard edge.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // A centered circle of radius width/2; the DIFFERENCE clip makes CLEAR touch only
            // pixels outside it, leaving them transparent in the ARGB_8888 bitmap.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        // If the output is required to a specific size then scale or fill.
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                // Scale the image to the required dimensions.
                Bitmap old = croppedImage;
                croppedImage = Util.transform(new Matrix(), croppedImage, mOutputX, mOutputY, mScaleUp);
                // transform may return its input unchanged; the old bitmap is recycled only when a
                // new one came back.
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                // Don't scale the image crop it to the size requested.
                // Create an new image with the cropped image in the center and
                // the extra space filled.

                // Don't scale the image but instead fill it so it's the
                // required dimension
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // Half the size difference per axis: a 400x300 crop into 200x200 gives dx 100 and
                // dy 50, shrinking the source to its central 200x200; a 100x100 crop into 200x200
                // gives dx -50, insetting the destination by 50 so the crop lands in the middle
                // and the border keeps b's initial pixels.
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

        // Save the cropped image to the specified URI in the background.
        final Bitmap b = croppedImage;
        Runnable save = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };

        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.saving_image),
                save, mHandler);

    }

    /**
     * Runs on the background job. When App.singleStatus is set, the crop goes through
     * WallpaperUtil.AutoClipSingleBitmap before compressing at quality 100; RESULT_OK, with an
     * intent whose action is the URI string, is set only when compress reports success, otherwise
     * the activity keeps its default cancelled result. It recycles croppedImage and finishes in
     * every case, even without a URI.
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
                // openOutputStream can return null, in which case saved stays false.
                if (outputStream != null) {
                    saved = newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e("CropImage", "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }
            Bundle extras = new Bundle();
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

    /**
     * Installs the default crop box: captures the image matrix on the background thread, then on
     * the main thread builds a box with makeDefault, redraws, and focuses it as mCrop.
     */
    Runnable mRunFaceDetection = new Runnable() {

        Matrix mImageMatrix;

        // Largest centered crop rectangle with the requested aspect ratio.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            int cropWidth;
            int cropHeight;

            // If the image is relatively narrower than the aspect, full width is kept and the
            // height derived, otherwise full height; e.g. 800x600 with 2:1 gives 800x400 at y 100,
            // and 600x800 with 1:1 gives 600x600 at y 100. A zero aspect reuses the image's own
            // ratio, so the box covers the whole bitmap.
            float originalScale = (float)width / (float)height;
            float aspectScale = (mAspectX != 0 && mAspectY != 0)
                    ? (float)mAspectX / (float)mAspectY : originalScale;
            if (width > height) {
                if (originalScale < aspectScale) {
                    cropWidth = width;
                    cropHeight = (int)((float)cropWidth / aspectScale);
                } else {
                    cropHeight = height;
                    cropWidth = (int)((float)cropHeight * aspectScale);
                }
            } else {
                if (originalScale < aspectScale) {
                    cropWidth = width;
                    cropHeight = (int)((float)cropWidth / aspectScale);
                } else {
                    cropHeight = height;
                    cropWidth = (int)((float)cropHeight * aspectScale);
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

        // 初始化裁剪区
        @SuppressWarnings("hiding")
        public void run() {
            mImageMatrix = mImageView.getImageMatrix();
            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mImageView.invalidate();

                    // mCrop is assigned only when exactly one highlight view exists; until then
                    // onSaveClicked returns early.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }

    };

}
