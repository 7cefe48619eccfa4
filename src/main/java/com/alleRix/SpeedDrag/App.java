/*
 * Application subclass that keeps a static reference to itself, set in onCreate. It also holds
 * static fields shared across screens: screen and wallpaper sizes, the model flag, and asset
 * names. It offers toast and log helpers and builds Intents for the two crop screens.
 */
package com.alleRix.SpeedDrag;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.SpeedDrag.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    /**
     * Set true by InitActivity when the device model appears in the bundled model list.
     */
    public static boolean singleStatus=false;

    /**
     * Start at 1 and are replaced by the WallpaperManager's desired sizes in InitActivity; if that
     * lookup fails they stay at 1.
     */
    public static int desiredMinimumWidth=1;
    public static int DesiredMinimumHeight=1;
    public static final String paramObjectName="wall3";
    public static final String modeInfoName="modeInfo.txt";
    public static final String imageobjectName="a1.c";
    public static int screenWidthpx;
    public static int screenHeightpx;

    private static App mInstance;
    private ArrayList<String> mData;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return mInstance;
    }

    public static void showToast(Object msg) {
        // Concatenating with an empty string turns a null msg into the text "null" instead of
        // throwing.
        Toast.makeText(mInstance, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", "" + msg);
    }

    public void callGc() {
        System.gc();
    }

    /**
     * Packs the source path, aspect ratio, output size, destination Uri, JPEG format and crop mode
     * into extras. The mode is stored as a Serializable so the receiver gets the enum back.
     */
    public Intent cropImage(String strSrcFile, String strDesFile, int aspectX, int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE cropMode) {
        Intent mIntent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", strSrcFile);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable("output", Uri.fromFile(new File(strDesFile)));
        extras.putString("outputFormat", "JPEG");
        extras.putSerializable("crop_mode", cropMode);
        mIntent.putExtras(extras);
        return mIntent;
    }

    /**
     * Builds a square crop by reusing aspectX for aspectY and outputX for outputY; for example,
     * aspectX 1 and outputX 300 request a 1:1 crop saved at 300×300. Unlike cropImage it carries
     * no crop mode.
     */
    public Intent cropRectImage(String strSrcFile, String strDesFile, int aspectX, int outputX) {
        Intent mIntent = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", strSrcFile);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable("output", Uri.fromFile(new File(strDesFile)));
        extras.putString("outputFormat", "JPEG");
        mIntent.putExtras(extras);
        return mIntent;
    }
}
