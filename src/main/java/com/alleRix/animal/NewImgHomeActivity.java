/*
 * Shows one album's large images in a swipeable full-screen pager and lets the user set the
 * current image as wallpaper, crop it first, add it to the download album, or delete it from
 * there. onCreate builds one ResourcesObject per album image from the shared AlbumCollection,
 * picks a file-based or URL-based adapter by album name, and keeps currentIndex in step with the
 * pager through the adapter's item-change callback. Setting the wallpaper runs on a background
 * thread that reports back by broadcasting setWallAction to the receiver registered in onCreate.
 * Cropping goes through a separate activity whose output file is read back in onActivityResult.
 */
package com.alleRix.animal;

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
import com.alleRix.animal.crop.CropWallpaperActivity;
import com.alleRix.animal.util.ScreenSizeUtil;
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

public class NewImgHomeActivity  extends BaseImgActivity{

	public static final String setWallAction="NewImgHomeActivitySetAction";
	/**
	 * Gets the result broadcast from the wallpaper thread. A true "wallSet" extra shows the
	 * success toast. A false or missing extra only closes any open progress dialog. The receiver
	 * is registered from this activity, so onReceive runs on the main thread and may touch the UI.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
			
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(setWallAction)) {
				if(intent.getBooleanExtra("wallSet", false)){
					setWallFinish();
				}else if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
			}			
			
		}
	};	
	private AdView adView;

	GalleryViewPager viewPager;
	
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;

	String className;
	/**
	 * Position shown now, valid both in resourceItems and in the album's imageList. It is updated
	 * by the pager callback, next and prev.
	 */
	int currentIndex;
	/**
	 * Holds one entry per album image in the album's order, so an index here names the same image
	 * as that index in imageList.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<>();

	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	protected final int REQUEST_CODE_WALLPAPER = 2;
	/**
	 * File that the crop activity writes and onActivityResult reads back.
	 */
	private String tmpSavePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		// Set first because setClipWallpaper and onActivityResult both depend on it.
		tmpSavePath=AlbumCollection.AlbumSDSavePath+"/tmpimgs";
		IntentFilter filter = new IntentFilter(setWallAction);
		// Registered here and unregistered in onDestroy. The pair must stay balanced, or
		// unregisterReceiver throws IllegalArgumentException.
		this.registerReceiver(setWallReceiver, filter);
		Intent intent=this.getIntent();
		className=intent.getStringExtra("className");
		currentIndex=intent.getIntExtra("index", 0);
		

		AlbumCollection albumColl=AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj=albumColl.getAlbumImageObject(className);
		if(albumImgObj!=null){
			for(int j=0;j<albumImgObj.imageList.size();j++){
				AlbumCollection.ImageObject imObj=albumImgObj.imageList.get(j);
				// The large name drops every "sm_" from the thumbnail name, so "sm_cat1.jpg"
				// becomes "cat1.jpg". The download URL is then the base URL plus the class name
				// plus that name.
				String largeName=imObj.imageName.replaceAll("sm_", "");
				String largeUrl=AlbumCollection.networkBaseUrl+imObj.className+largeName;
				String largeMd5=MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local-album images keep their own file name. All other images are cached on the
				// SD card under the MD5 of their large URL, which gives each URL exactly one file.
				if(className.equalsIgnoreCase("LocalFiles://")){
					largeSavePath=AlbumCollection.AlbumLoaclSavePath+largeName;
				}else{
					largeSavePath=AlbumCollection.AlbumSDSavePath+largeMd5;
				}
				ResourcesObject  resourceObj=new ResourcesObject();
				resourceObj.smallLocalPath=imObj.getSavePath();
				resourceObj.largeLocalPath=largeSavePath;
				resourceObj.downUrl=largeUrl;
				resourceItems.add(resourceObj);
			}
		}
		
		// The layout is inflated only after the list is filled, because each adapter receives the
		// list when it is built.
		setContentView(R.layout.newimage);
		viewPager= (GalleryViewPager) findViewById( R.id.testViewPager ); 

