/*
 * Splash screen that prepares shared state and then opens MainActivity once two conditions are
 * both met. onCreate records screen size and package info into static fields, loads or refreshes
 * the shared ad data and checks the device model against a bundled list. It then starts an
 * AsyncTask that copies bundled wallpapers in the background, and writes the wallpaper manager's
 * desired size to a file. A 1500 ms timer and the task's completion message each flip bFlag, and
 * whichever arrives second starts MainActivity and finishes this activity. The splash therefore
 * shows for at least 1.5 seconds and until the copy ends.
 */
package com.alleRix.scary;

import android.app.Activity;
import android.app.Service;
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
import java.io.InputStream;

public class InitActivity extends Activity {
    public static final int LOADING_BEGIN = 1051;
    public static final int LOADING_END = 1052;
    public static final int UPDATE_PERCENT = 1053;
    /**
     * False until the first of the two start conditions arrives. It is only touched on the main
     * thread, through the handler and its delayed runnable, so no locking is needed.
     */
    private boolean bFlag = false;
    private Handler handler;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);

        Display localDisplay = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        App.screenWidthpx = metrics.widthPixels;
        App.screenHeightpx = metrics.heightPixels;

        ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
                .getBackground();
        // Starting the animation is deferred with post so it runs after the view is attached.
        // Starting it directly in onCreate can leave only the first frame showing.
        mImageViewBg.post(new Runnable() {
            @Override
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
            // Both values get a leading slash; for example, versionCode 12 becomes "/12". If the
            // package lookup fails, these Constant fields keep whatever values they already held.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://www.hd-resource.example/wp_hdResource/";
        // This path is read again below to build the testInfo file, so it must be set before that
        // write.
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

        // Runs synchronously on the main thread before the handler and the task exist, so any slow
        // asset parsing here delays everything after it.
        InitADInfo();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // LOADING_BEGIN and UPDATE_PERCENT reach the default branch and are ignored.
                    case LOADING_END:
                        if (bFlag) {
                            StartMainActivity();
                        } else {
                            bFlag = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // Enforces the minimum splash time; bFlag explains how this pairs with LOADING_END.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bFlag) {
                    StartMainActivity();
                } else {
                    bFlag = true;
                }
            }
        }, 1500);

        ATask task = new ATask();

        // onPreExecute runs here on the main thread, doInBackground on a worker thread, and
        // onPostExecute back on the main thread, where it sends LOADING_END.
        task.execute(null);

        String infos = "";
        try {
            WallpaperManager wallpaperManager = WallpaperManager
                    .getInstance(this);
            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager
                    .getDesiredMinimumHeight();
            // The file receives one line of text, for example "getDesiredMinimumWidth = 1440
            // getDesiredMinimumHeight = 1280". The empty catch swallows any failure, such as an
            // unwritable folder, and leaves the App sizes at whatever was set before the failure.
            infos = "getDesiredMinimumWidth = "
                    + wallpaperManager.getDesiredMinimumWidth()
                    + " getDesiredMinimumHeight = "
                    + wallpaperManager.getDesiredMinimumHeight();
            String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File f = new File(path);
            // The previous file is removed first, so each launch leaves only the latest sizes.
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream os = new FileOutputStream(f);
            try {
                os.write(infos.getBytes());
            } finally {
                os.close();
            }
        } catch (Exception ex) {

        }
    }


    /**
     * Reads a comma-separated list of model names from a bundled asset. App.singleStatus is set
     * when Build.MODEL contains any entry as a substring; for example, entries "X1,Y2" match a
     * model named "X1 Pro". Errors leave the flag unchanged.
     */
    private void InitModel() {
        try {
            InputStream inputStream = getAssets().open(
                    App.imageobjectName + "/" + App.modeInfoName);
            byte[] btBuffer = FileUtil.encodeStream(inputStream);
            String buffs = new String(btBuffer);
            String[] modeArray = buffs.split(",");
            TelephonyManager phoneManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
            String model = android.os.Build.MODEL;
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
     * On first run there is no shared ADObject, so the bundled XML asset is parsed, stamped with
     * the current versionName, stored and saved. On later runs, a changed versionName sets
     * updateStatus and saves the new version, while an unchanged one clears updateStatus and loads
     * the shared album collection. InitModel runs afterwards even if any of this throws.
     */
    @SuppressWarnings("unused")
    private void InitADInfo() {
        try {
            ADObject adObj = ADObject.getShareAdObject();
            if (null == adObj) {
                InputStream inputStream = getAssets().open(
                        App.imageobjectName + "/" + App.imageobjectName);
                byte[] btBuffer = FileUtil.encodeStream(inputStream);
                String md5Str = MD5Util.getMd5(btBuffer);
                ByteArrayInputStream imagestream = new ByteArrayInputStream(
                        btBuffer);
                adObj = DomParse.domParseXML(this, imagestream);
                adObj.pkgVersion = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
            } else {
                String curVersion = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
                if (!adObj.pkgVersion.equalsIgnoreCase(curVersion)) {
                    adObj.updateStatus = true;
                    adObj.pkgVersion = curVersion;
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
     * Finishing removes the splash from the back stack, so pressing Back in MainActivity does not
     * return here.
     */
    private void StartMainActivity() {
        Intent intent = new Intent(InitActivity.this, MainActivity.class);
        InitActivity.this.startActivity(intent);
        InitActivity.this.finish();
    }

    /**
     * Raw AsyncTask. Only onPreExecute and onPostExecute talk to the handler, bracketing the copy
     * with LOADING_BEGIN and LOADING_END.
     */
    private class ATask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            copyAssetWallpaper();
            return null;
        }

        @Override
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


    /**
     * Runs on the AsyncTask worker thread. It stores the computed cell size in Constant and passes
     * the cell width to the asset copy.
     */
    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();
        Display localDisplay = InitActivity.this.getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        // Width divided by dpi is integer division, done before the factor 6.0. For example, 1080
        // px at 480 dpi gives 2 * 6 = 12 px of padding, a cell width of (1080 - 12) / 2 - 4 = 530,
        // and a height of 530 / 4 * 3 = 132 * 3 = 396.
        int paddingLeftX = (int) (metrics.widthPixels / metrics.densityDpi * 6.0);
        int iWidth2 = (metrics.widthPixels - paddingLeftX) / 2 - 4;
        int iHeight = iWidth2 / 4 * 3;
        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
    }
}
