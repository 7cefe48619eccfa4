/*
 * Application subclass that keeps the running instance in a static field for global use. It holds
 * the screen and wallpaper sizes filled in by the start-up screen and builds intents asking a crop
 * screen to cut an image to a given aspect and size.
 */
package com.alleRix.Raindrop;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Raindrop.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	public static int screenWidthpx;
	public static int screenHeightpx;
	/**
	 * These start at 1 and are replaced with the wallpaper manager's values during start-up; they
	 * stay at 1 if that lookup fails first.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;
	public static final String paramObjectName = "wall3";
	public static final String modeInfoName = "modeInfo.txt";
	public static final String imageobjectName = "a1.c";
	public static boolean singleStatus = false;
	
	private ArrayList<String> mData;
	private static App mInstance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static App getInstance () {
		return mInstance;
	}
	
	public static void showToast (Object o) {
		// Joining with "" turns any object, null included, into text before it is shown.
		Toast.makeText(mInstance, o + "", Toast.LENGTH_SHORT).show();
	}
	
	public static void showLog (Object o) {
		Log.i("SZWallpaper", o + "");
	}

	public void callGc () {
		System.gc();
	}

	public Intent cropImage (String srcImgFile, String destImgFile, int aspectX, int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE cropMode) {
		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle bundle = new Bundle();

		bundle.putString("data",srcImgFile);
		bundle.putInt("aspectX", aspectX);
		bundle.putInt("aspectY", aspectY);
		bundle.putInt("outputX", outputX);
		bundle.putInt("outputY", outputY);
		bundle.putParcelable("output", Uri.fromFile(new File(destImgFile)));
		bundle.putString("outputFormat", "JPEG");
		// The mode is added as a Serializable enum, so the receiving screen can read it back as
		// the same type.
		bundle.putSerializable("crop_mode", cropMode);
		intent.putExtras(bundle);

		return intent;
	}
	
	/**
	 * Builds a square crop: aspectX fills both aspect extras and outputX both output sizes, so an
	 * outputX of 200 asks for a 200 by 200 JPEG.
	 */
	public Intent cropRectImage (String srcImgFile, String destImgFile, int aspectX, int outputX) {
		Intent intent = new Intent("crop.rect.CROPIMAGE");
		Bundle bundle = new Bundle();

		bundle.putString("data",srcImgFile);
		bundle.putInt("aspectX", aspectX);
		bundle.putInt("aspectY", aspectX);
		bundle.putInt("outputX", outputX);
		bundle.putInt("outputY", outputX);
		bundle.putParcelable("output", Uri.fromFile(new File(destImgFile)));
		bundle.putString("outputFormat", "JPEG");
		intent.putExtras(bundle);

		return intent;
	}
}
