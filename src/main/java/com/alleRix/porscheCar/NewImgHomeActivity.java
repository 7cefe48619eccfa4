/*
 * Shows one album's images in a swipeable full-screen pager and lets the user step through them,
 * add them to or remove them from the download album, crop them, or set them as wallpaper.
 * onCreate builds resourceItems from the shared AlbumCollection entry named by the "className"
 * extra, picks a file- or URL-based adapter, and initView then wires the buttons. currentIndex is
 * shared state: swipes, prev and next update it, and every button action reads it. A direct
 * wallpaper set runs on a worker thread and reports back through a broadcast to setWallReceiver,
 * while a cropped wallpaper comes back through onActivityResult.
 */
package com.alleRix.porscheCar;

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
import com.alleRix.porscheCar.crop.CropWallpaperActivity;
import com.alleRix.porscheCar.util.ScreenSizeUtil;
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

	private ImageButton btnNext;
	private ImageButton btnPrev;
	private ImageButton btnSetWall;
	private ImageButton btnDown;
	private ImageButton btnClip;
	private AdView adView;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	/**
	 * Path of the file the crop activity writes; onActivityResult decodes it. It is assigned in
	 * onCreate.
	 */
	private String tmpSavePath;
	/**
	 * Lets onActivityResult recognize the result of the crop activity started by setClipWallpaper.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;

	/**
	 * The worker thread in setWallPaer sends this action and the receiver filter in onCreate
	 * listens for it, so both must use this one constant.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	String className;
	/**
	 * Index into resourceItems and also into the album's imageList; both lists are built in the
	 * same order, so one index serves both.
	 */
	int currentIndex;
	GalleryViewPager viewPager;

	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	/**
	 * Non-null only while a direct wallpaper set is showing progress; setWallFinish,
	 * setWallReceiver and onBackPressed dismiss it and reset it to null.
	 */
	private ProgressDialog progressDialog = null; // 进度条，可取消。

	/**
	 * The button that applyRotation and SwapViews flip; each button handler assigns it before
	 * calling applyRotation.
	 */
	View currentAnimView; // 翻转动画的View。

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		fullScreen();

		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		IntentFilter intentFilter = new IntentFilter(setWallAction);
		this.registerReceiver(setWallReceiver, intentFilter);
		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); ++j) {
				AlbumCollection.ImageObject imObj;
				imObj = albumImgObj.imageList.get(j);
				// The full-size name drops every "sm_", so "sm_car1.jpg" becomes "car1.jpg" and
				// the URL becomes networkBaseUrl + className + "car1.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath = "";
				// Local-album images are found by file name; all other images are cached on the SD
				// card under the MD5 of their URL, so the same URL always maps to the same file.
				if (className.equalsIgnoreCase("LocalFiles://")) {
					largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
				} else {
					largeSavePath = AlbumCollection.AlbumSDSavePath + largeMd5;
				}
				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;

				resourceItems.add(resourceObj);
			}
		}
		setContentView(R.layout.newimage);
		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);

		// 加载不同的Adapter。
		if (className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://")) {
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this, resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

				@Override
				public void onItemChange(int currentPosition) {

					// Keeps currentIndex in step with swipes, so the buttons act on the visible
					// image and prev is hidden on the first one.
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(filepagerAdapter);
		} else {
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);

			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

				@Override
				public void onItemChange(int currentPosition) {

					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(urlpagerAdapter);
		}
		// Opens on the image given by the "index" extra, or on the first image when the extra is
		// missing.
		viewPager.setCurrentItem(currentIndex);
		initView();// 加载按钮事件
	}

	/**
	 * First half of a button flip: the view turns from start to end degrees around its centre with
	 * depth 310, accelerating over 500 ms. DisplayNextView then runs SwapViews, which turns it
	 * from 90 back to 0, decelerating, so the button seems to flip and come back. Nothing happens
	 * if no view was chosen.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the View
		if (currentAnimView == null) {
			return;
		}
		final float centerX = currentAnimView.getWidth() / 2.0f;
		final float centerY = currentAnimView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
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
			// Posted to the view's queue so the second half starts from a later message rather
			// than inside the listener callback.
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		public void run() {
			// Find the center of the View
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			currentAnimView.requestFocus();

			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			currentAnimView.startAnimation(rotation);
		}
	}

	private void initView() {

		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);
		// The download button is hidden for the local album, shows a delete icon for the download
		// album and a download icon otherwise; onClick branches on the same className test.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		}
		else if(className.equalsIgnoreCase("DownloadFiles://"))
		{
			btnDown.setImageResource(R.drawable.xml_btn_del);
		}
		else
		{
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(className.equalsIgnoreCase("DownloadFiles://")){
					delDownWallpaper();
				}else{		
					downWall();
				}	
			}
		});
		this.btnSetWall.setOnClickListener(new View.OnClickListener() {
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

		// 创建admob广告
		this.adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(this.adView);
		adView.loadAd(new AdRequest());
		Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Rocks the view between 20 and 50 degrees around its centre at a constant rate, 700 ms per
	 * sweep; a repeat count of -1 makes it run endlessly.
	 */
	public void viewAnimation(View view) {

		RotateAnimation anim = new RotateAnimation(20, 50, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(-1);
		anim.setDuration(700);
		view.startAnimation(anim);
	}

	/**
	 * Removes the current image from the album, saves the collection and broadcasts
	 * "DownloadActivityAddAction" so listeners can refresh. Its only caller, delDownWallpaper,
	 * finishes the activity right after, so resourceItems is not updated to match.
	 */
	private void delWall() {

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null) {

			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);
			String msgString = getResources().getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void downWall() {
		currentAnimView = btnDown;
		applyRotation(0, 90);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if (imgObj != null && downAlbumImgObj != null) {
			if (downAlbumImgObj.addImageObject(imgObj)) {
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}

			String msgString = getResources().getString(R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Sizes the crop target from the screen: scroll mode doubles the width, single mode does not.
	 * On a 720x1280 screen, scroll mode asks for 1440x1280 and single mode for 720x1280. The
	 * result is written to tmpSavePath and comes back under REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper() {

		ScreenSizeUtil appUtil = new ScreenSizeUtil(this);
		int screenWidth = appUtil.getScreenWidth();
		int screenHeigth = appUtil.getScreenHeight();
		String srcPath = this.resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		boolean flag = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath, flag ? screenWidth * 2 : screenWidth, screenHeigth,
				flag ? screenWidth * 2 : screenWidth, screenHeigth, cropMode);
		this.startActivityForResult(intent, REQUEST_CODE_WALLPAPER);

	}

	// 裁切
	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Only prev is hidden, on the first image; next stays visible because at the last image it
	 * opens goMoreImg instead of moving.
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

	// 向前浏览
	private void next() {

		// At the last index (size - 1), or with an empty list where 0 >= -1, the dialog is shown
		// instead of moving on.
		if (currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		} else {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and still passes the key on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The prev button is only visible when currentIndex > 0, so the decrement cannot go below 0
	 * from a click.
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
	 * Decodes the cached full-size file, clips it to the screen size (and clips it again in single
	 * mode), sets it as wallpaper and recycles both bitmaps. ok stays false if the file cannot be
	 * decoded, for example when it is not yet on disk, or if setWallpaper throws IOException.
	 */
	private void setWallPaer() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {

					ImageDownLoader.getShareImageDownLoader();
					String savePath = NewImgHomeActivity.this.resourceItems.get(currentIndex).largeLocalPath;

					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);

					if (tmpBitmap != null) {

						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);

						if (App.singleStatus) {
							setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}
						setBitmap.recycle();
						tmpBitmap.recycle();
						ok = true;
					}

				} catch (IOException e) {

					e.printStackTrace();
				}
				// Sent after both success and IOException, so the receiver can close the progress
				// dialog either way.
				Intent intent = new Intent();
				intent.setAction(NewImgHomeActivity.setWallAction);
				intent.putExtra("success", ok);
				sendBroadcast(intent);
			}
		}).start();
	}

	// 设置壁纸
	public void setWallpaperFun() {

		currentAnimView = btnSetWall;
		applyRotation(0, 90);

		// An indeterminate dialog; setWallReceiver or the back key closes it.
		progressDialog = ProgressDialog.show(NewImgHomeActivity.this, getResources().getString(R.string.txt_setWallpaper_title), getResources()
				.getString(R.string.txt_setWallpaper_body), true);

		setWallPaer();

	}

	/**
	 * Handles only RESULT_OK results. It decodes the cropped file and suggests its own size as the
	 * desired wallpaper size, so a scroll-mode image twice the screen width can span the home
	 * screens. Any exception is printed, and no toast is shown then.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {

		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {

			new ScreenSizeUtil(NewImgHomeActivity.this);
			switch (requestCode) {
			case REQUEST_CODE_WALLPAPER:
				try {

					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(NewImgHomeActivity.this);
					wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
					wallpaperManager.setBitmap(bitmap);
					setWallFinish();
				} catch (Exception e) {

					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The null check is needed because this is also reached from the crop path, where no progress
	 * dialog was shown.
	 */
	private void setWallFinish() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		String msgString = getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
		toast.show();
	}

	private Bitmap getImageBmp(Bitmap bitmap) {

		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;

		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {

			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}
		return bitmapTmp;
	}

	/**
	 * Returns the size unchanged if the image fits the screen; otherwise it scales both sides by
	 * the ratio of the side that overflows most. For a 2000x1000 image on a 720x1280 screen,
	 * ratioW is 2.78 and ratioH is 0.78, giving 720x360.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {

		int[] iSize = new int[2];
		iSize[0] = iWImg;
		iSize[1] = iHImg;
		if (iWImg > iWPhone || iHImg > iHPhone) {

		} else {

			return iSize;
		}
		if (iWImg > iWPhone || iHImg > iHPhone) {

			double dRatioW = iWImg / (double) iWPhone;

			double dRatioH = iHImg / (double) iHPhone;
			if (dRatioH > dRatioW) {

				iSize[0] = (int) (iWImg * (iHPhone / (double) iHImg));
				iSize[1] = iHPhone;
			} else {

				iSize[0] = iWPhone;
				iSize[1] = (int) (iHImg * (iWPhone / (double) iWImg));
			}
		}
		return iSize;
	}

	/**
	 * OK switches MainActivity's tab host to tab 1 and closes this viewer; cancel only closes the
	 * dialog.
	 */
	public void goMoreImg() {

		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(getResources().getString(R.string.txt_lastimg_body)).setIcon(R.drawable.icon)
				.setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						MainActivity.tabHost.setCurrentTab(1);
						NewImgHomeActivity.this.finish();
					}
				})

				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	// 删除下载壁纸
	public void delDownWallpaper() {

		// Asks for confirmation, then deletes the current image and closes the viewer.
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(getResources().getString(R.string.isDelete)).setIcon(R.drawable.icon)
				.setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						delWall();
						NewImgHomeActivity.this.finish();
					}
				})

				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	// 单屏模式下选择裁切或直接设置壁纸。
	public void singleModeDialog() {

		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(getResources().getString(R.string.single_Info)).setIcon(R.drawable.icon)
				.setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						setClipWallpaper();
					}
				})

				.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						setWallPaer();
					}
				}).show();
	}

	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The action is checked again, so a broadcast with a different action is ignored.
			if (intent.getAction().equalsIgnoreCase(NewImgHomeActivity.setWallAction)) {

				if (intent.getBooleanExtra("success", false)) {
					setWallFinish();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {

		// Pairs with the registerReceiver call in onCreate; skipping it would leak the receiver.
		this.unregisterReceiver(setWallReceiver);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While a wallpaper set is in progress, back only closes the dialog; the worker thread
		// keeps running, and its broadcast later finds progressDialog null.
		if (progressDialog != null) {

			progressDialog.dismiss();
			progressDialog = null;
		} else {
			this.finish();
		}
	}

}
