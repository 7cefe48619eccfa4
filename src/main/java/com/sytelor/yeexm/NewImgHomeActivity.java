/*
 * Shows the images of one album in a swipeable pager and lets the user step through them, copy
 * them into the downloads album or remove them from it, and set the current image as wallpaper,
 * either directly or through a crop screen. onCreate reads the album key and start index from the
 * launching intent, builds one ResourcesObject per album image, and picks a file-backed or
 * URL-backed adapter by album key; the adapter's change listener and the prev/next buttons keep
 * currentIndex in step with the pager. Direct wallpaper setting runs on a worker thread that
 * broadcasts setWallAction when done, and the receiver registered in onCreate then closes the
 * progress dialog. The crop path returns through onActivityResult and reads the cropped file at
 * tmpSavePath.
 */
package com.sytelor.yeexm;

import android.app.Activity;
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
import com.sytelor.util.AlbumCollection;
import com.sytelor.util.ImageDownLoader;
import com.sytelor.util.MD5Util;
import com.sytelor.util.Rotate3dAnimation;
import com.sytelor.util.WallpaperUtil;
import com.sytelor.yeexm.crop.CropWallpaperActivity;
import com.sytelor.yeexm.util.ScreenSizeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewImgHomeActivity extends BaseImgActivity {
	
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	/**
	 * Request code passed to startActivityForResult in setClipWallpaper and matched in
	 * onActivityResult.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;
	
	private AdView adView;
	GalleryViewPager viewPager;
	private ImageButton btnDown;
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	
	String className;//当前的图片类型，即查看是哪个相册列表的图片！！（影响下载按钮点后的动作是显示删除还是下载）
	int currentIndex;//当前图片在相册中的index。
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();//当前浏览相册，所有的图片item
	/**
	 * Broadcast action sent by the wallpaper worker thread when it finishes, whether or not the
	 * image could be decoded, and matched by setWallReceiver.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	/**
	 * Non-null only while a direct wallpaper set is running; setWallFinish and onBackPressed
	 * dismiss it and reset it to null, and onBackPressed uses that null check to choose between
	 * closing the dialog and closing the activity.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Output path handed to the crop activity and read back in onActivityResult.
	 */
	private String tmpSavePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		fullScreen();
	    tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		// Registered for the activity's whole lifetime; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(setWallAction);
		this.registerReceiver(setWallReceiver, filter);
		
		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		// Defaults to 0 when the launcher passes no index.
		currentIndex = intent.getIntExtra("index", 0);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		// If the album key is unknown, resourceItems stays empty and the pager has no pages.
		if (albumImgObj != null)
		{
			for (int j = 0; j < albumImgObj.imageList.size(); j++)
			{
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// Thumbnail names carry "sm_"; removing every occurrence gives the large image's
				// name, e.g. "sm_a.jpg" becomes "a.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
				// Large images from the network are cached under the MD5 of their full URL, so the
				// same URL always maps to the same file.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				
				String largeSavePath = null;
				// The local album keeps large images under their own name in the local save path
				// instead of the hash.
				if (className.equalsIgnoreCase("LocalFiles://")) {
					largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
				}
				else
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
		this.setContentView(com.alleRix.BMW.R.layout.newimage);
		viewPager  = (GalleryViewPager)findViewById(com.alleRix.BMW.R.id.testViewPager);
		// Both file-based albums read images from disk; any other key loads each image from its
		// downUrl.
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://")) {
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(NewImgHomeActivity.this, resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int currentPosition) {
					// Swipes update currentIndex so the buttons and wallpaper actions act on the
					// visible image.
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(filepagerAdapter);
		} else {
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(NewImgHomeActivity.this, resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				@Override
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(urlpagerAdapter);
		}
		// Done after setAdapter, since the pager can only select a page once it has an adapter.
		viewPager.setCurrentItem(currentIndex);
		initView();
	}

	/**
	 * Second half of a flip: when the first rotation ends, posts SwapViews to the view's message
	 * queue to play the return turn.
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
	
	View currentAnimView;
	/**
	 * Turns currentAnimView about its centre from start to end degrees over 500 ms at depth 310;
	 * with 0 to 90 the button ends edge-on, and DisplayNextView then starts SwapViews to turn it
	 * back from 90 to 0, giving a flip. Callers set currentAnimView first; with no view set it
	 * does nothing.
	 */
	private void applyRotation(float start, float end) {
		if (currentAnimView != null) {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			// Holds the 90-degree end state until the return rotation replaces it, so the button
			// does not snap back in between.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());
			currentAnimView.startAnimation(rotation);
		}
	}
	
	/**
	 * Reads currentAnimView when it runs, so if another button is pressed within the 500 ms, the
	 * return turn plays on that button.
	 */
	private final class SwapViews implements Runnable {
		public void run() {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			currentAnimView.requestFocus();
			Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX,
					centerY, 310.0f, false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			currentAnimView.startAnimation(rotation);
		}
	}
	
	private void initView()
	{
		// Each button is found by the id given here; the id names differ from the field names, so
		// layout changes must keep this mapping.
		btnSetWall = (ImageButton)findViewById(R.id.prev1);
		btnPrev = (ImageButton)findViewById(R.id.hsv);
		btnNext = (ImageButton)findViewById(R.id.image);
		btnClip = (ImageButton)findViewById(R.id.next1);
		btnDown = (ImageButton)findViewById(R.id.arrowcontrol);
		// The button's look follows the album: hidden for local files, a delete icon for
		// downloads, a download icon otherwise; its click listener branches on the same keys.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		} else if (className.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(com.alleRix.BMW.R.drawable.xml_btn_del);
		} else {
			btnDown.setImageResource(com.alleRix.BMW.R.drawable.xml_btn_down);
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
				// 创建一个AdView对象
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
				
				// 获取要添加Ad的homelayout
				RelativeLayout layout = (RelativeLayout)findViewById(R.id.setwall);

        layout.addView(adView);

        // 开始加载广告
		adView.loadAd(new AdRequest());
        Toast toast = Toast.makeText(getApplicationContext(),
				com.alleRix.BMW.R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Rotates the view from 20 to 50 degrees about its centre every 700 ms, repeating forever;
	 * with the default restart mode it jumps back to 20 at each repeat.
	 */
	public void viewAnimation(View view)
	{
		RotateAnimation anim = new RotateAnimation(20, 50,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		view.startAnimation(anim);
	}
	
	/**
	 * Removes the image at currentIndex from this album's list, saves the collection, broadcasts
	 * "DownloadActivityAddAction" so listeners can refresh, and shows a toast. resourceItems is
	 * not rebuilt because the caller finishes the activity right after.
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
			NewImgHomeActivity.this.sendBroadcast(intent);
			
			String msgString = getResources().getString(com.alleRix.BMW.R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(),
					msgString, Toast.LENGTH_LONG);
			toast.show();
		
		}
	}
	/**
	 * Copies the current image object into the downloads album. addImageObject reports whether the
	 * list changed; only then is the collection saved and the refresh broadcast sent, while the
	 * toast appears whenever both objects exist. Assumes the current album exists.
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
			boolean change = downAlbumImgObj.addImageObject(imgObj);
			if (change)
			{
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				 NewImgHomeActivity.this.sendBroadcast(intent);
			}
			String msgString = getResources().getString(com.alleRix.BMW.R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(),
					msgString, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Starts the crop screen for the large image at currentIndex. SCROLL mode doubles the width
	 * and SINGLE mode (when App.singleStatus is set) keeps it, e.g. a 720x1280 screen asks for
	 * 1440x1280 or 720x1280. The result comes back to onActivityResult with
	 * REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper()
	{
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		
		CropWallpaperActivity.CROP_MODE crop_mode=CropWallpaperActivity.CROP_MODE.SCROLL;
		
		if(App.singleStatus){
			crop_mode=CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		
		Intent intent = App.getInstance().cropImage(
				srcPath,
				tmpSavePath,// 缓存路径

				crop_mode == CropWallpaperActivity.CROP_MODE.SCROLL ?  screenWidth * 2
						: screenWidth,
				screenHeigth,

				crop_mode == CropWallpaperActivity.CROP_MODE.SCROLL ? screenWidth * 2 :screenWidth,
				
				screenHeigth,crop_mode);
		
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}
	
	private void wallClip()
	{
		currentAnimView = btnClip;
		applyRotation(0, 90);
		
		setClipWallpaper();
		
	}
	
 	/**
 	 * Hides prev on the first image and shows it otherwise; next is never hidden because on the
 	 * last image it offers more images instead.
 	 */
 	private void reajustbtn()
	{
		int iGone = View.GONE;
		int iVisible = View.VISIBLE;
		
		if (currentIndex <= 0)
		{
			btnPrev.setVisibility(iGone);
		}
		else
		{
			btnPrev.setVisibility(iVisible);
		}
	}
	/**
	 * On the last image it opens the goMoreImg dialog instead of moving; with an empty list size
	 * minus one is -1, so index 0 also takes that branch.
	 */
	private void next()
	{
		
		if (currentIndex >= resourceItems.size() - 1)
			goMoreImg();
		else {

			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}
	
	/**
	 * Back finishes the activity, and the key is still passed on to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Assumes currentIndex is above 0; reajustbtn hides the button at index 0.
	 */
	private void prev()
	{
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}
	 
	/**
	 * Runs on the main thread, so the worker thread's completion reaches the UI through this
	 * receiver.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equalsIgnoreCase(setWallAction)) {
				setWallFinish();
			}
		}
	};
	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}
	
	/**
	 * Decodes the large image off the main thread, scales it to the screen with AutoClipBitmap, in
	 * single mode passes it through AutoClipSingleBitmap, and sets it as wallpaper. The finish
	 * broadcast is sent even when decoding returns null or an IOException is caught, so the dialog
	 * is closed in those cases too.
	 */
	private void setWallPaer() {
		 // 设置壁纸。。。
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						ImageDownLoader.getShareImageDownLoader();

						// currentIndex is read when the thread runs, not when the button was
						// pressed.
						String savePath = resourceItems.get(currentIndex).largeLocalPath;
						Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
						if (tmpBitmap != null) {
							
							Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);
							
							if(App.singleStatus)
								setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
							else
								setWallpaper(setBitmap);
							
							// Both bitmaps are freed only after setWallpaper has taken the image.
							setBitmap.recycle();
							tmpBitmap.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent();
					intent.setAction(setWallAction);
					sendBroadcast(intent);
				}
			}).start();
	}

	/**
	 * Shows an indeterminate progress dialog before starting the worker; setWallFinish closes it
	 * when the broadcast arrives.
	 */
	public void setWallpaperFun() {

		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		
		progressDialog = ProgressDialog.show(this,
				getResources().getString(com.alleRix.BMW.R.string.txt_setWallpaper_title),
				getResources().getString(com.alleRix.BMW.R.string.txt_setWallpaper_body), true);
		
		setWallPaer();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled crops go to the default handling and leave the wallpaper unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {

			new ScreenSizeUtil(this);

			switch (requestCode) {
			case REQUEST_CODE_WALLPAPER:

				try {
					// If the crop file cannot be decoded, bitmap is null, the call below throws,
					// the catch swallows it and no success toast appears.
					Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					// Suggests the cropped size as the wallpaper size, e.g. 1440x1280 for a scroll
					// crop, so the whole crop is used.
					wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
				    wallpaperManager.setBitmap(bitmap);
				    
				    setWallFinish();//设置壁纸完成！
					
				} catch (Exception e) {

					e.printStackTrace();

				}

				break;
			}
		}
	}
	
	/**
	 * Called by the receiver and by the crop path; the crop path never shows a dialog, so there it
	 * only shows the toast.
	 */
	private void setWallFinish()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		String msgString = getResources().getString(com.alleRix.BMW.R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(),
				msgString, Toast.LENGTH_LONG);
		toast.show();
	}
	
	private Bitmap getImageBmp(Bitmap bitmap)
	{
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int iSize[] = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg)
		{
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}
		return bitmapTmp;
	}
	
	/**
	 * Fits the image inside the screen and keeps its aspect ratio; images that already fit keep
	 * their size. For 1600x1200 on 720x1280 the width ratio 2.22 beats the height ratio 0.94,
	 * giving 720x540; for 800x2000 the height ratio 1.56 wins, giving 512x1280. Casts truncate.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone)
	{
		int iSize[] = new int[2];
		iSize[0] = iWImg;
		iSize[1] = iHImg;
		if ((iWImg > iWPhone) || (iHImg > iHPhone))
		{
			if ((iWImg > iWPhone) || (iHImg > iHPhone))
			{
				double dRatioW = (double)iWImg / iWPhone;
				double dRatioH = (double)iHImg / iHPhone;
				if (dRatioH > dRatioW)
				{
					iSize[0] = (int) (iWImg*((double)iHPhone/iHImg));
					iSize[1] = iHPhone;

				}
				else
				{
					iSize[0] = iWPhone;
					iSize[1] = (int)(iHImg*((double)iWPhone/iWImg));
				}
			}
		}
		return iSize;
	}
	
	/**
	 * OK switches MainActivity's static tabHost to tab 1 and finishes this activity; cancel only
	 * closes the dialog.
	 */
	public void goMoreImg()
	{
		new AlertDialog.Builder(this).setTitle(getResources().getString(com.alleRix.BMW.R.string.txt_lastimg_title))
		  .setMessage(getResources().getString(com.alleRix.BMW.R.string.txt_lastimg_body))
		  .setIcon(R.drawable.no)
		  .setPositiveButton(getResources().getString(com.alleRix.BMW.R.string.alert_ok_button), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	MainActivity.tabHost.setCurrentTab(1);
	            	finish();
	            }
		  })
		 .setNegativeButton(getResources().getString(com.alleRix.BMW.R.string.btn_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	               
	            }})
	            .show();
	}
	
	/**
	 * On OK deletes the current image from the downloads album and closes the viewer.
	 */
	public void delDownWallpaper()//去除下载，参考goMoreImg
	{
		new AlertDialog.Builder(this).setTitle(getResources().getString(com.alleRix.BMW.R.string.txt_lastimg_title))
		  .setMessage(getResources().getString(com.alleRix.BMW.R.string.isDelete))
		  .setIcon(R.drawable.no)
		  .setPositiveButton(getResources().getString(com.alleRix.BMW.R.string.alert_ok_button), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	delWall();
					
					NewImgHomeActivity.this.finish();
	            }
		  })
		 .setNegativeButton(getResources().getString(com.alleRix.BMW.R.string.btn_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	               
	            }})
	            .show();
	}
	
	/**
	 * OK goes to the crop screen; cancel sets the wallpaper directly without a progress dialog, so
	 * setWallFinish only shows its toast.
	 */
	public void singleModeDialog()//单机模式，提醒！！！
	{	
		new AlertDialog.Builder(this).setTitle(getResources().getString(com.alleRix.BMW.R.string.txt_lastimg_title))
		  .setMessage(getResources().getString(com.alleRix.BMW.R.string.single_Info))
		  .setIcon(R.drawable.no)
		  .setPositiveButton(getResources().getString(com.alleRix.BMW.R.string.alert_ok_button), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            	setClipWallpaper();
	            	
	            }
		  })
		 .setNegativeButton(getResources().getString(com.alleRix.BMW.R.string.btn_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	               setWallPaer();//并设壁纸
	            }})
	            .show();
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {

		// While a wallpaper set runs, back only closes the dialog; the worker keeps going and its
		// broadcast later still shows the toast. The next back closes the activity.
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}else
		finish();
	}
}
