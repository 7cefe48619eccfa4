/*
 * Application subclass that keeps a static reference to itself, plus global screen and wallpaper
 * size fields that the launch screen fills in. It also offers toast and log helpers. Two methods
 * build intents for the custom crop actions, packing the input path, aspect ratio, output size,
 * output file URI and JPEG format as extras.
 */
package com.alleRix.Moto;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.Moto.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    private static App mInstance;
    public static boolean singleStatus = false;
    public static int screenWidthpx;
    public static int screenHeightpx;

    /**
     * These defaults of 1 hold until InitActivity reads the wallpaper manager's desired size.
     */
    public static int desiredMinimumWidth = 1;// 当前系统推荐壁纸宽度
    public static int DesiredMinimumHeight = 1;// 当前系统推荐壁纸高度

    private ArrayList<String> mData;
    public static final String paramObjectName = "wall3";

    public static final String imageobjectName = "a1.c";

    public static final String modeInfoName = "modeInfo.txt";

    @Override
    public void onCreate() {
        super.onCreate();
        // mInstance is set only here, so getInstance returns null before onCreate has run.
        mInstance = this;
    }

    public static App getInstance() {
        return mInstance;
    }

    public static void showToast(Object object) {
        // Appending "" turns any value, null included, into text, so a null argument shows the
        // text null instead of throwing.
        Toast.makeText(mInstance, object + "", Toast.LENGTH_SHORT)
                .show();
    }

    public static void showLog(Object object) {
        Log.i("SZWallpaper", object + "");
    }

    public void callGc() {
        System.gc();
    }

    /**
     * The receiving activity reads these extras by key; the crop mode travels as a serializable
     * enum.
     */
    public Intent cropImage(String inputfile, String outputfile, int aspectX, int aspectY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE crop_mode) {
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", inputfile);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputfile)));
        extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        extras.putSerializable("crop_mode", crop_mode);
        intent.putExtras(extras);
        return intent;

    }

    /**
     * Square crop: aspectX and outputX are reused for Y, so aspectX 1 and outputX 300 give a 1:1
     * crop saved at 300x300.
     */
    public Intent cropRectImage(String inputfile, String outputfile, int aspectX, int outputX) {
        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", inputfile);
        extras.putInt("aspectX", aspectX);
        extras.putInt("aspectY", aspectX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outputfile)));
        extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtras(extras);
        return intent;
    }

}
