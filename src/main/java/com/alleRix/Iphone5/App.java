/*
 * Application subclass that keeps a static reference to itself and holds shared static state. That
 * state includes the screen size and wallpaper minimum size filled in by InitActivity, a device
 * flag set from a model list, and asset names. It also builds the Intents that open the crop
 * screens, putting the source path, aspect ratio, output size, destination file URI and JPEG
 * format into extras.
 */
package com.alleRix.Iphone5;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Iphone5.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

	/**
	 * Set in onCreate; until then getInstance returns null, and showToast would receive no
	 * Context.
	 */
	private static App mInstance;

	public static final String paramObjectName = "wall3";
	public static final String imageobjectName = "a1.c";
	public static final String modeInfoName = "modeInfo.txt";
	
	public static int screenWidthpx;
	public static int screenHeightpx;
	public static boolean singleStatus=false;

	/**
	 * Both stay 1 unless InitActivity reads the WallpaperManager values without an error.
	 */
	public static int  desiredMinimumWidth = 1;
	public static int  DesiredMinimumHeight = 1;
	private ArrayList<String> mData;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static App getInstance(){
		return mInstance;
	}
	
	public static void showToast(Object obj){
		// Concatenating with an empty string turns any object, including null, into text.
		Toast.makeText(mInstance, obj+"", Toast.LENGTH_SHORT).show();
	}
	
	public static void showLog(Object obj){
		Log.i("SZWallpaper", obj+"");
	}
	
	public void callGc(){
		System.gc();
	}
	/**
     * convert a single of multipart image
     * 
     * @param srcPath
     * @param desPath
     * @param imageWidth
     *            px
     * @param imageHeight
     *            px
     * @return
     */
    public Intent cropImage(String srcPath, String desPath, int imageWidth,
            int imageHeight, int desiredMinimumWidth, int desiredMinimumHeight, CropWallpaperActivity.CROP_MODE cropMode) {
        // The aspect extras take the image size and the output extras take the wallpaper minimum
        // size, so the crop keeps the image's ratio but renders at the wallpaper dimensions.
        // crop_mode is passed as a Serializable enum.
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle bundle = new Bundle();
        bundle.putString("data", srcPath);
        bundle.putInt("aspectX", imageWidth);
        bundle.putInt("aspectY", imageHeight);
        bundle.putInt("outputX", desiredMinimumWidth);
        bundle.putInt("outputY", desiredMinimumHeight);
        bundle.putParcelable("output", Uri.fromFile(new File(desPath)));
        bundle.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        bundle.putSerializable("crop_mode", cropMode);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * convert a single image into rect
     * 
     * @param srcPath
     * @param desPath
     * @param imageWidth
     * @param imageHeight
     * @return
     */
    public Intent cropRectImage(String srcPath, String desPath, int imageWidth,
            int imageHeight) {
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle bundle = new Bundle();
        bundle.putString("data", srcPath);
        bundle.putInt("aspectX", imageWidth);
        // Both aspect values use imageWidth and both output values use imageHeight, so the result
        // is square. For example, imageWidth 1 and imageHeight 300 give a 1:1 crop saved at 300 by
        // 300.
        bundle.putInt("aspectY", imageWidth);
        bundle.putInt("outputX", imageHeight);
        bundle.putInt("outputY", imageHeight);
        bundle.putParcelable("output", Uri.fromFile(new File(desPath)));
        bundle.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtras(bundle);
        return intent;
    }


}
