/*
 * Splash screen that prepares shared state and then opens MainActivity. On create it stores screen
 * size, package path fragments, storage paths and the wallpaper manager's desired size in static
 * fields. It then loads or refreshes the shared ad object and flags single mode when the device
 * model matches an asset list. Two events must both happen before MainActivity starts: a 1.5
 * second delayed runnable, and a background asset copy whose end posts LOADING_END. Whichever
 * comes first only sets bFlag; the second starts the main screen and finishes this activity.
 */
package com.alleRix.Bugatti;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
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

import com.alleRix.util.ADObject;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.AssetUtil;
import com.alleRix.util.Constant;
import com.alleRix.util.DomParse;
import com.alleRix.util.FileUtil;
import com.alleRix.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class InitActivity extends Activity {
	
	/**
	 * Created on the main thread, so the delayed runnable and the task's messages all run there
	 * and bFlag needs no locking.
	 */
	private Handler handler;
	// the main screen starts once both the delay and the asset copy have finished
	private boolean bFlag = false;
	final public static int LOADING_BEGIN = 1051;
	final public static int LOADING_END = 1052;
	/**
	 * handleMessage acts only on LOADING_END; the other codes fall to the default case.
	 */
	final public static int UPDATE_PERCENT = 1053;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newstart);
		Display localDisplay = getWindowManager().getDefaultDisplay();
    	DisplayMetrics metrics = new DisplayMetrics();
    	localDisplay.getMetrics(metrics);
    	// Screen size in pixels as reported at startup, stored for other screens.
    	App.screenWidthpx = metrics.widthPixels;
    	App.screenHeightpx = metrics.heightPixels;
    	
		ImageView mImageViewBg = ((ImageView) findViewById(R.id.imagepgb));
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
				.getBackground();
		mImageViewBg.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
		
		PackageManager pm  = getPackageManager();
		String packagename  = getPackageName();
		
		 try {
			PackageInfo pkinfo = pm.getPackageInfo(packagename, 0);
			 String versionName = pkinfo.versionName;
			 int versionCode = pkinfo.versionCode;
			 // Both values are stored with a leading slash, e.g. version code 12 gives "/12"; if
			 // the lookup fails, the previous Constant values stay.
			 Constant.WPPACKAGE = "/"+packagename;
			 Constant.WPVERSION = "/"+versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			 e.printStackTrace();
		}
		 
		com.alleRix.util.ADObject.filesDirPath = getFilesDir()+"/";
		com.alleRix.util.AlbumCollection.networkBaseUrl = "http://www.resource-host.example/wp_hdResource/";
		com.alleRix.util.AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
		
		// Runs before the handler exists and reads assets synchronously on the main thread.
		InitADInfo();
		handler = new Handler() 
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what) 
				{
				case LOADING_END:
					if (bFlag)
					{
						StartMainActivity();
					} 
					else 
					{
						bFlag = true;
					}
					break;
				default:
					break;
					
				}
			}
		};
		
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (bFlag)
				{
					StartMainActivity();
				}
				else 
				{
					bFlag = true;
				}
				
			}
		}, 1500);
		
		
		ATask task = new ATask();
		task.execute(new Object[]{});
		
		
		
		 // Reads the desired wallpaper size into App and writes it as text to a testInfo file in
		 // the album save folder, replacing any old one. Any failure is silently ignored, and the
		 // App defaults of 1 remain if the read failed.
		 try{
			 WallpaperManager mWallManager = WallpaperManager.getInstance(this);
	    	 App.desiredMinimumWidth = mWallManager.getDesiredMinimumWidth();
	    	 App.DesiredMinimumHeight = mWallManager.getDesiredMinimumHeight();
	    	 String ssss = "getDesiredMinimumWidth = "+App.desiredMinimumWidth + " getDesiredMinimumHeight = "+App.DesiredMinimumHeight;
	    	 
	    	 String szfile = AlbumCollection.AlbumLoaclSavePath + "testInfo";
        	 File szfd = new File(szfile);
        	 if(szfd.exists())
        	 {
        		 szfd.delete();
        	 }
        	 FileOutputStream mFos;
        	 
			 mFos = new FileOutputStream(szfd);
			 try {
	         mFos.write(ssss.getBytes());
			 } finally {
	         mFos.close();
			 }
	    	 
		 }catch(Exception ex){
			 
		 }
		
		
		
	}
	
	
	private void InitModel()
	{
		try
		{
			// Reads a comma-separated list of model substrings; singleStatus is set when
			// Build.MODEL contains any entry. For example, list "X1,Y2" and model "Brand X1 Pro"
			// match on X1, and an empty entry matches every model.
			InputStream open = this.getAssets().open(App.imageobjectName+"/"+App.modeInfoName);
			byte[] bb2 = FileUtil.encodeStream(open);
			String ssss = new String(bb2);
			String sss[] = ssss.split(",");
			
			TelephonyManager myTmm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String model = Build.MODEL;
		  
			int i=0;
			for(;i<sss.length;i++)
			{
				if(-1 != model.indexOf(sss[i]))
				{
					
					App.singleStatus = true;
					break;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void InitADInfo()
	{
		
		try
		{
			// With no saved ad object, one is parsed from the bundled asset XML, stamped with the
			// current version name and saved. Otherwise a changed version name sets updateStatus
			// and saves, while an unchanged version clears it and loads the shared album
			// collection.
			ADObject adObj = ADObject.getShareAdObject();
			if(null == adObj)
			{
				InputStream open = this.getAssets().open(App.imageobjectName+"/"+App.imageobjectName);
				byte[] bb2 = FileUtil.encodeStream(open);
				MD5Util.getMd5(bb2);
				ByteArrayInputStream nb = new ByteArrayInputStream(bb2);
				bb2 = null;
				adObj = DomParse.domParseXML(this, nb);
				adObj.pkgVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			}
			else
			{
				String strSystemSetting_VersionCodeOfPkg = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;	
				if(!adObj.pkgVersion.equalsIgnoreCase(strSystemSetting_VersionCodeOfPkg))
				{
					adObj.updateStatus = true;
					adObj.pkgVersion = strSystemSetting_VersionCodeOfPkg;
					ADObject.SaveShareADObject();
				}
				else
				{
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
				
			}
			
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Runs even when loading the ad object failed, since the exceptions above are caught.
		InitModel();
		
	}
	
	private void StartMainActivity()
	{
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}
	
	
	/**
	 * Only onPostExecute matters to startup: it posts LOADING_END on the main thread once
	 * copyAssetWallpaper returns.
	 */
	private class ATask extends AsyncTask<Object, Object, Object>{

		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(LOADING_BEGIN);
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			copyAssetWallpaper();
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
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
			// Cancel Task
			super.onCancelled();

			
		}
	}

	
	private void copyAssetWallpaper()
	{
		
		String strDestFolder = Constant.GetDestFolder();
		
	    Display localDisplay = getWindowManager().getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    localDisplay.getMetrics(metrics);
	    // The integer division by densityDpi comes first. Example: 1080 px at 480 dpi gives 2,
	    // times 6.0 is 12 px of spacing; two columns then give (1080-12)/2-4 = 530 px wide and
	    // 530/4*3 = 396 px high.
	    int horizontalSpacing = (int) (metrics.widthPixels/metrics.densityDpi*6.0);
	    int iWidth2 = (metrics.widthPixels - horizontalSpacing)/2-4;
	    int iHeight = iWidth2/4*3;
	    
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;
		
		// Passes the destination folder and the computed width to AssetUtil; this runs on the
		// task's background thread.
		AssetUtil.copyAssetsForMe(InitActivity.this, strDestFolder, iWidth2);
	}
	
}
