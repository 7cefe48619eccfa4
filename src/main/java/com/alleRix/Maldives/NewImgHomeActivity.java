/*
 * Shows one album's images in a swipeable pager, using the album name passed in the launching
 * intent to look it up in the shared AlbumCollection. Each image can be set as wallpaper, cropped,
 * downloaded or deleted, and the user can step to the previous or next image. onCreate builds
 * resourceItems, picks a file-based or URL-based adapter, then initView wires the buttons.
 * currentIndex is the shared cursor: the pager callback, next and prev move it, and every action
 * reads it. Direct wallpaper setting runs on a worker thread and reports back through a broadcast
 * to setWallReceiver. Cropping goes through another activity and returns in onActivityResult,
 * while each action button plays a two-stage 3D flip.
 */
package com.alleRix.Maldives;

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
import com.alleRix.Maldives.crop.CropWallpaperActivity;
import com.alleRix.Maldives.util.ScreenSizeUtil;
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
    /**
     * 广告
     */
    private AdView adView;

    /**
     * Looked up in initView; btnDown is reused as either a download or a delete button, depending
     * on className.
     */
    private  ImageButton btnPrev, btnNext,btnSetWall, btnClip, btnDown;
    
    String className;
    /**
     * Index of the shown image in both resourceItems and the album's imageList. Both share one
     * order because resourceItems is filled by walking imageList from 0.
     */
    int currentIndex;
    GalleryViewPager viewPager;
    private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
    /**
     * Matched in onActivityResult to recognise the result of the crop activity started by
     * setClipWallpaper.
     */
    protected final int REQUEST_CODE_WALLPAPER = 2;

    /**
     * One entry per album image, added in imageList order; stays empty if the album lookup returns
     * null.
     */
    List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
    private ProgressDialog progressDialog = null;
    /**
     * Action the wallpaper thread broadcasts when it ends, with a boolean "success" extra;
     * setWallReceiver filters on it.
     */
    public static final String setWallAction = "NewImgHomeActivitySetAction";
    /**
     * Destination file for the crop activity's output. onActivityResult decodes the cropped image
     * back from this path.
     */
    private String tmpSavePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //去除标题栏
        fullScreen();
        tmpSavePath = AlbumCollection.AlbumSDSavePath+"/tmpimgs";
        /*
         * 裁切壁纸完成，隐藏和删除进度条，添加托盘提示
         */
        IntentFilter filter = new IntentFilter(setWallAction); 


  
        // Registered before any wallpaper thread can be started, so its completion broadcast
        // always has a listener; onDestroy unregisters it.
        registerReceiver(setWallReceiver,filter);
        
        Intent intent = getIntent();
        className = intent.getStringExtra("className");
        // Defaults to 0 when the intent carries no index, so the pager opens on the first image.
        currentIndex = intent.getIntExtra("index", 0);

        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
        if(albumImgObj != null){
            for(int j = 0; j<albumImgObj.imageList.size(); j++){
                AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
                // Thumbnails carry an "sm_" prefix; removing it gives the full-size name, e.g.
                // "sm_beach.jpg" becomes "beach.jpg". replaceAll takes a regex, but "sm_" has no
                // special characters.
                String largeName = imObj.imageName.replaceAll("sm_", "");
                // Base URL, album name and file name are joined with no separator added, so each
                // part must supply its own slashes.
                String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
                
                // Downloaded large images are cached on the SD card under the MD5 of their URL, so
                // one URL always maps to one cache file.
                String largeMd5 = MD5Util.getStringMd5(largeUrl); 
                String largeSavePath = AlbumCollection.AlbumSDSavePath + largeMd5;

                // Local albums keep files under the local save path by their plain name rather
                // than by hash.
                if(className.equalsIgnoreCase("LocalFiles://")){
                	largeSavePath = AlbumCollection.AlbumLoaclSavePath+largeName;
                }
                ResourcesObject resourceObj = new ResourcesObject();
                resourceObj.smallLocalPath = imObj.getSavePath();
                resourceObj.largeLocalPath = largeSavePath;
                resourceObj.downUrl = largeUrl;
                resourceItems.add(resourceObj);
                
                
            }
        }

        // The layout is set after the list is built but before any findViewById, which needs the
        // inflated views.
        setContentView(R.layout.newimage);


        viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
        // Local and downloaded albums get the file adapter; every other album gets the URL
        // adapter. Both listeners do the same work: keep currentIndex in step with the page and
        // refresh the prev button.
        if(className.equalsIgnoreCase("LocalFiles://") || className.equalsIgnoreCase("DownloadFiles://")){
            FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this, resourceItems);
            filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                @Override
                public void onItemChange(int currentPosition) {
                	currentIndex = currentPosition;
                	reajustbtn();
                }
             });
            viewPager.setAdapter(filepagerAdapter);

        }
        else
        {
            UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);
            urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                @Override
                public void onItemChange(int currentPosition) {
                	currentIndex = currentPosition;
                	reajustbtn();
                }
             });
            viewPager.setAdapter(urlpagerAdapter);
        }

        // Opens on the index from the intent. Later swipes update currentIndex only through the
        // item-change listener.
        viewPager.setCurrentItem(currentIndex);
        initView();

    }
    
    /**
     * First half of a button flip: turns currentAnimView from start to end degrees about its
     * centre over 500 ms. fillAfter holds it at the end angle until DisplayNextView starts the
     * return turn. Does nothing while currentAnimView is null.
     */
    private void applyRotation(float start, float end) {
        if (currentAnimView != null) {
            // Find the center of the container
            float centerX = currentAnimView.getWidth() / 2.0f;
            float centerY = currentAnimView.getHeight() / 2.0f;

            // Create a new 3D rotation with the supplied parameter
            // The animation listener is used to trigger the next animation
            Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new DisplayNextView());

            currentAnimView.startAnimation(rotation);
        }
    }


    private void initView() {


        btnSetWall   = (ImageButton)findViewById(R.id.setwall);
        btnPrev = (ImageButton)findViewById(R.id.prev1);
        btnNext = (ImageButton)findViewById(R.id.next1);
        btnClip = (ImageButton)findViewById(R.id.cutwall);

        btnDown = (ImageButton)findViewById(R.id.download1);

        // The download button's role follows the album: hidden for local files, a delete icon for
        // downloaded files, a download icon otherwise. The click handler below branches on the
        // same names.
        if (className.equalsIgnoreCase("LocalFiles://")) {
        	btnDown.setVisibility(View.GONE);
		}else if (className.equalsIgnoreCase("DownloadFiles://")) {
        	btnDown.setImageResource(R.drawable.xml_btn_del);
		}else {
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}

        /*
         * 收藏
         */
        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (className.equalsIgnoreCase("DownloadFiles://")) {
            		delDownWallpaper();
				}else {
					downWall();
				}
            	
            }

        });
        
        /*
         * 设置壁纸
         */
        btnSetWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaperFun();
            }
        });
        /**
         * 上一张
         */
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev();

            }
        });
         /**
         * 下一张
         */
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();

            }
        });
        /**
         * 截图
         */
        btnClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wallClip();
            }
        });
        
        /**
         * 广告
         */
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
        layout.addView(adView);
        adView.loadAd(new AdRequest());

        //泡泡操作提示
        Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * 图片动画效果
     * @param view 需要设置动画的view
     */
	public void viewAnimation(View view) {
		// Rotates the view between 20 and 50 degrees around its centre. Animation.RESTART has the
		// value 1, the same as RELATIVE_TO_SELF, so 0.5f puts the pivot at half the width and
		// height. A repeat count of -1 repeats without end, 700 ms per pass.
		RotateAnimation anim = new RotateAnimation(20, 50,
				Animation.RESTART, 0.5f, Animation.RESTART,
				0.5f);
		anim.setInterpolator(new LinearInterpolator()); // 设置插补器
		anim.setRepeatCount(-1); // 设置重复次数
		anim.setDuration(700);
		view.startAnimation(anim);
		}

    /**
     * Removes the current image from the album list, persists the collection, broadcasts
     * "DownloadActivityAddAction" and shows a toast. Nothing happens if the album is not found.
     * The only caller finishes the activity right after, so the now-outdated resourceItems is
     * never used again.
     */
    private void delWall(){
        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
        if(albumImgObj != null){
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
    

    
    /**
     * The view the flip animation acts on. Each button action sets it before calling
     * applyRotation, and DisplayNextView and SwapViews read it again later.
     */
    View currentAnimView;
    /*
     * 下载壁纸
     */
    private void downWall(){
        currentAnimView = btnDown;
        // The flip is only scheduled here and plays on the UI thread after this method returns, so
        // it runs alongside the download bookkeeping.
        applyRotation(0,90);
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
     * Starts the crop activity on the current large image. Scroll mode crops to twice the screen
     * width, single mode to one screen width. For example, a 480x800 screen gives 960x800 in
     * scroll mode and 480x800 in single mode. The same width and height pair is passed twice, and
     * the result comes back with REQUEST_CODE_WALLPAPER.
     */
    private void setClipWallpaper(){

        ScreenSizeUtil screenUtil = new ScreenSizeUtil(this);
        int screenWidth = screenUtil.getScreenWidth();
        int screenHeigth = screenUtil.getScreenHeight();
        
        // Crops the cached large file, not the thumbnail, so that file must already exist on the
        // SD card.
        String srcPath = resourceItems.get(currentIndex).largeLocalPath;
        
        Intent intent ;
        
        CropWallpaperActivity.CROP_MODE cp = CropWallpaperActivity.CROP_MODE.SCROLL ;
        if (App.singleStatus) {
			cp = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
        boolean f;
        
       // Scrolling wallpapers are cropped to twice the screen width
       if (cp == CropWallpaperActivity.CROP_MODE.SCROLL) {
    	   f = true;
	}else {
		f =false;
	}
       
        intent = App.getInstance().cropImage(srcPath, tmpSavePath, f?screenWidth*2:screenWidth, screenHeigth, f?screenWidth*2:screenWidth, screenHeigth, cp);
        startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
    }
    
    /**
     * 裁切
     */
    private void wallClip(){
        currentAnimView = btnClip;
        applyRotation(0,90);
        setClipWallpaper();
    }
    
    /**
     * Hides prev at index 0 or below. Next is never hidden because next() at the last image opens
     * the end-of-album dialog instead.
     */
    private void reajustbtn(){
    	if (currentIndex <= 0) {
    		btnPrev.setVisibility(View.GONE);
		}else {
    		btnPrev.setVisibility(View.VISIBLE);
		}
    }
    
    
    /**
     * At the last index this opens goMoreImg rather than moving. With an empty list, size()-1 is
     * -1, so any index also takes that branch.
     */
    private void next(){
       if(currentIndex>=resourceItems.size()-1){
           goMoreImg();
        }else{
            currentIndex++;
            viewPager.setCurrentItem(currentIndex);
        }
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on Back key-down, then still hands the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK )  {
             finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Has no lower bound of its own; reajustbtn hides the button once the index reaches 0.
     */
    private void prev(){
    	currentIndex--;
    	reajustbtn();
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException{
        super.setWallpaper(data);
    }
    
    
    
    /**
     * Runs off the UI thread. It decodes the current large file, fits it to the screen pixel size
     * with AutoClipBitmap, applies AutoClipSingleBitmap as well in single mode, and sets the
     * result. done becomes true only after setWallpaper returns without an IOException. If the
     * file is missing, decodeFile returns null and done stays false.
     */
    private void setWallPaer(){


    	    new Thread(new Runnable() {
    	        @Override
    	        public void run() {
    	            boolean done = false;
    	            try {
    	                ImageDownLoader.getShareImageDownLoader();
    	            	// currentIndex is read when the thread runs, not when it was started.
    	            	String savePath = resourceItems.get(currentIndex).largeLocalPath;
    	            	Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
    	                if(tmpBitmap != null){
    	                    Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);
    	                    if(App.singleStatus){
    	                             setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
    	                        }else{
    	                        	setWallpaper(setBitmap);

    	                        }
    	                    done = true;
    	                    // Both bitmaps are recycled only after the wallpaper has been set,
    	                    // since setWallpaper still needs setBitmap.
    	                    setBitmap.recycle();
    	                    tmpBitmap.recycle();

    	                }
    	                
    	            } catch (IOException e) {
    	                e.printStackTrace();
    	            }
    	            
    	            // Sent on both success and failure, so the receiver always gets a chance to
    	            // close the progress dialog.
    	            Intent intent = new Intent();  
    	            intent.setAction(setWallAction);  
    	            intent.putExtra("success", done);
    	            sendBroadcast(intent);             
    	        }
    	    }).start();

	}
    
    
    /**
     * Starts the flip, then shows an indeterminate progress dialog before starting the thread. The
     * dialog must exist first so the completion broadcast can dismiss it.
     */
    public void setWallpaperFun(){
        currentAnimView = btnSetWall;
        applyRotation(0,90);
        progressDialog = ProgressDialog.show(NewImgHomeActivity.this, 
                getResources().getString(R.string.txt_setWallpaper_title),
                getResources().getString(R.string.txt_setWallpaper_body), true);  
        setWallPaer();
    }


	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        // Only RESULT_OK is handled here; cancelled or failed results go to the superclass.
        if (resultCode != Activity.RESULT_OK) {  
            super.onActivityResult(requestCode, resultCode, data);  
        } else {  
           new ScreenSizeUtil(this);
            switch (requestCode) {  
            case REQUEST_CODE_WALLPAPER:  
                try {  
                    // Reads the cropped image back from tmpSavePath. Suggesting the bitmap's own
                    // size keeps a double-width scrolling crop at its full width. If decoding
                    // fails, the null bitmap throws inside this try, the error is printed, and no
                    // toast is shown.
                    Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);  
                    WallpaperManager wpmanager = WallpaperManager.getInstance(this);
                    wpmanager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
                    wpmanager.setBitmap(bitmap);
                    setWallFinish();
                } catch (Exception e) {  
                    e.printStackTrace();  
                }  
                
                break;  
            default:  
                break;  
            }  
        }  
	
    }  
    
	/**
	 * Shared by the crop path and the receiver. It dismisses and clears the dialog if one is open,
	 * then shows the success toast.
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
	    /**
	     * Wallpaper work runs on a worker thread, which broadcasts setWallAction when it ends.
	     * This receiver gets it back on the main thread, where the dialog is dismissed and, on
	     * success, the toast shown.
	     */
	    private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	            // The filter already limits delivery to setWallAction; this check compares it
	            // ignoring case.
	            if (intent.getAction().equalsIgnoreCase(setWallAction)) {  
		        	
		        	// A missing "success" extra reads as false and is treated as failure.
		        	if (intent.getBooleanExtra("success", false)) {
		        	    setWallFinish();
		        	} else if (progressDialog != null) {
		        	    progressDialog.dismiss();
		        	    progressDialog = null;
		        	}
	            }
	        }  
	    }; 
	
	
	private Bitmap getImageBmp(Bitmap bitmap){
    	Bitmap bitmapTmp = null;
    	int iHeightImg = bitmap.getHeight();
    	int iWidthImg = bitmap.getWidth();        
    	int iWidthPhone = App.screenWidthpx;
    	int iHeightPhone = App.screenHeightpx;
        
        int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
        if((iSize[0] != iWidthImg) || (iSize[1] != iHeightImg)){
            Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
        }
        
        return bitmapTmp;
    }
    
    /**
     * Scales an image down to fit the screen while keeping its aspect ratio, driven by whichever
     * side overflows more. For example, 1000x2000 on 480x800 gives ratioW 2.08 and ratioH 2.5;
     * height wins, so the width becomes 1000*(800/2000)=400 and the result is 400x800. A 300x400
     * image is returned unchanged.
     */
    private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone){
        int[] iSize = {iWImg, iHImg};
   
        // Only shrink images larger than the screen, keeping the aspect ratio
        if((iWImg > iWPhone) || (iHImg > iHPhone)){
            // The ratios are computed in double to avoid integer division; the cast back to int
            // truncates the scaled side.
            double dRatioW = ((double)iWImg) / iWPhone;
            double dRatioH = ((double)iHImg) / iHPhone;
            if(dRatioH > dRatioW){
                iSize[0] = (int)(iWImg * ((double)iHPhone / iHImg));
                iSize[1] = iHPhone;
            }else{
                iSize[0] = iWPhone;
                iSize[1] = (int)(iHImg * ((double)iWPhone / iWImg));
            }
        }
        
        return iSize;
    }

    
    /**
     * Shown after the last image. OK switches the main screen's tab host to tab 1 and finishes
     * this activity; Cancel only closes the dialog.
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
     * Delete confirmation: OK removes the image through delWall and then closes the viewer, since
     * its list no longer matches the album.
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
     * OK starts the crop flow. Cancel sets the wallpaper directly without showing a progress
     * dialog; the receiver and setWallFinish both cope with a null dialog.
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
    // Rotates the animated view back from 90 to 0 degrees
    private final class SwapViews implements Runnable {

        /**
         * Second half of the flip, posted by DisplayNextView. It turns the view from 90 back to 0
         * degrees with deceleration, and fillAfter leaves it at rest facing forward.
         */
        public void run() {
            float centerX = currentAnimView.getWidth() / 2.0f;
            float centerY = currentAnimView.getHeight() / 2.0f;

            currentAnimView.requestFocus();

            Rotate3dAnimation rotation =
                new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);

            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            currentAnimView.startAnimation(rotation);
        }
    }
    
  //When the animation ends，reset the rotation
    private final class DisplayNextView implements Animation.AnimationListener {

        /**
         * The return turn is posted rather than started inside the callback, so it begins on a
         * later pass of the UI message loop, after the first animation has finished.
         */
        public void onAnimationEnd(Animation animation) {
        	currentAnimView.post(new SwapViews());
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        	
        }
    }
    
    @Override
    protected void onDestroy() {
    	// Pairs with the registerReceiver call in onCreate.
    	unregisterReceiver(setWallReceiver);
    	super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }else{
            this.finish();
        }
    }
}
