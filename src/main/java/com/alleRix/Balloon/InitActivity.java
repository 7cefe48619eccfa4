/*
 * Startup screen: it shows a loading animation, stores screen, package and wallpaper-size details
 * in shared static fields, and sets up the ad data and the model flag. It then copies bundled
 * wallpapers on a background task. MainActivity opens only after two events: a 1.5-second delay
 * and the end of that copy. Both run on the main thread and share bFlag. The first event only sets
 * the flag; the second finds it set and starts MainActivity. The splash therefore lasts at least
 * 1.5 seconds and as long as the copy.
 */
package com.alleRix.Balloon;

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

    public static final int LOADING_BEGIN = 1051;
    public static final int LOADING_END = 1052;
    public static final int UPDATE_PERCENT = 1053;

    private boolean bFlag = false;
    private Handler handler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newstart);
        //设置屏幕大小
        Display screenDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics screenMetrics = new DisplayMetrics();
        screenDisplay.getMetrics(screenMetrics);
        // Raw display pixels; copyAssetWallpaper measures the display again rather than reading
        // these.
        App.screenWidthpx = screenMetrics.widthPixels;
        App.screenHeightpx = screenMetrics.heightPixels;

        ImageView mImageViewBg = (ImageView)findViewById(R.id.imagepgb);
        mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
        final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();
        // Started from a posted runnable because during onCreate the drawable is not yet attached
        // to a window.
        mImageViewBg.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });

        //获取包名
        PackageManager pm = getPackageManager();
        String packagename = getPackageName();
        try {
            PackageInfo packInfo = pm.getPackageInfo(packagename, 0);
            String versionName = packInfo.versionName;
            int versionCode = packInfo.versionCode;
            // Both get a leading slash, e.g. package a.b and version code 12 give "/a.b" and
            // "/12"; if the lookup fails they keep their earlier values.
            Constant.WPPACKAGE = "/" + packagename;
            Constant.WPVERSION = "/" +  versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ADObject.filesDirPath = getFilesDir() + "/";
        AlbumCollection.networkBaseUrl = "http://res.example/wp_hdResource/";
        AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

        InitADInfo();

        // A Handler made here is bound to the main thread, so both gate events update bFlag on
        // that one thread.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch(msg.what)
                {
                    case LOADING_END:
                        // E.g. if the copy ends at 0.8 s this only sets bFlag and the 1.5 s
                        // runnable starts MainActivity; if it takes 3 s the runnable sets bFlag
                        // first and this branch starts it.
                        if(bFlag == true)
                        {
                            StartMainActivity();
                        }else{
                            bFlag = true ;
                        }
                        break;
                }
            }
        };
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(bFlag == true)
                {
                    StartMainActivity();
                }else{
                    bFlag = true;
                }
            }
        },1500);
        ATask task =new ATask();
        task.execute();

        // Stores the desired minimum wallpaper size in App and writes both values as one text line
        // to testInfo in the album folder, replacing any old file; any failure is swallowed so
        // startup goes on.
        try{
            WallpaperManager wallpaperManger = WallpaperManager.getInstance(this);
            App.desiredMinimumWidth     = wallpaperManger.getDesiredMinimumWidth();
            App.DesiredMinimumHeight    = wallpaperManger.getDesiredMinimumHeight();
            String infos = "getDesiredMinimumWidth = " + wallpaperManger.getDesiredMinimumWidth() + " getDesiredMinimumHeight = " + wallpaperManger.getDesiredMinimumHeight();
            String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
            File f = new File(path);
            if(f.exists()){
                f.delete();
            }
            FileOutputStream os = new FileOutputStream(f);
            os.write(infos.getBytes());
            os.close();
        }catch(Exception ex){

        }
    }

    private void InitModel(){
        try{
            // Reads the comma-separated list modeInfo.txt inside the a1.c asset folder.
            byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.modeInfoName));
            String mode = new String(btBuffer);
            // Entries are not trimmed, so "X1, Y2" yields " Y2", which then needs that leading
            // space in the model name.
            String[] modeArray = mode.split(",");

            TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            String szImei = Build.MODEL;


            for (int k =0;k<modeArray.length;k++)
            {
                    String strSingleSmallType = modeArray[k];
                    // Sets singleStatus when Build.MODEL contains any entry as a substring, e.g.
                    // "Y2" in "ABC-Y2"; the flag is left as it was when nothing matches.
                    if(-1 != szImei.indexOf(strSingleSmallType))
                    {
                        App.singleStatus = true;
                        break;
                    }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void InitADInfo()
    {
        try{
            ADObject mAdObject = ADObject.getShareAdObject();

            // With no shared ad object yet, the a1.c/a1.c asset is parsed as XML into one, stamped
            // with the current versionName and saved.
            if(null == mAdObject)
            {
                byte[] btBuffer = FileUtil.encodeStream(getAssets().open(App.imageobjectName + "/" + App.imageobjectName));
                String md5String = MD5Util.getMd5(btBuffer);
                // The asset is read fully into memory and rewrapped as a stream for the parser.
                InputStream is = new ByteArrayInputStream(btBuffer);
                mAdObject = DomParse.domParseXML(this, is);
                mAdObject.pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                ADObject.SetShareADObject(mAdObject);
                ADObject.SaveShareADObject();
            }else{
                String pkgVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                // A versionName that differs in more than letter case sets updateStatus and saves
                // the new version; a matching one clears updateStatus and calls
                // AlbumCollection.getShareAlbumCollection().
                if(mAdObject.pkgVersion.equalsIgnoreCase(pkgVersion) == false)
                {
                    mAdObject.updateStatus = true;
                    mAdObject.pkgVersion = pkgVersion;//get package version
                    ADObject.SaveShareADObject();
                }else
                {
                    mAdObject.updateStatus = false;
                    AlbumCollection.getShareAlbumCollection();
                }
            }

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Runs even when the ad setup above throws.
        InitModel();
    }

    private void StartMainActivity()
    {
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        // finish drops the splash so that Back from MainActivity does not return to it.
        finish();
    }

    private void copyAssetWallpaper()
    {
        String strDestFolder =  Constant.GetDestFolder();
        Display localDisplay = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        int mWidth = localDisplayMetrics.widthPixels;
        // Integer division: 1080 px at 480 dpi gives 1080/480 = 2, times 6 = 12; then iWidth2 =
        // (1080-12)/2-4 = 530 and iHeight = (530/4)*3 = 396, a 4:3 size.
        int iSpaceDp = (int) ((localDisplayMetrics.widthPixels/localDisplayMetrics.densityDpi)*6.0);
        int iWidth2 = (mWidth-iSpaceDp)/2-4;
        int iHeight = (iWidth2/4)*3;
        Constant.imgWidthpx = iWidth2;
        Constant.imgHeightpx = iHeight;
        AssetUtil.copyAssetsForMe(this,strDestFolder,iWidth2);
    }
    /**
     * Runs copyAssetWallpaper off the main thread; onPreExecute and onPostExecute run on the main
     * thread.
     */
    private class ATask extends AsyncTask {
        protected void onPreExecute() //在开始执行后台任务前，该方法被调用
        {
            handler.sendEmptyMessage(LOADING_BEGIN);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            copyAssetWallpaper();
            return null;
        }
        @Override
        protected void onPostExecute(Object result)//doInBackground(Object...)方法执行后的结果会传递给当前方法
        {
            // Posts the copy's completion to the main-thread handler as one of the two gate
            // events.
            handler.sendEmptyMessage(LOADING_END);

            super.onPostExecute(result);
        }
        @Override
        protected void onProgressUpdate(Object... values)//在调用publishProgress()后显示的具体进度图形
        {
            Message msg=new Message();
            msg.what=UPDATE_PERCENT;
            msg.obj=values[0];

            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled()
        {

            super.onCancelled();
        }
    }
}
