/*
 * Splash screen that prepares shared state and then opens MainActivity. onCreate stores the screen
 * size in App, sets package and version path segments in Constant, loads or refreshes the ad
 * configuration, starts a background copy of bundled wallpapers, and records the wallpaper minimum
 * sizes. A 1.5-second timer and the copy task's completion both run on the main thread, and bFlag
 * gates them: whichever arrives second launches MainActivity, so the splash lasts at least 1.5
 * seconds and until copying ends.
 */
package com.alleRix.Flower;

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
	private Handler handler;
	/**
	 * The first of the timer and the copy task to finish sets this; the second sees true and
	 * starts MainActivity.
	 */
	private boolean bFlag = false;
	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT = 1053;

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
		// The animation is started from a runnable posted to the view, so it runs after onCreate
		// returns rather than during it.
		mImageViewBg.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});
		PackageManager pm = getPackageManager();
		String packagename = getPackageName();
		try {
			PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
			String versionName = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			// The leading slashes let these values be appended directly as path segments.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ADObject.filesDirPath = getFilesDir() + "/";
		// 服务器根目录
		AlbumCollection.networkBaseUrl = "http://www.hd-resource.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
		// Runs synchronously on the main thread, before the handler and task exist, and ends by
		// running InitModel.
		InitADInfo();

		handler = new Handler() {
			public void handleMessage(Message paramMessage) {
				super.handleMessage(paramMessage);
				switch (paramMessage.what) {
				case LOADING_END:
					if (bFlag)
						StartMainActivity();
					else
						InitActivity.this.bFlag = true;
				}
			}
		};

		handler.postDelayed(new Runnable() {
			public void run() {
				if (InitActivity.this.bFlag) {
					StartMainActivity();
				} else
					InitActivity.this.bFlag = true;
			}
		}, 1500);

		ATask task = new ATask();
		// A null varargs array is passed; doInBackground does not read its params.
		Object[] objs = null;
		task.execute(objs);

		String infos = "";
		try {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(this);
			// These overwrite App's default of 1. The same numbers are written as text to a
			// testInfo file in the album save folder, and any exception is dropped, leaving
			// whatever values were already set.
			App.desiredMinimumWidth = wallpaperManager
					.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager
					.getDesiredMinimumHeight();
			infos += "getDesiredMinimumWidth = "
					+ wallpaperManager.getDesiredMinimumWidth()
					+ " getDesiredMinimumHeight = "
					+ wallpaperManager.getDesiredMinimumHeight();

			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File f = new File(path);
			if (f.exists())
				f.delete();

			FileOutputStream os = new FileOutputStream(f);

			os.write(infos.getBytes());
			os.close();
		}catch (Exception ex){

		}

	}


	/**
	 * Sets App.singleStatus when the device model contains any comma-separated entry of the
	 * bundled list; e.g. list "AB1,CD2" and model "XAB12" match on AB1. Entries are not trimmed,
	 * and an empty entry between two commas matches every model because indexOf of an empty string
	 * is 0. A read error leaves the flag unchanged.
	 */
	private void InitModel() {
		try {
			byte[] btBuffer = FileUtil.encodeStream(getAssets().open(
					App.imageobjectName + "/" + App.modeInfoName));

			String[] modeArray = new String(btBuffer).split(",");
			TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String model = android.os.Build.MODEL;
			for (int k = 0; k < modeArray.length; k++) {
				if (-1 != model.indexOf(modeArray[k])) {
					App.singleStatus = true;
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}


	/**
	 * On a first run, with no shared ad object, it parses the bundled XML asset, stamps it with
	 * the current versionName and saves it. Later runs compare the saved version: a different one
	 * sets updateStatus and saves, while the same one clears updateStatus and loads the album
	 * collection. Exceptions are printed and skipped, and InitModel runs either way.
	 */
	private void InitADInfo() {
		try {

			ADObject adObj = ADObject.getShareAdObject();
			if (adObj == null) {
				byte[] btBuffer = FileUtil.encodeStream(getAssets().open(
						App.imageobjectName + "/" + App.imageobjectName));
				MD5Util.getMd5(btBuffer);
				ByteArrayInputStream is = new ByteArrayInputStream(btBuffer);
				// 文件不存在这种解析一次
				adObj = DomParse.domParseXML(this, is);
				adObj.pkgVersion = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			} else {
				String versionName = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
				// The version is compared ignoring case, so only a real change to the version name
				// counts as an update.
				if (!adObj.pkgVersion.equalsIgnoreCase(versionName)) {
					adObj.updateStatus = true;
					adObj.pkgVersion = versionName;
					ADObject.SaveShareADObject();
				} else {
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		InitModel();

	}

	private void StartMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread around the copy, which runs in
	 * doInBackground on a worker thread; the LOADING_END sent from onPostExecute feeds the launch
	 * gate in the handler.
	 */
	private class ATask extends AsyncTask<Object, Object, Object> {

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
			Message msgMessage = new Message();
			msgMessage.what = UPDATE_PERCENT;
			msgMessage.obj = values[0];
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * Works out the thumbnail cell size for a two-column grid, stores it in Constant, and passes
	 * the width to the asset copy.
	 */
	private void copyAssetWallpaper() {
		String strDestFolder = Constant.GetDestFolder();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		// 整数相除后再乘以间距系数
		double density = localDisplayMetrics.widthPixels
				/ localDisplayMetrics.densityDpi;
		int iHorizontalSpacing;
		iHorizontalSpacing = (int) (density * 6);
		// Worked example: 1080 px at 480 dpi gives density 2, spacing 12 and width (1080 - 12) / 2
		// - 4 = 530.
		int iWidth2 = (localDisplayMetrics.widthPixels - iHorizontalSpacing)
				/ 2 - 4;
		// Dividing by 4 before multiplying truncates first, so 530 gives 132 * 3 = 396, a multiple
		// of 3 that can fall up to 3 px short of three quarters.
		int iHeight = iWidth2 / 4 * 3;
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;

		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
	}
}
