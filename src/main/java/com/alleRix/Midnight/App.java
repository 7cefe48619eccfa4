/*
 * Application subclass that keeps a static handle to itself, set in onCreate. It also holds shared
 * mutable display and mode settings that the start screen fills in, and it builds crop Intents
 * that carry the source, aspect, size and output details in a Bundle.
 */
package com.alleRix.Midnight;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Midnight.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	
	public static boolean singleStatus = false;// true:单图模式   false：双图模式
	
	public static final String imageobjectName = "a1.c";
	public static final String modeInfoName = "modeInfo.txt";
	public static final String paramObjectName = "wall3";
	
	private ArrayList<String> mData;
	
	private static App mInstance;
	
	/**
	 * These hold 1 and 0 until the start screen reads the wallpaper manager and the display
	 * metrics.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;
	public static int screenWidthpx = 0;
	public static int screenHeightpx = 0;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned here so that getInstance returns this object; before onCreate, getInstance
		// returns null and showToast has no Context.
		mInstance = this;

	}
	
	public static App getInstance() {
		return mInstance;
	}
	
	/**
	 * Concatenating with an empty string turns any object into text, and null becomes the word
	 * null.
	 */
	public static void showToast(Object msg) {
		Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
	}
	
	public static void showLog(Object msg) {
		Log.i("SZWallpaper", msg + "");
	}
	
	public void callGc() {
		System.gc();
	}
	
	/**
	 * The output path is passed as a file Uri, the result format is fixed to JPEG, and the mode
	 * travels as a Serializable extra.
	 */
	public Intent cropImage(String data, String outFileName, int aspectX, int aspectY,
			int outputX, int outputY, CropWallpaperActivity.CROP_MODE crop_mode) {
		Intent crop = new Intent("crop.wallpaper.CROPIMAGE");
		
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		bundle.putInt("aspectX", aspectX);
		bundle.putInt("aspectY", aspectY);
		bundle.putInt("outputX", outputX);
		bundle.putInt("outputY", outputY);
		bundle.putParcelable("output", Uri.fromFile(new File(outFileName)));
		bundle.putString("outputFormat", "JPEG");
		bundle.putSerializable("crop_mode", crop_mode);
		
		crop.putExtras(bundle);
		
		return crop;
	}
	
	/**
	 * crop rect image
	 * 
	 * @param data
	 * @param outFileName
	 * @param aspectX
	 * @param outputX
	 * @return
	 */
	public Intent cropRectImage(String data, String outFileName, int aspectX, int outputX) {
		// Square variant: aspectX and outputX fill both axes, so aspectX 1 with outputX 300 asks
		// for a 1:1 crop at 300 by 300.
		Intent crop = new Intent("crop.rect.CROPIMAGE");
		
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		bundle.putInt("aspectX", aspectX);
		bundle.putInt("aspectY", aspectX);
		bundle.putInt("outputX", outputX);
		bundle.putInt("outputY", outputX);
		bundle.putParcelable("output", Uri.fromFile(new File(outFileName)));
		bundle.putString("outputFormat", "JPEG");
		
		crop.putExtras(bundle);
		
		return crop;
	}

}
