package com.alleRix.Maldives;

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
import android.view.WindowManager;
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

/**
 * Splash screen. It starts MainActivity only after both the 1.5 s delay and the asset copy in
 * ATask have finished, whichever ends last.
 */
public class InitActivity extends Activity {

    public static final int LOADING_BEGIN = 1051;
    public static final int LOADING_END = 1052;
    /**
     * Equals 1053.
     */
    public static final int UPDATE_PERCENT = LOADING_BEGIN + 2;

    /**
     * Set by whichever of the two events finishes first. Both run on the main thread.
     */
    private boolean bFlag = false;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
        WindowManager wm = getWindowManager();
        Display localDisplay = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        App.screenWidthpx = metrics.widthPixels;
        App.screenHeightpx = metrics.heightPixels;
        // 调用动画
        final ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
        // Started through post() so that it runs after the view is attached; AnimationDrawable may
        // not animate if started directly in onCreate.
        mImageViewBg.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
        // 开始获取包名以及包的版本号
        String versionName = null;
        PackageManager pm = getPackageManager();
        String packagename = getPackageName();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
            versionName = packInfo.versionName;
            int versionCode = packInfo.versionCode;
            // Both values get a leading slash. If the lookup fails, they keep whatever values they
            // held before.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://www.hdresource.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

        // Runs synchronously on the main thread, including asset reads and InitModel.
        InitADInfo();
        // Must be assigned before postDelayed and ATask, because both use handler. LOADING_BEGIN
        // falls to default and is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_END:
                        if (bFlag) {
                            StartMainActivity();
                        } else {
                            bFlag = true;
                        }
                        break;
                    case UPDATE_PERCENT:
                        break;
                    default:
                        break;
                }
            }
        };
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
        new ATask().execute();

        // Any failure here is swallowed, and the desired sizes then keep their earlier values.
        // testInfo is rewritten on every launch.
        try {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
            String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth()
                    + " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
            String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream os = new FileOutputStream(f);
            os.write(infos.getBytes());
            os.close();
        } catch (Exception e) {
        }

    }

    /**
     * Sets singleStatus if Build.MODEL contains any comma-separated entry of modeInfo.txt. Entries
     * are not trimmed, so "A, B" needs " B" with its space. An empty entry, as in "A,,B", matches
     * every model. singleStatus is never cleared here.
     */
    private void InitModel() {
        try {
            byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.modeInfoName));
            String[] modeArray = new String(btBuffer).split(",");
            TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String model = android.os.Build.MODEL;
            for (int k = 0; k < modeArray.length; k++) {
                if (-1 != model.indexOf(modeArray[k])) {
                    App.singleStatus = true;
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 初始化有关下载地址的全局变量
     */
    private void InitADInfo() {
        try {
            ADObject adObj = ADObject.getShareAdObject();
            // On first run, the bundled XML is parsed, stamped with the package version and saved.
            if (adObj == null) {
                byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
                MD5Util.getMd5(btBuffer);
                ByteArrayInputStream is = new ByteArrayInputStream(btBuffer);
                adObj = DomParse.domParseXML(InitActivity.this, is);
                adObj.pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
            } else {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // 如果versionName与存储的不一样 就标记为需要更新
                if (!adObj.pkgVersion.equalsIgnoreCase(versionName)) {
                    adObj.updateStatus = true;
                    adObj.pkgVersion = versionName;
                    ADObject.SaveShareADObject();
                } else {
                    adObj.updateStatus = false;
                    // The album collection is loaded only when the version is unchanged.
                    AlbumCollection.getShareAlbumCollection();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // This is outside the try, so it runs even if the ad setup threw.
        InitModel();
    }

    private void StartMainActivity() {
        Intent intent = new Intent(InitActivity.this, MainActivity.class);
        startActivity(intent);
        // finish() keeps Back from returning to the splash screen.
        finish();
    }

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

    /**
     * Tile size example at 1080 px and 480 dpi: spacing is (1080/480)*6.0 = 2*6 = 12. Width is
     * (1080-12)/2 - 4 = 530, and height is (530/4)*3 = 132*3 = 396.
     */
    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();

        WindowManager wm = getWindowManager();
        Display localDisplay = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        // The integer division runs before the multiply, so the density ratio is truncated first.
        int horizontalSpacing = (int) ((metrics.widthPixels / metrics.densityDpi) * 6.0);
        int iWidth2 = (metrics.widthPixels - horizontalSpacing) / 2;
        iWidth2 = iWidth2 - 4;
        // Dividing first makes the 4:3 ratio approximate, since up to 3 px are dropped before
        // scaling.
        int iHeight = (iWidth2 / 4) * 3;
        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
    }


}
