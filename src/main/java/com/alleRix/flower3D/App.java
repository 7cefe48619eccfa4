/*
 * Application subclass that stores itself as a process-wide instance when it is created. It holds
 * static state shared across screens: the screen size and desired wallpaper size, filled in by the
 * start screen, and a single-mode flag set from a device model list. It also offers toast and log
 * helpers. It builds the intents for the wallpaper and square crop screens, passing the source
 * path, aspect ratio, output size, output file URI and JPEG format as extras.
 */
package com.alleRix.flower3D;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.flower3D.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static App mInstance;
    public final static String paramObjectName = "wall3";
    public final static String modeInfoName = "modeInfo.txt";
    public static boolean singleStatus = false;

    public final static String imageobjectName = "a1.c";

    public static int screenWidthpx = 0;
    public static int screenHeightpx = 0;

    /**
     * Both stay at 1 until the start screen stores the WallpaperManager values.
     */
    public static int desiredMinimumWidth = 1;
    public static int DesiredMinimumHeight = 1;


    private ArrayList<String> mData;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }


    public static App getInstance() {
        return mInstance;
    }


    /**
     * Appending an empty string turns any object, including null, into text for the toast.
     */
    public static void showToast(Object msg) {
        Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", msg + "");
    }

    public void callGc() {
        System.gc();
    }

    /**
     * Only builds the intent; the caller must start it. The crop mode is passed as a Serializable
     * extra under crop_mode, alongside the ratio and output size.
     */
    public Intent cropImage(String inputPath, String outputPath,int ratioX, int ratioY,
                                   int outputWidth, int outputHeight,CropWallpaperActivity.CROP_MODE mode) {
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", inputPath);
        extras.putInt("aspectX", ratioX);
        extras.putInt("aspectY", ratioY);
        extras.putInt("outputX", outputWidth);
        extras.putInt("outputY", outputHeight);
        extras.putParcelable(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(outputPath)));
        extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        extras.putSerializable("crop_mode",mode);
        intent.putExtras(extras);
        return intent;
    }
    /**
     * Square variant: ratioX fills both aspect extras and outputWidth fills both output sizes. A
     * call with 1 and 300 therefore asks for a 300 x 300 crop, and no crop mode is passed.
     */
    public Intent cropRectImage(String inputPath, String outputPath,int ratioX, int outputWidth){
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", inputPath);
        extras.putInt("aspectX", ratioX);
        extras.putInt("aspectY", ratioX);
        extras.putInt("outputX", outputWidth);
        extras.putInt("outputY", outputWidth);
        extras.putParcelable(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(outputPath)));
        extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtras(extras);
        return intent;
    }
}
