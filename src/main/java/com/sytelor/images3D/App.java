/*
 * Application subclass that keeps a static reference to itself, set in onCreate. It also keeps
 * static values that InitActivity fills in: screen size in pixels, the wallpaper manager's desired
 * minimum size and the single-screen flag. It wraps toast and log output and builds Intents for
 * the two crop screens, which callers start themselves.
 */
package com.sytelor.images3D;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sytelor.images3D.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

	public static final String paramObjectName = "wall3";

	public static final String imageobjectName = "a1.c";
	public static final String modeInfoName = "modeInfo.txt";

	private ArrayList<String> mData;

	public static boolean singleStatus = false;

	/**
	 * Start at 1 until InitActivity reads the wallpaper manager; a failed read leaves them at 1.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;

	public static int screenHeightpx;
	public static int screenWidthpx;

	private static App mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static App getInstance() {
		return mInstance;
	}

	/**
	 * Uses the stored instance as context, so it relies on onCreate having run; "" + msg prints a
	 * null message as "null".
	 */
	public static void showToast(Object msg) {
		Toast.makeText(mInstance, "" + msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object msg) {
		Log.i("SZWallpaper", "" + msg);
	}

	public void callGc() {
		System.gc();
	}

	public Intent cropImage(String srcPath, String desPath, int aspectX,
			int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE cropMode) {

		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", srcPath);
		extras.putInt("aspectX", aspectX);
		extras.putInt("aspectY", aspectY);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputY);
		extras.putParcelable("output", Uri.fromFile(new File(desPath)));
		extras.putString("outputFormat", "JPEG");
		extras.putSerializable("crop_mode", cropMode);
		intent.putExtras(extras);
		return intent;
	}

	/**
	 * Square crop: aspectX fills both aspect extras and outputX both output sizes, so (1, 300)
	 * asks for a 1:1 crop written as a 300x300 JPEG.
	 */
	public Intent cropRectImage(String srcPath, String desPath, int aspectX,
			int outputX) {

		Intent intent = new Intent("crop.rect.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", srcPath);
		extras.putInt("aspectX", aspectX);
		extras.putInt("aspectY", aspectX);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputX);
		extras.putParcelable("output", Uri.fromFile(new File(desPath)));
		extras.putString("outputFormat", "JPEG");
		intent.putExtras(extras);

		return intent;
	}
}
