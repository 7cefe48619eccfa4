/*
 * Lets the user crop a bitmap, read from a content URI or a file path named in the intent, and
 * writes the result to the URI passed as MediaStore.EXTRA_OUTPUT. onCreate reads the aspect ratio,
 * output size, crop mode and format from the extras, loads the bitmap and wires the discard, save
 * and mode buttons. startFaceDetection shows the bitmap, then in a background job waits for the UI
 * thread to center it before mRunFaceDetection posts back a centered default HighlightView.
 * onSaveClicked copies the crop rectangle into a new bitmap, fits it to the output size and hands
 * it to saveOutput in a second background job, which writes it and finishes.
 */
package com.alleRix.Death.crop;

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

import com.alleRix.Death.App;
import com.alleRix.Death.R;
import com.alleRix.Death.util.CropModeUtil;
import com.alleRix.util.WallpaperUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

public class CropWallpaperActivity extends MonitoredActivity {
    public static final int CROP_MSG = 10;
    public static final int CROP_MSG_INTERNAL = 100;

    public static final String ACTION = "crop.wallpaper.CROPIMAGE";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_CROP_MODE = "crop_mode";
    private static final String TAG = "CropImage";

    public static final String EXTRA_ASPECT_X = "aspectX";
    public static final String EXTRA_ASPECT_Y = "aspectY";
    public static final String EXTRA_OUTPUT_X = "outputX";
    public static final String EXTRA_OUTPUT_Y = "outputY";
    public static final String EXTRA_OUTPUT_FORMAT = "outputFormat";

    /**
     * SCROLL uses a crop box twice as wide as SINGLE; the mode listeners in onCreate convert
     * between the two by doubling or halving mAspectX and mOutputX.
     */
    public enum CROP_MODE {
        SINGLE,
        SCROLL
    }

    // 裁剪信息
    private CROP_MODE mCropMode;
    /**
     * Crop box aspect ratio, used by makeDefault to size the initial box; a zero in either means
     * false is passed to HighlightView.setup as its last argument.
     */
    private int mAspectX;
    private int mAspectY;
    /**
     * Output size in pixels; if either is zero the crop is saved at its selected size, with no
     * scaling or padding.
     */
    private int mOutputX;
    private int mOutputY;
    /**
     * With an output size set, true scales the crop through Util.transform; false centers it in an
     * output-sized bitmap, trimming or padding.
     */
    private boolean mScale;

    private final Handler mHandler = new Handler();
    private CropImageView mImageView;
    private Bitmap mBitmap;
    private String mData;

    /**
     * The crop box, chosen on the UI thread once exactly one HighlightView exists; save is ignored
     * while it is null.
     */
    HighlightView mCrop;
    boolean mWaitingToPick;
    /**
     * Set once and never cleared here, because every save path ends by finishing the activity.
     */
    boolean mSaving; // Whether the "save" button is already clicked.

    private boolean mCircleCrop = false;
    private Uri mSaveUri = null;
    /**
     * Defaults to JPEG; replaced only when both an output URI and an outputFormat name are given.
     */
    private Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG;
    private String mOutputFormatString;
    private boolean mScaleUp = true;

    private ContentResolver mContentResolver;

    // 顶部工具条 
    protected ImageButton mBackImageBtn;
    protected TextView mTitleText;

