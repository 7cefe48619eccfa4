/*
 * Application subclass that keeps a static reference to itself and holds shared screen, wallpaper
 * and device-model values that InitActivity fills in at startup. It also provides toast and log
 * helpers and builds crop intents that carry the source path, aspect ratio, output size and
 * destination URI as extras.
 */
package com.alleRix.images3D;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.images3D.crop.CropWallpaperActivity;

import java.io.File;

public class App extends Application {

    public static final String imageobjectName = "a1.c";
    public static final String modeInfoName = "modeInfo.txt";
    public static final String paramObjectName = "wall3";
    /**
     * Set to true by InitActivity when the device model matches an entry in the bundled model
     * list.
     */
    public static boolean singleStatus = false;

    /**
     * These stay at 1 until InitActivity copies in the WallpaperManager's desired minimum size.
     */
    public static int desiredMinimumWidth = 1;
    public static int DesiredMinimumHeight = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null before onCreate runs, and showToast depends on it.
        mInstance = this;
    }

    private static App mInstance;


    public static App getInstance() {
        return mInstance;
    }
    public static int screenWidthpx = 0;
    public static int screenHeightpx = 0;



    public static void showToast(Object msg) {
        // Concatenating with an empty string turns a null msg into the text "null" instead of
        // failing.
        Toast.makeText(mInstance, "" + msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", "" + msg);
    }

    public void callGc() {
        System.gc();
    }

    /**
     * Builds, but doesn't start, an intent for the crop.wallpaper.CROPIMAGE action, with the
     * destination as a file URI and the mode as a Serializable extra.
     */
    public Intent cropImage(String srcPath, String desPath, int aspectX,
                            int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE mode) {
        final String ACTION_NAME = "crop.wallpaper.CROPIMAGE";
        final String DATA = "data";
        final String OUTPUT = "output";
        final String OUTPUT_FORMAT = "outputFormat";
        final String CROP_MODE = "crop_mode";
        final String FORMAT = "JPEG";

        Intent intent = new Intent(ACTION_NAME);
        Bundle extras = new Bundle();

        extras.putString(DATA, srcPath);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable(OUTPUT, Uri.fromFile(new File(desPath)));
        extras.putString(OUTPUT_FORMAT, FORMAT);
        extras.putSerializable(CROP_MODE, mode);
        intent.putExtras(extras);

        return intent;
    }

    /**
     * Square variant: aspectX fills both aspect extras and outputX fills both output sizes, so
     * aspectX 1 and outputX 300 request a 1:1, 300 by 300 JPEG; no crop mode is sent.
     */
    public Intent cropRectImage(String srcPath, String desPath, int aspectX, int outputX)
    {
        final String ACTION_NAME = "crop.rect.CROPIMAGE";
        final String DATA = "data";
        final String OUTPUT = "output";
        final String OUTPUT_FORMAT = "outputFormat";
        final String FORMAT = "JPEG";

        Intent intent = new Intent(ACTION_NAME);
        Bundle extras = new Bundle();

        extras.putString(DATA, srcPath);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable(OUTPUT, Uri.fromFile(new File(desPath)));
        extras.putString(OUTPUT_FORMAT, FORMAT);
        intent.putExtras(extras);

        return intent;
    }
}
