/*
 * Shows one album's images in a swipeable full-screen pager. From there the user can set the shown
 * image as wallpaper, crop it first, add it to the download album or remove it from that album.
 * onCreate looks up the album named by the "className" extra, builds one ResourcesObject per album
 * image in list order, and picks a file-backed or URL-backed pager adapter. currentIndex is kept
 * in step by the adapter's change listener and the prev/next buttons, and the wallpaper, crop,
 * save and delete actions all read the item at that index. Button taps flip the tapped button with
 * a two-stage 3D rotation through the shared currentAnimView field, and wallpaper setting runs on
 * a worker thread that reports back by broadcast to setWallReceiver.
 */
package com.alleRix.Android;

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
import com.alleRix.Android.crop.CropWallpaperActivity;
import com.alleRix.Android.util.ScreenSizeUtil;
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

/**
 * Inherits fullScreen() and the rest of its base behaviour from BaseImgActivity.
 */
public class NewImgHomeActivity extends BaseImgActivity {

	GalleryViewPager viewPager;
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;
	private AdView adView;
	/**
	 * Position of the shown item in resourceItems, which is also its position in the album's
	 * imageList because onCreate fills both in the same order.
	 */
	int currentIndex;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	String className;
	/**
	 * File the crop activity is told to write to and that onActivityResult decodes afterwards; set
	 * in onCreate under AlbumSDSavePath.
	 */
	private String tmpSavePath;
	protected final int REQUEST_CODE_WALLPAPER = 2;
	/**
	 * One entry per album image, holding the small and large local paths and the download URL the
	 * pager adapters read.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	/**
	 * Non-null only while a wallpaper set is in progress; cleared by setWallFinish, by the
	 * receiver on failure, or by a back press.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Action of the broadcast the wallpaper worker sends; the same string is the filter
	 * setWallReceiver is registered with.
	 */
	public final static String setWallAction = "NewImgHomeActivitySetAction";
	/**
	 * View being flipped; SwapViews reads it again when the first half of the flip ends, so it
	 * rotates whichever view is current at that moment.
	 */
	View currentAnimView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();

		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(setWallAction);
		registerReceiver(setWallReceiver, filter);

		Intent intent2 = getIntent();
		className = intent2.getStringExtra("className");