    // 切换模式的两个图标
    private View mSingleModeMask;
    private View mScrollModeMask;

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
        // Without extras no bitmap is loaded, so the activity finishes below.
        if (extras != null) {
        	// 如果是圆形裁剪，宽高设为1
            if (extras.getString("circleCrop") != null) {
                // The 1:1 set here is only a default: aspectX and aspectY extras read later
                // override it.
                mCircleCrop = true;
                mAspectX = 1;
                mAspectY = 1;
            }

            mSaveUri = (Uri) extras.getParcelable(MediaStore.EXTRA_OUTPUT);
            if (mSaveUri != null) {
                mOutputFormatString = extras.getString(EXTRA_OUTPUT_FORMAT);
                if (mOutputFormatString != null) {
                    // valueOf needs the exact enum constant name, such as PNG, and throws
                    // IllegalArgumentException for any other string.
                    mOutputFormat = Bitmap.CompressFormat.valueOf(mOutputFormatString);
                }
            }
            // 获取原图
            mData = extras.getString(EXTRA_DATA);
            // A content URI is read through the ContentResolver; any other string is decoded as a
            // file path, and a failed decode leaves mBitmap null.
            if (mData.startsWith("content")) {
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
			}else{
				mBitmap = BitmapFactory.decodeFile(mData);
			}
            
            // 裁剪框的宽高比
            mAspectX = extras.getInt(EXTRA_ASPECT_X, mAspectX);
            mAspectY = extras.getInt(EXTRA_ASPECT_Y, mAspectY);
            // 裁剪图的宽高
            mOutputX = extras.getInt(EXTRA_OUTPUT_X);
            mOutputY = extras.getInt(EXTRA_OUTPUT_Y);
            // 裁剪图状态
            mCropMode = (CROP_MODE) extras.get(EXTRA_CROP_MODE);
            if (mCropMode == null) mCropMode = CROP_MODE.SCROLL;
            mScale = extras.getBoolean("scale", true);

            mScaleUp = extras.getBoolean("scaleUpIfNeeded", true);
        }

