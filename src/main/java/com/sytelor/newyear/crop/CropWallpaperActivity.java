/*
 * Loads an image named by intent extras, lets the user place a crop box in one of two modes, and
 * writes the cropped bitmap to a URI the caller supplies. onCreate reads the extras into the
 * aspect, output-size and mode fields, decodes the bitmap, then calls startFaceDetection. That
 * starts a background job which uses a latch to wait for the handler to settle the image view;
 * mRunFaceDetection then places a centred HighlightView. Clicking a mode mask rescales the aspect
 * and output width and runs that sequence again. Save copies the crop rectangle out of mBitmap,
 * masks or resizes it as asked, and passes it to saveOutput through a second background job.
 */
package com.sytelor.newyear.crop;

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

import com.sytelor.newyear.App;
import com.sytelor.newyear.R;
import com.sytelor.newyear.util.CropModeUtil;
import com.sytelor.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {
	public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";
    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_CROP_MODE = "crop_mode";
    
	/**
	 * Neither message code is read anywhere in this class.
	 */
	public static final int CROP_MSG_INTERNAL = 100;
    public static final int CROP_MSG = 10;
    
    private static final String TAG = "CropImage";
	/**
	 * Never null once extras are present; a missing extra becomes SCROLL in onCreate.
	 */
	private CROP_MODE mCropMode;
    /**
     * An aspect of 0 on either axis means a free ratio: makeDefault then uses the image's own
     * ratio and passes false as the last argument of setup.
     */
    private int mAspectX;
    private int mAspectY;
	/**
	 * With 0 on either axis, onSaveClicked keeps the crop at its own pixel size.
	 */
	private int mOutputX;
    private int mOutputY;
	private boolean mScale;
	
    private final Handler mHandler = new Handler();
    
    /**
     * Either a content URI string, opened through the content resolver, or a plain file path.
     */
    private String mData;
    
    private CropImageView mImageView;
    private Bitmap mBitmap;
    
    private View mSingleModeMask;
    private View mScrollModeMask;
    
    /**
     * Set only when the image view holds exactly one highlight; onSaveClicked does nothing while
     * it is null.
     */
    HighlightView mCrop;
    boolean mWaitingToPick; // Whether we are wait the user to pick a face.
    boolean mSaving;  // Whether the "save" button is already clicked.
    
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    /**
     * When null, saveOutput writes nothing and sets no result.
     */
    private Uri mSaveUri = null;
    private String mOutputFormatString;
    private boolean mCircleCrop = false;
    private boolean mScaleUp = true;
    
    private ContentResolver mContentResolver;
    
    protected TextView mTitleText;
    protected ImageButton mBackImageBtn;
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		mContentResolver = getContentResolver();
		setContentView(R.layout.cropimage_change_mode);
		// The title and back button are taken from the platform ids in the layout so that
		// subclasses such as CropRectActivity can change them.
		mTitleText = (TextView) findViewById(android.R.id.title);
		mBackImageBtn = (ImageButton) findViewById(android.R.id.home);
		
		mImageView = (CropImageView) findViewById(R.id.image);
		
		Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        if (extras != null) {
            if (extras.getString("circleCrop") != null) {
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }
            mSaveUri = (Uri) extras.getParcelable("output");
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            } 

            mData = extras.getString(EXTRA_DATA);
            // Only the "content" prefix is checked; any other string is treated as a file path.
            if(mData.startsWith("content")){
            	try {
    				// FileNotFoundException is an IOException, so a missing entry leaves mBitmap
    				// null and the check below finishes the activity.
    				InputStream in = getContentResolver().openInputStream(Uri.parse(mData));
    				mBitmap = BitmapFactory.decodeStream(in);
    				if (in != null) in.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
            }else{
            	mBitmap = BitmapFactory.decodeFile(mData);
            }
            
		    // These are read after the circleCrop block; an absent key keeps its 1:1 aspect, or
		    // reads as 0 otherwise.
		    mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
		    mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
		    mOutputX = extras.getInt(EXTRA_OUTPUT_X);
		    mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
		    // The mode travels as a Serializable enum, so it is read with get and cast back.
		    mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
		    if (mCropMode == null) { // default mode
		    	mCropMode = CROP_MODE.SCROLL;
		    }
		    mScale = extras.getBoolean("scale", true);
		    mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
		}
		
		// Without extras nothing was decoded, so this branch also covers an intent with no extras.
		if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
        } else {
        	// 全屏模式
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
            
            // change mode
            mSingleModeMask = findViewById(R.id.mask_single_mode);
            mScrollModeMask = findViewById(R.id.mask_scroll_mode);
            
            // The mask that stays visible is the button for the other mode: in SINGLE the scroll
            // mask shows, in SCROLL the single mask shows.
            switch (mCropMode) {
			case SINGLE: {
				mScrollModeMask.setVisibility(View.VISIBLE);
				mSingleModeMask.setVisibility(View.GONE);
				break;
			}
			case SCROLL: {
				mScrollModeMask.setVisibility(View.GONE);
				mSingleModeMask.setVisibility(View.VISIBLE);
				break;
			}
			}
            
			mScrollModeMask.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					mScrollModeMask.setVisibility(View.GONE);
					mSingleModeMask.setVisibility(View.VISIBLE);
					
					// change the mode
					if (mCropMode == CROP_MODE.SINGLE) {
						// SCROLL is twice as wide as SINGLE: aspect 1:1 with output width 480
						// becomes 2:1 with width 960. The new mode is stored through CropModeUtil.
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
					// Undoes the doubling done by the scroll mask, so 2:1 with width 960 returns
					// to 1:1 with width 480.
					mScrollModeMask.setVisibility(View.VISIBLE);
					mSingleModeMask.setVisibility(View.GONE);
					
					// change the mode
					if (mCropMode == CROP_MODE.SCROLL) {
						// An odd aspect doubles its height instead, so 3:1 becomes 3:2 and the ratio
						// round-trips.
						if (mAspectX % 2 == 0) {
							mAspectX = mAspectX / 2;
						} else {
							mAspectY = mAspectY * 2;
						}
						mOutputX = mOutputX / 2;
						
						mCropMode = CROP_MODE.SINGLE;
						CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
					}
					// Runs even when the mode did not change, which rebuilds the crop box at its
					// default place.
					startFaceDetection();
				}
			});
            

            // Places the first crop box once all listeners are set.
            startFaceDetection();
        }
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Despite its name, this runnable only places one default crop box; it replaces any highlight
     * already in the view.
     */
    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        // Create a default HighlightView with the requested aspect ratio, centred in the picture.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);

            // Worked case for landscape: a 1000x600 image with aspect 2:1 gives ratio 2.0 against
            // an image ratio of about 1.67. A full-height box would be 1200 wide, too wide, so the
            // box becomes 1000x500 at x=0, y=50.
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // Float division, so a zero aspect yields NaN or infinity rather than an exception,
            // and the check below replaces the value.
            float imageAspectRatio = (float) mAspectX / mAspectY;
            float imageRatio = (float) width / height;
            if (mAspectX == 0 || mAspectY == 0) {
                imageAspectRatio = imageRatio;
            }
            int cropWidth = 0;
            int cropHeight = 0;
            // Both branches run the same steps. Portrait case: 600x1000 at 1:1 first tries
            // 1000x1000, then narrows to 600x600 at y=200.
            if(width > height){
            	//截图框的宽度小于图片的宽度的情况:使用图片的实际高度
            	//截图框的宽度大于图片的宽度的情况:使用图片的实际宽度
            	cropHeight = height;//计算出对应的高度
            	cropWidth = (int)(cropHeight * imageAspectRatio);
            	if(imageRatio < imageAspectRatio) {
                	cropWidth = width;
                	cropHeight = (int)(cropWidth / imageAspectRatio);
                }
            }else{
            	cropHeight = height;
            	cropWidth = (int)(cropHeight * imageAspectRatio);
            	if(imageRatio < imageAspectRatio) {
            		cropWidth = width;
            		cropHeight = (int)(cropWidth / imageAspectRatio);
                }
            }
            
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;
            
            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX != 0 && mAspectY != 0);
            mImageView.remove();
            mImageView.add(hv);
        }

        public void run() {
            // The matrix is read on the calling thread, and building the view is posted to the
            // handler.
            mImageMatrix = mImageView.getImageMatrix();
            mHandler.post(new Runnable() {
                public void run() {
                	makeDefault();
                    mImageView.invalidate();
                    // mCrop is assigned only when exactly one highlight exists, which holds right
                    // after makeDefault adds its single view.
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    private void startFaceDetection() {
    	// A finishing activity, for example one that found no bitmap, skips the whole setup.
    	if (isFinishing()) {
            return;
        }
    	
    	mImageView.setImageBitmapResetBase(mBitmap, true);
    	
    	Util.startBackgroundJob(this, null,
                getResources().getString(R.string.running_face_detection),
                new Runnable() {
                    public void run() {
                        final CountDownLatch latch = new CountDownLatch(1);
                        // b is captured before the post; the swap below happens only if mBitmap
                        // changed in between and b is not null.
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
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
                            // Blocks the job until the handler has run the post above, so the
                            // view's scale and centring are settled before the matrix is read.
                            latch.await();
                        } catch (InterruptedException e) {
                            // An interrupt is rethrown unchecked because Runnable.run cannot throw
                            // checked exceptions.
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }
    
    private void onSaveClicked() {
        // Prevents a second click from starting another save while one is running.
        if (mSaving) {
        	return;
        }
        
        if (mCrop == null) {
            return;
        }
        
        mSaving = true;

        // The rectangle is used as the source for drawing from mBitmap, so it is in bitmap pixels.
        Rect r = mCrop.getCropRect();
        int width = r.width();
        int height = r.height();

        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height,
                mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        
        // 从原图画bitmap 到截图图片
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

        // 圆形
        if (mCircleCrop) {
            // DIFFERENCE limits drawing to the area outside the circle, and CLEAR then makes those
            // corners transparent, which is why circle crops use ARGB_8888. The radius is half the
            // width, matching the 1:1 aspect that circleCrop forces.
            Canvas c = new Canvas(croppedImage);
            Path p = new Path();
            p.addCircle(width / 2F, height / 2F, width / 2F, Path.Direction.CW);
            c.clipPath(p, Region.Op.DIFFERENCE);
            c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }

        // If the output is required to a specific size then scale or fill.
        if (mOutputX != 0 && mOutputY != 0) {
            if (mScale) {
                // Scale the image to the required dimensions
                Bitmap old = croppedImage;
                // When transform returns a new bitmap, the old one is recycled; if it returns the
                // same one, nothing is freed.
                croppedImage = Util.transform(new Matrix(),
                        croppedImage, mOutputX, mOutputY, mScaleUp);
                if (old != croppedImage) {
                    old.recycle();
                }
            } else {
                // Don't scale the image; create a new image with the cropped
                // image in the center and the extra space filled.
                Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(b);

                Rect srcRect = mCrop.getCropRect();
                Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

                // Positive differences shrink the source and negative ones shrink the destination.
                // Crop 800x600 to 400x400: dx=200, dy=100, so the central 400x400 of the source is
                // drawn. Crop 300x300 to 400x400: dx=dy=-50, so it is drawn into the centre with a
                // 50 pixel border left unpainted.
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

        final Bitmap b = croppedImage;
        final Runnable save = new Runnable() {
            public void run() {
            	saveOutput(b);
            }
        };
        // The bitmap goes to saveOutput through the same helper as the crop setup, with the saving
        // message.
        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), save, mHandler);
    }

    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
        	Bitmap newCroppedImage = croppedImage;
        	
        	// With App.singleStatus set, WallpaperUtil.AutoClipSingleBitmap may supply a different
        	// bitmap to compress; only croppedImage is recycled here.
        	if (App.singleStatus) {
        		newCroppedImage = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
        	}
        	
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                	// Quality 100 matters only for lossy formats such as JPEG, the default; PNG
                	// ignores it. If the stream is null, nothing is written but RESULT_OK is still
                	// set.
                	newCroppedImage.compress(mOutputFormat, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
                croppedImage.recycle();
                finish();
                return;
            } finally {
                Util.closeSilently(outputStream);
            }

            Bundle extras = new Bundle();
            // RESULT_OK is set once the output URI was opened; an open error finishes without a
            // result. The result intent's action is the URI string.
            setResult(RESULT_OK, new Intent(mSaveUri.toString()).putExtras(extras));
        }
        
        // The crop is always freed and the activity finished, whether or not there was an output
        // URI.
        croppedImage.recycle();
        
        finish();
    }
    
    /**
     * The lifecycle overrides below only delegate to the superclass.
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
     * SCROLL, the default, uses an aspect and output width twice as wide as SINGLE; the choice is
     * stored through CropModeUtil each time it changes.
     */
    public static enum CROP_MODE {
    	SINGLE,
    	SCROLL
    };
}
