/*
 * Works out one directory tree for crop, download, temp, config and favourite files when the class
 * is first loaded, creates it, and hands out those directories as File objects. The base is a
 * wallpapersz folder on mounted external storage, with a subfolder named after the package, or the
 * app cache directory when storage is not mounted. Instance methods copy the bundled config
 * assets, or any given file, into these directories. Both paths go through one buffered stream
 * copy that reports to an optional listener.
 */
package com.alleRix.Midnight.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Midnight.App;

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
 * 缓存工具类
 */
public class FileCacheUtil {

    private final static String APP_HOME_DIR = "wallpapersz"; // app在sd卡上的主目录
    private final static String CROP_DIR_NAME = "crop"; // crop操作目录
    private final static String DOWNLOAD_DIR_NAME = "download"; // 下载图片目录
    private final static String FAVOUT_DIR_NAME = "favout"; // 收藏目录
    private final static String TEMP_DIR_NAME = "temp"; // 临时文件目录
    private final static String CONFIG_DIR_NAME = "config"; // 配置文件目录
    public final static String CONFIG_FILE_NAME = "WPUpdateList.txt"; // 配置文件txt名称
    public final static String CONFIG_DATA_NAME = "update1101.dat"; // 配置文件data名称
    private static String mCropDir; // crop目录
    private static String mDownloadDir; // 下载图片目录
    private static String mTempDir; // 临时文件目录
    private static String mConfigDir; // 配置文件目录
    private static String mFavoutDir; // 收藏文件目录

    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    /**
     * 首先创建初始化缓存目录
     */
    static {
        // Runs once at class load, so App.getInstance() must already return a live instance when
        // this class is first touched. Each path ends with a separator so that file names can be
        // appended directly.
        String baseDir;

        if(isExternalStorageEnable()){ // 手机正确装有外置sd卡
            // Example: with storage mounted and package p, the crop dir becomes <external
            // root>/wallpapersz/p/crop/.
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR +
                    File.separator + App.getInstance().getPackageName() + File.separator;
        }else{ // 手机未装置sd卡
            // The cache directory is used without the wallpapersz/package prefix, so the two
            // layouts differ in depth.
            baseDir = App.getInstance().getCacheDir()+ File.separator;
        }
        mCropDir = baseDir + CROP_DIR_NAME +  File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME +  File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME +  File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME +  File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME +  File.separator;
        // 创建目录
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);


        // 文件
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    /**
     * 创建目录
     * @param Dir 目录
     */
    private static void createDir(String Dir){
        File file = new File(Dir);
        // mkdirs also creates missing parents. Its boolean result is ignored, so a failure only
        // shows up later, when a file is written.
        file.mkdirs();
    }

    // 获取下载图片目录
    public static File getDownloadDir(){
        // Returns a new File on each call; the directory itself is created only at class load and
        // is not re-created here.
        return new File(mDownloadDir);
    }

    // 获取临时文件目录
    public static File getTempDir(){
        return new File(mTempDir);
    }

    // 获取配置文件目录
    public static File getConfigDir(){ return new File(mConfigDir); }

    // 获取收藏目录
    public static File getFavoutDir(){ return  new File(mFavoutDir); }

    private static boolean isExternalStorageEnable(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Copies every file listed under the config_data asset folder into the config dir under the
     * same name. An IOException from listing or opening an asset stops the loop and is only
     * printed, while write errors are swallowed inside the copy.
     */
    public void initConfigFile(){
        try{
            String assetConfigFileDir = "config_data";
            AssetManager assetManager = App.getInstance().getAssets();
            String[] docFiles = assetManager.list(assetConfigFileDir);
            for(int i=0;i<docFiles.length;i++){
                write2DestPath(assetManager.open(assetConfigFileDir + "/" + docFiles[i]),new File(getConfigDir(),docFiles[i]));
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * 将文件写入目标文件
     * @param is inputStream
     * @param desFile 目标文件
     */
    private void write2DestPath(InputStream is,File desFile,OnWriteToDestFileListener listener){

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // 2 << 10 is 2048 bytes, used for both stream buffers and for the copy chunk.
            bis = new BufferedInputStream(is,2 << 10);
            bos = new BufferedOutputStream(new FileOutputStream(desFile),2 << 10);
            byte[] buffer = new byte[2 << 10];
            int len;

            // onStart fires only after both streams have opened, so a destination that cannot be
            // created goes straight to onError without onStart.
            if(listener != null)
                listener.onStart();

            while ((len = bis.read(buffer)) != -1){
                bos.write(buffer,0,len);
            }
            // The streams are closed inside the try before onFinish, so the file is complete by
            // the time the listener is told. The finally block closes them again quietly for the
            // error paths.
            bos.flush();
            bos.close();
            bis.close();

            if(listener != null)
                listener.onFinish();
        }catch (Exception e){
            // The listener gets only the exception message, which can be null.
            if(listener != null)
                listener.onError(e.getMessage());
        }finally {
            closeQuietly(bos);
            closeQuietly(bis);
        }
    }

    /**
     * Swallows close errors so that cleanup in finally cannot replace the outcome of the copy.
     */
    private static void closeQuietly(Closeable c){
        if(c == null)
            return;
        try {
            c.close();
        }catch (IOException ignored){
        }
    }

    /**
     * Copy with no listener; all failures are silent.
     */
    private void write2DestPath(InputStream is,File desFile){
        write2DestPath(is,desFile,null);
    }

    /**
     * 将文件写入目标文件
     * @param srcFilePath 源文件地址
     * @param desFilePath 目标文件地址
     */
    public void write2DestPath(String srcFilePath,String desFilePath,OnWriteToDestFileListener listener){
        // When external storage is not mounted, nothing is copied and the listener gets no
        // callback at all.
        if(isExternalStorageEnable()){
            try{
                write2DestPath(new FileInputStream(new File(srcFilePath)),new File(desFilePath),listener);
            }catch (FileNotFoundException e){
                if(listener != null)
                    listener.onError(e.getMessage());
            }
        }
    }

    /**
     * Callbacks run on the thread doing the copy: onStart, then onFinish or onError. onError can
     * also arrive without onStart.
     */
    public interface OnWriteToDestFileListener{
        void onStart();
        void onFinish();
        void onError(String msg);
    }
}
