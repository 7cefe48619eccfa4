/*
 * Application subclass that records itself as a static instance on creation and holds process-wide
 * values filled in by other classes, such as screen size and the wallpaper manager's desired
 * minimum size. It also builds intents that ask a crop activity to cut the image at srcPath into a
 * JPEG at desPath.
 */
package com.alleRix.motorace;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.motorace.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {

    public static final String imageobjectName="a1.c";
    public static final String paramObjectName="wall3";
    public static final String modeInfoName="modeInfo.txt";
    public static int screenWidthpx=0;
    public static int screenHeightpx=0;
    public static boolean singleStatus=false;
    private static App mInstance;
    public static int desiredMinimumWidth=1;
    public static int DesiredMinimumHeight=1;
    private ArrayList<String> mData;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Returns null until onCreate has run; showToast depends on the same instance.
     */
    public static App getInstance() {
        return mInstance;
    }

    public static void showToast(Object msg) {
        // Appending an empty string turns any object, including null, into text.
        Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
    }

    public static void showLog(Object msg) {
        Log.i("SZWallpaper", msg + "");
    }

    public void callGc() {
        System.gc();
    }

    public Intent cropImage(String srcPath, String desPath, int aspectX, int aspectY,
                            int outputX, int outputY, CropWallpaperActivity.CROP_MODE cropMode) {

        // The caller has to start the returned intent; the crop mode travels as a Serializable
        // extra beside the aspect and output sizes.
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extra = new Bundle();
        extra.putString("data", srcPath);
        extra.putInt("aspectX", aspectX);
        extra.putInt("aspectY", aspectY);
        extra.putInt("outputX", outputX);
        extra.putInt("outputY", outputY);
        extra.putParcelable("output", Uri.fromFile(new File(desPath)));
        extra.putString("outputFormat", "JPEG");
        extra.putSerializable("crop_mode", cropMode);
        intent.putExtras(extra);

        return intent;
    }
    /**
     * Square variant: aspectX fills both aspect extras and outputX fills both output sizes, so (1,
     * 300) asks for a 1:1 crop saved as 300×300.
     */
    public Intent cropRectImage(String srcPath, String desPath, int aspectX,int outputX)
    {

        Intent intent = new Intent("crop.rect.CROPIMAGE");
        Bundle extra = new Bundle();
        extra.putString("data", srcPath);
        extra.putInt("aspectX", aspectX);
        extra.putInt("aspectY", aspectX);
        extra.putInt("outputX", outputX);
        extra.putInt("outputY", outputX);
        extra.putParcelable("output", Uri.fromFile(new File(desPath)));
        extra.putString("outputFormat", "JPEG");
        intent.putExtras(extra);

        return intent;
    }


}
