/*
 * Application subclass that records itself as a process-wide instance and holds static fields
 * shared across screens. These include screen size, wallpaper minimum size and a single-mode flag,
 * all filled in by InitActivity. It also offers toast and log helpers, and builds intents that
 * launch the crop screens with their parameters packed as extras.
 */
package com.alleRix.Love;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Love.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    /**
     * Set in onCreate; getInstance returns null, and showToast has no context, until the
     * application has been created.
     */
    private static App mInstance;
    public static final String paramObjectName = "wall3";
    public static final String modeInfoName = "modeInfo.txt";
    public static int screenWidthpx;
    public static int screenHeightpx;
    /**
     * Set to true by InitActivity when the device model matches the bundled model list.
     */
    public static boolean singleStatus = false;
    /**
     * Both start at 1 and are replaced with the WallpaperManager's desired minimum size during
     * InitActivity start-up.
     */
    public static int desiredMinimumWidth = 1;
    public static int DesiredMinimumHeight = 1;
    public static final String imageobjectName = "a1.c";
    private ArrayList<String> mData;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static App getInstance() {
        return mInstance;
    }

    public static void showToast(Object msg) {
        // Concatenating with an empty string turns any object, including null, into text, so any
        // value can be shown.
        Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", msg + "");
    }

    public void callGc() {
        System.gc();
    }

    /**
     * Packs the source path, aspect ratio, output size, destination as a file Uri, JPEG format and
     * crop mode into extras under fixed keys for the crop screen to read. The caller must start
     * the returned intent.
     */
    public Intent cropImage(String srcPath, String desPath, int aspectX, int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE cropMode) {
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcPath);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");
        extras.putSerializable("crop_mode", cropMode);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Square variant: aspectX fills both aspect keys and outputX fills both output sizes. For
     * example, cropRectImage(src, dest, 1, 300) asks for a 1:1 crop saved at 300x300. No crop mode
     * is sent.
     */
    public Intent cropRectImage(String srcPath, String desPath, int aspectX, int outputX) {
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcPath);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", "JPEG");
        intent.putExtras(extras);
        return intent;
    }

}
