/*
 * Application subclass that publishes itself as a static singleton when created and holds
 * process-wide display and wallpaper values that other screens write and read. It also builds crop
 * Intents: a wallpaper crop that carries the crop mode, and a square crop. Both pass the source
 * path, aspect, output size, a file Uri for the result and JPEG format as extras.
 */
package com.alleRix.Bugatti;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Bugatti.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application{

	private static App mInstance;
	
	private ArrayList<String> mData;
	
	public static final String paramObjectName = "wall3";
	public static final String imageobjectName = "a1.c";
	public static final String modeInfoName = "modeInfo.txt";
	
	public static int screenWidthpx;
	public static int screenHeightpx;
	
	public static boolean singleStatus = false;
	
	/**
	 * Stays 1 until InitActivity reads the wallpaper manager's desired size.
	 */
	public static int desiredMinimumWidth = 1;
	
	public static int DesiredMinimumHeight = 1;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// getInstance and showToast depend on this; before onCreate they see null.
		mInstance = this;
	}
	
	public static App getInstance(){
		return mInstance;
	}
	
	public static void showToast(Object content){
		// content + "" turns any object into text, and a null becomes "null".
		Toast.makeText(mInstance, content + "", Toast.LENGTH_SHORT).show();
	}
	
	public static void showLog(Object content){
		Log.i("SZWallpaper", content + "");
	}
	
	public void callGc()
    {
        System.gc();
    }
	
	public Intent cropImage(String srcPath,String destPath,int aspectX,int aspectY,int outputX,int outputY,CropWallpaperActivity.CROP_MODE cropMode){
		Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
		
		 Bundle extras = new Bundle(); 
		 extras.putString("data", srcPath);
		 extras.putInt("aspectX", aspectX); 
		 extras.putInt("aspectY", aspectY); 
		 extras.putInt("outputX", outputX); 
		 extras.putInt("outputY", outputY); 
		 extras.putParcelable("output", Uri.fromFile(new File(destPath))); 
		 extras.putString("outputFormat", "JPEG");
		 
		 extras.putSerializable("crop_mode", cropMode);
		 
		 intent.putExtras(extras);
		 
		 return intent;
	}
	
	/**
	 * Uses one value for both aspect sides and one for both output sides, so the result is square;
	 * for example, aspect 1 and outputX 300 give 300x300.
	 */
	public Intent cropRectImage(String srcPath,String destPath,int aspect,int outputX){
		Intent intent = new Intent("crop.rect.CROPIMAGE");
		
		 Bundle extras = new Bundle(); 
		 extras.putString("data", srcPath);
		 extras.putInt("aspectX", aspect); 
		 extras.putInt("aspectY", aspect); 
		 extras.putInt("outputX", outputX); 
		 extras.putInt("outputY", outputX); 
		 extras.putParcelable("output", Uri.fromFile(new File(destPath))); 
		 extras.putString("outputFormat", "JPEG");
		 
		 intent.putExtras(extras);
		 
		 return intent;
	}
}
