/*
 * The Application subclass keeps a static reference to itself set in onCreate, static screen and
 * wallpaper sizes that InitActivity fills in, and builders for the intents that start square or
 * free-aspect image cropping.
 */
package com.alleRix.Lamborghini;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Lamborghini.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	private static App mInstance;

	public static boolean singleStatus = false;

	/**
	 * These stay at 1 until InitActivity reads the WallpaperManager's desired size, and keep that
	 * value if the read fails.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;
	public static int screenWidthpx;
	public static int screenHeightpx;

	public static final String modeInfoName = "modeInfo.txt";
	public static final String imageobjectName = "a1.c";
	public static final String paramObjectName = "wall3";

	private ArrayList<String> mData;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		mInstance = this;
	}

	public static App getInstance() {
		return mInstance;
	}

	public static void showToast(Object msg) {
		// Appending an empty string turns any object, null included, into text.
		Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object msg) {
		Log.i("SZWallpaper", msg + "");
	}

	public void callGc() {
		System.gc();
	}

	public Intent cropImage(String srcPath, String desPath, int w, int h, int outputWidth, int outputHeight,
			CropWallpaperActivity.CROP_MODE mode) {
		// The extras carry source path, aspect ratio, output size, output URI, format and the crop
		// mode, which goes in as a Serializable.
		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle ext = new Bundle();
		ext.putString("data", srcPath);
		ext.putInt("aspectX", w);
		ext.putInt("aspectY", h);
		ext.putInt("outputX", outputWidth);
		ext.putInt("outputY", outputHeight);
		ext.putParcelable("output", Uri.fromFile(new File(desPath)));
		ext.putString("outputFormat", "JPEG");
		ext.putSerializable("crop_mode", mode);
		intent.putExtras(ext);
		return intent;
	}

	/**
	 * One value sets both sides, so w=1 with outputWidth=300 asks for a 1:1 crop saved at 300x300.
	 */
	public Intent cropRectImage(String srcPath, String desPath, int w, int outputWidth) {
		Intent intent = new Intent("crop.rect.CROPIMAGE");
		Bundle ext = new Bundle();
		ext.putString("data", srcPath);
		ext.putInt("aspectX", w);
		ext.putInt("aspectY", w);
		ext.putInt("outputX", outputWidth);
		ext.putInt("outputY", outputWidth);
		ext.putParcelable("output", Uri.fromFile(new File(desPath)));
		ext.putString("outputFormat", "JPEG");
		intent.putExtras(ext);
		return intent;
	}

}
