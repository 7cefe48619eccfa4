/*
 * Application subclass that keeps its own instance for static access and holds shared state:
 * screen and wallpaper sizes written at startup, asset names, and a single-screen flag. It also
 * builds intents for two custom crop actions. Each intent carries the source path, aspect ratio,
 * output size, destination file URI and JPEG format as extras.
 */
package com.alleRix.speedrace;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.speedrace.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

	public static int screenWidthpx;
	public static int screenHeightpx;
	//当前屏幕分辨率下,壁纸区域的高和宽
	public static int desiredMinimumWidth=1;
	/**
	 * Both start at 1 and keep that value until InitActivity reads the wallpaper manager's desired
	 * size.
	 */
	public static int DesiredMinimumHeight=1;
	
	public static final String paramObjectName    ="wall3";
	public static final String imageobjectName    ="a1.c";
	public static final String modeInfoName  ="modeInfo.txt";
	/**
	 * InitActivity sets this to true when the device model matches an entry in the model list
	 * asset; nothing here sets it back to false.
	 */
	public static boolean singleStatus=false;
	/** application . */
	private static App mInstance;
	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance, showToast and any code reading the instance depend on this assignment
		// having run.
		mInstance = this;
		
	}
	
	
	/** 获取application实例. */
	public static App getInstance() {
		return mInstance;
	}

	/** 显示Toast信息. */
	public static void showToast(Object msg) {
		// msg + "" turns any object into text, so a null message shows as "null".
		Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
	}
	
	/** 打印控制台日志 */
	public static void showLog(Object msg) {
		Log.i("SZWallpaper", msg + "");
	}
	
	private ArrayList<String> mData;
	
	/**
	 * 回收内存
	 */
	public void callGc() {
		System.gc();
	}

	/**
	 * 切图
	 * 
	 * @param path 源图片地址
	 * @param desPath 切图完成后,存储目的地址
	 * @param aspectX Aspect
	 * @param aspectY Aspect
	 * @param outputX Output
	 * @param outputY Output
	 * @param mode 切图模式
	 * @return 切图intent
	 */
	public Intent cropImage(String path, String desPath, int aspectX, int aspectY, int outputX,
			int outputY, CropWallpaperActivity.CROP_MODE mode) {
		Intent cropIntent = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", path);
		extras.putInt("aspectX", aspectX);
		extras.putInt("aspectY", aspectY);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputY);
		extras.putParcelable("output", Uri.fromFile(new File(desPath)));
		extras.putString("outputFormat", "JPEG");
		// The mode travels as a Serializable extra, so the receiver reads it back as a CROP_MODE
		// enum.
		extras.putSerializable("crop_mode", mode);
		cropIntent.putExtras(extras);
		return cropIntent;
	}
	
	/**
	 * Square crop: one aspect value fills both aspect extras, and one size fills both output
	 * extras. For example, 1 and 300 request a 1:1 crop saved at 300x300. No crop mode is passed.
	 */
	public Intent cropRectImage(String path, String desPath, int aspectX,int outputX) {
		Intent cropIntent = new Intent("crop.rect.CROPIMAGE");
		Bundle extras = new Bundle();
		extras.putString("data", path);
		extras.putInt("aspectX", aspectX);
		extras.putInt("aspectY", aspectX);
		extras.putInt("outputX", outputX);
		extras.putInt("outputY", outputX);
		extras.putParcelable("output", Uri.fromFile(new File(desPath)));
		extras.putString("outputFormat", "JPEG");
		cropIntent.putExtras(extras);
		return cropIntent;
	}
}
