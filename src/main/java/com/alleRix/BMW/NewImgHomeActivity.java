/*
 * Shows a swipeable full-screen gallery of one album's large images. The album is the shared
 * AlbumCollection entry named by the "className" extra. The user can page through the images, add
 * the current one to or remove it from the downloads album, crop it, or set it as wallpaper.
 * onCreate turns each album entry into a ResourcesObject and picks either a file-backed or a
 * URL-backed pager adapter. Swipes and the prev/next buttons both update currentIndex, which every
 * action reads. Plain wallpaper setting runs on a worker thread that reports back through a
 * broadcast caught by setWallReceiver, while the crop path returns through onActivityResult.
 */
package com.alleRix.BMW;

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
import com.alleRix.BMW.crop.CropWallpaperActivity;
import com.alleRix.BMW.util.ScreenSizeUtil;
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
	/**
	 * File the crop activity writes its result to; it is set in onCreate, passed to the crop
	 * intent and decoded again in onActivityResult.
	 */
	private String tmpSavePath;
	/**
	 * Request code for the crop activity, matched in onActivityResult.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;
	/**
	 * Action of the broadcast the wallpaper worker thread sends; the same string is used for the
	 * receiver's filter, so the two must stay equal.
	 */
	public final static String setWallAction = "NewImgHomeActivitySetAction";
 
	// ---3d特效需要的参数
	private ImageButton btnDown = null;
	private ImageButton btnClip = null;
	private ImageButton btnSetWall = null;
	private ImageButton btnNext = null;
	private ImageButton btnPrev = null;
	private AdView adView;
 
	String className;
	/**
	 * Position of the page shown; kept in sync by adapter callbacks and the buttons, and used to
	 * index both resourceItems and the album's imageList.
	 */
	int currentIndex;
	GalleryViewPager viewPager;
	/**
	 * One entry per album image, in imageList order, so the same index refers to the same image in
	 * both lists.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();

	/**
	 * Non-null while a wallpaper is being set; cleared by setWallFinish, the receiver and the back
	 * handler.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		
		// Registered before any work starts so no completion broadcast is missed; onDestroy
		// unregisters it.
		IntentFilter iFilter = new IntentFilter(setWallAction);
		registerReceiver(setWallReceiver, iFilter);
		// --读取传入的参数
		Intent it = getIntent();
		className = it.getStringExtra("className");
		// Defaults to the first image when the caller passes no index.
		currentIndex = it.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// The large name is the thumbnail name with every "sm_" removed, e.g.
				// "sm_car1.jpg" becomes "car1.jpg", and the download URL is the base URL plus the
				// album's className plus that name.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl =  AlbumCollection.networkBaseUrl + imObj.className
						+ largeName;
				// The cache file is named by the URL's MD5, so each URL maps to exactly one file
				// on the SD card.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local-album images are stored under their plain name in the local folder instead
				// of the hash.
				if ( className.equalsIgnoreCase("LocalFiles://"))
				{
					largeSavePath = AlbumCollection.AlbumLoaclSavePath
					+ largeName;
				}else
				{
				largeSavePath =  AlbumCollection.AlbumSDSavePath
						+ largeMd5;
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
		// Both the local and the downloads album read existing files; any other album is loaded
		// from the network URLs.
		if ( className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://") )
		{
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				
				@Override
				public void onItemChange(int currentPosition) {
					// Keeps currentIndex in step with swiping and hides the prev button on the
					// first page.
					currentIndex=currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(filepagerAdapter);
			
		}else
		{
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

				@Override
				public void onItemChange(int currentPosition) {
					currentIndex=currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(urlpagerAdapter);
		}
		viewPager.setCurrentItem(currentIndex);
		
		initView();
	}

	

	/**
	 * First half of a flip: currentAnimView turns from start to end degrees about its centre over
	 * 500 ms, and when it ends, DisplayNextView queues SwapViews to turn it back from 90 to 0.
	 * With (0, 90) the button turns edge-on and then returns, about one second in all. Nothing
	 * happens if no view has been chosen.
	 */
	private void applyRotation(float start, float end) {

		if (currentAnimView != null) {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			/*
			 * Create a new 3D rotation with the supplied parameter The animation
			 * listener is used to trigger the next animation
			 */
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());
			currentAnimView.startAnimation(rotation);
		}
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting queues the second half to run after this callback returns, instead of
			// starting a new animation from inside the listener.
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {

		}
	}

	/**
	 * Second half of the flip: 90 back to 0 degrees with deceleration, so the view ends facing the
	 * user again.
	 */
	private final class SwapViews implements Runnable {
		public void run() {

			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			currentAnimView.requestFocus();

			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0,
					centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * Looks up the five buttons, sets the download button's role from the album key, wires the
	 * click handlers, loads the ad banner and shows a tip toast.
	 */
	private void initView() {
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);

		// Local album: no download button. Downloads album: the button shows a delete icon and
		// asks before deleting. Any other album: the button adds the image to the downloads album.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);

		} else if (className.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(R.drawable.xml_btn_del);
		} else {
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
		btnDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (className.equalsIgnoreCase("DownloadFiles://"))
					delDownWallpaper();
				else
					downWall();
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
		// 初始化广告
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// The banner created above is placed in the ad container and then loaded with a default
		// request.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);

		// 初始化一般请求req
		AdRequest adRequest = new AdRequest();

		// 加载请求
		adView.loadAd(adRequest);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, 1);
		toast.show();

	}

	/**
	 * Spins the view endlessly between 20 and 50 degrees about its centre, 700 ms per turn, at
	 * constant speed (a repeat count of -1 means infinite).
	 */
	public void viewAnimation(View v1) {
		RotateAnimation ra = new RotateAnimation(20, 50,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);

		ra.setInterpolator(new LinearInterpolator());
		ra.setRepeatCount(-1);// 设定无限次重复
		ra.setDuration(700);
		v1.startAnimation(ra);// 为v1设定RotateAnimation动画效果
	}

	/**
	 * Target of the flip animation; each button handler sets it before calling applyRotation.
	 */
	View currentAnimView;

	/**
	 * Removes the current image from the album, saves the shared collection and broadcasts
	 * "DownloadActivityAddAction" so listeners can refresh. resourceItems is not updated, and
	 * delDownWallpaper finishes the activity right after this call.
	 */
	private void delWall() {
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj != null) {
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			Intent intentDA = new Intent();
			intentDA.setAction("DownloadActivityAddAction");
			this.sendBroadcast(intentDA);

			String msgString = getResources().getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(),
					msgString, 1);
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
			// The collection is saved and the refresh broadcast sent only when addImageObject
			// returns true; the toast shows either way.
			if (downAlbumImgObj.addImageObject(imgObj)) {
				AlbumCollection.SaveShareAlbumCollection();
				Intent intentDA = new Intent();
				intentDA.setAction("DownloadActivityAddAction");
				this.sendBroadcast(intentDA);
			}

			String msgString = getResources().getString(R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(),
					msgString, 1);
			toast.show();
		}
	}

	/**
	 * Opens the crop screen for the current large file and writes the output to tmpSavePath. The
	 * mode is SCROLL unless App.singleStatus selects SINGLE. SCROLL doubles the width for
	 * scrolling home screens, so a 720x1280 screen asks for 1440x1280, and SINGLE asks for
	 * 720x1280.
	 */
	private void setClipWallpaper() {
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		final int screenWidth = util.getScreenWidth();
		final int screenHeigth = util.getScreenHeight();
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode;
		cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		boolean flag = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL ? true : false;
		Intent it = App
				.getInstance()
				.cropImage(srcPath, tmpSavePath, flag ? screenWidth * 2 : screenWidth, screenHeigth,
						flag ? screenWidth * 2 : screenWidth, screenHeigth,
						cropMode);
		startActivityForResult(it, REQUEST_CODE_WALLPAPER);
	}

	private void wallClip() {
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Only the prev button is toggled; next stays visible because pressing it on the last page
	 * offers more images.
	 */
	private void reajustbtn() {
		if ( currentIndex <=0 )
		{
			btnPrev.setVisibility(View.GONE);
		}else
		{
			btnPrev.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * On the last page it asks whether to leave for more images instead of advancing. With 5
	 * items, index 4 opens the dialog, while index 2 moves to 3.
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
	 * The back key finishes the activity here, and the event is still handed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Relies on the prev button being hidden at index 0 so that currentIndex does not go below
	 * zero.
	 */
	private void prev() {
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	

	/**
	 * Only forwards to the inherited stream overload; the worker thread below calls the Bitmap
	 * overload.
	 */
	@Override
	public void setWallpaper(InputStream data)
			throws IOException {
		super.setWallpaper(data);
	}

	/**
	 * Decoding and setting a full-size wallpaper is slow, so it runs off the UI thread. The bitmap
	 * is fitted to the screen, trimmed again in single mode, set as wallpaper and then recycled.
	 * The result travels back as the "ok" extra of a broadcast.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			boolean setOk = false;
			public void run() {
				try {
					ImageDownLoader.getShareImageDownLoader();
					setOk = false;
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory
							.decodeFile(savePath);
					// decodeFile returns null for a missing or undecodable file; setOk then stays
					// false and the broadcast reports failure.
					if (tmpBitmap!=null)
					{
					Bitmap setBitmap = WallpaperUtil
							.AutoClipBitmap(tmpBitmap,
									App.screenWidthpx,
									App.screenHeightpx);
					
					if (App.singleStatus) {
						setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
					} else
						setWallpaper(setBitmap);
					// Both bitmaps are recycled only after the wallpaper is set, to release their
					// pixel memory at once.
					setBitmap.recycle();
					tmpBitmap.recycle();
					setOk = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
					// Sent even after an IOException, so the waiting progress dialog is always
					// closed by the receiver.
					Intent intentDA = new Intent();
				intentDA.setAction(setWallAction);
				intentDA.putExtra("ok", setOk);
				NewImgHomeActivity.this.sendBroadcast(intentDA);
			}
		}).start();
	}
	
	/**
	 * Flips the button, shows an indeterminate progress dialog and starts the worker thread;
	 * setWallReceiver closes the dialog.
	 */
	public void setWallpaperFun()
	{

		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		progressDialog =  ProgressDialog.show(this, getResources()
				.getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body), true);
		
		setWallPaer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or failed crop is passed to the superclass and nothing is set.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		ScreenSizeUtil util = new ScreenSizeUtil(this);

		switch (requestCode) {
		case REQUEST_CODE_WALLPAPER:
			try {
				// The desired dimensions equal the cropped bitmap, so a 1440x1280 scroll crop
				// spans two screens. If the file cannot be decoded, getWidth throws, the exception
				// is printed and no toast appears.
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
			break;
		}
	}

	/**
	 * Shared ending for both wallpaper paths: closes any progress dialog and shows the success
	 * toast.
	 */
	private void setWallFinish ()
	{
		if ( progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog=null;
		}
		String msgString = getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(),
				msgString, 1);
		toast.show();
	}
	

	/**
	 * Returns a copy scaled to fit the screen without filtering, or null when the image already
	 * fits and no scaling is needed.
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
			bitmapTmp = Bitmap.createScaledBitmap(bitmap, (int) iSize[0],
					(int) iSize[1], false);

		}
		return bitmapTmp;

	}

	/**
	 * Fits the image inside the phone size while keeping its aspect ratio, scaling by whichever
	 * side overshoots more. For a 2000x1000 image on 720x1280, ratioW is 2.78 and ratioH is 0.78,
	 * giving 720x360. For 600x2560, ratioH wins, giving 300x1280. Images that already fit are
	 * returned unchanged, and equal ratios take the width branch.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = new int[2];
		iSize[0] = iWImg;
		iSize[1] = iHImg;
		if (iWImg > iWPhone || iHImg > iHPhone) {
			if (iWImg > iWPhone || iHImg > iHPhone) {
				double dRatioW = (double) iWImg / (double) iWPhone;
				double dRatioH = (double) iHImg / (double) iHPhone;
				if (dRatioH > dRatioW) {
					iSize[0] = (int) (iWImg * ((double) iHPhone / (double) iHImg));
					iSize[1] = iHPhone;
				} else {
					iSize[0] = iWPhone;
					iSize[1] = (int) (iHImg * ((double) iWPhone / (double) iWImg));
				}
			}
		}
		return iSize;
	}

	/**
	 * OK switches MainActivity's tab host to tab 1 and closes this screen; Cancel only dismisses
	 * the dialog.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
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
	 * OK deletes the current image from the downloads album and closes this screen, so the stale
	 * resourceItems list is not shown again.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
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
	 * OK opens the crop screen; Cancel sets the wallpaper directly, without a progress dialog.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.txt_lastimg_title))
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
	 * Handles the worker's result on the main thread. A missing "ok" extra counts as success;
	 * failure only closes the dialog, with no message.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if(action.equalsIgnoreCase(setWallAction))
	        {
	        	if (intent.getBooleanExtra("ok", true)) {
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
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(setWallReceiver);
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While a wallpaper is being set, back only closes the dialog and the worker thread keeps
		// running; otherwise the activity finishes.
		if ( progressDialog!=null )
		{
			progressDialog.dismiss();
			progressDialog=null;
		}else
		{
			finish();
		}
	}
}
