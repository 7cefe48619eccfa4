/*
 * Splash screen that stores screen size, package info and wallpaper size in shared statics. It
 * loads or refreshes a saved ad object from assets, then copies the bundled wallpapers to the
 * album folder in a background task. Moving on to MainActivity needs two events: the 1.5-second
 * delay and the task's LOADING_END message. bFlag records whichever event arrives first, and the
 * second event starts MainActivity and finishes this screen. Both events run on the main thread,
 * so the flag needs no locking.
 */
package com.alleRix.NFLRace;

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

public class InitActivity extends Activity {

	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT = 1053;

	private boolean bFlag = false;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newstart);

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		App.screenWidthpx = localDisplayMetrics.widthPixels;
		App.screenHeightpx = localDisplayMetrics.heightPixels;

		final ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);

		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
				.getBackground();
		// The animation starts from a posted Runnable, so it runs after the view is attached to
		// the window.
		mImageViewBg.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});

		PackageManager pm = getPackageManager();
		String packagename = this.getPackageName();
		try {
			PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
			String version = packInfo.versionName;
			int versionCode = packInfo.versionCode;

			// Both values get a leading slash; for example, version code 12 becomes "/12".
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ADObject.filesDirPath = this.getFilesDir() + "/";
		AlbumCollection.networkBaseUrl = "http://www.wallpaper-resource.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

		InitADInfo();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOADING_END:
					// The first arrival only sets bFlag and the second launches the main screen.
					// The delayed Runnable below uses the same check, so the order of the two
					// events does not matter.
					if (InitActivity.this.bFlag)
						InitActivity.this.StartMainActivity();
					else
						InitActivity.this.bFlag = true;
					break;
				}
			}
		};

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (InitActivity.this.bFlag)
					InitActivity.this.StartMainActivity();
				else
					InitActivity.this.bFlag = true;
			}
		}, 1500);

		ATask task = new ATask();
		task.execute();

		// The wallpaper size goes into App and is also written as text to a testInfo file in the
		// album folder. Any failure is swallowed, so App keeps its defaults of 1 if the wallpaper
		// manager throws.
		try{
			WallpaperManager wm = WallpaperManager.getInstance(InitActivity.this);
			App.desiredMinimumWidth = wm.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wm.getDesiredMinimumHeight();
			String infos = "getDesiredMinimumWidth = " + wm.getDesiredMinimumWidth() + " getDesiredMinimumHeight = " + wm.getDesiredMinimumHeight();
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File f = new File(path);
			if(f.exists())
				f.delete();
			FileOutputStream os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();
		}catch(Exception e){

		}
	}

	/**
	 * Reads a comma-separated list of model substrings from assets and sets singleStatus when the
	 * device model contains any of them; for example, list "A,B" with model "XB2" matches B.
	 * Entries are not trimmed, and an empty entry matches every model.
	 */
	private void InitModel(){
		try {
			byte[] btBuffer = FileUtil.encodeStream(this.getAssets().open(App.imageobjectName+"/"+App.modeInfoName));
			String str = new String(btBuffer);
			String modelStrs[] = str.split(",");
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String model = android.os.Build.MODEL;
			for(int k = 0; k < modelStrs.length; k++){
				if(-1 != model.indexOf(modelStrs[k])){
					App.singleStatus = true;
					return;
				}
			}

			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no saved object, the bundled asset is parsed into one, stamped with the current
	 * versionName and saved. Otherwise a changed versionName sets updateStatus and saves the new
	 * version, while an unchanged one clears updateStatus and loads the saved album collection.
	 * InitModel runs afterwards even if this part fails.
	 */
	private void InitADInfo() {
		try {
			ADObject adObj = ADObject.getShareAdObject();
			if (adObj == null) {
				byte[] btBuffer = FileUtil.encodeStream(this.getAssets().open(
						App.imageobjectName + "/" + App.imageobjectName));
				MD5Util.getMd5(btBuffer);
				ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(
						btBuffer);
				adObj = DomParse.domParseXML(this,
						localByteArrayInputStream);
				adObj.pkgVersion = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			} else {
				String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				if (adObj.pkgVersion.equalsIgnoreCase(version) == false){
					adObj.updateStatus = true;
					adObj.pkgVersion = version;
					ADObject.SaveShareADObject();
				}else{
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		InitModel();
	}

	private void StartMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 将asset中的图片加载到指定SD卡目录
	 */
	private void copyAssetWallpaper() {
		// Runs on ATask's background thread. It sizes the thumbnail cells of a two-column grid and
		// copies the assets scaled to that width.
		String strDestFolder = Constant.GetDestFolder();

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);

		// 6为此gridview的spacing
		int paddingparentLR = (int) (localDisplayMetrics.widthPixels
				/ localDisplayMetrics.densityDpi * 6);
		// Everything uses integer division: width 1080 at 480 dpi gives 1080/480=2 and padding 12,
		// so the width is (1080-12)/2-4=530 and the height 530/4*3=396.
		int iWidth2 = (localDisplayMetrics.widthPixels - paddingparentLR) / 2;
		iWidth2 -= 4;
		int iHeight = iWidth2 / 4 * 3;

		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;
		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);

	}

	/**
	 * LOADING_BEGIN is sent before the copy and LOADING_END after it, both on the main thread. The
	 * handler has cases only for LOADING_END, so that is the only message that changes state.
	 */
	private class ATask extends AsyncTask {
		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(LOADING_BEGIN);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			InitActivity.this.copyAssetWallpaper();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			handler.sendEmptyMessage(LOADING_END);
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			android.os.Message msg = new android.os.Message();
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
