/*
 * A splash screen that records screen and package details in shared static fields, loads or
 * refreshes the ad configuration, and then opens MainActivity. It waits for two events: a
 * 1.5-second timer and a background task that copies bundled wallpapers. bFlag works as a
 * two-party latch on the main thread: the first event sets it and the second starts MainActivity.
 * It also writes the WallpaperManager's desired minimum sizes to a file in the album folder.
 */
package com.alleRix.Father;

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

	/**
	 * Assigned in onCreate before ATask starts, because onPreExecute and onPostExecute send
	 * messages through it.
	 */
	private Handler handler;

	/**
	 * Stays false until the first of the two events arrives; the second event sees it true and
	 * moves on.
	 */
	private boolean bFlag = false;

	/**
	 * Only LOADING_END has a case in the handler, so LOADING_BEGIN messages have no effect.
	 */
	public static final int LOADING_BEGIN 	= 0x41B;

	public static final int LOADING_END 	= 0x41C;

	public static final int UPDATE_PERCENT	= 0x41D;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newstart);

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		App.screenWidthpx = metrics.widthPixels;
		App.screenHeightpx = metrics.heightPixels;

		ImageView mImageViewBg = (ImageView)findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable)mImageViewBg.getBackground();
		// Started through post so the animation begins once the view is attached to a window.
		mImageViewBg.post(new Runnable(){

			public void run() {
				animationDrawable.start();
			}
		});

		PackageManager pm = this.getPackageManager();
		PackageInfo packInfo;
		String packagename = this.getPackageName();//你要查询的程序的包名
		try {
			packInfo = pm.getPackageInfo(packagename, 0);
			String versionName = packInfo.versionName;
			int versionCode = packInfo.versionCode;
			// Both values get a leading slash, for example version code 12 becomes "/12"; if the
			// lookup fails they stay as they were.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		ADObject.filesDirPath = this.getFilesDir() + "/";

		AlbumCollection.networkBaseUrl=  "http://www.hd-resources.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

		// Runs synchronously on the main thread, before the timer and the background task start.
		InitADInfo();

		// The no-argument Handler binds to the current thread's Looper, which is the main thread
		// here.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msgPrg) {
				super.handleMessage(msgPrg);
				switch(msgPrg.what)
				{

					case LOADING_END:
					{
						if(bFlag)
						{
							StartMainActivity();
						}
						else
						{
							bFlag = true;
						}
					}
					break;
				}
			}
		};

		// The timer and the handler both run on the main thread, so bFlag is never read and
		// written at the same time.
		handler.postDelayed(new Runnable() {

			public void run() {

				if(bFlag)
				{
					StartMainActivity();
				}
				else
				{
					bFlag = true;
				}

			}
		}, 1500);

		// Started after handler is assigned, because onPreExecute uses it right away.
		new ATask().execute();

		try {

			WallpaperManager wallpaperManager =WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();

			String infos ="getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() + "" +
					" getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();

			// Deletes any old testInfo file and writes the size string again; any failure here is
			// swallowed by the empty catch.
			String path =AlbumCollection.AlbumLoaclSavePath+"testInfo";
			File f=new  File(path);
			if(f.exists()){

				f.delete();
			}
			FileOutputStream os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();


		}catch (Exception e){}


	}

	/**
	 * Reads comma-separated model names from a bundled asset and sets App.singleStatus when
	 * Build.MODEL contains any of them. For example, the entry ABC matches model ABC-100.
	 */
	private void InitModel(){

		try {

			byte[] btBuffer = FileUtil.encodeStream(this.getAssets().open(
					App.imageobjectName+"/"+App.modeInfoName));

			// Decodes the bytes with the platform default charset.
			String buffer = new String(btBuffer);

			String modelStr[] = buffer.split(",");

			TelephonyManager systemService = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			//获得手机型号
			String model = Build.MODEL;
			for (int k=0;k<modelStr.length;k++){



				// indexOf is a substring test, so a partial name also matches, and the loop stops
				// at the first hit.
				if (-1 != model.indexOf(modelStr[k])){

					App.singleStatus = true;
					break;
				}
			}

		}catch (Exception ex){

			ex.printStackTrace();
		}
	}
	/**
	 * On first run it parses the bundled XML asset into an ADObject, stamps it with the app's
	 * versionName and saves it. On later runs it compares the saved version with the current one:
	 * if they differ it sets updateStatus and saves the new version, and if they match it clears
	 * updateStatus and loads the album collection.
	 */
	private void InitADInfo()
	{
		try {



			ADObject adObj = ADObject.getShareAdObject();
			if(adObj==null){

				byte[] btBuffer = FileUtil.encodeStream(this.getAssets().open(
						App.imageobjectName +"/"+ App.imageobjectName));
				MD5Util.getMd5(btBuffer);
				ByteArrayInputStream encodeStream = new ByteArrayInputStream(btBuffer);
				adObj = DomParse.domParseXML(this, encodeStream);
				adObj.pkgVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();

			}else{
				String currentPkgVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				// The comparison ignores case, so versions that differ only in letter case count
				// as equal.
				if(!adObj.pkgVersion.equalsIgnoreCase(currentPkgVersion)){
					adObj.updateStatus = true;
					adObj.pkgVersion = currentPkgVersion;
					ADObject.SaveShareADObject();
				}else{
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
			}



		}catch (Exception ex){
			ex.printStackTrace();
		}

		// Runs outside the try, so model detection happens even when loading the ad data fails.
		InitModel();
	}


	private void StartMainActivity() {
		Intent intent = new Intent(InitActivity.this, MainActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back does not return to it.
		finish();
	}


	/**
	 * Runs on the AsyncTask worker thread and sets the thumbnail size before copying the bundled
	 * wallpapers at that width.
	 */
	private void copyAssetWallpaper() {

		String strDestFolder = Constant.GetDestFolder();

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		localDisplay.getMetrics(localDisplayMetrics);

		// widthPixels/densityDpi is integer division before the 6.0 multiply. For example,
		// 1080/480 gives 2, times 6.0 gives 12, so iWidth = (1080-12)/2-4 = 530 and iHeight =
		// (530/4)*3 = 396.
		int horizontalSpacing = (int)(localDisplayMetrics.widthPixels/localDisplayMetrics.densityDpi*6.0);
		int iWidth 		= (localDisplayMetrics.widthPixels - horizontalSpacing)/2 -4 ;
		int iHeight 	= ( iWidth / 4 ) * 3;

		Constant.imgWidthpx = iWidth;
		Constant.imgHeightpx = iHeight;
		AssetUtil.copyAssetsForMe(InitActivity.this,strDestFolder,iWidth);
	}


	/**
	 * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
	 * LOADING_END message reaches the latch only after the copy has finished.
	 */
	private class ATask extends AsyncTask<Object, Object, Object>{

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

			// Sends the task's half of the two-event latch.
			handler.sendEmptyMessage(LOADING_END);


			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {

			Message msgPrg = new Message();
			msgPrg.what = UPDATE_PERCENT;
			msgPrg.obj = values[0];

			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
