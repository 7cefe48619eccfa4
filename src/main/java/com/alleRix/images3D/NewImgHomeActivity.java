/*
 * Shows a swipeable full-screen gallery of one album's images and lets the user download, delete,
 * crop or set the current image as wallpaper. onCreate turns the album named by the "className"
 * extra into ResourcesObject entries and gives them to a file-based or URL-based pager adapter.
 * That adapter's page-change callback keeps currentIndex in step, and every button action reads
 * currentIndex. Direct wallpaper setting runs on a worker thread that reports back by broadcast to
 * setWallReceiver, while cropping goes through another activity and finishes in onActivityResult.
 * Each button press also plays a two-stage flip on that button, started by applyRotation and
 * completed by SwapViews.
 */
package com.alleRix.images3D;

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
import com.alleRix.images3D.crop.CropWallpaperActivity;
import com.alleRix.images3D.util.ScreenSizeUtil;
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
	

	private AdView adView;

	String className;

	/**
	 * Position of the image on screen, read by every button action. It starts from the "index"
	 * extra and is then updated by next, prev and the adapter's page-change callback.
	 */
	int currentIndex;

	
	
	/**
	 * Request code used to match the crop activity's result in onActivityResult.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;

	
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnDown;
	private ImageButton btnClip;
	/**
	 * File the crop activity writes to and onActivityResult decodes, so both must use this same
	 * path.
	 */
	private String tmpSavePath;
	
	GalleryViewPager viewPager;
	
	/**
	 * One entry per album image, in album order, so a pager position, currentIndex and the album's
	 * imageList index all refer to the same image.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	/**
	 * The "className" extra must be present, because it is compared with equalsIgnoreCase without
	 * a null check. The receiver registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath+"/tmpimgs";
		IntentFilter filter = new IntentFilter(setWallAction);
		registerReceiver(setWallReceiver, filter);
		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj!=null) {
			// If the album is not found, the loop is skipped and the pager gets an empty list.
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// The full-size name is the thumbnail name with every "sm_" removed, e.g.
				// "sm_a.jpg" becomes "a.jpg", and the download URL is base URL + album class name
				// + that name.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl+imObj.className+largeName;
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local files keep their own name under the local album path; other images are
				// cached under the SD path with the MD5 of their URL as the file name.
				if (className.equalsIgnoreCase("LocalFiles://")) {
					largeSavePath = AlbumCollection.AlbumLoaclSavePath+largeName;
				}else {
					largeSavePath = AlbumCollection.AlbumSDSavePath+largeMd5;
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
		// Both local albums are read from disk, and any other album is loaded from its URLs. Both
		// listeners copy the new position into currentIndex and refresh the prev button.
		if (className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://")) {//本地图片
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(filepagerAdapter);
		}else {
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
		// Jumps to the image chosen on the previous screen; the button views are wired only after
		// this.
		viewPager.setCurrentItem(currentIndex);
		initView();
	}

	/**
	 * Button that the flip animation acts on; each handler sets it before calling applyRotation.
	 */
	protected View currentAnimView;

	/**
	 * Action of the broadcast the wallpaper worker thread sends to setWallReceiver.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	/**
	 * First half of the flip: turns currentAnimView from start to end degrees about its centre in
	 * 500 ms with acceleration. It does nothing if no view has been chosen.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the container

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		if (currentAnimView==null) {
			return;
		}
		final float centerX = currentAnimView.getWidth() / 2.0f;
		final float centerY = currentAnimView.getHeight() / 2.0f;
		final Rotate3dAnimation rotation =
				new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);//转动时长
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// When this half ends, DisplayNextView posts SwapViews, which plays the return half.
		rotation.setAnimationListener(new DisplayNextView());

		currentAnimView.startAnimation(rotation);
	}
	
	/**
	 * Null whenever no progress dialog is showing; every path that dismisses it also resets it to
	 * null.
	 */
	private ProgressDialog progressDialog = null;
	private void initView() {
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);
		// The download button is hidden for local files and becomes a delete button for the
		// download album.
		if (className.equalsIgnoreCase("LocalFiles://") ) {
			btnDown.setVisibility(8);
		}else if (className.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(R.drawable.xml_btn_del);
		}else {
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (className.equalsIgnoreCase("DownloadFiles://")) {
					delDownWallpaper();
				}else {
					downWall();
				}
				
			}
		});
		btnSetWall.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setWallpaperFun();
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prev();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});
		btnClip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wallClip();
			}

		});
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * 转动动画
	 * 
	 * @param view
	 */
	public void viewAnimation(final View view) {
		// 转动动画
		RotateAnimation animation = new RotateAnimation(20, 50,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());// 插入器
		animation.setRepeatCount(-1);// 重复
		animation.setDuration(700);// 时长 单位毫秒
		view.startAnimation(animation);// 开始动画
	}

	/**
	 * Removes the current image from the album, saves the collection and broadcasts so the
	 * download list can refresh. resourceItems is not changed, so the caller finishes the activity
	 * afterwards.
	 */
	private void delWall() {
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj!=null) {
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
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);//待下载的图片
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if (imgObj != null && downAlbumImgObj != null) {
			if (downAlbumImgObj.addImageObject(imgObj)) {
				AlbumCollection.SaveShareAlbumCollection();
				//发送重新添加成功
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
	 * Builds a crop request for the current full-size image, with output going to tmpSavePath. The
	 * result is handled in onActivityResult.
	 */
	private void setClipWallpaper() {
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		// scroll mode crops twice the screen width
		boolean flag = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		// Scroll mode doubles the crop width. For example, a 480x800 screen gives a 960x800 crop
		// in scroll mode and 480x800 in single mode.
		Intent intent = App.getInstance()
				.cropImage(
						srcPath,
						tmpSavePath,
						flag ? screenWidth * 2 : screenWidth,
						screenHeigth,
						flag ? screenWidth * 2 : screenWidth,
						screenHeigth,
						cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}
	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0, 90);
		
		setClipWallpaper();
	}

	/**
	 * Only the prev button is toggled; next stays visible because next() opens goMoreImg at the
	 * last image instead of moving.
	 */
	private void reajustbtn() {
		int iGone = View.GONE;
		int iVisible = View.VISIBLE;
		{

			if (currentIndex <= 0) {
				btnPrev.setVisibility(iGone);
			} else {
				btnPrev.setVisibility(iVisible);
			}
		}
	}

	/**
	 * At the last index, the user is asked to go to more images rather than moving past the end.
	 */
	private void next() {
		if (currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		} else {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}

	/**
	 * The back key finishes the activity here, and the event is still passed to the base handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Relies on the prev button being hidden at index 0, so currentIndex does not drop below zero
	 * through this path.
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
	 * Decodes the cached full-size image, clips it to the screen size, and in single mode clips it
	 * again before setting it as wallpaper. A missing or undecodable file leaves success false.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			public void run() {

				boolean success = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null) {
						// 此处做剪裁
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);
						if (App.singleStatus) {
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}
						success = true;
						// Both bitmaps are recycled only after setWallpaper returns, because the
						// wallpaper is set from setBitmap.
						setBitmap.recycle();
						tmpBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The broadcast is sent even when decoding fails or an IOException is caught, so
				// the progress dialog is always dismissed. The receiver handles it on the main
				// thread, not on this worker thread.
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("setWallSuccess", success);
				sendBroadcast(intent);
			}
		}).start();
	}
	/**
	 * Flips the button and shows a non-cancelable progress dialog before starting the worker; the
	 * dialog is dismissed when the broadcast arrives.
	 */
	public void setWallpaperFun() {
		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		progressDialog = ProgressDialog.show(this,getResources().getString(R.string.txt_setWallpaper_title), getResources().getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();
	}
	/**
	 * Results other than RESULT_OK go to the base class.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		new ScreenSizeUtil(this);
		switch (requestCode) {
		case REQUEST_CODE_WALLPAPER:
			try {
				// The wallpaper's desired size is set to the cropped bitmap's size, e.g. 960x800
				// in scroll mode. If decoding returns null, the exception is caught and printed,
				// and no toast is shown.
				Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(NewImgHomeActivity.this);
				wallpaperManager
						.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
				wallpaperManager.setBitmap(bitmap);
				setWallFinish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}
	/**
	 * Dismisses any progress dialog and confirms the wallpaper change with a toast.
	 */
	private void setWallFinish(){
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		String msgString = getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
		toast.show();
	}
	private Bitmap getImageBmp(Bitmap bitmap) {
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight(); // 图片高度
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false); // 缩放图片
		}
		return bitmapTmp;
	}

	/**
	 * 根据图片的大小与手机设计的大小 计算出缩放的比例 iWImg 图片宽度 iHImg 图片高度 iWPhone 手机界面宽
	 * iHPhone 手机界面高
	 * 
	 * @return int[0] 伸缩后的宽度 int[1] 伸缩后的高度
	 * */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		// Returns the size unchanged when the image fits the screen. Otherwise it scales by the
		// larger of the two ratios. For example, a 1600x1200 image on a 480x800 screen gives
		// ratios 3.33 and 1.5, so the width becomes 480 and the height 1200*480/1600 = 360.
		int[] iSize = new int[] { iWImg, iHImg };
		if ((iWImg > iWPhone) || (iHImg > iHPhone)) {
		} else {
			return iSize;
		}
		if (iWImg <= iWPhone && iHImg <= iHPhone) {
			return iSize;
		} else {
			double dRatioW = (double) iWImg / iWPhone;
			double dRatioH = (double) iHImg / iHPhone;
			if (dRatioH > dRatioW) {
				iSize[0] = (int) (iWImg * ((double) iHPhone / iHImg));
				iSize[1] = iHPhone;
			} else {
				iSize[0] = iWPhone;
				iSize[1] = (int) (iHImg * ((double) iWPhone / iWImg));
			}
			return iSize;
		}
	}
	
	/**
	 * Shown at the last image. OK switches the main tab host to tab 1 and closes this screen, and
	 * Cancel does nothing.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(this)
				.setTitle(getResources()
						.getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources().getString(R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MainActivity.tabHost.setCurrentTab(1);
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	/**
	 * Asks for confirmation before deleting. On OK the image is removed and the activity is
	 * finished, so the pager is never left showing a removed entry.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(this)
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
										finish();
									}
								})
								.setNegativeButton(
										getResources().getString(R.string.btn_cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
											}
										}).show();
	}
	/**
	 * OK opens the crop screen, and Cancel sets the uncropped image directly on the worker thread.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(this)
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
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setWallPaer();
							}
						}).show();
	}
	/**
	 * Starts the return half only when the first half ends. It is posted to the view so it runs on
	 * the next pass of the message loop.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Second half of the flip: turns currentAnimView from 90 back to 0 degrees in 500 ms with
	 * deceleration. It measures the view again when it runs.
	 */
	private final class SwapViews implements Runnable {

		public void run() {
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

	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}
	/**
	 * Runs on the main thread, so the worker thread's result can touch the dialog and show a
	 * toast. A missing "setWallSuccess" extra is treated as success.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(setWallAction)) {
				if (intent.getBooleanExtra("setWallSuccess", true)) {
					setWallFinish();
				} else if (progressDialog!=null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};
	/**
	 * If a progress dialog is showing, the first back press only dismisses it; otherwise the
	 * activity finishes.
	 */
	@Override
	public void onBackPressed() {
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}else {
			finish();
		}
	}
}
