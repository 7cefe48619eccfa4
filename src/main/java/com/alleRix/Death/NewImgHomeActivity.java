/*
 * Shows the images of one album in a full-screen swipeable pager and lets the user set the current
 * image as wallpaper, crop it first, copy it to the downloads album or delete it from there.
 * onCreate finds the album named by the "className" extra and builds one ResourcesObject per
 * image, holding the thumbnail path, the full-size local path and the full-size URL. It then
 * chooses a file-backed or URL-backed adapter from the album's special names. currentIndex is
 * shared state: swipes, the prev/next buttons and every image action read or write it. Setting the
 * wallpaper directly runs on a worker thread that broadcasts setWallAction when it ends, and the
 * receiver registered in onCreate closes the progress dialog; a cropped result instead comes back
 * through onActivityResult as the file at tmpSavePath.
 */
package com.alleRix.Death;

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
import com.alleRix.Death.crop.CropWallpaperActivity;
import com.alleRix.Death.util.ScreenSizeUtil;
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

	private ImageButton btnSetWall, btnPrev, btnNext, btnClip, btnDown;
	private AdView adView;
	String className;
	int currentIndex;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	/**
	 * Request code for the crop activity; onActivityResult only acts on results that carry it.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 0x02;

	/**
	 * File the crop activity writes and onActivityResult decodes; set in onCreate, before any crop
	 * can start.
	 */
	private String tmpSavePath;
	/**
	 * One entry per album image, in album order, so a pager position, currentIndex and an index
	 * into the album's imageList all point at the same image.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	/**
	 * Button the two-stage flip runs on. applyRotation animates it and SwapViews reads it again
	 * when the first stage ends, so reassigning it mid-flip moves the second stage to the new
	 * view.
	 */
	View currentAnimView;
	/**
	 * Used both as the receiver's filter action and as the action the worker thread broadcasts.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	GalleryViewPager viewPager;
	/**
	 * Non-null only while a direct wallpaper set is in progress; setWallFinish and onBackPressed
	 * dismiss it and reset it to null.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle paramBundle) {

		super.onCreate(paramBundle);
		this.fullScreen();

		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

		IntentFilter filter = new IntentFilter(setWallAction);
		this.registerReceiver(setWallReceiver, filter);

		Intent intent2 = this.getIntent();
		className = intent2.getStringExtra("className");
		// Opens at the first image when the caller passes no index.
		currentIndex = intent2.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = (AlbumCollection.AlbumImageObject) albumColl
				.getAlbumImageObject(className);

		if (albumImgObj != null) {

			for (int j = 0; j < albumImgObj.imageList.size(); j++) {

				AlbumCollection.ImageObject imObj = albumImgObj.imageList
						.get(j);

				// Thumbnail names carry "sm_"; removing every occurrence gives the full-size name,
				// e.g. "sm_a.jpg" becomes "a.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;
				// Network images are cached on the SD path under the MD5 of their URL, so the same
				// URL always maps to the same file name.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);

				String largeSavePath = "";
				// The local album keeps files under their plain full-size name instead of a hash.
				if (className.equalsIgnoreCase("LocalFiles://")) {
					largeSavePath = AlbumCollection.AlbumLoaclSavePath
							+ largeName;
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

		this.setContentView(R.layout.newimage);

		viewPager = (GalleryViewPager) this.findViewById(R.id.testViewPager);

		// Local and downloaded albums are read from disk; any other album name goes to the
		// URL-backed adapter.
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://")) {

			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);
			filepagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

						@Override
						public void onItemChange(int currentPosition) {
							// Keeps currentIndex on the image the user swiped to, so the buttons
							// act on the image being shown.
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

		// Must follow setAdapter; jumps to the image the caller opened.
		viewPager.setCurrentItem(currentIndex);
		initView();
	}

	/**
	 * First half of a flip: turns currentAnimView from start to end degrees about its centre over
	 * 500 ms, passing 310 and true as the last two arguments. DisplayNextView then queues
	 * SwapViews, which turns it back. Does nothing when no view is set.
	 */
	private void applyRotation(float start, float end) {

		if (currentAnimView != null) {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());

			currentAnimView.startAnimation(rotation);
		}
	}

	private void initView() {

		this.btnSetWall = (ImageButton) this.findViewById(R.id.setwall);
		this.btnPrev = (ImageButton) this.findViewById(R.id.prev1);
		this.btnNext = (ImageButton) this.findViewById(R.id.next1);
		this.btnClip = (ImageButton) this.findViewById(R.id.cutwall);
		this.btnDown = (ImageButton) this.findViewById(R.id.download1);

		// The local album has no download button, the download album's button deletes, and every
		// other album's button downloads.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(ImageButton.GONE);
		} else if (className.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(R.drawable.xml_btn_del);
		} else {
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}

		btnDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (className.equalsIgnoreCase("DownloadFiles://")) {
					delDownWallpaper();
				} else {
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

		// The banner goes into the "ad" container and its load starts at once.
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);

		AdRequest request = new AdRequest();
		adView.loadAd(request);

		Toast toast = Toast
				.makeText(getApplicationContext(), R.string.txt_viewimgtips, 1);
		toast.show();
	}

	/**
	 * Rocks the view from 20 to 50 degrees about its centre, 700 ms per cycle, repeating
	 * indefinitely.
	 */
	public void viewAnimation(View v) {
		RotateAnimation anim = new RotateAnimation(20f, 50f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);

		v.startAnimation(anim);
	}

	/**
	 * Removes the image at currentIndex from this album, saves the collection and broadcasts
	 * "DownloadActivityAddAction" so listening screens can refresh. Does nothing if the album is
	 * not found. The caller finishes the activity right after, so resourceItems is not rebuilt.
	 */
	private void delWall() {

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = (AlbumCollection.AlbumImageObject) albumColl
				.getAlbumImageObject(className);

		if (albumImgObj != null) {

			albumImgObj.imageList.remove(currentIndex);

			AlbumCollection.SaveShareAlbumCollection();

			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			this.sendBroadcast(intent);

			String msgString = this.getResources().getString(
					R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString, 1);
			toast.show();
		}
	}

	private void downWall() {

		currentAnimView = btnDown;
		applyRotation(0, 90);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = (AlbumCollection.AlbumImageObject) albumColl
				.getAlbumImageObject(className);

		AlbumCollection.ImageObject imgObj = albumImgObj.imageList
				.get(currentIndex);

		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");

		if (imgObj != null && downAlbumImgObj != null) {

			if (downAlbumImgObj.addImageObject(imgObj)) {
				AlbumCollection.SaveShareAlbumCollection();

				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				this.sendBroadcast(intent);
			}

			String msgString = this.getResources().getString(
					R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString, 1);
			toast.show();
		}
	}

	/**
	 * Starts the crop activity on the current full-size file, writing to tmpSavePath. Scroll mode
	 * doubles the width for both size pairs, e.g. a 720x1280 screen gives 1440x1280; single mode
	 * (App.singleStatus) gives 720x1280.
	 */
	private void setClipWallpaper() {
		final ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();

		final String srcPath = resourceItems.get(currentIndex).largeLocalPath;

		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}

		boolean flag = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL ? true : false;

		Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath,
				flag ? screenWidth * 2 : screenWidth, screenHeigth,
				flag ? screenWidth * 2 : screenWidth, screenHeigth, cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	/**
	 * Flips the crop button and opens the crop screen in the same step; the crop result arrives
	 * later in onActivityResult.
	 */
	private void wallClip() {

		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Hides prev on the first image. Next is never hidden, because at the last image next() offers
	 * the "more images" dialog instead.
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

		// At the last image, or with an empty list where size - 1 is -1, this asks to leave for
		// more images instead of moving.
		if (currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		} else {
			currentIndex++;

			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the activity and then still passes the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	};

	private void prev() {
		// Reachable only from the prev button, which reajustbtn hides at index 0.
		currentIndex--;

		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}

	/**
	 * On a worker thread, decodes the current full-size file, fits it to App's screen pixel size
	 * with AutoClipBitmap, clips it again for single mode, sets it, then recycles both bitmaps.
	 * The finish broadcast is sent after an IOException or an undecodable file as well, so the
	 * dialog still closes in those cases.
	 */
	private void setWallPaer() {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					ImageDownLoader.getShareImageDownLoader();

					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);

					// decodeFile returns null when the file is missing or cannot be decoded;
					// nothing is set then.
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

						setBitmap.recycle();
						tmpBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// the receiver dismisses the progress dialog on the UI thread
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * The progress dialog is created before the worker starts, because the worker's broadcast
	 * leads to setWallFinish, which dismisses it.
	 */
	public void setWallpaperFun() {

		currentAnimView = btnSetWall;
		applyRotation(0, 90);

		progressDialog = ProgressDialog.show(
				this,
				getResources().getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body), true);

		setWallPaer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results go straight to the default handling.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		ScreenSizeUtil util = new ScreenSizeUtil(this);
		switch (requestCode) {
		case REQUEST_CODE_WALLPAPER:
			try {

				Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				final WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(this);

				// Suggesting the cropped bitmap's own size, e.g. 1440x1280 in scroll mode, before
				// setting it. A missing file leaves bitmap null, and the call throws into the
				// catch below.
				wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(),
						bitmap.getHeight());

				wallpaperManager.setBitmap(bitmap);

				// No progress dialog is shown on the crop path, and setWallFinish accepts a null
				// dialog.
				setWallFinish();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread, either from the receiver or from onActivityResult; dismisses and
	 * clears any dialog, then confirms with a toast.
	 */
	private void setWallFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String msgString = this.getResources()
				.getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString, 1);
		toast.show();
	}

	private BroadcastReceiver setWallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the wallpaper-finished action triggers setWallFinish.
			if (intent.getAction().equalsIgnoreCase(NewImgHomeActivity.setWallAction)) {
				NewImgHomeActivity.this.setWallFinish();
			}
		}
	};

	/**
	 * Returns a copy scaled to fit App's screen size, or null when getResizeScale leaves the size
	 * unchanged, so callers must handle null.
	 */
	private Bitmap getImageBmp(Bitmap bitmap) {
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();

		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;

		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);

		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			bitmapTmp = Bitmap
					.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}

		return bitmapTmp;
	}

	/**
	 * Returns the size unchanged when the image fits the phone size. Otherwise it scales by the
	 * larger ratio and keeps the aspect ratio. For example, 2000x1000 on 720x1280 gives ratios
	 * 2.78 and 0.78, so the result is 720 wide and (int)(1000 * 720 / 2000.0) = 360 high.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {

		int[] iSize = { iWImg, iHImg };

		if (iWImg > iWPhone || iHImg > iHPhone) {

		} else {

			return iSize;
		}

		if (iWImg > iWPhone || iHImg > iHPhone) {

			double dRatioW = (double) iWImg / (double) iWPhone;
			double dRatioH = (double) iHImg / (double) iHPhone;

			if (dRatioH > dRatioW) {
				iSize[0] = (int) ((double) iWImg * ((double) iHPhone / iHImg));
				iSize[1] = iHPhone;

			} else {
				iSize[0] = iWPhone;
				iSize[1] = (int) ((double) iHImg * ((double) iWPhone / iWImg));
			}
		}

		return iSize;
	}

	/**
	 * OK switches MainActivity's tab host to tab 1 and closes this screen; Cancel only closes the
	 * dialog.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(this)
				.setTitle(this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(this.getResources().getString(R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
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

							}
						}).show();
	}

	/**
	 * On OK the image is removed from the album and this screen closes; Cancel keeps everything.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(this)
				.setTitle(this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(this.getResources().getString(R.string.isDelete))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								NewImgHomeActivity.this.delWall();
								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(
						this.getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * OK opens the crop screen. Cancel sets the whole image directly, without a progress dialog,
	 * so the finish broadcast then only shows the toast.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(this.getResources().getString(R.string.single_Info))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								NewImgHomeActivity.this.setClipWallpaper();
							}
						})
				.setNegativeButton(
						this.getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								NewImgHomeActivity.this.setWallPaer();
							}
						}).show();
	}

	/**
	 * Pairs with the registerReceiver call in onCreate.
	 */
	protected void onDestroy() {

		this.unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	/**
	 * While the dialog is showing, back only closes it; the worker keeps running, and its later
	 * broadcast just shows the toast.
	 */
	@Override
	public void onBackPressed() {

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			this.finish();
		}
	}

	/**
	 * When the first stage ends, posts SwapViews to the view's queue, so the second stage starts
	 * after this animation's callback has returned.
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
	 * Second half of the flip: turns currentAnimView from 90 back to 0 degrees over 500 ms with
	 * deceleration, passing false as the last argument. It takes the view's size when it runs.
	 */
	private final class SwapViews implements Runnable {

		public void run() {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			float rotationEnd = 90f;
			float rotationStart = 0f;

			final Rotate3dAnimation rotation;

			currentAnimView.requestFocus();

			rotation = new Rotate3dAnimation(rotationEnd, rotationStart,
					centerX, centerY, 310f, false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			currentAnimView.startAnimation(rotation);
		}
	}

}
