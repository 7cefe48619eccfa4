/*
 * Application subclass that keeps a static reference to itself, set in onCreate, and holds
 * process-wide display and wallpaper sizes that other code fills in. It also builds crop intents
 * whose extras carry the source path, aspect ratio, output size, destination Uri, JPEG format and,
 * for wallpapers, the crop mode.
 */
package com.alleRix.porscheCar;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.porscheCar.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	/**
	 * Stays null until onCreate runs, so getInstance and showToast depend on the application
	 * having been created.
	 */
	private static App mInstance;
	
	//是否为单屏幕分辨率机型
	public static boolean singleStatus = false;
	//屏幕分辨率宽高
	public static int screenWidthpx;
	public static int screenHeightpx;
	//壁纸的宽高
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;
	public static final String paramObjectName = "wall3";
	public static final String modeInfoName = "modeInfo.txt";
	public static final String imageobjectName = "a1.c";
	private ArrayList<String> mData;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static App getInstance() {
		return mInstance;
	}

	/**
	 * Concatenating with "" turns any object, including null, into text before showing it.
	 */
	public static void showToast(Object text) {
		Toast.makeText(mInstance, "" + text, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object msg) {
		Log.i("SZWallpaper", "" + msg);
	}

	public void callGc() {
		System.gc();
	}

	/**
	 * aspectX and aspectY set the crop ratio from outputWidth and outputHeight, while outputX and
	 * outputY set the final pixel size from destWidth and destHeight.
	 */
	public Intent cropImage(String srcPath, String desPath, int outputWidth,
			int outputHeight, int destWidth, int destHeight, CropWallpaperActivity.CROP_MODE mode) {
		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", srcPath);
		extras.putInt("aspectX", outputWidth);
		extras.putInt("aspectY", outputHeight);
		extras.putInt("outputX", destWidth);
		extras.putInt("outputY", destHeight);
		extras.putParcelable("output", Uri.fromFile(new File(desPath)));
		extras.putString("outputFormat", "JPEG");
		extras.putSerializable("crop_mode", mode);
		intent.putExtras(extras);
		return intent;
	}

	/**
	 * Passes the same value for both axes of the ratio and of the size, so the crop is always
	 * square, and no crop mode is sent.
	 */
	public Intent cropRectImage(String srcPath, String desPath, int outputWidth,
			int destWidth) {
		Intent intent = new Intent("crop.rect.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", srcPath);
		extras.putInt("aspectX", outputWidth);
		extras.putInt("aspectY", outputWidth);
		extras.putInt("outputX", destWidth);
		extras.putInt("outputY", destWidth);
		extras.putParcelable("output", Uri.fromFile(new File(desPath)));
		extras.putString("outputFormat", "JPEG");
		intent.putExtras(extras);
		return intent;
	}
}
