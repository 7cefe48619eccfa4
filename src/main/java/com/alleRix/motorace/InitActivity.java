/*
 * Splash screen that prepares global state and then opens MainActivity. onCreate records screen
 * and wallpaper sizes, the package version and storage paths, loads or refreshes the shared
 * ADObject, and starts a background task that copies bundled wallpapers. The activity hands over
 * to MainActivity only after both that task and a 1.5-second delay have finished, using bFlag as a
 * two-party gate. A device model list read from assets can switch App.singleStatus on.
 */
package com.alleRix.motorace;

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
    /**
     * Set by whichever of the delay or the copy task finishes first; the second one then sees it
     * true and starts MainActivity.
     */
    private boolean bFlag = false;
    public static final int LOADING_BEGIN = 1051;
    public static final int LOADING_END = 1052;
    public static final int UPDATE_PERCENT = 1053;

    private Handler handler;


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
        // Starting the animation is posted rather than called directly, so it runs after onCreate
        // returns and the view is attached to the window.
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

        try {
            PackageInfo packInfo = pm.getPackageInfo(packagename, 0);

            String versionName = packInfo.versionName;
            int version_code = packInfo.versionCode;

            // Both values are stored with a leading slash, so version code 12 gives "/12".
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + version_code;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ADObject.filesDirPath = this.getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://www.resource-host.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

        // Runs on the main thread before the delay and the copy task are started.
        InitADInfo();

        // The no-argument Handler binds to the main thread's looper. It must exist before
        // task.execute() because onPreExecute runs inside execute and sends through it.
        // LOADING_BEGIN falls through to default and is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {

                    case LOADING_END: {

                        // the main activity starts once both the loading task and the delay have finished
                        if (bFlag) {
                            StartMainActivity();
                        } else {
                            bFlag = true;
                        }

                        break;
                    }

                    default:
                        break;
                }
            }
        };

        // This delay and the task's LOADING_END message both run on the main thread, so the bFlag
        // check-and-set never interleaves.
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
        task.execute();

        // Stores the wallpaper manager's desired minimum size in App and writes it as text to a
        // testInfo file, deleting any earlier copy first; any exception silently skips the rest
        // and leaves App's earlier values in place.
        WallpaperManager wFullScreen=null;
        try {
            wFullScreen=WallpaperManager.getInstance(InitActivity.this);
            App.desiredMinimumWidth=wFullScreen.getDesiredMinimumWidth();
            App.DesiredMinimumHeight=wFullScreen.getDesiredMinimumHeight();
           String infos= "getDesiredMinimumWidth = " +wFullScreen.getDesiredMinimumWidth()
            +" getDesiredMinimumHeight = "+wFullScreen.getDesiredMinimumHeight();
           String path=AlbumCollection.AlbumLoaclSavePath+"testInfo";
            File f=new File(path);
            if(f.exists())
            {
                f.delete();
            }
            FileOutputStream os=new FileOutputStream(f);
            try {
                os.write(infos.getBytes());
            } finally {
                os.close();
            }
            wFullScreen=null;
        }
        catch (Exception ex)
        {}

    }
    /**
     * Matches against the raw Build.MODEL: if any comma-separated entry of the asset file occurs
     * anywhere in it, singleStatus becomes true and the search stops. A failure to read the asset
     * leaves singleStatus unchanged.
     */
    private void InitModel()
    {
        try {
            byte[] encodeStream = FileUtil.encodeStream(this.getAssets().open(
                    App.imageobjectName + "/" + App.modeInfoName));
            String s = new String(encodeStream);
            String[] modeArray = s.split(",");
            TelephonyManager tm = (TelephonyManager) this
                    .getSystemService(TELEPHONY_SERVICE);
            String m_szModel = android.os.Build.MODEL;
            for (int k = 0; k < modeArray.length; k++) {
                int pos = m_szModel.indexOf(modeArray[k]);
                if (-1 != pos) {
                    App.singleStatus = true;
                    break;
                }
            }
        }
        catch (Exception nEx)
        {
            nEx.printStackTrace();
        }

    }
    /**
     * On first run the ADObject is parsed from the bundled asset, stamped with the current
     * versionName and saved. Later runs compare the stored versionName with the current one,
     * ignoring case: a difference sets updateStatus and saves the new version, while a match
     * clears updateStatus and loads the shared album collection. InitModel runs even if this
     * fails.
     */
    private void InitADInfo() {
        try {
            ADObject shareADObject = ADObject.getShareAdObject();
            if (null == shareADObject) {
                byte[] eObject = FileUtil.encodeStream(this.getAssets()
                        .open(App.imageobjectName + "/" + App.imageobjectName));
                MD5Util.getMd5(eObject);

                ByteArrayInputStream inputStream = new ByteArrayInputStream(
                        eObject);
                ADObject adObject = DomParse.domParseXML(this, inputStream);
                adObject.pkgVersion = this.getPackageManager().getPackageInfo(
                        this.getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObject);
                ADObject.SaveShareADObject();
            } else {
                String pkgVersion = this.getPackageManager().getPackageInfo(
                        this.getPackageName(), 0).versionName;
                if (!shareADObject.pkgVersion.equalsIgnoreCase(pkgVersion)) {
                    shareADObject.updateStatus = true;
                    shareADObject.pkgVersion = pkgVersion;
                    ADObject.SaveShareADObject();
                } else {
                    shareADObject.updateStatus = false;
                    AlbumCollection.getShareAlbumCollection();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        InitModel();
    }

    private void StartMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        this.finish();
    }

    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();
        Display localDisplay = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        // widthPixels / densityDpi is integer division done before the multiply: 1080 px at 480
        // dpi gives 2, so nPad = 12, iWidth = 1068, iWidth2 = 530 and iHeight = 530 / 4 * 3 = 396.
        int nPad = (int) (metrics.widthPixels / metrics.densityDpi * 6.0);

        int spacing = nPad;
        int iWidth = metrics.widthPixels - spacing;
        int iWidth2 = iWidth / 2 - 4;
        int iHeight = iWidth2 / 4 * 3;

        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
    }

    /**
     * doInBackground calls copyAssetWallpaper off the main thread; onPostExecute, back on the main
     * thread, sends LOADING_END to the splash handler.
     */
    private class ATask extends AsyncTask<Object, Object, Object> {

        protected void onPreExecute() {

            handler.sendEmptyMessage(LOADING_BEGIN);

            super.onPreExecute();
        }

        ;

        @Override
        protected Object doInBackground(Object... params) {

            copyAssetWallpaper();

            return null;
        }

        protected void onPostExecute(Object result) {

            handler.sendEmptyMessage(LOADING_END);

            super.onPostExecute(result);
        }

        ;

        protected void onProgressUpdate(Object... values) {

            Message msg = new Message();
            msg.what = UPDATE_PERCENT;
            msg.obj = values[0];
            super.onProgressUpdate(values);
        }

        ;

        protected void onCancelled() {

            super.onCancelled();
        }

        ;
    }

}
