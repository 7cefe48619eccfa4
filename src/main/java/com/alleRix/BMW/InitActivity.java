/*
 * Runs the splash screen. It records screen and wallpaper sizes into App, sets package and storage
 * paths on shared utility classes, loads or refreshes the shared ad data, and sets the single-mode
 * flag from the device model. A background task copies bundled wallpapers while a 1.5 second timer
 * runs, and both report through the same handler. The shared bFlag field makes the second of those
 * two events, whichever it is, start MainActivity.
 */
package com.alleRix.BMW;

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

public class InitActivity extends Activity {
    public static final int LOADING_BEGIN = 1051;
    public static final int LOADING_END = 1052;
    public static final int UPDATE_PERCENT = 1053;
    /**
     * Whichever of LOADING_END or the timer comes first sets this flag. Both arrive through
     * handler, so the flag is only touched on the main thread.
     */
    private boolean bFlag = false;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);

        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        App.screenWidthpx = localDisplayMetrics.widthPixels;
        App.screenHeightpx = localDisplayMetrics.heightPixels;

        ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
        // Starting the frame animation is deferred to a post so it runs once the view is attached.
        // Started directly in onCreate, it may show only the first frame.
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
            // Both values get a leading slash; for example, package a.b and version code 7 give
            // /a.b and /7. If the lookup fails, neither is set.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://www.wpserver.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
        // Ad data and the single-mode flag are set up synchronously on the main thread before the
        // copy task starts.
        InitADInfo();

        // This must be assigned before task.execute() below, because ATask.onPreExecute sends
        // through it at once. LOADING_BEGIN falls to default and is ignored.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_END:
                        if (bFlag) StartMainActivity();
                        else bFlag = true;
                        break;

                    default:
                        break;
                }
            }
        };

        // This sets a minimum splash time. If copying ends early, MainActivity waits for this 1500
        // ms tick; if copying is slower, the tick only sets bFlag.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (bFlag) StartMainActivity();
                else bFlag = true;
            }
        }, 1500);

        ATask task = new ATask();
        task.execute();


        try {
            // The wallpaper minimum size goes into App and, as text, into testInfo in the album
            // save folder, replacing any old file. Any failure is swallowed, and App keeps
            // whatever values it already had.
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(InitActivity.this);
            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
            String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() + " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
            File f = new File(AlbumCollection.AlbumLoaclSavePath + "testInfo");
            if (f.exists())
                f.delete();
            FileOutputStream os = new FileOutputStream(f);
            try {
                os.write(infos.getBytes());
            } finally {
                os.close();
            }

        } catch (Exception ex) {

        }
    }


    private void InitModel() {
        try {
            // Reads a comma-separated list of model names from the assets. It sets
            // App.singleStatus when Build.MODEL contains any entry; for example, list A1,B2 with
            // model XA1 matches A1. The flag is never reset to false here.
            byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.modeInfoName));
            String tmpInfo = new String(btBuffer);
            String[] tempArr = tmpInfo.split(",");
            String strSim;
            TelephonyManager systemService = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            strSim = Build.MODEL;
            for (int k = 0; k < tempArr.length; k++) {
                String tmpModel = tempArr[k];
                if (-1 != strSim.indexOf(tmpModel)) {
                    App.singleStatus = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void InitADInfo() {
        try {
            ADObject adObj = ADObject.getShareAdObject();
            // First run: with no saved ADObject, one is parsed from the bundled asset, stamped
            // with the current versionName and saved.
            if (adObj == null) {
                byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
                String stFileMd5 = MD5Util.getMd5(btBuffer);
                ByteArrayInputStream tmpInputStream = new ByteArrayInputStream(btBuffer);
                adObj = DomParse.domParseXML(this, tmpInputStream);
                String imeistring = getPackageName();
                adObj.pkgVersion = getPackageManager().getPackageInfo(imeistring, 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
            } else {
                String imeistring = getPackageName();
                String tempVersion = getPackageManager().getPackageInfo(imeistring, 0).versionName;
                // On later runs the saved versionName is compared, ignoring case, with the
                // installed one. A change sets updateStatus and saves the new version. An equal
                // version clears updateStatus in memory only.
                if (!adObj.pkgVersion.equalsIgnoreCase(tempVersion)) {
                    adObj.updateStatus = true;
                    adObj.pkgVersion = tempVersion;
                    ADObject.SaveShareADObject();
                } else {
                    adObj.updateStatus = false;
                    AlbumCollection tmpcollections = AlbumCollection.getShareAlbumCollection();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // This runs even when ad setup throws, since the catch above only prints.
        InitModel();
    }

    private void StartMainActivity() {
        Intent intent = new Intent(InitActivity.this, MainActivity.class);
        startActivity(intent);
        // finish() removes the splash, so Back from MainActivity does not return to it.
        finish();
    }

    private class ATask extends AsyncTask<Object, Object, Object> {
        protected void onPreExecute() {
            handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            // This runs on a worker thread. onPostExecute then sends LOADING_END on the main
            // thread.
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
            msg.what = 1053;
            msg.obj = values[0];
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        // Derives the thumbnail size from the screen. widthPixels and densityDpi are ints, so 1080
        // and 480 give 2, scrollXpx 12, width (1080-12)/2-4 = 530 and height 530/4*3 = 396.
        double xCm = localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi;
        int scrollXpx = (int) (xCm * 6);
        int wpwidth = (localDisplayMetrics.widthPixels - scrollXpx) / 2 - 4;

        int wpheight = wpwidth / 4 * 3;
        Constant.imgWidthpx = wpwidth;
        Constant.imgHeightpx = wpheight;
        AssetUtil.copyAssetsForMe(this, strDestFolder, wpwidth);
    }
}
