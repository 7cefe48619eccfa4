/*
 * Holds process-wide state for the app and builds crop intents. onCreate stores the Application as
 * a static singleton that getInstance and showToast rely on, so those calls only work after it has
 * run. Public static fields carry the screen size, the wallpaper minimum size and the
 * single-version flag, and InitActivity fills these in at startup.
 */
package com.alleRix.Tiger;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Tiger.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

	/**单机版客户端**/
	public static boolean singleStatus = false;
	/**屏幕宽高像素**/
	public static int screenWidthpx= 0;
	public static int screenHeightpx = 0;
	/**壁纸期望的最小尺寸**/
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;
	/**assets 中的配置文件名**/
	public static final String imageobjectName = "a1.c";
	public static final String paramObjectName = "wall3";
	public static final String modeInfoName = "modeInfo.txt";
	private static App mInstance = null;
	private ArrayList<String> mData;
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
	/**
	 * 返回实例
	 * @return
	 */
	public static App getInstance() {
		return mInstance;
	}

	/**
	 * TOAST
	 * @param msg
	 */
	public static void showToast(Object msg) {
		// Concatenating with "" turns any object, including null, into text.
		Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Debug 日志输出
	 * @param msg
	 */
	public static void showLog(Object msg) {
		Log.i("SZWallpaper", msg + "");
	}

	public void callGc() {
		System.gc();
	}

	/**
	 * Only builds the Intent for the crop.wallpaper.CROPIMAGE action; the caller must start it.
	 * The destination path goes in as a file Uri under "output", and the crop mode travels as a
	 * Serializable.
	 */
	public Intent cropImage(String srcFile, String destFile, int aspectX, int aspectY,
							 int outputX, int outputY,CropWallpaperActivity.CROP_MODE mode) {

		final String action = "crop.wallpaper.CROPIMAGE";
		Intent cropIntent = new Intent(action);
		Bundle
		extras = new Bundle();
		extras.putString("data",srcFile);
		extras.putInt("aspectX", aspectX);

		extras.putInt("aspectY", aspectY);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputY);
		extras.putParcelable("output", Uri.fromFile(new File(destFile)));
		extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		extras.putSerializable("crop_mode",mode);
		cropIntent.putExtras(extras);
		return cropIntent;
	}

	/**
	 * Builds a square crop: aspectX fills both aspect values and outputX both output sizes, so
	 * aspectX 1 and outputX 300 request a 1:1 crop at 300 by 300. No crop mode is added.
	 */
	public Intent cropRectImage(String srcFile, String destFile, int aspectX, int outputX) {
		final String action = "crop.rect.CROPIMAGE";
		Intent cropIntent = new Intent(action);
		Bundle
				extras = new Bundle();
		extras.putString("data", srcFile);
		extras.putInt("aspectX", aspectX);

		extras.putInt("aspectY", aspectX);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputX);
		extras.putParcelable("output", Uri.fromFile(new File(destFile)));
		extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		cropIntent.putExtras(extras);
		return cropIntent;
	}
}
