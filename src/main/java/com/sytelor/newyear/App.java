/*
 * Application subclass that stores itself in a static field on creation so other code can reach a
 * Context. It also holds the screen and wallpaper sizes that the start screen fills in. Two
 * builder methods pack a source path, aspect ratio, output size and output file into an Intent for
 * a crop screen; they return the Intent without starting it.
 */
package com.sytelor.newyear;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sytelor.newyear.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 全局对象
 * 
 * 
 */
public class App extends Application {
	private static App mInstance;
	
	// App运行是判断是否支持动态壁纸
	public static boolean singleStatus = false;
	public static final String modeInfoName = "modeInfo.txt";  //单壁纸
	public static final String imageobjectName =  "a1.c";
	public static final String paramObjectName = "wall3";


	public static int screenWidthpx  ;
	public static int screenHeightpx ;

	/**
	 * Start at 1 and are replaced by the wallpaper manager's desired size during start-up.
	 */
	public static int desiredMinimumWidth = 1;
	public static int DesiredMinimumHeight = 1;
	
	private ArrayList<String> mData;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null and the toast helper has no Context to use.
		mInstance = this;
	}

	public static App getInstance() {
		return mInstance;
	}

	public static void showToast(Object msgObj) {
		Toast.makeText(mInstance, msgObj + "", Toast.LENGTH_SHORT).show();
	}

	public static void showLog(Object msgObj) {
			Log.i("SZWallpaper" , msgObj+"");
	}
	
	public void callGc(){
		System.gc();
	}

	public Intent cropImage(String filePath , String outputPath, int aspectX ,int aspectY ,int outputX , int outputY
    , CropWallpaperActivity.CROP_MODE cropMode) {
        final String ACTION = "crop.wallpaper.CROPIMAGE";
        Intent intent = new Intent(ACTION);
        // 传递数据
        Bundle bd = new Bundle();
        bd.putString("data", filePath);
        bd.putInt("aspectX", aspectX);
        bd.putInt("aspectY", aspectY);
        bd.putInt("outputX", outputX);
        bd.putInt("outputY", outputY);
        bd.putParcelable("output", Uri.fromFile(new File(outputPath)));
        bd.putString("outputFormat", "JPEG");
        bd.putSerializable("crop_mode", cropMode);

        intent.putExtras(bd);
        return intent;
    }
	
	public Intent cropRectImage(String filePath , String outputPath, int aspectX ,int outputX) {
		final String ACTION = "crop.rect.CROPIMAGE";
		Intent intent = new Intent(ACTION);
		// 传递数据
		Bundle bd = new Bundle();
		bd.putString("data", filePath);
		bd.putInt("aspectX", aspectX);
		// Square crop: aspectX and outputX fill both axes, so cropRectImage(p, o, 1, 600) asks for
		// a 600 by 600 result.
		bd.putInt("aspectY", aspectX);
		bd.putInt("outputX", outputX);
		bd.putInt("outputY", outputX);
		bd.putParcelable("output", Uri.fromFile(new File(outputPath)));
		bd.putString("outputFormat", "JPEG");
		
		intent.putExtras(bd);
		return intent;
	}
	
	
}
