/*
 * Application subclass that stores itself in a static field on creation so other code can reach a
 * context through getInstance, which returns null until onCreate has run. It also holds
 * process-wide static settings such as screen size and wallpaper minimum dimensions, which
 * InitActivity fills in. It builds Intents describing crop requests by action name and bundle
 * extras, and callers start them.
 */
package com.alleRix.Flower;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Flower.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    /**
     * imageobjectName names both an asset folder and a file inside it, and InitActivity reads
     * modeInfoName from that same folder.
     */
    public static final String modeInfoName = "modeInfo.txt",paramObjectName = "wall3",imageobjectName="a1.c";
    //标识是否需要只获取一张图片
    public static boolean singleStatus = false;
	/**
	 * These start at 1 and are replaced by the wallpaper manager's desired minimums during
	 * InitActivity start-up, if that call succeeds.
	 */
	public static int desiredMinimumWidth = 1,DesiredMinimumHeight = 1;
	public static int screenWidthpx,screenHeightpx;
    private static App mInstance;

    public static App getInstance(){
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static void showToast(Object msg) {
        // Prefixing "" turns a null msg into the text null instead of throwing; 0 is the short
        // toast duration.
        Toast.makeText(mInstance, "" + msg, 0).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", "" + msg);
    }

    private ArrayList<String> mData;

    public void callGc() {
        System.gc();
    }

    /**
     * The output is a file Uri built from desPath, and the mode travels as a Serializable enum
     * under crop_mode.
     */
    public Intent cropImage(String srcPath, String desPath, int spotW, int spotH, int desW, int desH,
            CropWallpaperActivity.CROP_MODE mode) {
        Intent it = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle b = new Bundle();
        b.putString("data", srcPath);
        b.putInt("aspectX", spotW);
        b.putInt("aspectY", spotH);
        b.putInt("outputX", desW);
        b.putInt("outputY", desH);
        b.putParcelable("output", Uri.fromFile(new File(desPath)));
        b.putString("outputFormat", "JPEG");
        b.putSerializable("crop_mode", mode);
        it.putExtras(b);
        return it;
    }

    /**
     * Always square: aspectY fills both aspect keys and destRectWidth both output sizes, so (1,
     * 300) asks for a 300x300 JPEG.
     */
    public Intent cropRectImage(String srcPath, String desPath, int aspectY, int destRectWidth) {
        Intent it = new Intent("crop.rect.CROPIMAGE");
        Bundle b = new Bundle();
        b.putString("data", srcPath);
        b.putInt("aspectX", aspectY);
        b.putInt("aspectY", aspectY);
        b.putInt("outputX", destRectWidth);
        b.putInt("outputY", destRectWidth);
        b.putParcelable("output", Uri.fromFile(new File(desPath)));
        b.putString("outputFormat", "JPEG");
        it.putExtras(b);
        return it;
    }


}
