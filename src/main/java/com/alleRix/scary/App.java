/*
 * Application subclass that publishes its single instance through a static field. It also carries
 * process-wide values that the start-up activity fills in: screen size, the wallpaper's desired
 * minimum size and the singleStatus flag. It offers toast and log helpers and builds intents that
 * ask a crop activity to crop an image into a JPEG file.
 */
package com.alleRix.scary;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.scary.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

    public final static String imageobjectName = "a1.c";
    public final static String paramObjectName = "wall3";
    public final static String modeInfoName = "modeInfo.txt";

    /**
     * Set by InitActivity when the device model contains an entry from a bundled model list.
     */
    public static boolean singleStatus = false;
    /**
     * Placeholders until InitActivity copies in the WallpaperManager's desired minimum width and
     * height.
     */
    public static int desiredMinimumWidth = 1;
    public static int DesiredMinimumHeight = 1;
    public static int screenWidthpx = 0;
    public static int screenHeightpx = 0;
    private static App mInstance;
    private ArrayList<String> mData;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

    }

    /**
     * Returns null until onCreate has run, so showToast and other callers must not be used
     * earlier.
     */
    public static App getInstance() {
        return mInstance;
    }


    /**
     * Concatenating with "" turns a null message into the text "null" instead of throwing.
     */
    public static void showToast(Object msg) {
        Toast.makeText(mInstance, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", "" + msg);
    }

    public void callGc() {
        System.gc();
    }

    /**
     * The aspect ratio aX:aY and the output size oX by oY travel as extras. The result is written
     * to desPath as a JPEG, and cropMode is passed as a serializable extra.
     */
    public Intent cropImage(String imagePath, String desPath, int aX,
                            int aY, int oX, int oY, CropWallpaperActivity.CROP_MODE cropMode) {
        Bundle extras = null;
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        extras = new Bundle();
        extras.putString("data", imagePath);
        extras.putInt("aspectX", aX);
        extras.putInt("aspectY", aY);
        extras.putInt("outputX", oX);
        extras.putInt("outputY", oY);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");
        extras.putSerializable("crop_mode", cropMode);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Square variant: aX fills both aspect extras and oX fills both output sizes. For example,
     * (path, dest, 1, 300) asks for a 1:1 crop at 300 by 300. No crop mode is sent.
     */
    public Intent cropRectImage(String imagePath, String desPath, int aX,
                                int oX) {
        Bundle extras = null;
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        extras = new Bundle();
        extras.putString("data", imagePath);
        extras.putInt("aspectX", aX);
        extras.putInt("aspectY", aX);
        extras.putInt("outputX", oX);
        extras.putInt("outputY", oX);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");
        intent.putExtras(extras);
        return intent;
    }
}
