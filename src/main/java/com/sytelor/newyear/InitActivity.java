/*
 * Start-up screen that records screen and wallpaper sizes, sets shared paths and package data, and
 * loads or refreshes the saved ad settings. It also copies bundled wallpapers to local storage on
 * a background task. The main screen opens only after both a 1.5 second minimum delay and the copy
 * task have finished. Whichever finishes first sets bFlag, and the second one to arrive starts
 * MainActivity. Both signals run on the main thread through the same Handler, so the flag is never
 * touched concurrently.
 */
package com.sytelor.newyear;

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

/**
 * 程序开始时包含广告页 初始化配置界面
 *
 *
 */
public class InitActivity extends Activity {
	private Handler handler;
	
	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT = 1053;
	
	private boolean bFlag = false; // 判断加载广告页的线程是否结束
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
        
        Display localDisplay = this.getWindowManager().
		        getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		App.screenWidthpx = metrics.widthPixels;
		App.screenHeightpx = metrics.heightPixels;
		
		ImageView mImageViewBg = (ImageView)findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
		mImageViewBg.post(new Runnable()
		{
		    @Override
		    public void run()
		    {
		        animationDrawable.start();
		    }
		});
		
    	PackageManager pm = this.getPackageManager(); 
        String packagename = this.getPackageName(); 
        try {
          	PackageInfo packInfo = pm.getPackageInfo(packagename,0); 
          	String versionName = packInfo.versionName;
          	int versionCode = packInfo.versionCode;
          	// Package name and version code are stored with a leading slash, e.g. package a.b with
          	// code 12 gives /a.b and /12.
          	Constant.WPPACKAGE = "/" + packagename;
          	Constant.WPVERSION = "/" + versionCode;
        }catch(PackageManager.NameNotFoundException e){ 
        	e.printStackTrace(); 
        } 
        
	    ADObject.filesDirPath = getFilesDir() + "/";
	    AlbumCollection.networkBaseUrl = "http://www.hdresource.example/wp_hdResource/";
	    AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
	    
	    InitADInfo();
        
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOADING_END:
					if(bFlag){
						StartMainActivity();
					}else{
						bFlag = true;
					}
						break;
				default:
					break;
				}
			}
		};
		
		// 最短显示时间，与资源拷贝任务都完成后才进入主界面
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(bFlag){
					StartMainActivity();
				}else{
					bFlag = true;
				}
			}
		}, 1500);
		ATask task = new ATask();
		task.execute(null);
		
		// Writes the desired wallpaper size as text to a testInfo file in the album save folder,
		// replacing any older copy. Any failure here, including being unable to write the file, is
		// ignored.
		try{
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
			
			String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() + " " +
					"getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File f = new File(path);
			if(f.exists()){
				f.delete();
			}
			FileOutputStream os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();
		}catch (Exception ex){
		}
	}
    
	/**
	 * Reads a comma-separated list of device models from assets and sets singleStatus when any
	 * entry occurs as a substring of Build.MODEL. A read error leaves the flag unchanged. An empty
	 * entry, e.g. from two commas in a row, matches every model.
	 */
	private void InitModel(){
		try {
			byte[] btBuffer = FileUtil.encodeStream(getAssets().open(
					App.imageobjectName + "/" + App.modeInfoName));
			String mode = new String(btBuffer);
			String[] modeArray = mode.split(",");
			TelephonyManager systemService = (TelephonyManager) getSystemService("phone");
			String model = Build.MODEL;
			for (int k = 0; k < modeArray.length; k++) {
				if (-1 != model.indexOf(modeArray[k])) {
					App.singleStatus = true;
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}
	
	/**
	 * With no saved ADObject, parses the bundled XML asset into one, stamps it with the app's
	 * version name and saves it. Otherwise it compares the saved version name with the current
	 * one, ignoring case: on a change it sets updateStatus, stores the new version and saves; if
	 * they match it clears updateStatus. Any exception is printed, and InitModel still runs
	 * afterwards.
	 */
	private void InitADInfo(){
		/**
		 * 动态壁纸需要设置的信息  第一次进入时读取a1.c里面的信息，以后只读保存的数据(或者项升级跳转时后重新保存下)
		 */
		try{
			ADObject adObj = ADObject.getShareAdObject();
			
			if(adObj == null){
				
				byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
				String md5Value = MD5Util.getMd5(btBuffer);
				
				ByteArrayInputStream encodeStream = new ByteArrayInputStream(btBuffer);
				adObj = DomParse.domParseXML(InitActivity.this ,  encodeStream);
				adObj.pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			}else{
				String curPkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				if(adObj.pkgVersion.equalsIgnoreCase(curPkgVersion) == false){
					adObj.updateStatus = true;
					adObj.pkgVersion = curPkgVersion;
					ADObject.SaveShareADObject();
				}else{
					adObj.updateStatus = false;
					//对分类信息初始化
					AlbumCollection allsvr = AlbumCollection.getShareAlbumCollection();
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		InitModel();
	}
    
    /**
     * 启动主界面
     */
    private void StartMainActivity(){
    	Intent intent = new Intent(InitActivity.this, MainActivity.class);
        startActivity(intent);
        // finish removes the start screen so Back does not return to it.
        finish();
    }
    
    private void copyAssetWallpaper(){
    	String strDestFolder = Constant.GetDestFolder();
		Display localDisplay = this.getWindowManager().getDefaultDisplay();
    	DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		
		// Integer division truncates before the multiply, e.g. 1080 / 480 = 2, times 6 gives 12 px
		// of spacing. Then (1080 - 12) / 2 - 4 = 530 wide, and 530 / 4 * 3 = 396 high, since 530 /
		// 4 truncates to 132.
		int horizontalSpacing = (int) (metrics.widthPixels / metrics.densityDpi * 6);
		int iWidth = metrics.widthPixels - horizontalSpacing;
		int iWidth2 = iWidth/2;
		iWidth2 -=  4;
		int iHeight = iWidth2/4 * 3;
		
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;
    	// Runs on the background thread from doInBackground and passes the computed thumbnail
    	// width to the asset copy.
    	AssetUtil.copyAssetsForMe(this, strDestFolder,iWidth2);
    }
    
    private class ATask extends AsyncTask<Object,Object,Object>{

		@Override
		protected void onPreExecute() {
			
			// The handler acts only on LOADING_END, so this message falls through to the default
			// branch.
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

			super.onCancelled();
		}
    	
    }
    
}
