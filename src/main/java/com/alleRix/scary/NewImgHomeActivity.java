/*
 * Shows the images of one album in a swipeable pager, opened at the index passed in the intent,
 * and lets the user add the current image to the download album, delete it from there, or set it
 * as wallpaper either directly or through a crop screen. onCreate turns each album entry into a
 * ResourcesObject holding the thumbnail path, the large-image local path and its download URL,
 * then picks a file-based or URL-based adapter from the album name. currentIndex is shared state:
 * the adapter's change listener, next and prev write it, and every button action reads it to pick
 * the image. Direct wallpaper setting runs on a worker thread that reports back through a
 * broadcast handled by setWallReceiver, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.alleRix.scary;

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
import com.alleRix.scary.crop.CropWallpaperActivity;
import com.alleRix.scary.util.ScreenSizeUtil;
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

// Full-screen image viewer for browsing, downloading and setting wallpapers
public class NewImgHomeActivity extends BaseImgActivity
{
	String className;
	/**
	 * Button the flip animation runs on; each button action sets it before calling applyRotation,
	 * and DisplayNextView and SwapViews read it later.
	 */
	View currentAnimView;
	/**
	 * Index into resourceItems and into the album's imageList at once, which works because
	 * onCreate builds resourceItems in imageList order.
	 */
	int currentIndex;
	private ImageButton btnSetWall;
	private ImageButton btnDown;
	private ImageButton btnNext;
	private ImageButton btnPrev;
	private ImageButton btnClip;
	private AdView adView;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	/**
	 * Action the wallpaper worker thread sends and setWallReceiver filters on.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	/**
	 * Request code for the crop activity, matched in onActivityResult.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;
	/**
	 * Output file of the crop screen; passed to cropImage and decoded again in onActivityResult.
	 */
	private String tmpSavePath;
	
	GalleryViewPager viewPager;	
	/**
	 * One entry per album image, in album order, shared with the pager adapter.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		IntentFilter filter = new IntentFilter(setWallAction);
		// Registered before the worker thread can broadcast; onDestroy must unregister it.
		registerReceiver(setWallReceiver, filter);
		
		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		// Defaults to 0 when the extra is missing.
		currentIndex = intent.getIntExtra("index", 0);
		
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null)
		{
			for (int j = 0; j < albumImgObj.imageList.size();j++)
			{					
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// Every "sm_" in the thumbnail name is removed to get the large name, e.g.
				// "sm_a.jpg" becomes "a.jpg" and the URL becomes networkBaseUrl + className +
				// "a.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local album images live under their plain name; any other large image is cached
				// on SD under the MD5 of its URL, so one URL always maps to one cache file.
				if (className.equalsIgnoreCase("LocalFiles://"))
					largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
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
		viewPager = (GalleryViewPager)findViewById(R.id.testViewPager);
		// Both local album names get a FilePagerAdapter; every other album gets a UrlPagerAdapter,
		// which is also given the download URLs.
		if (className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://"))
		{
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
				@Override
				public void onItemChange(int currentPosition) {
					// Keeps currentIndex in step with swipes so the buttons act on the visible
					// image.
					currentIndex = currentPosition;
					reajustbtn();
				}			
			}
			);
			viewPager.setAdapter(filepagerAdapter);
		}
		else
		{
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this,resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
						@Override
						public void onItemChange(int currentPosition) {
							currentIndex = currentPosition;
							reajustbtn();
						}			
					}
					);
			viewPager.setAdapter(urlpagerAdapter);
		}
		viewPager.setCurrentItem(currentIndex);
		initView();		
	}

	
	/**
	 * First half of a flip: rotates currentAnimView from start to end degrees about its center
	 * over 500 ms with a depth of 310, then DisplayNextView starts the second half; e.g. a 100x40
	 * button turns about (50, 20). Nothing happens while no view is set.
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the container

		if (currentAnimView != null) {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY,
					310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());

			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * Posts SwapViews to the view when the first half ends, so the second animation starts on the
	 * view's queue only after the first has finished.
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

		public void run()
		{
			// Sizes are read again at run time rather than reused from applyRotation.
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			
			currentAnimView.requestFocus();

			// Turns the view back from 90 to 0 degrees, decelerating, so it goes edge-on and
			// returns face-on.
			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f,
					false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			currentAnimView.startAnimation(rotation);
		}
	}
	
	/**
	 * Looks up the buttons and wires their actions; it must run after setContentView, since every
	 * lookup uses the inflated layout.
	 */
	private void initView(){
		
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);
		
		// Download button is hidden for the local album, shows a delete icon for the download
		// album and a download icon otherwise, matching the click branch below.
		if (className.equalsIgnoreCase("LocalFiles://"))
		{
			btnDown.setVisibility(View.GONE);
		}
		else
		{
			if (className.equalsIgnoreCase("DownloadFiles://"))
				btnDown.setImageResource(R.drawable.xml_btn_del);
			else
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
		
		// Create the adView
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

		// The banner goes into the container with id ad in the layout.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		
		Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips,
				Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Spins a view between 20 and 50 degrees about its own center, 700 ms per pass.
	 */
	public void viewAnimation(View view) {
		RotateAnimation anim = new RotateAnimation(20, 50, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator()); // constant speed
		anim.setRepeatCount(Animation.INFINITE); // repeat forever
		anim.setDuration(700);

		view.startAnimation(anim);
	}
	
	/**
	 * Removes the current entry from the album's imageList by currentIndex, saves the collection
	 * and broadcasts DownloadActivityAddAction; this code touches no image file. Nothing happens
	 * when the album is not found.
	 */
	private void delWall()	
	{
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null)
		{
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);
			String msgString = getResources().getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}		
	}
	
	private void downWall()
	{
		currentAnimView = btnDown;
		applyRotation(0, 90);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if (imgObj != null && downAlbumImgObj != null)
		{
			if (downAlbumImgObj.addImageObject(imgObj) == true)
			{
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
	 * Opens the crop screen sized to the screen; scroll mode doubles the width, e.g. a 720x1280
	 * screen gives 1440x1280 in scroll mode and 720x1280 in single mode. The result comes back
	 * through onActivityResult under REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper()
	{
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		// The global single flag chooses single-screen cropping over the scrolling width.
		if (App.singleStatus == true) cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		
		boolean flag =  (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		Intent intent = App.getInstance().cropImage(srcPath, 
				tmpSavePath, 
				flag ? screenWidth * 2 : screenWidth , screenHeigth, 
				flag ? screenWidth * 2 : screenWidth, screenHeigth, 
				cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);	
	}
	
	private void wallClip()
	{
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Only the previous button depends on position; next stays visible because next() itself
	 * handles the last image.
	 */
	private void reajustbtn() {
		if (currentIndex <= 0) {
			btnPrev.setVisibility(View.GONE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * At the last index the dialog opens instead of advancing; with an empty list the bound is -1,
	 * so index 0 also opens the dialog.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Does not check the lower bound; it relies on reajustbtn hiding the button once currentIndex
	 * reaches 0.
	 */
	private void prev() {
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}
	
	
	@Override
	public void setWallpaper(InputStream data) throws IOException
	{
		super.setWallpaper(data);
	}
	
	/**
	 * On a worker thread, decodes the large local file, clips it to the screen size and, in single
	 * mode, clips it again before setting it. A missing or undecodable file gives a null bitmap
	 * and wallSet stays false; an IOException is logged.
	 */
	private void setWallPaer()
	{
		new Thread(new Runnable() {
			public void run() {
				boolean wallSet = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null) 
					{
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);						
											
						if (App.singleStatus == true)
						{
							Bitmap singleBitmap = WallpaperUtil.AutoClipSingleBitmap(setBitmap);
							setWallpaper(singleBitmap);
						}
						else
						{
							setWallpaper(setBitmap);	
						}
						wallSet = true;
						// Both bitmaps are recycled only after setWallpaper has returned.
						setBitmap.recycle();
						tmpBitmap.recycle();
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The result is always broadcast, success or not, so setWallReceiver can close the
				// dialog on the main thread.
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("wallSet", wallSet);
				sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * Shared by setWallpaperFun, setWallFinish, the receiver and onBackPressed; null means no
	 * dialog is showing.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * Shows an indeterminate progress dialog and starts the worker; the dialog is closed later by
	 * setWallReceiver.
	 */
	public void setWallpaperFun() 
	{		
		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		progressDialog = ProgressDialog.show(NewImgHomeActivity.this,
				getResources().getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body), true);
		if (App.singleStatus == true)
		{
			setWallPaer();
		}
		else
		{
			setWallPaer();			
		}
	}

	
	// Applies the cropped image as wallpaper when the crop screen returns
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled crop, goes to the superclass and
		// nothing is set.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		new ScreenSizeUtil(this);
		switch (requestCode)
		{
			case REQUEST_CODE_WALLPAPER:
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					// Asks for a wallpaper of exactly the cropped bitmap's size before setting it.
					// Any exception, including a null bitmap when the file is missing, is caught
					// and logged, so no toast appears.
					wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
					wallpaperManager.setBitmap(bitmap);
					setWallFinish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Runs on the main thread, from the receiver and from onActivityResult; dismisses the dialog
	 * if one is showing, then shows the success toast.
	 */
	private void setWallFinish()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		String msgString = getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString,
				Toast.LENGTH_LONG);
		toast.show();

	}
	
	private Bitmap getImageBmp(Bitmap bitmap) {
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		Bitmap bitmapTmp = null;
		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}

		return bitmapTmp;
	}

	// Shrinks the image size to fit the screen, keeping the aspect ratio
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = { iWImg, iHImg };
		// Images that already fit are returned unchanged, so sizes never grow.
		if (iWImg <= iWPhone && iHImg <= iHPhone)
			return iSize;
		if (iWImg <= iWPhone && iHImg <= iHPhone)
			return iSize;
		// The axis with the larger ratio is bound to the screen, e.g. 1440x1280 on 720x1280 gives
		// ratios 2.0 and 1.0, so width becomes 720 and height 1280*0.5 = 640; the casts truncate.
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
	
	
	
	/**
	 * Runs on the main thread; success finishes with a toast, while failure only closes the
	 * dialog, showing no message.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(NewImgHomeActivity.setWallAction)) {
				if (intent.getBooleanExtra("wallSet", false))
				{
					setWallFinish();
				}
				else if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};


	/**
	 * Offered at the last image; OK switches the main tab host to tab 1 and closes the viewer, and
	 * cancel does nothing.
	 */
	public void goMoreImg() 
	{
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title))
									 .setMessage(getResources().getString(R.string.txt_lastimg_body))
									 .setIcon(R.drawable.icon)
									 .setPositiveButton(getResources().getString(R.string.alert_ok_button), 
											 			new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,int whichButton) 
																	{
																		MainActivity.tabHost.setCurrentTab(1);
																		NewImgHomeActivity.this.finish();
																	}
																})
									.setNegativeButton(getResources().getString(R.string.btn_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick( DialogInterface dialog,int whichButton){};
											}
									).show();

	}
	
	/**
	 * Asks before deleting; after delWall the viewer closes, since resourceItems and currentIndex
	 * are not rebuilt here.
	 */
	public void delDownWallpaper() 
	{
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title))
									 .setMessage(getResources().getString(R.string.isDelete))
									 .setIcon(R.drawable.icon)
									 .setPositiveButton(getResources().getString(R.string.alert_ok_button), 
											 			new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,int whichButton) 
																	{
																		delWall();
																		NewImgHomeActivity.this.finish();
																	}
																})
									.setNegativeButton(getResources().getString(R.string.btn_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick( DialogInterface dialog,int whichButton){};
											}
									).show();

	}
	
	/**
	 * OK opens the crop screen; cancel sets the image directly on the worker thread, with no
	 * progress dialog shown first.
	 */
	public void singleModeDialog() 
	{
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title))
									 .setMessage(getResources().getString(R.string.single_Info))
									 .setIcon(R.drawable.icon)
									 .setPositiveButton(getResources().getString(R.string.alert_ok_button), 
											 			new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,int whichButton) 
																	{
																		setClipWallpaper();
																	}
																})
									.setNegativeButton(getResources().getString(R.string.btn_cancel),
											new DialogInterface.OnClickListener() {
												public void onClick( DialogInterface dialog,int whichButton)
												{
													setWallPaer();
												}
											}
									).show();

	}
	
	@Override
	protected void onDestroy() 
	{
		// Matches the registration in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	
	@Override
	public void onBackPressed() {
		// With a dialog showing, back only closes it; a second back closes the activity.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		else
		{
			finish();
		}
		
	}
}
