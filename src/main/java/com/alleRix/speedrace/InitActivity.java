/*
 * Splash screen that prepares shared state and then opens MainActivity. onCreate records the
 * screen size and package version, sets album paths, and loads ad settings and the single-screen
 * model flag. It then starts a background copy of asset wallpapers and a 1.5-second timer. The
 * bFlag gate makes the switch to MainActivity wait for both. It also stores the wallpaper
 * manager's desired size in App and writes it to a testInfo file.
 */
package com.alleRix.speedrace;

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

public class InitActivity extends Activity {
	/**
	 * 开始加载
	 */
	public static final int LOADING_BEGIN = 1051;

	/**
	 * 结束加载
	 */
	public static final int LOADING_END = 1052;

	/**
	 * 更新进度
	 */
	public static final int UPDATE_PERCENT = 1053;
	/**
	 * Whichever of the timer or LOADING_END comes first sets this. The second one finds it true
	 * and opens MainActivity, so the splash lasts as long as the slower of the two.
	 */
	private boolean bFlag=false;
	/**
	 * Created on the main thread, so its messages, the delayed runnable and AsyncTask's
	 * onPostExecute all run there, and bFlag needs no lock.
	 */
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstart);
		// 获得当前实例的默认显示设备
		Display localDisplay = getWindowManager().getDefaultDisplay();
		// 新建DisplayMetrics
		DisplayMetrics localMetrics = new DisplayMetrics();
		// 获得DisplayMetrics对象的参数
		localDisplay.getMetrics(localMetrics);
		App.screenWidthpx=localMetrics.widthPixels;
		App.screenHeightpx=localMetrics.heightPixels;
		
		ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
		mImageViewBg.post(new Runnable() { // 通过post使动画在视图初始化完毕之后再开始
			@Override
			public void run() {
				animationDrawable.start(); // 动画开始
			}
		});
		
		PackageManager pm = this.getPackageManager();  
        String packagename = this.getPackageName(); 
		try {
			PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
			String versionName = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			// Stored with a leading slash, e.g. "/com.alleRix.speedrace" and "/12".
			Constant.WPPACKAGE="/"+packagename;
			Constant.WPVERSION="/"+versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		//这里是设定保存本次壁纸的路径
		ADObject.filesDirPath=getFilesDir()+"/";
		AlbumCollection.networkBaseUrl="http://www.hd-resource.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath=Constant.GetDestFolder();
		// Runs on the main thread before the copy task starts, and through InitModel it also sets
		// App.singleStatus.
		InitADInfo();  //初始化广告信息
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOADING_BEGIN:
					break;
				case LOADING_END:
					if(bFlag) {
						//跳转页面
						StartMainActivity();
					} else {
						bFlag = true;
					}
					break;
				}
			}
		};
		
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bFlag) {
					// 跳转页面
					StartMainActivity();
				} else {
					bFlag = true;
				}
			}
		}, 1500);
		
		// onPreExecute sends LOADING_BEGIN, then doInBackground runs on a worker thread.
		ATask task = new ATask();
		task.execute();
		
		//保存以下当前的壁纸参数
		try{
			// Any failure here is swallowed, including a missing folder or a write error, so
			// startup always goes on.
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			App.desiredMinimumWidth=wallpaperManager.getDesiredMinimumWidth();
			App.DesiredMinimumHeight=wallpaperManager.getDesiredMinimumHeight();
			String infos = "getDesiredMinimumWidth = "+wallpaperManager.getDesiredMinimumWidth()+
				                 " getDesiredMinimumHeight = "+wallpaperManager.getDesiredMinimumHeight();
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File f = new File(path);
			if(f.exists()){
				f.delete();
			}
			FileOutputStream os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();
		}catch(Exception e){
		}
		
	}
	
	//判断当前手机的型号是否在单屏型号列表中
	private void InitModel() {
		// The asset a1.c/modeInfo.txt holds comma-separated model fragments, and a match is a
		// substring test. The fragment "X5" matches the model "AX5 Pro", and an empty fragment
		// matches any model.
		try {
			byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName+"/"+App.modeInfoName));
			String configData = new String(btBuffer);
			String[] configData2 = configData.split(",");
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			//获取型号
			String model = android.os.Build.MODEL;
			int k=0;
			for(k=0;k<configData2.length;k++){
				if(-1!=model.indexOf(configData2[k])){
					App.singleStatus=true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	//初始化广告信息, 是否需要显示图片
	private void InitADInfo() {
		try {
			ADObject adObj = ADObject.getShareAdObject();
			// First launch, with no shared object: parse the XML asset a1.c/a1.c, stamp it with
			// the current versionName and save it. Later launches only compare versionName.
			if (null == adObj) {
				byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName+"/"+App.imageobjectName));
				MD5Util.getMd5(btBuffer);
				ByteArrayInputStream tmpStream = new ByteArrayInputStream(btBuffer);
				adObj = DomParse.domParseXML(this, tmpStream);
				adObj.pkgVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName; // 保存当前版本号
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			} else {
				// 获取当前版本号
				String pkgVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				// A changed versionName sets updateStatus and saves the new version. An unchanged
				// one clears the flag and loads the shared album collection.
				if (!adObj.pkgVersion.equalsIgnoreCase(pkgVersion)) { // 当前版本号已经改变了
					adObj.updateStatus = true;
					adObj.pkgVersion = pkgVersion;
					ADObject.SaveShareADObject();
				} else {
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Runs even when the ad setup above threw, because that exception is caught first.
		InitModel();  //初始化型号对应的关系
	}
	
	//跳转到MainActivity页面
	private void StartMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish() removes the splash, so Back from MainActivity does not return here.
		finish();
	}
	
	private void copyAssetWallpaper() {
		String strDestFolder = Constant.GetDestFolder();
		// 获得当前实例的默认显示设备
		Display localDisplay = getWindowManager().getDefaultDisplay();
		// 新建DisplayMetrics
		DisplayMetrics localMetrics = new DisplayMetrics();
		// 获得DisplayMetrics对象的参数
		localDisplay.getMetrics(localMetrics);
		// The division is on integers. On a 1080-pixel-wide 480 dpi screen, inches is 2 and iScale
		// is 12. iWidth2 is (1080-12)/2-4 = 530, and iHeight2 is 530/4*3 = 396, a 4:3 thumbnail
		// size.
		double inches = localMetrics.widthPixels / localMetrics.densityDpi;
		int iScale = (int) (inches * 6.0);
		int iWidth2 = (localMetrics.widthPixels - iScale) / 2;
		iWidth2 = iWidth2 - 4;
		int iHeight2 = iWidth2 / 4 * 3;
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight2;

		// Called from doInBackground, so the asset copy runs off the main thread and receives the
		// computed thumbnail width.
		AssetUtil.copyAssetsForMe(this, strDestFolder,iWidth2);
	}
	
	/*
	 * 异步拷贝壁纸
	 */
	private class ATask extends AsyncTask {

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
			// Sent only after copyAssetWallpaper returns. This is the copy task's half of the
			// bFlag gate.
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