        // Nothing else is set up when no bitmap loaded, so no save or mode listener exists on a
        // finishing activity.
        if (mBitmap == null) {
            Log.e(TAG, "Cannot load bitmap, exiting.");
            finish();
        } else {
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

            // 裁剪模式切换
            mSingleModeMask = findViewById(R.id.mask_single_mode);
            mScrollModeMask = findViewById(R.id.mask_scroll_mode);
            // Each mode shows the other mode's button: in SINGLE the scroll mask is visible, so
            // tapping it switches to SCROLL.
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
                public void onClick(View view) {
                    mScrollModeMask.setVisibility(View.GONE);
                    mSingleModeMask.setVisibility(View.VISIBLE);
                    if (mCropMode == CROP_MODE.SINGLE) {
                        // Example: a single 1:1 box with 480-wide output becomes 2:1 with 960-wide
                        // output; mOutputY is unchanged.
                        mAspectX *= 2;
                        mOutputX *= 2;
                        mCropMode = CROP_MODE.SCROLL;
                        // 保存当前裁剪模式
                        CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                    }
                    // Rerunning detection rebuilds the default crop box with the new ratio, even
                    // when the mode did not change.
                    startFaceDetection();
                }
            });
            
            mSingleModeMask.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    mScrollModeMask.setVisibility(View.VISIBLE);
                    mSingleModeMask.setVisibility(View.GONE);
                    if (mCropMode == CROP_MODE.SCROLL) {
                        // This undoes the scroll doubling. An odd aspect doubles its height instead, so
                        // 5:2 becomes 5:4 and the ratio is halved exactly.
                        if (mAspectX % 2 == 0) {
                            mAspectX /= 2;
                        } else {
                            mAspectY *= 2;
                        }
                        // Integer halving, so an odd output width loses a pixel, e.g. 961 becomes
                        // 480.
                        mOutputX /= 2;
                        mCropMode = CROP_MODE.SINGLE;
                        // 保存当前裁剪模式
                        CropModeUtil.setCropMode(getApplicationContext(), mCropMode);
                    }
                    startFaceDetection();
                }
            });

            startFaceDetection();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    Runnable mRunFaceDetection = new Runnable() {
        Matrix mImageMatrix;

        // Builds one crop box as large as the bitmap allows at the aspect ratio and centers it;
        // e.g. 1000x800 at 2:1 gives imgRatio 1.25, below 2, so the box is 1000x500 at y=150.
        private void makeDefault() {
            HighlightView hv = new HighlightView(mImageView);
            final int width = mBitmap.getWidth();
            final int height = mBitmap.getHeight();

            Rect imageRect = new Rect(0, 0, width, height);

            // 要裁剪的宽（高）是根据原图和裁剪比例得出
            float aspect = (float) mAspectX / (float) mAspectY;
            float imgRatio = (float) width / (float) height;

            int cropWidth;
            int cropHeight;
            // Both orientation branches apply the same rule: an image narrower than the ratio
            // spans its full width, otherwise its full height.
            if (width > height) {
                if (imgRatio < aspect) {
                    cropWidth = width;
                    cropHeight = (int) ((float) cropWidth / aspect);
                } else {
                    cropHeight = height;
                    cropWidth = (int) ((float) cropHeight * aspect);
                }
            } else {
                if (imgRatio < aspect) {
                    cropWidth = width;
                    cropHeight = (int) ((float) cropWidth / aspect);
                } else {
                    cropHeight = height;
                    cropWidth = (int) ((float) cropHeight * aspect);
                }
            }

            // 居中的裁剪框
            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(mImageMatrix, imageRect, cropRect, mCircleCrop, mAspectX != 0 && mAspectY != 0);
            // remove() runs before add, and run only focuses a box when mHighlightViews then holds
            // exactly one.
            mImageView.remove();
            mImageView.add(hv);
        }

        // Called on the background job thread; it reads the image matrix there and posts the box
        // creation to the UI thread through mHandler.
        public void run() {
            mImageMatrix = mImageView.getImageMatrix();

            mHandler.post(new Runnable() {
                public void run() {
                    makeDefault();

                    mImageView.invalidate();
                    // 只有一个裁剪框时让其获得焦点
                    if (mImageView.mHighlightViews.size() == 1) {
                        mCrop = mImageView.mHighlightViews.get(0);
                        mCrop.setFocus(true);
                    }
                }
            });
        }
    };

    /**
     * Ignored once finishing, so a mode tap during shutdown starts no job.
     */
    private void startFaceDetection() {
        if (isFinishing()) {
            return;
        }
        // 设置裁剪图
        mImageView.setImageBitmapResetBase(mBitmap, true);

        // 创建"读取中"的后台操作线程
        Util.startBackgroundJob(this, null, getResources().getString(R.string.running_face_detection), new Runnable() {
                    public void run() {
                        // The latch blocks the job thread until the posted UI work has centered
                        // the image, so mRunFaceDetection reads the final matrix; an interrupt
                        // while waiting becomes a RuntimeException.
                        final CountDownLatch latch = new CountDownLatch(1);
                        final Bitmap b = mBitmap;
                        mHandler.post(new Runnable() {
                            public void run() {
                                // The swap happens only if mBitmap was replaced between capturing
                                // b and this post running; the old bitmap is then recycled.
                                if (b != mBitmap && b != null) {
                                    mImageView.setImageBitmapResetBase(b, true);
                                    mBitmap.recycle();
                                    mBitmap = b;
                                }
                                if (mImageView.getScale() == 1F) {
                                	// 将截图放在正中
                                    mImageView.center(true, true);
                                }
                                latch.countDown();
                            }
                        });
                        try {
                            latch.await();
                        }  catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        mRunFaceDetection.run();
                    }
                }, mHandler);
    }

    private void onSaveClicked() {
        // 正在保存或裁剪框尚未就绪时忽略
        if (mSaving) return;
        if (mCrop == null) {
            return;
        }

        // Set before any work so a second tap during the background save returns at once.
        mSaving = true;

        // 重新生成裁剪结果Bitmap
        Rect r = mCrop.getCropRect();
        int width = r.width();
        int height = r.height();
        // If we are circle cropping, we want alpha channel, which is the
        // third param here.
        Bitmap croppedImage = Bitmap.createBitmap(width, height, mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        {
            Canvas canvas = new Canvas(croppedImage);
            Rect dstRect = new Rect(0, 0, width, height);
            // Draws the source rectangle r 1:1 into the new bitmap, which has exactly r's size.
            canvas.drawBitmap(mBitmap, r, dstRect, null);
        }

		if (mCircleCrop) {
			// 圆形裁剪，加上透明边框
			final Canvas c = new Canvas(croppedImage);
			final Path p = new Path();
			p.addCircle(width / 2f, height / 2f, width / 2f,
					Path.Direction.CW);
			// DIFFERENCE limits drawing to outside the circle, so CLEAR makes only the corners
			// transparent; the radius is width/2, so a non-square crop is cut by a circle fitting
			// its width.
			c.clipPath(p, Region.Op.DIFFERENCE);
			c.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		}

		// 指定了输出尺寸时，按输出尺寸缩放或居中裁剪
		if (mOutputX != 0 && mOutputY != 0) {
			if (mScale) {
				Bitmap old = croppedImage;
				croppedImage = Util.transform(new Matrix(), croppedImage,
						mOutputX, mOutputY, mScaleUp);
				// Util.transform may return its input, which must then not be recycled.
				if (old != croppedImage) {
					old.recycle();
				}
			} else {
				Bitmap b = Bitmap.createBitmap(mOutputX, mOutputY, mCircleCrop ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(b);

				Rect srcRect = new Rect(0, 0, width, height);
				Rect dstRect = new Rect(0, 0, mOutputX, mOutputY);

				// Example: a 1200x600 crop into 1000x500 gives dx=100, dy=50, so the source is
				// trimmed to its central 1000x500; an 800x400 crop gives dx=-100, dy=-50, so it
				// fills the central 800x400 of the output and the border is left undrawn.
				int dx = (srcRect.width() - dstRect.width()) / 2;
				int dy = (srcRect.height() - dstRect.height()) / 2;

				// If the srcRect is too big, use the center part of it.
				srcRect.inset(Math.max(0, dx), Math.max(0, dy));

				// If the dstRect is too big, use the center part of it.
				dstRect.inset(Math.max(0, -dx), Math.max(0, -dy));

				// Draw the cropped bitmap in the center
				canvas.drawBitmap(croppedImage, srcRect, dstRect, null);

				// b now holds a copy of the crop, so the intermediate crop is no longer needed.
				croppedImage.recycle();
				croppedImage = b;
			}
		}

        // The final bitmap is handed to saveOutput, which recycles it when done.
        final Bitmap b = croppedImage;
        Runnable r2 = new Runnable() {
            public void run() {
                saveOutput(b);
            }
        };
        // 在后台保存裁剪结果
        Util.startBackgroundJob(this, null, getResources().getString(R.string.saving_image), r2, mHandler);
    }

    /**
     * Runs in the saving job; without mSaveUri nothing is written and no result is set before
     * finishing.
     */
    private void saveOutput(Bitmap croppedImage) {
        if (mSaveUri != null) {
            // 在最终保存之前，按需裁剪单人图
        	Bitmap newBitmap;
        	// App.singleStatus decides whether the crop passes through
        	// WallpaperUtil.AutoClipSingleBitmap before it is written.
        	if(App.singleStatus){
        		newBitmap = WallpaperUtil.AutoClipSingleBitmap(croppedImage);
        	}else {
        		newBitmap = croppedImage;
			}
        	
            OutputStream outputStream = null;
            try {
                outputStream = mContentResolver.openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100; lossless formats such as PNG ignore this value.
                    newBitmap.compress(mOutputFormat, 100, outputStream);	
                }
            } catch (IOException ex) {
                Log.e(TAG, "Cannot open file: " + mSaveUri, ex);
                // On an open failure the activity finishes without setResult, so the caller gets
                // any result set before, RESULT_CANCELED by default.
                croppedImage.recycle();
                finish();
                return;
            } finally {
                Util.closeSilently(outputStream);
            }
            Bundle extras = new Bundle();
            // The result Intent carries the output URI as its action string, with empty extras.
            setResult(RESULT_OK, (new Intent(mSaveUri.toString())).putExtras(extras));
        }
        // Recycled only after compress has finished with it; the activity then closes.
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
