/*
 * Shows a swipeable pager of full-size images for one album named by the launching intent, and
 * lets the user download, delete, crop or set the current image as the wallpaper. onCreate builds
 * resourceItems from the shared AlbumCollection and picks a file-backed or URL-backed adapter by
 * album name. The adapter callbacks keep currentIndex in step with the pager, and every button
 * action reads that index. Direct wallpaper setting runs on a background thread that reports back
 * through a broadcast handled by setWallReceiver, while cropping goes through another activity
 * whose result returns in onActivityResult. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.alleRix.Balloon;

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
import com.alleRix.Balloon.crop.CropWallpaperActivity;
import com.alleRix.Balloon.util.ScreenSizeUtil;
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

public class NewImgHomeActivity extends BaseImgActivity{
	String className;
	GalleryViewPager viewPager;
	/**
	 * Index of the page on screen, used both into resourceItems and into the album's imageList;
	 * both lists are built in the same order, so one index names the same image in each.
	 */
	int currentIndex;
	private AdView adView;
	
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";

	/**
	 * Passed with the crop intent; onActivityResult acts on this code only.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;
	
    private ImageButton  btnPrev, btnNext, btnDown;
    private ImageButton  btnSetWall, btnClip;
    
    /**
     * File the crop activity writes to and onActivityResult reads back, so both must use this same
     * path.
     */
    private String tmpSavePath;
    
	/**
	 * One entry per album image, in album order; handed to the pager adapter, which reads from it.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	
	/**
	 * Action the wallpaper thread broadcasts with a boolean "ok" extra; setWallReceiver listens
	 * only for this action.
	 */
	public static final String setWallAction="NewImgHomeActivitySetAction";
    /**
     * Non-null only while a direct wallpaper set is showing progress; every dismissal also resets
     * it to null so later checks stay correct.
     */
    private ProgressDialog progressDialog = null;
    
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
		this.fullScreen();
		
		tmpSavePath = AlbumCollection.AlbumSDSavePath+"/tmpimgs";
		// Registered before any wallpaper thread can run, so the result broadcast always has a
		// listener.
		IntentFilter filter = new IntentFilter(setWallAction);
        this.registerReceiver(setWallReceiver, filter);
        
		//得到数据
		Intent intent = this.getIntent();
		className = intent.getStringExtra("className");
		// Defaults to the first image when the extra is missing.
		currentIndex = intent.getIntExtra("index", 0);
		
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		// A null album leaves resourceItems empty, and the pager opens with no pages.
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				ImageObject imObj = albumImgObj.imageList.get(j);
				// Thumbnail names carry "sm_", and dropping every occurrence gives the large
				// image's name, e.g. "sm_a.jpg" becomes "a.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
				// The MD5 of the full URL is the cache file name for network albums, so each URL
				// maps to exactly one file.
				String largeMd5=MD5Util.getStringMd5(largeUrl);

				String largeSavePath;
				// Local album images already exist under their own names in the local save path.
				if(className.equalsIgnoreCase("LocalFiles://"))
				{
					largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
				}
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
		this.viewPager = (GalleryViewPager)findViewById(R.id.testViewPager);
		
		// Both the local and downloaded albums are backed by files; every other album loads its
		// pages from URLs.
		if(className.equalsIgnoreCase("LocalFiles://")||className.equalsIgnoreCase("DownloadFiles://"))
		{
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this, resourceItems);
			filepagerAdapter.setOnItemChangeListener(new OnItemChangeListener() {
				
				@Override
				public void onItemChange(int currentPosition) {
					// Keeps currentIndex equal to the swiped-to page and updates the previous
					// button.
					currentIndex=currentPosition;
					reajustbtn();
				}
			});
	        this.viewPager.setAdapter(filepagerAdapter);
		}
		else
		 {
			 UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);
			 urlpagerAdapter.setOnItemChangeListener(new OnItemChangeListener() {
					
					@Override
					public void onItemChange(int currentPosition) {
						currentIndex=currentPosition;
						reajustbtn();
					}
				});
			 this.viewPager.setAdapter(urlpagerAdapter);
		 }
		
        
        viewPager.setCurrentItem(currentIndex);
        
        this.initView();
	}
	
