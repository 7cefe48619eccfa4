/*
 * Lets the user crop a bitmap, given by file path or content URI in the intent extras, and writes
 * the result to an output URI. onCreate decodes the image and wires the buttons.
 * startFaceDetection shows the bitmap, then mRunFaceDetection places one default crop box that
 * becomes mCrop. Switching between single and scroll mode changes the width term by a factor of
 * two and rebuilds the box. Save cuts mCrop's area from mBitmap, optionally masks it to a circle,
 * and scales or fits it. saveOutput then writes it and finishes.
 */
package com.alleRix.Midnight.crop;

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

import com.alleRix.Midnight.App;
import com.alleRix.Midnight.R;
import com.alleRix.Midnight.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {
    public static final String ACTION = "crop.wallpaper.CROPIMAGE";

    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;

    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_CROP_MODE = "crop_mode";
    public static final String EXTRA_DATA = "data";

    /**
     * SCROLL is used when the intent names no mode; the two modes differ by a factor of two in
     * crop width relative to height.
     */
    public enum CROP_MODE {
        SINGLE, SCROLL
    }

    /**
     * Taken from the platform title and home ids in the layout; protected so subclasses can
     * retitle the screen and rebind the back button.
     */
    protected TextView mTitleText;
    protected ImageButton mBackImageBtn;

    private CropImageView mImageView;
    private ContentResolver mContentResolver;

    /**
     * Decoded source image; every crop is drawn from it, and startFaceDetection may swap it and
     * recycle the old one.
     */
    private Bitmap mBitmap;
    /**
     * The single highlight placed by makeDefault; it stays null until that runs, and save does
     * nothing while it is null.
     */
    HighlightView mCrop;

    private String mData;

    private View mScrollModeMask;
    private View mSingleModeMask;
    private CROP_MODE mCropMode;

    /**
     * Requested ratio terms; when either is zero the crop is unconstrained and follows the image's
     * own ratio.
     */
    private int mAspectX;
    private int mAspectY;

    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // only used with
                                                                              // mSaveUri
    boolean mWaitingToPick;
    boolean mSaving; // Whether the "save" button is already clicked.

    /**
     * Target size of the saved image; scaling or fitting only happens when both are non-zero.
     */
    private int mOutputX;
    private int mOutputY;

    private Uri mSaveUri = null;
    private String mOutputFormatString;
    private boolean mCircleCrop = false;
    private boolean mScale;
    private final Handler mHandler = new Handler();
    private static final String TAG = "CropImage";
    private boolean mScaleUp = true;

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
            // Any non-null circleCrop string turns on the circular mask and sets 1:1, which the
            // aspect extras below can still override.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = (Uri) extras.getParcelable("output");
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    // The name must match a CompressFormat constant such as JPEG or PNG, otherwise
                    // valueOf throws IllegalArgumentException.
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            }

            mData = extras.getString(EXTRA_DATA);

            // Strings starting with content are opened through the content resolver; anything else
            // is decoded as a file path. A missing file only logs and leaves mBitmap null.
            if (mData != null && mData.startsWith("content")) {
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(Uri.parse(mData));
                    mBitmap = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    Util.closeSilently(in);
                }
            } else if (mData != null) {
                mBitmap = BitmapFactory.decodeFile(mData);
            }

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

        // Also reached when the intent has no extras, since nothing is decoded then.
        if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
            return;
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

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

        // Only the mask for the mode not in use is shown, so tapping it switches to that mode.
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
                // Scroll mode doubles the width term and output width, so 9:16 with output 720
                // becomes 18:16 with 1440. The new mode is stored through CropModeUtil, and the
                // crop box is rebuilt in either case.
                if (mCropMode == CROP_MODE.SINGLE) {
                    mAspectX = 2 * mAspectX;
                    mOutputX = 2 * mOutputX;
                    mCropMode = CROP_MODE.SCROLL;

                    CropModeUtil.setCropMode(CropWallpaperActivity.this.getApplicationContext(),
                            mCropMode);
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
                    // An even width term is halved (18:16 to 9:16); an odd one leaves it and
                    // doubles the height term instead (3:2 to 3:4), keeping the same ratio in
                    // whole numbers. Output width uses integer division, so 1441 becomes 720.
                    if (mAspectX % 2 == 0) {
                        mAspectX = mAspectX / 2;
                    } else {
                        mAspectY = mAspectY * 2;
                    }
                    mOutputX = mOutputX / 2;
                    mCropMode = CROP_MODE.SINGLE;

                    CropModeUtil.setCropMode(CropWallpaperActivity.this.getApplicationContext(),
                            mCropMode);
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

    /**
     * Called at the end of startFaceDetection's job: it captures the image matrix, then posts the
     * box creation to mHandler, where the view is changed.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        @Override
        public void run() {
            mImageMatrix = mImageView.getImageMatrix();

            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();

                    mImageView.invalidate();
                    // mCrop is only taken when exactly one highlight exists after the rebuild;
                    // otherwise it keeps its previous value.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }

        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);

            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // Largest centered rectangle with the requested aspect ratio
            int cropWidth, cropHeight;
            // With no fixed ratio the crop ratio equals the image ratio, so the box covers the
            // whole image.
            float cropAspectRatio = (mAspectX != 0 && mAspectY != 0)
                    ? (float) mAspectX / mAspectY : (float) width / height;
            float imageAspectRatio = (float) width / height;

            // Both branches choose alike: if the image is narrower than the crop ratio the full
            // width is kept, else the full height. A 1000x800 image at 2:1 gives 1000x500 at y
            // 150; at 1:1 it gives 800x800 at x 100.
            if (width > height) {
                if (imageAspectRatio < cropAspectRatio) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / cropAspectRatio);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * cropAspectRatio);
                }
            } else {
                if (imageAspectRatio < cropAspectRatio) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / cropAspectRatio);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * cropAspectRatio);
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The last argument tells the highlight whether to hold the ratio while it is resized.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
                    mAspectX != 0 && mAspectY != 0);
            mImageView.remove();
            mImageView.add(hv);
        }
    };

    private void startFaceDetection() {
        if (isFinishing()) {
            return;
        }

        mImageView.setImageBitmapResetBase(mBitmap, true);
        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.running_face_detection), new Runnable() {
                    public void run() {
                        // The latch holds the job until the posted step has swapped the bitmap if
                        // needed and centered the view, so mRunFaceDetection reads the matrix
                        // after that.
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // The bitmap is replaced, and the old one recycled, only when the
                                // captured reference is non-null and differs from the current one.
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
                            // An interrupt while waiting is rethrown unchecked, so no crop box is
                            // placed.
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }

    private void onSaveClicked() {
        // TODO this code needs to change to use the decode/crop/encode single
        // step API so that we don't require that the whole picture is loaded
        // into memory.
        if (mSaving)
            return;

        // No crop box has been placed yet, so there is nothing to cut.
        if (mCrop == null) {
            return;
        }

        // Set before any work so repeated taps are ignored; the shown code never clears it, as
        // saving ends with finish.
        mSaving = true;

        // Used directly as the source area of mBitmap, so the rectangle is in bitmap pixels.
        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        if (mCircleCrop) {
            // Clear everything outside the circle to transparent
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // Radius is half the crop width, centred in the crop; DIFFERENCE clipping limits the
            // CLEAR fill to the area outside the circle.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        if (mOutputX != 0 && mOutputY != 0) {
            // The unscaled crop is recycled only if Util.transform returned a new bitmap.
            if (mScale) {
                Bitmap old = croppedImage;
                croppedImage = Util.transform(new Matrix(), croppedImage, mOutputX, mOutputY,
                        mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                // Fetched again because inset changes the rectangle in place.
                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // The crop is centred against the output: a positive difference trims the source,
                // a negative one shrinks the destination. For 1200x800 into 1000x1000, dx is 100
                // and dy is -100, so 1000x800 source pixels land at y 100 to 900 and the rest of b
                // stays as created.
                int dx = (srcRect.width() - dstRect.width()) / 2;
                int dy = (srcRect.height() - dstRect.height()) / 2;

                srcRect.inset(Math.max(0, dx), Math.max(0, dy));
                dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

                canvas.drawBitmap(mBitmap, srcRect, dstRect, null);
                croppedImage.recycle();
                croppedImage = b;
            }
        }

        // Encoding and writing run as a background job with a saving message; saveOutput also
        // finishes the activity.
        final Bitmap b = croppedImage;
        Runnable save = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };

        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save,
                mHandler);
    }

    private void saveOutput(Bitmap croppedImage) {
        // Without an output URI nothing is written and no result is set, but the activity still
        // finishes.
        if (mSaveUri != null) {
            Bitmap newBitmap;
            // When App.singleStatus is set, the crop goes through
            // WallpaperUtil.AutoClipSingleBitmap before writing.
            if (App.singleStatus) {
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            } else {
                newBitmap = croppedImage;
            }

            OutputStream outputStream = null;
            boolean saved = true;

            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                // TODO: report error to caller
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
                saved = false;
            } finally {
                Util.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            if (saved) {
                // The result intent's action is the output URI string; an IOException leaves the
                // result unset.
                setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
            }
        }

        // The cropped bitmap is recycled in every case, so it must not be used after this call.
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
