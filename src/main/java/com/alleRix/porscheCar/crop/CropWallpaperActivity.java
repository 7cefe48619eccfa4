/*
 * Loads a bitmap named by the "data" extra, either a content URI or a file path, and shows it in a
 * crop view with one highlight rectangle fitted to the requested aspect. The user can toggle
 * between single and scroll mode, which rescales the aspect and output width, persists the mode
 * and rebuilds the highlight. Setup runs in order: onCreate, then startFaceDetection, whose
 * background job waits for a UI-thread reset of the image and then runs mRunFaceDetection, which
 * posts makeDefault back to the UI thread. That last step sets mCrop, and onSaveClicked does
 * nothing until it is set. Save crops and optionally resizes on the UI thread, then compresses to
 * the "output" URI in a background job and finishes.
 */
package com.alleRix.porscheCar.crop;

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

import com.alleRix.porscheCar.App;
import com.alleRix.porscheCar.R;
import com.alleRix.porscheCar.util.CropModeUtil;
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
    /**
     * Requested crop aspect. A zero in either value means free aspect: the default rectangle takes
     * the image's own ratio and the highlight is not aspect-locked.
     */
    private int mAspectX;
    private int mAspectY;
    protected ImageButton mBackImageBtn;
    private Bitmap mBitmap;
    private ContentResolver mContentResolver;
    /**
     * The highlight picked out after makeDefault. It stays null until then, and onSaveClicked
     * ignores taps while it is null.
     */
    HighlightView mCrop;
    private CROP_MODE mCropMode;
    private String mData;
    private CropImageView mImageView;
    private String mOutputFormatString;
    /**
     * Target output size. A zero in either dimension makes onSaveClicked skip the resize step and
     * keep the raw crop.
     */
    private int mOutputX;
    private int mOutputY;
    private View mScrollModeMask;
    private View mSingleModeMask;
    protected TextView mTitleText;
    boolean mWaitingToPick;
    /**
     * When true the crop is scaled to the output size; when false it is centred into it at its
     * original pixel scale.
     */
    private boolean mScale;
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    private Uri mSaveUri = null;
    private boolean mCircleCrop = false;
    /**
     * Set when a save starts, so repeated taps on save do nothing. It is never cleared because
     * saveOutput always finishes the activity.
     */
    boolean mSaving = false;
    /**
     * Created with the activity on the main thread, so posted runnables run on the UI thread.
     */
    private final Handler mHandler = new Handler();
    private boolean mScaleUp = true;
    /**
     * Runs no face detection. run() reads the image matrix and posts makeDefault to the UI thread,
     * then adopts the sole highlight as mCrop.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        // Builds the largest rectangle of the requested aspect that fits in the image, centred.
        // For a 1000x600 image at 2:1, the ratio 1.667 is below 2, so the crop is 1000x500 at
        // y=50. At 1:1 the crop is 600x600 at x=200.
        private void makeDefault() {
            HighlightView hv = new HighlightView(CropWallpaperActivity.this.mImageView);
            int width = CropWallpaperActivity.this.mBitmap.getWidth();
            int height = CropWallpaperActivity.this.mBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            float aspectScale = (CropWallpaperActivity.this.mAspectX == 0 || CropWallpaperActivity.this.mAspectY == 0) ? (float) width / height : (float) CropWallpaperActivity.this.mAspectX / CropWallpaperActivity.this.mAspectY;
            float originalScale = (float) width / height;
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
            // The last argument locks the aspect only when both aspect values are nonzero.
            hv.setup(this.mImageMatrix, imageRect, cropRect, CropWallpaperActivity.this.mCircleCrop, (CropWallpaperActivity.this.mAspectX == 0 || CropWallpaperActivity.this.mAspectY == 0) ? false : true);
            CropWallpaperActivity.this.mImageView.remove();
            CropWallpaperActivity.this.mImageView.add(hv);
        }

        @Override
        public void run() {
            // Read on the background thread after the latch in startFaceDetection, so the view has
            // already been reset and centred.
            this.mImageMatrix = CropWallpaperActivity.this.mImageView.getImageMatrix();
            CropWallpaperActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeDefault();
                    CropWallpaperActivity.this.mImageView.invalidate();
                    // mCrop is taken only when exactly one highlight is present. Otherwise it
                    // keeps its earlier value.
                    if (CropWallpaperActivity.this.mImageView.mHighlightViews.size() == 1) {
                        CropWallpaperActivity.this.mCrop = CropWallpaperActivity.this.mImageView.mHighlightViews.get(0);
                        CropWallpaperActivity.this.mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    /**
     * SINGLE and SCROLL. Switching between them doubles or halves mAspectX and mOutputX.
     */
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
            // Circle crop forces 1:1. The aspect extras below use the current values as defaults,
            // so 1:1 survives unless the caller passes its own aspect.
            if (extras.getString("circleCrop") != null) {
                this.mCircleCrop = true;
                this.mAspectX = 1;
                this.mAspectY = 1;
            }
            // The output format is read only when a target URI is given. Enum valueOf throws
            // IllegalArgumentException on an unknown format name.
            this.mSaveUri = (Uri) extras.getParcelable("output");
            if (this.mSaveUri != null) {
                this.mOutputFormatString = extras.getString("outputFormat");
                if (this.mOutputFormatString != null) {
                    this.mOutputFormat = Bitmap.CompressFormat.valueOf(this.mOutputFormatString);
                }
            }
            // A value starting with "content" is opened through the resolver; anything else is
            // decoded as a file path.
            this.mData = extras.getString(EXTRA_DATA);
            if (this.mData.startsWith("content")) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(Uri.parse(this.mData));
                    try {
                        this.mBitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        Util.closeSilently(inputStream);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                this.mBitmap = BitmapFactory.decodeFile(this.mData);
            }
            this.mAspectX = extras.getInt(EXTRA_ASPECT_X, this.mAspectX);
            this.mAspectY = extras.getInt(EXTRA_ASPECT_Y, this.mAspectY);
            // These default to 0 when absent, which disables resizing on save.
            this.mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            this.mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            this.mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (this.mCropMode == null) {
                this.mCropMode = CROP_MODE.SCROLL;
            }
            this.mScale = extras.getBoolean("scale", true);
            this.mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }
        // Also reached when there are no extras at all, since nothing then loads the bitmap.
        if (this.mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        findViewById(R.id.discard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is RESULT_CANCELED.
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
        // 0 is VISIBLE and 8 is GONE. The visible mask is the control for switching to the other
        // mode, so SINGLE shows the scroll mask.
        switch (this.mCropMode) {
            case SINGLE:
                this.mScrollModeMask.setVisibility(0);
                this.mSingleModeMask.setVisibility(8);
                break;
            case SCROLL:
                this.mScrollModeMask.setVisibility(8);
                this.mSingleModeMask.setVisibility(0);
                break;
        }
        this.mScrollModeMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropWallpaperActivity.this.mScrollModeMask.setVisibility(8);
                CropWallpaperActivity.this.mSingleModeMask.setVisibility(0);
                // Going from SINGLE to SCROLL doubles the width terms. For example 9:16 with
                // output width 540 becomes 18:16 with 1080. The highlight is rebuilt even when the
                // mode is already SCROLL.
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
                CropWallpaperActivity.this.mScrollModeMask.setVisibility(0);
                CropWallpaperActivity.this.mSingleModeMask.setVisibility(8);
                // An odd aspect doubles its height instead, so 5:2 becomes 5:4. Integer halving still
                // rounds an odd output width down.
                if (CropWallpaperActivity.this.mCropMode == CROP_MODE.SCROLL) {
                    // An even aspect width is halved, so 18:16 becomes 9:16 and output width 1080
                    // becomes 540.
                    if (CropWallpaperActivity.this.mAspectX % 2 == 0) {
                        CropWallpaperActivity.this.mAspectX = CropWallpaperActivity.this.mAspectX / 2;
                    } else {
                        CropWallpaperActivity.this.mAspectY = CropWallpaperActivity.this.mAspectY * 2;
                    }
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

    /**
     * Resets the image on the UI thread, then runs a background job that syncs with the UI thread
     * before building the default highlight. It is skipped while the activity is finishing.
     */
    private void startFaceDetection() {
        if (!isFinishing()) {
            this.mImageView.setImageBitmapResetBase(this.mBitmap, true);
            Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection), new Runnable() {
                @Override
                public void run() {
                    // Makes the background job wait until the UI-thread reset and centring below
                    // have run, so mRunFaceDetection reads the final image matrix.
                    CountDownLatch latch = new CountDownLatch(1);
                    final Bitmap b = CropWallpaperActivity.this.mBitmap;
                    CropWallpaperActivity.this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // b is copied from mBitmap just above, so the swap runs only if
                            // mBitmap was replaced in between.
                            if (b != CropWallpaperActivity.this.mBitmap && b != null) {
                                CropWallpaperActivity.this.mImageView.setImageBitmapResetBase(b, true);
                                CropWallpaperActivity.this.mBitmap.recycle();
                                CropWallpaperActivity.this.mBitmap = b;
                            }
                            if (CropWallpaperActivity.this.mImageView.getScale() == 1.0f) {
                                CropWallpaperActivity.this.mImageView.center(true, true);
                            }
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        // Interruption is rethrown unchecked, since run() cannot throw checked
                        // exceptions.
                        throw new RuntimeException(e);
                    }
                    CropWallpaperActivity.this.mRunFaceDetection.run();
                }
            }, this.mHandler);
        }
    }

    /**
     * Copies the highlighted region 1:1 into a new bitmap, then either scales it to the output
     * size or centres it within it. The compression and write are handed to a background job.
     */
    private void onSaveClicked() {
        final Bitmap b;
        if (!this.mSaving && this.mCrop != null) {
            this.mSaving = true;
            Rect r = this.mCrop.getCropRect();
            int width = r.width();
            int height = r.height();
            Bitmap croppedImage;
            // ARGB_8888 keeps an alpha channel so the area outside the circle can be transparent;
            // RGB_565 has none.
            if (this.mCircleCrop) {
                croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else {
                croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(this.mBitmap, r, dstRect, null);
            if (this.mCircleCrop) {
                Canvas c = new Canvas(croppedImage);
                Path p = new Path();
                // Clears every pixel outside a circle of radius width/2 centred in the crop.
                p.addCircle(width / 2.0f, height / 2.0f, width / 2.0f, Path.Direction.CW);
                c.clipPath(p, Region.Op.DIFFERENCE);
                c.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            if (this.mOutputX != 0 && this.mOutputY != 0) {
                if (this.mScale) {
                    Bitmap old = croppedImage;
                    // The transform may return the same bitmap, so the old one is recycled only
                    // when a new one was made.
                    croppedImage = Util.transform(new Matrix(), croppedImage, this.mOutputX, this.mOutputY, this.mScaleUp);
                    b = croppedImage;
                    if (old != croppedImage) {
                        old.recycle();
                    }
                } else {
                    Bitmap b2 = Bitmap.createBitmap(this.mOutputX, this.mOutputY, Bitmap.Config.RGB_565);
                    Canvas canvas2 = new Canvas(b2);
                    Rect srcRect = this.mCrop.getCropRect();
                    Rect dstRect2 = new Rect(0, 0, this.mOutputX, this.mOutputY);
                    // Centres the crop against the output. Crop 1200x800 into 1080x1920 gives
                    // dx=60 and dy=-560. The source shrinks to 1080x800 and the destination to a
                    // 1080x800 band starting at y=560, so there is no scaling and the rest stays
                    // unpainted.
                    int dx = (srcRect.width() - dstRect2.width()) / 2;
                    int dy = (srcRect.height() - dstRect2.height()) / 2;
                    srcRect.inset(Math.max(0, dx), Math.max(0, dy));
                    dstRect2.inset(Math.max(0, -dx), Math.max(0, -dy));
                    canvas2.drawBitmap(this.mBitmap, srcRect, dstRect2, null);
                    croppedImage.recycle();
                    b = b2;
                }
            } else {
                b = croppedImage;
            }
            Runnable save = new Runnable() {
                @Override
                public void run() {
                    CropWallpaperActivity.this.saveOutput(b);
                }
            };
            // Shows the saving message while saveOutput runs off the UI thread.
            Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save, this.mHandler);
        }
    }

    /**
     * Writes the bitmap at quality 100 in the chosen format. When App.singleStatus is set it first
     * passes through WallpaperUtil.AutoClipSingleBitmap. Whatever happens, the input bitmap is
     * recycled and the activity finishes, even when there is no save URI.
     */
    private void saveOutput(Bitmap croppedImage) {
        Bitmap newBitmap;
        if (this.mSaveUri != null) {
            if (App.singleStatus) {
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            } else {
                newBitmap = croppedImage;
            }
            OutputStream outputStream = null;
            try {
                outputStream = this.mContentResolver.openOutputStream(this.mSaveUri);
                if (outputStream != null) {
                    // A null stream writes nothing, but the result below is still set.
                    newBitmap.compress(this.mOutputFormat, 100, outputStream);
                }
                Bundle extras = new Bundle();
                // -1 is RESULT_OK. The reply intent's action is the save URI string. On
                // IOException no result is set here, so the caller gets the default
                // RESULT_CANCELED.
                setResult(-1, new Intent(this.mSaveUri.toString()).putExtras(extras));
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + this.mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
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
}
