/*
 * Splash screen that stores screen and wallpaper sizes in static fields, sets up the shared
 * ADObject and the device-model flag, and copies asset wallpapers on a background task. It moves
 * on to MainActivity only after two events have both happened: a fixed 1.5-second delay and the
 * end of the copy task. Both events run on the main thread through the same Handler and share
 * bFlag, so whichever comes second starts the next screen. onDestroy cancels the task and drops
 * pending callbacks, so a closed splash does not launch MainActivity.
 */
package com.alleRix.ferrari;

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

    private Handler handler;

    private ATask atask;

    /**
     * Set to true by whichever of the delay and the copy task finishes first; the second one finds
     * it true and starts MainActivity.
     */
    private boolean bFlag = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);

        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();

        localDisplay.getMetrics(localDisplayMetrics);
        // The full display size is stored in App for use by other screens.
        App.screenWidthpx = localDisplayMetrics.widthPixels;
        App.screenHeightpx = localDisplayMetrics.heightPixels;

        ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();

        mImageViewBg.post(new Runnable() {

            @Override
            public void run() {

                animationDrawable.start();
            }
        });

        PackageManager pm = this.getPackageManager();
        String packagename = this.getPackageName();
        PackageInfo packInfo;
        try {
            packInfo = pm.getPackageInfo(packagename, 0);
            String versionName = packInfo.versionName;
            int versionCode = packInfo.versionCode;
            // Both values get a leading slash; for example, package com.alleRix.ferrari with
            // versionCode 7 gives "/com.alleRix.ferrari" and "/7". If the lookup fails, the fields
            // keep their previous values.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://www.hd-resource.example/wp_hdResource/";// 图片下载的地址
        // This is the same folder that copyAssetWallpaper later copies into.
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();


        // 初始化广告信息
        InitADInfo();


        // The handler must be assigned before atask.execute, because onPreExecute sends through
        // it. Only LOADING_END is acted on; LOADING_BEGIN falls to the default branch and is
        // ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_END: {
                        if (bFlag) {
                            StartMainActivity();
                        } else {
                            bFlag = true;
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        // Ensures the splash stays up for at least 1.5 seconds, even if the copy finishes sooner.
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

        atask = new ATask();
        atask.execute();

        // Stores the wallpaper minimum size in App and writes it as text to a file named testInfo
        // in the album save path, replacing any old file. Any exception here is ignored.
        try {
            WallpaperManager mWallpaperManager = WallpaperManager
                    .getInstance(this);

            App.desiredMinimumWidth = mWallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = mWallpaperManager.getDesiredMinimumHeight();

            String infos = "getDesiredMinimumWidth = " + mWallpaperManager.getDesiredMinimumWidth()
                    + " getDesiredMinimumHeight = " + mWallpaperManager.getDesiredMinimumHeight();

            String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }

            FileOutputStream fops = new FileOutputStream(f);
            fops.write(infos.getBytes());
            fops.close();

        } catch (Exception ex) {
        }
    }

    @Override
    protected void onDestroy() {
        if (atask != null) {
            // cancel(false) does not interrupt a running copy. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so LOADING_END is not sent.
            atask.cancel(false);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private class ATask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            handler.sendEmptyMessage(LOADING_BEGIN);// 复制图片以及加载数据
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Runs off the main thread. Its completion triggers onPostExecute, which posts
            // LOADING_END to the handler.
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

    private void InitModel() {
        try {
            // Reads a comma-separated list from an asset and sets App.singleStatus to true if
            // Build.MODEL contains any entry as a substring. For example, the list "X1,Y2" matches
            // the model "Phone-Y2-Pro". This method only ever sets the flag to true, and read
            // errors are printed and leave it unchanged.
            byte[] btBuffer = FileUtil.encodeStream(getAssets().open(
                    App.imageobjectName + "/" + App.modeInfoName));

            String strFileBuffer = new String(btBuffer);
            String split[] = strFileBuffer.split(",");

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String model = Build.MODEL;

            for (int k = 0; k < split.length; k++) {
                if (-1 != model.indexOf(split[k])) {
                    App.singleStatus = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化广告信息
    private void InitADInfo() {
        // On first run, when no shared ADObject exists, one is parsed from XML in the assets,
        // stamped with the current versionName, stored and saved. On later runs the stored
        // pkgVersion is compared case-insensitively with the installed versionName. A difference
        // sets updateStatus to true and saves the new version; a match sets updateStatus to false
        // without saving.
        try {
            ADObject adObj = ADObject.getShareAdObject();

            if (adObj == null) {
                byte[] btBuffer = FileUtil.encodeStream(getAssets().open(
                        App.imageobjectName + "/" + App.imageobjectName));
                MD5Util.getMd5(btBuffer);
                ByteArrayInputStream baos = new ByteArrayInputStream(btBuffer);
                adObj = DomParse.domParseXML(InitActivity.this, baos);
                adObj.pkgVersion = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
            } else {
                PackageInfo packageInfo;
                packageInfo = getPackageManager().getPackageInfo(
                        getPackageName(), 0);

                String versionName = packageInfo.versionName;
                if (!adObj.pkgVersion.equalsIgnoreCase(versionName))// 表示更新版本
                {
                    adObj.updateStatus = true;
                    adObj.pkgVersion = versionName;
                    ADObject.SaveShareADObject();
                } else {
                    adObj.updateStatus = false;

                    AlbumCollection album = AlbumCollection
                            .getShareAlbumCollection();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if the setup above threw, because the exception is caught first.
        InitModel();
    }

    private void StartMainActivity() {
        // finish() removes the splash, so Back from MainActivity does not return to it.
        Intent intent = new Intent(InitActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 复制图片资源
     */
    private void copyAssetWallpaper() {
        // Copies the asset wallpapers into the destination folder and records the thumbnail size
        // in Constant.
        String strDestFolder = Constant.GetDestFolder();

        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();

        localDisplay.getMetrics(localDisplayMetrics);

        // widthPixels / densityDpi is integer division, done before the multiplication by 6.0. For
        // example, width 1080 at 480 dpi gives 2, so spaceWidth is 12. Then iWidth2 is (1080 - 12)
        // / 2 - 4 = 530, and iHeight is 530 / 4 * 3 = 132 * 3 = 396, with truncation at each
        // division.
        int spaceWidth = (int) (localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi * 6.0);
        int iWidth2 = (localDisplayMetrics.widthPixels - spaceWidth) / 2 - 4;
        int iHeight = iWidth2 / 4 * 3;

        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;

        AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
    }

}
