/*
 * Splash screen that prepares the app and then hands off to MainActivity. onCreate stores the
 * screen size and package version code in shared static fields. It then loads or refreshes the
 * advertising data from assets, checks the device model list, and starts a background task that
 * copies bundled wallpapers at a thumbnail size taken from the display. A 1500 ms delay and the
 * task's completion message both flip the same bFlag, so the main screen opens only after both
 * have happened. The wallpaper minimum size is also stored and written to a small text file.
 */
package com.alleRix.RacingMoto;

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
	// loading
	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT = 1053;

	private Handler handler;
	/**
	 * Set by whichever of the delay and LOADING_END comes first. Both run on the main thread, so
	 * no locking is needed.
	 */
	private boolean bFlag = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstart);

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		App.screenWidthpx = localDisplayMetrics.widthPixels;
		App.screenHeightpx = localDisplayMetrics.heightPixels;

		final ImageView mImageViewBg = (ImageView) this
				.findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
				.getBackground();
		mImageViewBg.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});

		PackageManager pm = this.getPackageManager();
		String packagename = this.getPackageName();
		try {
			PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
			String version = packInfo.versionName;
			int code = packInfo.versionCode;
			// The version code, not versionName, is stored here. If the package lookup fails, the
			// trace is printed and both fields are left untouched.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + code;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ADObject.filesDirPath = getFilesDir() + "/";
		AlbumCollection.networkBaseUrl = "http://www.wp-resource.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

		InitADInfo();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Only LOADING_END is acted on; the LOADING_BEGIN sent from onPreExecute falls
				// through and is ignored.
				case LOADING_END: {
					if (bFlag) {
						StartMainActivity();
					} else {
						bFlag = true;
					}
				}
					break;
				}
			}
		};

		// whichever of the delay and the asset copy finishes last starts the main screen
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bFlag)
					StartMainActivity();
				else
					bFlag = true;
			}
		}, 1500);
		@SuppressWarnings("rawtypes")
		ATask task = new ATask();
		task.execute();

		// Stores the wallpaper manager's desired minimum size in App and writes it as text to
		// testInfo in the album folder, replacing any old copy. Any failure here is silently
		// ignored.
		try {
			WallpaperManager wm = WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wm.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wm.getDesiredMinimumHeight();
			String str = "getDesiredMinimumWidth = "
					+ wm.getDesiredMinimumWidth()
					+ " getDesiredMinimumHeight = "
					+ wm.getDesiredMinimumHeight();
			String iamgeFileName = AlbumCollection.AlbumLoaclSavePath
					+ "testInfo";
			File oFile = new File(iamgeFileName);
			if (oFile.exists()) {
				oFile.delete();
			}

			FileOutputStream oos = new FileOutputStream(oFile);
			oos.write(str.getBytes());
			oos.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * Runs on ATask's background thread.
	 */
	private void copyAssetWallpaper() {
		String strDestFolder = Constant.GetDestFolder();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
		int widthPixels = localDisplayMetrics.widthPixels;
		int densityDpi = localDisplayMetrics.densityDpi;
		// Integer division comes first. At 1080 px wide and 480 dpi, 1080/480 is 2, so paddings is
		// 12. iWidth2 is (1080-12)/2-4 = 530 and iHeight is (530/4)*3 = 396, a 4:3 thumbnail size
		// saved to Constant before copying.
		int paddings = (int) ((widthPixels / densityDpi) * 6);
		int iWidth2 = (widthPixels - paddings) / 2 - 4;
		int iHeight = (iWidth2 / 4) * 3;
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;
		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
	}



	/**
	 * Raw AsyncTask with no inputs or result. It copies wallpapers in the background and signals
	 * start and end to the handler.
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

		protected void onPostExecute(Object obj) {
			handler.sendEmptyMessage(LOADING_END);
			super.onPostExecute(obj);
		}

		protected void onProgressUpdate(Object... progress) {
			Message msg = new Message();
			msg.what = UPDATE_PERCENT;
			msg.obj = progress[0];
			super.onProgressUpdate(progress);
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}



	/**
	 * Reads a comma-separated list of model names from the modeInfo asset. It sets
	 * App.singleStatus when Build.MODEL contains any entry; a read failure only prints the trace
	 * and leaves the flag as it was.
	 */
	private void InitModel() {
		try {
			InputStream is = this.getAssets().open(
					App.imageobjectName + "/" + App.modeInfoName);
			byte[] btBuffer = FileUtil.encodeStream(is);
			String strInfo = new String(btBuffer);
			String[] modelviewList = strInfo.split(",");
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String mobileModel = Build.MODEL;
			for (int k = 0; k < modelviewList.length; k++) {
				if (-1 != mobileModel.indexOf(modelviewList[k])) {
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
	 * versionName and saves it. Otherwise, when the versionName changed, it sets updateStatus and
	 * re-saves. When the version matches, it clears updateStatus and loads the shared album
	 * collection.
	 */
	private void InitADInfo() {
		try {
			ADObject myADObject = ADObject.getShareAdObject();
			if (myADObject == null) {
				InputStream is = this.getAssets().open(
						App.imageobjectName + "/" + App.imageobjectName);
				byte[] btBuffer = FileUtil.encodeStream(is);

				String strMD5 = MD5Util.getMd5(btBuffer);

				ByteArrayInputStream byteIs = new ByteArrayInputStream(btBuffer);
				myADObject = DomParse.domParseXML(this, byteIs);
				String version = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
				myADObject.pkgVersion = version;
				ADObject.SetShareADObject(myADObject);
				ADObject.SaveShareADObject();
			} else {
				String version = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;
				if (!myADObject.pkgVersion.equalsIgnoreCase(version)) {
					myADObject.updateStatus = true;
					myADObject.pkgVersion = version;
					ADObject.SaveShareADObject();

				} else {
					myADObject.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// InitModel runs even when loading the ad data failed.
		InitModel();

	}



	private void StartMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish removes the splash screen, so Back from the main screen does not return to it.
		finish();
	}

}
