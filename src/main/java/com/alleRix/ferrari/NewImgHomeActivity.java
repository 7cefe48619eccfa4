package com.alleRix.ferrari;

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
import com.alleRix.ferrari.crop.CropWallpaperActivity;
import com.alleRix.ferrari.util.ScreenSizeUtil;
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
	 * Action of the broadcast that the wallpaper worker thread sends to setWallReceiver, which
	 * handles the result on the main thread.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;
	private AdView adView;

	/**
	 * Output file of the crop activity; onActivityResult decodes it after the crop returns.
	 */
	private String tmpSavePath;

	String className;
	/**
	 * Index into resourceItems and also into the album's imageList, since onCreate builds one
	 * entry per image in the same order.
	 */
	int currentIndex;
	/**
	 * Button the flip animation plays on; DisplayNextView and SwapViews read it again when the
	 * first half ends.
	 */
	View currentAnimView;
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	/**
	 * Request code for the crop activity, matched in onActivityResult.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;


	GalleryViewPager viewPager;
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();

	/**
	 * Non-null only while a direct wallpaper set started by setWallpaperFun is pending;
	 * setWallFinish, setWallFailed and onBackPressed dismiss it and clear it.
	 */
	private ProgressDialog progressDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		IntentFilter setWallFilter = new IntentFilter(setWallAction);
		// Registered before any button can start setWallPaer, so the worker's result broadcast has
		// a receiver.
		registerReceiver(setWallReceiver, setWallFilter);

		Intent intent = this.getIntent();
		className = intent.getStringExtra("className");
		// Starts at the first image when the caller passes no index.
		currentIndex = intent.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if(albumImgObj!=null){
			for(int j=0;j<albumImgObj.imageList.size();j++){
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// Thumbnail names carry "sm_", so removing it gives the large image's name, e.g.
				// "sm_car.jpg" becomes "car.jpg"; every occurrence is removed, not just a leading
				// one.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl+imObj.className+largeName;
				// Remote images are cached under the MD5 of their full URL, so the same URL always
				// maps to the same file; the local album instead keeps the plain file name under
				// its own folder.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				if(className.equalsIgnoreCase("LocalFiles://"))
				{
					largeSavePath = AlbumCollection.AlbumLoaclSavePath+largeName;
				}else {
					largeSavePath = AlbumCollection.AlbumSDSavePath+largeMd5;
				}
				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;
				resourceItems.add(resourceObj);
			}
		}

		// The list is filled before the adapters are built, so each adapter gets every entry.
		setContentView(R.layout.newimage);

		viewPager = (GalleryViewPager)findViewById(R.id.testViewPager);
		// Both pseudo-albums read their images from disk and use FilePagerAdapter; every other
		// album uses UrlPagerAdapter, which has the download URL of each entry.
		if(className.equalsIgnoreCase("LocalFiles://")||className.equalsIgnoreCase("DownloadFiles://"))
		{
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,resourceItems);
			filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
				@Override
				public void onItemChange(int currentPosition) {
					// Keeps currentIndex in step with swipes, so the buttons act on the image now
					// shown.
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(filepagerAdapter);
		}else {
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this,resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
				@Override
				public void onItemChange(int currentPosition) {
					currentIndex = currentPosition;
					reajustbtn();
				}
			});
			viewPager.setAdapter(urlpagerAdapter);
		}
		// The adapter is set first, so the pager can jump to the requested image.
		viewPager.setCurrentItem(currentIndex);
		// Must run after setContentView, because it looks up the buttons in the inflated layout.
		initView();

	}
	/**
	 * First half of a two-stage flip on currentAnimView: a 500 ms accelerating Rotate3dAnimation
	 * from start to end degrees about the view's centre, after which DisplayNextView starts the
	 * return to 0. Does nothing while no view has been chosen.
	 */
	private void applyRotation( float start, float end) {
		if(currentAnimView!=null)
		{
		    // Find the center of image
		    final float centerX = currentAnimView.getWidth() / 2.0f;
		    final float centerY = currentAnimView.getHeight() / 2.0f;
	
		    // Create a new 3D rotation with the supplied parameter
		    // The animation listener is used to trigger the next animation
		    final Rotate3dAnimation rotation =
		            new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		    rotation.setDuration(500);
		    // Fill-after holds the view at the end angle until SwapViews starts the second half,
		    // so it does not snap back in between.
		    rotation.setFillAfter(true);
		    rotation.setInterpolator(new AccelerateInterpolator());
		    rotation.setAnimationListener(new DisplayNextView());
		    
		    currentAnimView.startAnimation(rotation);
		}
    }

	private void initView() {
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton)findViewById(R.id.download1);
		// Local album: no download button; downloads album: the same button deletes; any other
		// album: it downloads.
		if(className.equalsIgnoreCase("LocalFiles://"))
		{
			btnDown.setVisibility(View.GONE);
		}else if(className.equalsIgnoreCase("DownloadFiles://"))
		{
			btnDown.setImageResource(R.drawable.xml_btn_del);
		}else
		{
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
		btnDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(className.equalsIgnoreCase("DownloadFiles://"))
				{
					delDownWallpaper();
				}else {
					downWall();
				}
			}
		});
		
		btnSetWall.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setWallpaperFun();				
			}
		});
		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				prev();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				next();
			}
		});
		btnClip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				wallClip();
			}
		});
		// Create the adView
	    this.adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	    RelativeLayout layout = (RelativeLayout)this.findViewById(R.id.ad);
	    layout.addView(this.adView);
	    this.adView.loadAd(new AdRequest());
	    Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show(); 
	}
	
	/**
	 * Rotates the view from 20 to 50 degrees about its own centre every 700 ms, repeating forever;
	 * each repeat restarts at 20 degrees.
	 */
	public void viewAnimation(View view){
		RotateAnimation anim = new RotateAnimation(20, 50, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(700);
		view.startAnimation(anim);
	}
	
	/**
	 * Removes the current image from this album's list, saves the collection and sends
	 * "DownloadActivityAddAction" so other screens can refresh. currentIndex must be a valid
	 * position in imageList, or remove throws.
	 */
	private void delWall(){
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if(albumImgObj!=null)
		{
			// resourceItems is left unchanged; the only caller shown finishes the activity right
			// after.
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			this.sendBroadcast(intent);
			String msgString = this.getResources().getString( R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(),msgString,Toast.LENGTH_LONG);
			toast.show();
		}
	}
	private void downWall()
	{
		currentAnimView = (View)btnDown;
		applyRotation(0,90);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		// Same position as in resourceItems, because both lists share their order.
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if(imgObj!=null&&downAlbumImgObj!=null)
		{
			if(downAlbumImgObj.addImageObject(imgObj))
			{
				AlbumCollection.SaveShareAlbumCollection();
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				this.sendBroadcast(intent);
			}
			String msgString = this.getResources().getString( R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(),msgString,Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	/**
	 * Starts the crop activity on the current large image. In scroll mode the crop is twice the
	 * screen width, so a 720x1280 screen gives 1440x1280; single mode gives 720x1280. The result
	 * goes to tmpSavePath and comes back through onActivityResult.
	 */
	private void setClipWallpaper(){
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		 int screenWidth = util.getScreenWidth();
		 int screenHeigth = util.getScreenHeight();
		
		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if(App.singleStatus)
		{
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		boolean flag = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath, 
				flag ?screenWidth*2:screenWidth, screenHeigth, 
				flag ?screenWidth*2:screenWidth, screenHeigth,
				cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	private void wallClip() {
		currentAnimView = (View)btnClip;
		applyRotation(0,90);
		setClipWallpaper();
	}

	/**
	 * Hides Prev on the first image only. Next stays visible; at the end next() opens the
	 * last-image dialog instead.
	 */
	private void reajustbtn() {
		if (currentIndex <= 0) {
			btnPrev.setVisibility(View.GONE);
		} else {
			btnPrev.setVisibility(View.VISIBLE);
		}
	}
	
	private void next() {
		// On the last image, or with an empty list (size - 1 is -1), this shows the dialog instead
		// of moving the cursor.
		if (currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		} else {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Has no lower bound of its own; it depends on Prev being hidden at index 0.
	 */
	private void prev() {
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void setWallpaper(InputStream data) throws IOException {
		super.setWallpaper(data);		
	}

	/**
	 * On a worker thread: decodes the current large file, fits it to App's screen size, clips it
	 * again in single mode, and sets it. A result broadcast is always sent, with ok false when
	 * decoding gives null or an IOException is thrown. currentIndex is read when the thread runs,
	 * not when it is started.
	 */
	private void setWallPaer() {
		new Thread(new Runnable() {
			public void run() {
				boolean ok = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if(tmpBitmap!=null){
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);
						if(App.singleStatus)
						{
							setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						}
						else {
							setWallpaper(setBitmap);	
						}						
						// Both bitmaps are recycled only after setWallpaper has consumed them.
						setBitmap.recycle();
						tmpBitmap.recycle();
						ok = true;
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The outcome goes out as a broadcast because this thread cannot touch the dialog;
				// setWallReceiver handles it on the main thread.
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("setWallOk", ok);
				NewImgHomeActivity.this.sendBroadcast(intent);
			}
		}).start();
	}
	
	/**
	 * Plays the flip on the button, shows an indeterminate progress dialog kept in progressDialog,
	 * then starts the worker that ends it.
	 */
	public void setWallpaperFun() {
		currentAnimView = (View)btnSetWall;
		applyRotation(0,90);
		progressDialog = ProgressDialog.show(NewImgHomeActivity.this, this.getResources().getString(R.string.txt_setWallpaper_title),
				 this.getResources().getString(R.string.txt_setWallpaper_body), true);
		setWallPaer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled crop leaves nothing to set, so the superclass handles it.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return ;
		}
		new ScreenSizeUtil(this);
		switch (requestCode) {
		case REQUEST_CODE_WALLPAPER:
			try {
				// If the crop file is missing, decodeFile returns null, bitmap.getWidth() throws,
				// and the catch block skips setting the wallpaper and the toast.
				Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
				final WallpaperManager wallpaperManager = WallpaperManager
						.getInstance(this);

				// The desired size is the cropped bitmap's own size, e.g. 1440x1280 after a
				// scroll-mode crop on a 720x1280 screen.
				wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(),
						bitmap.getHeight());
				wallpaperManager.setBitmap(bitmap);
				// This path does not use the broadcast; progressDialog is normally null here, so
				// only the success toast shows.
				setWallFinish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		}
	}

	/**
	 * When the first half ends, this posts SwapViews to the view's queue, so the second half
	 * starts from there and not inside the end callback.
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
	 * Second half of the flip: 90 back to 0 degrees over 500 ms, decelerating, about the centre
	 * measured again now. It uses whatever currentAnimView is at run time, so a button pressed
	 * during the first half gets the second half.
	 */
	private final class SwapViews implements Runnable {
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
	
	/**
	 * Dismisses any pending progress dialog and shows the success toast.
	 */
	private void  setWallFinish(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
		String msgString = this.getResources().getString( R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(),msgString,Toast.LENGTH_LONG);
		toast.show();		
	}
	
	/**
	 * Dismisses the pending dialog without any message to the user.
	 */
	private void setWallFailed(){
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	private Bitmap  getImageBmp(Bitmap bitmap){
		Bitmap bitmapTmp = null;
		final int iHeightImg=bitmap.getHeight(); 
		final int iWidthImg=bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		// Target size that fits the bitmap inside App's screen dimensions.
		int [] iSize = getResizeScale(iWidthImg,iHeightImg,iWidthPhone,iHeightPhone);
		if(iSize[0]!=iWidthImg||iSize[1]!=iHeightImg){
			Bitmap.createScaledBitmap(bitmap,iSize[0],iSize[1],false);
		}
		return bitmapTmp;		
	}
	/**
	 * Shrinks a size to fit inside the phone while keeping the aspect ratio, pinning the axis with
	 * the larger overflow ratio. Example: 1600x1200 on 800x1280 gives ratioW 2.0 and ratioH
	 * 0.9375, so the result is 800 by 1200*800/1600 = 800x600. A size already inside both bounds
	 * comes back unchanged; it never enlarges, and the int cast truncates.
	 */
	private int[]  getResizeScale(int iWImg,int iHImg,int iWPhone,int iHPhone){
		int[] iSize = {iWImg,iHImg};
		if(iWImg>iWPhone||iHImg>iHPhone){
			if(iWImg>iWPhone||iHImg>iHPhone)
			{
				double dRatioW = (double)iWImg/(double)iWPhone;
				double dRatioH = (double)iHImg/(double)iHPhone;
				if(dRatioH>dRatioW){
					iSize[0]=(int)((double)iWImg*((double)iHPhone/(double)iHImg));
					iSize[1] = iHPhone;
				}else {
					iSize[0] = iWPhone;
					iSize[1]=(int)((double)iHImg*((double)iWPhone/(double)iWImg));
				}
			}
		}
		return iSize;
	}
	/**
	 * Shown at the last image: OK switches MainActivity's tab host to tab 1 and closes this
	 * screen; Cancel stays.
	 */
	public void goMoreImg() {
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(this.getResources().getString(R.string.txt_lastimg_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MainActivity.tabHost.setCurrentTab(1);
								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(this.getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	/**
	 * Asks for confirmation; OK deletes the current image through delWall and closes the screen,
	 * Cancel does nothing.
	 */
	public void delDownWallpaper() {
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(this.getResources().getString(R.string.isDelete))
				.setIcon(R.drawable.icon)
				.setPositiveButton(this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								delWall();
								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(this.getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	/**
	 * OK starts the crop flow; Cancel sets the wallpaper directly through setWallPaer with no
	 * progress dialog shown, so the result handlers only show the toast or nothing.
	 */
	public void singleModeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(
						this.getResources().getString(R.string.txt_lastimg_title))
				.setMessage(this.getResources().getString(R.string.single_Info))
				.setIcon(R.drawable.icon)
				.setPositiveButton(this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setClipWallpaper();
							}
						})
				.setNegativeButton(this.getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setWallPaer();
							}

						}).show();
	}
	
	/**
	 * A missing "setWallOk" extra defaults to false and counts as a failure.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {            
            if (intent.getAction().equalsIgnoreCase(setWallAction)) {         	
           	  if (intent.getBooleanExtra("setWallOk", false)) {
           		  setWallFinish();
           	  } else {
           		  setWallFailed();
           	  }
            }
        }
    };
    
    @Override       
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(setWallReceiver);
        super.onDestroy();    
    }
    
	/**
	 * While a wallpaper set is pending, this only dismisses and clears the dialog and lets the
	 * worker finish; otherwise it closes the screen.
	 */
	public void onBackPressed() {
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog=null;
		}  
		else {
		 finish();  
		 }
	}
}
