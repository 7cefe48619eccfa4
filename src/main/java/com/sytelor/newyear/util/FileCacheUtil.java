/*
 * Chooses an app home directory once, when the class is first loaded, and creates the crop,
 * download, temp, config and favout subdirectories under it. The home is a folder on external
 * storage when that is mounted, else the app cache directory. Static getters return those
 * directories as File objects, and the crop source and destination paths are built from the crop
 * directory. Instance methods copy a stream into a file in 2048-byte chunks: initConfigFile copies
 * the bundled config_data assets into the config directory, and the public write2DestPath copies
 * one file path to another, reporting to an optional listener.
 */
package com.sytelor.newyear.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.sytelor.newyear.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件缓存工具类，用于定制应用文件目录和读取assets目录下打包的资源
 * 
 */
public class FileCacheUtil {

    // 裁剪模块根目录
    private static final String APP_HOME_DIR = "wallpapersz";

    private static String mCropDir; // 用于存放裁剪操作临时文件
    private static String mDownloadDir; // 用于存放下载外部图片临时文件
    private static String mTempDir; // 用于存放临时文件
    private static String mConfigDir; // 用于存放配置文件
    private static String mFavoutDir; // 用于存放收藏在SD卡上的图片文件
    private static final String CROP_DIR_NAME = "crop";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String TEMP_DIR_NAME = "temp";
    private static final String CONFIG_DIR_NAME = "config";
    public static final String CONFIG_DATA_NAME = "update1101.dat";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    private static final String FAVOUT_DIR_NAME = "favout";

    // 裁剪过程中文件名
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    static {
        // App.getInstance() must already return the application when this class is first used,
        // since this block calls methods on it.
        String appHomeDir = "";
        // Mounted storage gives <external root>/wallpapersz/<package name>/, otherwise <cache
        // dir>/; each path ends with a separator, so names below are appended directly.
        if (isExternalStorageEnable()) {
            // 获取外部存储设备的应用程序包对应的根目录下
            appHomeDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + APP_HOME_DIR + File.separator
                    + App.getInstance().getPackageName() + File.separator;
        } else {
            // 获取应用程序包对应的缓存目录下
            appHomeDir = App.getInstance().getCacheDir() + File.separator;
        }

        // 初始化各类目录 
        mCropDir = appHomeDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = appHomeDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = appHomeDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = appHomeDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = appHomeDir + FAVOUT_DIR_NAME + File.separator;

        // Runs once per process; directories that already exist are left as they are.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        // With the cache home these become <cache dir>/crop/src and <cache dir>/crop/dest.
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    /**
     * 根据目录路径创建对应的目录
     */
    private static void createDir(String path) {
        File file = new File(path);
        // mkdirs also creates any missing parent directories.
        file.mkdirs();
    }

    /**
     * 获取外部图片存放目录
     */
    public static File getDownloadDir() {
        // Each call returns a new File for the path fixed at class load; a directory deleted since
        // then is not recreated here.
        return new File(mDownloadDir);
    }

    /**
     * 获取临时图片存放目录
     */
    public static File getTempDir() {
        return new File(mTempDir);
    }

    /**
     * 获取配置文件存放目录
     */
    public static File getConfigDir() {
        return new File(mConfigDir);
    }

    /**
     * 获取收藏文件存放目录
     */
    public static File getFavoutDir() {
        return new File(mFavoutDir);
    }

    /**
     * 判断外部存储是否可用
     */
    private static boolean isExternalStorageEnable() {
        String state = Environment.getExternalStorageState();
        // Only the exact MEDIA_MOUNTED state counts, so storage mounted read-only is treated as
        // unavailable.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 初始configDir目录中的数据
     */
    public void initConfigFile() {
        /*
         * 列出assets/config_data下面的文件
         */
        try {
            // Each asset under config_data is copied under its own name into the config directory,
            // replacing any file already there.
            String assetConfigFileDir = "config_data";
            AssetManager assetManager = App.getInstance().getAssets();
            String[] files = assetManager.list(assetConfigFileDir);
            for (int i = 0; i < files.length; i++) {
                // The opened asset stream is closed by write2DestPath through the buffered stream
                // that wraps it.
                write2DestPath(assetManager.open(assetConfigFileDir + "/" + files[i]), new File(
                        getConfigDir(), files[i]));
            }
        } catch (IOException e) {
            // An IOException here, from listing or opening an asset, stops the remaining copies;
            // failures inside a single copy are caught there and go unreported, since no listener
            // is passed.
            e.printStackTrace();
        }

    }

    /**
     * 写入到目标文件
     * 
     * @param is
     * @param info
     * @param listener
     */
    private void write2DestPath(InputStream is, File info, OnWriteToDestFileListener listener) {
        // Copies until read returns -1; onStart fires before the first byte, and onFinish only
        // after both streams have closed without error.
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(is, 2048);
            // If the target cannot be opened, the exception reaches onError before onStart has
            // been called.
            bos = new BufferedOutputStream(new FileOutputStream(info), 2048);
            byte[] bytes = new byte[2048];
            int len = 0;
            if (listener != null) {
                listener.onStart();
            }
            while ((len = (bis.read(bytes))) != -1) {
                bos.write(bytes, 0, len);
            }
            bos.flush();
            bos.close();
            bis.close();
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }

    }

    /**
     * 写入到目标文件
     * 
     * @param is
     * @param info
     */
    private void write2DestPath(InputStream is, File info) {
        // With no listener, a failed copy leaves no trace for the caller.
        write2DestPath(is, info, null);
    }

    /**
     * 将源目的地的内容写入到目标目的地
     * 
     * @param sourcePath
     *            源目的地
     * @param toPath
     *            目标目的地
     */
    public void write2DestPath(String sourcePath, String toPath,
            OnWriteToDestFileListener listener) {
        // Copies only when external storage is mounted; otherwise nothing is written and the
        // listener gets no callback.
        if (isExternalStorageEnable()) {

            try {
                write2DestPath(new FileInputStream(new File(sourcePath)), new File(toPath), listener);
            } catch (FileNotFoundException e) {
                // A missing source file is reported through onError, without onStart.
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
        }

    }

    /**
     * Callbacks arrive as onStart, then either onFinish or onError; onError can also arrive alone
     * when the source or target file cannot be opened.
     */
    public interface OnWriteToDestFileListener {
        public void onStart();

        public void onFinish();

        public void onError(String message);
    }

}
