package com.alleRix.Moto;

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
import com.alleRix.Moto.crop.CropWallpaperActivity;
import com.alleRix.Moto.util.ScreenSizeUtil;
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
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		this.fullScreen();
		// The crop activity writes its result to this file, and onActivityResult decodes it from
		// the same path.
		this.tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		// The receiver is registered here and unregistered in onDestroy, so the wallpaper thread's
		// broadcast can only arrive while the activity exists.
		IntentFilter filter = new IntentFilter(setWallAction);
        registerReceiver(setWallReceiver, filter);
		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null)
		{
			  for (int j = 0; j < albumImgObj.imageList.size(); j++)
			  {
				  AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				  // Strips every "sm_" from the thumbnail name to get the large image name, e.g.
				  // "sm_a.jpg" becomes "a.jpg".
				  String largeName = imObj.imageName.replaceAll("sm_", "");
				  // The pieces are concatenated with no separators, so base URL, className and
				  // name must carry their own slashes.
				  String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
				  // The MD5 of the full URL is the cache file name, so the same URL always maps to
				  // the same file on the SD card.
				  String largeMd5 = MD5Util.getStringMd5(largeUrl);
				  String largeSavePath = null;
				  if (className.equalsIgnoreCase("LocalFiles://"))
				  {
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
				  // resourceItems keeps imageList's order, so a pager position is also a valid
				  // index into imageList, which delWall and downWall rely on.
				  resourceItems.add(resourceObj);
			  }
		}
    	setContentView(R.layout.newimage);					
		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
    	// File-backed albums use FilePagerAdapter; every other album uses UrlPagerAdapter over the
    	// same items.
    	if (className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://"))
    	{
    		FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this, resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
				@Override
				public void onItemChange(int currentPosition) 
				{
					// Keeps currentIndex in step with swipes so button actions target the visible
					// page, then refreshes the prev button.
					currentIndex = currentPosition;
			        reajustbtn();
				}
        	});			
    	    viewPager.setAdapter(filepagerAdapter);	
    	}
    	else
    	{

	        UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, this.resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
				@Override
				public void onItemChange(int currentPosition) 
				{
					currentIndex = currentPosition;
			        reajustbtn();
				}
        	});    		
    	    viewPager.setAdapter(urlpagerAdapter);
    	}
	    // The requested page is selected only after the adapter is set; initView then binds the
	    // buttons that read currentIndex.
	    viewPager.setCurrentItem(currentIndex);
    	initView();
	}

			  
	
     /**
     * Setup a new 3D rotation on the current animated view.
     *
     * @param start    the start angle at which the rotation must begin
     * @param end      the end angle of the rotation
     */
    private void applyRotation(float start, float end) 
  {
        // Callers set currentAnimView just before calling; with none set there is nothing to
        // animate.
        if (this.currentAnimView == null)
        {
            return;
        }
        // Find the center of the animated view
        final float centerX = this.currentAnimView.getWidth() / 2.0f;
        final float centerY = this.currentAnimView.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // The first half runs 500 ms around the view's centre at depth 310, and fillAfter holds
        // the view at the end angle (90 degrees, edge-on) until SwapViews starts the second half.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // Callers pass 0 to 90, so the view turns edge-on and the listener then triggers the
        // return from 90 to 0.
        rotation.setAnimationListener(new DisplayNextView());

        this.currentAnimView.startAnimation(rotation);
    }
  /**
   * This class listens for the end of the first half of the animation.
   * It then posts a new action that starts the second half of the animation.
   */
  private final class DisplayNextView implements Animation.AnimationListener 
  {
      public void onAnimationStart(Animation animation) 
      {
      }

      public void onAnimationEnd(Animation animation) 
      {
          
        	  // Posting to the view's queue starts the second half after this callback returns
        	  // rather than inside it.
        	  currentAnimView.post(new SwapViews());
      }

      public void onAnimationRepeat(Animation animation) 
      {
      }
  }
  /**
   * This class is responsible for starting the second half of the animation.
   */
  private final class SwapViews implements Runnable 
  {
        public void run() 
        {
            final float centerX = currentAnimView.getWidth() / 2.0f;
            final float centerY = currentAnimView.getHeight() / 2.0f;                   

            // Post the new 3D rotation
            currentAnimView.requestFocus();

           
            // The second half runs 90 to 0 with the reverse flag false, a decelerating curve and
            // another 500 ms, so a full flip takes about one second.
            final Rotate3dAnimation rotation =
                    new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            currentAnimView.startAnimation(rotation);
        }
  }
	/**
	 * Rocks the view from 20 to 50 degrees around its own centre (0.5 of width and height), 700 ms
	 * per cycle, repeating until the animation is cleared.
	 */
	public void viewAnimation(View view) 
	{
		RotateAnimation anim = new RotateAnimation(20, 50, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        view.startAnimation(anim);
	}
    
	private void delWall()
	{
		//delete wall paper
		 AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null)
		{
            // List.remove(int) removes by position, so currentIndex must lie inside imageList; the
            // album is then saved and a "DownloadActivityAddAction" broadcast tells listening
            // screens to reload.
            albumImgObj.imageList.remove(this.currentIndex);
	        AlbumCollection.SaveShareAlbumCollection();
	        Intent intent = new Intent();  
	        intent.setAction("DownloadActivityAddAction");			
			this.sendBroadcast(intent);              
	        String msgString = this.getResources().getString(R.string.deleteWallTitle);
			 Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
			 toast.show();
		}
	}
	private void downWall()
	{
		currentAnimView = this.btnDown;
        applyRotation(0, 90);
		 //down wall paper
		 AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		 AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		 AlbumCollection.ImageObject imgObj =  albumImgObj.imageList.get(this.currentIndex);
		 AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		 if (imgObj != null && downAlbumImgObj != null)
		 {
			 // Saving and broadcasting happen only when addImageObject returns true; the toast is
			 // shown in both cases.
			 if (downAlbumImgObj.addImageObject(imgObj) == true)
			 {
				 AlbumCollection.SaveShareAlbumCollection();
				 Intent intent = new Intent();  
				 intent.setAction("DownloadActivityAddAction");			
				 this.sendBroadcast(intent); 	
			 }
			 String msgString = this.getResources().getString(R.string.downWallTitle);
			 Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
			 toast.show();		 
		 }		
	}
	
	private void setClipWallpaper()
	{
		 // In scroll mode the crop target is twice the screen width, e.g. a 720x1280 screen gives
		 // 1440x1280; in single mode it is 720x1280.
		 ScreenSizeUtil util = new ScreenSizeUtil(this);
     	 int screenWidth = util.getScreenWidth();
     	 int screenHeigth = util.getScreenHeight();
     	 // The crop reads the large local file, so that file must already exist on storage.
     	 String srcPath = resourceItems.get(this.currentIndex).largeLocalPath;
		 CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		 if (App.singleStatus)
		 {
			 cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		 }
		 boolean flag = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL;
		 Intent intent = App.getInstance().cropImage(srcPath,
					                                    tmpSavePath,
					                                    flag ? screenWidth * 2 : screenWidth,
					                                    screenHeigth,
					                                    flag ? screenWidth * 2 : screenWidth,
					                                    screenHeigth,
					                                    cropMode);
		 // The result comes back to onActivityResult under REQUEST_CODE_WALLPAPER.
		 startActivityForResult(intent, REQUEST_CODE_WALLPAPER);   
	}
	private void wallClip()
	{
		// The flip animation runs while the crop activity is launched right after it.
		currentAnimView = this.btnClip;
        applyRotation(0, 90);	
        setClipWallpaper();				
	}		 
	private void initView()
	{
		btnSetWall = (ImageButton)findViewById(R.id.setwall);
		btnPrev = (ImageButton)findViewById(R.id.prev1);
		btnNext = (ImageButton)findViewById(R.id.next1);
		btnClip = (ImageButton)findViewById(R.id.cutwall);
		btnDown = (ImageButton)findViewById(R.id.download1);	
		// The download button is hidden for the local album, shows a delete icon in the download
		// album and a download icon elsewhere; its click handler branches on className the same
		// way.
		if (className.equalsIgnoreCase("LocalFiles://"))
		{
			btnDown.setVisibility(View.GONE);
		}
		else if (this.className.equalsIgnoreCase("DownloadFiles://"))
		{
			btnDown.setImageResource(R.drawable.xml_btn_del);
		}
		else
		{
			btnDown.setImageResource(R.drawable.xml_btn_down);		
		}
		btnDown.setOnClickListener(new View.OnClickListener(){
             public void onClick(View v){
            	 
            	 if (className.equalsIgnoreCase("DownloadFiles://"))
            	 {
            		 delDownWallpaper();
            	 }
            	 else
            	 {
				     downWall();				    
            	 }	                     
             }        	
		   }
	  );	
		btnSetWall.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	setWallpaperFun();                                  
            }        	
		   }
	    );		
		btnPrev.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
            	prev();                                   
            }        	
		   }
	    );			
		btnNext.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){  
            	next();                                  
            }        	
		   }
	    );	
		btnClip.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){  
            	wallClip();                                  
            }        	
		   }
	    );			    
		// A banner AdView is built in code, added to the ad container and loaded with a default
		// AdRequest.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);	
	    Toast toast = Toast.makeText(getApplicationContext(),R.string.txt_viewimgtips, Toast.LENGTH_LONG);
	    toast.show();
	}
	
	private void reajustbtn()
	{
		// Only the prev button changes; next stays visible because next() handles the last page
		// itself.
		int iGone = View.GONE;
		int iVisible = View.VISIBLE;
		if (this.currentIndex <= 0)
		{
			btnPrev.setVisibility(iGone);
		}else
		{
			btnPrev.setVisibility(iVisible);
		}
	}
	private void next()
	{
		// On the last page (index size-1) a dialog offers more images instead of advancing; with
		// an empty list size-1 is -1, so the dialog also shows.
		if (this.currentIndex >= this.resourceItems.size() - 1)
		{
			goMoreImg();
		}
		else
		{
		   this.currentIndex++;
		   this.viewPager.setCurrentItem(currentIndex);	
		}

	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back finishes the activity and is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
     return super.onKeyDown(keyCode, event);
	}	
	private void prev()
	{
		// No lower bound check here; at index 0 the prev button is hidden by reajustbtn, so it
		// cannot be pressed.
		this.currentIndex--;	
		this.reajustbtn();
        this.viewPager.setCurrentItem(currentIndex);
	}
	
	@Override
	public void setWallpaper(InputStream data) throws IOException 
	{
		// Delegates to Context.setWallpaper(InputStream) unchanged.
		super.setWallpaper(data);
	}
	
	private void setWallPaer()
	{
			// Decoding and scaling run off the main thread; the result is reported by broadcast,
			// and the receiver then touches the UI.
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					boolean done = false;
					try
					{
						ImageDownLoader.getShareImageDownLoader();
				        String savePath = resourceItems.get(currentIndex).largeLocalPath;
				        Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
						if (tmpBitmap != null)
						{
							
							// The decoded image is clipped to the screen's pixel size, and in
							// single mode clipped again by AutoClipSingleBitmap before being
							// applied.
							Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);			
							if (App.singleStatus)
							{
								NewImgHomeActivity.this.setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
							}
							else
							{
								NewImgHomeActivity.this.setWallpaper(setBitmap);
							}
							// Both bitmaps are recycled only after setWallpaper returns; done is
							// set last, so an IOException leaves it false.
							setBitmap.recycle();	
							tmpBitmap.recycle();
							done = true;
						}	
					}catch (IOException e)
					{
	        			e.printStackTrace();
	        		}		        

				    // The broadcast is sent in every outcome, including a failed decode, so the
				    // receiver always gets the chance to close the dialog.
				    Intent intent = new Intent();
				    intent.setAction(setWallAction);
				    intent.putExtra("setWallOk", done);
		            NewImgHomeActivity.this.sendBroadcast(intent);
				}										
		  } ).start();    
	}
	public void setWallpaperFun() 
	{
		currentAnimView = btnSetWall;
        applyRotation(0, 90);     	
        // The indeterminate dialog is kept in progressDialog so the receiver, setWallFinish or a
        // back press can dismiss it.
        progressDialog = ProgressDialog.show(this, this.getResources().getString(R.string.txt_setWallpaper_title)	, this.getResources().getString(R.string.txt_setWallpaper_body),true);	
        this.setWallPaer();
	}	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any non-OK result, such as a cancelled crop, goes to the superclass and stops here.
		if (resultCode != RESULT_OK) 
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		new ScreenSizeUtil(this);
		switch (requestCode) 
		{
		case REQUEST_CODE_WALLPAPER:
			try 
			{
					// Reads the cropped file at tmpSavePath.
					String srcPath = tmpSavePath;
					Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);					
					// Desired dimensions equal the cropped size, so in scroll mode the launcher
					// gets a wallpaper twice the screen width to scroll across.
					wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
					wallpaperManager.setBitmap(bitmap);
					setWallFinish();
			} catch (Exception e) 
			{
				// A missing crop file makes decodeFile return null, getWidth then throws and lands
				// here, so no toast is shown.
				e.printStackTrace();
			}					
		    break;
		}
	}		
    private void setWallFinish()
    {
        // Clearing the field lets a later back press finish the activity instead of closing a
        // dialog.
        if (progressDialog != null)
        {
          progressDialog.dismiss();
          progressDialog = null;
        }    	
        String msgString = this.getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
		toast.show();    	
    }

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
    /**
     * Shrinks the image to fit the phone box, keeping aspect ratio; images within both bounds come
     * back unchanged. E.g. 2000x1000 into 720x1280: width ratio 2.78 beats height ratio 0.78, so
     * the scale is 720/2000=0.36, giving 720x360. For 800x2560 the height ratio 2.0 wins, the
     * scale is 0.5, giving 400x1280. Casts truncate.
     */
    private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone)
    {
    	int[] iSize = new int[] {iWImg, iHImg};
    	if (iWImg > iWPhone || iHImg > iHPhone)
    	{
    		double dRatioW = iWImg / (double)iWPhone;
    		double dRatioH = iHImg / (double)iHPhone;
    		if (dRatioH > dRatioW)
    		{
    		    double dPercent = iHPhone / (double)iHImg;
    		    iSize[0] = (int)(iWImg * dPercent);
    		    iSize[1] = iHPhone;
    		}else
    		{
      		    iSize[0] = iWPhone;
      		    double dPercent = iWPhone / (double)iWImg;
      		    iSize[1] = (int)(iHImg * dPercent);
    		}
    	}
    	return iSize;
    }
    
	public void goMoreImg()
	{
		new AlertDialog.Builder(this)
		.setTitle( getResources().getString(R.string.txt_lastimg_title))
		.setMessage( getResources().getString(R.string.txt_lastimg_body))
		.setIcon( R.drawable.icon )
		.setPositiveButton( getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
			   // OK switches the main tab host to tab 1 and closes the viewer; cancel only
			   // dismisses the dialog.
			   MainActivity.tabHost.setCurrentTab(1);
			   NewImgHomeActivity.this.finish();
		    }
		}
	    )
		.setNegativeButton(getResources().getString(R.string.btn_cancel),    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
			    } 
	    }).show();
	}
	
	
	public void delDownWallpaper()
	{
		new AlertDialog.Builder(this)
		.setTitle( getResources().getString(R.string.txt_lastimg_title))
		.setMessage( getResources().getString(R.string.isDelete))
		.setIcon( R.drawable.icon )
		.setPositiveButton( getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
		    	// After a confirmed delete the viewer closes, so resourceItems is not rebuilt for
		    	// the changed list.
		    	delWall();
		        NewImgHomeActivity.this.finish();
		    }
		}
	    )
		.setNegativeButton(getResources().getString(R.string.btn_cancel),    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
			    } 
	    }).show();		
	}
	
	public void singleModeDialog() 
	{
		new AlertDialog.Builder(this)
		.setTitle( getResources().getString(R.string.txt_lastimg_title))
		.setMessage( getResources().getString(R.string.single_Info))
		.setIcon( R.drawable.icon )
		.setPositiveButton( getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
		    	// OK goes through the crop flow; cancel applies the image directly on the
		    	// background thread.
		    	setClipWallpaper();
		    }
		}
	    )
		.setNegativeButton(getResources().getString(R.string.btn_cancel),    new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) 
			    {
			    	// No progress dialog is opened on this path, so the receiver's failure branch
			    	// has nothing to dismiss, while success still shows the toast.
			    	setWallPaer();
			    } 
	    }).show();
	}
		
	@Override
	protected void onDestroy() 
	{
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(this.setWallReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() 
	{
		// While the wallpaper dialog is open, back only closes it; the background thread keeps
		// running and its broadcast still arrives.
		if (this.progressDialog != null)
		{
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}else
	    {
			finish();
	    }
	}
	/**
	 * Written by the pager listeners and buttons on the main thread, and read by the wallpaper
	 * thread when it starts.
	 */
	int currentIndex;
	
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;
	/**
	 * The target of applyRotation and SwapViews; it is set just before each applyRotation call.
	 */
	View currentAnimView;	
	String className;
	GalleryViewPager viewPager;
	private AdView adView;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	private String tmpSavePath;
	protected final int REQUEST_CODE_WALLPAPER = 2;
	/**
	 * Filled once in onCreate before either adapter is created; the same list instance is handed
	 * to the adapter.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	/**
	 * The same action string serves the receiver's filter and the wallpaper thread's broadcast.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	private ProgressDialog progressDialog = null;
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver()
	{

	        public void onReceive(Context context, Intent intent) 
	        {
		        // Success dismisses the dialog and shows the toast through setWallFinish; failure
		        // only dismisses the dialog.
		        if (intent.getAction().equalsIgnoreCase(setWallAction))
		        {
			        if (intent.getBooleanExtra("setWallOk", false))
			        {
			            NewImgHomeActivity.this.setWallFinish();
			        }
			        else if (progressDialog != null)
			        {
			            progressDialog.dismiss();
			            progressDialog = null;
			        }
		        }
	        }		
	};
    
    
}
