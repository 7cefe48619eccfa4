/*
 * Loads the image named by the intent's data extra and shows it in a crop view with a centred
 * default crop box. On save, it writes the cropped bitmap to the output URI from the extras, after
 * optionally clearing everything outside a circle and resizing. onCreate reads the extras and
 * wires the buttons. startFaceDetection then resets the image and, through a background job, runs
 * mRunFaceDetection, which posts makeDefault to build the highlight and sets mCrop. onSaveClicked
 * needs mCrop, draws the crop on the calling thread and hands saveOutput to a background job,
 * which compresses, sets the result and finishes. Two masks switch between a single and a scroll
 * mode by changing the X aspect and output width, and store the choice through CropModeUtil.
 */
package com.alleRix.speedrace.crop;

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

import com.alleRix.speedrace.App;
import com.alleRix.speedrace.R;
import com.alleRix.speedrace.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Subclasses reach the title and back button through the protected fields, which onCreate fills
 * from the layout before returning to the subclass.
 */
public class CropWallpaperActivity extends MonitoredActivity {
    public static final String ACTION = "crop.wallpaper.CROPIMAGE";

    private static final String TAG = "CropImage";

    /**
     * SCROLL crops twice the width of SINGLE: switching modes doubles or halves the X aspect and
     * the output width.
     */
    public enum CROP_MODE {
        SINGLE, SCROLL
    }

    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;



    public static final String EXTRA_DATA = "data";

    // These are various options can be specified in the intent.
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    private Uri mSaveUri = null;
    private boolean mCircleCrop = false;

    /**
     * Crop ratio; if either value is 0, makeDefault tells the highlight setup that the aspect is
     * not fixed.
     */
    private int mAspectX;
    private int mAspectY;

    // Output image
    private int mOutputX;
    private int mOutputY;
    private boolean mScale;
    private boolean mScaleUp = true;

    boolean mWaitingToPick;
    boolean mSaving; // Whether the "save" button is already clicked.

    private CropImageView mImageView;

    private Bitmap mBitmap;
    /**
     * Stays null until the posted makeDefault step leaves exactly one highlight in the view;
     * onSaveClicked does nothing while it is null.
     */
    HighlightView mCrop;

    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_CROP_MODE = "crop_mode";

    public static final int CROP_MSG_INTERNAL = 100;
    public static final int CROP_MSG = 10;

    private final Handler mHandler = new Handler();

    private CROP_MODE mCropMode;

    private View mScrollModeMask;
    private View mSingleModeMask;
    private ContentResolver mContentResolver;
    private String mData;

    private String mOutputFormatString;

