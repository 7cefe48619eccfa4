/*
 * Crops one bitmap, named by a path or content URI in the launching intent, to a rectangle whose
 * aspect ratio the caller can fix, then writes the result to the caller's output URI. onCreate
 * reads the extras, decodes the bitmap and wires the buttons, then calls startFaceDetection. That
 * method shows the bitmap and, through Util.startBackgroundJob, waits for the view to settle
 * before mRunFaceDetection places a centered HighlightView, which becomes mCrop. Save draws
 * mCrop's rectangle into a new bitmap, sizes it to the requested output and hands it to saveOutput
 * as a second job. The two mode masks change mAspectX and mOutputX together, so the next placed
 * rectangle uses the new ratio.
 */
package com.alleRix.SpeedDrag.crop;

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
import android.widget.ImageButton;
import android.widget.TextView;

import com.alleRix.SpeedDrag.App;
import com.alleRix.SpeedDrag.R;
import com.alleRix.SpeedDrag.util.CropModeUtil;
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
    public static final String EXTRA_CROP_MODE = "crop_mode";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    private static final String TAG = "CropImage";
    protected ImageButton mBackImageBtn;
    /**
     * Never null after onCreate has loaded a bitmap, because a missing extra falls back to SCROLL;
     * mAspectX and mOutputX are in scroll-mode units while this is SCROLL.
     */
    private CROP_MODE mCropMode;
    private String mData;
    private CropImageView mImageView;
    private String mOutputFormatString;
    private int mOutputY;
    private View mScrollModeMask;
    private View mSingleModeMask;
    protected TextView mTitleText;
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    private Bitmap mBitmap = null;
    private boolean mCircleCrop = false;
    private ContentResolver mContentResolver = null;
    private final Handler mHandler = new Handler();
    private boolean mScale;
    private boolean mScaleUp = true;
    /**
     * Set on the first accepted save and never cleared, so later taps on save do nothing.
     */
    boolean mSaving = false;
    boolean mWaitingToPick = false;
    /**
     * The crop rectangle in use; while it is null, save does nothing.
     */
    HighlightView mCrop = null;
    private Uri mSaveUri = null;
    /**
     * A zero in either aspect field means a free ratio: the default rectangle takes the image's
     * own ratio and is not locked to it.
     */
    private int mAspectX = 0;
    private int mAspectY = 0;
    private int mOutputX = 0;
    /**
     * Despite its name, this does no detection; it reads the view's current image matrix and then
     * builds the default crop rectangle on the handler's thread.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        // Places a centered crop rectangle with the requested aspect ratio over the image.
        private void makeDefault() {
            HighlightView hv = new HighlightView(CropWallpaperActivity.this.mImageView);
            int width = CropWallpaperActivity.this.mBitmap.getWidth();
            int height = CropWallpaperActivity.this.mBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            // Example: a 1000x600 image with aspect 2:1 gives aspectScale 2.0 and originalScale
            // about 1.67.
            float aspectScale = (CropWallpaperActivity.this.mAspectX == 0 || CropWallpaperActivity.this.mAspectY == 0) ? (float) width / height : (float) CropWallpaperActivity.this.mAspectX / CropWallpaperActivity.this.mAspectY;
            float originalScale = (float) width / height;
            int cropWidth;
            int cropHeight;
            if (width > height) {
                // An image narrower than the target ratio keeps its full width: 1000/2.0 gives a
                // 1000x500 rectangle, placed at x 0 and y 50. A wider image keeps its full height
                // instead.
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
            // The last argument locks the rectangle's ratio only when both aspect values are
            // non-zero.
            hv.setup(this.mImageMatrix, imageRect, cropRect, CropWallpaperActivity.this.mCircleCrop, (CropWallpaperActivity.this.mAspectX == 0 || CropWallpaperActivity.this.mAspectY == 0) ? false : true);
            CropWallpaperActivity.this.mImageView.remove();
            CropWallpaperActivity.this.mImageView.add(hv);
        }

        @Override
        public void run() {
            // The matrix is read before the post so that makeDefault maps the rectangle with the
            // matrix the view had once it was centered.
            this.mImageMatrix = CropWallpaperActivity.this.mImageView.getImageMatrix();
            CropWallpaperActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeDefault();
                    CropWallpaperActivity.this.mImageView.invalidate();
                    // mCrop is taken only when exactly one highlight view is present; otherwise it
                    // keeps its earlier value.
                    if (CropWallpaperActivity.this.mImageView.mHighlightViews.size() == 1) {
                        CropWallpaperActivity.this.mCrop = CropWallpaperActivity.this.mImageView.mHighlightViews.get(0);
                        CropWallpaperActivity.this.mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    public enum CROP_MODE {
        SINGLE,
        SCROLL
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.mContentResolver = getContentResolver();
        setContentView(R.layout.cropimage_change_mode);
        this.mTitleText = (TextView) findViewById(android.R.id.title);
        this.mBackImageBtn = (ImageButton) findViewById(android.R.id.home);
        this.mImageView = (CropImageView) findViewById(R.id.image);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Any value for circleCrop, even an empty string, asks for a circle and defaults the
            // ratio to 1:1. Explicit aspect extras read later still override that default.
            if (extras.getString("circleCrop") != null) {
                this.mCircleCrop = true;
                this.mAspectX = 1;
                this.mAspectY = 1;
            }
            this.mSaveUri = (Uri) extras.getParcelable("output");
            // The output format is read only when there is a save URI; otherwise JPEG stays in
            // place. valueOf needs an exact enum constant name such as PNG.
            if (this.mSaveUri != null) {
                this.mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (this.mOutputFormatString != null) {
                    this.mOutputFormat = Bitmap.CompressFormat.valueOf(this.mOutputFormatString);
                }
            }
            this.mData = extras.getString(EXTRA_DATA);
            // Data that starts with "content" is opened through the content resolver, and anything
            // else is decoded as a file path. A FileNotFoundException leaves mBitmap null.
            if (this.mData.startsWith("content")) {
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(Uri.parse(this.mData));
                    this.mBitmap = BitmapFactory.decodeStream(in);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                this.mBitmap = BitmapFactory.decodeFile(this.mData);
            }
            this.mAspectX = extras.getInt(EXTRA_ASPECT_X, this.mAspectX);
            this.mAspectY = extras.getInt(EXTRA_ASPECT_Y, this.mAspectY);
            // Missing output sizes become 0, which later skips resizing entirely.
            this.mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            this.mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            this.mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (this.mCropMode == null) {
                this.mCropMode = CROP_MODE.SCROLL;
            }
            // Scaling and upscaling both default to on when the caller leaves them out.
            this.mScale = extras.getBoolean("scale", true);
            this.mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }
        // This also covers a launch with no extras, because then no bitmap was ever decoded.
        if (this.mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
            return;
        }
        getWindow().addFlags(1024);
        // Discard leaves without saving.
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropWallpaperActivity.this.setResult(0);
                CropWallpaperActivity.this.finish();
            }
        });
        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropWallpaperActivity.this.onSaveClicked();
            }
        });
        this.mSingleModeMask = findViewById(R.id.mask_single_mode);
        this.mScrollModeMask = findViewById(R.id.mask_scroll_mode);
        // The mask for the other mode is the one shown, so tapping the visible mask switches to
        // that mode.
        switch (this.mCropMode) {
            case SINGLE:
                this.mScrollModeMask.setVisibility(View.VISIBLE);
                this.mSingleModeMask.setVisibility(View.GONE);
                break;
            case SCROLL:
                this.mScrollModeMask.setVisibility(View.GONE);
                this.mSingleModeMask.setVisibility(View.VISIBLE);
                break;
        }
        // Switching to scroll mode doubles the crop width; single mode halves it again.
        this.mScrollModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropWallpaperActivity.this.mScrollModeMask.setVisibility(View.GONE);
                CropWallpaperActivity.this.mSingleModeMask.setVisibility(View.VISIBLE);
                if (CropWallpaperActivity.this.mCropMode == CROP_MODE.SINGLE) {
                    CropWallpaperActivity.this.mAspectX = CropWallpaperActivity.this.mAspectX * 2;
                    CropWallpaperActivity.this.mOutputX = CropWallpaperActivity.this.mOutputX * 2;
                    CropWallpaperActivity.this.mCropMode = CROP_MODE.SCROLL;
                    CropModeUtil.setCropMode(CropWallpaperActivity.this.getApplicationContext(), CropWallpaperActivity.this.mCropMode);
                }
                CropWallpaperActivity.this.startFaceDetection();
            }
        });
        this.mSingleModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropWallpaperActivity.this.mScrollModeMask.setVisibility(View.VISIBLE);
                CropWallpaperActivity.this.mSingleModeMask.setVisibility(View.GONE);
                if (CropWallpaperActivity.this.mCropMode == CROP_MODE.SCROLL) {
                    // An odd aspect received in scroll mode doubles its height instead, so 3:1
                    // becomes 3:2. Integer halving still drops the remainder of an odd output width.
                    if (CropWallpaperActivity.this.mAspectX % 2 == 0) {
                        CropWallpaperActivity.this.mAspectX = CropWallpaperActivity.this.mAspectX / 2;
                    } else {
                        CropWallpaperActivity.this.mAspectY = CropWallpaperActivity.this.mAspectY * 2;
                    }
                    // Example: a scroll output width of 1440 goes back to 720.
                    CropWallpaperActivity.this.mOutputX = CropWallpaperActivity.this.mOutputX / 2;
                    CropWallpaperActivity.this.mCropMode = CROP_MODE.SINGLE;
                    CropModeUtil.setCropMode(CropWallpaperActivity.this.getApplicationContext(), CropWallpaperActivity.this.mCropMode);
                }
                CropWallpaperActivity.this.startFaceDetection();
            }
        });
        startFaceDetection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
     * Does nothing once the activity is finishing. Otherwise it resets the view to the current
     * bitmap before the job runs.
     */
    private void startFaceDetection() {
        if (!isFinishing()) {
            this.mImageView.setImageBitmapResetBase(this.mBitmap, true);
            Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection), new Runnable() {
                @Override
                public void run() {
                    // The latch makes the job wait until the posted block has run on mHandler's
                    // thread. That can only finish when the job runs on another thread, since a
                    // wait on the handler's own thread would never be released.
                    CountDownLatch latch = new CountDownLatch(1);
                    final Bitmap b = CropWallpaperActivity.this.mBitmap;
                    CropWallpaperActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // b was taken from mBitmap just before, so the swap runs only if
                            // mBitmap changes in between; then the old bitmap is recycled after
                            // the view has moved to b.
                            if (b != CropWallpaperActivity.this.mBitmap && b != null) {
                                CropWallpaperActivity.this.mImageView.setImageBitmapResetBase(b, true);
                                CropWallpaperActivity.this.mBitmap.recycle();
                                CropWallpaperActivity.this.mBitmap = b;
                            }
                            // Centering happens only at scale 1.0, before mRunFaceDetection reads
                            // the image matrix.
                            if (CropWallpaperActivity.this.mImageView.getScale() == 1.0f) {
                                CropWallpaperActivity.this.mImageView.center(true, true);
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                        // Runs on the job's thread; it posts its rectangle work back to mHandler.
                        CropWallpaperActivity.this.mRunFaceDetection.run();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }, this.mHandler);
        }
    }

    private void onSaveClicked() {
        // The check and the flag stop a second tap from starting a second save while the first is
        // still running.
        if (!this.mSaving && this.mCrop != null) {
            this.mSaving = true;
            Rect r = this.mCrop.getCropRect();
            int width = r.width();
            int height = r.height();
            // A circle crop needs ARGB_8888 so the cleared corners stay transparent; RGB_565 has
            // no alpha channel.
            Bitmap croppedImage = Bitmap.createBitmap(width, height, this.mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(this.mBitmap, r, dstRect, null);
            if (this.mCircleCrop) {
                Canvas c = new Canvas(croppedImage);
                Path p = new Path();
                // The radius is half the width, so the circle fills a square rectangle such as the
                // 1:1 default. DIFFERENCE clipping limits the clear to the area outside the
                // circle.
                p.addCircle(width / 2.0f, height / 2.0f, width / 2.0f, Path.Direction.CW);
                c.clipPath(p, Region.Op.DIFFERENCE);
                c.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            // Resizing happens only when both output sizes are non-zero. When either is 0 the crop
            // keeps its own size.
            if (this.mOutputX != 0 && this.mOutputY != 0) {
                if (this.mScale) {
                    Bitmap old = croppedImage;
                    // Util.transform may return the same bitmap; the old one is recycled only when
                    // a new one came back.
                    croppedImage = Util.transform(new Matrix(), croppedImage, this.mOutputX, this.mOutputY, this.mScaleUp);
                    if (old != croppedImage) {
                        old.recycle();
                    }
                } else {
                    Bitmap b = Bitmap.createBitmap(this.mOutputX, this.mOutputY, Bitmap.Config.RGB_565);
                    Canvas canvas2 = new Canvas(b);
                    Rect srcRect = this.mCrop.getCropRect();
                    Rect dstRect2 = new Rect(0, 0, this.mOutputX, this.mOutputY);
                    // Without scaling, pixels are copied 1:1 and the two rectangles are centered
                    // on each other. Example: crop 1200x800 and output 1000x1000 give dx 100 and
                    // dy -100, so the source shrinks to 1000x800 and the destination to 1000x800
                    // at y 100, and the bands above and below are not drawn.
                    int dx = (srcRect.width() - dstRect2.width()) / 2;
                    int dy = (srcRect.height() - dstRect2.height()) / 2;
                    srcRect.inset(Math.max(0, dx), Math.max(0, dy));
                    dstRect2.inset(Math.max(0, -dx), Math.max(0, -dy));
                    canvas2.drawBitmap(this.mBitmap, srcRect, dstRect2, null);
                    // The first crop is discarded here, because this branch draws again from
                    // mBitmap.
                    croppedImage.recycle();
                    croppedImage = b;
                }
            }
            final Bitmap b2 = croppedImage;
            Runnable save = new Runnable() {
                @Override
                public void run() {
                    CropWallpaperActivity.this.saveOutput(b2);
                }
            };
            // Saving runs as a second background job, and b2 is final so the runnable can use it.
            Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save, this.mHandler);
        }
    }

    /**
     * Always recycles the cropped bitmap and finishes, even when there is no save URI or writing
     * fails.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (this.mSaveUri != null) {
            Bitmap newBitmap;
            // App.singleStatus picks whether the bitmap goes through
            // WallpaperUtil.AutoClipSingleBitmap before it is written.
            if (App.singleStatus) {
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            } else {
                newBitmap = croppedImage;
            }
            OutputStream outputStream = null;
            try {
                outputStream = this.mContentResolver.openOutputStream(this.mSaveUri);
                if (outputStream != null) {
                    // Quality 100 is passed to compress in every format.
                    newBitmap.compress(this.mOutputFormat, 100, outputStream);
                }
                Bundle extras = new Bundle();
                // The result intent's action is the save URI's string, and the result is set even
                // if no stream was opened. An IOException skips it and is only logged.
                setResult(-1, new Intent(this.mSaveUri.toString()).putExtras(extras));
            } catch (IOException ex) {
                Log.e("CropImage", "Cannot open file: " + this.mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }
        }
        croppedImage.recycle();
        finish();
    }
}
