/*
 * Splash screen that prepares shared state before it opens the main screen. onCreate records the
 * screen size, starts a frame animation and publishes the package name and version code as path
 * segments. It also loads or refreshes the stored ad object, checks the device model against a
 * bundled list and reads the wallpaper manager's preferred size. A background task copies bundled
 * wallpapers as screen-sized thumbnails while a 1.5-second timer runs, and whichever of the two
 * ends second opens the main screen.
 */
package com.alleRix.Midnight;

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
	
	private Handler handler;
	
	/**
	 * Works as a two-party latch: the first of the timer and the task's end sets it, and the
	 * second launches MainActivity. Both run on the main thread, so no locking is needed.
	 */
	private boolean bFlag = false;
	
	public static final int LOADING_BEGIN = 1051;
	public static final int LOADING_END = 1052; 
	public static final int UPDATE_PERCENT = 1053;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstart);

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
        App.screenWidthpx = localDisplayMetrics.widthPixels;
        App.screenHeightpx = localDisplayMetrics.heightPixels;
		
		final ImageView mImageViewBg = (ImageView) this.findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
		// Posted to the view so that start runs after onCreate returns.
		mImageViewBg.post(new Runnable() {
			@Override
			public void run() {
				animationDrawable.start();
			}
		});

		PackageManager pm = this.getPackageManager();
		String packagename = this.getPackageName();
		int versionCode = 1;
		String versionName = "1.0";
		try {
			PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
			// These are set only when the package info is found; otherwise they keep the values
			// Constant already held.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		ADObject.filesDirPath = this.getFilesDir() + "/";
		AlbumCollection.networkBaseUrl = "http://www.wallpaperres.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
		// Runs before the handler and the task exist and also runs InitModel, so App.singleStatus
		// is settled before the main screen can open.
		this.InitADInfo();
		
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
				}
			}
		};

		// Keeps the splash visible for at least 1500 ms even when copying finishes sooner.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (bFlag) {
					StartMainActivity();
				} else {
					bFlag = true;
				}
			}
		}, 1500);

		// Started only after handler is assigned, because onPreExecute and onPostExecute send
		// messages through it.
		new ATask().execute();
		
		// The preferred sizes are stored in App before the testInfo file is written, replacing any
		// earlier file. A failure while writing therefore still leaves those sizes set, and every
		// exception here is ignored.
		try {
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(InitActivity.this);
			App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
		    String testString = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth()  + " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
            String strLoaclFile = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File mAdImageLocalFile = new File(strLoaclFile);
            if(mAdImageLocalFile.exists()){
            	mAdImageLocalFile.delete();
            }
            FileOutputStream fos = new FileOutputStream(mAdImageLocalFile);
            fos.write(testString.getBytes());
            fos.close();
            
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Reads a comma-separated list from the assets and sets App.singleStatus to true when
	 * Build.MODEL contains any entry; for example, the list "X1,Y2" with model "AB-Y2" matches the
	 * second entry. It never sets the flag back to false, and a read failure leaves it unchanged.
	 */
	private void InitModel() {
		try {
			byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.modeInfoName));
			String modeContent = new String(btBuffer);
			String[] modeArray = modeContent.split(",");
			
			TelephonyManager tManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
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
	 * Without a saved ad object, parses the bundled asset into a new one, stamps it with the
	 * current versionName and saves it. For a saved object, a versionName that differs (ignoring
	 * case) sets updateStatus to true and saves the new version. An equal one sets updateStatus to
	 * false and requests the shared album collection. InitModel runs afterwards even when this
	 * part throws.
	 */
	private void InitADInfo() {
		try {
			ADObject adObj = ADObject.getShareAdObject();
			if (null == adObj) {
				byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
				String strMd5 = MD5Util.getMd5(btBuffer);
				ByteArrayInputStream mByteArrayInputStream = new ByteArrayInputStream(btBuffer);
				adObj = DomParse.domParseXML(this, mByteArrayInputStream);
				PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String versionName = packInfo.versionName;
				adObj.pkgVersion = versionName;
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			} else {
				PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String versionName = packInfo.versionName;
				String mAdPkgVersion = adObj.pkgVersion;
				if (!mAdPkgVersion.equalsIgnoreCase(versionName)) {
					adObj.updateStatus = true;
					adObj.pkgVersion = versionName;
					ADObject.SaveShareADObject();
				} else {
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();// 先初始化一下
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// init model
		this.InitModel();
		
	}
	
	private void StartMainActivity() {
		Intent intent = new Intent(InitActivity.this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}
	
	private void copyAssetWallpaper() {
		String strDestFolder = Constant.GetDestFolder();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);
	
		// Integer division runs before the multiply. For a screen 1080 px wide at 480 dpi,
		// 1080/480 is 2, and times 6.0 that gives a spacing of 12. The cell is then (1080-12)/2-4
		// = 530 wide and 530/4*3 = 396 high.
		int horizontalSpacing = (int) (localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi * 6.0);
		int iWidth2 = (localDisplayMetrics.widthPixels - horizontalSpacing) / 2 - 4;
		int iHeight2 = iWidth2 / 4 * 3;
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight2;
		
	    AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
	}
	
	/**
	 * The handler ignores LOADING_BEGIN from onPreExecute; only LOADING_END from onPostExecute
	 * counts toward the latch, after the asset copy has finished on the worker thread.
	 */
	private class ATask extends AsyncTask {

		protected void onPreExecute() {
			handler.sendEmptyMessage(LOADING_BEGIN);
			super.onPreExecute();
		}

		protected Object doInBackground(Object... arg0) {
			copyAssetWallpaper();
			return null;
		}

		protected void onPostExecute(Object result) {
			handler.sendEmptyMessage(LOADING_END);
			super.onPostExecute(result);
		}

		protected void onProgressUpdate(Object... values) {
			Message msg = new Message();
			msg.what = UPDATE_PERCENT;
			msg.obj = values[0];
			super.onProgressUpdate(values);
		}

		protected void onCancelled() {
			super.onCancelled();
		}

	}
	
}
