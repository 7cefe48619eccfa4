/*
 * Shows the images of one album full screen in a swipeable pager, and lets the user set the
 * current image as wallpaper, crop it first, save it to the download album or delete it from
 * there. onCreate turns the album named by the "className" extra into ResourcesObject items, then
 * picks a file-based or URL-based adapter. The adapter's item-change callback keeps currentIndex
 * in step with swipes, and every button acts on resourceItems or the album list at that index.
 * Direct wallpaper setting runs on a worker thread and reports back through a broadcast to
 * setWallReceiver, which closes the progress dialog. Cropping goes through an activity result
 * instead.
 */
package com.alleRix.motorace;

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
import com.alleRix.motorace.crop.CropWallpaperActivity;
import com.alleRix.motorace.util.ScreenSizeUtil;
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

	/**
	 * Broadcast action the wallpaper worker thread sends; setWallReceiver is registered for it
	 * from onCreate until onDestroy.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	GalleryViewPager viewPager;
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;
	private AdView adView;
	/**
	 * Button that applyRotation and SwapViews flip; each click handler sets it just before calling
	 * applyRotation.
	 */
	View currentAnimView;

	/**
	 * File path the crop activity writes to and onActivityResult decodes afterwards.
	 */
	private String tmpSavePath;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	protected final int REQUEST_CODE_WALLPAPER = 2;
	String className;
	/**
	 * Position shown in the pager. prev, next and the adapter callback change it, and every action
	 * reads it as an index into resourceItems or the album list.
	 */
	int currentIndex;
	/**
	 * One entry per album image, built once in onCreate in album order, so its indexes line up
	 * with the album's imageList.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	/**
	 * Non-null only while a wallpaper is being set; every path that dismisses it also sets it back
	 * to null.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		
		this.tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		IntentFilter filter = new IntentFilter(setWallAction);
		this.registerReceiver(setWallReceiver, filter);

		Intent intent = this.getIntent();
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj != null) {

			// Builds the small path, the large path and the download URL for each image.
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList
						.get(j);
				// Removes every "sm_" from the stored name to get the large file name, e.g.
				// "sm_a.jpg" becomes "a.jpg". The URL is the base URL plus the image's own class
				// name plus that name.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local files keep their plain name under the local folder; everything else is
				// cached on the SD card under the MD5 of its large URL.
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
		// Both special albums read images from disk; any other album gets the adapter that loads
		// from downUrl. Both listeners do the same thing.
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
		// Jumps to the image the caller tapped; the "index" extra defaults to 0.
		viewPager.setCurrentItem(currentIndex);

		initView();
	}

	/**
	 * First half of a flip: turns currentAnimView from start to end degrees around its centre over
	 * 500 ms. DisplayNextView then starts the second half, so a call with (0, 90) gives a flip of
	 * about one second in total. It does nothing if no view has been chosen.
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

	/**
	 * Chains the two halves of the flip: when the first rotation ends, it queues SwapViews on the
	 * view's message queue.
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
	 * Second half of the flip: turns the same view back from 90 to 0 degrees, decelerating, so it
	 * ends facing forward again.
	 */
	private final class SwapViews implements Runnable {

		public void run() {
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
	 * Must run after setContentView, since it looks up the buttons and the ad container in that
	 * layout.
	 */
	private void initView() {
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);

		// The download button is hidden for local files, becomes a delete button in the download
		// album, and stays a download button for network albums.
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

		// Ad
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		// Toast
		Toast toast = Toast.makeText(this.getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Swings a view from 20 to 50 degrees around its centre every 700 ms, restarting each cycle; a
	 * repeat count of -1 makes it run until cleared.
	 */
	public void viewAnimation(View view) {
		RotateAnimation rotateAnimation = new RotateAnimation(20, 50,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator(li);
		rotateAnimation.setRepeatCount(-1);// you can put a limit to have
											// certain number of repetition
		rotateAnimation.setDuration(700);
		view.startAnimation(rotateAnimation);
	}

	/**
	 * Removes the entry at currentIndex from this album (the download album when reached through
	 * delDownWallpaper), saves the collection, and sends the same broadcast that downWall sends
	 * after adding.
	 */
	private void delWall() {
		// delete the down wallpaper
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj != null) {
			albumImgObj.imageList.remove(currentIndex);

			AlbumCollection.SaveShareAlbumCollection();
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			NewImgHomeActivity.this.sendBroadcast(intent);

			String msgString = NewImgHomeActivity.this.getResources()
					.getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(NewImgHomeActivity.this
					.getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();

		}
	}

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
			// Saves and broadcasts only when addImageObject reports a change. The toast shows
			// whenever both objects exist.
			if (downAlbumImgObj.addImageObject(imgObj)) {
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				NewImgHomeActivity.this.sendBroadcast(intent);
			}

			String msgString = NewImgHomeActivity.this.getResources()
					.getString(R.string.downWallTitle);
			Toast toast = Toast.makeText(NewImgHomeActivity.this
					.getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Opens the crop activity on the large cached image. Scroll mode asks for twice the screen
	 * width, e.g. a 720x1280 screen gives 1440x1280, and single mode asks for 720x1280. The result
	 * comes back to onActivityResult under REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper() {

		// Clip
		ScreenSizeUtil screenSize = new ScreenSizeUtil(this);
		int screenWidth = screenSize.getScreenWidth();
		int screenHeigth = screenSize.getScreenHeight();

		String srcPath = resourceItems.get(currentIndex).largeLocalPath;

		CropWallpaperActivity.CROP_MODE mode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus == true) {
			mode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}

		boolean bRet = mode == CropWallpaperActivity.CROP_MODE.SCROLL ? true : false;
		Intent intent = App.getInstance().cropImage(srcPath, this.tmpSavePath,
				bRet ? screenWidth * 2 : screenWidth, screenHeigth,
				bRet ? screenWidth * 2 : screenWidth, screenHeigth, mode);
		this.startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Only the previous button is hidden at the first position; the next button stays visible
	 * because next handles the last image itself.
	 */
	private void reajustbtn() {
		if (currentIndex <= 0) {
			this.btnPrev.setVisibility(View.GONE);
		} else {
			this.btnPrev.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * At the last item it offers more images instead of moving. Otherwise it advances the pager,
	 * and currentIndex and the buttons are then also updated through the adapter callback.
	 */
	private void next() {
		if (currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		} else {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back finishes the activity and then still passes the key to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Relies on the previous button being hidden at index 0 to keep the index from going below
	 * zero.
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
	 * Sets the cached large image as wallpaper on a background thread, then always broadcasts
	 * setWallAction with "success". That value is false when the file can't be decoded or an
	 * IOException occurs.
	 */
	private void setWallPaer() {

		new Thread(new Runnable() {
			public void run() {

				boolean done = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;

					// decodeFile returns null when the large image has not been cached yet or
					// can't be read, which leaves done false.
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null) {
						// First fitted to the screen's pixel size; single mode then applies a
						// second clip before the bitmap is handed to the inherited
						// setWallpaper(Bitmap).
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);
						if (App.singleStatus) {
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}
						// Both bitmaps are recycled only after setWallpaper has consumed them.
						setBitmap.recycle();
						tmpBitmap.recycle();
						done = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				Intent intent = new Intent();
				intent.setAction(NewImgHomeActivity.this.setWallAction);
				intent.putExtra("success", done);
				NewImgHomeActivity.this.sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * Shows a non-cancellable progress dialog before starting the worker; setWallReceiver or
	 * onBackPressed closes it.
	 */
	public void setWallpaperFun() {
		currentAnimView = btnSetWall;
		applyRotation(0, 90);

		progressDialog = ProgressDialog.show(this,
				this.getResources().getString(R.string.txt_setWallpaper_title),
				this.getResources()
						.getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();
	}

	/**
	 * Handles the crop result: it decodes the cropped file, sizes the wallpaper to the bitmap's
	 * own dimensions, and sets it. Any exception, including a null bitmap from a missing file, is
	 * only printed, so no success toast appears.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {

			new ScreenSizeUtil(this);

			switch (requestCode) {
			case REQUEST_CODE_WALLPAPER: {
				try {
					final Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					final WallpaperManager wallpaperManager = WallpaperManager
							.getInstance(this);
					wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(),
							bitmap.getHeight());
					wallpaperManager.setBitmap(bitmap);
					setWallFinish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			}
		}
	}

	/**
	 * Closes the progress dialog if one is open and shows the success toast. It is reached from
	 * both the broadcast path and the crop path.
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

	private Bitmap getImageBmp(Bitmap bitmap) {
		Bitmap bitmapTmp = null;
		/* get image size and Phone resolution */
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
	 * Fits an image inside the screen while keeping its aspect ratio, scaling along the side that
	 * overflows most and never scaling up. For example, 2000x1000 on a 1080x1920 screen gives
	 * width ratios of about 1.85 and height ratios of about 0.52, so the result is 1080x540.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = new int[2];
		iSize[0] = iWImg;
		iSize[1] = iHImg;

		if (iWImg > iWPhone || iHImg > iHPhone) {
			// scale down along the side that exceeds the screen the most
			double dRatioW = (double) iWImg / iWPhone;
			double dRatioH = (double) iHImg / iHPhone;
			// The truncating int cast can make the scaled side one pixel smaller than the exact
			// value.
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
	 * Shown by next at the last image. OK switches MainActivity's tab host to tab 1 and closes
	 * this screen; Cancel only dismisses the dialog.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(NewImgHomeActivity.this)
				.setTitle(
						NewImgHomeActivity.this.getResources().getString(
								R.string.txt_lastimg_title))
				.setMessage(
						NewImgHomeActivity.this.getResources().getString(
								R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						NewImgHomeActivity.this.getResources().getString(
								R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MainActivity.tabHost.setCurrentTab(1);
								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(
						NewImgHomeActivity.this.getResources().getString(
								R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * Asks before deleting from the download album. After delWall the activity closes, because the
	 * pager items were built in onCreate and would no longer match the shortened list.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(NewImgHomeActivity.this)
				.setTitle(
						NewImgHomeActivity.this.getResources().getString(
								R.string.txt_lastimg_title))
				.setMessage(
						NewImgHomeActivity.this.getResources().getString(
								R.string.isDelete))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						NewImgHomeActivity.this.getResources().getString(
								R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								delWall();
								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(
						NewImgHomeActivity.this.getResources().getString(
								R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	/**
	 * Lets the user choose between cropping (OK) and setting the image directly (Cancel). The
	 * direct path opens no progress dialog, which the receiver handles because it checks for null.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(NewImgHomeActivity.this)
				.setTitle(
						NewImgHomeActivity.this.getResources().getString(
								R.string.txt_lastimg_title))
				.setMessage(
						NewImgHomeActivity.this.getResources().getString(
								R.string.single_Info))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						NewImgHomeActivity.this.getResources().getString(
								R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setClipWallpaper();
							}
						})
				.setNegativeButton(
						NewImgHomeActivity.this.getResources().getString(
								R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setWallPaer();
							}
						}).show();
	}

	/**
	 * Runs on the main thread, where dismissing the dialog and showing toasts are allowed. The
	 * worker thread only reaches it through the broadcast.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(setWallAction)) {
				// A broadcast without the extra counts as success.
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
	 * Unregisters the receiver that onCreate registered and releases the ad view before the base
	 * class is torn down.
	 */
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(this.setWallReceiver);
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Back first closes an open progress dialog; only when none is showing does it close the
	 * activity.
	 */
	public void onBackPressed() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			this.finish();
		}
	}
}
