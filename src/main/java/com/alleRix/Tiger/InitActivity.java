/*
 * Startup splash screen that prepares global state and then opens MainActivity. onCreate records
 * screen and wallpaper sizes, version paths and storage locations. It loads or refreshes the ad
 * configuration and sets the single-version flag from the device model. It then starts a
 * 1.5-second timer and a background copy of the bundled wallpapers; both finish on the main thread
 * and share bFlag, and whichever ends second launches MainActivity and closes this screen.
 */
package com.alleRix.Tiger;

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
	
	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END  = 1052;
	public static final int UPDATE_PERCENT = 1053;
	
	private Handler handler;
	/**
	 * Stays false until the first of the timer and the copy finishes; the second one then sees
	 * true and starts MainActivity.
	 */
	private boolean bFlag = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
                
        Display localDisplay = getWindowManager().getDefaultDisplay();
    	DisplayMetrics metrics = new DisplayMetrics();
    	localDisplay.getMetrics(metrics);  
		App.screenWidthpx = metrics.widthPixels;
		App.screenHeightpx = metrics.heightPixels;
			
        ImageView mImageViewBg;
		final AnimationDrawable animationDrawable;
		
		mImageViewBg = (ImageView)findViewById(R.id.imagepgb);
		//找到动画图像的播放控件
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
		//播放动画
        mImageViewBg.post(new Runnable() {  
            @Override  
            public void run() {  
            	animationDrawable.start(); 
            }
        });  
        
        PackageManager pm = getPackageManager();  
        String packagename = getPackageName();
        try {  
        	PackageInfo packInfo = pm.getPackageInfo(packagename,0);
        	String versionName = packInfo.versionName;
        	int versionCode = packInfo.versionCode;
        	// Both values get a leading slash; version code 12, for example, becomes "/12".
        	Constant.WPPACKAGE = "/"+packagename;  
        	Constant.WPVERSION = "/"+versionCode;
        	
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }
        
        ADObject.filesDirPath = getFilesDir()+"/";
        AlbumCollection.networkBaseUrl = "http://resources.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder(); 
        
        // Runs synchronously on the main thread before the timer and the copy begin, and through
        // InitModel also sets the single-version flag.
        InitADInfo();

        /**获取Handler对象,最后由Handler处理启动事件**/
        handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// LOADING_BEGIN and UPDATE_PERCENT have no case here and are ignored.
				switch (msg.what) {
				case LOADING_END:
					if(bFlag==true){
						StartMainActivity();
					}else{
						bFlag = true;
					}
					break;
				}				
			}
        };
        
     
     // 启动页至少显示1.5秒，且拷贝完成后才进入主界面
        handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(bFlag==true){
						StartMainActivity();
					}else{
						bFlag = true;
					}
				}
			}, 1500);

        /** 检测本地壁纸信息，拷贝 **/
        new ATask().execute();

		try {
			// Any failure in this block is caught and ignored, so it cannot stop startup. The
			// block also writes both sizes as text to a testInfo file in the album folder,
			// deleting any older copy first.
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
			String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() +
					" getDesiredMinimumHeight = " +  wallpaperManager.getDesiredMinimumHeight();
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";

			File f = new File(path);
			if(f.exists()) {
				f.delete();
			}
			FileOutputStream os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();
		} catch (Exception e) {
		}
    }

	/**
	 * 根据机型判断是否为单机版
	 */
	private void InitModel()
	{
		try {
			byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName+"/"
							+ App.modeInfoName));
			// The asset holds comma-separated model names. The flag is set when Build.MODEL
			// contains any of them as a substring, and it stays unchanged if none match or the
			// asset cannot be read.
			String[]  modeArray = new String(btBuffer).split(",");
			String strModel="" ;
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			strModel = Build.MODEL;
			for(int k=0 ; k <  modeArray.length; k++){				
				// An empty entry between two commas matches every model, because indexOf of an
				// empty string is 0.
				if(-1 != strModel.indexOf(modeArray[k])){			
					App.singleStatus = true;
					return;
				}
					
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 读取本地配置信息
	 */
	private void InitADInfo()
	{
		try {
			ADObject adObj=ADObject.getShareAdObject();
			// With no shared ad object yet, the bundled XML asset is parsed, stamped with the
			// current version name, shared and saved.
			if(adObj==null)
			{
				byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName+"/"
						+ App.imageobjectName));
				String strBuffer = MD5Util.getMd5(btBuffer);
				InputStream inputStream = new ByteArrayInputStream(btBuffer);
				adObj = DomParse.domParseXML(InitActivity.this, inputStream);
				adObj.pkgVersion = this.getPackageManager()
						   .getPackageInfo(getPackageName(), 0).versionName;
				ADObject.SetShareADObject(adObj);	
				ADObject.SaveShareADObject();
			}
			else
			{
				String pkgVersion=this.getPackageManager()
						   .getPackageInfo(getPackageName(), 0).versionName;
				// A saved object from another app version is marked for update and saved again
				// with the new version; a matching version clears the flag and loads the shared
				// album collection.
				if(!adObj.pkgVersion.equalsIgnoreCase(pkgVersion))
				{
					adObj.updateStatus=true;
					adObj.pkgVersion=pkgVersion;
					ADObject.SaveShareADObject();
				}
				else
				{
					adObj.updateStatus=false;
					AlbumCollection.getShareAlbumCollection();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} 	
		// Also runs when the block above throws.
		InitModel();
	}

	/**
	 * 开启壁纸列表界面
	 */
	private void StartMainActivity()
	{
		Intent intent = new Intent(InitActivity.this, MainActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back does not return to it.
		finish();
	}

	/**
	 * 拷贝预装壁纸
	 */
	private void copyAssetWallpaper()
	{
		String  strDestFolder = Constant.GetDestFolder();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics); 
		//根据屏幕多少像素点求取densityDpi，再通过一帧 6 dip计算间隔
		int horizontalSpacing = (int) (metrics.widthPixels
				/ metrics.densityDpi * 6.0);
		// horizontalSpacing above uses integer division, so the ratio is cut before scaling: 1080
		// px at 480 dpi gives 1080/480 = 2, times 6 = 12. Then iWidth2 = (1080 - 12)/2 - 4 = 530
		// and iHeight = 530/4*3 = 132*3 = 396, a 4:3 cell for two columns.
		int iWidth2 = (metrics.widthPixels -horizontalSpacing )/2-4;
		int iHeight = iWidth2/4*3;
		Constant.imgWidthpx=iWidth2;
		Constant.imgHeightpx =iHeight;
		// Copies the bundled wallpapers into the destination folder using the cell width, on the
		// ATask worker thread.
		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
		
	}


	/**
	 *异步任务，拷贝默认图片
	 *
	 */
	private class ATask extends AsyncTask {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread after the copy, and LOADING_END is one of the two signals
			// that can start MainActivity.
			handler.sendEmptyMessage(LOADING_END);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(LOADING_BEGIN);
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			Message msg = new Message();
			msg.what = UPDATE_PERCENT;
			msg.obj = values[0];
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			// Runs off the main thread, so the splash animation keeps playing during the copy.
			copyAssetWallpaper();
	        return null;
		}
	}		
}
