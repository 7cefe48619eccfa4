/*
 * Start-up screen that shows a loading animation while it records screen size and package details,
 * loads or refreshes saved ad settings and copies bundled wallpapers in the background. It moves
 * on to the main screen only after both a 1.5 second delay and the background copy have finished.
 * One shared flag on the main thread acts as a two-step gate for this. It also writes the
 * wallpaper manager's desired size to a small text file in the album folder.
 */
package com.alleRix.Raindrop;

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

	public final static int LOADING_BEGIN = 1051;
	public final static int LOADING_END = 1052;
	public final static int UPDATE_PERCENT = 1053;
	
	private Handler handler;
	private boolean bFlag=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstart);
		
		Display localDisplay=InitActivity.this.getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics=new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		App.screenWidthpx = localDisplayMetrics.widthPixels;
		App.screenHeightpx = localDisplayMetrics.heightPixels;
		
		ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
				.getBackground();
		
		// Starting is posted to the view's queue, so it runs after onCreate has returned.
		mImageViewBg.post(new Runnable() {
			public void run() {
				animationDrawable.start();
			}
		});
		
		// 得到应该程序包名称
		PackageManager mMPackageManager = this.getPackageManager();
		String packagename = getPackageName();
		PackageInfo packInfo = null;
		String versionName = null;
		int versionCode = 0;
		try {
			packInfo = mMPackageManager.getPackageInfo(packagename, 0);
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
			// Both values get a leading slash, for example "/42" for version code 42, and are left
			// unchanged if the package lookup fails.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		} catch (PackageManager.NameNotFoundException e3) {
			e3.printStackTrace();
		}

		ADObject.filesDirPath = getFilesDir() + "/";
		AlbumCollection.networkBaseUrl = "http://www.wp-resource.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

		InitADInfo();
		
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOADING_BEGIN:
					
					break;
				case LOADING_END:
					// The first of the two events to arrive only sets bFlag, and the second opens
					// the main screen. If the copy ends at 800 ms, this branch sets the flag and
					// the 1500 ms runnable starts MainActivity. If the copy ends at 3 s, the
					// runnable has already set the flag and this branch starts it.
					if (bFlag) {
						StartMainActivity();
					} else {
						bFlag = true;
					}
					break;
				case UPDATE_PERCENT:
					
					break;
				default:
					break;
				}
			}
		};
		
		// Runs through the same main-thread handler as the messages, so the flag is checked and
		// set on one thread only.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (bFlag) {
					StartMainActivity();
				} else {
					bFlag = true;
				}
			}
		}, 1500);
		
		ATask TaskCls = new ATask();
		Object[] xx = null;
		TaskCls.execute(xx);
		
		// Failures here are swallowed. The App size fields then keep their defaults and the info
		// file may not be written; otherwise any earlier testInfo file is replaced with the
		// current values.
		try {
			WallpaperManager wm = WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wm.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wm.getDesiredMinimumHeight();
			
			String infos = "getDesiredMinimumWidth = "
					+ wm.getDesiredMinimumWidth()
					+ " getDesiredMinimumHeight = "
					+ wm.getDesiredMinimumHeight();
			
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File newFile = new File(path);
			if (newFile.exists()) {
				newFile.delete();
			}
			
			FileOutputStream fos = new FileOutputStream(newFile);
			fos.write(infos.getBytes());
			fos.close();
		} catch (Exception e) {
		}
		
	}
	
	private void InitModel () {
		try {
			byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.modeInfoName));
			
			String signufo = new String(btBuffer);
			
			String[] modeArray = signufo.split(",");
			
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
			String model = android.os.Build.MODEL;
			
			for (int k=0; k<modeArray.length; k++) {
				// A model matches when it contains any comma-separated entry as a substring, so
				// "X1" matches "X10". Entries are not trimmed, and the first match sets the flag
				// and ends the loop.
				if (-1 != model.indexOf(modeArray[k])) {
					App.singleStatus = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void InitADInfo() {
		try {
			ADObject obj = ADObject.getShareAdObject();
			// With no saved object, the bundled XML asset is parsed, stamped with the current
			// versionName and saved. Otherwise the saved version is compared ignoring case. A
			// change sets updateStatus and saves the new version, while a match clears
			// updateStatus and loads the saved album collection.
			if (obj == null) {
				byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
				MD5Util.getMd5(btBuffer);
				ByteArrayInputStream inputStream = new ByteArrayInputStream(btBuffer);
				obj = DomParse.domParseXML(this, inputStream);
				PackageManager manager = getPackageManager();
				PackageInfo mInfo = manager.getPackageInfo(getPackageName(), 0);
				obj.pkgVersion = mInfo.versionName;
				ADObject.SetShareADObject(obj);
				ADObject.SaveShareADObject();
			} else {
				PackageManager manager = getPackageManager();
				PackageInfo mInfo = manager.getPackageInfo(getPackageName(), 0);
				String versionStatus = mInfo.versionName;
				if (!obj.pkgVersion.equalsIgnoreCase(versionStatus)) {
					obj.updateStatus = true;
					obj.pkgVersion = versionStatus;
					ADObject.SaveShareADObject();
				} else {
					obj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs even when the ad setup above throws.
		InitModel();
	}
	
	private void StartMainActivity() {
		Intent intent=new Intent(InitActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void copyAssetWallpaper () {
		String strDestFolder = Constant.GetDestFolder();

		Display localDisplay = InitActivity.this.getWindowManager()
				.getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		int densityx = localDisplayMetrics.densityDpi;
		int width = localDisplayMetrics.widthPixels;
		// The width is divided by the density as integers before the multiply, so 1080 px at 480
		// dpi gives 2 and then 12. The tile width is then (1080 - 12) / 2 - 4 = 530 and the height
		// (530 / 4) * 3 = 396.
		int bgwidth = (int) ((width / densityx) * 6.0);
		int iWidth2 = ((localDisplayMetrics.widthPixels - bgwidth) / 2) - 4;
		int iHeight = (iWidth2 / 4) * 3;

		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;

		AssetUtil.copyAssetsForMe(InitActivity.this, strDestFolder, iWidth2);
	}
	
	private class ATask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(LOADING_BEGIN);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs on a worker thread; onPostExecute then sends LOADING_END on the main thread to
			// drive the gate in onCreate.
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
			msg.obj = (Object) values[0];
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
	}
}
