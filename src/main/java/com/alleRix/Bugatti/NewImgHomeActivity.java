/*
 * Shows a swipeable pager of one album's large images and lets the user set the current image as
 * wallpaper, crop it first, add it to the download album, or remove it from that album. onCreate
 * turns the shared album's image list into resource items and picks a file-backed or URL-backed
 * adapter by the album key. The adapter's item-change callback keeps currentIndex in step with the
 * pager, so the buttons act on the image on screen. Direct wallpaper setting runs on a worker
 * thread that reports back through a broadcast, which is registered in onCreate and unregistered
 * in onDestroy. Both that broadcast and the crop result end in setWallFinish, which closes the
 * shared progress dialog. The set, crop and download actions first play a two-stage 3D flip on the
 * pressed button.
 */
package com.alleRix.Bugatti;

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
import com.alleRix.Bugatti.crop.CropWallpaperActivity;
import com.alleRix.Bugatti.util.ScreenSizeUtil;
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

public class NewImgHomeActivity extends BaseImgActivity
{
	
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";

	/**
	 * Position of the visible image in resourceItems. It starts from the intent's "index" extra (0
	 * if absent) and is updated by next, prev and the adapter callbacks.
	 */
	int currentIndex;
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;
	String className;
	/**
	 * Button that applyRotation and SwapViews animate. Each action sets it just before starting
	 * the flip.
	 */
	View currentAnimView;
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	/**
	 * Crop output file, written by the crop screen and read back in onActivityResult.
	 */
	private String tmpSavePath;
	GalleryViewPager viewPager;
	protected final int REQUEST_CODE_WALLPAPER = 2;
	private AdView adView;
	/**
	 * One entry per album image, built in onCreate in album order, so an index here matches the
	 * same index in the album's imageList.
	 */
	List<ResourcesObject> resourceItems=new ArrayList<ResourcesObject>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.fullScreen();

		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

		// Registered before any wallpaper work can start, so the worker's result broadcast has a
		// receiver.
		IntentFilter filter = new IntentFilter(setWallAction);
		registerReceiver(setWallReceiver, filter);

