/*
 * Builds the app's cache directory tree and copies streams into files inside it. A static
 * initializer picks a root directory and creates the crop, download, temp, config and favout
 * folders under it. When external storage is mounted, the root is a wallpapersz folder plus the
 * package name; otherwise it is the app cache directory. The initializer also derives the default
 * crop source and destination files. Getters return those folders as File objects. The instance
 * methods copy bundled config assets, or any file, into place and report progress through
 * OnWriteToDestFileListener.
 */
package com.alleRix.Flower.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Flower.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存管理工具类
 */
public class FileCacheUtil {

    private static final String APP_HOME_DIR = "wallpapersz";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String CROP_DIR_NAME = "crop";
    private static final String FAVOUT_DIR_NAME = "favout";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String TEMP_DIR_NAME = "temp";

    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    /**
     * Each path ends with a separator, so a file name can be appended directly.
     */
    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    static {
        // This block runs once, when the class is first used, and calls App.getInstance(), so the
        // application object must already exist at that point.
        String mRootDir;
        if(isExternalStorageEnable()){
            mRootDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator
                    +APP_HOME_DIR +File.separator+
                    App.getInstance().getPackageName()+File.separator;
        }else{
            mRootDir = App.getInstance().getCacheDir()+File.separator;
        }

        mCropDir = mRootDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = mRootDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = mRootDir +TEMP_DIR_NAME+File.separator;
        mConfigDir = mRootDir + CONFIG_DIR_NAME +File.separator;
        mFavoutDir = mRootDir + FAVOUT_DIR_NAME +File.separator;

        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";

    }

    private static void createDir(String dir){
        File file = new File(dir);
        // mkdirs also creates any missing parent folders and leaves an existing directory as it
        // is.
        file.mkdirs();
    }

    /**
     * Each call returns a new File for the stored path; only the static initializer creates the
     * directory itself.
     */
    public static  File getDownloadDir(){
        return new File(mDownloadDir);
    }

    public static File getTempDir(){
        return new File(mTempDir);
    }

    public static File getConfigDir(){
        return new File(mConfigDir);
    }

    public static File getFavoutDir(){
        return new File(mFavoutDir);
    }

    private static boolean isExternalStorageEnable(){
        // Only MEDIA_MOUNTED counts as enabled, so a read-only mount falls back to the cache
        // directory.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * initial config file
     */
    public void initConfigFile(){
        try {
            String assetConfigFileDir = "config_data";
            AssetManager assetManager = App.getInstance().getAssets();
            // Every file in the config_data asset folder is copied to the config directory under
            // the same name, replacing any existing copy. An IOException from list or open stops
            // the loop. Copy errors inside write2DestPath are not reported, because no listener is
            // passed.
            String[] assetsFiles = assetManager.list(assetConfigFileDir);
            for (int i=0;i<assetsFiles.length;i++){
                InputStream is = assetManager.open(assetConfigFileDir+"/"+assetsFiles[i]);
                File localDir = getConfigDir();
                write2DestPath(is, new File(localDir, assetsFiles[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Copies in 2048-byte chunks, so a 5000-byte source takes reads of 2048, 2048 and 904 bytes
     * before read returns -1. onStart fires before the first read, and onFinish fires only after
     * both streams are closed. Any exception closes both streams quietly and passes its message,
     * which may be null, to onError.
     */
    private void write2DestPath(InputStream srcUriPath, File desFile, OnWriteToDestFileListener listener){
        BufferedOutputStream bos = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(srcUriPath, 2048);
            bos  = new BufferedOutputStream(new FileOutputStream(desFile), 2048);
            byte[] buf = new byte[2048];

            if(listener != null){
                listener.onStart();
            }

            int len;
            while ((len = bis.read(buf)) != -1){
                bos.write(buf, 0, len);
            }

            bos.flush();
            bos.close();
            bis.close();

            if(listener != null){
                listener.onFinish();
            }

        } catch (Exception e) {
            closeQuietly(bos);
            closeQuietly(srcUriPath);
            if(listener != null){
                listener.onError(e.getMessage());
            }
        }
    }

    /**
     * Skips null and ignores the IOException from close, so cleanup in the error path cannot
     * throw.
     */
    private static void closeQuietly(Closeable c){
        if(c != null){
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void write2DestPath(InputStream srcUriPath, File desFile){
        write2DestPath(srcUriPath, desFile, null);
    }

    public void write2DestPath(String srcUriPath, String desPath, OnWriteToDestFileListener listener){
        // When external storage is not mounted nothing is copied, and the listener gets
        // onError.
        if(FileCacheUtil.isExternalStorageEnable()){
            try {
                // A missing source file fails here, in FileInputStream. A destination that cannot
                // be opened fails inside the stream overload and reaches onError from there.
                write2DestPath(new FileInputStream(new File(srcUriPath)), new File(desPath), listener);
            } catch (FileNotFoundException e) {
                if(listener!=null){
                    listener.onError(e.getMessage());
                }
            }
        } else if(listener!=null){
            listener.onError("External storage not mounted");
        }
    }

    public static interface OnWriteToDestFileListener{
        void onStart();
        void onFinish();
        void onError(String error);
    }

}
