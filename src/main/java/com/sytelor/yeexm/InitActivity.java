/*
 * Splash screen that prepares shared state and then opens MainActivity. It stores the display size
 * and package values in static fields, loads or refreshes the shared ad settings, flags the device
 * model, and copies bundled wallpapers on an AsyncTask. The handler and a 1.5 s delayed runnable
 * both run on the main thread and share bFlag as a two-step latch. Whichever arrives first sets
 * the flag, and the second starts MainActivity, so the splash lasts at least 1.5 s and until
 * copying ends. The wallpaper minimum size is also recorded to a testInfo file.
 */
package com.sytelor.yeexm;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.sytelor.util.ADObject;
import com.sytelor.util.AlbumCollection;
import com.sytelor.util.AssetUtil;
import com.sytelor.util.Constant;
import com.sytelor.util.DomParse;
import com.sytelor.util.FileUtil;
import com.sytelor.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class InitActivity extends Activity {
    /**
     * Message codes for the handler; only LOADING_END is handled, and the others fall to default
     * and are ignored.
     */
    public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT = 1053;
    private Handler handler;
    /**
     * Latch between the timer and the copy task; it is only touched on the main thread, so no
     * locking is needed.
     */
    private boolean bFlag = false;
    
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(com.alleRix.BMW.R.layout.newstart);
		
		
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);

		// Published for other screens through App's static fields.
		App.screenWidthpx = localDisplayMetrics.widthPixels;
		App.screenHeightpx = localDisplayMetrics.heightPixels;
		
		ImageView mImageViewBg = (ImageView)this.findViewById(com.alleRix.BMW.R.id.imagepgb);
		mImageViewBg.setBackgroundResource(com.alleRix.BMW.R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable)mImageViewBg.getBackground();
		
		// Posting delays start() until the view is attached, because an AnimationDrawable started
		// too early in onCreate may not animate.
		mImageViewBg.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});

		PackageManager pm = this.getPackageManager();
        final String packagename = this.getPackageName();
		PackageInfo packInfo;
		try {
			packInfo = pm.getPackageInfo(packagename, 0);
			String version = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			// Stores values such as "/com.example.app" and, for versionCode 12, "/12"; if the
			// lookup fails both keep their earlier values.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}	
	
		
		// These static paths are set before InitADInfo and the copy task run, since both use these
		// helpers.
		ADObject.filesDirPath = this.getFilesDir() + "/";
		AlbumCollection.networkBaseUrl = "http://www.wallpaper-source.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
	

		
		// Also runs InitModel at its end, so the model flag is set before the task starts.
		InitADInfo();   //初始化广告信息、包信息、型号信息
		
		
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) { 
				// Second arrival starts MainActivity; first arrival only sets the flag.
				case LOADING_END:
					if(bFlag)
						InitActivity.this.StartMainActivity();
					else
						bFlag = true;
				break;
			default:
				break;
			}
			}
			};
		
		// Minimum splash time: 1500 ms, using the same latch as LOADING_END.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(bFlag)
					StartMainActivity();
				else
					bFlag = true;
				
			}
		}, 1500);
	    ATask task = new ATask();
	    // Null params are fine here because doInBackground ignores them.
	    task.execute((Object[])null);
	    
	    // 记录壁纸期望的最小尺寸到 testInfo 文件
	    try
        {
            WallpaperManager wallpaperManager = WallpaperManager
                    .getInstance(this);
            // Stored for later wallpaper sizing, and also written to the file below.
            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager
                    .getDesiredMinimumHeight();
            
            String wall_info = "getDesiredMinimumWidth = "
                    + wallpaperManager.getDesiredMinimumWidth()
                    + " getDesiredMinimumHeight = "
                    + wallpaperManager.getDesiredMinimumHeight();
            // Any earlier file is deleted so the write starts empty; any I/O failure is caught and
            // printed, so startup continues.
            String strInfoPath = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File file = new File(strInfoPath);
            if (file.exists())
            {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(
                    file);
            try {
                out.write(wall_info.getBytes());
            } finally {
                // Closed in finally so the stream is released even when the write throws.
                out.close();
            }
           
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	/**
	 * Reads a comma-separated model list from assets and sets App.singleStatus when Build.MODEL
	 * contains any entry. For example, with list "AB,CD" and model "CD-9", indexOf("CD") is 0, so
	 * the flag turns true. An empty entry matches every model, since indexOf("") is 0. A read
	 * failure leaves the flag unchanged.
	 */
	private void InitModel(){
	    try
        {
            byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName+"/"+ App.modeInfoName  ));
            String strResult = new String(btBuffer);
            btBuffer = null;
            String[] modeArray = strResult.split(",");
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String strModel = android.os.Build.MODEL;
            for(int i = 0 ; i < modeArray.length ;i++){
                if(-1!=strModel.indexOf(modeArray[i])){
                    App.singleStatus = true;
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	
	
	
	/**
	 * With no saved ad object, parses the bundled XML asset into one, stamps it with the current
	 * versionName, and makes it shared and saved. With a saved one, a versionName mismatch sets
	 * updateStatus true and saves the new version; a match sets it false. Exceptions are printed
	 * and do not stop InitModel.
	 */
	private void InitADInfo(){
		try
        {
            ADObject adObj = ADObject.getShareAdObject();
            if(adObj==null){
                byte[] btBuffer = FileUtil.encodeStream(getAssets().open("a1.c/a1.c"));
                String xmlMd5 = MD5Util.getMd5(btBuffer);
                ByteArrayInputStream inStream = new ByteArrayInputStream(btBuffer);
                adObj = DomParse.domParseXML(this, inStream);
                String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                adObj.pkgVersion = versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
                btBuffer = null;
                inStream = null;
            }else{
                String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                // Case is ignored in the comparison, so "1.0A" and "1.0a" count as the same
                // version.
                if(!adObj.pkgVersion.equalsIgnoreCase(versionName)){
                    adObj.updateStatus = true;
					adObj.pkgVersion = versionName;
					ADObject.SaveShareADObject();
				}else{
					adObj.updateStatus = false;
					AlbumCollection  alcObj = AlbumCollection.getShareAlbumCollection();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		InitModel();
	}
		
	
	private void StartMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back from MainActivity does not
		// return here.
		this.finish();
	}
	
	

	   
	private class ATask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }

        @SuppressWarnings("static-access")
        @Override
        protected Object doInBackground(Object... params) {

            // Runs on the worker thread, so copying assets does not block the loading animation.
            copyAssetWallpaper();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            // onPostExecute runs on the main thread, which completes the latch after the copy
            // finishes.
            handler.sendEmptyMessage(LOADING_END);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Message msg = new Message();
            msg.what = UPDATE_PERCENT;
            msg.obj = values[0];
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }

    }
	
	private void copyAssetWallpaper() {

		String strDestFolder = Constant.GetDestFolder();
		
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		
		// Integer division truncates widthPixels/densityDpi first. For example, 720 px at 320 dpi
		// gives 2, so screenWidth is 12.
		int screenWidth = (int) (6 * (localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi));
		// Continuing the example: (720-12)/2 = 354, then minus 4 gives 350, and the height is
		// 350/4*3 = 87*3 = 261.
		int imgWidth = (localDisplayMetrics.widthPixels - screenWidth) / 2;
		imgWidth -= 4;
		int imgHeight = imgWidth / 4 * 3;
		
		Constant.imgWidthpx=imgWidth;
		Constant.imgHeightpx=imgHeight;

		// The computed width is passed to the asset copier, and the size is also stored in
		// Constant for other screens.
		AssetUtil.copyAssetsForMe(this, strDestFolder, imgWidth);
	}
}
