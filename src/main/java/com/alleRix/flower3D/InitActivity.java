/*
 * Splash screen that prepares shared state and then opens MainActivity. onCreate records the
 * screen size and package details in static fields and loads or refreshes the shared ad object. It
 * matches the device model against a bundled list and starts a background task that copies asset
 * wallpapers sized to the screen. Two events must both happen before moving on: a 1.5 second delay
 * and the end of the copy task. The first one only sets bFlag, and the second one calls
 * StartMainActivity.
 */
package com.alleRix.flower3D;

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

    private Handler handler;
    /**
     * Records that one of the two completion events has already happened. The handler and the
     * delayed runnable both run on the main thread, so the check and set cannot interleave.
     */
    private boolean bFlag = false;
    public static final int LOADING_BEGIN = 0x41B;
    public static final int LOADING_END = 0x41C;
    public static final int UPDATE_PERCENT = 0x41D;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.newstart);
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        // Pixel size of the default display, stored for later screens that read App's static
        // fields.
        App.screenWidthpx = localDisplayMetrics.widthPixels;
        App.screenHeightpx = localDisplayMetrics.heightPixels;

        ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource (R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
        // Starting the frame animation is posted so it runs once the view is attached, not during
        // onCreate.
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
            int versionCode = packInfo.versionCode;
            // Both values get a leading slash; version code 12 gives "/12". If the lookup fails,
            // both fields keep their earlier values.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://hd-resources.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

        InitADInfo();

        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOADING_END:
                        // The copy task's LOADING_END is one half of the gate; the other half is
                        // the delayed runnable below.
                        if (bFlag) {
                            StartMainActivity();
                        } else
                            bFlag = true;
                }
            }
        };
        // The main screen opens once both the delay and the asset copy have finished
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (bFlag) {
                    StartMainActivity();
                } else
                    bFlag = true;
            }
        }, 1500);
        // The copy runs on a background thread, so the splash animation keeps playing meanwhile.
        ATask aTask = new ATask();
        aTask.execute();
        // Exceptions here are swallowed. If the size lookup itself fails, App keeps 1 x 1; a
        // failure writing testInfo leaves the sizes already stored.
        try {
            WallpaperManager wallpaperManager = (WallpaperManager) WallpaperManager.getInstance(this);
            App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();

            String infos = "getDesiredMinimumWidth = " +wallpaperManager.getDesiredMinimumWidth() +  " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();

            String filePath = AlbumCollection.AlbumLoaclSavePath + "testInfo";

            File f = new File(filePath);
            if (f.exists())
                f.delete();
            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(infos.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads the comma-separated model list from the a1.c/modeInfo.txt asset and sets
     * App.singleStatus when Build.MODEL contains any entry. For example, the list "X1,Y2" and the
     * model "X1 Pro" give true. Entries are not trimmed, and an empty entry, such as one left by a
     * trailing comma, matches every model because indexOf("") is 0. The flag is never set back to
     * false here.
     */
    private void InitModel() {
        try {
            InputStream isParam = getAssets().open(App.imageobjectName+"/"+App.modeInfoName);
            byte[] btBuffer = FileUtil.encodeStream(isParam);


            String strBuffer = new String(btBuffer);

            String[] strArray = strBuffer.split(",");

            TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);


            String model = Build.MODEL;
            for (int k = 0; k < strArray.length; k++) {
                if (-1 != model.indexOf(strArray[k])) {
                    App.singleStatus = true;
                    break;
                }
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * With no saved ad object, parses the bundled a1.c/a1.c asset as XML, stamps the result with
     * the current version name and saves it. Otherwise, a saved pkgVersion that differs from the
     * current one sets updateStatus and saves the new version. A matching version clears
     * updateStatus and loads the shared album collection. Failures are printed, and InitModel runs
     * afterwards in every case.
     */
    private void InitADInfo() {
        try {

            ADObject shareAdObject = ADObject.getShareAdObject();
            if (shareAdObject == null) {
                InputStream imageIn = getAssets().open(App.imageobjectName+"/"+App.imageobjectName);
                byte[] btBuffer = FileUtil.encodeStream(imageIn);
                MD5Util.getMd5(btBuffer);
                // The parser reads from a new in-memory stream over the bytes taken from the
                // asset.
                imageIn = new ByteArrayInputStream(btBuffer);


                shareAdObject = DomParse.domParseXML(this, imageIn);
                shareAdObject.pkgVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                ADObject.SetShareADObject(shareAdObject);
                ADObject.SaveShareADObject();
            } else {
                String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
                if (!shareAdObject.pkgVersion.equalsIgnoreCase(versionName)) {
                    shareAdObject.updateStatus = true;
                    shareAdObject.pkgVersion = versionName;
                    ADObject.SaveShareADObject();
                } else {
                    shareAdObject.updateStatus = false;
                    AlbumCollection.getShareAlbumCollection();
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        InitModel();
    }

    /**
     * Finishing the splash removes it from the back stack, so Back from the main screen does not
     * return here.
     */
    private void StartMainActivity() {
        Intent intent = new Intent(InitActivity.this, MainActivity.class);
        InitActivity.this.startActivity(intent);
        InitActivity.this.finish();
    }

    /**
     * Runs on the background thread and sets the two-column thumbnail size before copying. With
     * integer division, 1080 px at 480 dpi gives spacing 1080/480*6 = 12. The width is
     * (1080-12)/2-4 = 530, and the height is 530/4*3 = 132*3 = 396.
     */
    private void copyAssetWallpaper() {
        String strDestFolder = Constant.GetDestFolder();

        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        int spacingwidth = (int) (localDisplayMetrics.widthPixels / localDisplayMetrics.densityDpi * 6);
        int itemwidth = (localDisplayMetrics.widthPixels - spacingwidth) / 2;
        itemwidth = itemwidth - 4;

        int itemheight = itemwidth / 4 * (3);

        Constant.imgWidthpx = itemwidth;
        Constant.imgHeightpx = itemheight;

        AssetUtil.copyAssetsForMe(InitActivity.this, strDestFolder, itemwidth);
    }

    /**
     * Only doInBackground runs off the main thread. onPreExecute and onPostExecute run on the main
     * thread and post their codes to the handler.
     */
    private class ATask extends AsyncTask {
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

            // Sent after the copy finishes, whether or not the copy succeeded, because
            // copyAssetWallpaper reports no result.
            handler.sendEmptyMessage(LOADING_END);

            super.onPostExecute(result);

        }

        @Override
        protected void onProgressUpdate(Object... values) {
            Message msg_num = new Message();
            msg_num.what = UPDATE_PERCENT;
            msg_num.obj = values[0];
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }


}
