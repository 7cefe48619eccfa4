/*
 * Shows one album's images in a full-screen swipeable pager and lets the user save, delete, crop
 * or apply the current image as wallpaper. onCreate reads the album key and start index from the
 * launching intent and builds one ResourcesObject per album image, holding its small path, large
 * path and download URL. It then picks a file-backed or URL-backed adapter depending on whether
 * the album is a local or downloaded collection. currentIndex is shared by the pager callback and
 * the button actions, so they work on the page in view. Applying a wallpaper runs on a worker
 * thread that reports back through a broadcast this activity receives itself, which closes the
 * progress dialog.
 */
package com.alleRix.Midnight;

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
import com.alleRix.Midnight.crop.CropWallpaperActivity;
import com.alleRix.Midnight.util.ScreenSizeUtil;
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

	private ImageButton btnDown, btnSetWall, btnPrev, btnNext, btnClip;

	GalleryViewPager viewPager;

	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";

	protected final int REQUEST_CODE_WALLPAPER = 2;

	/**
	 * One entry per image of the opened album, in album order, so an index here matches the same
	 * index in the album's imageList; filled once in onCreate.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();

	/**
	 * Position of the displayed page; starts from the "index" extra (0 if absent) and is updated
	 * by the pager listener, next and prev.
	 */
	int currentIndex;

	String className;

	/**
	 * Filtered by setWallReceiver and also sent by the worker in setWallPaer, which writes the
	 * same text as a literal, so the two must stay equal.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";

	/**
	 * Crop output file, written by the crop screen and read back in onActivityResult.
	 */
	private String tmpSavePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();

		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		IntentFilter filter = new IntentFilter();
		filter.addAction(setWallAction);
		// Registered here and released in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(setWallReceiver, filter);

		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// Thumbnail names carry "sm_"; removing every occurrence gives the full-size name,
				// e.g. "sm_a.jpg" becomes "a.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;
				// Network images are stored under the MD5 of their full URL, so the same URL maps
				// to the same file name each time.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// The local album keeps large files under their plain name in the local folder
				// instead of a hashed name.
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
		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);

		// Both file-based albums read images from disk; any other album loads through the URL
		// adapter.
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://")) {
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);
			filepagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
						@Override
						public void onItemChange(int currentPosition) {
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
		// Done after setAdapter so the pager opens at the requested image.
		viewPager.setCurrentItem(currentIndex);
		initView();
	}

	/**
	 * Second link of the button flip: when the 0-to-90 degree half started by applyRotation ends,
	 * it posts SwapViews on the view's queue.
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

	private final class SwapViews implements Runnable {
		public void run() {
			// Return half of the flip: 90 back to 0 degrees about the view's centre, decelerating
			// over 500 ms; setFillAfter keeps the final pose.
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			currentAnimView.requestFocus();

			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f,
					false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * Button being flipped; each button action sets it before applyRotation, and SwapViews reads
	 * it when the first half ends.
	 */
	View currentAnimView;

	/**
	 * Starts the first half of the flip, accelerating over 500 ms, with DisplayNextView as
	 * listener so the return half follows; does nothing while no view has been chosen.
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

	/**
	 * Non-null only while the progress dialog is up; every dismissal sets it back to null so
	 * onBackPressed can tell whether to close the dialog or the activity.
	 */
	private ProgressDialog progressDialog = null;

	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(setWallAction)) {
				// A missing "success" extra counts as success; on failure only the dialog closes,
				// with no toast.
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
	 * Must run after setContentView, since it looks up the buttons. The download button is hidden
	 * for the local album, turns into a delete button for the downloads album, and downloads
	 * otherwise.
	 */
	private void initView() {
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		} else if (className.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(R.drawable.xml_btn_del);
		}else{
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
		btnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (className.equalsIgnoreCase("DownloadFiles://")) {
					delDownWallpaper();
				} else {
					downWall();
				}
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

		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);

		// Add the adView to it
		layout.addView(adView);
		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());

		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Spins the view between 20 and 50 degrees about its centre, 700 ms per cycle; a repeat count
	 * of -1 repeats without end, restarting at 20 each time.
	 */
	public void viewAnimation(View view) {
		RotateAnimation animation = new RotateAnimation(20.0f, 50.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(-1);
		animation.setDuration(700);
		view.startAnimation(animation);
	}

	/**
	 * Removes the displayed image from the album, saves the collection and broadcasts
	 * "DownloadActivityAddAction" so listeners can refresh. Its only caller finishes the activity
	 * right after, so resourceItems is not rebuilt.
	 */
	private void delWall() {
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj != null) {
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);

			String msgString = getResources()
					.getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void downWall() {
		currentAnimView = btnDown;
		applyRotation(0, 90);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();

		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");
		if (imgObj != null && downAlbumImgObj != null) {
			if (downAlbumImgObj.addImageObject(imgObj)) {
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}
			String msgString = getResources()
					.getString(R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Opens the crop screen for the current large image. Scroll mode doubles the width: on a
	 * 720x1280 screen both size pairs become 1440x1280, while single mode passes 720x1280.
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
		boolean flag = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL;

		Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath,
				flag ? screenWidth * 2 : screenWidth,
				screenHeigth,
				flag ? screenWidth * 2 : screenWidth,
				screenHeigth, cropMode);
		// The result comes back to onActivityResult under REQUEST_CODE_WALLPAPER.
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Only the Prev button changes; at the last page next() shows a dialog instead of moving.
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

	/**
	 * At the last index (size - 1) it offers to leave for more images instead of advancing. With
	 * an empty list, size - 1 is -1, so index 0 also leads to the dialog.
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
	 * Back finishes the activity, and the event is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Refreshes the Prev button before moving the pager to the new index.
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
	 * Runs on a worker thread: decodes the large file, fits it to the screen with AutoClipBitmap,
	 * applies the extra single-mode clip when App.singleStatus is set, then sets the wallpaper.
	 * success stays false if the file does not decode or an IOException is thrown.
	 */
	private void setWallPaer() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);

					if (tmpBitmap != null) {
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx, App.screenHeightpx);
						if (App.singleStatus) {
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}
						// Both bitmaps are recycled only after setWallpaper has used them, which
						// frees their pixel memory.
						setBitmap.recycle();
						tmpBitmap.recycle();
						success = true;
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				// The result is always broadcast, even on failure, so the receiver on the main
				// thread can close the dialog, which this worker thread cannot touch directly.
				Intent intent = new Intent();
				intent.setAction("NewImgHomeActivitySetAction");
				intent.putExtra("success", success);
				sendBroadcast(intent);
			}
		});
		thread.start();
	}

	/**
	 * Flips the button, shows an indeterminate progress dialog and starts the worker; the dialog
	 * is closed by setWallReceiver.
	 */
	public void setWallpaperFun() {
		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		progressDialog = ProgressDialog.show(this, getResources().getString(
				R.string.txt_setWallpaper_title), getResources().getString(
				R.string.txt_setWallpaper_body), true);
		setWallPaer();
	}

	/**
	 * Results other than RESULT_OK go to the superclass. For the crop result, the cropped file is
	 * decoded, its size is suggested as the desired wallpaper size, and it is applied. Any
	 * exception, a failed decode included, is only printed.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		new ScreenSizeUtil(this);
		switch (requestCode) {
		case REQUEST_CODE_WALLPAPER:
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(this);
				wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(),
						bitmap.getHeight());
				wallpaperManager.setBitmap(bitmap);
				setWallFinish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Shared success path for both routes. The null check lets it run when no dialog was shown, as
	 * on the crop route.
	 */
	private void setWallFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String msgString = getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString,
				Toast.LENGTH_LONG);
		toast.show();
	}

	private Bitmap getImageBmp(Bitmap bitmap) {
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			bitmap = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);
		}
		return bitmapTmp;
	}

	/**
	 * Fits an image inside the screen and keeps its aspect ratio, only ever scaling down; the axis
	 * with the larger overflow ratio decides. Example: a 2000x1000 image on 720x1280 gives ratios
	 * 2.78 and 0.78, so width wins and the result is 720x360. An image already inside is returned
	 * unchanged.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = new int[] { iWImg, iHImg };
		if (iWImg > iWPhone || iHImg > iHPhone) {
			if (iWImg > iWPhone || iHImg > iHPhone) {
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

		}
		return iSize;
	}

	/**
	 * Shown at the last image: OK switches the main tab host to tab 1 and closes this screen;
	 * Cancel stays.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources()
								.getString(R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								MainActivity.tabHost.setCurrentTab(1);
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * Asks before deleting; on OK it removes the image via delWall and closes the screen.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources()
								.getString(R.string.isDelete))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								delWall();
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * OK goes through the crop screen; Cancel applies the image directly via setWallPaer, without
	 * a progress dialog.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
				.setMessage(
						getResources().getString(R.string.single_Info))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								setClipWallpaper();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new android.content.DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								setWallPaer();

							}
						}).show();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	/**
	 * The first back press only closes a pending progress dialog. The worker keeps running, and
	 * its later broadcast still reaches the receiver.
	 */
	@Override
	public void onBackPressed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			finish();
		}
	}
}
