/*
 * Splash screen that stores screen and package information in shared static fields, loads or
 * refreshes the stored ad object, and copies bundled wallpapers in a background task. Two events
 * must both happen before MainActivity opens: a fixed 1.5-second delay and the end of the copy
 * task. Whichever event comes first only sets bFlag; the second sees the flag, then starts
 * MainActivity and finishes this screen. Both events run on the main thread through the same
 * handler, so the flag needs no locking.
 */
package com.alleRix.Death;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.alleRix.util.ADObject;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.AssetUtil;
import com.alleRix.util.Constant;
import com.alleRix.util.DomParse;
import com.alleRix.util.FileUtil;
import com.alleRix.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class InitActivity extends Activity {


    /**
     * These are message codes for the handler; only LOADING_END is acted on.
     */
    public static final int LOADING_BEGIN = 1051;
    public static final int LOADING_END = 1052;
    public static final int UPDATE_PERCENT = 1053;

    private Handler handler;
    /**
     * Set by the first of the two completion events and read by the second.
     */
    private boolean bFlag=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.newstart);

		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		App.screenWidthpx=metrics.widthPixels;
		App.screenHeightpx=metrics.heightPixels;


        ImageView mImageViewBg =(ImageView)this.findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
                .getBackground();

        // The start is posted so it runs once the view is attached; starting an AnimationDrawable
        // directly in onCreate may have no effect.
        mImageViewBg.post(new Runnable() {
            public void run() {
                animationDrawable.start();
            }
        });
        PackageManager pm = getPackageManager();
        String packagename = getPackageName();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
            String versionName = packInfo.versionName;
            int versionCode = packInfo.versionCode;
            // Stored with a leading slash, so package a.b becomes "/a.b" and version code 12
            // becomes "/12".
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ADObject.filesDirPath = getFilesDir() + "/";

        // 初始化网络信息操作
        AlbumCollection.networkBaseUrl = "http://www.hdwallpapers.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();


        InitADInfo();
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_END:
                        if(bFlag)
                        {
                            StartMainActivity();
                        }
                        else
                        {
                            bFlag=true;
                        }
                        break;
                }
            }
        };
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(bFlag)
                {
                    StartMainActivity();
                }
                else
                {
                    bFlag=true;
                }
            }
        },1500);
        // This must follow the handler assignment, because execute() calls onPreExecute right away
        // on this thread, and onPreExecute sends through the handler.
        ATask task = new ATask();
        task.execute();

        // Copies the wallpaper manager's desired size into App and writes it as text to a testInfo
        // file in the album save folder, replacing any old file. Any exception here is ignored.
        try {
            WallpaperManager wallpaperManager = WallpaperManager
                    .getInstance(this);
            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
            String infos="getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth()+" getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
            String path=AlbumCollection.AlbumLoaclSavePath+"testInfo";
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream os=new FileOutputStream(f);
            try {
                os.write(infos.getBytes());
            } finally {
                os.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads a comma-separated list of model names from assets and sets App.singleStatus when
     * Build.MODEL contains any entry as a substring. For example, with the list "X1,Y2" and the
     * model "Y2 Pro", the second entry matches. The method only ever sets the flag to true.
     */
    private void InitModel()
    {
        try {
            InputStream localInputStream = getAssets()
                    .open(App.imageobjectName + "/" + App.modeInfoName);

            byte[] btBuffer = FileUtil.encodeStream(localInputStream);

            String modelInfo=new String(btBuffer);
            String[] modeList=modelInfo.split(",");

            TelephonyManager tp = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceinfo= Build.MODEL;
            for(int k=0;k<modeList.length;k++)
            {
                if((-1!=deviceinfo.indexOf(modeList[k])))
                {
                    App.singleStatus=true;
                    break;
                }
            }


        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * If getShareAdObject returns null, the object is built from the bundled XML asset, stamped
     * with the current version name, and then stored and saved. Otherwise, a version change marks
     * it for update and saves it, and a matching version clears that mark and loads the shared
     * album collection. InitModel runs after either path, even after an exception.
     */
    private void InitADInfo()
    {
        try
        {
            ADObject adObj=ADObject.getShareAdObject();
            if(null==adObj)
            {
            InputStream localInputStream = getAssets()
            .open(App.imageobjectName + "/" + App.imageobjectName);

            byte[] btBuffer = FileUtil.encodeStream(localInputStream);

            MD5Util.getMd5(btBuffer);

            InputStream is = new ByteArrayInputStream(btBuffer);

           adObj = DomParse.domParseXML(this, is);

            adObj.pkgVersion=this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

            ADObject.SetShareADObject(adObj);
            ADObject.SaveShareADObject();
            }
            else
            {
                String pkgversion=this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;

                // In the matching branch, updateStatus is changed only in memory; the object is
                // saved only when the versions differ.
                if(!adObj.pkgVersion.equalsIgnoreCase(pkgversion))
                {
                    adObj.updateStatus=true;
                    adObj.pkgVersion=pkgversion;
                    ADObject.SaveShareADObject();
                }
                else
                {
                    adObj.updateStatus=false;
                    //这儿需要初始化数据
                    AlbumCollection.getShareAlbumCollection();
                }
            }

        }
        catch (Exception ex){ex.printStackTrace();}
        InitModel();
    }
    /**
     * Finishing the splash means back navigation from MainActivity does not return here.
     */
    private void StartMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        this.startActivity(intent);
        this.finish();
    }
    /**
     * Runs on the background task. It derives the thumbnail size from half the usable screen
     * width, stores it in Constant, and copies the bundled wallpapers at that width.
     */
    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		// The division of widthPixels by densityDpi is integer division done before the multiply.
		// For example, 1080 / 480 = 2, and times 6.0 gives 12. The width is then (1080 - 12) / 2 -
		// 4 = 530, and the height is 530 / 4 * 3 = 132 * 3 = 396.
		int horizontalSpacing = (int) (metrics.widthPixels
				/ metrics.densityDpi * 6.0);
		int iWidth2 = (metrics.widthPixels - horizontalSpacing) / 2 - 4;
		int iHeight = iWidth2 / 4 * 3;
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
    }

    /**
     * onPostExecute runs on the main thread and sends LOADING_END, which counts the finished copy
     * as one of the two completion events.
     */
    private class ATask extends AsyncTask<Object, Object, Object> {
        protected void onPreExecute() {
            handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            copyAssetWallpaper();
            return null;
        }

        protected void onPostExecute(Object result) {
            handler.sendEmptyMessage(LOADING_END);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Message msg = new Message();
            msg.what = UPDATE_PERCENT;
            msg.obj = values[0];
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }
}
