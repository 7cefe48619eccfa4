/*
 * Holds process-wide state: a static reference to the Application instance, set in onCreate, plus
 * screen and wallpaper sizes and a device flag that InitActivity writes. It also offers static
 * toast and log helpers and builds the intents that start the two crop screens. showToast uses the
 * stored instance as its context, so it depends on onCreate having run first.
 */
package com.alleRix.Android;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Android.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	private static App mInstance;
	private ArrayList<String> mData;
	/**
	 * Stay 0 until InitActivity.onCreate copies the display metrics into them.
	 */
	public static int screenWidthpx = 0;
	public static int screenHeightpx = 0;
	/**
	 * Set to true by InitActivity.InitModel when Build.MODEL contains one of the listed model
	 * names; it is never reset to false.
	 */
	public static boolean singleStatus = false;
	// 添加壁纸后的大小
	public static int desiredMinimumWidth = 1;
	/**
	 * InitActivity overwrites this and desiredMinimumWidth with the WallpaperManager values; they
	 * stay 1 if that call throws.
	 */
	public static int DesiredMinimumHeight = 1;
	public static final String modeInfoName = "modeInfo.txt";
	public static final String imageobjectName = "a1.c";
	public static final String paramObjectName = "wall3";

	/**
	 * 获取App实例
	 */
	public static App getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance and showToast depend on this assignment having happened.
		mInstance = this;
	}

	/**
	 * Toast显示内容
	 * 
	 * @param msg
	 */
	public static void showToast(Object msg) {
		// Concatenating with "" turns a null msg into the text "null" rather than throwing.
		Toast.makeText(mInstance, "" + msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object msg) {
		Log.i("SZWallpaper", "" + msg);
	}

	public void callGc() {
		System.gc();
	}

	public Intent cropImage(String szSrcFilePath, String szCropedFilePath,
			int x, int y, int maxW, int maxH,
			CropWallpaperActivity.CROP_MODE cropMode) {
		// Packs the source path, the x:y aspect, the maximum output size, a file Uri for the
		// result, JPEG format and the crop mode into one bundle for the receiving activity.
		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle bundle = new Bundle();
		bundle.putString("data", szSrcFilePath);
		bundle.putInt("aspectX", x);
		bundle.putInt("aspectY", y);
		bundle.putInt("outputX", maxW);
		bundle.putInt("outputY", maxH);
		bundle.putParcelable(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(szCropedFilePath)));
		bundle.putString("outputFormat", "JPEG");
		bundle.putSerializable("crop_mode", cropMode);
		intent.putExtras(bundle);

		return intent;
	}

	public Intent cropRectImage(String szSrcFilePath, String szCropedFilePath,
			int x, int y) {
		Intent intent = new Intent("crop.rect.CROPIMAGE");
		Bundle bundle = new Bundle();
		bundle.putString("data", szSrcFilePath);
		bundle.putInt("aspectX", x);
		// Both aspect values come from x and both output sizes from y, so the crop is square: x=1,
		// y=300 gives aspect 1:1 and a 300 by 300 output.
		bundle.putInt("aspectY", x);
		bundle.putInt("outputX", y);
		bundle.putInt("outputY", y);
		bundle.putParcelable(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(szCropedFilePath)));
		bundle.putString("outputFormat", "JPEG");
		intent.putExtras(bundle);

		return intent;
	}

}
