/*
 * Splash screen that copies display and package details into shared statics, loads or refreshes
 * the shared ADObject, and copies bundled wallpapers in a background task. Entry to MainActivity
 * waits for two events: a runnable delayed by 1.5 seconds and the LOADING_END message sent when
 * the copy task ends. Both run on the main thread through the same handler and share bFlag:
 * whichever arrives first only sets the flag, and the second one starts MainActivity.
 */
package com.alleRix.Android;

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
import java.io.InputStream;

public class InitActivity extends Activity {
	/**
	 * Set by the first of the two events, timer or copy finished; the second event sees true and
	 * starts MainActivity.
	 */
	private boolean bFlag = false;
	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT = 1053;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstart);

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		App.screenWidthpx = metrics.widthPixels;
		App.screenHeightpx = metrics.heightPixels;

		ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
				.getBackground();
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
			// The package name and versionCode are stored with a leading "/"; if the lookup fails,
			// both Constant fields keep their previous values.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		ADObject.filesDirPath = getFilesDir() + "/";

		AlbumCollection.networkBaseUrl = "http://www.wallpaper-host.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

		// Runs on the main thread before the handler exists. It reads assets synchronously, so it
		// delays the splash animation.
		InitADInfo();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOADING_BEGIN:
					break;
				case UPDATE_PERCENT:
					break;
				case LOADING_END:
					// LOADING_BEGIN and UPDATE_PERCENT fall through without doing anything; only
					// LOADING_END takes part in the handshake.
					if (bFlag) {
						StartMainActivity();
					} else {
						bFlag = true;
					}
					break;
				default:
					break;
				}
			}
		};

		// 启动页至少显示1.5秒，与资源拷贝完成两者都满足后才进入主界面
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bFlag) {
					StartMainActivity();
				} else {
					bFlag = true;
				}
			}
		}, 1500L);

		// Must come after the handler is created, because onPreExecute sends LOADING_BEGIN through
		// it.
		ATask task = new ATask();
		task.execute();

		// Stores the wallpaper manager's desired minimum size in App and writes it as text to a
		// testInfo file in the album folder, replacing any old file. Every exception is swallowed,
		// so the splash flow continues whatever happens here.
		try {
			WallpaperManager wallpaperManager = WallpaperManager
					.getInstance(this);
			App.desiredMinimumWidth = wallpaperManager
					.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager
					.getDesiredMinimumHeight();
			String infos = "getDesiredMinimumWidth = "
					+ wallpaperManager.getDesiredMinimumWidth()
					+ " getDesiredMinimumHeight = "
					+ wallpaperManager.getDesiredMinimumHeight();
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Reads a comma-separated list of model names from an asset. If Build.MODEL contains any
	 * entry, for example "ABC-1" against the list "XYZ,ABC", it sets App.singleStatus to true.
	 * Entries are not trimmed, so the spaces in "A, B" become part of the names.
	 */
	private void InitModel() {
		try {
			InputStream ist = this.getAssets().open(
					App.imageobjectName + "/" + App.modeInfoName);
			byte[] btBuffer = FileUtil.encodeStream(ist);
			String data = new String(btBuffer);
			String[] modelList = data.split(",");

			TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String model = Build.MODEL;
			for (int k = 0; k < modelList.length; k++) {
				if (-1 != model.indexOf(modelList[k])) {
					App.singleStatus = true;
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * With no shared ADObject yet, parses the bundled XML asset into one, stamps it with the
	 * current versionName and saves it. Otherwise it compares the stored version with the current
	 * one, ignoring case: if they differ, it sets updateStatus and saves the new version; if they
	 * match, it clears updateStatus and loads the shared album collection. Errors are only
	 * printed, and InitModel runs in every case.
	 */
	private void InitADInfo() {
		try {
			ADObject adObj = ADObject.getShareAdObject();
			if (null == adObj) {
				InputStream ist = this.getAssets().open(
						App.imageobjectName + "/" + App.imageobjectName);
				byte[] btBuffer = FileUtil.encodeStream(ist);
				MD5Util.getMd5(btBuffer);
				ByteArrayInputStream encodeStream = new ByteArrayInputStream(
						btBuffer);
				adObj = DomParse.domParseXML(this, encodeStream);
				adObj.pkgVersion = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();

			} else {
				String pkgversion_cur = this.getPackageManager()
						.getPackageInfo(this.getPackageName(), 0).versionName;
				if (!adObj.pkgVersion.equalsIgnoreCase(pkgversion_cur)) {
					adObj.updateStatus = true;
					adObj.pkgVersion = pkgversion_cur;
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

	/**
	 * finish removes the splash from the back stack, so pressing back in MainActivity does not
	 * return here.
	 */
	private void StartMainActivity() {
		Intent intent = new Intent(InitActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and post LOADING_BEGIN and
	 * LOADING_END; only the asset copy runs on the worker thread.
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
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		// widthPixels/densityDpi is integer division: at 1080 px and 480 dpi it gives 2, so the
		// spacing is 12.
		int horizontalSpacing = (int) (metrics.widthPixels / metrics.densityDpi * 6);
		// Continuing the example, (1080 - 12) / 2 - 4 = 530 for the thumbnail width.
		int iWidth = (metrics.widthPixels - horizontalSpacing) / 2 - 4;
		int iWidth2 = iWidth;
		int iHeight = iWidth2;
		// The height is three quarters of the width in integer steps: 530 / 4 = 132, times 3 gives
		// 396.
		iHeight = iHeight / 4 * 3;
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;

		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
	}

}
