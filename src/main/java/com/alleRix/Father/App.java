/*
 * An Application subclass that stores itself in a static field on creation, so other classes can
 * reach a Context through getInstance. It holds static screen sizes, wallpaper minimum sizes and a
 * device flag that InitActivity fills in, offers toast and log helpers, and builds the Intents
 * that start the two crop screens. getInstance returns null until onCreate has run.
 */
package com.alleRix.Father;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Father.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

	public static final String imageobjectName = "a1.c";
	public static final String paramObjectName = "wall3";
	public static final String modeInfoName = "modeInfo.txt";
	/**
	 * Zero until InitActivity copies the display metrics into them.
	 */
	public static int screenWidthpx = 0;
	public static int screenHeightpx = 0;
	private static App mInstance;

	/**
	 * InitActivity sets this to true when the device model matches a bundled list.
	 */
	public static boolean singleStatus = false;
	/**
	 * These stay at 1 until InitActivity reads the WallpaperManager's desired sizes.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight =1;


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
		// Uses the static instance, so it fails before onCreate; the "" + msg concatenation turns
		// null into the text "null".
		Toast.makeText(mInstance, "" + msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object msg) {
		Log.i("SZWallpaper", "" + msg);
	}

	public void callGc() {

		System.gc();
	}

	/**
	 * Returns an implicit Intent for the wallpaper crop action carrying the source path, crop
	 * ratio, output size, output file URI, JPEG format and crop mode; the caller must start it.
	 */
	public Intent cropImage(String pathSrc, String pathDest, int aspectX , int aspectY, int outputX, int outputY , CropWallpaperActivity.CROP_MODE mode){
		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", pathSrc); // 源文件

		extras.putInt("aspectX", aspectX); //裁剪口的X方向的比例
		extras.putInt("aspectY", aspectY);

		extras.putInt("outputX", outputX); //输出的图片的宽和高
		extras.putInt("outputY", outputY);

		// Uri.fromFile gives a file URI for the destination path, which is passed as the output
		// extra.
		extras.putParcelable("output", Uri.fromFile(new File(pathDest)));
		extras.putString("outputFormat", "JPEG");
		extras.putSerializable("crop_mode", mode); //裁剪模式为单图或者缩放
		intent.putExtras(extras);

		return  intent ;
	}


	/**
	 * Builds a square crop: aspectX is used for both ratio values and outputX for both output
	 * dimensions, and no crop_mode extra is added.
	 */
	public Intent cropRectImage(String pathSrc, String pathDest, int aspectX , int outputX){
		Intent intent = new Intent("crop.rect.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", pathSrc); // 源文件

		extras.putInt("aspectX", aspectX); //裁剪口的X方向的比例
		extras.putInt("aspectY", aspectX);

		extras.putInt("outputX", outputX); //输出的图片的宽和高
		extras.putInt("outputY", outputX);

		extras.putParcelable("output", Uri.fromFile(new File(pathDest)));
		extras.putString("outputFormat", "JPEG");
		intent.putExtras(extras);

		return  intent ;
	}
}
