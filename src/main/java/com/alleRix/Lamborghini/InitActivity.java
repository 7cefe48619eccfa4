/*
 * Runs the splash screen: it records the screen size, starts a looping animation, sets package,
 * version and folder values in shared static fields, and loads or refreshes the ad info and the
 * model list from assets. A background task then copies bundled wallpapers to the local folder.
 * MainActivity opens only once both the 1.5-second delay and the copy task have finished,
 * whichever comes second. It also stores the WallpaperManager desired size in App and writes it to
 * a text file.
 */
package com.alleRix.Lamborghini;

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

	private Handler handler = null;
	/**
	 * Acts as a two-party latch: the first of the delay and the task end sets it, and the second
	 * starts MainActivity. Both run on the main thread, so they cannot interleave.
	 */
	private boolean bFlag = false;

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
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
		// Starting the animation is posted so it runs after the view is attached.
		mImageViewBg.post(new Runnable() {

			@Override
			public void run() {
				animationDrawable.start();
			}
		});

		PackageManager packageManager = getPackageManager();
		String packagename = getPackageName();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(packagename, 0);
			String versionName = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			// Both values get a leading slash, for example "/" + 12 for versionCode 12.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ADObject.filesDirPath = getFilesDir() + "/";// 文件目录
		AlbumCollection.networkBaseUrl = "http://www.hdresource.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();// 本地下载目录，图片目录等
		InitADInfo();

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// LOADING_BEGIN falls to the default branch and has no effect here.
				switch (msg.what) {
				case LOADING_END:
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

		ATask aTask = new ATask();
		aTask.execute((Object[]) null);
		try {
			// Any failure here is swallowed, leaving the App sizes at their earlier values.
			WallpaperManager wpmg = WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wpmg.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wpmg.getDesiredMinimumHeight();
			String infos = "getDesiredMinimumWidth = " + wpmg.getDesiredMinimumWidth() + " getDesiredMinimumHeight = "
					+ wpmg.getDesiredMinimumHeight();
			// The info file is deleted and rewritten on each launch.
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

	private class ATask extends AsyncTask {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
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
			Message m = new Message();
			m.what = UPDATE_PERCENT;
			m.obj = values[0];
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			copyAssetWallpaper();
			return null;
		}

	}

	private void InitModel() {
		try {
			// Reads a comma-separated list of model substrings and sets singleStatus when
			// Build.MODEL contains any of them; "AB,XY" with model "XY-1" matches on XY. An empty
			// entry, as in "AB,,XY", matches every model because indexOf("") is 0.
			byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.modeInfoName));
			String modelInfo = new String(btBuffer);
			String[] models = modelInfo.split(",");
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String info = android.os.Build.MODEL ;
			for(int k = 0;k< models.length;k++)
			{
				if(-1 != info.indexOf(models[k]))
				{
					App.singleStatus = true;
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void InitADInfo() {
		try {
			ADObject adobject = ADObject.getShareAdObject();
			// With no saved ad object the XML asset is parsed, stamped with the current
			// versionName and saved.
			if (adobject == null) {
				byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
				MD5Util.getMd5(btBuffer);
				ByteArrayInputStream mis = new ByteArrayInputStream(btBuffer);
				adobject = DomParse.domParseXML(InitActivity.this, mis);
				adobject.pkgVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				ADObject.SetShareADObject(adobject);
				ADObject.SaveShareADObject();
			} else {
				String pkgVersion = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				// A version change marks updateStatus and saves the new version; the same version
				// loads the album collection instead.
				if (!adobject.pkgVersion.equalsIgnoreCase(pkgVersion)) {
					adobject.updateStatus = true;// 提示覆盖
					adobject.pkgVersion = pkgVersion;
					ADObject.SaveShareADObject();
				} else {
					adobject.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// This runs even when the ad setup above threw.
		InitModel();

	}

	private void StartMainActivity() {
		Intent intent = new Intent();
		intent.setClass(InitActivity.this, MainActivity.class);
		this.startActivity(intent);
		this.finish();
	}

	private void copyAssetWallpaper() {
		String strDestFolder = Constant.GetDestFolder();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		int screenWidth = localDisplayMetrics.widthPixels;// 屏幕分辨率宽
		// screenWidth / densityDpi is integer division: 1080 px at 480 dpi gives 2, so spacing 12,
		// iWidth2 (1080-12)/2-4 = 530, and iHeight 530/4*3 = 396.
		int spacing = (int) (6.0 * (screenWidth / localDisplayMetrics.densityDpi));
		final int iWidth2 = (screenWidth - spacing) / 2 - 4;
		final int iHeight = iWidth2 / 4 * 3;
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;

		// This runs on the AsyncTask's background thread and copies the bundled wallpapers at the
		// computed thumbnail width.
		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
	}

}
