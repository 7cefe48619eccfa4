/*
 * Lets the user pick a rectangular or circular region of an image named in the intent extras, and
 * writes that region to an output URI. onCreate loads the bitmap from a content URI or a file
 * path, reads the aspect, output size, format and crop mode, and wires the discard, save and mode
 * buttons. startFaceDetection shows the bitmap and, through a background job and the handler,
 * builds one centred HighlightView sized to the aspect ratio. onSaveClicked copies the highlighted
 * region and may scale it or pad it to the output size. saveOutput then compresses it to the URI
 * and finishes the activity.
 */
package com.alleRix.images3D.crop;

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

import com.alleRix.images3D.App;
import com.alleRix.images3D.R;
import com.alleRix.images3D.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {
    private static final String TAG = "CropImage";

    public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    
    /**
     * Replaced only when an output URI comes with an outputFormat extra naming a
     * Bitmap.CompressFormat constant.
     */
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    
    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;
    
    private Uri mSaveUri = null;
    
    /**
     * True when any circleCrop string extra is present. The saved bitmap then keeps alpha, and
     * everything outside the circle is cleared.
     */
    private boolean mCircleCrop = false;
    
    public static final String EXTRA_DATA = "data";
    
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    
    public static final String EXTRA_CROP_MODE = "crop_mode";
    
    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;
    
    private final Handler mHandler = new Handler();
    
    public enum CROP_MODE {
    	SINGLE,
    	SCROLL
    }
    
    private Bitmap mBitmap;
    /**
     * Source location from the data extra. A value starting with content is opened through the
     * ContentResolver; anything else is decoded as a file path.
     */
    private String mData;
    
    /**
     * When both output sizes are set, this chooses between scaling the crop to outputX by outputY
     * and centring it unscaled on a canvas of that size. mScaleUp is passed on to Util.transform.
     */
    private boolean mScale;
    private boolean mScaleUp = true;

    /**
     * Zero in either means no fixed ratio. makeDefault then uses the image's own ratio, and the
     * highlight is not locked to an aspect.
     */
    private int mAspectX;
    private int mAspectY;
    
    /**
     * Zero in either leaves the saved crop at its selected pixel size.
     */
    private int mOutputX;
    private int mOutputY;

    boolean mWaitingToPick;
    boolean mSaving;        // Whether the "save" button is already clicked.

    private CropImageView mImageView;
    private ContentResolver mContentResolver;
    
    private View mSingleModeMask, mScrollModeMask;
    
    /**
     * Defaults to SCROLL when the extra is absent. Switching modes rewrites mAspectX, mAspectY and
     * mOutputX in place.
     */
    private CROP_MODE mCropMode;
    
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
            // Any string here forces 1:1. Aspect extras read further down still override it,
            // because the current values serve as their defaults.
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            
            if (mSaveUri != null) {
            	// The format is read only when there is somewhere to save. valueOf throws
            	// IllegalArgumentException for a name that is not a CompressFormat constant.
            	String outputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
            	if (outputFormatString != null) {
            		mOutputFormat = Bitmap.CompressFormat.valueOf(outputFormatString);
            	}
            }
            
            mData = extras.getString(EXTRA_DATA);
            if (mData.startsWith("content")) {
    			InputStream in = null;
    			try {
    				in = getContentResolver().openInputStream(Uri.parse(mData));
    				mBitmap = BitmapFactory.decodeStream(in);
    			} catch (FileNotFoundException e) {
    				// A missing content item leaves mBitmap null, which ends the activity below.
    				e.printStackTrace();
    			} finally {
    				if (in != null) {
    					try {
    						in.close();
    					} catch (IOException ignored) {
    					}
    				}
    			}
    		} else {
    			mBitmap = BitmapFactory.decodeFile(mData);
    		}
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            // getInt returns 0 when these are missing, which turns off resizing in onSaveClicked.
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null)
            	mCropMode = CROP_MODE.SCROLL;
            mScale = extras.getBoolean("scale", true);
            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }
        
        // Also reached when there were no extras at all, since mBitmap is then never set.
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
        
        // Each mask covers the button for the mode in use, so the visible one switches to the
        // other mode. In SINGLE mode, the scroll mask is the one shown.
        switch (mCropMode) {
		case SINGLE:
			mScrollModeMask.setVisibility(View.VISIBLE);
			mSingleModeMask.setVisibility(View.GONE);
			break;

		case SCROLL:
			mScrollModeMask.setVisibility(View.GONE);
			mSingleModeMask.setVisibility(View.VISIBLE);
			break;
			
		default:
			break;
		}
        
        mScrollModeMask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mScrollModeMask.setVisibility(View.GONE);
				mSingleModeMask.setVisibility(View.VISIBLE);
				
				if (mCropMode == CROP_MODE.SINGLE) {
					
					// Scroll mode makes the crop twice as wide: aspect 1:1 with outputX 480
					// becomes 2:1 with 960. Going back halves these with integer division, so an
					// odd output width loses one, e.g. 3 becomes 1 and then 2.
					mAspectX *= 2;
					mOutputX *= 2;
					
					mCropMode = CROP_MODE.SCROLL;
					
					CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
				}
				
				// Rebuilds the highlight for the current aspect even when the mode did not change.
				startFaceDetection();
			}
		});
        
        mSingleModeMask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mScrollModeMask.setVisibility(View.VISIBLE);
				mSingleModeMask.setVisibility(View.GONE);
				
				if (mCropMode == CROP_MODE.SCROLL) {
					
					// An even width halves directly, so 2:1 goes back to 1:1. An odd one doubles
					// the height instead, so 3:1 becomes 3:2, the same ratio halved.
					if (mAspectX % 2 == 0) {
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
        
        startFaceDetection();
    }
    
    /**
     * Only delegates, so a recreated activity rebuilds all crop state from its intent in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    /**
     * Does nothing once the activity is finishing, for example after a failed load.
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
                // The latch makes this runnable wait until the posted block has run on the
                // handler's thread. The view's bitmap and centring are then settled before
                // mRunFaceDetection reads the image matrix.
                final CountDownLatch latch = new CountDownLatch(1);
                final Bitmap b = mBitmap;
                mHandler.post(new Runnable() {
                    public void run() {
                        // b was taken from mBitmap just before posting, so the swap happens only
                        // if mBitmap was replaced in between. The old bitmap is recycled after the
                        // view holds the new one.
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
                    throw new RuntimeException(e);
                }
                mRunFaceDetection.run();
            }
        }, mHandler);
    
    }
    
    /**
     * Places one default crop highlight. run reads the image matrix on the calling thread and
     * posts the building of the highlight to the handler.
     */
    Runnable mRunFaceDetection = new Runnable() {
    	
    	Matrix mImageMatrix;
        void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();
            
            Rect imageRect = new Rect(0, 0, width, height);
            
            int cropWidth;
            int cropHeight;
            
            // Picks the largest centred rectangle of the target ratio inside the image. For
            // 1000x800 at 2:1, 1.25 is below 2, so the crop spans the full width: 1000x500 at y
            // 150. At 1:1 it spans the full height instead: 800x800 at x 100.
            float aspect = (mAspectX != 0 && mAspectY != 0)
                    ? (float) mAspectX / (float) mAspectY : (float) width / (float) height;
            float scaleAspect = (float) width / (float) height;
            boolean scaleBySize = false;
            
            if (width > height) {
            	if (scaleAspect < aspect) {
            		scaleBySize = true;
            	}
            } else {
            	if (scaleAspect < aspect) {
            		scaleBySize = true;
            	}
            }
            
            
            if (scaleBySize) {
            	cropWidth = width;
            	cropHeight = (int) (cropWidth / aspect);
            } else {
            	cropHeight = height;
            	cropWidth = (int) (height * aspect);
            }
            
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            
            // The last argument locks the highlight to the ratio only when both aspect values are
            // set.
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
                    // mCrop is assigned only when the view holds exactly one highlight.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    private void onSaveClicked() {
        // Ignores taps while a save is under way, and before the default highlight exists.
        if (mSaving) return;
        if (mCrop == null) {
            return;
        }

        mSaving = true;

        Rect r = mCrop.getCropRect();

        int width = r.width();
        int height = r.height();
        // RGB_565 has no alpha channel, so circular crops use ARGB_8888 to keep the cleared
        // corners transparent.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
        		mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(croppedImage);
        Rect dstRect = new Rect(0, 0, width, height);
        canvas.drawBitmap(mBitmap, r, dstRect, null);
        
        if (mCircleCrop) {
            // Clear everything outside the circle.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            // The radius is half the crop width, so with a 1:1 crop the circle touches all four
            // edges.
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            // DIFFERENCE limits drawing to the area outside the circle, and CLEAR then erases
            // those pixels to transparent.
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                /* Scale the image to the required dimensions */
                Bitmap old = croppedImage;
                croppedImage = Util.transform(new Matrix(),
                        croppedImage, mOutputX, mOutputY, mScaleUp);
                // Util.transform may hand back the same bitmap, which must then stay alive.
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {

                /* Don't scale the image crop it to the size requested.
                 * Create an new image with the cropped image in the center and
                 * the extra space filled.
                 */

                // Don't scale the image but instead fill it so it's the
                // required dimension
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas1 = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect1 = new Rect(0, 0, mOutputX, mOutputY);

                // Negative offsets mean the output is the larger side. A 600x400 crop into 480x800
                // gives dx 60 and dy -200. The source loses 60 px on each side and the destination
                // 200 px at top and bottom, so 480x400 is drawn centred.
                int dx = (srcRect.width() - dstRect1.width()) / 2;
                int dy = (srcRect.height() - dstRect1.height()) / 2;

                // If the srcRect is too big, use the center part of it.
                srcRect.inset(Math.max(0, dx), Math.max(0, dy));

                // If the dstRect is too big, use the center part of it.
                dstRect1.inset(Math.max(0, -dx), Math.max(0, -dy));

                // Draw the cropped bitmap in the center
                canvas1.drawBitmap(mBitmap, srcRect, dstRect1, null);

                // Set the cropped bitmap as the new bitmap
                croppedImage.recycle();
                croppedImage = b;
            }
        }
        
        // Save the cropped image to the specified URI in the background.
        final Bitmap b = croppedImage;
        // saveOutput both writes the file and finishes the activity, so nothing runs after this
        // job on success or failure.
        Runnable save = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };

        Util.startBackgroundJob(this, null,
        		getResources().getString(R.string.saving_image),
                save, mHandler);
    }

    private void saveOutput(Bitmap croppedImage) {
        // Without an output URI, nothing is written and no result is set, though the activity
        // still finishes.
        if (mSaveUri != null) {
        	
        	Bitmap newBitmap;
        	
        	// A shared flag in App, not this activity's crop mode, decides whether the extra
        	// clipping step runs.
        	if (App.singleStatus) {
                newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
	        } else {
	        	newBitmap = croppedImage;
	        }
        	
        	OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                	// Quality 100 is the maximum; the PNG format ignores the quality value.
                	newBitmap.compress(mOutputFormat, 100, outputStream);
                	Bundle extras = new Bundle();
                	// The result intent carries the output URI as its action string, with an empty
                	// extras bundle. It is set only when the stream opened.
                	setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
                }
            } catch (IOException ex) {
                // A failed open is only logged, so the activity finishes with no result set.
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }

        }
        // Recycled even after a successful save, since its pixels have already been compressed to
        // the stream.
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
     * Highlight chosen by mRunFaceDetection. It stays null until the first one is built, and until
     * then save does nothing.
     */
    HighlightView mCrop;
}
