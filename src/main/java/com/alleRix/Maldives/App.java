/*
 * Application subclass that records its own instance at startup so static helpers can reach a
 * context. It holds screen and wallpaper sizes and a flag that InitActivity fills in, and it
 * builds intents for the crop screens.
 */
package com.alleRix.Maldives;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Maldives.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
	
	private static App mInstance;
	public static boolean singleStatus=false;
	public static int screenWidthpx;
	public static int screenHeightpx;
	/**
	 * Both start at 1 and are overwritten by InitActivity with the WallpaperManager's desired
	 * size; they stay 1 if that lookup fails first.
	 */
	public static int desiredMinimumWidth=1;
	public static int DesiredMinimumHeight=1;

	public static final String modeInfoName = "modeInfo.txt";
	public static final String paramObjectName = "wall3";
	public static final String imageobjectName = "a1.c";

	private ArrayList<String> mData;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance() returns null until this runs, so showToast and every other user of the
		// instance must come after application creation.
		mInstance = this;
	}
	
	public static App getInstance(){
		return mInstance;
	}
	
	public static void showToast(Object msg){
		Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
	}
	
	public static void showLog(Object msg){
		Log.i("SZWallpaper", msg + "");
	}
	
	public void callGc() {
		System.gc();
	}

	public Intent cropImage(String inputFile, String outputFile, int w, int h, int outLenX, int outLenY,
                            CropWallpaperActivity.CROP_MODE crop_mode) {
		// Packs the input path, aspect ratio w:h, output size, output file Uri, JPEG format and
		// crop mode as extras under this action; the receiving activity must read the same keys.
		Intent i = new Intent("crop.wallpaper.CROPIMAGE");
		Bundle b = new Bundle();
		b.putString("data", inputFile);
		b.putInt("aspectX", w);
		b.putInt("aspectY", h);
		b.putInt("outputX", outLenX);
		b.putInt("outputY", outLenY);

		Uri dstUri = Uri.fromFile(new File(outputFile));
		b.putParcelable("output", dstUri);
		b.putString("outputFormat", "JPEG");
		b.putSerializable("crop_mode", crop_mode);

		i.putExtras(b);
		return i;
	}
	
	public Intent cropRectImage(String inputFile, String outputFile,int desity, int outLenX){
		// Square variant: desity fills both aspect values and outLenX both output sides, and no
		// crop mode is sent.
		Intent i=new Intent("crop.rect.CROPIMAGE");
		Bundle b=new Bundle();
		b.putString("data", inputFile);
		b.putInt("aspectX", desity);
		b.putInt("aspectY", desity);
		b.putInt("outputX", outLenX);
		b.putInt("outputY", outLenX);

		Uri dstUri=Uri.fromFile(new File(outputFile));
		b.putParcelable("output", dstUri);
		b.putString("outputFormat", "JPEG");
		i.putExtras(b);
		return i;
	}

}
