/*
 * Keeps the running Application in a static field so static helpers such as showToast can use it
 * as a Context. Holds static values that other screens fill in and read, such as screen size, the
 * wallpaper minimum size and the model flag. It also builds the Intents that start the crop
 * screens.
 */
package com.sytelor.yeexm;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sytelor.yeexm.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	/**
	 * Null until onCreate runs, so getInstance and showToast rely on the application having been
	 * created.
	 */
	private static App mInstance;

	public static final String imageobjectName = "a1.c";
	public final static String paramObjectName = "wall3";
	public final static String modeInfoName = "modeInfo.txt";
	/**
	 * Set to true at startup when the device model matches an entry in the bundled model list.
	 */
	public static boolean singleStatus = false;
	/**
	 * Placeholder of 1 until startup replaces it with the WallpaperManager's desired minimum size.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;
	
	public static int screenWidthpx ;
	public static int screenHeightpx ;
	
	private ArrayList<String> mData;
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static App getInstance() {
		return mInstance;
	}

	public static void showToast(Object msg) {
		// Concatenating with "" turns any object, including null, into text, e.g. null becomes
		// "null".
		Toast.makeText(mInstance, ""+msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object msg) {
		Log.i("SZWallpaper", ""+msg);
	}

	public void callGc() {
		System.gc();
	}
	
	
	
	
	/**
	 * Packs source path, aspect ratio, output size, JPEG format, a file Uri for the destination
	 * and the crop mode into one Bundle on an implicit action. The receiving activity is chosen by
	 * that action string.
	 */
	public Intent cropImage(String srcPath, String desPath, int aspectX,
			int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE cropMode) {

		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle bundle = new Bundle();
		bundle.putString("data", srcPath); // 要裁减的图片路径
		bundle.putInt("aspectX", aspectX); // 裁减框比例X
		bundle.putInt("aspectY", aspectY); // 裁减框比例Y
		bundle.putInt("outputX", outputX); // 裁剪後图片的宽
		bundle.putInt("outputY", outputY); // 裁剪後图片的高

		bundle.putParcelable("output", Uri.fromFile(new File(desPath)));
		bundle.putString("outputFormat", "JPEG");
		bundle.putSerializable("crop_mode", cropMode);

		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Produces a square crop by reusing aspectX and outputX for both axes. For example, aspectX=1
	 * and outputX=300 request a 1:1 box and a 300×300 output.
	 */
	public Intent cropRectImage(String srcPath, String desPath, int aspectX,
			int outputX) {
		Intent intent = new Intent("crop.rect.CROPIMAGE");
		Bundle bundle = new Bundle();
		bundle.putString("data", srcPath); // 要裁减的图片路径
		bundle.putInt("aspectX", aspectX); // 裁减框比例X
		bundle.putInt("aspectY", aspectX); // 裁减框比例Y
		bundle.putInt("outputX", outputX); // 裁剪後图片的宽
		bundle.putInt("outputY", outputX); // 裁剪後图片的高

		bundle.putParcelable("output", Uri.fromFile(new File(desPath)));
		bundle.putString("outputFormat", "JPEG");
		intent.putExtras(bundle);
		return intent;
	}

}