		// Local and downloaded albums are already files on disk, so they are shown by path. Any
		// other album is shown from its URL.
		if(className.equalsIgnoreCase("LocalFiles://")||
				className.equalsIgnoreCase("DownloadFiles://")){
			FilePagerAdapter filepagerAdapter=new FilePagerAdapter( this,resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener()
			{
				@Override
				public void onItemChange(int currentPosition) {
					currentIndex=currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(filepagerAdapter);
		}else{
			UrlPagerAdapter urlpagerAdapter=new UrlPagerAdapter( this,resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener()
			{
				@Override
				public void onItemChange(int currentPosition) {
					currentIndex=currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(urlpagerAdapter);
		}
		// Opens at the index the caller passed, or 0 if none was given.
		viewPager.setCurrentItem(currentIndex);
		initView();
	}
	View currentAnimView;
	/**
	 * Setup a new 3D rotation on the current animated view.
	 * 
	 * @param start
	 *            the start angle at which the rotation must begin
	 * @param end
	 *            the end angle of the rotation
	 */
	private void applyRotation(float start, float end) {
		// Without a target view there is nothing to animate.
		if(currentAnimView==null){
			return ;
		}
		// Find the center of the container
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
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that starts the second half.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
	    @Override
	    public void onAnimationStart(final Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(final Animation animation) {
	        // Posting queues the second half on the UI thread, so it starts after this callback
	        // has returned.
	        currentAnimView.post(new NewImgHomeActivity.SwapViews());
	    }

	    @Override
	    public void onAnimationRepeat(final Animation animation) {
	    }
	}
	
	/**
	 * This class is responsible for starting the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
	    @Override
	    public void run() {
	        final float centerX = currentAnimView.getWidth() / 2.0f;
	        final float centerY = currentAnimView.getHeight() / 2.0f;
	        Rotate3dAnimation rotation;

	        currentAnimView.requestFocus();

            // The second half turns from 90 back to 0 while decelerating, so the button ends
            // facing front after 1000 ms in total.
            rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
	        rotation.setDuration(500);
	        rotation.setFillAfter(true);
	        rotation.setInterpolator(new DecelerateInterpolator());

	        currentAnimView.startAnimation(rotation);
	    }
	}

	private void initView(){
		btnSetWall=(ImageButton)this.findViewById(R.id.setwall);
		
		btnPrev=(ImageButton)this.findViewById(R.id.prev1);
		btnNext=(ImageButton)this.findViewById(R.id.next1);
		btnClip=(ImageButton)this.findViewById(R.id.cutwall);
		btnDown=(ImageButton)this.findViewById(R.id.download1);
		// The local album hides the download button. The download album reuses it as a delete
		// button, and every other album shows it as download.
		if(className.equalsIgnoreCase("LocalFiles://")){
			btnDown.setVisibility(View.GONE);
		}else{
			if(className.equalsIgnoreCase("DownloadFiles://")){
				btnDown.setImageResource(R.drawable.xml_btn_del);
			}else{
				btnDown.setImageResource(R.drawable.xml_btn_down);				
			}

		}		
		btnDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same button deletes in the download album and copies the image into that
				// album everywhere else.
				if(className.equalsIgnoreCase("DownloadFiles://")){
					delDownWallpaper();
				}else{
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

		// Creates an AdMob banner and loads an ad into the R.id.ad container.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");   
	    RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.ad);
	    layout.addView(adView); 	    
	    AdRequest adRequest = new AdRequest();
	    adView.loadAd(adRequest);  
	    Toast toast=	Toast.makeText(this.getApplicationContext(),R.string.txt_viewimgtips, Toast.LENGTH_LONG);
	    toast.show();
	}
	
	/**
	 * Swings the view between 20 and 50 degrees around its center. A repeat count of -1 makes it
	 * repeat without end, at 700 ms per swing.
	 */
	public void viewAnimation(View view){
		 RotateAnimation anim =new RotateAnimation(20f,50f,Animation.RELATIVE_TO_SELF , 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		 anim.setInterpolator(new LinearInterpolator());
		 anim.setRepeatCount(-1);
		 anim.setDuration(700);
		 view.startAnimation(anim);
	}
	

	
	/**
	 * Removes the current entry from the album's imageList, saves the collection, and broadcasts
	 * "DownloadActivityAddAction" so a listening screen can refresh. resourceItems is left
	 * unchanged, and delDownWallpaper finishes the activity right after this call, so the stale
	 * list is not shown again.
	 */
	private void delWall(){	
		
		AlbumCollection albumColl=AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj=albumColl.getAlbumImageObject(className);
		if(albumImgObj!=null){
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			Intent intent=new Intent();
			intent.setAction("DownloadActivityAddAction"); //以下两行为发出广播                   
			this.sendBroadcast(intent);
			String msgString=getResources().getString( R.string.deleteWallTitle);
			Toast toast=	Toast.makeText(this.getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();				
		}	
	}

	private void downWall(){	
		currentAnimView=btnDown;
		applyRotation(0, 90);
		AlbumCollection albumColl=AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj=albumColl.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj=albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj=albumColl.getAlbumImageObject("DownloadFiles://");
		if(imgObj!=null&&downAlbumImgObj!=null){
			// The collection is saved and the refresh broadcast sent only when addImageObject
			// returns true. The toast below appears either way.
			if(downAlbumImgObj.addImageObject(imgObj)){
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent=new Intent();
				intent.setAction("DownloadActivityAddAction"); //以下两行为发出广播                   
				this.sendBroadcast(intent);				
			}
			String msgString=getResources().getString( R.string.downWallTitle);
			Toast toast=	Toast.makeText(this.getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();			
		}			

	}


	/**
	 * Builds the crop intent for the current large file. In scroll mode the output is twice the
	 * screen width by the screen height; on a 720x1280 screen that is 1440x1280. When
	 * App.singleStatus is set, the output is 720x1280. The crop is written to tmpSavePath and
	 * comes back through onActivityResult with REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper(){

		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();

		final String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if(App.singleStatus) cropMode=CropWallpaperActivity.CROP_MODE.SINGLE;
		boolean scroll = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL ? true : false;
		final Intent intent = App.getInstance().cropImage(	srcPath,
				tmpSavePath, (scroll ? screenWidth * 2 : screenWidth), screenHeigth, 
				(scroll ? screenWidth * 2 : screenWidth), screenHeigth, cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);		
	}
	private void wallClip(){	
		currentAnimView=btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Hides Previous at index 0 or below. Next is never hidden, because at the last image it
	 * offers more images instead of moving.
	 */
	private void reajustbtn(){
		if(currentIndex<=0){
			btnPrev.setVisibility(View.GONE);
		}else{
			btnPrev.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * With 5 items and currentIndex 4, goMoreImg opens; at 2 the index becomes 3 and the pager
	 * moves. With an empty list, size minus 1 is -1, so the dialog opens at once.
	 */
	private void next(){	
		if(currentIndex>=(resourceItems.size()-1)){
			goMoreImg();
		}else{
			currentIndex+=1;
			viewPager.setCurrentItem(currentIndex);
		}
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen before the key is passed on.
        if(keyCode==KeyEvent.KEYCODE_BACK){    
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }	
	
	/**
	 * Depends on reajustbtn hiding the button at index 0 to keep currentIndex from going below
	 * zero.
	 */
	private void prev(){
		currentIndex-=1;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}
	
	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);
	}
	

	/**
	 * Decodes the current large file off the UI thread. It then fits the bitmap to App's screen
	 * size with AutoClipBitmap, applying AutoClipSingleBitmap as well in single mode, and sets it
	 * as wallpaper. wallSet becomes true only after setWallpaper returns. A missing or undecodable
	 * file, or an IOException, leaves it false, and the broadcast is sent in every case so the
	 * receiver can always close the dialog.
	 */
	private void setWallPaer(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean wallSet=false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath=resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap=BitmapFactory.decodeFile(savePath);
					if(tmpBitmap!=null){				
						Bitmap setBitmap=WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);
						if(App.singleStatus){
							NewImgHomeActivity.this.setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						}else{
							NewImgHomeActivity.this.setWallpaper(setBitmap)	;
						}
						wallSet=true;
						// Both bitmaps are recycled only after setWallpaper has used them.
						setBitmap.recycle();
						tmpBitmap.recycle();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				Intent intent=new Intent();
				intent.setAction(NewImgHomeActivity.setWallAction); //以下两行为发出广播                   
				intent.putExtra("wallSet", wallSet);
				NewImgHomeActivity.this.sendBroadcast(intent);					
			}
		}).start();	
	}
	/**
	 * Non-null while a wallpaper set is in progress. It is cleared by the receiver, setWallFinish
	 * and onBackPressed.
	 */
	private ProgressDialog progressDialog=null;
	/**
	 * Flips the button, shows an indeterminate progress dialog, and then starts the background
	 * set. The dialog is created first so that the result broadcast finds it.
	 */
	public void setWallpaperFun() {	
		currentAnimView=btnSetWall;
		applyRotation(0, 90);
		
		progressDialog=ProgressDialog.show(this, getResources().getString(R.string.txt_setWallpaper_title), getResources().getString(R.string.txt_setWallpaper_body),true);
		setWallPaer();
	}
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		// A cancelled or failed crop leaves the wallpaper unchanged.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		new ScreenSizeUtil(this);

		switch (requestCode) {
		case REQUEST_CODE_WALLPAPER:
			try {
				// Reads the cropped file back from tmpSavePath and hints the wallpaper size as the
				// crop's size, such as 1440x1280 in scroll mode. If decoding fails the bitmap is
				// null, the resulting exception is caught, and no success toast is shown.
				Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				final WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(this);
				wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(),
						bitmap.getHeight());
				wallpaperManager.setBitmap(bitmap);
				setWallFinish();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shared success path for the broadcast and the crop result: it closes any dialog and then
	 * shows the toast.
	 */
	private void setWallFinish(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		String msgString=getResources().getString( R.string.setWallTitle);
		Toast toast=	Toast.makeText(this.getApplicationContext(), msgString, Toast.LENGTH_LONG);
		toast.show();		
	}
	/**
	 * Fits the image to App's screen size through getResizeScale, and calls createScaledBitmap
	 * only when the computed size differs from the original.
	 */
	private Bitmap getImageBmp(Bitmap bitmap){
		Bitmap bitmapTmp=null;
		int iHeightImg=bitmap.getHeight();
		int iWidthImg=bitmap.getWidth();
		int iWidthPhone=App.screenWidthpx;    //透视宽
		int iHeightPhone=App.screenHeightpx; //透视高
		int[] iSize=getResizeScale(iWidthImg,iHeightImg,iWidthPhone,iHeightPhone);	
		
		if(iSize[0] != iWidthImg || iSize[1] != iHeightImg )
		{
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}
				
		return bitmapTmp;
	}
	
	/**
	 * Shrinks the size to fit the phone while keeping the aspect ratio, but only when the image
	 * exceeds either dimension. The side with the larger ratio is set to the screen's size and the
	 * other side is scaled by the same factor and truncated. For example, 2000x1000 on 720x1280
	 * gives ratios of 2.78 and 0.78, so the width wins and the result is 720x360. Equal ratios
	 * take the width branch. Images no larger than the screen are returned unchanged.
	 */
	private int[] getResizeScale(int iWImg,int iHImg,int iWPhone,int iHPhone){
		int[] iSize={iWImg,iHImg};
		
		if ((iWImg > iWPhone || iHImg > iHPhone))
		{   
			if ((iWImg > iWPhone || iHImg > iHPhone))
			{
				double dRatioW = (double)iWImg / iWPhone;
				double dRatioH = (double)iHImg / iHPhone;
				if (dRatioH > dRatioW) // 高比则对高进行压缩
				{
					iSize[0] = (int)(iWImg * (((double)iHPhone / iHImg)));
					iSize[1] = iHPhone;
				}
				else // 宽比则对宽进行压缩
				{
					iSize[0] = iWPhone;
					iSize[1] = (int)(iHImg * (((double)iWPhone / iWImg)));
				}
			}
			
		}
		return iSize;
	}
	
	/**
	 * OK switches MainActivity's tab host to tab 1 and closes this screen. Cancel keeps the user
	 * on the last image.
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
		}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

		// cancle，Do nothing.
		}
		}).show();	
	}	
	
	
	/**
	 * Asks before deleting. OK removes the image with delWall and then closes the screen.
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
		}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

		// cancle，Do nothing.
		}
		}).show();	
	}	
	
	
	/**
	 * OK opens the crop activity. Cancel sets the image directly on the background thread without
	 * a progress dialog, so only the success toast reports back.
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
		}).setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {

			setWallPaer();
		}
		}).show();	
	}
	/**
	 * Balances the registerReceiver call made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	/**
	 * Back during a wallpaper set only closes the dialog. The thread keeps running and its
	 * broadcast still arrives. With no dialog open, Back closes the screen.
	 */
	@Override
	public void onBackPressed() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}else{
			finish();
		}				
	}	
}
