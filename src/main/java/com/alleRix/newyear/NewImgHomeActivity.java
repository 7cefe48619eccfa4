/*
 * Shows a swipeable pager of full-size images from one album, chosen by the "className" extra. The
 * user can step through them, copy one into the download album or delete it from there, crop one,
 * or set it as the wallpaper. onCreate builds one ResourcesObject per album image from the shared
 * AlbumCollection and picks a file-backed or URL-backed adapter, whose change callback keeps
 * currentIndex in step with the visible page. Every action reads currentIndex to pick its image.
 * Setting the wallpaper runs on a worker thread that reports back by broadcast to setWallReceiver,
 * and progressDialog is shared between the starter, the receiver and the back handler.
 */
package com.alleRix.newyear;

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
import android.view.View.OnClickListener;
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
import com.alleRix.newyear.crop.CropWallpaperActivity.CROP_MODE;
import com.alleRix.newyear.util.ScreenSizeUtil;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.AlbumCollection.AlbumImageObject;
import com.alleRix.util.AlbumCollection.ImageObject;
import com.alleRix.util.ImageDownLoader;
import com.alleRix.util.MD5Util;
import com.alleRix.util.Rotate3dAnimation;
import com.alleRix.util.WallpaperUtil;
import com.braronor.GalleryWidget.BasePagerAdapter.OnItemChangeListener;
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
	 * Request code passed to startActivityForResult by setClipWallpaper and matched in
	 * onActivityResult to apply the cropped image.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;
	
	private AdView adView; 
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;
	
	String className;	
	/**
	 * Index of the image on screen, set from the "index" extra, then by the pager callback and by
	 * prev and next.
	 */
	int currentIndex;
	GalleryViewPager viewPager;
	/**
	 * One entry per album image in album order, so its indices match the imageList indices that
	 * delWall and downWall use.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	
	/**
	 * Non-null only while a wallpaper set started by setWallpaperFun is showing its dialog;
	 * whichever of the receiver, setWallFinish or onBackPressed dismisses it first sets it back to
	 * null.
	 */
	private ProgressDialog progressDialog = null;
	
	/**
	 * Destination of the cropped image handed to the crop activity and read back in
	 * onActivityResult.
	 */
	private String tmpSavePath;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fullScreen();
		
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		
		// Registered before any wallpaper job can start, so the worker's result broadcast always
		// has a receiver; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(setWallAction);
		registerReceiver(setWallReceiver, filter);
		
		Intent intent = this.getIntent(); 
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);
		
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if(albumImgObj != null){
			for(int j=0;j<albumImgObj.imageList.size();j++){
				ImageObject imObj = albumImgObj.imageList.get(j);
				// Thumbnail names carry an "sm_" marker; removing it gives the large image's name,
				// e.g. "sm_a.jpg" becomes "a.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl+imObj.className+ largeName;
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local album images keep their own name under the local save path; other images
				// are cached under the MD5 of their URL, so one URL always maps to one file.
				if (className.equalsIgnoreCase("LocalFiles://"))
					largeSavePath = AlbumCollection.AlbumLoaclSavePath+ largeName;
				else
					largeSavePath = AlbumCollection.AlbumSDSavePath+ largeMd5;
				
				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;			
			
				resourceItems.add(resourceObj);
			}
		}
		
		setContentView(R.layout.newimage);
		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
		
		// Local and downloaded albums read images from files, other albums from URLs; both
		// adapters report page changes the same way.
		if(this.className.equalsIgnoreCase("LocalFiles://") || this.className.equalsIgnoreCase("DownloadFiles://")){
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this, resourceItems);
			filepagerAdapter.setOnItemChangeListener(new OnItemChangeListener() {
				
				@Override
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			
			viewPager.setAdapter(filepagerAdapter);
		}else{
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new OnItemChangeListener() {
				
				@Override
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			
			viewPager.setAdapter(urlpagerAdapter);
		}
		// Done after setAdapter so the pager has pages to jump to.
		viewPager.setCurrentItem(currentIndex);
		
		// Must follow setContentView, since initView looks up the buttons in that layout.
		initView();
	}

	View currentAnimView;
	/**
	 * First half of a button flip: turns currentAnimView from start to end degrees about its
	 * centre with depth 310 over 500 ms, then DisplayNextView starts the second half. Nothing
	 * happens if no view was chosen; every caller in this class passes 0 and 90.
	 */
	private void applyRotation(float start, float end) {
        if(currentAnimView!=null){
	        // Find the center of the view
	        final float centerX = currentAnimView.getWidth() / 2.0f;
	        final float centerY = currentAnimView.getHeight() / 2.0f;
	
	        // Create a new 3D rotation with the supplied parameter
	        // The animation listener is used to trigger the next animation
	        final Rotate3dAnimation rotation =
	            new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
	        rotation.setDuration(500);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new AccelerateInterpolator());
	        rotation.setAnimationListener(new DisplayNextView());
	
	        currentAnimView.startAnimation(rotation);
        }
    }

    /**
     * Chains the two halves: posting SwapViews to the view's queue starts the return turn only
     * after the first animation has ended.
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
     * Second half of the flip: turns the view from 90 back to 0 degrees while slowing down, so the
     * button ends face-on; setFillAfter keeps that final state.
     */
    private final class SwapViews implements Runnable {
        public void run() {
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
		 * Binds the five buttons to their actions. The download button is hidden for local files,
		 * shows a delete icon for downloads and a download icon otherwise, and its click handler
		 * branches on the same className test. It then adds the ad banner and shows a usage tip.
		 */
		private void initView(){
			btnSetWall = (ImageButton)findViewById(R.id.setwall);
			btnPrev = (ImageButton)findViewById(R.id.prev1);
			btnNext = (ImageButton)findViewById(R.id.next1);
			btnClip = (ImageButton) findViewById(R.id.cutwall);
			btnDown = (ImageButton)findViewById(R.id.download1);
			
			if(this.className.equalsIgnoreCase("LocalFiles://")){
				btnDown.setVisibility(View.GONE);
			}else{
				if(this.className.equalsIgnoreCase("DownloadFiles://")){
					btnDown.setImageResource(R.drawable.xml_btn_del);
				}else{
					btnDown.setImageResource(R.drawable.xml_btn_down);
				}
			}
			
			btnDown.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(className.equalsIgnoreCase("DownloadFiles://")){
						delDownWallpaper();
					}else{
						downWall();
					}
				}
			});
			
			btnSetWall.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setWallpaperFun();
				}
			});
			
			btnPrev.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					prev();
				}
			});
			
			btnNext.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					next();
				}
			});
			
			btnClip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					 wallClip();

				}
			});
			
			// Create the AdView and load a request.
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad);
			layout.addView(adView);
			adView.loadAd(new AdRequest());
			
			  Toast toast = Toast.makeText(getApplicationContext(),R.string.txt_viewimgtips, Toast.LENGTH_LONG);
			 	toast.show();
		}	
	
	
		/**
		 * Spins the view without end from 20 to 50 degrees about its centre, one sweep per 700 ms
		 * at constant speed, restarting from 20 each time.
		 */
		public void viewAnimation(View view){
			RotateAnimation anim = new RotateAnimation(20f, 50f, 		 
					Animation.RELATIVE_TO_SELF, 0.5f, 	
					Animation.RELATIVE_TO_SELF, 0.5f);
			LinearInterpolator lin = new LinearInterpolator();
			anim.setInterpolator(lin);	
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(700);	      
			view.startAnimation(anim);
		
		}
		
		/**
		 * Removes the current image from this album's list, saves the collection and broadcasts
		 * "DownloadActivityAddAction" so a listener can refresh. Its only caller,
		 * delDownWallpaper, asks for confirmation first and finishes the activity afterwards.
		 */
		private void delWall(){
			AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
			AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
			if(albumImgObj!=null){
				
				albumImgObj.imageList.remove(currentIndex);
				AlbumCollection.SaveShareAlbumCollection();
				
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				NewImgHomeActivity.this.sendBroadcast(intent);  
				String  msgString= getResources().getString(R.string.deleteWallTitle);
		    	 Toast toast = Toast.makeText(getApplicationContext(),msgString, Toast.LENGTH_LONG);
			 	toast.show();
			}
		}
		
		private void downWall(){
			currentAnimView = btnDown;
			applyRotation(0, 90);
			
			AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
			AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
			ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
			
			AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
			if(imgObj!=null&&downAlbumImgObj!=null){
				if(downAlbumImgObj.addImageObject(imgObj)){
					AlbumCollection.SaveShareAlbumCollection();
					
					Intent intent = new Intent();
					intent.setAction("DownloadActivityAddAction");
					NewImgHomeActivity.this.sendBroadcast(intent);  
				}
				
				String  msgString= getResources().getString(R.string.downWallTitle);
		    	Toast toast = Toast.makeText(getApplicationContext(),msgString, Toast.LENGTH_LONG);
			 	toast.show();
			}
		}
		
		/**
		 * Launches the crop activity for the current large image, writing to tmpSavePath. Scroll
		 * mode asks for twice the screen width; e.g. a 720x1280 screen gives 1440x1280, while
		 * single mode gives 720x1280. The same pair is passed for both size arguments, and the
		 * result returns through onActivityResult.
		 */
		private void setClipWallpaper(){
			ScreenSizeUtil util = new ScreenSizeUtil(this);
			int screenWidth = util.getScreenWidth();
			int screenHeigth = util.getScreenHeight();
			
			String srcPath = resourceItems.get(currentIndex).largeLocalPath;
			
			CROP_MODE cropMode = CROP_MODE.SCROLL;
			if(App.singleStatus){
				cropMode = CROP_MODE.SINGLE;
			}
			boolean flag = cropMode == CROP_MODE.SCROLL ? true : false;
			Intent intent = App.getInstance().cropImage(srcPath, this.tmpSavePath, 
					flag? (screenWidth*2):screenWidth, screenHeigth, 
					flag? (screenWidth*2):screenWidth, screenHeigth, cropMode);

			startActivityForResult(intent, this.REQUEST_CODE_WALLPAPER);	
		}
		
		private void wallClip(){
			currentAnimView = btnClip;
			applyRotation(0, 90);
			
			setClipWallpaper();
		}
		
		/**
		 * Hides Prev on the first image. Next stays visible because at the end next() offers more
		 * images instead of moving.
		 */
		private void reajustbtn(){
			if(currentIndex<=0){
				btnPrev.setVisibility(View.GONE);				
			}else{
				btnPrev.setVisibility(View.VISIBLE);				
			}
		}
		
		
		
	/**
	 * At the last index the user is offered more images rather than moved; with 5 images, index 4
	 * opens the dialog. With an empty list, size-1 is -1, so any index also opens it.
	 */
	private void next(){
		if(currentIndex>=(resourceItems.size()-1)){
			goMoreImg();
		}else{
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back finishes the activity before the event is passed on to the default handling.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
	}
	return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Has no bound check of its own; its only caller is the Prev button, which reajustbtn hides at
	 * index 0.
	 */
	private void prev(){
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}
	
	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}
	
	/**
	 * Worker thread: decodes the current large file, fits it to the screen with AutoClipBitmap
	 * (and AutoClipSingleBitmap in single mode), sets it, recycles both bitmaps, then broadcasts
	 * setWallAction. "failed" is true only when an IOException is thrown. A file that does not
	 * decode sets nothing and is still broadcast with failed false.
	 */
	private void setWallPaer(){
		Thread workThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean failed = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if(tmpBitmap!=null){
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);	
						if (App.singleStatus) {
							setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}
						setBitmap.recycle();
						tmpBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				}
				
				// Sent in every case so the receiver, which runs on the main thread, can close the
				// dialog.
				Intent intent = new Intent();
				intent.setAction(NewImgHomeActivity.setWallAction);
				intent.putExtra("failed", failed);
				NewImgHomeActivity.this.sendBroadcast(intent);
			}
		});
		
		workThread.start();
	}
	
	/**
	 * Plays the flip, shows a progress dialog that cannot be cancelled by touch, and starts the
	 * worker; the dialog stays up until the result broadcast arrives or back is pressed.
	 */
	public void setWallpaperFun(){		
		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();
	}
	/**
	 * On failure it only closes the dialog, with no message; success goes through setWallFinish,
	 * which also shows the confirmation toast.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver()
	{  
	      public void onReceive(Context context, Intent intent)   
	      { 
	            if (intent.getAction().equalsIgnoreCase(setWallAction))  
	            {  
	            	if (intent.getBooleanExtra("failed", false)) {
	            		if (progressDialog != null) {
	            			progressDialog.dismiss();
	            			progressDialog = null;
	            		}
	            	} else {
	            		setWallFinish();
	            	}
	            }
	      }  
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than OK, such as a cancelled crop, is left to the default handling and
		// the wallpaper is unchanged.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		new ScreenSizeUtil(this);
		switch(requestCode) {
		case REQUEST_CODE_WALLPAPER:				
			try {
				// Applies the cropped file and suggests its own size as the wallpaper size, so a
				// scroll-mode crop of twice the screen width is kept whole. Any exception,
				// including a null bitmap, is caught and logged with no toast.
				Bitmap bitmap = BitmapFactory.decodeFile(this.tmpSavePath);
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(NewImgHomeActivity.this);
				wallpaperManager.suggestDesiredDimensions(
						bitmap.getWidth(), bitmap.getHeight());
				wallpaperManager.setBitmap(bitmap);
				this.setWallFinish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}		
	}
	
	/**
	 * Closes the progress dialog if it is still showing, then confirms to the user; it is safe to
	 * call when the dialog is already gone.
	 */
	private void setWallFinish(){
		if(progressDialog!=null){
			progressDialog.dismiss();
	    	progressDialog = null;
		}
		
		String  msgString= getResources().getString(R.string.setWallTitle);
    	Toast toast = Toast.makeText(getApplicationContext(),msgString, Toast.LENGTH_LONG);
	 	toast.show();
	}
	
	/**
	 * Returns null when the image already fits the screen, otherwise a scaled copy, so a caller
	 * must fall back to the original bitmap on null.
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

	/**
	 * Fits the image inside the screen while keeping its aspect ratio, scaling by the axis that
	 * overflows more and truncating the other. On a 720x1280 screen, 2000x1000 gives ratios 2.78
	 * and 0.78, so width 720 and height 1000*720/2000 = 360; 800x3000 gives ratios 1.11 and 2.34,
	 * so height 1280 and width 341. Images that already fit are returned unchanged.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = { iWImg, iHImg };
		if (iWImg <= iWPhone && iHImg <= iHPhone) {
			return iSize;
		} else if (iWImg > iWPhone || iHImg > iHPhone) {
			double dRatioW = ((double) iWImg) / iWPhone;
			double dRatioH = ((double) iHImg) / iHPhone;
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
	 * OK switches the main tab host to tab 1 and closes this screen; Cancel leaves the user on the
	 * last image.
	 */
	public void goMoreImg(){ 
				
			new AlertDialog.Builder(this)
			 .setTitle(getResources().getString(R.string.txt_lastimg_title))
			 .setMessage(getResources().getString(R.string.txt_lastimg_body))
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
	 * Asks for confirmation before deleting the current downloaded image; after a delete the
	 * activity closes, so the pager never shows a removed entry.
	 */
	public void delDownWallpaper(){
		
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title))
		.setMessage(getResources().getString(R.string.isDelete))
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
	 * OK opens the crop screen for the current image; Cancel sets the auto-fitted wallpaper
	 * directly without a progress dialog.
	 */
	public void singleModeDialog(){
		
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title))
		.setMessage(getResources().getString(R.string.single_Info))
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
	 * Action shared by the worker's broadcast and the receiver's IntentFilter; both must use the
	 * same string.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";

	@Override
	protected void onDestroy() {
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		if(progressDialog!=null){
			progressDialog.dismiss();
	    	progressDialog = null;	    	
		}else
			finish();
	}
	
	
}
