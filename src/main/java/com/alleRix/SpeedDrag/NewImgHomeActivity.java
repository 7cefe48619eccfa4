/*
 * A full-screen image viewer. onCreate builds one ResourcesObject per image of the album named by
 * the "className" extra, picks a file-backed or URL-backed pager adapter, and opens at the "index"
 * extra. currentIndex is shared state: the pager's item-change listener and the prev/next buttons
 * write it, and each action (download, delete, set wallpaper, crop) reads it. Setting the
 * wallpaper runs on a background thread that reports back through a broadcast caught by
 * setWallReceiver, which closes the progress dialog. Cropping goes through startActivityForResult
 * and onActivityResult. Each action button first plays a two-stage 3D flip on itself.
 */
package com.alleRix.SpeedDrag;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alleRix.SpeedDrag.crop.CropWallpaperActivity;
import com.alleRix.SpeedDrag.util.ScreenSizeUtil;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.ImageDownLoader;
import com.alleRix.util.MD5Util;
import com.alleRix.util.Rotate3dAnimation;
import com.alleRix.util.WallpaperUtil;
import com.braronor.GalleryWidget.BasePagerAdapter;
import com.braronor.GalleryWidget.FilePagerAdapter;
import com.braronor.GalleryWidget.GalleryViewPager;
import com.braronor.GalleryWidget.ResourcesObject;
import com.braronor.GalleryWidget.UrlPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewImgHomeActivity extends BaseImgActivity {

	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	/**
	 * Request code for the crop activity, matched again in onActivityResult.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;

	private AdView adView;

	private ImageButton btnDown;
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;

	/**
	 * File the crop activity is asked to write to, and the file onActivityResult decodes
	 * afterwards.
	 */
	private String tmpSavePath;

	String className;
	/**
	 * Position of the shown image, used both in resourceItems and in the album's imageList, which
	 * are built in the same order.
	 */
	int currentIndex;
	/**
	 * Filled once in onCreate, one entry per album image, in imageList order.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	GalleryViewPager viewPager;

	/**
	 * Non-null only while a wallpaper run is pending; every path that dismisses it also sets it to
	 * null, so onBackPressed and the receiver can tell whether one is showing.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Shared by the background wallpaper thread that sends the broadcast and by the receiver
	 * filter that listens for it.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);

		this.fullScreen();

		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

		// 注册广播接收器
		IntentFilter filter = new IntentFilter(setWallAction);
		// Registered before any wallpaper thread can start, so its result broadcast is never
		// missed; unregistered in onDestroy.
		registerReceiver(setWallReceiver, filter);

		Intent intent2 = getIntent();
		className = intent2.getStringExtra("className");
		// With no "index" extra the viewer starts at the first image.
		currentIndex = intent2.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection
				.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		// If the album is not found, resourceItems stays empty and the pager has nothing to show.
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// The large file name comes from removing every "sm_" in the small name, e.g.
				// "sm_a.jpg" becomes "a.jpg", giving networkBaseUrl + imObj.className + "a.jpg" as
				// the download URL.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl + imObj.className
						+ largeName;

				// For network albums the cached large file is named by the MD5 of its full URL, so
				// the same URL always maps to the same path.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local album images are kept under their own file name in the local save path
				// instead of a hash.
				if(className.equalsIgnoreCase("LocalFiles://"))
				{
					largeSavePath = AlbumCollection.AlbumLoaclSavePath
							+ largeName;
				}
				else
				{
					largeSavePath = AlbumCollection.AlbumSDSavePath
							+ largeMd5;
				}
				
				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;

				resourceItems.add(resourceObj);

			}
		}

		this.setContentView(R.layout.newimage);

		viewPager = (GalleryViewPager) this.findViewById(R.id.testViewPager);
		
		// Both local album kinds read files directly; every other album uses the URL adapter,
		// which works from downUrl.
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className
						.equalsIgnoreCase("DownloadFiles://")) {
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);

			filepagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
						@Override
						public void onItemChange(int currentPosition) {
							// Swipes keep currentIndex in step with the pager and update the prev
							// button.
							currentIndex = currentPosition;
							reajustbtn();
						}
					});
			viewPager.setAdapter(filepagerAdapter);
		} else {
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this,
					this.resourceItems);
			urlpagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

						@Override
						public void onItemChange(int currentPosition) {
							currentIndex = currentPosition;
							reajustbtn();
						}
					});
			viewPager.setAdapter(urlpagerAdapter);
		}

		// Set only after the adapter is attached, so the starting position refers to real pages.
		viewPager.setCurrentItem(currentIndex);
		
		// Must run after setContentView, because it looks up the buttons and the ad container by
		// id.
		initView();
	}

	/**
	 * First half of the flip: turns currentAnimView from start to end about its centre over 500 ms
	 * with acceleration. fillAfter holds it at the end angle until DisplayNextView starts the
	 * second half. Callers pass 0 and 90, leaving the button edge-on. Does nothing if no view has
	 * been chosen yet.
	 */
	private void applyRotation(float start, float end) {
		if (currentAnimView == null) {
			return;
		}
		// Find the center of the container
		final float centerX = currentAnimView.getWidth() / 2.0f;
		final float centerY = currentAnimView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		currentAnimView.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Queued on the view rather than started inside the callback, so the second half
			// begins after the first animation has finished.
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Second half of the flip: turns from 90 back to 0 degrees over 500 ms with deceleration, so a
	 * full flip takes one second. It reads currentAnimView when it runs, so whichever button was
	 * chosen last is the one that turns back.
	 */
	private final class SwapViews implements Runnable {
		public void run() {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			currentAnimView.requestFocus();
			Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX,
					centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * The button being flipped; each action sets it just before calling applyRotation.
	 */
	View currentAnimView;

	private void initView() {
		btnSetWall = (ImageButton) this.findViewById(R.id.setwall);
		btnPrev = (ImageButton) this.findViewById(R.id.prev1);
		btnNext = (ImageButton) this.findViewById(R.id.next1);
		btnClip = (ImageButton) this.findViewById(R.id.cutwall);
		btnDown = (ImageButton) this.findViewById(R.id.download1);

		// The download button is hidden for local files, shows a delete icon for downloads, and a
		// download icon otherwise; its click listener branches on the same className test.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		} else if (className
				.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(R.drawable.xml_btn_del);
		} else {
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}

		btnDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				if (className
						.equalsIgnoreCase("DownloadFiles://")) {
					delDownWallpaper();
				} else {
					downWall();
				}
			}
		});

		btnSetWall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				setWallpaperFun();
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				prev();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				next();
			}
		});
		
		btnClip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				wallClip();
			}
		});

		// A banner ad is created in code and added to the R.id.ad container.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		Toast toast = Toast.makeText(this.getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Endless wobble between 20 and 50 degrees about the view's centre, 700 ms per cycle, at
	 * linear speed.
	 */
	public void viewAnimation(View view) {
		  RotateAnimation anim = new RotateAnimation(20F, 50F,  
	                            Animation.RELATIVE_TO_SELF, 0.5F,  
	                            Animation.RELATIVE_TO_SELF, 0.5F);   
	  
	                    anim.setInterpolator(new LinearInterpolator());  
	                    anim.setRepeatCount(Animation.INFINITE); 
	                    anim.setDuration(700);
	  
	                    view.startAnimation(anim);
	}

	/**
	 * Removes the image at currentIndex from the shared album, saves the collection and broadcasts
	 * "DownloadActivityAddAction" so the download list refreshes. resourceItems is left as it is,
	 * because the only caller finishes the activity right afterwards.
	 */
	private void delWall() {
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null) {
			albumImgObj.imageList.remove(currentIndex);

			AlbumCollection.SaveShareAlbumCollection();

			// 发送消息。通知刷新表格
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);
			
			String  msgString = getResources().getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(this.getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void downWall() {

		currentAnimView = btnDown;
		applyRotation(0, 90);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);

		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);

		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");

		if (imgObj != null && downAlbumImgObj != null) {
			if (downAlbumImgObj.addImageObject(imgObj)) {
				AlbumCollection.SaveShareAlbumCollection();

				// 发送消息。通知刷新表格
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}
			
			String  msgString = getResources().getString(R.string.downWallTitle);
			Toast toast = Toast.makeText(this.getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	
	/**
	 * Asks the crop activity for a screen-sized image written to tmpSavePath. In scroll mode the
	 * width is doubled: on a 720x1280 screen it passes 1440 and 1280 for both size pairs, and in
	 * single mode 720 and 1280. The result comes back to onActivityResult under
	 * REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper() {
		//适配应用的分辨率
		ScreenSizeUtil util=new ScreenSizeUtil(NewImgHomeActivity.this);
	    int screenWidth=util.getScreenWidth();
	    int screenHeigth=util.getScreenHeight();
	    
	    String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		boolean isScroll = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL;
		Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath, isScroll ? screenWidth*2 : screenWidth,
				screenHeigth, isScroll ? screenWidth*2 : screenWidth,
				screenHeigth, cropMode);
		
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	/**
	 * The flip and the crop start together; the flip runs while the crop activity opens.
	 */
	private void wallClip() {

		currentAnimView = btnClip;
		applyRotation(0, 90);
		
		setClipWallpaper();
	}

	/**
	 * Hides prev on the first image. Next is never hidden, because past the last image it offers
	 * goMoreImg instead of moving.
	 */
	private void reajustbtn() {
		int iGone = View.GONE;
		int iVisible = View.VISIBLE;
		
		if (currentIndex <= 0) {
			btnPrev.setVisibility(iGone);

		} else {
			btnPrev.setVisibility(iVisible);
		}
	}

	private void next() {

		// On the last image, or with an empty list, a dialog replaces the move; e.g. with 5
		// images, index 4 opens the dialog.
		if (currentIndex >= resourceItems.size() - 1) {
			this.goMoreImg();
		} else {
			currentIndex++;
			
			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 表示按返回键
			this.finish();
			
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Relies on the prev button being hidden at index 0.
	 */
	private void prev() {
		currentIndex--;
		reajustbtn();
		
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}

	/**
	 * Runs off the main thread: decodes the cached large file, fits it to App.screenWidthpx by
	 * App.screenHeightpx, and in single mode passes it through AutoClipSingleBitmap before setting
	 * it. wallSet becomes true only after setWallpaper returns without an IOException. A file that
	 * fails to decode leaves it false. The result is always broadcast, so the receiver can close
	 * the dialog on the main thread.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			public void run() {
				boolean wallSet = false;
				try {
					ImageDownLoader.getShareImageDownLoader();

					// 优先取大图
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);

					if (tmpBitmap != null) {
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);

						if (App.singleStatus) {
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}

						wallSet = true;

						// Both bitmaps are recycled only after setWallpaper has returned.
						setBitmap.recycle();

						tmpBitmap.recycle();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent();
				intent.setAction(NewImgHomeActivity.setWallAction);
				intent.putExtra("wallSet", wallSet);
				sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * The progress dialog is shown before the thread starts, so the receiver has a dialog to close
	 * when the result arrives.
	 */
	public void setWallpaperFun() {

		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		progressDialog = ProgressDialog.show(
				NewImgHomeActivity.this,
				getResources().getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body), true);

		setWallPaer();

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed crop is handed to super, and no wallpaper is set.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        new ScreenSizeUtil(NewImgHomeActivity.this);
        switch (requestCode) {
            case REQUEST_CODE_WALLPAPER: {
                try {
                	
                	Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
                	
                	WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            		
                	// The system's desired wallpaper size is set to the cropped bitmap's own size,
                	// e.g. 1440x1280 in scroll mode, before the bitmap is applied. Any exception
                	// is printed, and then setWallFinish is skipped.
                	wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
                	wallpaperManager.setBitmap(bitmap);
                    
                    setWallFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
	
/**
 * Shared finish step for the background path and the crop path: closes any open progress dialog
 * and shows the success toast.
 */
private void setWallFinish() {
		

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String  msgString = getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(this.getApplicationContext(), msgString,
				Toast.LENGTH_LONG);
		toast.show();

	}

	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase(
					NewImgHomeActivity.setWallAction)) {
				// A missing extra counts as success; false only closes the dialog, without the
				// toast.
				if (intent.getBooleanExtra("wallSet", true)) {
					setWallFinish();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};

	private Bitmap getImageBmp(Bitmap bitmap) {
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;

		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);

		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);

		}

		return bitmapTmp;
	}

	/**
	 * Fits an image inside the phone size, keeping its aspect ratio, and never enlarges it. The
	 * larger ratio decides. For example, 2000x1000 on 720x1280 gives ratioW 2.78 and ratioH 0.78,
	 * so the width is limited: 720 by 1000*720/2000 = 360. Equal ratios take the width branch; an
	 * image already inside both bounds comes back unchanged.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = new int[] { iWImg, iHImg };

		// 等比例自动缩小
		if ((iWImg > iWPhone) || iHImg > iHPhone) {
			// 比较比例，大比例 缩放的上限
			double dRatioW = (iWImg * 1.0d) / iWPhone;
			double dRatioH = (iHImg * 1.0d) / iHPhone;

			if (dRatioH > dRatioW) {
				iSize[0] = (int) (iWImg * (double) (iHPhone * 1.0 / iHImg));
				iSize[1] = iHPhone;

			} else {
				iSize[0] = iWPhone;
				iSize[1] = (int) (iHImg * (double) (iWPhone * 1.0 / iWImg));
			}
		}

		return iSize;
	}

	/**
	 * On OK, switches the main tab host to tab 1 and closes this viewer; cancel keeps the current
	 * image.
	 */
	public void goMoreImg() {

		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources().getString(R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							MainActivity.tabHost.setCurrentTab(1);
							NewImgHomeActivity.this.finish();
							}

						})
				.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();

	}

	/**
	 * Confirms first; OK removes the current image from the download album and closes the viewer.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(NewImgHomeActivity.this)
				.setTitle(
						getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources().getString(R.string.isDelete))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								delWall();
								NewImgHomeActivity.this.finish();
							}

						})
				.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	/**
	 * OK opens the crop flow. Cancel sets the wallpaper directly without a progress dialog, so the
	 * receiver finds progressDialog null and, on success, still shows the toast.
	 */
	public void singleModeDialog()
	{
		new AlertDialog.Builder(NewImgHomeActivity.this)
		.setTitle(
				getResources().getString(R.string.txt_lastimg_title))
		.setMessage(
				getResources().getString(R.string.single_Info))
		.setIcon(R.drawable.icon)
		.setPositiveButton(
				getResources().getString(R.string.alert_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {

						setClipWallpaper();
						
					}

				})
		.setNegativeButton(getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setWallPaer();
					}
				}).show();
	}

	/**
	 * Pairs with the registration in onCreate.
	 */
	@Override
	protected void onDestroy() {

		// 反注册广播接收器
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}
	
	/**
	 * While a wallpaper run is pending, back only closes the dialog. The background thread keeps
	 * running, and its later broadcast finds progressDialog null.
	 */
	@Override
	public void onBackPressed() {
		
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		else
		{
			this.finish();
		}
		
	}
}
