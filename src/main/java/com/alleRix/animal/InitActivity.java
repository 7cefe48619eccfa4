/*
 * Splash screen that plays a loading animation while it records screen and package details in
 * shared static fields, loads or refreshes ad settings and turns on single mode for listed device
 * models. It also copies the bundled wallpapers to storage on a background task. MainActivity
 * starts only after both the 1.5 second delay and the copy task have finished: whichever ends
 * first sets bFlag, and the other then starts the next screen. It also writes the wallpaper
 * manager's desired minimum size into a testInfo file in the album save folder.
 */
package com.alleRix.animal;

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
	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052;
	public static final int UPDATE_PERCENT = 1053;
	private Handler handler;
	/**
	 * The delay runnable and the task's LOADING_END message both run on the main thread, so this
	 * flag is read and set without any locking.
	 */
	private boolean bFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstart);
		
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);

		// Display_width_height
		App.screenWidthpx = metrics.widthPixels;
		App.screenHeightpx = metrics.heightPixels;

		ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
		// Starting the animation is posted so that it runs after the view is attached and laid
		// out.
		mImageViewBg.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});

		// Parameters_package_used
		PackageManager pm = getPackageManager();
		String packagename = getPackageName();
		PackageInfo packInfo;
		try {
			packInfo = pm.getPackageInfo(packagename, 0);
			String versionName = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			// The values get a leading slash, so version code 12 is stored as "/12".
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// Parameters_ad_local_file_path
		ADObject.filesDirPath = getFilesDir() + "/";
		// Parameters_networkBasteUrl_and_local_file_wallpaper_save_path
		AlbumCollection.networkBaseUrl = "http://www.hdresource.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

		// This runs on the main thread before the handler exists, and it includes asset reads and
		// the InitModel check.
		InitADInfo();

		// Only LOADING_END is acted on; LOADING_BEGIN arrives and is ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msWhat = msg.what;
				switch (msWhat) {
				case LOADING_END: {
					if (bFlag == true) {
						StartMainActivity();
					} else {
						bFlag = true;
					}
				}
					break;
				default:
					break;
				}
			}
		};
		// This sets the minimum splash time: even a fast copy waits for it, and a slow copy holds
		// the screen past it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (bFlag == true) {
					StartMainActivity();
				} else {
					bFlag = true;
				}
			}
		}, 1500);

		ATask task = new ATask();
		task.execute((Object[]) null);
		
		try {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
			
			String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() + " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
			
			// Any failure while writing this file, such as a missing folder, is swallowed by the
			// empty catch so it cannot stop start-up.
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			File f = new File(path);
			if (f.exists()) {
				f.delete();
			}
			
			FileOutputStream os = new FileOutputStream(f);
			try {
				os.write(infos.getBytes());
			} finally {
				os.close();
			}
		} catch (Exception ex) {
			
		}
		
	}

	private void InitModel() {
		// Enable single mode for the device models listed in the assets
		try {
			// The asset holds comma-separated model texts. The first entry found anywhere in
			// Build.MODEL sets singleStatus and ends the search. split does not trim, so spaces or
			// line breaks around an entry become part of what is matched.
			byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.modeInfoName));
			String[] modeArray = new String(btBuffer).split(",");

			TelephonyManager systemService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String model = Build.MODEL;

			for (int k = 0; k < modeArray.length; k++) {
				if (-1 != model.indexOf(modeArray[k])) {
					App.singleStatus = true;
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On first run, when no ad object exists, it parses the bundled XML asset, stamps it with the
	 * current versionName and saves it. On later runs it sets updateStatus and saves when
	 * versionName has changed; otherwise it clears updateStatus and calls
	 * AlbumCollection.getShareAlbumCollection.
	 */
	private void InitADInfo() {
		try {
			ADObject adObj = ADObject.getShareAdObject();
			if (adObj == null) {
				// a1.c
				byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
				MD5Util.getMd5(btBuffer);
				ByteArrayInputStream encodeStream = new ByteArrayInputStream(btBuffer);
				adObj = DomParse.domParseXML(this, encodeStream);
				adObj.pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			} else {
				String curPKGVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				if (!adObj.pkgVersion.equalsIgnoreCase(curPKGVersion)) {
					adObj.updateStatus = true;
					adObj.pkgVersion = curPKGVersion;
					ADObject.SaveShareADObject();
				} else {
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// This sits outside the try, so it still runs when ad setup throws.
		InitModel();
	}

	private void StartMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * doInBackground does the asset copy off the main thread, and onPostExecute, which runs back
	 * on the main thread, sends LOADING_END to meet the splash timer.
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
		// device_info_begin
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		// This takes the whole screen inches by integer division and multiplies by 6. For 1080 px
		// at 480 dpi, 1080/480 = 2, so the spacing is 12 px, iWidth2 = (1080 - 12) / 2 - 4 = 530
		// and iHeight = 530 / 4 * 3 = 396.
		int horizontalSpacing = (int) ((metrics.widthPixels / metrics.densityDpi) * 6);
		int iWidth = metrics.widthPixels;
		int iWidth2 = (iWidth - horizontalSpacing) / 2 - 4;
		int iHeight = iWidth2 / 4 * 3;
		// reset_imgWidth_imgHeight
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;
		// The sizes are stored in Constant before the copy starts, and the copy is given the
		// computed image width.
		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
	}

}
