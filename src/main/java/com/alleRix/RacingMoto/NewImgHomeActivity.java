/*
 * Shows a full-screen, swipeable gallery of one album's images. From it the user can set the
 * current image as wallpaper, crop it first, copy it to the download album, or delete it from
 * there. onCreate reads the album name and start index from the launching Intent, builds one
 * ResourcesObject per album image, and hands the list to a file-backed or URL-backed pager
 * adapter. currentIndex is the shared cursor, kept in step by the pager callback and the prev/next
 * buttons. Setting the wallpaper runs on a worker thread, which reports back through a broadcast
 * that setWallReceiver turns into closing the progress dialog, while cropping goes through another
 * activity whose result arrives in onActivityResult.
 */
package com.alleRix.RacingMoto;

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
import com.alleRix.RacingMoto.crop.CropWallpaperActivity;
import com.alleRix.RacingMoto.util.ScreenSizeUtil;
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
	 * Action shared by the broadcast sent from setWallPaer's worker thread and by the filter
	 * registered in onCreate, so both sides must use this constant.
	 */
	public final static String setWallAction = "NewImgHomeActivitySetAction";
	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	
	/**
	 * Passed to startActivityForResult in setClipWallpaper and matched again in onActivityResult.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;
	
	/**
	 * Destination file for the cropped image; set in onCreate and decoded in onActivityResult.
	 */
	private String tmpSavePath;
	
	private ImageButton btnSetWall;
	private ImageButton btnClip;
	private ImageButton btnPrev;
	private ImageButton btnNext; 
	private ImageButton btnDown;
	private AdView adView;
	String className;
	/**
	 * View that applyRotation and SwapViews flip; each button handler assigns it before starting
	 * the animation.
	 */
	View currentAnimView;
	/**
	 * Position of the shown image in resourceItems, which is also its position in the album's
	 * imageList, so delWall and downWall can index the album with it.
	 */
	int currentIndex;	
	GalleryViewPager viewPager;
	/**
	 * Filled in album order in onCreate, one entry per album image; never changed afterwards, even
	 * when delWall removes an album entry.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
	/**
	 * Non-null only while a wallpaper set started by setWallpaperFun is in progress; each path
	 * that dismisses it also nulls it, so the receiver and onBackPressed can test for null.
	 */
	private ProgressDialog progressDialog = null;
	
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(setWallAction)) {
				// A missing extra counts as success; false only closes the dialog, without the
				// success toast.
				if (intent.getBooleanExtra("success", true)) {
					setWallFinish();
				} else if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	fullScreen();
    	
    	tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs"; 
    	
    	// Registered before any wallpaper work can start, so the result broadcast is not missed;
    	// onDestroy unregisters it.
    	IntentFilter filter = new IntentFilter(setWallAction);
		registerReceiver(setWallReceiver, filter);
    	
    	Intent intent = getIntent();
    	className = intent.getStringExtra("className");
    	// Falls back to the first image when the extra is absent.
    	currentIndex = intent.getIntExtra("index", 0);
    	
    	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
    	
    	
    	AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null) {
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				
				// replaceAll drops every "sm_" in the name, not just a prefix; for example
				// "sm_a.jpg" becomes "a.jpg", and the URL is networkBaseUrl + className + "a.jpg".
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;

				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath = null;
				// Local-file albums keep the image under its own name in the local path; all other
				// albums cache it in the SD path under the MD5 of its URL, so the same URL always
				// maps to the same file.
				if (className.equalsIgnoreCase("LocalFiles://")) {
					largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
				} else {
					largeSavePath = AlbumCollection.AlbumSDSavePath + largeMd5;
				}

				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;
				
				resourceItems.add(resourceObj);
				
			}
		}
    	
		setContentView(R.layout.newimage);
		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
		
		// Local and downloaded images get FilePagerAdapter; every other album gets
		// UrlPagerAdapter, which receives the same entries including downUrl.
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://")) {
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);
			filepagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
						@Override
						public void onItemChange(int currentPosition) {
							// Keeps currentIndex in step with swipes, so the buttons act on the
							// image on screen.
							currentIndex = currentPosition;
							reajustbtn();
						}
					});
			viewPager.setAdapter(filepagerAdapter);
		} else {
			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this,
					resourceItems);
			urlpagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
						@Override
						public void onItemChange(int currentPosition) {
							currentIndex = currentPosition;
							reajustbtn();
						}
					});
			viewPager.setAdapter(urlpagerAdapter);
		}
		
		
        // Called only after the adapter is set, so the pager has items to jump to.
        viewPager.setCurrentItem(currentIndex);
    	
    	// Runs after setContentView because it looks up the buttons, and after className is read
    	// because the download button depends on it.
    	initView();
    }
    
    /**
     * First half of a flip: turns the view from 0 to 90 degrees in 500 ms with acceleration around
     * its centre; when it ends, DisplayNextView posts SwapViews, which turns it back from 90 to 0
     * in another 500 ms. It does nothing if no view is set.
     */
    private void applyRotation(float start, float end) {
        // Find the center of the view
		if (currentAnimView != null) {
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			// Holds the view at 90 degrees until SwapViews starts; without it the view would snap
			// back between the two halves.
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());

			currentAnimView.startAnimation(rotation);

		}
    }
    
    private final class DisplayNextView  implements Animation.AnimationListener {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
        	// Posting runs the second half on a later turn of the message loop, after the first
        	// animation has fully ended.
        	currentAnimView.post(new SwapViews());
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }
    
    private final class SwapViews implements Runnable {

        public void run() {
            final float centerX = currentAnimView.getWidth() / 2.0f;
            final float centerY = currentAnimView.getHeight() / 2.0f;

            currentAnimView.requestFocus();

            final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            currentAnimView.startAnimation(rotation);
        }
    }
    
    private void initView() {
    	btnSetWall = (ImageButton) findViewById(R.id.setwall);
    	btnPrev    = (ImageButton) findViewById(R.id.prev1);
    	btnNext    = (ImageButton) findViewById(R.id.next1);
    	btnClip    = (ImageButton) findViewById(R.id.cutwall);
    	btnDown    = (ImageButton) findViewById(R.id.download1);	    	
		// Local files have no download action, the download album shows a delete icon, and every
		// other album shows the download icon.
		if (className.equalsIgnoreCase("LocalFiles://")) {
			btnDown.setVisibility(View.GONE);
		} else if (className.equalsIgnoreCase("DownloadFiles://")) {
			btnDown.setImageResource(R.drawable.xml_btn_del);
		} else {
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}
    	
    	btnDown.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
		        if (className.equalsIgnoreCase("DownloadFiles://")) {
					delDownWallpaper();
		        } else {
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
    	adView = new AdView(NewImgHomeActivity.this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ad);
		layout.addView(adView);
		
		adView.loadAd(new AdRequest());
		
		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
    }
    public void viewAnimation(View view) {
		RotateAnimation anim = new RotateAnimation(20, 50,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());// 不停顿
		anim.setRepeatCount(Animation.INFINITE); // 重复次数
		anim.setDuration(700); // 动画时间
		view.startAnimation(anim);
	}
    /**
     * Removes only the album entry at currentIndex and saves the collection; the image file itself
     * is not touched here. The broadcast lets the download list reload.
     */
    private void delWall() {
    	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		
		if (albumImgObj != null) {
		
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();
			
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);
			
			String msgString = getResources().getString(
					R.string.deleteWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}
	}
    
    private void downWall() {  	
    	currentAnimView = btnDown;
		applyRotation(0, 90);
    	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
		
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		
		if (imgObj != null && downAlbumImgObj != null) {		
			if(downAlbumImgObj.addImageObject(imgObj)) {
				AlbumCollection.SaveShareAlbumCollection();
				
				// notify the download list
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
     * Starts the crop activity for the current image's large file, writing the result to
     * tmpSavePath.
     */
    private void setClipWallpaper() {
    	
    	ScreenSizeUtil util = new ScreenSizeUtil(NewImgHomeActivity.this);
    	int screenWidth = util.getScreenWidth();
    	int screenHeigth = util.getScreenHeight();
    	
    	String srcPath = resourceItems.get(currentIndex).largeLocalPath;
    	
    	CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
    	// Single mode crops exactly one screen width; scroll mode asks for twice the width.
    	if(App.singleStatus) {
    		cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
    	}
    	boolean flag = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL;
    	// For example, a 720x1280 screen in scroll mode asks for a 1440x1280 output, while single
    	// mode asks for 720x1280.
    	Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath, flag? screenWidth * 2:screenWidth, screenHeigth, flag? screenWidth * 2:screenWidth, screenHeigth, cropMode);
        startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
    }
    
    private void wallClip() {
    	currentAnimView = btnClip;
		applyRotation(0, 90);
    	setClipWallpaper();
	}
    
    /**
     * Only the prev button is toggled: it hides at index 0 or below. next needs no hiding because
     * at the last image it opens goMoreImg instead of moving.
     */
    private void reajustbtn() {
		int iGone = View.GONE;
		int iVisible = View.VISIBLE;

		if (currentIndex <= 0) {
			btnPrev.setVisibility(iGone);
		} else {
			btnPrev.setVisibility(iVisible);
		}
	}

    /**
     * At the last index this offers more images instead of moving; otherwise it advances, and the
     * adapter callback then sets currentIndex to the same value again.
     */
    private void next() {
    	if(currentIndex >= resourceItems.size() - 1) {
			goMoreImg();
		}
		else {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
			
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {     
        // Finishes on back, and the key is still passed to super.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	
        }  
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Updates the prev button for the new index before moving the pager.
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
     * On a worker thread, decodes the current large file, fits it to the screen with
     * AutoClipBitmap (and AutoClipSingleBitmap in single mode), sets it, and then recycles both
     * bitmaps.
     */
    private void setWallPaer() {
		new Thread(new Runnable() {
			public void run() {
				boolean success = false;
				try {
					ImageDownLoader.getShareImageDownLoader();
					
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					// A file that fails to decode leaves success false, so the dialog closes with
					// no success toast.
					if (tmpBitmap != null) {
						
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);

						if (App.singleStatus) {
							setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
						} else {
							setWallpaper(setBitmap);
						}					
						success = true;
						
						setBitmap.recycle();
						
						tmpBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
		        // Sent on every path, including IOException, so the progress dialog is always
		        // closed by the receiver.
		        Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("success", success);
				sendBroadcast(intent);	            
		        
			}
		}).start();	
    }
    
    public void setWallpaperFun(){
    	currentAnimView = btnSetWall;
		applyRotation(0, 90);
    	// Shown before the thread starts, so the receiver has a dialog to close when the broadcast
    	// arrives.
    	progressDialog = ProgressDialog
		.show(NewImgHomeActivity.this, getResources().getString(R.string.txt_setWallpaper_title), getResources()
				.getString(R.string.txt_setWallpaper_body), true);
		
		setWallPaer();
    	
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed crops go to super and leave the wallpaper unchanged.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		new ScreenSizeUtil(NewImgHomeActivity.this);

		switch (requestCode) {
		
		case (REQUEST_CODE_WALLPAPER):				
			try {                       
				Bitmap bitmap = null;
				// The cropped output sets its own size as the desired wallpaper dimensions; any
				// exception, including a null bitmap from a failed decode, is only printed.
				bitmap = BitmapFactory.decodeFile(tmpSavePath);	
				WallpaperManager wallpaperManager = null;
				wallpaperManager = WallpaperManager.getInstance(NewImgHomeActivity.this);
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
     * Shared ending for the worker-thread path and the crop path: closes the dialog if one is open
     * and confirms with a toast.
     */
    private void setWallFinish() {
    	if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		String msgString = getResources().getString(R.string.setWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
		toast.show();
    }
    
    private Bitmap getImageBmp(Bitmap bitmap) {
    	Bitmap bitmapTmp = null;
    	int iHeightImg = bitmap.getHeight();
    	int iWidthImg  = bitmap.getWidth();
    	int iWidthPhone  = App.screenWidthpx;
    	int iHeightPhone = App.screenHeightpx;
    	
    	int iSize[] = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
    	
    	if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);
		}
    	
    	return bitmapTmp;
    }
    
    /**
     * Returns the image size unchanged when it fits the screen; otherwise it scales by the larger
     * overflow ratio, keeping the aspect ratio. For a 2000x1000 image on a 480x800 screen, the
     * ratios are 4.17 (width) and 1.25 (height), so the result is 480x240. For a 600x1600 image,
     * the height ratio of 2 wins and the result is 300x800.
     */
    private int[] getResizeScale(int iWImg, int iHImg, int iWPhone,
			int iHPhone) {
		int[] iSize = new int[] { iWImg, iHImg };

		if (iWImg <= iWPhone && iHImg <= iHPhone) {

		} else if (iWImg > iWPhone || iHImg > iHPhone) {
			
			double dRatioW = (double)iWImg / (double)iWPhone;
			double dRatioH = (double)iHImg / (double)iHPhone;
			if (dRatioH > dRatioW) {  
				
				// The int cast truncates, so the width can end up one pixel short of the exact
				// ratio.
				iSize[0] = (int) (iWImg * ((double)iHPhone / (double)iHImg));  
				
				iSize[1] = iHPhone;
			} else {
				iSize[0] = iWPhone;
				
				iSize[1] = (int) (iHImg * ((double)iWPhone / (double)iWImg));
			}
		}

		return iSize;
	}
    
    
    /**
     * OK switches the main tab host to tab 1 and closes this screen; cancel only closes the
     * dialog.
     */
    public void goMoreImg() {
    	new AlertDialog.Builder(NewImgHomeActivity.this).setTitle(getResources().getString(R.string.txt_lastimg_title))
    	   .setMessage(getResources().getString(R.string.txt_lastimg_body))
    	   .setIcon(R.drawable.icon)
    	   .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	    	MainActivity.tabHost.setCurrentTab(1);
    	    	finish();
    	} })
    	 .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	} }).show();
    }
    
    public void delDownWallpaper() {
    	new AlertDialog.Builder(NewImgHomeActivity.this).setTitle(getResources().getString(R.string.txt_lastimg_title))
    	   .setMessage(getResources().getString(R.string.isDelete))
    	   .setIcon(R.drawable.icon)
    	   .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
    	    // Finishing right after the delete means the pager never shows a list that no longer
    	    // matches the album.
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	    	delWall();
    	    	finish();
    	} })
    	 .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	} }).show();
    }
    
    /**
     * OK goes to the crop screen; cancel sets the wallpaper directly, without the progress dialog,
     * and the receiver's null check covers that case.
     */
    public void singleModeDialog() {
    	new AlertDialog.Builder(NewImgHomeActivity.this).setTitle(getResources().getString(R.string.txt_lastimg_title))
    	   .setMessage(getResources().getString(R.string.single_Info))
    	   .setIcon(R.drawable.icon)
    	   .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	    	setClipWallpaper();
    	} })
    	 .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int whichButton) {
    	    	setWallPaer();
    	} }).show();
    }
    
    @Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}
    @Override
	public void onBackPressed() {
		// While a wallpaper set is running, back only closes the dialog; the worker thread keeps
		// running, and its broadcast still arrives, finding the dialog already null.
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		} else {
			finish();
		}
	}
}
