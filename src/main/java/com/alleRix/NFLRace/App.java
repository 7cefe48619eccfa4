/*
 * Application subclass that stores itself as a global instance in onCreate. It holds screen and
 * wallpaper sizes that the start screen fills in, plus helpers for toasts, logging and building
 * crop intents. Each crop helper packs into intent extras the source path, aspect ratio, output
 * size, a file Uri for the destination and the JPEG format, and addresses the intent by an action
 * string.
 */
package com.alleRix.NFLRace;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.NFLRace.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

	/**
	 * Null until onCreate runs, so getInstance and showToast give no usable application before
	 * then.
	 */
	private static App mInstance;

	public static final String imageobjectName = "a1.c";

	public static final String modeInfoName = "modeInfo.txt";

	public static final String paramObjectName = "wall3";
	
	public static int screenWidthpx;
	public static int screenHeightpx;
	public static boolean singleStatus = false;
	/**
	 * Both start at 1, and the start screen overwrites them with the wallpaper manager's desired
	 * size.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;

	private ArrayList<String> mData;

	@Override
	public void onCreate() {
		super.onCreate();

		mInstance = this;
	}
	
	public static App getInstance() {
		return mInstance;
	}
	
	public static void showToast(Object con) {
		// Any object is turned into text by adding an empty string, so null shows as "null".
		Toast.makeText(mInstance, con + "", Toast.LENGTH_SHORT).show();
	}
	
	public static void showLog(Object log) {
		Log.i("SZWallpaper", log + "");
	}
	
	public void callGc() {
		System.gc();
	}
	
	/**
	 * 包含静态裁切的意图分发。
	 */
	public Intent cropImage(String srcPath, String desPath,
			int aspectX, int aspectY,
			int outputX, int outputY,
			CropWallpaperActivity.CROP_MODE cropMode) {
		// The crop mode is stored as a Serializable under crop_mode, and the receiving screen has
		// to read it back with that same key.
		Intent i = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle extras = new Bundle();
        extras.putString("data", srcPath);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");
        extras.putSerializable("crop_mode", cropMode);
        i.putExtras(extras);
		return i;
	}

	/**
	 * Builds a square crop intent: the aspect and output values are used for both axes.
	 */
	public Intent cropRectImage(String srcPath, String desPath,int aspectX, int outputX) {
		Intent i = new Intent("crop.rect.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", srcPath);
		extras.putInt("aspectX", aspectX);
		extras.putInt("aspectY", aspectX);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputX);
		extras.putParcelable("output", Uri.fromFile(new File(desPath)));
		extras.putString("outputFormat", "JPEG");
		i.putExtras(extras);
		return i;
	}

}
