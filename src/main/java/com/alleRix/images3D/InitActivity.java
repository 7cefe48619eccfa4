/*
 * Splash screen that prepares shared startup state and then opens MainActivity. onCreate stores
 * screen and package values in static fields, loads or refreshes the shared ADObject, checks the
 * device model, and starts a background task that copies bundled wallpapers. A 1.5 second timer
 * and the task's completion message both pass through bFlag on the main thread, and whichever
 * arrives second opens MainActivity and closes this screen.
 */
package com.alleRix.images3D;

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
import java.io.InputStream;

public class InitActivity extends Activity {

    private Handler handler;

    public static final int LOADING_BEGIN = 1051;
    public static final int LOADING_END = 1052;
    public static final int UPDATE_PERCENT = 1053;

    private boolean bFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        App.screenWidthpx = metrics.widthPixels;
        App.screenHeightpx = metrics.heightPixels;
        ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);

        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
        // Posting defers start until the view has been processed, since starting an
        // AnimationDrawable directly in onCreate may not animate.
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
            // Both values get a leading slash so they can be appended as path segments.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ADObject.filesDirPath = this.getFilesDir() + "/";

        AlbumCollection.networkBaseUrl = "http://wallpaper-resource.example/wp_hdResource/";
        // The same Constant.GetDestFolder folder also receives the testInfo file and the copied
        // wallpaper assets.
        AlbumCollection.AlbumLoaclSavePath = Constant
                .GetDestFolder();
        // Runs on the main thread before the timer and background copy start, and finishes by
        // calling InitModel.
        InitADInfo();

        // Assigned before ATask executes, because ATask's onPreExecute and onPostExecute send
        // messages to it.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_END: {
                        // This is a two-signal gate: the first of the timer and LOADING_END only
                        // sets bFlag, and the second launches. If the copy ends at 800 ms it sets
                        // the flag and the 1500 ms timer launches; if the copy takes 3 s, the
                        // timer sets the flag and LOADING_END launches.
                        if (bFlag) {
                            StartMainActivity();
                        } else
                            bFlag = true;
                    }
                    break;
                    case LOADING_BEGIN:
                        break;
                    case UPDATE_PERCENT:
                        break;
                }
            }
        };
        // Keeps the splash up for at least 1.5 seconds, however quickly the copy ends.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (bFlag) {
                    StartMainActivity();
                } else
                    bFlag = true;
            }
        }, 1500);
        new ATask().execute((Object[]) null);
        try {
            // Exceptions are swallowed, so a failure before the assignments leaves the desired
            // sizes at their earlier values and skips the info file.
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
            String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() +
                    " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
            // On each launch any earlier testInfo file is deleted and rewritten with the two
            // reported sizes.
            String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream os = new FileOutputStream(f);
            os.write(infos.getBytes());
            os.close();

        } catch (Exception ex) {

        }
    }

    /**
     * Reads comma-separated model fragments from the a1.c/modeInfo.txt asset and sets
     * App.singleStatus if Build.MODEL contains any of them. Entries are compared exactly as
     * written, so "ABC,XYZ" matches a model named "XYZ-100" but an entry " XYZ" would not.
     */
    private void InitModel() {
        try {

            String modeinfoFilePath = App.modeInfoName;//modeInfo.txt
            InputStream is = getAssets().open(App.imageobjectName + "/" + modeinfoFilePath);
            byte[] btBuffer = FileUtil.encodeStream(is);
            String infoString = new String(btBuffer);
            String[] modeArray = infoString.split(",");
            if (null != modeArray && modeArray.length > 0) {
                TelephonyManager systemService = (TelephonyManager) getSystemService("phone");
                String model = Build.MODEL;
                for (int k = 0; k < modeArray.length; k++) {
                    if (-1 != model.indexOf(modeArray[k])) {
                        App.singleStatus = true;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On first run, parses the a1.c/a1.c asset into the shared ADObject, stamps it with the app's
     * versionName and saves it; later runs compare that saved version instead.
     */
    private void InitADInfo() {
        try {
            byte[] btBuffer = null;
            ADObject adObj = ADObject.getShareAdObject();
            if (null == adObj) {
                InputStream is = this.getAssets().open(App.imageobjectName + "/" + App.imageobjectName);
                btBuffer = FileUtil.encodeStream(is);
                MD5Util.getMd5(btBuffer);
                ByteArrayInputStream encodeStream = new ByteArrayInputStream(
                        btBuffer);

                adObj = DomParse.domParseXML(this, encodeStream);
                adObj.pkgVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
            } else {
                String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                // A changed versionName sets updateStatus and saves the new version; an unchanged
                // one clears updateStatus and calls AlbumCollection.getShareAlbumCollection
                // without saving.
                if (!adObj.pkgVersion.equalsIgnoreCase(versionName)) {
                    adObj.updateStatus = true;
                    adObj.pkgVersion = versionName;
                    ADObject.SaveShareADObject();
                } else {
                    adObj.updateStatus = false;
                    AlbumCollection.getShareAlbumCollection();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Outside the try, so the model check runs even when the ad setup throws.
        InitModel();
    }

    private void StartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void copyAssetWallpaper() {
        final String strDestFolder = Constant.GetDestFolder();
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        // The integer division happens before the 6.0 multiply: width 1080 at 480 dpi gives
        // 1080/480 = 2 and spacing 12, then cell width (1080-12)/2-4 = 530 and height 530/4*3 =
        // 396.
        int horizontalSpacing = (int) (6.0 * (metrics.widthPixels / metrics.densityDpi));
        int iWidth2 = (metrics.widthPixels - horizontalSpacing) / 2 - 4;

        int iHeight = iWidth2 / 4 * 3;
        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and message the handler, where only
     * LOADING_END has any effect.
     */
    private class ATask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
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

}
