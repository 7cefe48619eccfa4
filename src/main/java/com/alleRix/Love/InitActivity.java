/*
 * Splash screen that prepares shared state and then hands over to MainActivity. onCreate records
 * screen and package info and sets paths used by the album and ad helpers. It then loads or
 * refreshes the ad data and the device-model flag synchronously, and starts a background task that
 * copies the bundled wallpapers. A shared flag makes the switch to MainActivity wait for both a
 * 1.5 second timer and the end of the copy, whichever comes later. It also stores the wallpaper
 * manager's desired minimum size in App and writes it to a file.
 */
package com.alleRix.Love;

import android.app.Activity;
import android.app.WallpaperManager;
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

public class InitActivity extends Activity {
    private Handler handler;
    /**
     * Gate between the start-up timer and the copy task: whichever finishes first sets the flag,
     * and the second starts MainActivity. Both run on the main thread, so no locking is needed.
     */
    private boolean bFlag = false;
    public static final int LOADING_BEGIN = 1051;
    public static final int LOADING_END = 1052;
    public static final int UPDATE_PERCENT = 1053;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        App.screenWidthpx = localDisplayMetrics.widthPixels;
        App.screenHeightpx = localDisplayMetrics.heightPixels;
        //动画加载=============================

        final ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
                .getBackground();
        // Started from a posted runnable so the animation begins after the view is attached and
        // laid out, not during onCreate.
        mImageViewBg.post(new Runnable() { // 启动动画
            @Override
            public void run() {
                animationDrawable.start();
            }
        });

        //end动画加载============================================
        PackageManager pm = getPackageManager();
        String packagename = getPackageName();
        try {

            PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
            String version = packInfo.versionName;
            int versionCode = packInfo.versionCode;
            // Stored with a leading slash. If the package lookup fails, both keep their previous
            // values.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://resources.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

        // Runs on the main thread before the handler exists and before the copy task starts, so
        // the ad data and model flag are ready first.
        InitADInfo();
        // Must be assigned before task.execute below, because the task's onPreExecute sends
        // through this handler.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {

                    // Reached when the copy task finishes. Any other message code, including
                    // LOADING_BEGIN, falls to default and is ignored.
                    case InitActivity.LOADING_END: {
                        if (bFlag)
                            StartMainActivity();
                        else
                            bFlag = true;

                    }
                    break;

                    default:
                        break;
                }

            }

        };
        // Sets the minimum splash time: even if copying ends sooner, MainActivity starts no
        // earlier than 1.5 seconds in.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (bFlag)
                    StartMainActivity();
                else
                    bFlag = true;
            }
        }, 1500);

        ATask task = new ATask();
        task.execute();

        // Any failure in this block is ignored. If it fails before the sizes are assigned, the App
        // minimum sizes keep their previous values, 1 by default.
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
            String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() + " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
            // Replaces a testInfo file in the album folder with the two sizes written as text.
            String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File f = new File(path);
            if (f.exists())
                f.delete();
            FileOutputStream os = new FileOutputStream(f);
            os.write(infos.getBytes());
            os.close();

        } catch (Exception e) {

        }
    }

    /**
     * Reads a comma-separated list of model substrings from assets and sets App.singleStatus if
     * Build.MODEL contains any of them. For example, the list "AB1,CD2" and model "XY CD2" match
     * on the second entry. Entries are not trimmed, so a space after a comma becomes part of the
     * substring. A missing asset is only printed and leaves the flag unchanged.
     */
    private void InitModel() {
        try {

            byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.modeInfoName));
            String s = new String(btBuffer);
            String[] modeArray = s.split(",");
            TelephonyManager systemService = (TelephonyManager) getSystemService("phone");
            String model = Build.MODEL;
            for (int k = 0; k < modeArray.length; k++) {

                if (-1 != model.indexOf(modeArray[k])) {
                    App.singleStatus = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * On first run, with no saved ad object, it parses the bundled XML asset, stamps it with the
     * current version name and saves it. Later runs compare the saved version name with the
     * current one, ignoring case. A difference sets updateStatus and saves the new version; a
     * match clears updateStatus and loads the shared album collection. Errors are printed, and
     * InitModel runs either way.
     */
    private void InitADInfo() {
        try {

            ADObject adObj = ADObject.getShareAdObject(); //load xml info
            if (null == adObj) {
                byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
                String signVireify = MD5Util.getMd5(btBuffer);
                ByteArrayInputStream is = new ByteArrayInputStream(btBuffer);
                adObj = DomParse.domParseXML(this, is);
                adObj.pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();

            } else {
                // 更新xml info
                String currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                if (!adObj.pkgVersion.equalsIgnoreCase(currentVersion)) {
                    adObj.updateStatus = true;
                    adObj.pkgVersion = currentVersion;
                    ADObject.SaveShareADObject();
                } else {
                    adObj.updateStatus = false;
                    AlbumCollection.getShareAlbumCollection();
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        InitModel();
    }

    /**
     * Finishing the splash removes it from the back stack, so Back from MainActivity does not
     * return here.
     */
    private void StartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        // Uses integer maths throughout. For a 1080 px width at 480 dpi: 1080/480 = 2, so spacing
        // is 12. Tile width is (1080-12)/2-4 = 530, and height is 530/4*3 = 132*3 = 396.
        int horizontalSpacing = (int) ((localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi) * 6);
        int iWidth2 = ((localDisplayMetrics.widthPixels - horizontalSpacing)) / 2 - 4;
        int iHeight = iWidth2 / 4 * 3;
        // Publishes the tile size through Constant; the copy call itself receives only the width.
        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(InitActivity.this, strDestFolder, iWidth2);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and report through the handler.
     * doInBackground runs the asset copy on a worker thread. When it finishes, LOADING_END is
     * sent, which feeds the start-up gate.
     */
    private class ATask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            handler.sendEmptyMessage(InitActivity.LOADING_BEGIN);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            copyAssetWallpaper();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            handler.sendEmptyMessage(InitActivity.LOADING_END);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Message mMessage = new Message();
            mMessage.what = InitActivity.UPDATE_PERCENT;
            mMessage.obj = values[0];
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