    @SuppressWarnings("unchecked")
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
            // Any string under circleCrop turns on the circular crop and sets a 1:1 aspect, which
            // aspectX and aspectY extras read later can still override.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                // The format is read only when an output URI is given; the name must match a
                // Bitmap.CompressFormat constant, since Enum.valueOf throws
                // IllegalArgumentException otherwise.
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            }
            mData = extras.getString(EXTRA_DATA);
            // A string starting with content is opened as a content URI through the resolver; any
            // other non-null string is decoded as a file path. A failed open or decode leaves
            // mBitmap null.
            if (mData != null && mData.startsWith("content")) {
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
            } else if (mData != null) {
                mBitmap = BitmapFactory.decodeFile(mData);
            }
            // Missing aspect extras keep their current value (1:1 for circle crop, else 0).
            // Missing output extras read as 0. An output size of 0 skips resizing on save.
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);

            // A missing crop_mode extra falls back to SCROLL.
            mCropMode = (CROP_MODE) extras.get("crop_mode");
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }
        // Also reached when the intent has no extras, so finishing here keeps a null crop mode
        // from reaching the switch below.
        if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
            return;
        }

        // Make UI fullscreen.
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
        // The current mode's mask is hidden and the other one shown, so the visible mask is always
        // the one that switches to the other mode.
        switch (mCropMode) {
            case SINGLE:
                mScrollModeMask.setVisibility(View.VISIBLE);
                mSingleModeMask.setVisibility(View.GONE);
                break;
            case SCROLL:
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
            default:
                break;
        }
        // Switching to SCROLL doubles the X aspect and output width, e.g. 9:16 at 540 wide becomes
        // 18:16 at 1080. The default crop is rebuilt even when the mode was already SCROLL.
        mScrollModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);

                if (mCropMode == CROP_MODE.SINGLE) {
                    mAspectX = mAspectX * 2;
                    mOutputX = mOutputX * 2;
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

                // Halving an even X aspect or doubling Y keeps the same ratio: 18:16 becomes 9:16,
                // while 9:16 becomes 9:32. The output width uses integer division, so 1081 becomes
                // 540.
                if (mCropMode == CROP_MODE.SCROLL) {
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

        startFaceDetection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows mBitmap afresh, then starts a background job. The job blocks on a latch until its
     * posted step has run on mHandler, so mRunFaceDetection reads the image matrix only after any
     * rebase and centring.
     */
    private void startFaceDetection() {
        if (isFinishing()) {
            return;
        }

        mImageView.setImageBitmapResetBase(mBitmap, true);

        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // b was read from mBitmap before posting, so this swap happens
                                // only if mBitmap was replaced in between; the replacing bitmap is
                                // then recycled and the captured one restored.
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                // At scale 1 the image is centred on both axes.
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
     * Draws the crop rectangle of mBitmap into a bitmap of the same size, optionally clears it
     * outside a circle, fits it to the requested output size, and then saves it in a background
     * job.
     */
    private void onSaveClicked() {
        // mSaving blocks repeated presses once a save has begun; nothing resets it, since
        // saveOutput finishes the activity.
        if (mSaving || mCrop == null)
            return;

        mSaving = true;

        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.

        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(mBitmap, r, dstRect, null);

        if (mCircleCrop) {
            // Bitmaps are inherently rectangular but we want to return
            // something that's basically a circle. So we fill in the
            // area around the circle with alpha. Note the all important
            // PorterDuff.Mode.CLEAR.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The circle is centred in the bitmap with a radius of half the width; clearing
            // outside it leaves transparency, which needs the ARGB_8888 config chosen above,
            // because RGB_565 has no alpha.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        // Resizing happens only when both output sizes are non-zero.
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                // Scale the cropped image to the requested output size.
                Bitmap old = croppedImage;
                // The old bitmap is recycled only if transform returned a different object, so a
                // returned input is not freed.
                croppedImage = Util.transform(new Matrix(), croppedImage, mOutputX, mOutputY,
                        mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                // Don't scale the image.

                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect1 = new Rect(0, 0, mOutputX, mOutputY);

                // Centres the crop on the output. Crop 800x600 to output 400x400 gives dx 200 and
                // dy 100, so the source shrinks to its central 400x400. Crop 300x300 to 400x400
                // gives dx -50, so the destination shrinks to the central 300x300.
                int dx = (srcRect.width() - dstRect1.width()) / 2;
                int dy = (srcRect.height() - dstRect1.height()) / 2;

                // If the srcRect is too big, use the center part of it.
                srcRect.inset(Math.max(0, dx), Math.max(0, dy));

                // If the dstRect is too big, use the center part of it.
                dstRect1.inset(Math.max(0, -dx), Math.max(0, -dy));

                // Draw the cropped bitmap in the center
                canvas.drawBitmap(mBitmap, srcRect, dstRect1, null);

                // Release the old bitmap
                croppedImage.recycle();
                croppedImage = b;
            }
        }

        // The final local lets the background save job reach the finished bitmap.
        final Bitmap b = croppedImage;
        Runnable save = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };

        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save,
                mHandler);
    }

    /**
     * Runs as the save job. Without an output URI nothing is written and no result is set; in
     * every case the cropped bitmap is recycled and the activity finishes.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            boolean saved = false;
            try {
                Bitmap newBitmap = croppedImage;
                // When App.singleStatus is set, the bitmap goes through
                // WallpaperUtil.AutoClipSingleBitmap before being compressed at quality 100.
                if (App.singleStatus) {
                    newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
                }
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    saved = newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }
            Bundle extras = new Bundle();
            // RESULT_OK, with an Intent whose action is the output URI string, is set only when
            // compress reported success; otherwise the activity's default result stays.
            if (saved) {
                setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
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
     * Builds the default crop box. run reads the image matrix where it is called, then posts
     * makeDefault and the focus step to mHandler.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // Make the default crop as large as the image allows at the requested aspect ratio
            int cropWidth = 0;
            int cropHeight = 0;
            // Both branches apply one rule: fill the image's width when the image is narrower than
            // the aspect, otherwise its height. For example, 1200x800 at 1:1 gives ratios 1.0 and
            // 1.5, so the crop is 800x800 at x 200, y 0; 800x1200 gives an 800x800 crop at x 0, y
            // 200.
            float aspectScale = (float) mAspectX / mAspectY;
            float originalScale = (float) width / height;

            if (width > height) {
                if (originalScale < aspectScale) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / aspectScale);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * aspectScale);
                }
            } else {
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
            // The last argument is true only when both aspect values are non-zero, marking the
            // aspect as fixed.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop,
                    mAspectX != 0 && mAspectY != 0);
            mImageView.remove();
            mImageView.add(hv);
        }

        public void run() {
            mImageMatrix = mImageView.getImageMatrix();

            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mImageView.invalidate();
                    // mCrop is taken, and focused, only when the view reports exactly one
                    // highlight after remove and add.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };
}
