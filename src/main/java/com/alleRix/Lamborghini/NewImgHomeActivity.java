package com.alleRix.Lamborghini;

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
import com.alleRix.Lamborghini.crop.CropWallpaperActivity;
import com.alleRix.Lamborghini.util.ScreenSizeUtil;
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
	
	private final String DEFAULT_CROP_DEST_FILE="/sdcard/tmps";
	
	/**
	 * Position of the shown image, kept in step with the pager by the adapters' item-change
	 * listeners and by prev/next; used as an index into both resourceItems and the album's
	 * imageList.
	 */
	int                       currentIndex;
	String                    className;
	GalleryViewPager          viewPager;
	private ImageButton       btnClip;
	private ImageButton       btnDown;
	private ImageButton       btnPrev;
	private ImageButton       btnNext;
	private ImageButton       btnSetWall;
	private AdView            adView;
	
	/**
	 * Single file the crop activity writes to and onActivityResult decodes; each crop overwrites
	 * it.
	 */
	private String            tmpSavePath;
	
	/**
	 * One entry per album image in album order, so its indexes match albumImgObj.imageList; filled
	 * once in onCreate and handed to the pager adapter.
	 */
	List<ResourcesObject>    resourceItems = new ArrayList<ResourcesObject>();
	
	//crop
	protected final int REQUEST_CODE_WALLPAPER = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fullScreen();
		
		tmpSavePath=AlbumCollection.AlbumSDSavePath+"/tmpimgs";
		
        IntentFilter filter = new IntentFilter(NewImgHomeActivity.setWallAction);
        // Paired with unregisterReceiver in onDestroy; lets the worker thread's completion
        // broadcast reach setWallFinish on this activity.
        this.registerReceiver(setWallReceiver, filter);
        
		Intent intent=getIntent();
		className=intent.getStringExtra("className");
		// Index defaults to 0 when the extra is absent; className has no default, and the
		// equalsIgnoreCase calls on it below need it non-null.
		currentIndex=intent.getIntExtra("index", 0);
		
		AlbumCollection albumColl=AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj=albumColl.getAlbumImageObject(className);
		if(albumImgObj!=null){
		    for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// The large name is the thumbnail name with every "sm_" removed, e.g.
				// "sm_car1.jpg" becomes "car1.jpg"; the URL is base URL + class name + that name.
				String largeName=imObj.imageName.replaceAll("sm_", "");
				String largeUrl=AlbumCollection.networkBaseUrl+imObj.className+largeName;
				// The MD5 of the full URL names the cached file, so the same URL always maps to
				// the same path on disk.
				String largeMd5=MD5Util.getStringMd5(largeUrl);
				
				String largeSavePath="";
				if (className.equalsIgnoreCase("LocalFiles://"))
					largeSavePath=AlbumCollection.AlbumLoaclSavePath+largeName;
    			else
    				largeSavePath=AlbumCollection.AlbumSDSavePath+largeMd5;
				
				ResourcesObject resourceObj = new ResourcesObject();
	    		resourceObj.smallLocalPath=imObj.getSavePath();
	    		resourceObj.largeLocalPath=largeSavePath;
	    		resourceObj.downUrl=largeUrl;
	    		
	    		resourceItems.add(resourceObj);
		    }
		}
		
		setContentView(R.layout.newimage);
		viewPager = (GalleryViewPager)this.findViewById(R.id.testViewPager);
		// Both special albums read from disk through FilePagerAdapter; every other album uses
		// UrlPagerAdapter. Both listeners copy the new position into currentIndex and refresh the
		// prev button.
		if (className.equalsIgnoreCase("LocalFiles://") ||
				className.equalsIgnoreCase("DownloadFiles://"))
		{
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {

				@Override
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(filepagerAdapter);
		}else{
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
		// Must follow setAdapter so the pager has items to move to; opens at the image that was
		// tapped.
		viewPager.setCurrentItem(currentIndex); 
		
		// Runs last because it looks up buttons in the layout set above.
		initView(); 		
	}
	/**
	 * First half of the button flip: turns currentAnimView about its centre from start to end
	 * degrees (callers pass 0 to 90) over 500 ms with depth 310. DisplayNextView then posts
	 * SwapViews for the turn back. Does nothing while no view has been chosen.
	 */
	private void applyRotation(float start,float end){
		if (currentAnimView != null) {

			// Find the center of image
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation
			Rotate3dAnimation rotation =
			    new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());
			currentAnimView.startAnimation(rotation);
		}
		
	}
	private void initView(){
		btnSetWall=(ImageButton)this.findViewById(R.id.setwall);
		btnPrev=(ImageButton)this.findViewById(R.id.prev1);
		btnNext=(ImageButton)this.findViewById(R.id.next1);
		btnClip=(ImageButton)this.findViewById(R.id.cutwall);
		btnDown=(ImageButton)this.findViewById(R.id.download1);
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		}else{
			if (className.equalsIgnoreCase("DownloadFiles://")) {
				btnDown.setImageResource(R.drawable.xml_btn_del);
			}else{
				btnDown.setImageResource(R.drawable.xml_btn_down);
			}
		}
		btnDown.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (className.equalsIgnoreCase("DownloadFiles://")) {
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
		
		//Ad         
		// Create an ad. 
		adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

		// Add the adView to it
		RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.ad);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad
		adView.loadAd(new AdRequest());	
		
		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);		
		toast.show();
		
	}
	/**
	 * Rocks a view between 20 and 50 degrees about its centre, restarting every 700 ms with no end
	 * until the animation is cleared.
	 */
	public void viewAnimation(View view){
		RotateAnimation anim=new RotateAnimation(20,50,RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(RotateAnimation.INFINITE);
		anim.setDuration(700);
		view.startAnimation(anim);
	}
	/**
	 * Removes the current entry from the album by currentIndex, saves the collection and
	 * broadcasts DownloadActivityAddAction. resourceItems is left as is; delDownWallpaper finishes
	 * the activity right after, so the stale list is not shown again.
	 */
	private void delWall(){
		AlbumCollection albumColl=AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj=albumColl.getAlbumImageObject(className);
		if(albumImgObj!=null){
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);
			
			String msgString=getResources().getString(R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(),
					msgString, Toast.LENGTH_LONG);		
			toast.show();
		}
	}
	private void downWall(){
		this.currentAnimView = btnDown;
		applyRotation(0, 90);
		AlbumCollection albumColl=AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj=albumColl.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj=albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj=albumColl.getAlbumImageObject("DownloadFiles://");
		if(imgObj!=null&&downAlbumImgObj!=null){
			if(downAlbumImgObj.addImageObject(imgObj)){
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}
			
			String msgString=getResources().getString(R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(),
					msgString, Toast.LENGTH_LONG);		
			toast.show();			
		}
	}
	/**
	 * Starts the crop activity on the current large image. SCROLL mode asks for twice the screen
	 * width, SINGLE mode (App.singleStatus) for exactly one: a 480x800 screen gives 960x800 or
	 * 480x800. The result comes back in onActivityResult under REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper() {
		
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		String srcPath = this.resourceItems.get(this.currentIndex).largeLocalPath;

		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus) {
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		boolean flag = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		
		Intent intent = App.getInstance().cropImage(srcPath,
				tmpSavePath,
				flag ? screenWidth * 2 : screenWidth,
				screenHeigth,
				flag ? screenWidth * 2 : screenWidth,
				screenHeigth,
				cropMode
				);

		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}
	private void wallClip(){
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}
	/**
	 * Only the prev button depends on position: it is hidden at index 0 or below. next stays
	 * visible and opens goMoreImg at the end instead.
	 */
	private void reajustbtn(){
		int iGone = View.GONE;
		int iVisible = View.VISIBLE;
		if (currentIndex <= 0) {
			btnPrev.setVisibility(iGone);
		} else {
			btnPrev.setVisibility(iVisible);
		}
	}
	/**
	 * At the last image this asks what to do instead of moving; otherwise it advances and moves
	 * the pager, whose listener then refreshes the buttons.
	 */
	private void next(){
		if (currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		}else{
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Steps back one image; reajustbtn hides the button on reaching index 0, so it cannot be
	 * pressed from the first image.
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
	 * Worker thread: decodes the current large file, fits it to the screen with AutoClipBitmap,
	 * trims it again with AutoClipSingleBitmap in single mode, then sets it. The completion
	 * broadcast is sent even when the file does not decode or an IOException is caught, so the
	 * progress dialog still closes.
	 */
	private void setWallPaer(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath=resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap=BitmapFactory.decodeFile(savePath);
					if (tmpBitmap!=null) {
						Bitmap setBitmap=WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);
						if (App.singleStatus) {
							setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						}else{
							setWallpaper(setBitmap);
						}
						// Both bitmaps are recycled only after setWallpaper has used them.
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
	 * Non-null only while a direct set-wallpaper run is showing its dialog; setWallFinish and
	 * onBackPressed clear it.
	 */
	private ProgressDialog progressDialog=null;
	public void setWallpaperFun(){
		this.currentAnimView = btnSetWall;
		applyRotation(0, 90);
		// Indeterminate dialog, closed by setWallFinish once the worker's broadcast arrives.
		progressDialog = ProgressDialog.show(this, getResources()
				.getString(R.string.txt_setWallpaper_title), getResources()
				.getString(R.string.txt_setWallpaper_body), true);
		
		setWallPaer();
	}
	//crop
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed crops go to the superclass and leave the wallpaper unchanged.
		if (resultCode != RESULT_OK) {

			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		new ScreenSizeUtil(this);

		switch (requestCode) {
		case REQUEST_CODE_WALLPAPER:
			try {
				// Decodes the crop from tmpSavePath, suggests that size to the wallpaper manager
				// and sets it. Any exception, such as a null bitmap when the file is absent, is
				// printed and skips setWallFinish.
				Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(this);
				wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap
						.getHeight());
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
	 * Shared end point of both wallpaper paths. The null check lets it run after the crop path,
	 * which never opens the dialog.
	 */
	private void setWallFinish(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		String msgString=getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(),
				msgString, Toast.LENGTH_LONG);		
		toast.show();
	}
	private Bitmap getImageBmp(Bitmap bitmap) {
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int[] iSize = this.getResizeScale(iWidthImg, iHeightImg, iWidthPhone,
				iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
		}
		return bitmapTmp;
	}
	/**
	 * Shrinks an image to fit the screen while keeping its aspect ratio; images already within the
	 * screen come back unchanged. The side with the larger overflow ratio is pinned. E.g.
	 * 1200x1600 on 480x800: ratios 2.5 and 2.0, width wins, giving 480x(int)(1600*0.4)=480x640.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
		int[] iSize = { iWImg, iHImg };
		if ((iWImg > iWPhone || iHImg > iHPhone)) {
			if ((iWImg > iWPhone || iHImg > iHPhone)) {
				double dRatioW = iWImg / (double) iWPhone;
				double dRatioH = iHImg / (double) iHPhone;
				if (dRatioH > dRatioW) {
					iSize[0] = (int) (iWImg * (iHPhone / (double) iHImg));
					iSize[1] = iHPhone;
				} else {
					iSize[0] = iWPhone;
					iSize[1] = (int) (iHImg * (iWPhone / (double) iWImg));
				}

			}
		}
		return iSize;
	}
	/**
	 * Reached from next at the last image: OK switches the main tab host to tab 1 and closes this
	 * viewer; Cancel leaves it open.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title))
		.setMessage(getResources().getString(R.string.txt_lastimg_body))
		.setIcon(R.drawable.icon)
		.setPositiveButton(
				getResources().getString(R.string.alert_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						MainActivity.tabHost.setCurrentTab(1);
						finish();
					}
				})
		.setNegativeButton(
				getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();

	}
	/**
	 * Confirms before delWall; the activity closes after deleting because the pager still holds
	 * the removed entry.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title))
		.setMessage(getResources().getString(R.string.isDelete))
		.setIcon(R.drawable.icon)
		.setPositiveButton(
				getResources().getString(R.string.alert_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						delWall();
						finish();
					}
				})
		.setNegativeButton(
				getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();

	}
	/**
	 * OK takes the crop path; Cancel sets the wallpaper directly without cropping and without
	 * opening the progress dialog, so setWallFinish finds none to dismiss.
	 */
	public void singleModeDialog(){
		new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title))
		.setMessage(getResources().getString(R.string.single_Info))
		.setIcon(R.drawable.icon)
		.setPositiveButton(
				getResources().getString(R.string.alert_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setClipWallpaper();
					}
				})
		.setNegativeButton(
				getResources().getString(R.string.btn_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setWallPaer();
					}
				}).show();		
	}
	
	
	/**
	 * Chains the two halves of the flip: when the 0-to-90 turn ends, the return turn is posted to
	 * the view's message queue instead of being started inside this callback.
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
	 * Set by each click handler just before applyRotation and read again later by SwapViews, so a
	 * quick second click changes which view the return turn runs on.
	 */
	View currentAnimView;

	private final class SwapViews implements Runnable {

		public void run() {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			
			currentAnimView.requestFocus();

			// Return half runs from 90 back to 0 degrees with deceleration; its last flag is
			// false, while the first half passes true.
			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			
			currentAnimView.startAnimation(rotation);
		}
	}
	
	/**
	 * Action name shared by the worker thread's broadcast and this receiver's filter.
	 */
	public static final String setWallAction="NewImgHomeActivitySetAction";
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	String action=intent.getAction();
        			
            if (action.equalsIgnoreCase(NewImgHomeActivity.setWallAction)) {
            	setWallFinish();
            }
        }
    };

    @Override
	protected void onDestroy() {
		this.unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		// Back while the wallpaper dialog is up only closes the dialog. The worker keeps running,
		// and its later broadcast finds progressDialog null and just shows the toast.
		if(progressDialog!=null){
			  progressDialog.dismiss();
			  progressDialog=null;
			}else{
				finish();
			}
	}
	
}
