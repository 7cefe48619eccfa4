/*
 * Shows one album's images in a swipeable full-screen pager and lets the user set the shown image
 * as wallpaper, crop it first, copy it into the download album, or delete it from that album.
 * onCreate reads the album name and start index from the intent and builds resourceItems from the
 * shared AlbumCollection in the album's own order. It then picks a file or URL pager adapter whose
 * page-change callback keeps currentIndex in step, and every button acts on the item at
 * currentIndex. Direct wallpaper setting runs on a background thread that broadcasts
 * setWallAction, and the receiver registered in onCreate and unregistered in onDestroy finishes
 * the UI work. Cropping goes through an activity started for result that writes to tmpSavePath.
 */
package com.alleRix.speedrace;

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
import com.alleRix.speedrace.crop.CropWallpaperActivity;
import com.alleRix.speedrace.util.ScreenSizeUtil;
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
	 * Pager over resourceItems; its adapter reports swipes back through the change listener set in
	 * onCreate.
	 */
	GalleryViewPager viewPager;
	private AdView adView;
	private ImageButton btnSetWall;
	private ImageButton btnClip;
	private ImageButton btnDown;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	String className;
	/**
	 * Shared position into both resourceItems and the album's imageList, which are filled in the
	 * same order in onCreate; every button action reads it.
	 */
	int currentIndex;
	/**
	 * Target of the flip animation; each button handler assigns it before applyRotation, and
	 * SwapViews reads it again when the first half ends.
	 */
	View currentAnimView;
	/**
	 * Output file of the crop activity; onActivityResult decodes the wallpaper from this same
	 * path.
	 */
	private String tmpSavePath;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	protected final  int REQUEST_CODE_WALLPAPER = 2;
	/**
	 * One entry per album image, holding its small and large paths and its download URL.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<>();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);               
        fullScreen();
        tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
        // The receiver lets the background wallpaper thread hand completion back to the main
        // thread, where the dialog and toast are handled.
        IntentFilter filter = new IntentFilter(setWallAction);
        registerReceiver(setWallReceiver,filter);               
        
        Intent intent = getIntent();
        className = intent.getStringExtra("className");
        // Defaults to the first image when no index is passed.
        currentIndex = intent.getIntExtra("index", 0);        
        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
        // An unknown album leaves resourceItems empty, so the pager shows nothing.
        if(albumImgObj != null)
        {
        	for(int j = 0; j < albumImgObj.imageList.size();j++)
        	{
        		AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
        		// Every "sm_" is removed to get the full-size name, e.g. "sm_car.jpg" becomes
        		// "car.jpg".
        		String largeName = imObj.imageName.replaceAll("sm_", "");
        		String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
        		// The MD5 of the full URL is used as the cache file name for network images.
        		String largeMd5 = MD5Util.getStringMd5(largeUrl);
        		String largeSavePath = "";
        		// Local-album images keep their own name under the local folder instead of the
        		// hashed cache name.
        		if(className.equalsIgnoreCase("LocalFiles://"))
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
        viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
        // Both file-backed albums load from disk; every other album goes through the URL adapter.
        if(className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://"))
        {
            FilePagerAdapter filepagerAdapter = new FilePagerAdapter(NewImgHomeActivity.this, resourceItems);
            filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
				
				@Override
				public void onItemChange(int currentPosition) {
					// Keeps currentIndex in step when the user swipes, then updates the prev
					// button.
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
            viewPager.setAdapter(filepagerAdapter);       
        }
        else {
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
        // Jumps to the requested image only after the adapter is attached.
        viewPager.setCurrentItem(currentIndex);  
        // Must run after setContentView, since it looks up the buttons in that layout.
        initView();
        
    }
    
	/**
	 * First half of a flip: turns currentAnimView from start to end degrees about its centre;
	 * DisplayNextView then queues SwapViews, which turns it back from 90 to 0. Does nothing when
	 * no view is set.
	 */
	private void applyRotation(float start, float end) {
		if(currentAnimView != null)
		{
	        // Find the center of the container
	        final float centerX = currentAnimView.getWidth() / 2.0f;
	        final float centerY = currentAnimView.getHeight() / 2.0f;
	
	        // Create a new 3D rotation with the supplied parameter
	        // The animation listener is used to trigger the next animation
	        final Rotate3dAnimation rotation =
	                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
	        // Each half lasts 500 ms, so a full flip takes about one second; fill-after holds the
	        // view edge-on until the second half starts.
	        rotation.setDuration(500);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new AccelerateInterpolator());
	        rotation.setAnimationListener(new DisplayNextView());

	        currentAnimView.startAnimation(rotation);
        }
    }
	/**
	 * The download button's role depends on the album: hidden for local files, delete for the
	 * download album, download otherwise. Its click handler checks className again to choose the
	 * action.
	 */
	private void initView()
	{
		btnSetWall = (ImageButton)findViewById(R.id.setwall);
		btnPrev = (ImageButton)findViewById(R.id.prev1);
		btnNext = (ImageButton)findViewById(R.id.next1);
		btnClip = (ImageButton)findViewById(R.id.cutwall);
		btnDown = (ImageButton)findViewById(R.id.download1);
		if(className.equalsIgnoreCase("LocalFiles://"))
		{
			btnDown.setVisibility(View.GONE);
		}
		else if(className.equalsIgnoreCase("DownloadFiles://"))
			btnDown.setImageResource(R.drawable.xml_btn_del);
		else {
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
		btnDown.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				if(className.equalsIgnoreCase("DownloadFiles://"))
					delDownWallpaper();
				else
					downWall();
			}
		});
		
		btnSetWall.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				setWallpaperFun();
			}
			
		});
		btnPrev.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				prev();
			}			
		});
		
		btnNext.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				next();
			}			
		});			
		btnClip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				wallClip();
			}			
		});
		// Banner ad placed in the R.id.ad container and loaded at once.
		adView = new AdView(this,AdSize.BANNER,"YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());
		Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}
	
    /**
     * Posts the second half to the view's queue instead of starting it inside onAnimationEnd.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            currentAnimView.post(new SwapViews());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Second half of the flip, from 90 back to 0 with a decelerating curve that mirrors the
     * accelerating first half.
     */
    private final class SwapViews implements Runnable {

        @Override
        public void run() {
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
	/* Plain rotation animation */  
	public void viewAnimation(View view){  
		// Start angle, end angle, pivot at the view's center  
		RotateAnimation anim = new RotateAnimation(20f, 50f,  
		RotateAnimation.RELATIVE_TO_SELF, 0.5f,  
		RotateAnimation.RELATIVE_TO_SELF, 0.5f);  
		// Turns from 20 to 50 degrees about the view's centre every 700 ms; with the default
		// restart mode each repeat jumps back to 20.
		anim.setInterpolator(new LinearInterpolator());  
		// Repeat forever  
		anim.setRepeatCount(Animation.INFINITE);  
		// Every time duration  
		anim.setDuration(700);  
		view.startAnimation(anim);  
		}  

	/**
	 * Removes the current image from this album, saves the shared collection and broadcasts
	 * "DownloadActivityAddAction" so listeners can reload. Nothing happens when the album is not
	 * found.
	 */
	private void delWall()
	{
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if(albumImgObj != null)
		{
			// Removes by position, so currentIndex must still match the album list.
			albumImgObj.imageList.remove(currentIndex);	
        	AlbumCollection.SaveShareAlbumCollection();
        	Intent intent = new Intent();
    		intent.setAction("DownloadActivityAddAction");
    		sendBroadcast(intent);    
        	String msgString = getResources().getString(R.string.deleteWallTitle);
	        Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
	        toast.show();	
		}
	}
    private void downWall()
    {
    	currentAnimView = btnDown;
    	applyRotation(0,90);
    	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
    	AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
    	AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
    	AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
    	if(imgObj != null && downAlbumImgObj != null)
    	{
    		boolean result = downAlbumImgObj.addImageObject(imgObj);
    		if(result)
    		{
    			AlbumCollection.SaveShareAlbumCollection();
    			Intent intent = new Intent();
    			intent.setAction("DownloadActivityAddAction");
    			sendBroadcast(intent);    
				
    		}
    		String msgString = getResources().getString(R.string.downWallTitle);
	        Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
	        toast.show();
    	}
    }
    /**
     * Starts the crop activity for the current full-size image, writing to tmpSavePath. Scroll
     * mode asks for twice the screen width, e.g. a 720x1280 screen gives 1440x1280, while single
     * mode gives 720x1280.
     */
    private void setClipWallpaper()
    {    	
		ScreenSizeUtil util = new ScreenSizeUtil(this);
    	int screenWidth = util.getScreenWidth();
    	int screenHeigth = util.getScreenHeight();	
    	String srcPath = resourceItems.get(currentIndex).largeLocalPath;
    	CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
    	if(App.singleStatus)
    	{
    		cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
    	} 			
    	// True means scroll mode, which doubles both width arguments passed to cropImage.
    	boolean flag = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);    	
    	Intent intent = App.getInstance().cropImage(
    	srcPath, tmpSavePath, flag ? screenWidth * 2 : screenWidth,
    	screenHeigth, flag ? screenWidth * 2 : screenWidth,
    	screenHeigth, cropMode);
    	// The result returns to onActivityResult under REQUEST_CODE_WALLPAPER.
    	startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
    }
	/**
	 * Flips the crop button, then opens the crop screen at once without waiting for the animation.
	 */
	private void wallClip() {
		currentAnimView = btnClip;
    	applyRotation(0,90);
    	setClipWallpaper();
	}
	/**
	 * Hides prev on the first image or before it; next is never hidden, because next() shows a
	 * dialog at the end.
	 */
	private void reajustbtn()
	{
		int iGone = View.GONE;
		int iVisible = View.VISIBLE;
		if(currentIndex <= 0)
		{
			btnPrev.setVisibility(iGone);
		}
		else
		{
			btnPrev.setVisibility(iVisible);
		}
	}
	private void next()
	{
		// At the last item, and also when the list is empty (size - 1 is -1), this offers more
		// images instead of moving.
		if(currentIndex>= resourceItems.size() - 1)
		{
			goMoreImg();
		}
		else
		{			
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Finishes on back, then still passes the key to the superclass.
    	if (keyCode == KeyEvent.KEYCODE_BACK) { 
    		finish();
        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Decrements before reajustbtn, so the prev button hides as soon as the index reaches 0,
	 * before the pager moves.
	 */
	private void prev()
	{
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}
	
	/**
	 * Passes straight to the superclass; the thread in setWallPaer calls the Bitmap overload, not
	 * this one.
	 */
	@Override
	public void setWallpaper(final InputStream data) throws IOException {
		super.setWallpaper(data);
	}

	/**
	 * On a background thread: decodes the full-size file, fits it to the screen with
	 * AutoClipBitmap, and in single mode reshapes it again with AutoClipSingleBitmap. It then sets
	 * the wallpaper and recycles both bitmaps.
	 */
	private void setWallPaer() {
		new Thread(new Runnable()
		{
			@Override
			public void run() {		
					try {
						ImageDownLoader.getShareImageDownLoader();
						String savePath = resourceItems.get(currentIndex)
								.largeLocalPath;
						Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
						// A file that fails to decode skips setting, but the broadcast below still
						// fires.
						if (tmpBitmap != null) {
							Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
									tmpBitmap, App.screenWidthpx,
									App.screenHeightpx);
							if (App.singleStatus)
								setWallpaper(WallpaperUtil
										.AutoClipSingleBitmap(setBitmap));
							else {
								setWallpaper(setBitmap);
							}
							// Recycled only after setWallpaper has returned, since the wallpaper
							// call reads the bitmap.
							setBitmap.recycle();
							tmpBitmap.recycle();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Runs after both success and failure, so setWallFinish always runs and clears
					// the progress dialog.
					Intent intent = new Intent();
					intent.setAction(NewImgHomeActivity.setWallAction);
					sendBroadcast(intent);
			}
		}).start();
	}
	
	/**
	 * Action used only between this activity's worker thread and its own receiver.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	/**
	 * Non-null while a direct wallpaper set is in progress; cleared by setWallFinish or by the
	 * back key.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Flips the button, shows an indeterminate dialog, then starts the background set.
	 */
	public void setWallpaperFun() {
		currentAnimView = btnSetWall;
    	applyRotation(0,90);
		progressDialog = ProgressDialog.show(
				NewImgHomeActivity.this,
			   getResources().getString(R.string.txt_setWallpaper_title),
			   getResources().getString(R.string.txt_setWallpaper_body), true);
		
		setWallPaer();
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Cancelled or failed crops go to the superclass and are otherwise ignored.
		if(resultCode != RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		new ScreenSizeUtil(this);
		switch(requestCode)
		{
		case REQUEST_CODE_WALLPAPER:
			try {
				// Decodes the crop output and sets it with desired dimensions equal to its own
				// size. Any failure, including a null bitmap, is caught and printed, and then no
				// toast appears.
				Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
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
	 * Also works with no dialog showing, as on the crop path, where it only shows the toast.
	 */
	private void setWallFinish() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		String msgString = getResources().getString(R.string.setWallTitle);
    	Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
    	toast.show();		
	}

	/**
	 * Returns the same bitmap when it already fits the screen; otherwise returns a new, unfiltered
	 * scaled copy.
	 */
	private Bitmap getImageBmp(Bitmap bitmap)
	{
		Bitmap bitmapTmp = bitmap;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
		if(iSize[0] != iWidthImg|| iSize[1] != iHeightImg)
		{
			bitmapTmp = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}
		
		return bitmapTmp;
	}
	/**
	 * Fits an image inside the phone size, keeping its aspect ratio and truncating to int.
	 * Example: 2000x1000 on 720x1280 gives ratios 2.78 and 0.78, so width limits and the result is
	 * 720x360 (1000 * 0.36). Images within both bounds come back unchanged.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone)
	{
		int iSize[] = new int[]{iWImg, iHImg};
		// Only shrink images that exceed the screen in some dimension
		if(iWImg > iWPhone || iHImg > iHPhone)
		{
			double dRatioW = (double)iWImg/iWPhone;
			double dRatioH = (double)iHImg/iHPhone;
			// The dimension that overflows most sets the scale.
			if(dRatioH > dRatioW)
			{
				iSize[0] = (int) (iWImg * ((double)iHPhone/iHImg));
				iSize[1] = iHPhone;		
			}
			else {
				iSize[0] = iWPhone;
				iSize[1] = (int) (iHImg * ((double)iWPhone/iWImg));
			}
		}
		return iSize;
	}
	/**
	 * At the last image, OK switches the main tab host to tab 1 and closes this screen; Cancel
	 * only dismisses.
	 */
	public void goMoreImg()
	{
		new AlertDialog.Builder(NewImgHomeActivity.this)
		 .setTitle(getResources().getString(R.string.txt_lastimg_title))
		 .setMessage(getResources().getString(R.string.txt_lastimg_body))
		 .setIcon(R.drawable.icon)
		 .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				MainActivity.tabHost.setCurrentTab(1);
				finish();
			} } ) .setNegativeButton( getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				} } )
				.show();
	}
	
	/**
	 * After confirmation, deletes the current image and closes the viewer, since delWall does not
	 * update resourceItems or the pager.
	 */
	public void delDownWallpaper()
	{
		new AlertDialog.Builder(NewImgHomeActivity.this)
		 .setTitle(getResources().getString(R.string.txt_lastimg_title))
		 .setMessage(getResources().getString(R.string.isDelete))
		 .setIcon(R.drawable.icon)
		 .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				delWall();
				finish();
			} } ) .setNegativeButton( getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				} } )
				.show();
	}
	
	/**
	 * OK opens the crop screen; Cancel sets the wallpaper directly without showing the progress
	 * dialog.
	 */
	public void singleModeDialog()
	{
		new AlertDialog.Builder(NewImgHomeActivity.this)
		 .setTitle(getResources().getString(R.string.txt_lastimg_title))
		 .setMessage(getResources().getString(R.string.single_Info))
		 .setIcon(R.drawable.icon)
		 .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				setClipWallpaper();
			} } ) .setNegativeButton( getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					setWallPaer();
				} } )
				.show();
	}
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver(){ 

		@Override 
		public void onReceive(Context context, Intent intent) { 
			// Compared without case, though only setWallAction is registered for this receiver.
			if(intent.getAction().equalsIgnoreCase(setWallAction))
			{
				setWallFinish();
			}
		}
	  }; 
	  
	@Override
    public void onBackPressed() {
	   // While a set is in progress, back only dismisses the dialog; the worker thread keeps
	   // running, and its later broadcast then only shows the toast.
	   if(progressDialog != null)
	   {
		   progressDialog.dismiss();
		   progressDialog = null;
	   }
	   else
	   {
		   finish();   
	   }
    }
	    
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}
	
}
