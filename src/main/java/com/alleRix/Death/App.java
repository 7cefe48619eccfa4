/*
 * Application subclass that keeps a static reference to itself and holds process-wide values, such
 * as screen size and the wallpaper minimum size, which other classes fill in and read. It also
 * offers toast and log helpers and two builders for crop intents. These builders pack the source
 * path, aspect ratio, output size and a file Uri for the result into the intent's extras.
 */
package com.alleRix.Death;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Death.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    public static final String paramObjectName = "wall3";
    public static final String imageobjectName = "a1.c";
    public static final String modeInfoName = "modeInfo.txt";
    private static App mInstance;
    private ArrayList<String> mData;

    public static int screenWidthpx;
    public static int screenHeightpx;
    public static boolean singleStatus = false;

    /**
     * These start at 1 until InitActivity stores the values from WallpaperManager.
     */
    public static int desiredMinimumWidth = 1;
    public static int DesiredMinimumHeight = 1;
    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        mInstance = this;
    }

    public static App getInstance() {
        return mInstance;
    }

    public static void showToast(Object msg) {
        // Appending an empty string turns any object into text, including null, which shows as
        // "null".
        Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", msg + "");
    }

    public void callGc() {
        System.gc();
    }

    public Intent cropImage(String srcPath, String desPath, int aspectX, int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE cropMode) {
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcPath);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");
        extras.putSerializable("crop_mode", cropMode);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Square variant: the single aspect value and output value fill both X and Y, and no crop mode
     * is added.
     */
    public Intent cropRectImage(String srcPath, String desPath, int aspectX, int outputX) {
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcPath);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");
        intent.putExtras(extras);
        return intent;
    }
}
