/*
 * Holds the process-wide Application instance and shared static state: screen size, wallpaper
 * minimum size and a single-mode flag, all filled in by InitActivity, plus asset-related names. It
 * also builds intents for a wallpaper crop screen and a square crop screen. Both intents carry the
 * source path, aspect, output size, destination Uri and JPEG format as extras.
 */
package com.alleRix.BMW;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.BMW.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    private static App mInstance;
    public static int screenWidthpx = 0;
    public static int screenHeightpx = 0;
    public static boolean singleStatus = false;
    public static int desiredMinimumWidth = 1;
    public static int DesiredMinimumHeight = 1;

    public static final String imageobjectName = "a1.c";
    public static final String paramObjectName = "wall3";
    public static final String modeInfoName = "modeInfo.txt";
    private ArrayList<String> mData;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance() returns null until this runs, so showToast and every other caller need the
        // application to be created first.
        mInstance = this;
    }

    public static App getInstance() {
        return mInstance;
    }

    public static void showToast(Object msg) {
        // Concatenating with an empty string turns a null msg into the text null.
        Toast.makeText(mInstance, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", "" + msg);
    }

    public void callGc() {
        System.gc();
    }


    public Intent cropImage(String srcFile, String destFile, int aspectX, int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE mode) {
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcFile);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable("output", Uri.fromFile(new File(destFile)));
        extras.putString("outputFormat", "JPEG");
        // The mode travels as a Serializable under crop_mode; cropRectImage sends no mode at all.
        extras.putSerializable("crop_mode", mode);
        intent.putExtras(extras);
        return intent;
    }

    public Intent cropRectImage(String srcFile, String destFile, int aspectX, int outputX) {
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcFile);
        // Aspect and output are forced square. For example, aspectX 1 and outputX 300 give a 1:1
        // request of 300 by 300.
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable("output", Uri.fromFile(new File(destFile)));
        extras.putString("outputFormat", "JPEG");
        intent.putExtras(extras);
        return intent;
    }

}
