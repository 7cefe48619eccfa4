/*
 * Shows a swipeable gallery of one album's images and lets the user copy an image into the
 * download album, delete it from there, or set it as wallpaper, either directly or through a crop
 * screen. onCreate turns the shared album's image list into a parallel list of ResourcesObject
 * entries. The pager reports page changes back into currentIndex, which every button action then
 * reads. Setting the wallpaper directly runs on a worker thread and reports back through a
 * broadcast to a receiver registered in onCreate and unregistered in onDestroy; the crop path
 * reports back through onActivityResult.
 */
package com.alleRix.Tiger;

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
import com.alleRix.Tiger.crop.CropWallpaperActivity;
import com.alleRix.Tiger.util.ScreenSizeUtil;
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

	private AdView adView;
	/**
	 * View that the two-stage flip animates; each button action sets it just before applyRotation,
	 * and the second stage reads it again when it runs.
	 */
	View currentAnimView;

	private ImageButton btnDown;
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;

	final private String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";

	/**
	 * Output file for the crop screen, read back in onActivityResult once cropping succeeds.
	 */
	private String tmpSavePath;

	/**
	 * Broadcast action sent by the wallpaper worker thread and handled by setWallReceiver; the
	 * extra "success" carries the outcome.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";

	/**
	 * Request code for the crop screen; onActivityResult acts only on this code.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;

	GalleryViewPager viewPager;
	String className;
	/**
	 * Position of the shown image in resourceItems and in the album's imageList, which share
	 * order; updated by the pager listener, next and prev.
	 */
	int currentIndex;
	/**
	 * One entry per album image, built in onCreate in the same order as the album's imageList.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();

	/**
	 * Non-null only while the "setting wallpaper" dialog is showing; every dismiss also clears it,
	 * so later checks see no dialog.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fullScreen();

		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

		// filter
		IntentFilter filter = new IntentFilter(setWallAction);
		// Registered before any wallpaper job can start, so the result broadcast is caught;
		// unregistered in onDestroy.
		registerReceiver(setWallReceiver, filter);

		// getintent
		Intent intent = this.getIntent();
		className = intent.getStringExtra("className");
		// Defaults to the first image when no index is passed.
		currentIndex = intent.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// replaceAll removes every "sm_" in the name, e.g. "sm_a.jpg" becomes "a.jpg",
				// turning the thumbnail name into the full-size name.
				String largeName = imObj.imageName.replaceAll(
						"sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;
				// The full-size file is cached under the MD5 of its URL, so the same URL always
				// maps to the same file.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath = AlbumCollection.AlbumSDSavePath
						+ largeMd5;
				// Local album images already sit on disk under their own name, so the hashed cache
				// path is replaced.
				if (this.className
						.equalsIgnoreCase("LocalFiles://")) {
					largeSavePath = AlbumCollection.AlbumLoaclSavePath
							+ largeName;
				}

				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;

				resourceItems.add(resourceObj);
			}
		}

		setContentView(R.layout.newimage);

		viewPager = (GalleryViewPager) this.findViewById(R.id.testViewPager);

		// local and downloaded images are shown from files, the rest from URLs
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://")) {
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);
			filepagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

						@Override
						public void onItemChange(int currentPosition) {
							// Keeps currentIndex in step with swipes so the buttons act on the
							// visible image.
							currentIndex = currentPosition;
							reajustbtn();
						}
					});
			viewPager.setAdapter(filepagerAdapter);

		} else {
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this,
					resourceItems);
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

		viewPager.setCurrentItem(currentIndex);

		// initView needs className set and the layout inflated, so it runs last.
		initView();

	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(float start, float end) {
		// Does nothing until an action has set currentAnimView.
		if (currentAnimView != null) {
			// Find the center of the container
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY, 310.0f, true);
			// First stage runs 500 ms with acceleration up to the given angle; fillAfter holds the
			// view at that angle until the second stage replaces the animation.
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());

			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that starts the second half of the rotation.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted to the view's queue so the second stage starts after this callback returns.
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for starting the second half of the
	 * animation.
	 */
	private final class SwapViews implements Runnable {

		public SwapViews() {
		}

		public void run() {

			// The centre is read again because this runs later; if currentAnimView changed
			// meanwhile, the second stage plays on the newly chosen view.
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// Second stage turns the view from 90 back to 0 degrees, decelerating over 500 ms, so
			// a call with 0 and 90 gives a full flip of about one second.
			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f,
					false);

			currentAnimView.requestFocus();

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			currentAnimView.startAnimation(rotation);
		}
	}

	private void initView() {
		// 设置壁纸
		btnSetWall = (ImageButton) this.findViewById(R.id.setwall);

		btnPrev = (ImageButton) this.findViewById(R.id.prev1);
		btnNext = (ImageButton) this.findViewById(R.id.next1);
		btnClip = (ImageButton) this.findViewById(R.id.cutwall);

		btnDown = (ImageButton) this.findViewById(R.id.download1);

		// The single download button changes role by album: hidden for local files, a delete
		// button in the download album, a download button elsewhere.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		} else if (className
				.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(R.drawable.xml_btn_del);
		} else {
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}

		btnDown.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Must match the icon choice above, so the button does what its icon shows.
				if (className
						.equalsIgnoreCase("DownloadFiles://")) {
					delDownWallpaper();
				} else {
					downWall();
				}

			}
		});

		btnSetWall.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setWallpaperFun();
			}
		});

		btnPrev.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				prev();
			}
		});

		btnNext.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				next();
			}
		});

		btnClip.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				wallClip();
			}
		});

		// 添加banner
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		// Add the adView to it
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);

		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

		// Shown once each time the screen opens.
		Toast toast = Toast.makeText(this.getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();

	}

	/**
	 * Spins the view between 20 and 50 degrees about its centre, 700 ms per cycle at constant
	 * speed, repeating forever and restarting at 20 degrees each cycle.
	 */
	public void viewAnimation(View view) {
		RotateAnimation ra = new RotateAnimation(20.0f, 50.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();// 设置差值器
		ra.setInterpolator(lir);
		ra.setRepeatCount(RotateAnimation.INFINITE);
		ra.setDuration(700);
		view.startAnimation(ra);
	}

	/**
	 * Called only from delDownWallpaper, i.e. when this screen shows the download album, so
	 * currentIndex indexes that album's list. resourceItems is left as is because the caller
	 * finishes the activity right after.
	 */
	private void delWall() {
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null) {
			albumImgObj.imageList.remove(currentIndex);

			// 保存到 文件
			AlbumCollection.SaveShareAlbumCollection();

			// 向 Download 发送请求
			Intent intent = new Intent();
			// Same action as after a download, so its listeners learn the album changed.
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);

			String msgString = this.getResources().getString(
					R.string.deleteWallTitle);
			Toast toast = Toast.makeText(this.getApplicationContext(),
					msgString, Toast.LENGTH_LONG);
			toast.show();

		}
	}

	private void downWall() {

		currentAnimView = btnDown;
		applyRotation(0.0f, 90.0f);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");
		if (imgObj != null && downAlbumImgObj != null) {
			// 添加图片到指定类别下
			if (downAlbumImgObj.addImageObject(imgObj)) {
				// 保存到 文件
				AlbumCollection.SaveShareAlbumCollection();

				// 向 Download 发送请求
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);

			}

			// Shown whether or not addImageObject added the entry; saving and broadcasting happen
			// only when it returns true.
			String msgString = this.getResources().getString(
					R.string.downWallTitle);
			Toast toast = Toast.makeText(this.getApplicationContext(),
					msgString, Toast.LENGTH_LONG);
			toast.show();

		}
	}

	/**
	 * Opens the crop screen for the current full-size file, asking for an output the size of the
	 * screen, or twice its width in scroll mode. For example, on a 720 x 1280 screen, scroll mode
	 * asks for 1440 x 1280 and single mode for 720 x 1280. The cropped image is written to
	 * tmpSavePath and applied in onActivityResult.
	 */
	private void setClipWallpaper() {
		// 剪切
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		String srcPath = this.resourceItems.get(currentIndex).largeLocalPath;

		// 支持滚动
		int REQUEST_CODE = REQUEST_CODE_WALLPAPER;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		// App.singleStatus switches from the default scrolling crop to a single-screen crop.
		if (App.singleStatus) {
			// 单屏
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		boolean bScroll = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		Intent intent = App.getInstance().cropImage(srcPath,
				this.tmpSavePath, bScroll ? screenWidth * 2 : screenWidth,
				screenHeigth, bScroll ? screenWidth * 2 : screenWidth,
				screenHeigth, cropMode);

		this.startActivityForResult(intent, REQUEST_CODE);
	}

	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0.0f, 90.0f);

		setClipWallpaper();
	}

	/**
	 * Hides the previous button on the first image; the next button stays visible because next()
	 * handles the end itself.
	 */
	private void reajustbtn() {
		if (currentIndex <= 0) {
			btnPrev.setVisibility(View.GONE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
		}
	}

	private void next() {
		// On the last image, e.g. index 9 of 10, shows the end-of-album dialog instead of moving.
		if (currentIndex >= resourceItems.size() - 1) {
			// 提示
			goMoreImg();
		} else {
			currentIndex ++;
			viewPager.setCurrentItem(currentIndex);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void prev() {
		// Relies on the previous button being hidden at index 0, and updates its visibility before
		// moving.
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}

	/**
	 * Sets the current image as wallpaper on a new thread, off the UI thread. The outcome reaches
	 * the UI only through the setWallAction broadcast.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				boolean succeeded = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;

					// decodeFile yields null for a missing or unreadable file; then nothing is set
					// and the broadcast reports failure.
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null) {
						// 计算缩放倍数
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);

						// The image is passed through AutoClipBitmap with the screen size, and in
						// single mode also through AutoClipSingleBitmap, before being set.
						if (App.singleStatus) {
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}

						succeeded = true;

						// Recycled only after the wallpaper call has used the pixels.
						setBitmap.recycle();
						tmpBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Sent after success, after a failed decode and after an IOException, so the
				// receiver can close the progress dialog.
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("success", succeeded);
				sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * Flips the button, shows an indeterminate progress dialog, then starts the worker;
	 * setWallReceiver or onBackPressed closes the dialog.
	 */
	public void setWallpaperFun() {

		currentAnimView = btnSetWall;
		applyRotation(0.0f, 90.0f);

		progressDialog = ProgressDialog.show(NewImgHomeActivity.this, this
				.getResources().getString(R.string.txt_setWallpaper_title),
				this.getResources().getString(R.string.txt_setWallpaper_body),
				true);

		setWallPaer();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results go to the superclass untouched.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			new ScreenSizeUtil(this);
			switch (requestCode) {
			case REQUEST_CODE_WALLPAPER:
				try {

					// tmpSavePath holds the output written by the crop screen.
					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);

					WallpaperManager wallpaperManager = WallpaperManager
							.getInstance(this);

					// Asks the wallpaper manager for the bitmap's exact size, so a double-width
					// scroll crop is requested at its full width.
					wallpaperManager.suggestDesiredDimensions(
							bitmap.getWidth(), bitmap.getHeight());
					wallpaperManager.setBitmap(bitmap);

					setWallFinish();

				} catch (Exception e) {
					// Any exception, such as one from a null bitmap after a failed decode, is
					// printed and no success toast appears.
					e.printStackTrace();
				}

				break;
			}
		}
	}

	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, so the dialog can be touched here.
			if (intent.getAction().equalsIgnoreCase(setWallAction)) {
				// A missing "success" extra counts as success; the worker always puts one.
				if (intent.getBooleanExtra("success", true)) {
					setWallFinish();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};

	/**
	 * Shared end of both wallpaper paths: closes any progress dialog, then shows the success
	 * toast.
	 */
	private void setWallFinish() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String msgString = this.getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(this.getApplicationContext(), msgString,
				Toast.LENGTH_LONG);
		toast.show();
	}

	// 获取壁纸bitmap
	private Bitmap getImageBmp(Bitmap bitmap) {
		Bitmap bitmapTmp = null;

		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);

		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}
		return bitmapTmp;
	}

	/**
	 * Returns the image size unchanged when it fits inside the screen. Otherwise it scales the
	 * image so the axis that overflows most matches the screen, and the other axis keeps the
	 * aspect ratio, truncated to int. For example, a 1000 x 800 image on a 500 x 800 screen gives
	 * ratios 2.0 and 1.0, so the width becomes 500 and the height 800 * 500 / 1000 = 400.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = { iWImg, iHImg };
		if ((iWImg <= iWPhone && iHImg <= iHPhone)
				|| (iWImg <= iWPhone && iHImg <= iHPhone)) {
			// 不需要进行缩放
			return iSize;
		}

		double dRatioW = (double) iWImg / iWPhone;
		double dRatioH = (double) iHImg / iHPhone;

		if (dRatioH > dRatioW) {
			// 只需要放大一个 H

			iSize[0] = (int) ((double) iWImg * ((double) iHPhone / iHImg));
			iSize[1] = iHPhone;
		} else {
			iSize[0] = iWPhone;
			iSize[1] = (int) ((double) iHImg * ((double) iWPhone / iWImg));
		}
		return iSize;
	}

	/**
	 * Shown when next() is pressed on the last image; OK switches the main tab host to tab 1 and
	 * closes this screen, while Cancel only closes the dialog.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						this.getResources().getString(R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MainActivity.tabHost.setCurrentTab(1);

								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(
						this.getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								;
							}
						}).show();
	}

	/**
	 * Asks before deleting; on OK the entry is removed from the download album and this screen
	 * finishes, so the pager never shows the shortened list.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						this.getResources().getString(R.string.isDelete))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								delWall();
								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(
						this.getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								;
							}
						}).show();
	}

	/**
	 * OK opens the crop screen; Cancel sets the full image directly without cropping.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						this.getResources().getString(R.string.single_Info))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setClipWallpaper();
							}
						})
				.setNegativeButton(
						this.getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setWallPaer();
							}
						}).show();
	}

	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	public void onBackPressed() {
		// When a progress dialog is showing, Back only closes it; the worker still runs on, and
		// its broadcast then finds no dialog and just shows the toast.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			this.finish();
		}
		return;
	}
}
