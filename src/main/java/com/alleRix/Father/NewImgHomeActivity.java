/*
 * Shows a swipeable gallery of one album's images and lets the user set, crop, download or delete
 * the current image. onCreate builds one resource entry per album image from the shared album
 * collection. It then picks a file-based or URL-based pager adapter by album key, and the
 * adapter's change listener keeps currentIndex in step with swipes. Setting the wallpaper runs on
 * a worker thread and reports back through a broadcast that this activity's own receiver handles
 * on the main thread to close the progress dialog. Cropping goes through another activity whose
 * output file is applied in onActivityResult.
 */
package com.alleRix.Father;

import android.app.Activity;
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
import com.alleRix.Father.crop.CropWallpaperActivity;
import com.alleRix.Father.util.ScreenSizeUtil;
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

public class NewImgHomeActivity extends BaseImgActivity{
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	/**
	 * Request code matched in onActivityResult to recognise the result of the crop activity.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;
	GalleryViewPager viewPager;
	/**
	 * One entry per album image in album order, so a list index is also the pager position and the
	 * index into the album's imageList.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	/**
	 * Position of the shown image; changed by swipes, prev and next, and read by every action to
	 * pick the image it works on.
	 */
	int currentIndex;
	private ImageButton btnSetWall;
	private ImageButton btnClip;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnDown;
	/**
	 * Non-null only while a wallpaper progress dialog is tracked; the receiver, setWallFinish and
	 * onBackPressed dismiss it and reset it to null.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Output path handed to the crop activity and decoded again in onActivityResult, so both
	 * places must use the same value.
	 */
	private String tmpSavePath;
	
	private AdView adView;
	/**
	 * The button the flip animation runs on; each action sets it before calling applyRotation.
	 */
	View currentAnimView;
	String className;
	