		// Falls back to the first item when the caller passes no "index" extra.
		currentIndex = intent2.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);

		String largeSavePath;
		String largeName;
		String largeUrl;
		String largeMd5;
		// With no album for className, resourceItems stays empty and the pager gets no pages.
		if (albumImgObj != null) {

			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList
						.get(j);

				// replaceAll removes every "sm_" occurrence, e.g. "sm_a.jpg" becomes "a.jpg"; the
				// URL is base URL + className + that name.
				largeName = imObj.imageName.replaceAll("sm_", "");
				largeUrl = AlbumCollection.networkBaseUrl + imObj.className
						+ largeName;
				largeMd5 = MD5Util.getStringMd5(largeUrl);
				// Local albums keep the stripped file name, while other albums store under the MD5
				// of the URL, so each URL maps to one file name on the SD path.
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

		setContentView(R.layout.newimage);

		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
		// Both local album keys get the file-backed adapter; every other album loads through the
		// URL-backed one.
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
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

				@Override
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(urlpagerAdapter);
		}

		// Applied after the adapter is set so the pager can move to the requested page.
		viewPager.setCurrentItem(currentIndex);
		initView();

	}

	// Notified by the background thread once setting the wallpaper has finished or failed
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(setWallAction)) {
				// A missing "success" extra counts as failure, which only closes the progress
				// dialog without the finish toast.
				if (intent.getBooleanExtra("success", false)) {
					setWallFinish();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};
	/**
	 * Second half of the flip: turns the view from 90 back to 0 degrees over 500 ms, slowing down
	 * as it ends.
	 */
	private final class SwapViews implements Runnable {

		public void run() {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			currentAnimView.requestFocus();

			rotation = new Rotate3dAnimation(90, 0, centerX, centerY,
					310.0f, false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			currentAnimView.startAnimation(rotation);
		}
	}

	private final class DisplayNextView implements Animation.AnimationListener {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting to the view's queue starts the second half after the first animation has
			// finished, rather than inside its callback.
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * With (0, 90) the view turns edge-on over 500 ms, speeding up, then DisplayNextView hands off
	 * to SwapViews for the return, about one second in all.
	 */
	private void applyRotation(float start, float end) {
		if(currentAnimView == null){
			return;
		}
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

	private void initView() {

		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);
		// Local albums hide the button, the download album shows a delete icon, and every other
		// album shows a download icon; the click handler below branches the same way.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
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

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		AdRequest as = new AdRequest();
		adView.loadAd(as);

		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Swings the view between 20 and 50 degrees around its centre every 700 ms and repeats until
	 * the animation is cleared.
	 */
	public void viewAnimation(View view) {
		RotateAnimation rotate = new RotateAnimation(20f, 50f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(700);
		view.startAnimation(rotate);
	}

	private void delWall() {
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject(className);

		if (downAlbumImgObj != null) {
			downAlbumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();

			Intent intent = new Intent();
			// Same broadcast downWall sends, announcing that the download album's contents
			// changed.
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);

			String msgString = getResources().getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * The flip starts before the album lookup, so the button still animates when the lookup finds
	 * nothing.
	 */
	private void downWall() {
		currentAnimView = btnDown;
		applyRotation(0, 90);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj == null) {
			return;
		}
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList
				.get(currentIndex);

		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");

		if (imgObj != null && downAlbumImgObj != null) {
			// addImageObject's result gates only the save and broadcast; the toast below is shown
			// whenever both objects exist.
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

	private void setClipWallpaper() {

		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();

		String srcPath = resourceItems.get(currentIndex).largeLocalPath;

		// Single mode from App.singleStatus crops to one screen; otherwise SCROLL is used.
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}

		// scrolling wallpapers span two screen widths
		boolean flag = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL ? true : false;

		Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath,
				flag ? screenWidth * 2 : screenWidth, screenHeigth,
				flag ? screenWidth * 2 : screenWidth, screenHeigth, cropMode);

		// Request code 2 equals REQUEST_CODE_WALLPAPER, so the crop result is handled in
		// onActivityResult's only case.
		startActivityForResult(intent, 2);

	}

	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Hides the previous button at index 0 or below and shows it otherwise; the next button is
	 * never hidden.
	 */
	private void reajustbtn() {
		if (currentIndex <= 0) {
			btnPrev.setVisibility(View.GONE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On the last item (index size-1) a dialog offers more images instead of moving; with an empty
	 * list size-1 is -1, so this also takes the dialog branch.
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
	 * Back finishes the activity here and still passes the key on to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	private void prev() {
		// Decrements first so reajustbtn sees the new index and hides the button once it reaches
		// 0.
		currentIndex--;

		reajustbtn();

		viewPager.setCurrentItem(currentIndex);

	}

	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}

	/**
	 * Decodes, fits and sets the wallpaper off the UI thread, then reports the outcome with a
	 * setWallAction broadcast.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			public void run() {
				boolean succeeded = false;
				try {
					// use to set image to wallpaper
					ImageDownLoader.getShareImageDownLoader();
					// currentIndex is read when the thread runs, not when it was started.
					String savePath = resourceItems.get(currentIndex).largeLocalPath;

					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					// An undecodable or missing file leaves succeeded false, so the receiver only
					// dismisses the dialog.
					if (tmpBitmap != null) {
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);
						// Single mode passes the screen-fitted bitmap through AutoClipSingleBitmap
						// before setting; otherwise it is set as is.
						if (App.singleStatus) {
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}
						setBitmap.recycle();
						tmpBitmap.recycle();
						succeeded = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Reached after success, after a null decode and after a caught IOException, so
				// each of those paths sends a result.
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("success", succeeded);

				sendBroadcast(intent);

			}
		}).start();

	}

	public void setWallpaperFun() {
		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		// The dialog is opened before the worker starts so the receiver has something to dismiss
		// when the result arrives.
		progressDialog = ProgressDialog.show(this,
				getResources().getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results go to the base class untouched.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			new ScreenSizeUtil(this);

			switch (requestCode) {
			case REQUEST_CODE_WALLPAPER:
				try {
					// Reads the file the crop activity wrote; any exception here, including a
					// failed decode, is caught and printed, leaving the wallpaper unchanged.
					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					WallpaperManager wallpaperManager = WallpaperManager
							.getInstance(this);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					// Asks for a wallpaper exactly the size of the cropped image, e.g. 960x800 for
					// a scrolling crop on a 480x800 screen.
					wallpaperManager.suggestDesiredDimensions(width, height);
					wallpaperManager.setBitmap(bitmap);
					setWallFinish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			
				break;
			}
		}
	}

	/**
	 * Used by both the worker's success broadcast and the crop result; in the crop path no dialog
	 * was opened, so the null check is what keeps it from failing.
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
	 * Returns a screen-fitted scaled copy, or null when getResizeScale leaves the size as it was.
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
			bitmapTmp = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);
		}
		return bitmapTmp;
	}

	// fits the image inside the screen while keeping its aspect ratio
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = { iWImg, iHImg };
		// For 2000x1000 on 480x800 the ratios are 4.17 and 1.25, width is the tighter side, so the
		// result is 480x240; an image within both screen sides comes back unchanged.
		if ((iWImg > iWPhone) || (iHImg > iHPhone)) {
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
								// Switches the main tab host to tab index 1 and closes this
								// viewer.
								MainActivity.tabHost.setCurrentTab(1);
								finish();
							}
						})
				.setNegativeButton(
						getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								/* User clicked Cancel */
							}
						}).show();
	}

	/**
	 * Asks before deleting; OK removes the current item and closes the viewer, Cancel does
	 * nothing.
	 */
	public void delDownWallpaper() {

		new AlertDialog.Builder(this)
				.setTitle(
						getResources().getString(R.string.txt_lastimg_title))
				.setMessage(getResources().getString(R.string.isDelete))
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

								/* User clicked Cancel */
							}
						}).show();
	}

	/**
	 * OK routes to the cropping flow and Cancel sets the image directly, without opening the
	 * progress dialog first.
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

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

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
