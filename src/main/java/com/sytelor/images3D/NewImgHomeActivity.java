/*
 * Shows a swipeable full-screen viewer over one album's images. From the viewer the user can set
 * an image as the wallpaper, crop it first, copy it into the downloads album, or delete it from
 * there. onCreate reads the shared AlbumCollection entries for className into resourceItems and
 * picks a file-based or URL-based pager adapter; the adapter's page-change listener keeps
 * currentIndex in step, and every button action reads currentIndex. Direct wallpaper setting runs
 * on a background thread that reports back through a broadcast caught by setWallReceiver, while
 * cropping goes through an activity result. Each button also plays a two-phase 3D flip on itself.
 */
package com.sytelor.images3D;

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
import com.braronor.GalleryWidget.BasePagerAdapter;
import com.braronor.GalleryWidget.FilePagerAdapter;
import com.braronor.GalleryWidget.GalleryViewPager;
import com.braronor.GalleryWidget.ResourcesObject;
import com.braronor.GalleryWidget.UrlPagerAdapter;
import com.sytelor.images3D.crop.CropWallpaperActivity;
import com.sytelor.images3D.util.ScreenSizeUtil;
import com.sytelor.util.AlbumCollection;
import com.sytelor.util.ImageDownLoader;
import com.sytelor.util.MD5Util;
import com.sytelor.util.Rotate3dAnimation;
import com.sytelor.util.WallpaperUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewImgHomeActivity extends BaseImgActivity {

	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	/**
	 * Request code passed by setClipWallpaper to startActivityForResult and matched again in
	 * onActivityResult.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;
	private ImageButton btnClip;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnSetWall;
	private ImageButton btnDown;
	GalleryViewPager viewPager;
	/**
	 * Holds one entry per album image in album order, so a position here equals both the pager
	 * position and the index into the album's imageList.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	String className;
	/**
	 * Position of the page on screen. It starts from the intent, changes with swipes, next and
	 * prev, and every action uses it to pick its image.
	 */
	int currentIndex;
	/**
	 * Non-null only while a wallpaper is being set. setWallFinish, the receiver's failure branch
	 * and onBackPressed each clear it.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Action string that the background thread sends and setWallReceiver filters on, tying the two
	 * together.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	private AdView adView;
	/**
	 * File the crop activity writes to, decoded again in onActivityResult.
	 */
	private String tmpSavePath;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

		IntentFilter filter = new IntentFilter(setWallAction);
		// Registered before any wallpaper thread can broadcast; onDestroy unregisters it.
		registerReceiver(this.setWallReceiver, filter);

		// 获取传递的数据
		Intent intent2 = getIntent();
		className = intent2.getStringExtra("className");
		// Falls back to the first image when no index was passed.
		currentIndex = intent2.getIntExtra("index", 0);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);

		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList
						.get(j);
				// replaceAll removes every "sm_" in the name, not just a prefix, so "sm_a.jpg"
				// becomes "a.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				// The full-size URL is the base URL, then the image's class name, then the
				// stripped name.
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local files keep their plain large name under the local folder. Every other
				// album stores the large image under the MD5 of its URL, so one URL always maps to
				// one file name.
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

		// 设置显示的layout
		setContentView(R.layout.newimage);

		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);

		// Both the local and the downloaded albums show files on disk; any other album loads its
		// pages from downUrl through the URL adapter.
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://")) {
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);
			filepagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
						@Override
						public void onItemChange(int currentPosition) {
							// Keeps currentIndex matched to swipes, and reajustbtn hides the prev
							// button on the first page.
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

		// Jumps to the passed-in image only after the adapter is set, since the pager needs an
		// adapter to have pages.
		viewPager.setCurrentItem(currentIndex);

		// Must follow setContentView, because initView looks up the buttons in that layout.
		initView();
	}

	View currentAnimView;

	/**
	 * Setup a new 3D rotation on the current animated view.
	 * 
	 * @param start
	 *            the start angle of the 3D rotation
	 * @param end
	 *            the end angle of the 3D rotation
	 */
	private void applyRotation(float start, float end) {
		// Does nothing when no button has been chosen as the animation target.
		if (currentAnimView != null) {
			// Pivot at the view's centre; both sizes are zero before the view has been laid out.
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter The
			// animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start,
					end, centerX, centerY, 310.0f, true);

			// The first half lasts 500 ms and speeds up; with start 0 and end 90 the button turns
			// edge-on, and DisplayNextView then queues the return half.
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());
			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts the second half of the rotation.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posts the second half to the view's queue so it starts on a later pass of the UI
			// thread, after this callback returns.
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

		public void run() {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			currentAnimView.requestFocus();

			// Always turns from 90 back to 0, slowing down, whatever angles the first half used,
			// so the button ends facing front again.
			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0,
					centerX, centerY, 310.0f, false);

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

		// The local album has no download button. In the downloads album the same button deletes
		// the image; elsewhere it adds the image to downloads.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		} else {
			if (className.equalsIgnoreCase("DownloadFiles://")) {
				btnDown.setImageResource(R.drawable.xml_btn_del);
			} else {
				btnDown.setImageResource(R.drawable.xml_btn_down);
			}
		}

		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In the downloads album the button asks before deleting, so this returns before
				// the add path runs.
				if (className.equalsIgnoreCase("DownloadFiles://")) {
					delDownWallpaper();
					return;
				}
				downWall();
			}
		});

		btnSetWall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setWallpaperFun();
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				prev();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				next();
			}
		});

		btnClip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				wallClip();
			}
		});

		// 显示广告
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// 初始化布局
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);

		// Places the banner inside the layout's ad container before the ad request starts loading.
		layout.addView(adView);

		// 启动加载
		AdRequest req = new AdRequest();
		adView.loadAd(req);

		Toast toast = null;
		toast = Toast.makeText(
				getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();

	}

	public void viewAnimation(View view) {
		// 创建一个RotateAnimation对象（从20°旋转到50°，绕中心点旋转。）
		RotateAnimation anim = new RotateAnimation(20, 50,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// 翻转速度均匀（LinearInterpolator）
		anim.setInterpolator(new LinearInterpolator());

		// 永远重复（设置循环次数，整型值，值-1表示永远重复）
		anim.setRepeatCount(-1);

		// 动画播放时间700毫秒
		anim.setDuration(700);

		// 控件播放此动画
		view.startAnimation(anim);
	}

	/**
	 * Removes the current image from this album, saves the collection and broadcasts so other
	 * screens refresh. It runs only after the delete confirmation, which then closes this viewer.
	 */
	private void delWall() {
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);

		if (albumImgObj != null) {
			// remove(int) removes by position; an index outside the list throws
			// IndexOutOfBoundsException.
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();

			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);

			String msgString = getResources().getString(R.string.deleteWallTitle);

			Toast toast = null;
			toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Flips the download button, then copies the current image's entry into the downloads album.
	 */
	private void downWall() {
		currentAnimView = btnDown;
		applyRotation(0, 90);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		// Uses currentIndex directly, which works because resourceItems was built in the same
		// order as imageList.
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList
				.get(currentIndex);

		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");

		if (imgObj != null && downAlbumImgObj != null) {
			// Saves and broadcasts only when addImageObject returns true; the toast is shown
			// either way.
			if (downAlbumImgObj.addImageObject(imgObj) == true) {
				AlbumCollection.SaveShareAlbumCollection();

				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}

			String msgString = getResources().getString(R.string.downWallTitle);

			Toast toast = null;
			toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0, 90);

		setClipWallpaper();
	}

	private void setClipWallpaper() {
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();

		// The crop reads the full-size local file, not the thumbnail.
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		// Single mode crops to one screen width. Scroll mode doubles it, so a 480 x 800 screen
		// gives a 960 x 800 crop.
		if (App.singleStatus == true) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		
		// scrolling wallpapers are cropped to twice the screen width
		boolean flag = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		// Both size pairs get the same values; the returned intent is started for a result so the
		// cropped file can be applied on return.
		Intent intent = App.getInstance().cropImage(srcPath,
				tmpSavePath, flag ? screenWidth * 2 : screenWidth, screenHeigth,
				flag ? screenWidth * 2 : screenWidth, screenHeigth, cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	/**
	 * Only prev is adjusted. Next stays visible because on the last page it offers more images
	 * instead of moving.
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
		// On the last page it shows the dialog rather than advancing. With an empty list, size
		// minus one is -1, so any index takes this branch.
		if (currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		} else {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Back closes the viewer here, and the key event is still passed on to the superclass.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reachable only while prev is visible, which reajustbtn allows only when currentIndex is
	 * above zero.
	 */
	private void prev() {
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Registered without a handler, so onReceive runs on the main thread and can touch the dialog
	 * and toasts.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(setWallAction)) {
				// A missing extra counts as success.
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
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}

	/**
	 * Decodes and sets the wallpaper off the UI thread, then reports the outcome by broadcast
	 * because this thread cannot touch the views.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			public void run() {
				boolean success = false;
				try {
					Bitmap tmpBitmap = null;
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					// Returns null when the file is missing or can't be decoded, leaving success
					// false.
					tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null) {

						// Fits the bitmap to the screen's pixel size first; in single mode
						// WallpaperUtil clips that result again before it is set.
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);
						if (App.singleStatus == true) {
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}
						// Both bitmaps are recycled only after setWallpaper has returned.
						setBitmap.recycle();

						tmpBitmap.recycle();
						success = true;

					}

				} catch (IOException e) {
					e.printStackTrace();
				}

				// Sent after the try block both on an IOException and on a null bitmap, so the
				// receiver can dismiss the dialog.
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("success", success);
				sendBroadcast(intent);

			}
		}).start();
	}

	public void setWallpaperFun() {
		currentAnimView = btnSetWall;
		applyRotation(0, 90);

		// Shown before the thread starts; the receiver or setWallFinish dismisses it.
		progressDialog = ProgressDialog
				.show(NewImgHomeActivity.this, getResources().getString(
						R.string.txt_setWallpaper_title), getResources()
						.getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than OK, including a cancelled crop, go straight to the superclass.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {

			ScreenSizeUtil util = new ScreenSizeUtil(this);

			switch (requestCode) {
			case REQUEST_CODE_WALLPAPER:
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					WallpaperManager wallpaperManager = WallpaperManager
							.getInstance(this);
					// Sizes the wallpaper to the cropped bitmap, so a double-width scroll crop
					// keeps its width; any exception, including a failed decode, is caught and
					// printed.
					wallpaperManager.suggestDesiredDimensions(
							bitmap.getWidth(), bitmap.getHeight());
					wallpaperManager.setBitmap(bitmap);
					setWallFinish();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
			}
		}
	}

	/**
	 * Shared finish for both the thread and the crop paths; the dialog is already null on the crop
	 * path, so only the toast shows.
	 */
	private void setWallFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		String msgString = getResources().getString(R.string.setWallTitle);

		Toast toast = null;
		toast = Toast.makeText(getApplicationContext(), msgString,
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
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);
		}
		return bitmapTmp;
	}

	/**
	 * Scales the image to fit inside the phone's bounds while keeping its aspect ratio, and
	 * returns the size unchanged if it already fits. For example, 1920 x 1080 on 480 x 800 gives
	 * ratios 4.0 and 1.35, so the width is pinned to 480 and the height becomes 1080 * 480 / 1920
	 * = 270.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = new int[] { iWImg, iHImg };
		if (iWImg <= iWPhone && iHImg <= iHPhone) {
			return iSize;
		}

		// Always true at this point, since the early return covered the case where both sides fit.
		if (iWImg > iWPhone || iHImg > iHPhone) {
			double dRatioW = (double) iWImg / iWPhone;
			double dRatioH = (double) iHImg / iHPhone;
			// Pins the side that overshoots by more; the other side is cast to int, which
			// truncates.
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
	 * OK switches MainActivity's shared tab host to tab 1 and closes this viewer; cancel only
	 * closes the dialog.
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

							}
						}).show();
	}

	/**
	 * OK goes through the crop activity. Cancel sets the uncropped image directly without showing
	 * a progress dialog, which is why the receiver checks the dialog for null.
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
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first dismisses a pending progress dialog and keeps the viewer open. The wallpaper
		// thread keeps running, and when it finishes only the toast appears.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			finish();
		}
		return;
	}
}