	/**
	 * Same action string is used to send the completion broadcast and to filter it, so sender and
	 * receiver stay paired.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	private final BroadcastReceiver setWallReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(setWallAction)) {
				// A missing extra counts as success; success closes the dialog and shows a toast
				// through setWallFinish, failure only closes the dialog.
				if (intent.getBooleanExtra("success", true)) {
					setWallFinish();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		
		IntentFilter  filter=new IntentFilter(setWallAction);
		// Registered before any wallpaper work can start and unregistered in onDestroy.
		registerReceiver(setWallReceiver, filter);
		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);
		AlbumCollection albumColl = AlbumCollection
				.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		// For an unknown album key resourceItems stays empty and the pager has no pages.
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList
						.get(j);
				// Every "sm_" in the thumbnail name is removed to get the large image name, e.g.
				// "sm_a.jpg" becomes "a.jpg", which is appended to the base URL and class name.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;
				// Network images are cached under the MD5 of their URL, so one URL always maps to
				// one file; local album files keep their own name.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				if(className.equalsIgnoreCase("LocalFiles://"))
					largeSavePath =  AlbumCollection.AlbumLoaclSavePath + largeName;
				else
					largeSavePath =	AlbumCollection.AlbumSDSavePath + largeMd5;
				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;
				resourceItems.add(resourceObj);
			}
		}

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.newimage);

		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
		BasePagerAdapter pagerAdapter;
		// Local and downloaded albums use the file adapter; any other album key uses the URL
		// adapter.
		if(className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://")){
			FilePagerAdapter temppagerAdapter = new FilePagerAdapter(this,resourceItems);
			temppagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int currentPosition) {
					// Keeps currentIndex and the prev button in step with swipes.
					NewImgHomeActivity.this.currentIndex = currentPosition;
					reajustbtn();
				}
			});
			pagerAdapter = temppagerAdapter;
		}else{
			UrlPagerAdapter temppagerAdapter = new UrlPagerAdapter(this,resourceItems);
			temppagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int currentPosition) {
					NewImgHomeActivity.this.currentIndex = currentPosition;
					reajustbtn();
				}
			});
			pagerAdapter = temppagerAdapter;
		}

		viewPager.setAdapter(pagerAdapter);
		// Called after setAdapter so the requested page exists in the adapter.
		viewPager.setCurrentItem(currentIndex);
		initView();
	}

	/**
	 * First half of the flip: turns the view from start to end degrees about its centre in 500 ms,
	 * speeding up; fillAfter holds the end angle until SwapViews turns it back. Does nothing when
	 * no view is chosen.
	 */
	private void applyRotation(float start, float end) {
		if (currentAnimView != null) {
			// Find the center of the container
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start,end, centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());
			currentAnimView.startAnimation(rotation);
		}
	}

	// 第一段旋转结束后启动回转动画
	private final class DisplayNextView implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting defers the return half to the view's message queue instead of starting it
			// inside the end callback.
			currentAnimView.post(new SwapViews());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Second half of the flip: turns the view from 90 back to 0 degrees in 500 ms, slowing down,
	 * so a full flip takes about a second.
	 */
	private final class SwapViews implements Runnable {
		@Override
		public void run() {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			currentAnimView.requestFocus();
			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0,	centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * Runs after setContentView in onCreate, since it looks up views from the layout.
	 */
	private void initView() {
		btnSetWall = (ImageButton) this.findViewById(R.id.setwall);
		btnPrev = (ImageButton) this.findViewById(R.id.prev1);
		btnNext = (ImageButton) this.findViewById(R.id.next1);
		btnClip = (ImageButton) this.findViewById(R.id.cutwall);
		btnDown = (ImageButton)this.findViewById(R.id.download1);
		//非下载可填充的图片不需要下载
		if(className.equalsIgnoreCase("LocalFiles://"))
			btnDown.setVisibility(View.GONE);
		else if(className.equalsIgnoreCase("DownloadFiles://"))
			btnDown.setImageResource(R.drawable.xml_btn_del);
		else
			btnDown.setImageResource(R.drawable.xml_btn_down);
		// One button does two jobs: in the downloaded album it asks to delete the image, elsewhere
		// it copies it into the downloads; it is hidden for local files.
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(className.equalsIgnoreCase("DownloadFiles://"))
					delDownWallpaper();
				else
					downWall();
			}
		});

		btnSetWall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallpaperFun();
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prev();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		btnClip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wallClip();
			}
		});
		// 创建广告View
		this.adView = new AdView(this, AdSize.BANNER,
				"YOUR_ADMOB_PUBLISHER_ID");
		// 获取要嵌入广告的布局
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		// 将广告的View加入到布局中
		layout.addView(adView);
		// 请求广告
		adView.loadAd(new AdRequest());

		Toast mToast1 = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		mToast1.show();
	}

	/**
	 * Swings the view between 20 and 50 degrees about its centre, 700 ms per cycle, repeating
	 * without end and restarting at 20 each cycle.
	 */
	public void viewAnimation(View v) {
		RotateAnimation mLoadingAnim = new RotateAnimation(20, 50,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mLoadingAnim.setInterpolator(new LinearInterpolator());
		mLoadingAnim.setRepeatCount(-1);// RotateAnimation.INFINITE
		mLoadingAnim.setDuration(700);
		v.startAnimation(mLoadingAnim);
	}
	
	/**
	 * Removes the image at currentIndex from the album, saves the collection and broadcasts so
	 * listeners can refresh; the caller finishes the activity right after, so the pager is not
	 * rebuilt.
	 */
	private void delWall() {
		AlbumCollection albumColl = AlbumCollection
				.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if(albumImgObj!=null){
			// Uses the int overload, so the entry is removed by position.
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			Intent intent=new Intent();
	        intent.setAction("DownloadActivityAddAction");
	        sendBroadcast(intent);
			
			String msgString = getResources().getString(
					R.string.deleteWallTitle);
			Toast mToast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			mToast.show();
		}
	}
	
	private void downWall() {
		currentAnimView = btnDown;
		applyRotation(0, 90);
		//下载功能需要保存数据
		AlbumCollection albumColl = AlbumCollection
				.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");
		if (imgObj!=null&&downAlbumImgObj!=null) {
			if (downAlbumImgObj.addImageObject(imgObj)) {// 确实未添加重复的
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent=new Intent();
		        intent.setAction("DownloadActivityAddAction");
		        sendBroadcast(intent);
			}
			String msgString = getResources().getString(
					R.string.downWallTitle);
			Toast mToast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			mToast.show();
		}
	}
	
	/**
	 * Asks the cropper for a result of screen height by double screen width in scroll mode, or
	 * single width in single mode; e.g. a 720x1280 screen gives 1440x1280 for scroll and 720x1280
	 * for single. The source is the large local file of the current image.
	 */
	private void setClipWallpaper(){
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		
		boolean scroll = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		Intent cropIntent = App.getInstance().cropImage(srcPath, tmpSavePath, 
				(scroll) ? (screenWidth * 2) : (screenWidth), screenHeigth, 
				(scroll) ? (screenWidth * 2) : (screenWidth), screenHeigth,
				cropMode);
		startActivityForResult(cropIntent, REQUEST_CODE_WALLPAPER);
	}
	
	/**
	 * Starts the flip and opens the cropper at once, without waiting for the animation.
	 */
	private void wallClip(){
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}
	
	/**
	 * Hides prev at the first image; next is never hidden because at the last image it opens the
	 * more-images dialog.
	 */
	private void reajustbtn() {
		if (currentIndex <= 0)
			btnPrev.setVisibility(View.GONE);
		else
			btnPrev.setVisibility(View.VISIBLE);
	}

	private void next() {
		// Also true for an empty list, where size minus one is -1.
		if (currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		}else {
			currentIndex += 1;
			viewPager.setCurrentItem(currentIndex);
		}

	}

	/**
	 * Back finishes the activity here and the key is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * No lower bound is checked here; the method depends on prev being hidden at index 0.
	 */
	private void prev() {
		currentIndex -= 1;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}

	/**
	 * Decoding and clipping a full-size image is slow, so it runs off the main thread. A broadcast
	 * is sent after both success and IOException, so the dialog is closed either way.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null) {
						// Clips the image to the screen in pixels; in single mode it is clipped
						// again to one page.
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);
						// 单页平铺
						if (App.singleStatus) {
							setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}

						// Recycled only after setWallpaper has used them, and success is set after
						// that.
						setBitmap.recycle();
						tmpBitmap.recycle();
						success = true;
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
	            Intent intent=new Intent();
	            intent.setAction(setWallAction);
	            intent.putExtra("success", success);
	            sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * The dialog is shown before the thread starts, so the receiver has a dialog to close.
	 */
	public void setWallpaperFun() {
		currentAnimView = btnSetWall;
		applyRotation(0, 90);

		progressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.txt_setWallpaper_title), getResources().getString(
				R.string.txt_setWallpaper_body), true);

		setWallPaer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK go to the superclass; an OK crop result is decoded, its size is
		// suggested as the wallpaper size, and it is set as the wallpaper. Any exception,
		// including a file that fails to decode, is printed and no toast is shown.
		if(resultCode != Activity.RESULT_OK)
			super.onActivityResult(requestCode, resultCode, data);
		else{
			new ScreenSizeUtil(this);
			switch (requestCode) {
			case REQUEST_CODE_WALLPAPER:{
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
					wallpaperManager.setBitmap(bitmap);//大图有OOM的危险
					setWallFinish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;}
			}
		}
	}
	
	/**
	 * Shared by the broadcast path and the crop path: closes any tracked dialog, then shows the
	 * done toast.
	 */
	private void setWallFinish(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String msgString = getResources().getString(R.string.setWallTitle);
		Toast mToast = Toast.makeText(getApplicationContext(), msgString,
				Toast.LENGTH_LONG);
		mToast.show();
	}

	/**
	 * Scales the bitmap to fit the screen using getResizeScale; returns null when the size would
	 * not change.
	 */
	private Bitmap getImageBmp(Bitmap bitmap) {

		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();

		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;

		int iSize[] = getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			bitmapTmp = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);
		}

		return bitmapTmp;
	}

	/**
	 * Only images larger than the screen in either side shrink; the side with the larger ratio is
	 * fitted and the other side keeps the aspect ratio, with the result truncated. E.g. a
	 * 1600x1200 image on an 800x1280 screen has ratios 2.0 and 0.94, giving 800x600. A 600x2000
	 * image has ratios 0.75 and 1.56, giving 384x1280.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int iSize[] = { iWImg, iHImg };
		if ((iWImg > iWPhone || iHImg > iHPhone)
				|| (iWImg > iWPhone || iHImg > iHPhone)) {
			// h>w h按手机高度为标准 w按缩放比例
			// w>h w按手机的宽度为标准 h按缩放比例
			double dRatioW = (double) iWImg / iWPhone;
			double dRatioH = (double) iHImg / iHPhone;
			if (dRatioH > dRatioW) {
				iSize[0] = (int) (iWImg * ((double) iHPhone / iHImg));
				iSize[1] = iHPhone;
			} else {
				iSize[0] = iWPhone;
				iSize[1] = (int) (iHImg * ((double) iWPhone / iWImg));
			}
		}

		return iSize;
	}

	/**
	 * OK switches the main tab host to its second tab and closes this screen; cancel only closes
	 * the dialog.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(NewImgHomeActivity.this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources().getString(R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MainActivity.tabHost.setCurrentTab(1);
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	/**
	 * Deletion happens only after confirmation, and the screen then closes.
	 */
	public void delDownWallpaper(){
		new AlertDialog.Builder(NewImgHomeActivity.this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title))
		.setMessage(
				getResources().getString(R.string.isDelete))
		.setIcon(R.drawable.icon)
		.setPositiveButton(
				getResources().getString(R.string.alert_ok_button),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
						delWall();
						finish();
					}
				})
		.setNegativeButton(
				getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	}

	/**
	 * OK opens the cropper; cancel sets the wallpaper directly without a progress dialog, so the
	 * broadcast finds progressDialog null and only the toast appears.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(NewImgHomeActivity.this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources().getString(R.string.single_Info))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setClipWallpaper();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setWallPaer();
							}
						}).show();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A tracked dialog is closed instead of finishing; the worker thread keeps running and its
		// broadcast later finds progressDialog null.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			finish();
		}
	}
}
