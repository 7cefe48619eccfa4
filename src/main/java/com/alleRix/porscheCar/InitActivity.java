/*
 * Splash screen that records screen size and package data in shared statics, loads or refreshes ad
 * information, checks the device model against a list from the assets, and copies wallpapers from
 * the assets on a background task. It moves on to MainActivity only after both the 1.5-second
 * delay and the copy task have finished, using bFlag as a two-party gate. It also stores
 * WallpaperManager's desired wallpaper size in App and writes it to a testInfo file.
 */
package com.alleRix.porscheCar;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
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
	 * Set by whichever of the delayed runnable or LOADING_END arrives first; the second arrival
	 * starts MainActivity. Both run on the main thread, so no locking is needed.
	 */
	private boolean bFlag = false;
	private Handler handler;

	// handler msg value
	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT =1053;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.newstart);

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		App.screenWidthpx = metrics.widthPixels;
		App.screenHeightpx = metrics.heightPixels;
		
		ImageView mImageViewBg = (ImageView)findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable)mImageViewBg.getBackground();
		
		mImageViewBg.post(new Runnable(){

			@Override
			public void run() {
				animationDrawable.start();
			}
		});
		PackageManager pm = getPackageManager();
		String packagename = this.getPackageName();
		try {
			PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
			String versionName = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			
			// Both values get a leading slash, e.g. package "p.q" gives "/p.q" and versionCode 7
			// gives "/7".
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		ADObject.filesDirPath = this.getFilesDir() + "/";
		AlbumCollection.networkBaseUrl = "http://www.hd-resource.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
		
		// Runs synchronously on the main thread before the handler exists and reads assets, so its
		// cost delays the first frame.
		InitADInfo();
        
		// The handler must exist before ATask runs, because onPreExecute sends a message through
		// it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOADING_END:
					if(bFlag == true){
						StartMainActivity();
					}else{
						bFlag = true;
					}
					break;
				}
			}
		};
		
        // Sets a minimum splash time of 1500 ms even when the copy finishes sooner.
        handler.postDelayed(new Runnable() {
			public void run() {
				if(bFlag == true){
					StartMainActivity();
				}else{
					bFlag = true;
				}
			}
		}, 1500);
        
        new ATask().execute((Object[]) null);
        //获取壁纸图片的宽高，保存于值文件中
        try{
	        // Failures here are swallowed, so the App sizes keep their defaults of 1 if
	        // WallpaperManager cannot be read.
	        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
	        App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
	        App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
	        
	        String infos = "getDesiredMinimumWidth = "+wallpaperManager.getDesiredMinimumWidth()+" getDesiredMinimumHeight = "+wallpaperManager.getDesiredMinimumHeight();
			String path=AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File f = new File(path);
			// Deletes any earlier testInfo so the file holds only the latest sizes.
			if(f.exists()){
				f.delete();
			}
			FileOutputStream os = null;
			os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();
        }catch(Exception e){
        
        }
	}
	
	//初始化是否单屏支持机型
	private void InitModel(){
		try{
    		byte[] btBuffer = FileUtil.encodeStream(this.getAssets().open(App.imageobjectName+"/"+App.modeInfoName));  
    		//判断是否是单屏幕分辨率机型
    		String modeInfos = new String(btBuffer);
    		// The asset holds a comma-separated list of model substrings.
    		String[] infos = modeInfos.split(",");
    		TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    		
    		String modString = android.os.Build.MODEL;
    		for(int k = 0;k < infos.length;k++){
    			// Any entry found inside Build.MODEL marks the device single-screen; e.g. entries
    			// "X1,Y2" and model "X1 Pro" give true.
    			if(-1 != modString.indexOf(infos[k])){
    				App.singleStatus = true;
    				break;
    			}
    		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}
	/**
	 * With no shared ad object, it parses one from the bundled asset, stamps the installed
	 * versionName on it and saves it. Otherwise a versionName mismatch flags an update and saves,
	 * while a match loads the album collection. InitModel runs after the catch, so it runs even
	 * when this fails.
	 */
	private void InitADInfo(){
		try{
			ADObject adObj = ADObject.getShareAdObject();
			if(null == adObj){
	    		byte[] btBuffer = FileUtil.encodeStream(this.getAssets().open(App.imageobjectName+"/"+App.imageobjectName));
	    		MD5Util.getMd5(btBuffer);
	    		InputStream input = new ByteArrayInputStream(btBuffer);
	    		adObj = DomParse.domParseXML(this,input);
	    		adObj.pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    		ADObject.SetShareADObject(adObj);
	    		ADObject.SaveShareADObject();
			}else {
				String pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				//判断pkgVersion是否需要更新
				if(!adObj.pkgVersion.equalsIgnoreCase(pkgVersion)){
					adObj.updateStatus = true;
					adObj.pkgVersion = pkgVersion;
					ADObject.SaveShareADObject();
				}else {
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
	    	}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		InitModel();
	}
	
	private void StartMainActivity() {
		Intent intent = new Intent(InitActivity.this, MainActivity.class);
		startActivity(intent);
		// finish removes the splash so Back from MainActivity does not return here.
		finish();
	}

	private void copyAssetWallpaper(){
		String strDestFolder = Constant.GetDestFolder();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		
		// The division is integer math before the multiply, e.g. 1080 px at 480 dpi gives 1080/480
		// = 2, then 12 px.
		double offsetInches = (metrics.widthPixels / metrics.densityDpi ) * 6 ; 
		int offsetPixels = (int)offsetInches;
		
		// Continuing the example: (1080 - 12)/2 - 4 = 530 px wide, then 530/4*3 = 132*3 = 396 px
		// high.
		int iWidth2 = (metrics.widthPixels - offsetPixels)/2 - 4; 
		int iHeight = iWidth2/4 * 3;
		
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;
		// Runs on the background thread through doInBackground.
		AssetUtil.copyAssetsForMe(this,strDestFolder,iWidth2);
	}
	
	private class ATask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			// onPreExecute and onPostExecute run on the main thread, so the handler sees these
			// messages in order.
			handler.sendEmptyMessage(LOADING_BEGIN);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			copyAssetWallpaper();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Takes part in the bFlag gate as the second signal next to the delayed runnable.
			handler.sendEmptyMessage(LOADING_END);
			super.onPostExecute(result);
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			Message msgActivation = new Message();
			msgActivation.what = UPDATE_PERCENT;
			msgActivation.obj = values[0];
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