		Intent intent = this.getIntent();
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		// If the album is not found, the list stays empty and the pager has nothing to show.
		if (albumImgObj != null)
		{
			for (int j = 0; j < albumImgObj.imageList.size(); j++)
			{
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// Removes every "sm_" from the thumbnail name to get the large image name, e.g.
				// sm_car1.jpg becomes car1.jpg.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
				String largeMd5 = MD5Util.getStringMd5(largeUrl);

				String largeSavePath;
				// Local files keep their own name. Network images are cached under the MD5 of
				// their full URL, so the same URL maps to the same cache file each time.
				if (className.equalsIgnoreCase("LocalFiles://"))
				{
					largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
				} else
				{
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
		// Both on-device albums page from files; every other album pages from URLs.
		if (className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://"))
		{// file
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this, resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

				@Override
				public void onItemChange(int currentPosition)
				{
					// Keeps the index in step with swipes so the buttons act on the visible image.
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(filepagerAdapter);
		} else
		{
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

				@Override
				public void onItemChange(int currentPosition)
				{
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(urlpagerAdapter);
		}
		// Opens at the tapped image. initView runs after setContentView because it looks up views
		// in that layout.
		viewPager.setCurrentItem(currentIndex);
		initView();
	}

	/**
	 * Starts the first half of a button flip, turning currentAnimView from start to end degrees
	 * around its centre. When it ends, DisplayNextView posts SwapViews, which turns the view back
	 * from 90 to 0. Does nothing if no view has been chosen.
	 */
	private void applyRotation(float start, float end)
	{
		if (currentAnimView == null)
		{
			return;
		}
		// Find the center of the container
		final float centerX = currentAnimView.getWidth() / 2.0f;
		final float centerY = currentAnimView.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		// Fill-after holds the 90-degree pose until the second half replaces it, so the button
		// does not snap back between halves.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		currentAnimView.startAnimation(rotation);
	}

	
	

	private void initView()
	{
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);

		// The download button is hidden for local files, shows a delete icon in the download
		// album, and shows a download icon otherwise. Its click handler below branches on the same
		// key.
		if (className.equalsIgnoreCase("LocalFiles://"))
		{
			btnDown.setVisibility(View.GONE);
		} else if (className.equalsIgnoreCase("DownloadFiles://"))
		{
			btnDown.setImageResource(R.drawable.xml_btn_del);
		} else
		{
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
		
		
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				if (className.equalsIgnoreCase("DownloadFiles://"))
				{
					delDownWallpaper();
				} else
				{
					downWall();
				}
			}
		});

		

		btnSetWall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				setWallpaperFun();
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				prev();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				next();
			}
		});
		btnClip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view)
			{
				wallClip();
			}
		});

		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		// Banner ad is placed in the layout's ad container and loaded at once.
		adView.loadAd(new AdRequest());

		Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Rotates the view about its centre from 20 to 50 degrees every 700 ms until cleared. With the
	 * default restart mode, each cycle begins again at 20.
	 */
	public void viewAnimation(View view)
	{
		RotateAnimation anim = new RotateAnimation(20f, 50f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator()); // 设置插值器
		anim.setRepeatCount(Animation.INFINITE); // 设置重复次数
		anim.setDuration(700);
		view.startAnimation(anim);

	}

	
	/**
	 * Removes the image at currentIndex from this album's list, saves the shared collection and
	 * broadcasts "DownloadActivityAddAction" so receivers of that action can refresh.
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
			String msgString = this.getResources().getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Copies the current image's entry into the download album. The save and broadcast happen only
	 * when addImageObject returns true. The toast shows whenever both objects exist, even when
	 * nothing was added.
	 */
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
			if(downAlbumImgObj.addImageObject(imgObj)){
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}

			String msgString = this.getResources().getString(R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * Launches the crop screen for the current large image, with output to tmpSavePath; the result
	 * arrives in onActivityResult. Scroll mode passes twice the screen width and single mode one
	 * screen width. On a 480x800 screen, scroll mode passes 960x800 for both size pairs and single
	 * mode passes 480x800.
	 */
	private void setClipWallpaper(){
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		
		Intent intent = null;
		CropWallpaperActivity.CROP_MODE cropMode=CropWallpaperActivity.CROP_MODE.SCROLL;
		if(App.singleStatus){
			cropMode=CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		boolean flag=cropMode == CropWallpaperActivity.CROP_MODE.SCROLL;
		intent = App.getInstance().cropImage(srcPath, tmpSavePath,  flag?screenWidth * 2: screenWidth,
				screenHeigth, flag?screenWidth * 2: screenWidth, screenHeigth,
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
	 * Hides the previous button on the first image and shows it elsewhere. The next button stays
	 * visible because, at the end, next opens goMoreImg instead of advancing.
	 */
	private void reajustbtn()
	{
		if (currentIndex <= 0)
		{
			btnPrev.setVisibility(View.GONE);
		} else
		{
			btnPrev.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * At the last index, e.g. index 9 of 10 items, this offers more images instead of advancing.
	 * With an empty list, size minus one is -1, so it goes there too.
	 */
	private void next()
	{
		if (currentIndex >= resourceItems.size() - 1)
		{
			goMoreImg();
		} else
		{
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
			
		}
	}

	/**
	 * Back finishes the activity here, and the event still goes on to the superclass handler.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Steps back one image, updates the previous button for the new index, then moves the pager.
	 */
	private void prev()
	{
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Public pass-through to the inherited stream-based wallpaper setter.
	 */
	public void setWallpaper(InputStream data) throws IOException
	{
		super.setWallpaper(data);

	}

	/**
	 * Shared by the result receiver, the crop result path and the back key. Each sets it to null
	 * after dismissing, so a later dismiss is skipped.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Decodes the current large file off the UI thread, crops it to the screen size, trims it
	 * further in single mode and sets it as wallpaper. The outcome is sent as a setWallAction
	 * broadcast, whose receiver runs on the main thread where the dialog can be dismissed.
	 */
	private void setWallPaer()
	{
		new Thread(new Runnable() {

			@Override
			public void run()
			{
				boolean success = false;
				try
				{
					 ImageDownLoader.getShareImageDownLoader();
					 String savePath = resourceItems.get(currentIndex).largeLocalPath;

					 Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					 // A missing or undecodable file yields null and leaves success false, so the
					 // receiver just closes the dialog.
					 if (tmpBitmap != null)
					 {
						 Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);
						 if (App.singleStatus)
						 {
							 setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						 } else
						 {
							 setWallpaper(setBitmap);
						 }
						 // Both bitmaps are recycled once the wallpaper is set, releasing their
						 // pixel memory early.
						 setBitmap.recycle();
						 tmpBitmap.recycle();
						 success = true;
					 }
					 
				}catch (IOException e)
				{
					e.printStackTrace();
				}
				// Sent after both the success path and a caught IOException, so the dialog is
				// dismissed either way.
				Intent intent = new Intent();
				intent.setAction(NewImgHomeActivity.setWallAction);
				intent.putExtra("success", success);
				NewImgHomeActivity.this.sendBroadcast(intent);
			}

		}).start();

	}

	/**
	 * Flips the set button and shows an indeterminate progress dialog before starting the worker,
	 * so the result broadcast has a dialog to dismiss.
	 */
	public void setWallpaperFun()
	{
		currentAnimView = btnSetWall;
		applyRotation(0, 90);

		progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.txt_setWallpaper_title), this.getResources().getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled or failed crop goes to the superclass and leaves the wallpaper unchanged.
		if (resultCode != RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		new ScreenSizeUtil(NewImgHomeActivity.this);

		switch (requestCode)
		{
			case REQUEST_CODE_WALLPAPER:
				try
				{
					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(NewImgHomeActivity.this);
					// Hints the wallpaper size as the cropped image's own size, e.g. 960x800 for a
					// scroll crop on a 480x800 screen.
					wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
					wallpaperManager.setBitmap(bitmap);
					setWallFinish(); 

				} catch (Exception e)
				{
					e.printStackTrace();
				}

				break;
		}
	}

	/**
	 * Closes the progress dialog if one is open and shows the success toast. It is reached from
	 * the worker's broadcast and after a crop is applied.
	 */
	private void setWallFinish(){
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		String msgString = this.getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Runs on the main thread, so it may touch the dialog. A failure closes the dialog without the
	 * success toast.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase(NewImgHomeActivity.setWallAction))
			{
				if (intent.getBooleanExtra("success", false))
				{
					setWallFinish();
				} else if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};

	private Bitmap getImageBmp(Bitmap bitmap)
	{
		Bitmap bitmapTmp = null;

		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg)
		{
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}

		return bitmapTmp;
	}

	// Shrinks the image size to fit the screen while keeping its aspect ratio
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone)
	{

		int[] iSize = { iWImg, iHImg };
		// Images already within the screen keep their size. Otherwise, the axis that overflows
		// more is fitted exactly, and the other is scaled by the same factor and truncated. A
		// 1600x1200 image on a 480x800 screen has ratios 3.33 and 1.5, so width is fitted and the
		// result is 480x360.
		if (!((iWImg <= iWPhone) && (iHImg <= iHPhone)))
		{
			if ((iWImg > iWPhone) || (iHImg > iHPhone))
			{
				double dRatioW = (double) iWImg / (double) iWPhone;
				double dRatioH = (double) iHImg / (double) iHPhone;
				if (dRatioH > dRatioW)
				{
					iSize[0] = (int) ((double) iWImg * ((double) iHPhone / (double) iHImg));
					iSize[1] = iHPhone;
				} else
				{
					iSize[0] = iWPhone;
					iSize[1] = (int) ((double) iHImg * ((double) iWPhone / (double) iWImg));
				}
			}

		}
		return iSize;
	}

	/**
	 * Shown past the last image. OK switches the main tab host to its second tab (index 1) and
	 * closes this viewer; Cancel only dismisses the dialog.
	 */
	public void goMoreImg()
	{
		new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.txt_lastimg_title)).setMessage(this.getResources().getString(R.string.txt_lastimg_body)).setIcon(R.drawable.icon).setPositiveButton(this.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				MainActivity.tabHost.setCurrentTab(1);
				NewImgHomeActivity.this.finish();
			}
		}).setNegativeButton(this.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).show();
	}

	/**
	 * Asks for confirmation before removing the current image from the download album.
	 */
	public void delDownWallpaper()
	{
		new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.txt_lastimg_title)).setMessage(this.getResources().getString(R.string.isDelete)).setIcon(R.drawable.icon).setPositiveButton(this.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				delWall();
				// Finishing right after the delete means this pager's resourceItems, built before
				// the removal, is not used again.
				NewImgHomeActivity.this.finish();
			}
		}).setNegativeButton(this.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
			
			}
		}).show();
	}

	/**
	 * OK opens the crop screen for the current image. Cancel sets the image directly on the worker
	 * thread, without the progress dialog.
	 */
	public void singleModeDialog()
	{
		new AlertDialog.Builder(this).setTitle(this.getResources().getString(R.string.txt_lastimg_title)).setMessage(this.getResources().getString(R.string.single_Info)).setIcon(R.drawable.icon).setPositiveButton(this.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				setClipWallpaper();
				
			}
		}).setNegativeButton(this.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton)
			{
				
				setWallPaer();
			}
		}).show();
	}
	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	/**
	 * While a wallpaper is being set, back closes only the progress dialog, not the activity. The
	 * worker keeps running, and its later broadcast still leads to the success toast.
	 */
	@Override
	public void onBackPressed()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		} else
		{
			finish();
		}
	}

	/**
	 * Hands off from the first flip half to the second. Posting SwapViews to the view's queue
	 * starts the return half after the current animation callback has finished.
	 */
	private final class DisplayNextView implements Animation.AnimationListener
	{

		public void onAnimationStart(Animation animation)
		{
		}

		public void onAnimationEnd(Animation animation)
		{
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	/**
	 * Second half of the flip: turns currentAnimView from 90 back to 0 degrees over 500 ms,
	 * decelerating. It reads currentAnimView when it runs, so if another button was chosen in the
	 * meantime, that button gets this half.
	 */
	private final class SwapViews implements Runnable
	{
		public void run()
		{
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
}
