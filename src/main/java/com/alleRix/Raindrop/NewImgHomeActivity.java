/*
 * Shows the images of one album in a swipeable pager and lets the user set the current image as
 * wallpaper, crop it first, add it to the download album, or remove it from there. onCreate turns
 * the shared AlbumCollection entries for the className extra into ResourcesObject items and picks
 * a file or URL pager adapter by that name; initView then wires the buttons. currentIndex is the
 * shared cursor that pager callbacks, prev and next move and that every action reads. A direct
 * wallpaper set runs on a worker thread and reports through a broadcast to setWallReceiver, while
 * a cropped set reports through onActivityResult.
 */
package com.alleRix.Raindrop;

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
import com.alleRix.Raindrop.crop.CropWallpaperActivity;
import com.alleRix.Raindrop.util.ScreenSizeUtil;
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
	/**
	 * The same action string registers setWallReceiver and tags the result broadcast sent from the
	 * worker thread in setWallPaer, so both uses must stay identical.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";

	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;

	/**
	 * Each button handler sets this before applyRotation, and DisplayNextView and SwapViews read
	 * it again when the first half ends, so the second half runs on whichever view is stored at
	 * that moment.
	 */
	View currentAnimView;

	String className;
	int currentIndex;
	private AdView adView;

	/**
	 * Destination file for the crop screen's output, read back in onActivityResult.
	 */
	private String tmpSavePath;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	protected final int REQUEST_CODE_WALLPAPER = 2;

	/**
	 * Built in the album's imageList order, so a pager position is also an index into that
	 * imageList, which delWall and downWall rely on.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	GalleryViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		IntentFilter filter = new IntentFilter(setWallAction);
		// Registered before any wallpaper work can start and paired with the unregister in
		// onDestroy.
		registerReceiver(setWallReceiver, filter);

		Intent intent = this.getIntent();
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		// A missing album leaves resourceItems empty, so the pager gets no pages.
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// For example imageName "sm_abc.jpg" becomes "abc.jpg", and the URL is
				// networkBaseUrl + className + "abc.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;
				// Network images are stored under the MD5 of their URL, while local files keep
				// their large name under the local save path.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;

				if (className.equalsIgnoreCase("LocalFiles://"))
					largeSavePath = AlbumCollection.AlbumLoaclSavePath
							+ largeName;
				else
					largeSavePath = AlbumCollection.AlbumSDSavePath + largeMd5;
				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;
				resourceItems.add(resourceObj);
			}
		}
		setContentView(R.layout.newimage);

		viewPager = (GalleryViewPager) this.findViewById(R.id.testViewPager);


		// Both local albums use FilePagerAdapter, and every other album uses UrlPagerAdapter,
		// which receives the same items with their downUrl.
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://")) {

			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);

			filepagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
						// Keeps currentIndex in step with swipes and updates the previous button
						// to match.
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

		// Runs after the adapter is set so the pager can open at the position passed in the
		// intent.
		viewPager.setCurrentItem(currentIndex);
		initView();
	}

	/**
	 * Does nothing when no view is stored. The first half turns from start to end about the view's
	 * centre, and DisplayNextView chains the turn back.
	 */
	private void applyRotation(float start, float end) {
		if (currentAnimView != null) {
			// Find the center of the view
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
	}

	private void initView() {
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);
		// Local files get no download button, and the download album reuses it as a delete button;
		// the click handler below checks the same names.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		} else if (className.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(R.drawable.xml_btn_del);
		} else {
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

		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	};

	/**
	 * Swings the view between 20 and 50 degrees about its centre, 700 ms per cycle, repeating with
	 * no end.
	 */
	public void viewAnimation(View view) {
		RotateAnimation anim = new RotateAnimation(20.0f, 50.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);

		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		view.startAnimation(anim);
	}

	/**
	 * Removes the current image from the album list and saves the collection, then broadcasts
	 * "DownloadActivityAddAction" so listeners reload. resourceItems is left as is; the only
	 * caller finishes the activity right after.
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
			String msgString = getResources().getString(
					R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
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

				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}

			String msgString = getResources().getString(R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the crop screen for a double-width area in scroll mode; on a 720x1280 screen that is
	 * 1440x1280, and 720x1280 in single mode. The result is written to tmpSavePath and handled
	 * under REQUEST_CODE_WALLPAPER.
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
		Intent intent = App.getInstance().cropImage(
				srcPath,
				tmpSavePath,
				flag ? screenWidth * 2 : screenWidth,
				screenHeigth,
				flag ? screenWidth * 2 : screenWidth,
				screenHeigth, cropMode);
		this.startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Hides the previous button on the first image. The next button always stays, since at the end
	 * next() opens a dialog instead of moving.
	 */
	private void reajustbtn() {
		final int iGone = View.GONE;
		final int iVisible = View.VISIBLE;
		if (currentIndex <= 0) {

			btnPrev.setVisibility(iGone);
		} else {
			btnPrev.setVisibility(iVisible);
		}

	}

	/**
	 * With 5 items, index 4 opens the last-image dialog, while index 3 moves to 4 and scrolls the
	 * pager there.
	 */
	private void next() {
		if (currentIndex >= (resourceItems.size() - 1)) {
			goMoreImg();
		} else {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Expects currentIndex above zero, which holds while reajustbtn hides the button at the first
	 * image.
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
	 * The worker thread decodes the current large file, fits it to the App screen size, clips it
	 * again in single mode, sets it and recycles both bitmaps. It always broadcasts, with ok false
	 * when decoding gives null or an IOException occurs, so the dialog is handled back on the main
	 * thread by setWallReceiver.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null) {
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);
						if (App.singleStatus)
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						else
							setWallpaper(setBitmap);
						// Recycled only after setWallpaper has used them, since recycling first
						// would leave no pixels to write.
						setBitmap.recycle();
						tmpBitmap.recycle();
						ok = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("ok", ok);
				sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * Shows an indeterminate progress dialog before starting the thread; setWallReceiver closes it
	 * when the broadcast arrives.
	 */
	public void setWallpaperFun() {
		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		progressDialog = ProgressDialog.show(
				this,
				getResources().getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body),
				true);
		setWallPaer();
	}

	/**
	 * Null whenever no dialog is shown; setWallFinish, setWallReceiver and onBackPressed all clear
	 * it after dismissing.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code other than -1 goes to the superclass and sets nothing.
		if (resultCode != -1) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		new ScreenSizeUtil(this);
		switch (requestCode) {

		case REQUEST_CODE_WALLPAPER:
			try {
				// The wallpaper size is suggested from the cropped bitmap itself. If the file is
				// missing, decodeFile returns null and the exception it leads to is caught below,
				// so setWallFinish is skipped.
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
	 * Dismisses the dialog if one is open and confirms with a toast; the crop path arrives with
	 * none open, since wallClip shows no dialog.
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

	/**
	 * Returns a scaled copy when the fitted size differs from the bitmap, or null when it already
	 * fits.
	 */
	private Bitmap getImageBmp(Bitmap bitmap) {
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();

		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;

		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);

		if ((iSize[0] != iWidthImg) || (iSize[1] != iHeightImg)) {
			bitmapTmp = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);
		}

		return bitmapTmp;
	}

	/**
	 * For a 2000x1000 image on a 720x1280 screen the ratios are 2.78 and 0.78, so the width wins
	 * and the result is 720x360. An 800x2560 image gives 1.11 and 2.0, so the height wins and the
	 * result is 400x1280. Images that already fit come back unchanged.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = new int[] { iWImg, iHImg };

		// Image larger than the screen: shrink it to fit, keeping the aspect ratio
		if ((iWImg > iWPhone) || (iHImg > iHPhone)) {

			double dRatioW = 1.0 * iWImg / iWPhone;
			double dRatioH = 1.0 * iHImg / iHPhone;

			if (dRatioH > dRatioW) {
				iSize[0] = (int) (iWImg * (iHPhone * 1.0 / iHImg));
				iSize[1] = iHPhone;
			} else {
				iSize[0] = iWPhone;
				iSize[1] = (int) (iHImg * (iWPhone * 1.0 / iWImg));
			}
		}

		return iSize;
	}

	/**
	 * OK switches the main tab host to tab 1 and closes this screen; Cancel only closes the
	 * dialog.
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
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Asks before deleting. OK removes the image and finishes at once, so the stale resourceItems
	 * are never shown again.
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
								NewImgHomeActivity.this.finish();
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
	 * OK goes to the crop screen, while Cancel sets the image directly through setWallPaer, which
	 * opens no progress dialog on this path.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.txt_lastimg_title))
				.setMessage(getResources().getString(R.string.single_Info))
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
	 * On success it finishes with a toast; on failure it only dismisses the dialog, so the user
	 * sees no message.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(setWallAction)) {
				if (intent.getBooleanExtra("ok", false)) {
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
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	/**
	 * While the progress dialog is open, the first Back only dismisses it and the activity stays
	 * open.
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

	/**
	 * When the first half ends, it posts SwapViews to the view's queue so the second animation
	 * starts outside this listener call.
	 */
	private final class DisplayNextView implements
			Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {

		}

		public void onAnimationEnd(Animation animation) {
			currentAnimView.post(new SwapViews());

		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Second half of the flip: 90 back to 0 degrees over 500 ms with deceleration, about one
	 * second for both halves together.
	 */
	private final class SwapViews implements Runnable {

		public void run() {

			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			final Rotate3dAnimation rotation;

			currentAnimView.requestFocus();
			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f,
					false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			currentAnimView.startAnimation(rotation);
		}
	}
}
