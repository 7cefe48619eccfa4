/*
 * Splash screen that prepares shared state and then opens MainActivity. onCreate records the
 * screen size, starts the loading animation, stores the package name and version code in Constant,
 * sets the file and album paths, loads or refreshes the ad object and detects single-screen
 * models. It then starts a background copy of bundled wallpapers and a 1.5 second timer;
 * MainActivity opens only after both have finished, whichever comes last. The desired wallpaper
 * size from WallpaperManager is stored in App and also written to a testInfo file.
 */
package com.sytelor.images3D;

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
import java.io.InputStream;

public class InitActivity extends Activity {

	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT = 1053;
	/**
	 * Set by whichever of the timer and the copy task finishes first; the second one then starts
	 * MainActivity. Both run on the main thread, so they never test the flag at the same time.
	 */
	private boolean bFlag = false;

	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstart);
		
		Display localDisplay = getWindowManager().getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);

		App.screenWidthpx = metrics.widthPixels;
		App.screenHeightpx = metrics.heightPixels;

		ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
				.getBackground();
		mImageViewBg.post(new Runnable() {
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

			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ADObject.filesDirPath = this.getFilesDir() + "/";
		AlbumCollection.networkBaseUrl = "http://www.images-host.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

		// Runs before the handler and task exist, so it cannot depend on them; it also calls
		// InitModel.
		this.InitADInfo();

		// the main activity starts once both the copy task and the delay below have finished
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOADING_END:
					if (bFlag) {
						StartMainActivity();
					} else {
						bFlag = true;
					}
					break;
				// LOADING_BEGIN from onPreExecute lands here and is ignored.
				default:
					break;
				}
			}
		};

		handler.postDelayed(new Runnable() {
			public void run() {
				if (bFlag) {
					StartMainActivity();
				} else {
					bFlag = true;
				}
			}
		}, 1500);
		
		// Started only after the handler is assigned, since onPreExecute and onPostExecute send
		// messages through it.
		ATask task = new ATask();
		task.execute((Object[]) null);	

		// Any failure, including the file write, is swallowed; values already assigned to App
		// stay.
		try{
			WallpaperManager wallpaperManager= WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
			String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() + " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
			
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File f = new File(path);
			if(f.exists())
				f.delete();
			
			FileOutputStream os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();
			
		}
		catch(Exception e)
		{}
	}

	// devices whose model matches an entry in the asset list use single-screen wallpapers
	private void InitModel() {
		try {
			InputStream is = getAssets().open(
					App.imageobjectName + "/" + App.modeInfoName);
			byte[] dictionary = FileUtil.encodeStream(is);
			String strContent = new String(dictionary);

			// Entries are matched as raw substrings of Build.MODEL, so with a list "A1,B2" a model
			// "B2 Pro" matches. Spaces or line breaks around commas stay part of an entry, and an
			// empty entry between commas matches every model. The flag is only ever set to true
			// here.
			String array[] = strContent.split(",");
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String model = Build.MODEL;

			for (int k = 0; k < array.length; k++) {
				if (-1 != model.indexOf((array[k]))) {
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
			// With no saved object, the bundled XML asset is parsed, stamped with the current
			// version name and saved. Otherwise updateStatus records whether the app version
			// changed since the last save, and the album collection is loaded only when it did
			// not.
			ADObject adObj = ADObject.getShareAdObject();
			if (adObj == null) {
				InputStream is = getAssets().open(
						App.imageobjectName + "/" + App.imageobjectName);
				byte[] dictionary = FileUtil.encodeStream(is);
				String md5String = MD5Util.getMd5(dictionary);
				ByteArrayInputStream bais = new ByteArrayInputStream(dictionary);
				adObj = DomParse.domParseXML(this, bais);

				String packageVName = getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;

				adObj.pkgVersion = packageVName;

				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			} else {
				String packageVName = getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
				if (!adObj.pkgVersion.equalsIgnoreCase(packageVName)) {
					adObj.updateStatus = true;
					adObj.pkgVersion = packageVName;

					ADObject.SaveShareADObject();
				} else {
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
			}

		} catch (Exception ex) {
			// Errors are only printed, and InitModel still runs afterwards.
			ex.printStackTrace();
		}

		InitModel();

		return;
	}

	private void StartMainActivity() {
		Intent intent = new Intent(InitActivity.this, MainActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack.
		finish();
	}

	private void copyAssetWallpaper() {
		String strDestFolder = Constant.GetDestFolder();

		Display localDisplay = getWindowManager().getDefaultDisplay();
		final DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		// The division by densityDpi is done in integers first, so 1080 px at 480 dpi give spacing
		// 12, thumbnail width (1080-12)/2-4 = 530 and height 530/4*3 = 396, a two-column 4:3 grid.
		int horizontalSpacing = (int) (metrics.widthPixels / metrics.densityDpi * 6.0);
		int iWidth2 = ((metrics.widthPixels - horizontalSpacing) / 2) - 4;
		int iHeight = iWidth2 / 4 * 3;

		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;

		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
	}

	private class ATask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			handler.sendEmptyMessage(LOADING_BEGIN);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs on the background thread; onPostExecute then reports completion on the main
			// thread.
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
