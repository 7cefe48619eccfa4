/*
 * Splash screen that prepares shared state and then hands off to MainActivity. onCreate records
 * the screen size and package version. It loads or refreshes the ad object and the model flag
 * synchronously, then starts a background task that copies bundled wallpapers while a frame
 * animation plays. A 1.5-second delay and the end of the copy each post to the main thread, and
 * only the later of the two launches MainActivity and finishes this screen. onDestroy drops
 * pending callbacks so a destroyed splash cannot still launch the next screen.
 */
package com.alleRix.SpeedDrag;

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

    public static final int LOADING_BEGIN=1051;
    public static final int LOADING_END=1052;
    public static final int UPDATE_PERCENT=1053;
    private Handler handler;
    /**
     * Set by whichever of the delay or the copy finishes first. Both run on the main thread, so
     * checking and setting it needs no locking.
     */
    private boolean bFlag=false;
    private ATask task;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        // Stored before anything else so the rest of the app can read the screen size from App.
        App.screenWidthpx=metrics.widthPixels;
        App.screenHeightpx=metrics.heightPixels;
        ImageView mImageViewBg = (ImageView) this.findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
        // Posting defers starting the animation until the view has been through the message queue,
        // after onCreate returns.
        mImageViewBg.post(new Runnable() {
            @Override
            public void run(){
                animationDrawable.start();
            }
        });
        PackageManager pm = getPackageManager();
        String packagename=getPackageName();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
            String versionName=packInfo.versionName;
            int versionCode = packInfo.versionCode;
            // e.g. package com.alleRix.SpeedDrag with versionCode 12 gives WPPACKAGE
            // "/com.alleRix.SpeedDrag" and WPVERSION "/12".
            Constant.WPPACKAGE=new StringBuilder().append("/").append(packagename).toString();
            Constant.WPVERSION=new StringBuilder().append("/").append(versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // These static paths must be set before InitADInfo and the copy task, which read them.
        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl="http://hd-resource.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath=Constant.GetDestFolder();
       InitADInfo();
        // the main activity starts once both the delay and the asset copy are done
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case LOADING_END:
                        if(bFlag){
                            StartMainActivity();
                        }else{
                            bFlag=true;
                        }
                        break;
                }
            }
        };
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(bFlag){
                    StartMainActivity();
                }else {
                    bFlag=true;
                }
            }
        }, 1500);
        // The params array is null, but doInBackground ignores it.
        task =new ATask();
        Object[] objs =null;
        task.execute(objs);
        try{
            // Failures here are swallowed: the App sizes keep their defaults and the testInfo file
            // may be missing or partly written.
            WallpaperManager wallpaperManager= WallpaperManager.getInstance(this);
            App.desiredMinimumWidth=wallpaperManager.getDesiredMinimumWidth();
            App.DesiredMinimumHeight=wallpaperManager.getDesiredMinimumHeight();
            String infos= new StringBuilder().append("getDesiredMinimumWidth = ").append(wallpaperManager.getDesiredMinimumWidth()).append(" getDesiredMinimumHeight = ").append(wallpaperManager.getDesiredMinimumHeight()).toString();
            String path =new StringBuilder().append(AlbumCollection.AlbumLoaclSavePath).append("testInfo").toString();
            File f=new File(path);
            // Deletes any earlier file so the write starts from an empty file.
            if(f.exists())f.delete();
            FileOutputStream os=new FileOutputStream(f);
            os.write(infos.getBytes());
            os.close();
        }catch (Exception ex){
        }
    }
    @Override
    protected void onDestroy() {
        // Removes the pending 1.5-second runnable so it cannot start MainActivity after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if(task!=null){
            // Passing false lets a running copy finish, but a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so LOADING_END is never sent.
            task.cancel(false);
        }
        super.onDestroy();
    }
    /**
     * Reads a comma-separated list of model names from the assets and sets App.singleStatus when
     * Build.MODEL contains any entry. An empty entry, such as one left by a trailing comma,
     * matches every model because indexOf("") is 0.
     */
    private void InitModel(){
        try {
            byte[] btBuffer = FileUtil.encodeStream(getAssets().open(
                    App.imageobjectName + "/"
                            + App.modeInfoName));
            String str = new String(btBuffer);
            String[] dataArray = str.split(",");
            TelephonyManager tm = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
            String model= Build.MODEL;
            for(int k=0;k<dataArray.length;k++){
                if(-1!=model.indexOf(dataArray[k])){
                    App.singleStatus=true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On first run, with no shared ad object, it parses the bundled XML asset, stamps it with the
     * current versionName and saves it. Later runs compare the saved versionName with the
     * installed one and set updateStatus to whether they differ. InitModel runs afterwards even if
     * this step threw.
     */
    private void InitADInfo(){
        try {
            ADObject adObj = ADObject.getShareAdObject();
            if (null == adObj) {
                byte[] btBuffer = FileUtil.encodeStream(getAssets()
                        .open(App.imageobjectName + "/"
                                + App.imageobjectName));
                MD5Util.getMd5(btBuffer);
                ByteArrayInputStream is = new ByteArrayInputStream(btBuffer);
                adObj = DomParse.domParseXML(this,is);
                adObj.pkgVersion
                        = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
                ADObject.SetShareADObject(adObj);
                ADObject.SaveShareADObject();
            } else {
                String curV = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
                // A differing version only updates and saves the object. The album collection is
                // loaded only in the unchanged-version branch.
                if (!adObj.pkgVersion.equalsIgnoreCase(curV)) {
                    adObj.updateStatus = true;
                    adObj.pkgVersion = curV;
                    ADObject.SaveShareADObject();
                }
                else{
                    adObj.updateStatus = false;
                    AlbumCollection.getShareAlbumCollection();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        InitModel();
    }
    private void StartMainActivity(){
        Intent intent=new Intent(this,MainActivity.class);
        startActivity(intent);
        this.finish();
    }

    private void copyAssetWallpaper(){
        String strDestFolder=Constant.GetDestFolder();
        int iWidth2;
        int iHeight2;
        int iTemp;
        Display localDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        localDisplay.getMetrics(metrics);
        // widthPixels/densityDpi is integer division, done before the 6.0 multiply. For example,
        // 1080 px at 480 dpi gives 2*6.0, so iTemp is 12. iWidth2 is then (1080-12)/2-4 = 530, and
        // iHeight2 is (530/4)*3 = 132*3 = 396.
        iTemp= (int)( (metrics.widthPixels/metrics.densityDpi)*6.0);
        iWidth2=((metrics.widthPixels-iTemp)/2) -4;
        iHeight2=(iWidth2/4)*3;
        // Publishes the computed thumbnail size before the copy, which uses the same width.
        Constant.imgWidthpx=iWidth2;
        Constant.imgHeightpx=iHeight2;
        AssetUtil.copyAssetsForMe(this,strDestFolder,iWidth2);
    }
    private class ATask extends AsyncTask{
        @Override
        protected void onPreExecute() {
            handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }
        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread so the splash animation keeps playing during the copy.
            copyAssetWallpaper();

            return null;
        }
        @Override
        protected void onPostExecute(Object o) {
            // Delivered on the main thread; it either sets bFlag or, if the delay has already
            // passed, launches MainActivity.
            handler.sendEmptyMessage(LOADING_END);
            super.onPostExecute(o);
        }
        @Override
        protected void onProgressUpdate(Object[] values) {
            Message msg= new Message();
            msg.what=UPDATE_PERCENT;
            msg.obj=values[0];

            super.onProgressUpdate(values);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
