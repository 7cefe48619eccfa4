/*
 * Application class that keeps itself in a static field when created, so other code can reach a
 * Context through getInstance. It also holds process-wide values: the screen size and the
 * wallpaper minimum size set by the start screen, asset names, and a flag for models that fit a
 * single image. It offers helpers for toasts, log lines and building crop intents.
 */
package com.alleRix.newyear;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alleRix.newyear.crop.CropWallpaperActivity;

import java.io.File;
import java.util.ArrayList;

public class App extends Application {
    /**
     * Null until onCreate runs; getInstance and showToast depend on it being set.
     */
    private static App mInstance;
    
    // 应用关联的数据
    private ArrayList<String> mData;
    
    // 数据文件的名称
    public final static String paramObjectName = "wall3";// 有效资源的xml文件
    public final static String modeInfoName = "modeInfo.txt";// 单张图片支持的机型
    
    public final static String imageobjectName = "a1.c";// 有效资源文件夹名称
    
    public static int screenWidthpx;
    public static int screenHeightpx;
    
    /**
     * Set to true by InitActivity when the device model matches an entry in the model list asset.
     */
    public static boolean singleStatus = false;// 单张图片可以平铺的机型
    
    /**
     * Both start at 1 and are overwritten by InitActivity with the values WallpaperManager
     * reports.
     */
    public static int desiredMinimumWidth = 1;// ADW宽度
    public static int DesiredMinimumHeight = 1;// ADW高度

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
    
    /**
     * 获取应用实例
     * @return
     */
    public static App getInstance() {
        return mInstance;
    }
    
    public void callGc() {
        System.gc();
    }

    /**
     * 显示吐司
     * @param msg
     */
    public static void showToast(Object msg) {
        // msg + "" turns any object into text, and a null message shows as "null".
        Toast.makeText(mInstance, msg + "", Toast.LENGTH_SHORT).show();
    }

    /**
     * 打印日志
     * @param msg
     */
    public static void showLog(Object msg) {
        Log.i("SZWallpaper", msg + "");
    }

    /**
     * 图片裁剪ACTION
     * @param srcPath
     * @param desPath
     * @param ratioX
     * @param ratioY
     * @param outputX
     * @param outputY
     * @return
     */
    public  Intent cropImage(String srcPath, String desPath,
                                      int ratioX, int ratioY, int outputX, int outputY, CropWallpaperActivity.CROP_MODE cropMode) {
        // Only builds the intent for this custom action; the caller must start it. It asks for a
        // JPEG written to the file URI of desPath and passes the crop mode as a Serializable
        // extra.
        Intent intent = new Intent("crop.wallpaper.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcPath);
        extras.putInt("aspectX", ratioX);
        extras.putInt("aspectY", ratioY);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputY);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        extras.putSerializable("crop_mode",cropMode);
        intent.putExtras(extras);

        return intent;
    }

    /**
     * 图片裁剪ACTION
     * @param srcPath
     * @param desPath
     * @param ratioX
     * @param outputX
     * @return
     */
    public  Intent cropRectImage(String srcPath, String desPath,
                                      int ratioX, int outputX) {
        // Square crop: the one ratio fills both aspect extras and the one size fills both output
        // extras. For example, ratioX 1 and outputX 300 ask for a 300 by 300 image. Unlike
        // cropImage, no crop mode is sent.
        Intent  intent = new Intent("crop.rect.CROPIMAGE");
        Bundle extras = new Bundle();
        extras.putString("data", srcPath);
        extras.putInt("aspectX", ratioX);
        extras.putInt("aspectY", ratioX);
        extras.putInt("outputX", outputX);
        extras.putInt("outputY", outputX);
        extras.putParcelable("output", Uri.fromFile(new File(desPath)));
        extras.putString("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtras(extras);

        return intent;
    }
}
