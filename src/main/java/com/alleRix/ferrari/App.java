/*
 * Application subclass that keeps a static reference to itself and holds shared static state that
 * InitActivity fills in: screen size, wallpaper minimum size and the singleStatus flag. It also
 * provides toast and log helpers. It builds crop Intents whose extras carry the source path,
 * aspect ratio, output size, output file URI and JPEG format; callers must start these Intents
 * themselves.
 */
package com.alleRix.ferrari;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.ferrari.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    public static final String paramObjectName = "wall3";
    public static final String imageobjectName = "a1.c";
    public static final String modeInfoName = "modeInfo.txt";
    /**
     * Null until onCreate runs, so getInstance and showToast must not be used before then.
     */
    private static App mInstance;
    private ArrayList<String> mData;
    public static boolean singleStatus = false;
    public static int screenWidthpx;
    public static int screenHeightpx;
    /**
     * These start at 1 and are overwritten by InitActivity with values from WallpaperManager.
     */
    public static int desiredMinimumWidth = 1;
    public static int DesiredMinimumHeight = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static App getInstance() {
        return mInstance;
    }

    public static void showToast(Object msg) {
        // String concatenation turns any object, including null, into its string form.
        Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", msg + "");
    }

    public void callGc() {
        System.gc();
    }


    public Intent cropImage(String srcFile, String desPath, int ratioX, int ratioY, int destWidth,
                            int destHeight, CropWallpaperActivity.CROP_MODE crop_mode) {
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle bd = new Bundle();
        bd.putString("data", srcFile);
        bd.putInt("aspectX", ratioX);
        bd.putInt("aspectY", ratioY);
        bd.putInt("outputX", destWidth);
        bd.putInt("outputY", destHeight);
        bd.putParcelable("output", Uri.fromFile(new File(desPath)));
        bd.putString("outputFormat", "JPEG");
        bd.putSerializable("crop_mode", crop_mode);
        intent.putExtras(bd);
        return intent;
    }

    /**
     * Square crop: the single ratio and dimension fill both axes, so ratio 1 and dimension 512 ask
     * for a 512 by 512 output. Unlike cropImage, no crop_mode extra is added.
     */
    public Intent cropRectImage(String srcFile, String desPath, int ratio, int dimension) {
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle bd = new Bundle();
        bd.putString("data", srcFile);
        bd.putInt("aspectX", ratio);
        bd.putInt("aspectY", ratio);
        bd.putInt("outputX", dimension);
        bd.putInt("outputY", dimension);
        bd.putParcelable("output", Uri.fromFile(new File(desPath)));
        bd.putString("outputFormat", "JPEG");
        intent.putExtras(bd);
        return intent;
    }
}
