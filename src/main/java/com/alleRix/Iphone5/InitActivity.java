/*
 * Splash screen that prepares shared state and then opens MainActivity. onCreate records the
 * screen size, starts the loading animation and stores the package name and version code in
 * Constant. It then sets asset and album paths, loads or refreshes the shared ADObject, and checks
 * the device model. Next it starts a 1.5 second timer and a background task that copies the
 * bundled wallpapers. Both finish on the main thread and share bFlag, so MainActivity opens only
 * after both are done. Last, the wallpaper manager's desired minimum size is saved into App.
 */
package com.alleRix.Iphone5;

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
     * Whichever finishes first, the timer or the copy task, sets this flag; the second then finds
     * it true and starts MainActivity. Both run on the main thread, so they cannot race. Example:
     * the copy ends at 0.8 s and sets the flag, and the timer at 1.5 s launches. If the copy takes
     * 3 s, the timer sets the flag and the copy launches at 3 s.
     */
    private boolean bFlag = false;

    public final static int LOADING_BEGIN = 1051;
    public final static int LOADING_END = 1052;
    public final static int UPDATE_PERCENT = 1053;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
        {
            Display localDisplay = getWindowManager().getDefaultDisplay();
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            localDisplay.getMetrics(localDisplayMetrics);
            App.screenWidthpx = localDisplayMetrics.widthPixels;
            App.screenHeightpx = localDisplayMetrics.heightPixels;
        }
        ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
        mImageViewBg.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
        // 获取包路径，版本号
        {
            PackageManager pm = getPackageManager();
            String packagename = getPackageName();
            try {
                PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
                String versionName = packInfo.versionName;
                int versionCode = packInfo.versionCode;
                // Both values get a leading slash; versionName is read but not stored. If the
                // lookup fails, the Constant fields keep their earlier values.
                Constant.WPPACKAGE = "/" + packagename;
                Constant.WPVERSION = "/" + versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // These static paths are set before InitADInfo and the copy task run.
        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://www.resources.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
        InitADInfo();

        // The handler must exist before ATask.execute, because onPreExecute sends through it right
        // away. LOADING_BEGIN falls to the default branch and is ignored.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_END:
                        if (bFlag)
                            StartMainActivity();
                        else
                            bFlag = true;
                        break;
                    default:
                        break;
                }
            }
        };
        handler.postDelayed(new Runnable() {
            public void run() {
                if (bFlag)
                    StartMainActivity();
                else
                    bFlag = true;
            }
        }, 1500);

        new ATask().execute();
        try {
            WallpaperManager wallpaperManager = WallpaperManager
                    .getInstance(this);
            // Any exception in this block, including one from writing testInfo, is ignored, and
            // the App minimums stay 1 if the WallpaperManager calls fail.
            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager
                    .getDesiredMinimumHeight();
            String infos = "getDesiredMinimumWidth = "
                    + wallpaperManager.getDesiredMinimumWidth()
                    + " getDesiredMinimumHeight = "
                    + wallpaperManager.getDesiredMinimumHeight();
            // A line of text with the two minimums is written to testInfo in the album save path,
            // and any earlier file is deleted first.
            String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File f = new File(path);
            if (f.exists())
                f.delete();
            FileOutputStream os = new FileOutputStream(f);
            try {
                os.write(infos.getBytes());
            } finally {
                os.close();
            }
        } catch (Exception e) {
        }
    }

    private class ATask extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a worker thread, so the asset copy does not stall the animation.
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
            msg.obj = (Object) (values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void InitModel() {
        try {
            byte[] btBuffer = null;
            // The asset holds a comma-separated list of model fragments, and the entries are not
            // trimmed.
            btBuffer = FileUtil.encodeStream(getAssets().open(
                    App.imageobjectName + "/" + App.modeInfoName));
            String modemInfo = new String(btBuffer);
            String[] modeArray = modemInfo.split(",");
            TelephonyManager tpManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String mModel = Build.MODEL;
            for (int k = 0; k < modeArray.length; k++) {
                // Substring match: a list containing MI matches model MI 2, and the first match
                // sets App.singleStatus and returns. No match, or a read error, leaves the flag
                // unchanged.
                int index = mModel.indexOf(modeArray[k]);
                if (-1 != index) {
                    App.singleStatus = true;
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void InitADInfo() {
        try {
            ADObject adObj = ADObject.getShareAdObject();
            // When no shared object exists, the bundled XML asset is parsed, stamped with the
            // installed versionName, then shared and saved.
            if (null == adObj) {
                byte[] btBuffer = null;
                btBuffer = FileUtil.encodeStream(getAssets().open(
                        App.imageobjectName + "/" + App.imageobjectName));
                MD5Util.getMd5(btBuffer);
                ByteArrayInputStream encodeStream = new ByteArrayInputStream(
                        btBuffer);
                adObj = DomParse.domParseXML(this, encodeStream);
                adObj.pkgVersion = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
            } else {
                String currentVersion = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
                // A changed versionName, compared ignoring case, sets updateStatus and saves the
                // new version. An unchanged one clears updateStatus and loads the album
                // collection.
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
        // Runs even when the AD setup throws.
        InitModel();
    }

    private void StartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash screen, so Back from MainActivity does not return here.
        finish();
    }

    /**
     * 拷贝Asset下的wallpaper文件夹内图片资源到指定路径
     */
    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        int screenpxwidth = localDisplayMetrics.widthPixels;
        int density = localDisplayMetrics.densityDpi;
        // Width is divided by densityDpi as integers before multiplying by 6.0. Example: width
        // 1080 at 480 dpi gives 1080/480 = 2 and spacing 12. Then iWidth2 = (1080-12)/2-4 = 530
        // and iHeight = 530/4*3 = 132*3 = 396.
        int horizontalSpacing = (int) (screenpxwidth / density * 6.0);
        int iWidth2 = (screenpxwidth - horizontalSpacing) / 2 - 4;
        int iHeight = iWidth2 / 4 * 3;
        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
    }
}
