/*
 * Builds a fixed cache folder layout once, in the static initializer, and copies byte streams into
 * files there. The parent is a per-package folder under external storage when that is mounted,
 * otherwise the app cache directory. Five subfolders are made under it, and the crop source and
 * destination paths come from the crop folder. The instance methods copy bundled config assets, or
 * one file path to another, through one buffered copy routine that reports to an optional
 * listener.
 */
package com.alleRix.BMW.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.BMW.App;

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

    /**
     * Reassigned by the static initializer to the crop folder path plus "src" and "dest".
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    private static final String APP_HOME_DIR = "wallpapersz";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String TEMP_DIR_NAME = "temp";
    private static final String CROP_DIR_NAME = "crop";
    private static final String FAVOUT_DIR_NAME = "favout";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mCropDir;
    private static String mFavoutDir;   // 收藏文件

    static {
        // The initializer runs on first use of the class and needs App.getInstance() to return an
        // instance by then.
        String parentDir;
        if (isExternalStorageEnable()) {
            // E.g. with storage mounted the crop folder is <external root>/wallpapersz/<package
            // name>/crop/, otherwise <cache dir>/crop/.
            parentDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            parentDir = App.getInstance().getCacheDir() + File.separator;
        }

        // Every folder path ends with a separator so a file name can be appended directly.
        mCropDir = parentDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = parentDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = parentDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = parentDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = parentDir + FAVOUT_DIR_NAME +File.separator;
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String dirPath) {
        File fDir = new File(dirPath);
        // mkdirs also makes missing parents; its false result, when the folder exists or cannot be
        // made, is ignored.
        fDir.mkdirs();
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
    
    public static File getFavoutDir() { return new File(mFavoutDir); }

    private static boolean isExternalStorageEnable() {
        // Only MEDIA_MOUNTED counts; a read-only or absent card falls back to the internal cache.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 初始化(配置)文件
     */
    public void initConfigFile() {
    	
    	// Copies every file in the config_data asset folder to the config folder under the same
    	// name, overwriting old copies; an IOException while listing or opening stops the loop and
    	// is only printed, leaving earlier copies in place.
    	try {
    	     
            String assetConfigFileDir = "config_data";
    	    AssetManager assetManager = App.getInstance().getAssets(); 
    	    String [] configFiles = assetManager.list(assetConfigFileDir);
    	    for (int i=0; i<configFiles.length; i++) {
		         InputStream is = assetManager.open(assetConfigFileDir + "/" + configFiles[i]);
		         write2DestPath(is, new File(FileCacheUtil.getConfigDir(), configFiles[i]));		     
    	    }
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
    	}
    }
    
    public interface OnWriteToDestFileListener {
        void onStart();
        void onFinish();
        void onError(String message);
    }

    /**
     * onStart fires only once both streams are open, so a destination that cannot be opened gives
     * onError without onStart; any exception ends in onError and never reaches the caller.
     */
    private void write2DestPath (InputStream is, File desFile, OnWriteToDestFileListener listener) {
        BufferedOutputStream bos = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(is, 2048);
            bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);
            int count = -1;
            byte[] buffer = new byte[2048];
            if (listener != null) {
                listener.onStart();
            }
            // A 5000-byte input is written as 2048, 2048 and 904 bytes, since only count bytes of
            // each read are used.
            while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
            bos.close();
            bis.close();
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            // The input is closed through is because the buffered wrapper exists only inside the
            // try.
            closeQuietly(bos);
            closeQuietly(is);
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void write2DestPath (InputStream is, File desFile) {
        write2DestPath(is, desFile, null);
    }

    public void write2DestPath (String srcPath, String desPath, OnWriteToDestFileListener listener) {
        // Without mounted external storage the copy is skipped and the listener gets no callback;
        // a missing source reaches onError.
        if (isExternalStorageEnable()) {
            try {
                FileInputStream fis = new FileInputStream(new File(srcPath));
                File desFile = new File(desPath);
                write2DestPath(fis, desFile, listener);
            } catch (FileNotFoundException fe) {
                if (listener != null) {
                    listener.onError(fe.getMessage());
                }
            }
        }
    }
}
