/*
 * Application subclass that keeps itself in a static field for global access. It holds screen and
 * wallpaper size fields that InitActivity fills at start-up, and offers toast and log helpers. It
 * also builds crop intents carrying the source path, aspect ratio, output size, a file Uri for the
 * destination and JPEG as the output format.
 */
package com.alleRix.RacingMoto;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.RacingMoto.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	private static App mInstance;

	public static boolean singleStatus = false;

	public static int screenWidthpx = 0;
	public static int screenHeightpx = 0;
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;

	public static final String imageobjectName = "a1.c";
	public static final String modeInfoName = "modeInfo.txt";
	public static final String paramObjectName = "wall3";

	private ArrayList<String> mData;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		mInstance = this;
	}

	public static App getInstance() {
		return mInstance;
	}

	public static void showToast(Object obj) {
		// Joining with an empty string turns a null argument into the text null instead of
		// throwing.
		Toast.makeText(mInstance, "" + obj, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object obj) {
		Log.i("SZWallpaper", "" + obj);
	}

	public void callGc() {
		System.gc();
	}

	/**
	 * Targets the wallpaper crop action and also passes the crop mode as a serializable extra.
	 */
	public Intent cropImage(String src, String dest, int aspectX, int aspectY,
			int outputX, int outputY, CropWallpaperActivity.CROP_MODE mode) {

		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");

		Bundle extras = new Bundle();
		extras.putString("data", src);
		extras.putInt("aspectX", aspectX);
		extras.putInt("aspectY", aspectY);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputY);
		extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				dest)));
		extras.putString("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		extras.putSerializable("crop_mode", mode);
		intent.putExtras(extras);
		return intent;
	}
	
	/**
	 * Builds a square crop: ratio fills both aspect values and outputX fills both output sizes. No
	 * crop mode extra is added.
	 */
	public Intent cropRectImage(String src, String dest, int  ratio,
			int outputX) {

		Intent intent = new Intent("crop.rect.CROPIMAGE");

		Bundle extras = new Bundle();
		extras.putString("data", src);
		extras.putInt("aspectX", ratio);
		extras.putInt("aspectY", ratio);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputX);
		extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				dest)));
		extras.putString("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		
		intent.putExtras(extras);
		return intent;
	}
}
