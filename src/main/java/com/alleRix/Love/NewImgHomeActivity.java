/*
 * Shows the images of one album from the shared AlbumCollection in a swipeable pager. The viewer
 * can step through them, set one as wallpaper, crop it first, save it to the download album or
 * delete it from there. onCreate builds one ResourcesObject per album image, in album order, and
 * picks a file-backed or URL-backed adapter from the className extra. currentIndex is kept in step
 * with the pager and indexes both resourceItems and the album's imageList. Wallpaper setting runs
 * on a worker thread that reports back through a broadcast to setWallReceiver. That receiver is
 * registered in onCreate and unregistered in onDestroy, and it shares progressDialog with
 * setWallFinish and onBackPressed.
 */
package com.alleRix.Love;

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
import com.alleRix.Love.crop.CropWallpaperActivity;
import com.alleRix.Love.util.ScreenSizeUtil;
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
	String className;
	GalleryViewPager viewPager;
	/**
	 * Position of the shown image. It is updated by the adapter's change listener, next and prev,
	 * and used as an index into resourceItems and into the album's imageList, which line up one to
	 * one because resourceItems is built from imageList in order.
	 */
	int currentIndex;
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;
	private AdView adView;
	/**
	 * Output file for the crop screen; setClipWallpaper passes it in and onActivityResult decodes
	 * it back.
	 */
	private String tmpSavePath;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	protected final int REQUEST_CODE_WALLPAPER = 2;
    /**
     * Second stage of the button flip: when the 0 to 90 degree turn from applyRotation ends,
     * SwapViews is posted to the view's queue to run the 90 to 0 turn.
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

        /**
         * Turns the button back from edge-on (90) to flat (0) with deceleration, mirroring the
         * accelerating first half, and uses the same center and 310 value as applyRotation.
         */
        public void run() {
        	//图片切换
            final float centerX = currentAnimView.getWidth() / 2.0f;
            final float centerY = currentAnimView.getHeight() / 2.0f;
            currentAnimView.requestFocus();

            Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            currentAnimView.startAnimation(rotation);
        }
    }
    /**
     * Set by each button handler just before applyRotation; DisplayNextView and SwapViews read it
     * later, so they animate whichever view was set last.
     */
    View currentAnimView;
    /**
     * Does nothing until a button handler has chosen a view. The center is taken from the view's
     * current size, so the turn pivots on its middle.
     */
    private void applyRotation(float start, float end) {
    	if(currentAnimView == null)
    		return;
        // Find the center of image
        final float centerX = currentAnimView.getWidth() / 2.0f;
        final float centerY = currentAnimView.getHeight() / 2.0f;
     // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView());
        currentAnimView.startAnimation(rotation);
    }
	/**
	 * One entry per album image: thumbnail path, large-file path and download URL.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	private ProgressDialog progressDialog = null;
	/**
	 * Action string shared by the worker thread's broadcast and the receiver's filter.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction"; 
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		IntentFilter intentFilter = new IntentFilter(setWallAction);
		// Registered before any button exists, so no wallpaper result broadcast can arrive
		// unheard.
		registerReceiver(setWallReceiver, intentFilter);
        Intent intent2 = getIntent();
        className = intent2.getStringExtra("className");
        // Defaults to the first image when the caller passes no index.
        currentIndex = intent2.getIntExtra("index", 0);
        {
        	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        	AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
        	// An unknown album leaves resourceItems empty and the pager with no pages.
        	if(albumImgObj != null){
        		for(int j = 0;j < albumImgObj.imageList.size();j++){
        			AlbumCollection.ImageObject imObj  = albumImgObj.imageList.get(j);
        			// Strips every "sm_" from the thumbnail name to get the large file's name,
        			// e.g. "sm_rose.jpg" becomes "rose.jpg".
        			String largeName = imObj.imageName.replaceAll("sm_", "");
        			String largeUrl = AlbumCollection.networkBaseUrl + imObj.className +largeName;
        			String largeMd5 = MD5Util.getStringMd5(largeUrl);
        			String largeSavePath ;
        			// Local files keep their own name under the local folder; all others are
        			// stored under the MD5 of their URL, so one URL always maps to one file.
        			if(className.equalsIgnoreCase("LocalFiles://")){
        				largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
        			}else{
        				largeSavePath = AlbumCollection.AlbumSDSavePath + largeMd5;
        			}
        			ResourcesObject resourceObj = new ResourcesObject();
        			resourceObj.smallLocalPath = imObj.getSavePath();
        			resourceObj.largeLocalPath = largeSavePath;
        			resourceObj.downUrl = largeUrl;
        			resourceItems.add(resourceObj);
        		}
        		
        	}
        }
		setContentView(R.layout.newimage);
		
		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
		
        // Both pseudo-albums already hold files on the device, so they read from disk; any other
        // album loads through URLs.
        if(className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://")){
        	FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this, resourceItems);
        	filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
        	});
        	viewPager.setAdapter(filepagerAdapter);
        }
        else{
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			
			viewPager.setAdapter(urlpagerAdapter);        	
        }
		
		// Set after the adapter is attached so the pager opens at the requested image.
		viewPager.setCurrentItem(currentIndex);
	    
	    initView();
	}
	
	private void initView(){
		btnSetWall = (ImageButton)(findViewById(R.id.setwall));
		btnPrev = (ImageButton)(findViewById(R.id.prev1));
		btnNext = (ImageButton)(findViewById(R.id.next1));
		btnClip = (ImageButton)findViewById(R.id.cutwall);
		btnDown = (ImageButton)findViewById(R.id.download1);
		// The download button has three roles: hidden for local files, delete for downloaded
		// files, download for every other album.
		if(className.equalsIgnoreCase("LocalFiles://")){
			btnDown.setVisibility(View.GONE);
		}else if(className.equalsIgnoreCase("DownloadFiles://")){
			btnDown.setImageResource(R.drawable.xml_btn_del);
		}else{
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
		btnDown.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(className.equalsIgnoreCase("DownloadFiles://"))
					delDownWallpaper();
				else
					downWall();;
			}
		});
		btnSetWall.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				setWallpaperFun();
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				prev();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				next();
			}
		});
		btnClip.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				wallClip();
			}
		});
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);
		Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips,
				Toast.LENGTH_LONG);
		toast.show();
	}
	/**
	 * Rocks the view without end between 20 and 50 degrees about its center, 700 ms per cycle, at
	 * constant speed.
	 */
	public void viewAnimation(View view){
    	RotateAnimation ra = new RotateAnimation(20, 50,
				Animation.RELATIVE_TO_SELF, 0.5F,  
				Animation.RELATIVE_TO_SELF, 0.5F); 
				LinearInterpolator lir = new LinearInterpolator(); 
				ra.setInterpolator(lir); 
				ra.setRepeatCount(RotateAnimation.INFINITE); 
				ra.setDuration(700); 
				view.startAnimation(ra);
				 
    }
	/**
	 * Removes the image at currentIndex from this album, saves the collection and broadcasts
	 * "DownloadActivityAddAction" so other screens can refresh; nothing happens if the album is
	 * not found.
	 */
	private void delWall(){
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if(albumImgObj != null ){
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
	private void downWall(){
		currentAnimView =   btnDown;
		applyRotation(0, 90);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if(imgObj != null && downAlbumImgObj != null){
			if(downAlbumImgObj.addImageObject(imgObj)){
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
	 * Scroll mode crops to twice the screen width and single mode to one screen width, e.g. a
	 * 480x800 screen gives 960x800 or 480x800. The result comes back in onActivityResult under
	 * REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper(){
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if(App.singleStatus)
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		boolean flag = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL;
		Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath, 
				flag ? screenWidth*2 : screenWidth, screenHeigth, flag ? screenWidth*2 : screenWidth, screenHeigth,cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}
	private void wallClip(){
		currentAnimView =   btnClip ;
		applyRotation(0, 90);
		setClipWallpaper();
	}
	/**
	 * Only the previous button is toggled: it is hidden at the first image and shown otherwise.
	 */
	private void reajustbtn(){
		if(currentIndex <= 0){
			btnPrev.setVisibility(View.GONE);
		}else{
			btnPrev.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * At the last image, e.g. index 4 of 5 items, it offers the more-images dialog instead of
	 * paging.
	 */
	private void next(){
		if(currentIndex >= resourceItems.size() - 1){
			goMoreImg();
			
		}
		else{
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}
	/**
	 * Back finishes the screen and is still passed on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Steps back one image and updates the previous button before moving the pager.
	 */
	private void prev(){
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}
	/**
	 * Reads currentIndex when the thread runs, decodes that image's large file and fits it to the
	 * screen size held in App. In single mode it clips once more before setting, then recycles
	 * both bitmaps once they are set.
	 */
	private void setWallPaer(){
		new Thread(new Runnable() {
            public void run() {
                boolean done = false;
                try {
                	ImageDownLoader.getShareImageDownLoader();
                	
                	String savePath = resourceItems.get(currentIndex).largeLocalPath;
        			Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
        			if(tmpBitmap != null){
        				Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap,App.screenWidthpx,App.screenHeightpx);
        				if(App.singleStatus)
        					setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
        				else
        					setWallpaper(setBitmap);
        				done = true;
        				setBitmap.recycle();
        				tmpBitmap.recycle();
        			}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The broadcast is sent even when decoding fails or an IOException is caught. The
				// receiver then runs on the main thread and runs setWallFinish only on success,
				// and the progress dialog is always dismissed.
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("success", done);
				sendBroadcast(intent);
            }
        }).start();
	}
	/**
	 * The indeterminate dialog opens before the thread starts; setWallReceiver or onBackPressed
	 * dismisses it.
	 */
	public void setWallpaperFun(){
		currentAnimView =   btnSetWall;
		applyRotation(0, 90);
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.txt_setWallpaper_title), getResources().getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();
	}
	
	/**
	 * Any result other than RESULT_OK goes only to the superclass.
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
				// Asks the wallpaper manager for the cropped bitmap's own size before setting it.
				// Any exception, including one from a failed decode, is printed and skips the
				// success toast.
				Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
				wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
				wallpaperManager.setBitmap(bitmap);
				
				setWallFinish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Clears the field after dismissing so onBackPressed knows no dialog is open.
	 */
	private void setWallFinish(){
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
		String msgString = getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
		toast.show();
	}
	private Bitmap getImageBmp(Bitmap bitmap ){
		Bitmap bitmapTmp = null ;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int[] iSize = getResizeScale(iWidthImg,iHeightImg,iWidthPhone,iHeightPhone);
		
		if(iSize[0] != iWidthImg || iSize[1] != iHeightImg){
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}
		
		return bitmapTmp;
	}
	/**
	 * Fits the image inside the screen and keeps its aspect ratio, scaling by the axis that
	 * overflows most. For example, 2000x1000 on 480x800 gives ratios 4.17 and 1.25, so width
	 * becomes 480 and height (int)(1000*0.24) = 240. Images that already fit keep their size.
	 */
	private int[] getResizeScale(int iWImg,int iHImg,int iWPhone,int iHPhone){
		int[] iSize = { iWImg,iHImg };
		if(iWImg <= iWPhone && iHImg <= iHPhone){
		
		}else if(iWImg > iWPhone || iHImg > iHPhone){
			double dRatioW = iWImg * 1.0 / iWPhone;
			double dRatioH = iHImg * 1.0 / iHPhone;
			if(dRatioH > dRatioW){
				iSize[0] = (int) (iWImg * (iHPhone * 1.0 / iHImg));
				iSize[1] = iHPhone;
			}
			else{
				iSize[0] = iWPhone;
				iSize[1] = (int) (iHImg * (iWPhone * 1.0 / iWImg));
			}
		}
		
		return iSize;
	}
	/**
	 * OK switches MainActivity to tab 1 and closes this viewer; cancel only closes the dialog.
	 */
	public void goMoreImg(){
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title)).setMessage(getResources().getString(R.string.txt_lastimg_body))
        .setIcon(R.drawable.icon)
        .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MainActivity.tabHost.setCurrentTab(1);
				finish();
			}
		})
		.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
        })
		.show();
	}
	/**
	 * After confirmation it deletes and then finishes, so the viewer does not go on showing a list
	 * that has changed.
	 */
	public void delDownWallpaper(){
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title)).setMessage(getResources().getString(R.string.isDelete))
        .setIcon(R.drawable.icon)
        .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				delWall();
				finish();
			}
		})
		.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
        })
		.show();
	}
	
	/**
	 * OK opens the crop screen; cancel sets the whole image as wallpaper without cropping.
	 */
	public void singleModeDialog(){
		new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.txt_lastimg_title)).setMessage(getResources().getString(R.string.single_Info))
        .setIcon(R.drawable.icon)
        .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setClipWallpaper();
			}
		})
		.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setWallPaer();
			}
        })
		.show();
	}
	/**
	 * Runs on the main thread, so it may touch the dialog that the worker thread cannot. A missing
	 * "success" extra counts as success.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(setWallAction)) {
				if (intent.getBooleanExtra("success", true)) {
					setWallFinish();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}else{
			finish();
		}
	}
}
