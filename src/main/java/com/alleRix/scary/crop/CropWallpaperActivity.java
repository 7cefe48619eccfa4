/*
 * Loads an image named in the launching intent, shows it in a CropImageView with one crop
 * rectangle centred at the requested aspect ratio, and on save draws that region into a new
 * bitmap. The new bitmap may be circle-masked and resized or trimmed to a requested output size
 * before it is compressed to the output URI. Two mask views switch between single and scroll crop
 * modes. Each switch changes the aspect and output width, passes the mode to CropModeUtil and
 * rebuilds the rectangle through startFaceDetection. Saving does nothing until that rebuild has
 * set mCrop, and background jobs reach the views only through the UI-thread mHandler.
 */
package com.alleRix.scary.crop;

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

import com.alleRix.scary.App;
import com.alleRix.scary.R;
import com.alleRix.scary.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {
    private static final String TAG = "CropImage";
    public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    // These are various options can be specified in the intent.
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // only
                                                                              // used
                                                                              // with
                                                                              // mSaveUri
    private Uri mSaveUri = null;
    /**
     * Value is a Bitmap.CompressFormat constant name such as JPEG or PNG, passed to valueOf, and
     * read only when an output URI is present.
     */
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    /**
     * Set when the intent carries any string under circleCrop; saving then clears everything
     * outside a circle and uses an alpha-capable bitmap.
     */
    private boolean mCircleCrop = false;
    /**
     * Source image: a string starting with content is opened as a URI through the content
     * resolver, anything else is decoded as a file path.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Created during field initialisation on the UI thread, so Runnables posted to it run there;
     * background jobs use it for every view change.
     */
    private final Handler mHandler = new Handler();

    /**
     * Passed to Util.transform when the crop is resized to the output size; the scaleUpIfNeeded
     * extra sets it and it defaults to true.
     */
    private boolean mScaleUp = true;

    private CropImageView mImageView;
    private ContentResolver mContentResolver;

    private Bitmap mBitmap;
    /**
     * The one highlight rectangle picked once the default crop is built; it is null until then,
     * and save is ignored while it is.
     */
    HighlightView mCrop;

    public static final String EXTRA_CROP_MODE = "crop_mode";

    /**
     * Only one mask is visible at a time, and the visible one is the control for switching to the
     * other mode.
     */
    private View mScrollModeMask;
    private View mSingleModeMask;

    /**
     * Protected so a subclass can retitle the screen and rewire the back button after this
     * onCreate has run.
     */
    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;

    public enum CROP_MODE {
        SINGLE, SCROLL
    }

    private String mData;
    /**
     * Requested output size in pixels; 0, the value when the extra is absent, leaves the crop at
     * its selected size.
     */
    private int mOutputX;
    private int mOutputY;
    /**
     * True resizes the crop to the output size; false cuts a centred piece of that size instead.
     */
    private boolean mScale;
    /**
     * Aspect ratio of the crop rectangle; if either value is 0 the rectangle takes the image's own
     * ratio and is not locked.
     */
    private int mAspectX;
    private int mAspectY;
    private String mOutputFormatString;
    private CROP_MODE mCropMode;

    /**
     * Set on the first save tap and never cleared, since every save path ends by finishing the
     * activity.
     */
    boolean mSaving;
    boolean mWaitingToPick; // Whether we are waiting for the user to pick a face.

    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";

    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;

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
            // Any non-null value turns circle cropping on; the 1:1 set here is only a default that
            // the aspect extras below replace when present.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);

            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            }

            mData = extras.getString(EXTRA_DATA);
            // A content URI has to be opened as a stream; a FileNotFoundException leaves mBitmap
            // null, which ends the activity below.
            if (mData.startsWith("content")) {

                try {
                    InputStream input = getContentResolver().openInputStream(Uri.parse(mData));
                    mBitmap = BitmapFactory.decodeStream(input);
                    Util.closeSilently(input);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                mBitmap = BitmapFactory.decodeFile(mData);
            }

            // Using the current value as the default keeps circle crop's 1:1 when no aspect extras
            // were given; otherwise both stay 0.
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // The mode arrives as a serialized enum value; if it is absent, SCROLL is used.
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) {
                mCropMode = CROP_MODE.SCROLL;
            }

            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Reached for a failed decode and also when the intent had no extras at all.
        if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
        } else {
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
            // In SINGLE the scroll mask is shown so that tapping it moves to SCROLL, and in SCROLL
            // the single mask is shown for the reverse.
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

                    // Double the crop width when switching from SINGLE to SCROLL
                    if (mCropMode == CROP_MODE.SINGLE) {
                        // Example: a 9:8 aspect with output width 480 becomes 18:8 and 960, so the
                        // crop covers twice the width at the same height.
                        mAspectX *= 2;
                        mOutputX *= 2;
                        mCropMode = CROP_MODE.SCROLL;
                        CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                    }

                    // Rebuilds the default rectangle on every tap, even when the mode was already
                    // this one, discarding the user's adjustments.
                    startFaceDetection();
                }
            });

            mSingleModeMask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mScrollModeMask.setVisibility(View.VISIBLE);
                    mSingleModeMask.setVisibility(View.GONE);

                    // Halve the crop width when switching from SCROLL to SINGLE
                    if (mCropMode == CROP_MODE.SCROLL) {
                        // An odd aspect doubles its height instead, so 3:1 becomes 3:2. The output
                        // width is halved with integer division.
                        if (mAspectX % 2 == 0) {
                            // Even example: 18:8 becomes 9:8. The odd case still gives a round
                            // trip: 3:1 turns into 3:2 here and back into 6:2, again 3:1, on
                            // return to SCROLL, while an output width of 481 ends at 480.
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

            // Builds the first rectangle for the starting mode.
            startFaceDetection();           
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void startFaceDetection() {
        // Does nothing once the activity is finishing, so no job starts on a closing screen.
        if (isFinishing()) {
            return;
        }

        // Resets the view's base matrix to fit the bitmap before the background job reads the
        // image matrix.
        mImageView.setImageBitmapResetBase(mBitmap, true);
        // Util.startBackgroundJob runs the Runnable off the UI thread behind a progress message;
        // all view work inside is posted back through mHandler.
        Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    @Override
                    public void run() {
                        // The latch holds the background thread until the posted UI step finishes,
                        // so mRunFaceDetection reads the image matrix only after any centring.
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // b is the mBitmap captured just before posting; it is swapped in,
                                // and the replaced bitmap recycled, only if the field changed in
                                // between.
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                // At scale 1, meaning no zoom, the image is centred on both axes.
                                if (mImageView.getScale() == 1F) {
                                    mImageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            // Rethrown unchecked because Runnable.run cannot throw a checked
                            // exception.
                            throw new RuntimeException(e);
                        }

                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }

    // Create a default HighlightView centred on the picture with the requested aspect ratio.
    Runnable mRunFaceDetection = new Runnable() {
        // Captured in run on the calling thread and then used by makeDefault on the UI thread.
        Matrix mImageMatrix;

        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);

            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // With a 0 in either aspect value the ratio equals the image's own, so the rectangle
            // covers the whole image.
            float aspectScale = (mAspectX != 0 && mAspectY != 0) ? (float) mAspectX / mAspectY
                    : (float) width / height;
            float originalScale = (float) width / height;

            int cropWidth, cropHeight;
            // Both branches apply the same rule: if the image is narrower than the target ratio
            // use full width and derive height, otherwise full height and derive width. Example:
            // 1000x500 at 9:8 has ratio 2.0 against 1.125, so height is 500, width is
            // (int)(500*1.125)=562, x is 219 and y is 0.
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
            // The last argument locks the rectangle to the ratio only when both aspect values are
            // non-zero.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX != 0 && mAspectY != 0);
            // Clears earlier highlights before adding, since run picks mCrop only when the view
            // then holds exactly one.
            mImageView.remove();
            mImageView.add(hv);
        }

        @Override
        public void run() {
            // Read after the latch in startFaceDetection, so the centring step has already changed
            // the matrix.
            mImageMatrix = mImageView.getImageMatrix();
            // Building and focusing the highlight are view changes, so they are posted to the UI
            // thread.
            mHandler.post(new Runnable() {
                @Override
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

    private void onSaveClicked() {
        // Ignores a second tap while the first save is still running.
        if (mSaving)
            return;
        if (mCrop == null)
            return;

        mSaving = true;

        // Used below as the source rectangle on mBitmap, so its coordinates are bitmap pixels.
        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        {
            // Source and destination rectangles are the same size, so the region is copied at 1:1.
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        if (mCircleCrop) {
            // Bitmaps are inherently rectangular but we want to return
            // something that's basically a circle. So we fill in the
            // area around the circle with alpha. Note the all important
            // PorterDuff.Mode.CLEAR.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The radius is half the width; with the 1:1 circle-crop default the crop is square
            // and the circle touches all four edges.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        /*
         * If the output is required to a specific size, the image is either
         * scaled to it or a centred piece of that size is cut out.
         */
        if (mOutputX != 0 && mOutputY != 0) {
            // Both branches run only when both output sizes are non-zero.
            if (mScale) {
                /*
                 * Scale the cropped image to match the requested size
                 */
                Bitmap old = croppedImage;
                Matrix m = new Matrix();

                // Util.transform fits the crop to mOutputX by mOutputY subject to mScaleUp; the
                // old bitmap is recycled only if a different one came back.
                croppedImage = Util.transform(m, croppedImage, mOutputX, mOutputY, mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {
                /*
                 * Don't scale the cropped image, so return the largest possible
                 * piece of it, centered on the cropping rectangle.
                 */
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // Example: a 600x400 crop into 480x480 gives dx 60 and dy -40, so the source is
                // inset 60 at each side and the destination 40 at top and bottom, both 480x400;
                // the bands left untouched keep the new bitmap's initial pixels.
                int dx = (srcRect.width() - dstRect.width()) / 2;
                int dy = (srcRect.height() - dstRect.height()) / 2;
                srcRect.inset(Math.max(0, dx), Math.max(0, dy));
                dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

                canvas.drawBitmap(mBitmap, srcRect, dstRect, null);

                // The RGB_565 bitmap b replaces the crop, so even a circle crop loses its alpha on
                // this path.
                croppedImage.recycle(); // Release the memory
                croppedImage = b;
            }
        }

        // Final copy so the background Runnable can reach the bitmap.
        final Bitmap b = croppedImage;
        Runnable save = new Runnable() {
            @Override
            public void run() {
                saveOutput(b);
            }
        };
        // Compression and writing run off the UI thread behind the saving_image message.
        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save, mHandler);
    }

    private void saveOutput(Bitmap croppedImage) {
        // With no output URI nothing is written and no result is set, so the caller gets the
        // activity's default cancelled result.
        if (mSaveUri != null) {
            Bitmap newBitmap;
            // App.singleStatus decides whether WallpaperUtil.AutoClipSingleBitmap processes the
            // crop before writing; otherwise the crop is written unchanged.
            if (App.singleStatus) {
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            } else {
                newBitmap = croppedImage;
            }

            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100 matters only for lossy formats; if the resolver returns a null
                    // stream nothing is written, yet the OK result below is still set.
                    newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                // On an open failure the activity closes without setting a result.
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
                croppedImage.recycle();
                finish();
                return;
            } finally {
                Util.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            // The result Intent's action is the output URI string and its extras bundle is empty.
            setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
        }
        // Runs on both the write and no-URI paths, just before the activity finishes.
        croppedImage.recycle();
        finish();
    }

    /**
     * The lifecycle overrides below only delegate to MonitoredActivity.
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