// Animation s
	
	private void applyRotation(float start, float end) {
		// First half of a flip: turns currentAnimView from start to end degrees about its center,
		// and does nothing if no view was chosen.
		if (currentAnimView == null)
			return;
        // Find the center of the container
        final float centerX = currentAnimView.getWidth() / 2.0f;
        final float centerY = currentAnimView.getHeight() / 2.0f;
        
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // 500 ms; fillAfter holds the view at the end angle until SwapViews starts the second
        // half.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView());
        currentAnimView.startAnimation(rotation);
    }
	
	/**
	 * View being flipped; each button handler sets it just before applyRotation, and
	 * DisplayNextView and SwapViews read it.
	 */
	View currentAnimView;
	private final class DisplayNextView implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) { }

		@Override
        public void onAnimationEnd(Animation animation) {
			// Posting runs the second half on the view's message queue after this callback
			// returns.
			currentAnimView.post(new SwapViews());
        }

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
    }
	
	/**
	 * Second half of the flip, from 90 back to 0 degrees with deceleration, so a full flip takes
	 * about one second.
	 */
	private final class SwapViews implements Runnable {

        public void run() {
        	final float centerX = currentAnimView.getWidth() / 2.0f;
            final float centerY = currentAnimView.getHeight() / 2.0f;
            
        	currentAnimView.requestFocus();
            
            Rotate3dAnimation rotation;
        	rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            
            currentAnimView.startAnimation(rotation);
        }
    }

	public void viewAnimation(View view)
	{
		// Rotates between 20 and 50 degrees about the view's center at constant speed, restarting
		// every 700 ms without end.
		RotateAnimation animMove = new RotateAnimation(20, 50, 
                RotateAnimation.RELATIVE_TO_SELF,0.5f, 
                RotateAnimation.RELATIVE_TO_SELF,0.5f);          
				animMove.setInterpolator(new LinearInterpolator()); 
				animMove.setRepeatCount(RotateAnimation.INFINITE);
				animMove.setDuration(700);
				view.startAnimation(animMove);
	}
	
	// Animation e
	
	private void initView()
	{
        btnSetWall = (ImageButton)findViewById(R.id.setwall);
		btnPrev = (ImageButton)findViewById(R.id.prev1);
        btnNext = (ImageButton)findViewById(R.id.next1);
        btnClip = (ImageButton)findViewById(R.id.cutwall);
        btnDown = (ImageButton)findViewById(R.id.download1);
        
        // Local album: no download button; downloaded album: the button deletes; any other album:
        // it downloads.
        if(className.equalsIgnoreCase("LocalFiles://"))
        	btnDown.setVisibility(View.GONE);
        else if(className.equalsIgnoreCase("DownloadFiles://"))
        	btnDown.setImageResource(R.drawable.xml_btn_del);
        else
        	btnDown.setImageResource(R.drawable.xml_btn_down);

		btnDown.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same album check as above decides whether the click deletes or downloads.
				if(className.equalsIgnoreCase("DownloadFiles://"))
					delDownWallpaper();
				else
					downWall();
			}
		});
		
		btnSetWall.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallpaperFun();
			}
		});
		
		btnPrev.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				prev();
			}
		});
		
		btnNext.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		btnClip.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wallClip();
			}
		});
		
		  // Create the adView
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    // Lookup the RelativeLayout that holds the ad
	    RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad);
	    // Add the adView to it
	    layout.addView(adView);
	    // Initiate a generic request to load it with an ad
	    adView.loadAd(new AdRequest());
	    
	    Toast toast = Toast.makeText(
                getApplicationContext(),
                R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}
	
	/**
	 * Removes the current image from the album, saves the collection and broadcasts so other
	 * screens refresh; resourceItems is left as is because the caller finishes the activity right
	 * after.
	 */
	private void delWall()
	{                 
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if(albumImgObj!=null)
		{
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			
			Intent intent=new Intent() ;
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);//发送广播 
			
			String msgString=this.getResources().getString(R.string.deleteWallTitle);

			Toast toast = Toast.makeText(
					getApplicationContext(),
					msgString, Toast.LENGTH_LONG);
			toast.show();		
		}
	}
	
	private void downWall() {
		
		this.currentAnimView = btnDown;
		this.applyRotation(0.0f, 90);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if (imgObj != null && downAlbumImgObj != null) {
			// Saving and the broadcast happen only when the add reports true; the toast shows in
			// both cases.
			boolean bIsAdd = downAlbumImgObj.addImageObject(imgObj);
			if (bIsAdd) {
				AlbumCollection.SaveShareAlbumCollection();
				
				Intent intent=new Intent() ;
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);//发送广播 
				
			}
			String msgString=this.getResources().getString(R.string.downWallTitle);

			Toast toast = Toast.makeText(
					getApplicationContext(),
					msgString, Toast.LENGTH_LONG);
			toast.show();
		}

	}
	
	/**
	 * Starts the crop activity on the cached large file. Scroll mode doubles the target width,
	 * e.g. a 720x1280 screen gives 1440x1280, while single mode uses 720x1280; output goes to
	 * tmpSavePath.
	 */
	private void setClipWallpaper()
	{
		ScreenSizeUtil sizeUtil = new ScreenSizeUtil(this);
		int screenWidth = sizeUtil.getScreenWidth();
		int screenHeigth = sizeUtil.getScreenHeight();
		
		String srcPath=resourceItems.get(currentIndex).largeLocalPath;
		
		CropWallpaperActivity.CROP_MODE cropMode=CropWallpaperActivity.CROP_MODE.SCROLL;
		// App.singleStatus selects single-screen cropping; otherwise scrolling wallpaper is the
		// default.
		if(App.singleStatus)
			cropMode=CropWallpaperActivity.CROP_MODE.SINGLE;
		boolean bIsScroll = (cropMode==CropWallpaperActivity.CROP_MODE.SCROLL);
		Intent intent = App.getInstance().cropImage(srcPath,tmpSavePath, bIsScroll?screenWidth*2:screenWidth, screenHeigth, bIsScroll?screenWidth*2:screenWidth,screenHeigth,cropMode);
		this.startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}
	
	private void wallClip()
	{
		this.currentAnimView = btnClip;
		this.applyRotation(0.0f, 90);
		
		 setClipWallpaper();
	}

	/**
	 * Only the previous button depends on position; next always stays visible because at the end
	 * it offers more images instead.
	 */
	private void reajustbtn() {
		if (currentIndex <= 0) {
			btnPrev.setVisibility(View.GONE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
		}
	}

	private void next() {

		// At the last index, and also with an empty list (0 >= -1), the dialog is shown instead of
		// moving.
		if (currentIndex >= resourceItems.size() - 1) {
			this.goMoreImg();
		} else {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}

	}


	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back finishes the activity and still passes the key to the superclass.
		 if(keyCode==KeyEvent.KEYCODE_BACK)
			 finish();
       
         return super.onKeyDown(keyCode, event);
	 }
	/**
	 * Does no lower bound check; it relies on reajustbtn hiding the button at index 0.
	 */
	private void prev()
	{
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}
		
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}
		
	private void setWallPaer()
	{
		// The decode and wallpaper write run off the main thread; the outcome returns only via
		// broadcast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					// decodeFile gives null for a missing or unreadable file, which leaves ok
					// false.
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null) {
						// Fits the image to the screen size from App before it is set as the
						// wallpaper.
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap,App.screenWidthpx,App.screenHeightpx);
						if(App.singleStatus)
							setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						else
							setWallpaper(setBitmap);
						// Both bitmaps are recycled only after the wallpaper call returns, since
						// it reads setBitmap.
						setBitmap.recycle();
						tmpBitmap.recycle();
						ok = true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// Sent on success and failure alike, so the progress dialog is always dismissed.
				Intent intent=new Intent() ;
				intent.setAction(NewImgHomeActivity.setWallAction);
				intent.putExtra("ok", ok);
				NewImgHomeActivity.this.sendBroadcast(intent);//发送广播 
				
			}
		}).start();

	}

	public void setWallpaperFun()
	{
		this.currentAnimView = btnSetWall;
		this.applyRotation(0.0f, 90);
		// Shown before the thread starts so the receiver always has a dialog to dismiss.
		progressDialog = ProgressDialog.show(this, 
                this.getResources().getString(R.string.txt_setWallpaper_title), 
                this.getResources().getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // Results other than RESULT_OK, such as a cancelled crop, go to the superclass untouched.
	     if (resultCode != RESULT_OK ){
	         super.onActivityResult(requestCode, resultCode, data);
	     } else {
	         // resultCode == RESULT_OK
	         new ScreenSizeUtil(this);
	         
	         switch (requestCode) {
	         // Decodes the cropped file, asks the wallpaper manager for its size and sets it; any
	         // exception, including a failed decode, is printed and no toast appears.
	         case REQUEST_CODE_WALLPAPER:
	             try {
	            	Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
	 				WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	 				wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(),
	 						bitmap.getHeight());
	 				wallpaperManager.setBitmap(bitmap);
	 				this.setWallFinish();
	             } catch (Exception e) {
	                 e.printStackTrace();
	             }
	             return;
	         }
	     }
	 }
	 
	 /**
	  * Shared end step for the crop and background paths: dismiss any progress dialog and toast
	  * success.
	  */
	 private void setWallFinish()
	 {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		String msgString=this.getResources().getString(R.string.setWallTitle);

		Toast toast = Toast.makeText(
				getApplicationContext(),
				msgString, Toast.LENGTH_LONG);
		toast.show();
	 }
	 
	private final BroadcastReceiver setWallReceiver =new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if(intent.getAction().equalsIgnoreCase(setWallAction))
			{
				// A missing "ok" extra counts as failure: the dialog closes with no toast.
				if (intent.getBooleanExtra("ok", false)) {
					setWallFinish();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};
	
	//等比例缩小
	private Bitmap getImageBmp(Bitmap bitmap) {
		// Returns null when no scaling is needed, otherwise a scaled copy; a caller must keep the
		// original on null.
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int[] iSize = this.getResizeScale(iWidthImg, iHeightImg, iWidthPhone,iHeightPhone);
		if ((iSize[0]!=iWidthImg) || (iSize[1]!=iHeightImg))
		{
			bitmapTmp = Bitmap.createScaledBitmap(bitmap,iSize[0],iSize[1],false);
		}
		
		return bitmapTmp;
	}
	
	//根据手机分辨率按比例缩放
	//当图片的宽度或高度有一个大于手机分辨率时，按比例缩小；否则保持原尺寸
	private int[] getResizeScale(int iWImg,int iHImg,int iWPhone,int iHPhone)
	{
		// Fits the image within the screen keeping its aspect ratio and never scales up. Example:
		// 2000x1000 on 720x1280 gives ratios 2.78 and 0.78, so width limits: 720x360. 800x2560
		// gives ratios 1.11 and 2.0, so height limits: 400x1280.
		int[] iSize = {iWImg,iHImg};
		
		if((iWImg>iWPhone)||(iHImg>iHPhone))
		{
			if((iWImg>iWPhone)||(iHImg>iHPhone))
			{
				double dRatioW = ((double)iWImg) / ((double)iWPhone);
				double dRatioH = ((double)iHImg) / ((double)iHPhone);
				if (dRatioH > dRatioW) {
					iSize[0] = (int) ((double) iWImg * ((double) iHPhone / (double) iHImg));
					iSize[1] = iHPhone;
				} else {
					iSize[0] = iWPhone;
					iSize[1] = (int) ((double) iHImg * ((double) iWPhone / (double) iWImg));
				}
			}
		}
		
		return iSize;
	}
	
	public void goMoreImg()
	{
		// Confirming switches the main tab host to tab 1 and closes this screen; cancelling does
		// nothing.
		new AlertDialog.Builder(this)  
		.setTitle(this.getResources().getString(R.string.txt_lastimg_title))  
		.setMessage(this.getResources().getString(R.string.txt_lastimg_body))  
		.setIcon(R.drawable.icon)  
		.setPositiveButton(this.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {  
		  
		          @Override  
		          public void onClick(DialogInterface dialog, int which) {  
		        	  MainActivity.tabHost.setCurrentTab(1);
		        	  NewImgHomeActivity.this.finish();
		          }  
		      })  
		 .setNegativeButton(this.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {  
		      
		       @Override  
		       public void onClick(DialogInterface dialog, int which) {  
		        	   
		       }  
		  }).show();
	}
	
	public void delDownWallpaper()
	{
		// Confirming deletes the current image via delWall and closes the screen; cancelling keeps
		// it.
		new AlertDialog.Builder(this)  
		.setTitle(this.getResources().getString(R.string.txt_lastimg_title))  
		.setMessage(this.getResources().getString(R.string.isDelete))  
		.setIcon(R.drawable.icon)  
		.setPositiveButton(this.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {  
		  
		          @Override  
		          public void onClick(DialogInterface dialog, int which) {  
		        	  delWall();
		        	  NewImgHomeActivity.this.finish();
		          }  
		      })  
		 .setNegativeButton(this.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {  
		      
		       @Override  
		       public void onClick(DialogInterface dialog, int which) {  
		        	   
		       }  
		  }).show();
		
	}
	
	 public void singleModeDialog()
	 {
		 // OK goes to cropping; cancel sets the wallpaper directly, with no progress dialog on
		 // that path.
		 new AlertDialog.Builder(this)  
		 .setTitle(this.getResources().getString(R.string.txt_lastimg_title))  
		 .setMessage(this.getResources().getString(R.string.single_Info))  
		 .setIcon(R.drawable.icon)  
		 .setPositiveButton(this.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {  
		  
		          @Override  
		          public void onClick(DialogInterface dialog, int which) {  
		        	  setClipWallpaper();
		          }  
		      })  
		      .setNegativeButton(this.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {  
		      
		       @Override  
		       public void onClick(DialogInterface dialog, int which) {  
		        	   setWallPaer();
		       }  
		  }).show();  
	 }
	 
	 @Override
	 protected void onDestroy() {
	     // Matches the registration in onCreate.
	     unregisterReceiver(setWallReceiver);
	     super.onDestroy();
	 }
	 
	 @Override 
	public void onBackPressed() {
	    // While progress is showing, back only closes the dialog; the wallpaper thread keeps
	    // running and its broadcast still arrives.
	    if (progressDialog != null) {
	     progressDialog.dismiss(); 
	       progressDialog = null; 
	    }else
	       this.finish(); 
	} 
}
