/*
 * Application subclass that stores itself as a static singleton in onCreate and holds screen and
 * wallpaper size values that InitActivity fills in. It also offers toast and log helpers. Two
 * intent builders pass a source image path, an output file URI, aspect and output sizes and JPEG
 * format to crop screens through bundle extras.
 */
package com.alleRix.animal;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.animal.crop.CropWallpaperActivity.CROP_MODE;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	public static final String modeInfoName = "modeInfo.txt";
	public static final String paramObjectName = "wall3";
	public static final String imageobjectName = "a1.c";
	private static App mInstance;
	public static int screenWidthpx;
	public static int screenHeightpx;
	public static boolean singleStatus = false;
	
	/**
	 * Both start at 1 until InitActivity replaces them with the WallpaperManager's desired minimum
	 * size.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;
	private ArrayList<String> mData;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null and showToast has no context until this line has run.
		mInstance = this;
	}

	public static App getInstance() {
		return mInstance;
	}

	public static void showToast(Object object) {
		// Joining with "" turns any object, null included, into text.
		Toast.makeText(mInstance, "" + object, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object object) {
		Log.i("SZWallpaper", "" + object);
	}

	public void callGc() {
		System.gc();
	}

	public Intent cropImage(String src, String dest, int aspectX, int aspectY, int outputX, int outputY, CROP_MODE cropMode) {
		// The crop screen is reached through this action string, and the crop mode goes in as a
		// Serializable enum.
		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle bundle = new Bundle();
		bundle.putString("data", src);
		bundle.putInt("aspectX", aspectX);
		bundle.putInt("aspectY", aspectY);
		bundle.putInt("outputX", outputX);
		bundle.putInt("outputY", outputY);
		bundle.putParcelable("output", Uri.fromFile(new File(dest)));
		bundle.putString("outputFormat", "JPEG");

		bundle.putSerializable("crop_mode", cropMode);

		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * This builds a square crop: the one aspect value and the one output value are used for both X
	 * and Y, so aspectX 1 with outputX 300 asks for a 300 by 300 result.
	 */
	public Intent cropRectImage(String src, String dest, int aspectX, int outputX) {
		Intent intent = new Intent("crop.rect.CROPIMAGE");
		Bundle bundle = new Bundle();
		bundle.putString("data", src);
		bundle.putInt("aspectX", aspectX);
		bundle.putInt("aspectY", aspectX);
		bundle.putInt("outputX", outputX);
		bundle.putInt("outputY", outputX);

		bundle.putParcelable("output", Uri.fromFile(new File(dest)));
		bundle.putString("outputFormat", "JPEG");
		intent.putExtras(bundle);
		return intent;
	}

}
