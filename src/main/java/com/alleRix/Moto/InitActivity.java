/*
 * Splash screen that records screen, package and wallpaper sizes in shared static fields, loads or
 * refreshes the ad configuration, and then opens MainActivity. Two events must both happen before
 * the launch: a 1.5 second delay, and the background asset copy finishing. Whichever event comes
 * first sets bFlag, and the second one starts the main screen. The splash therefore lasts at least
 * 1.5 s, or as long as the copy takes. Both events are handled on the main thread, so the flag is
 * never raced.
 */
package com.alleRix.Moto;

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

    /**
     * Created in onCreate on the main thread, so its messages are handled there.
     */
    private Handler handler;
    /**
     * Only LOADING_END triggers any action; the other two codes are accepted and ignored.
     */
    public final static int LOADING_BEGIN = 1051;
    public final static int LOADING_END = 1052;
    public final static int UPDATE_PERCENT = 1053;
    /**
     * Set by whichever of the timer or the copy task finishes first.
     */
    private boolean bFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);

        // get the resolution and set it to the global variables
        App.screenWidthpx = localDisplayMetrics.widthPixels;
        App.screenHeightpx = localDisplayMetrics.heightPixels;
		/*load background image*/
        ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        // Started through post so that the animation begins once the view is attached, rather than
        // during onCreate.
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
        mImageViewBg.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
        //get the package info
        PackageManager pm = getPackageManager();
        String packagename = getPackageName();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
            String versionName = packInfo.versionName;
            int versionCode = packInfo.versionCode;

            // Stored with a leading slash so they can be appended as path segments.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, WPPACKAGE and WPVERSION keep whatever values they had before.
            e.printStackTrace();
        }
        // The files-dir path gets a trailing slash so that file names can be appended directly.
        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://www.hdres.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();
		/*init ad info*/
        InitADInfo();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_BEGIN:
                        break;
                    case LOADING_END:
                        // The second completion signal launches the main screen; the first one
                        // only sets the flag.
                        if (bFlag == true) {
                            StartMainActivity();
                        } else {
                            bFlag = true;
                        }
                        break;
                    case UPDATE_PERCENT:
                        break;
                }
            }

        };

        // The same two-step check as LOADING_END, so the order of the two events does not matter.
        handler.postDelayed(new Runnable() {

            public void run() {
                if (bFlag == true) {
                    StartMainActivity();
                } else {
                    bFlag = true;
                }

            }

        }, 1500);

        // The casted null passes a null params array; doInBackground does not read it.
        ATask task = new ATask();
        task.execute((Object[]) null);
        try {
            // Any failure in this block, including file errors, is swallowed, so the size fields
            // may stay at their defaults of 1.
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();// 当前系统推荐壁纸宽度
            App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();// 当前系统推荐壁纸高度

            String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() + " " +
                    "getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
            String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File f = new File(path);
            // An existing file is deleted first so the new text fully replaces it.
            if (f.exists()) {
                f.delete();
            }
            FileOutputStream os = new FileOutputStream(f);
            try {
                os.write(infos.getBytes());
            } finally {
                os.close();
            }
        } catch (Exception e) {

        }


    }

    /**
     * Reads a comma-separated list of model-name fragments from assets and sets App.singleStatus
     * when Build.MODEL contains any of them. For example, the list "A,B" matches the model "XB1".
     * An empty entry between two commas matches every model, because indexOf of an empty string is
     * 0.
     */
    private void InitModel() {
        byte[] btBuffer = null;
        try {
            btBuffer = FileUtil.encodeStream(getAssets().open(
                    App.imageobjectName + "/" + App.modeInfoName));
            String sModel = new String(btBuffer);
            String[] modeArray = sModel.split(",");
            TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String model = new String(Build.MODEL);
            for (int i = 0; i < modeArray.length; ++i) {
                if (-1 != model.indexOf(modeArray[i])) {
                    App.singleStatus = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 更新广告信息
     */
    private void InitADInfo() {
        // With no shared ad object yet, it parses the bundled XML asset, stamps it with the
        // current version name and saves it. Otherwise it compares the saved version name: a
        // difference sets updateStatus and saves, while a match clears updateStatus and loads the
        // shared album collection.
        try {
            ADObject adObj = ADObject.getShareAdObject();

            if (null == adObj) {
                byte[] btBuffer = FileUtil.encodeStream(getAssets().open(
                        App.imageobjectName + "/" + App.imageobjectName));
                MD5Util.getMd5(btBuffer);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(btBuffer);
                adObj = DomParse.domParseXML(this, byteArrayInputStream);
                adObj.pkgVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
            } else {
                String packageV = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                // The comparison ignores case, so version names that differ only in case count as
                // unchanged.
                if (false == adObj.pkgVersion.equalsIgnoreCase(packageV)) {//版本发生变化
                    adObj.updateStatus = true;
                    adObj.pkgVersion = packageV;
                    ADObject.SaveShareADObject();
                } else {
                    adObj.updateStatus = false;
                    AlbumCollection.getShareAlbumCollection();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Runs even when the ad setup above threw, because that exception is caught and printed.
        InitModel();
    }

    private void StartMainActivity() {
        Intent intent = new Intent(InitActivity.this, MainActivity.class);
        this.startActivity(intent);
        // finish removes the splash from the back stack, so Back from the main screen does not
        // return here.
        this.finish();
    }

    /**
     * Runs the wallpaper asset copy off the main thread and signals its start and end through the
     * handler; only the end signal counts toward the launch.
     */
    private class ATask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            InitActivity.this.handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            InitActivity.this.copyAssetWallpaper();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            InitActivity.this.handler.sendEmptyMessage(LOADING_END);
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
     * Works out the thumbnail size for a two-column grid, stores it in Constant, and copies the
     * assets using that width.
     */
    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);

        // horizontal spacing of the two thumbnail columns
        double px = 6;
        // widthPixels / densityDpi is integer division before the multiply by 6. Example: 1080 px
        // at 480 dpi gives 2 * 6 = 12 px of spacing, and a screen narrower than its dpi gives 0.
        int horizontalSpacing = (int) (localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi * px);//spacing change to px
        // Continuing the example: (1080 - 12) / 2 = 534, minus 4 = 530.
        int iWidth2 = (localDisplayMetrics.widthPixels - horizontalSpacing) / 2;
        iWidth2 -= 4;
        // A 4:3 width-to-height ratio in integer steps: 530 / 4 = 132, and 132 * 3 = 396.
        int iHeight = iWidth2 / 4 * 3;
        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
    }

}
