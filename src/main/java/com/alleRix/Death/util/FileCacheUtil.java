/*
 * Builds the app's cache folder tree once, when the class loads: it uses external storage when
 * that is mounted and the app cache directory otherwise, then creates five subfolders and hands
 * them out as File objects. The instance methods copy data into those folders, either every
 * bundled config asset or one file from a path to a path, and report progress through
 * OnWriteToDestFileListener. The static block reads App.getInstance(), so that must return a live
 * instance by the time this class is first used.
 */
package com.alleRix.Death.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Death.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCacheUtil {
    private static final String APP_HOME_DIR = "wallpapersz";
    private static final String CROP_DIR_NAME = "crop";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String TEMP_DIR_NAME = "temp";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String FAVOUT_DIR_NAME = "favout";

    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    /**
     * Each path ends with a separator, so a file name can be appended directly.
     */
    private static String mCropDir = null;
    private static String mDownloadDir = null;
    private static String mTempDir = null;
    private static String mConfigDir = null;
    private static String mFavoutDir = null;
    
    /**
     * The static block sets these to fixed src and dest file paths inside the crop folder.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";


    /**
     * onStart fires just before the first chunk is copied and onFinish after both streams are
     * closed; a failure calls onError with the exception message instead of onFinish.
     */
    public interface OnWriteToDestFileListener{
        void onError(String msg);
        void onStart();
        void onFinish();
    }

    static{
        String baseDir = "";
        if (isExternalStorageEnable()){

            // On external storage the folders sit under wallpapersz plus a package-named
            // subfolder, for example root/wallpapersz/pkg/crop/.
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR+File.separator+ App.getInstance().getPackageName() + File.separator;

        }else{
            // The app cache directory is already per-package, so no package subfolder is added
            // here.
            baseDir = App.getInstance().getCacheDir()+File.separator;
        }

        mCropDir = baseDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;

        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        DEFAULT_CROP_SRC_FILE = mCropDir +"src";
        DEFAULT_CROP_DEST_FILE = mCropDir +"dest";
    }

    private static void createDir(String path) {

        File file = new File(path);
        // mkdirs also creates missing parents; its result is not checked, and an existing folder
        // is left as it is.
        file.mkdirs();
    }

    public static File getDownloadDir() {
        return new File(mDownloadDir);
    }

    public static File getTempDir() {
        return new File(mTempDir);
    }

    public static File getConfigDir() {
        return new File(mConfigDir);
    }

    public static File getFavoutDir() {
        return new File(mFavoutDir);
    }

    private static boolean isExternalStorageEnable() {

        // Only the MEDIA_MOUNTED state counts, so read-only or missing storage selects the cache
        // directory.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     *
     * 将assets中的配置写入到缓存区
     */
    public void initConfigFile(){

        // Copies each file listed under the config_data asset folder into the config directory
        // under the same name, overwriting any earlier copy. An error from list or open ends the
        // loop, while a copy error inside write2DestPath is handled there and the loop continues.
        try {
            String dir = "config_data";
            AssetManager assetFileManager = App.getInstance().getAssets();

            String[] files = assetFileManager.list(dir);

            for (int i=0;i<files.length;i++){
                write2DestPath(assetFileManager.open(dir+"/"+files[i]),new File(getConfigDir(),files[i]));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1, writing only the l bytes
     * actually read each time.
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener onWriteToDestFileListener) {

        BufferedOutputStream bos = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(is,2048);
            bos = new BufferedOutputStream(new FileOutputStream(desFile),2048);

            byte[] temp = new byte[2048];
            int l = -1;
            if (onWriteToDestFileListener != null)
                onWriteToDestFileListener.onStart();
            while ((l = bis.read(temp)) != -1){
                bos.write(temp,0,l);
            }

            bos.flush();
            bos.close();
            bis.close();

            if (onWriteToDestFileListener != null)
                onWriteToDestFileListener.onFinish();
        } catch (Exception e) {
            // Any exception, including failure to open desFile, goes to onError; without a
            // listener it is only printed.
            if (onWriteToDestFileListener != null)
                onWriteToDestFileListener.onError(e.getMessage());
            else
                e.printStackTrace();
        } finally {
            // Runs on success and on failure, so the output stream and the caller's input stream
            // are closed here even when a copy fails partway.
            closeQuietly(bos);
            closeQuietly(is);
        }
    }

    /**
     * Accepts null and swallows IOException, so cleanup in finally never replaces the original
     * error.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Without a listener, copy errors are only printed as a stack trace.
     */
    private void write2DestPath(InputStream is, File desFile) {

       write2DestPath(is,desFile,null);
    }

    /**
     *
     * 拷贝文件至目标位置
     */
    public void write2DestPath(String srcPath,String desPath,OnWriteToDestFileListener listener){

        // When external storage is not mounted, nothing is copied and the listener receives
        // onError.
        if (isExternalStorageEnable()){
            // A missing source file is reported through onError; with no listener the failure is
            // dropped.
            try {
                write2DestPath(new FileInputStream(new File(srcPath)),new File(desPath),listener);
            } catch (FileNotFoundException e) {
                if (listener != null)
                    listener.onError(e.getMessage());
            }
        } else if (listener != null) {
            listener.onError("External storage is not mounted");
        }
    }
}
