/*
 * Application subclass that keeps itself as a process-wide instance from onCreate and holds global
 * startup state: screen size, the wallpaper's desired minimum size and a model flag. It also
 * offers toast and log helpers. It builds intents that ask a crop screen to cut an image to a
 * ratio and an output size and save it as a JPEG file.
 */
package com.alleRix.Balloon;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Balloon.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {


    public static final String paramObjectName = "wall3";
    public static final String imageobjectName = "a1.c";
    public static final String modeInfoName = "modeInfo.txt";

    public static boolean singleStatus = false;
    public static int screenWidthpx;
    public static int screenHeightpx;

    /**
     * These start at 1 until startup stores the wallpaper manager's desired minimum size.
     */
    public static int desiredMinimumWidth = 1;
    public static int DesiredMinimumHeight = 1;

    /**
     * Null until onCreate runs, so getInstance and showToast need the application to be created
     * first.
     */
    private static App mInstance;

    private ArrayList<String> mData;	// 数据文件内的资源数据

    @Override
    public void onCreate(){
        super.onCreate();

        mInstance = this;

    }

    public static App getInstance(){
        return  mInstance;
    }

    public static void showToast(Object msg){
        // Appending "" turns any message into text, with null shown as "null".
        Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg){
        Log.i("SZWallpaper", msg + "");
    }

    public void callGc(){
        System.gc();
        return;
    }

    public Intent cropImage(String filePath, String tmpDir, int cropWidth, int cropHeight, int outWidth, int outHeight,  CropWallpaperActivity.CROP_MODE cropMode) {
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", filePath);
        extras.putInt("aspectX", cropWidth); // 裁剪框比例
        extras.putInt("aspectY", cropHeight);
        extras.putInt("outputX", outWidth); // 输出图片大小
        extras.putInt("outputY", outHeight);
        // tmpDir is wrapped as a file Uri, so it names the output file itself.
        extras.putParcelable("output", Uri.fromFile(new File(tmpDir)));
        extras.putString("outputFormat", "JPEG");
        extras.putSerializable("crop_mode", cropMode);
        intent.putExtras(extras);
        return intent;
    }
    /**
     * 图片裁剪，通过Intent来实现
     */
    public Intent cropRectImage(String filePath, String tmpDir, int cropSize, int outSize) {
        // Square variant: one size feeds both aspect values and both output values, under a
        // different action and without a crop mode.
        Intent rectIntent = new Intent("crop.rect.CROPIMAGE");
        Bundle rectExtras = new Bundle();
        rectExtras.putString("data", filePath);
        rectExtras.putInt("aspectX", cropSize);
        rectExtras.putInt("aspectY", cropSize);
        rectExtras.putInt("outputX", outSize);
        rectExtras.putInt("outputY", outSize);
        rectExtras.putParcelable("output", Uri.fromFile(new File(tmpDir)));
        rectExtras.putString("outputFormat", "JPEG");
        rectIntent.putExtras(rectExtras);
        return rectIntent;
    }
}
