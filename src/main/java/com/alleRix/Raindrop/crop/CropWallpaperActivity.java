/*
 * Lets the user crop an image, given in the launching intent as a content URI or a file path, and
 * writes the crop to an output URI. onCreate reads the aspect ratio, output size, scale flags and
 * crop mode from the extras, decodes the bitmap and wires the discard, save and mode-mask buttons.
 * startFaceDetection shows the bitmap and then, inside a job passed to Util.startBackgroundJob,
 * hands work back to the main thread through mHandler and runs mRunFaceDetection, which builds a
 * centered HighlightView that becomes mCrop. onSaveClicked draws that rectangle into a new bitmap,
 * optionally clears the area outside a circle, and scales or pads the result to the output size;
 * saveOutput then compresses it in a second job and finishes the activity. The two masks switch
 * between single and scroll modes by halving or doubling the horizontal aspect and the output
 * width.
 */
package com.alleRix.Raindrop.crop;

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

import com.alleRix.Raindrop.App;
import com.alleRix.Raindrop.R;
import com.alleRix.Raindrop.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {

    private static final String TAG = "CropImage";

    private ContentResolver mContentResolver;
    private Bitmap mBitmap;
    private String mData;
    /**
     * Becomes SCROLL when the intent carries no mode; each mode switch through a mask updates it
     * and stores it through CropModeUtil.
     */
    private CROP_MODE mCropMode;
    /**
     * Read from the "scale" extra, default true; it only matters when both output sizes are
     * nonzero.
     */
    private boolean mScale;
    private View mSingleModeMask;
    private View mScrollModeMask;

    /** The View containing the image that shows HighlightViews */
    private CropImageView mImageView;
    /**
     * Read from "scaleUpIfNeeded", default true, and passed to Util.transform as its last
     * argument.
     */
    private boolean mScaleUp = true;
    /**
     * When either aspect value is 0, makeDefault uses the image's own aspect and passes false as
     * the last setup argument.
     */
    private int mAspectX;
    private int mAspectY;
    /**
     * Output size in pixels; onSaveClicked applies it only when both mOutputX and mOutputY are
     * nonzero.
     */
    private int mOutputX;
    private int mOutputY;

    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_CROP_MODE = "crop_mode";
    public static final String ACTION = "crop.wallpaper.CROPIMAGE";

    // These are various options can be specified in the intent.
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // only
                                                                              // used
                                                                              // with
                                                                              // mSaveUri
    private String mOutputFormatString;

    /**
     * Taken from MediaStore.EXTRA_OUTPUT; when null, saveOutput writes nothing and sets no result.
     */
    private Uri mSaveUri = null;

    private boolean mCircleCrop = false;
    /**
     * Created while the activity is constructed, so its posts run on the main thread; both
     * background jobs use it to touch the views.
     */
    private final Handler mHandler = new Handler();

    protected ImageButton mBackImageBtn;

    protected TextView mTitleText;

    /**
     * For the same height, a SCROLL crop is twice as wide as a SINGLE crop, as the mask handlers
     * below show.
     */
    public enum CROP_MODE{
        SINGLE,
        SCROLL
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
            // Any non-null "circleCrop" string turns circle crop on; the 1:1 aspect set here is
            // then replaced by the aspectX and aspectY extras read below.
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
            // A value starting with "content" is opened through the content resolver; anything
            // else is decoded as a file path. A missing stream or undecodable data leaves mBitmap
            // null.
            if(mData.startsWith("content")){
				InputStream in = null;
				try {
					in = getContentResolver().openInputStream(Uri.parse(mData));
					mBitmap = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					Util.closeSilently(in);
				}
            }else{
            	mBitmap = BitmapFactory.decodeFile(mData);
            }

            // Bundle.getInt gives 0 for absent keys, which leaves the aspect or output size
            // unconstrained.
            mAspectX = extras.getInt(EXTRA_ASPECT_X);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y);
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // The mode travels as a serialized enum, so it is read with get and cast.
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if(mCropMode == null){
                mCropMode = CROP_MODE.SCROLL;
            }
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Reached with no bitmap when extras were missing or decoding failed; returning here skips
        // the listeners and the first detection run.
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
        
        mSingleModeMask = findViewById(R.id.mask_single_mode);
        mScrollModeMask = findViewById(R.id.mask_scroll_mode);
        
        // The visible mask is the control for switching to the other mode, so SINGLE shows the
        // scroll mask and SCROLL shows the single mask.
        switch(mCropMode){
            case SINGLE:
            	mScrollModeMask.setVisibility(View.VISIBLE);
            	mSingleModeMask.setVisibility(View.GONE);
                break;
            case SCROLL:
                mScrollModeMask.setVisibility(View.GONE);
            	mSingleModeMask.setVisibility(View.VISIBLE);
                break;
        }

        // Switching to scroll from SINGLE doubles the horizontal aspect and output width, e.g.
        // 9:16 with 1080 wide becomes 18:16 with 2160. startFaceDetection runs either way to
        // rebuild the highlight for the current aspect.
        mScrollModeMask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mScrollModeMask.setVisibility(View.GONE);
                mSingleModeMask.setVisibility(View.VISIBLE);
                
                if(mCropMode == CROP_MODE.SINGLE){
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

                if(mCropMode == CROP_MODE.SCROLL){
                    // An odd aspect doubles its height instead, e.g. 9:4 becomes 9:8. Integer halving still
                    // drops one from an odd output width.
                    if (mAspectX % 2 == 0) {
                        // e.g. 18:16 returns to 9:16, and an output width of 2160 returns to 1080
                        // below.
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
        
        // First run, which builds the initial crop highlight for the mode read from the intent.
        startFaceDetection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns at once when finishing, for example after a failed load. Otherwise it resets the
     * view to mBitmap and, inside the job, waits on a latch until the posted main-thread step has
     * run before mRunFaceDetection reads the image matrix and posts makeDefault.
     */
    private void startFaceDetection() {

        if (isFinishing()) {
            return;
        }
        mImageView.setImageBitmapResetBase(mBitmap, true);

        Util.startBackgroundJob(this, null,
                getResources().getString(R.string.running_face_detection), new Runnable() {
                    // Runnable for running face detection in another thread
                    public void run() {
                        CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // b is read from mBitmap just before posting, so this swap runs
                                // only if mBitmap was reassigned between that read and the posted
                                // run.
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                // Centers the image only while it is unzoomed, at a scale of
                                // exactly 1.
                                if (mImageView.getScale() == 1F) {
                                    mImageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            // Blocks the job until the main thread has counted down; an interrupt
                            // is rethrown unchecked.
                            latch.await();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }

    /**
     * mSaving ignores repeated taps and is not cleared here, since saveOutput ends the activity;
     * mCrop is null until mRunFaceDetection's posted step has set it.
     */
    private void onSaveClicked() {
        // TODO this code needs to change to use the decode/crop/encode single
        // step api so that we don't require that the whole (possibly large)
        // Bitmap be in memory.
        if (mSaving || mCrop == null) {
            return;
        }
        mSaving = true;

        // The rectangle serves as the source rectangle on mBitmap, so its width and height size
        // the new bitmap.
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
            // OK, so what's all this about?
            // Bitmaps are inherently rectangular but we want to return
            // something that's basically a circle. So we fill in the
            // area around the circle with alpha. Note the all important
            // PortDuff.Mode.CLEAR.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The radius comes from the width alone, so with a square crop the circle touches all
            // four edges.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            // The DIFFERENCE clip limits drawing to outside the circle, and CLEAR makes those
            // pixels fully transparent.
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        /* If the output is required to a specific size then scale or fill */
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                /* Scale the image to the required dimensions */
                Bitmap old = croppedImage;
                // Util.transform may return the same bitmap, so the old one is recycled only when
                // a new object came back.
                croppedImage = Util.transform(new Matrix(), croppedImage, mOutputX, mOutputY,
                        mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                /*
                 * Don't scale the image crop it to the size requested. Create
                 * an new image with the cropped image in the center and the
                 * extra space filled.
                 */

                // Don't scale the image but instead fill it so it's the
                // required dimension
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // e.g. crop 1200x800 into 1080x1920: dx = 60 and dy = -560, so the source is inset
                // to its middle 1080x800 and the destination to a 1080x800 band inset 560 from top
                // and bottom; the rest of b stays as created.
                int dx = (srcRect.width() - dstRect.width()) / 2;
                int dy = (srcRect.height() - dstRect.height()) / 2;

                /*
                 * If the srcRect is too big, use the center part of it.
                 */
                srcRect.inset(Math.max(0, dx), Math.max(0, dy));

                /*
                 * If the dstRect is too big, use the center part of it.
                 */
                dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

                /* Draw the cropped bitmap in the center */
                canvas.drawBitmap(mBitmap, srcRect, dstRect, null);

                /* Set the cropped bitmap as the new bitmap */
                croppedImage.recycle();
                croppedImage = b;
            }
        }
        final Bitmap b = croppedImage;
        final Runnable save = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };

        // Compression and writing run through this job; saveOutput finishes the activity when it
        // is done.
        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save,
                mHandler);

    }

    /**
     * When App.singleStatus is set, the bitmap passes through WallpaperUtil.AutoClipSingleBitmap
     * before compression at quality 100. RESULT_OK, with an intent whose action is the save URI
     * string, is set only when compress returned true; otherwise the activity's default result
     * stays.
     */
    private void saveOutput(Bitmap croppedImage) {

        if (mSaveUri != null) {
            //自动裁剪bitmap
            Bitmap newBitmap = croppedImage;
            if (App.singleStatus) {
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
            }
            OutputStream outputStream = null;
            boolean saved = false;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    saved = newBitmap.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                // TODO: report error to caller
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            if (saved) {
                setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
            }
        }
        // Runs whether or not saving succeeded, and also when there was no save URI.
        croppedImage.recycle();
        finish();
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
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

    /**
     * Set once by onSaveClicked before the crop is built.
     */
    boolean mSaving; // Whether the "save" button is already clicked

    boolean mWaitingToPick; // Whether we are wait the user to pick a face.

    /**
     * The crop box that onSaveClicked reads; it is assigned on the main thread after makeDefault.
     */
    HighlightView mCrop;

    public static final int CROP_MSG_INTERNAL = 100; // An inner message number

    public static final int CROP_MSG = 10;

    /**
     * Builds one default crop highlight, centered and as large as the aspect allows inside the
     * image.
     */
    Runnable mRunFaceDetection = new Runnable() {
        // Captured in run before the post, then used by makeDefault for HighlightView.setup.
        Matrix mImageMatrix;

        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // Both branches pick the same way: an image at least as wide as the target keeps full
            // height, otherwise full width. e.g. 1920x1080 with 9:16: imgAspect 1.78 is at least
            // 0.5625, so the crop is 1080 high and (int) 607.5 = 607 wide, at x = 656, y = 0.
            float imgAspect = (float) width / (float) height;
            float aspect = (mAspectX != 0 && mAspectY != 0)
                    ? (float) mAspectX / (float) mAspectY : imgAspect;

            int cropWidth, cropHeight;

            if (width > height) {
                if (imgAspect < aspect) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / aspect);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * aspect);
                }
            } else {
                if (imgAspect < aspect) {
                    cropWidth = width;
                    cropHeight = (int) (cropWidth / aspect);
                } else {
                    cropHeight = height;
                    cropWidth = (int) (cropHeight * aspect);
                }
            }

            // The code below ensure the the crop area is centered
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            // The last argument is true only when both aspect values are nonzero.
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX != 0 && mAspectY != 0);
            mImageView.remove();
            mImageView.add(hv);
        }

        public void run() {
            mImageMatrix = mImageView.getImageMatrix();
            
            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();
                    mImageView.invalidate();
                    // mCrop is taken only when exactly one highlight exists, and it gets focus.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };
    
}
