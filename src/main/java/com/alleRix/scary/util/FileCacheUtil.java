/*
 * Sets up the app's on-device folders and copies files into them. A static initializer runs once,
 * when the class is first used. It picks a root: a per-package folder under external storage when
 * that is mounted, otherwise the app cache directory. It then derives the crop, download, temp,
 * config and favout folders from that root and creates them, so the getters only wrap ready-made
 * paths. All copying goes through one stream-to-file routine that reports start, finish or error
 * to an optional listener. initConfigFile feeds it every asset under config_data, and the public
 * path overload feeds it a file on disk.
 */
package com.alleRix.scary.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.scary.App;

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
 * 文件缓存工具类
 *
 */
public class FileCacheUtil {

    private static final String APP_HOME_DIR = "wallpapersz";

    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";

    public static final String CONFIG_DATA_NAME = "update1101.dat";

    private static final String CONFIG_DIR_NAME = "config";

    private static final String CROP_DIR_NAME = "crop";

    private static final String DOWNLOAD_DIR_NAME = "download";

    private static final String TEMP_DIR_NAME = "temp";

    private static final String FAVOUT_DIR_NAME = "favout";

    private static String mCropDir; // 裁剪文件顶级目录

    private static String mDownloadDir; // 下载图片顶级目录

    private static String mTempDir; // 网络缓存数据首先放入此处

    private static String mConfigDir; // 配置文件目录

    private static String mFavoutDir;

    /**
     * The static initializer sets this to the crop folder plus "src". It is a file path, not a
     * folder, so createDir never makes it.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";// 默认裁剪源文件目录

    public static String DEFAULT_CROP_DEST_FILE = "";// 默认裁剪目标文件目录

    static {
        // On mounted storage the root is <external root>/wallpapersz/<package name>/, and each
        // folder below adds its own name and a trailing separator. The choice is made once at
        // class load and is not revisited.
        String APP_CACHE_DIR = "";
        if (isExternalStorageEnable()) {
            // App.getInstance() is read while the class loads, so the application instance must
            // already be available at first use.
            APP_CACHE_DIR = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + APP_HOME_DIR
                    + File.separator
                    + App.getInstance().getPackageName()
                    + File.separator;
        } else {
            APP_CACHE_DIR = App.getInstance().getCacheDir() + File.separator;
        }

        mCropDir = APP_CACHE_DIR + CROP_DIR_NAME + File.separator;

        mDownloadDir = APP_CACHE_DIR + DOWNLOAD_DIR_NAME + File.separator;

        mTempDir = APP_CACHE_DIR + TEMP_DIR_NAME + File.separator;

        mConfigDir = APP_CACHE_DIR + CONFIG_DIR_NAME + File.separator;

        mFavoutDir = APP_CACHE_DIR + FAVOUT_DIR_NAME + File.separator;

        // mkdirs leaves existing folders alone, and its result is not checked here.
        createDir(mCropDir);

        createDir(mDownloadDir);

        createDir(mTempDir);

        createDir(mConfigDir);

        createDir(mFavoutDir);

        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";


    }

    private static void createDir(String dir) {
        File f = new File(dir);
        f.mkdirs();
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

    /** check external storage is prepare. */
    private static boolean isExternalStorageEnable() {
        // Only the exact MEDIA_MOUNTED state counts. Read-only or shared storage falls back to the
        // cache directory.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 初始化配置文件.<br />
     * 将assets下的配置文件放至到设备配置文件目录.
     */
    public void initConfigFile() {
        // An IOException from listing or opening an asset stops the loop, so later assets are not
        // copied. Errors while writing one file are caught inside write2DestPath, and the loop
        // goes on.
        try {
            String configDataPath = "config_data";
            AssetManager am = App.getInstance().getAssets();
            String[] configDatas = am.list(configDataPath);
            int length = configDatas.length;
            for (int i = 0; i < length; i++) {
                InputStream is = am.open(configDataPath + "/" + configDatas[i]);
                // The target keeps the asset's name, and FileOutputStream replaces any existing
                // content.
                File desFile = new File(getConfigDir(), configDatas[i]);
                write2DestPath(is, desFile);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写至设备目标目录.
     * 
     * @param is InputStream
     * @param desFile 目标文件
     * @param listener On wrote to dest file listener {@link OnWriteToDestFileListener}
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
        // Declared outside the try so the catch block can close it when a later step fails.
        BufferedOutputStream bufferedOutputStream = null;
        try {
            BufferedInputStream bufferedInputStream = new BufferedInputStream(is, 2048);

            bufferedOutputStream = new BufferedOutputStream(
                new FileOutputStream(desFile), 2048);

            byte[] tmp = new byte[2048];
            int len = -1;

            // onStart fires only after both streams have opened, so failing to open the target
            // gives onError without onStart.
            if (null != listener) {
                listener.onStart();
            }

            while ((len = bufferedInputStream.read(tmp)) != -1) {
                bufferedOutputStream.write(tmp, 0, len);
            }
            bufferedOutputStream.flush();
            // Closing the buffered input also closes the source stream. onFinish fires only after
            // both closes succeed.
            bufferedOutputStream.close();
            bufferedInputStream.close();
            if (null != listener) {
                listener.onFinish();
            }
        } catch (Exception e) {
            // Any Exception lands here, including one thrown by the listener itself. The message
            // passed to onError may be null.
            closeQuietly(bufferedOutputStream);
            closeQuietly(is);
            if (null != listener) {
                listener.onError(e.getMessage());
            }
        }
    }

    /**
     * A null argument is a no-op, and a failure to close is ignored.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 写至设备目标目录.
     * 
     * @param is InputStream
     * @param desFile 目标文件
     */
    private void write2DestPath(InputStream is, File desFile) {
        // With no listener, a failed copy leaves no trace except a partial or missing target file.
        write2DestPath(is, desFile, null);
    }

    /**
     * 写至设备目标目录.
     * 
     * @param srcPath 源文件目录
     * @param desPath 目标文件目录
     * @param listener On wrote to dest file listener {@link OnWriteToDestFileListener}
     */
    public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener) {
        // When external storage is not mounted, nothing is copied and the listener gets no
        // callback at all.
        if (isExternalStorageEnable()) {
            try {
                // The opened input stream is handed over, and the stream overload closes it on
                // success and on failure.
                write2DestPath(new FileInputStream(new File(srcPath)), new File(desPath), listener);
            } catch (FileNotFoundException e) {
                if (null != listener) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * Callbacks run on the caller's thread: onStart once the streams are open, onFinish after a
     * complete copy, and onError with the exception message otherwise.
     */
    public interface OnWriteToDestFileListener {
        public void onStart();
        public void onFinish();
        public void onError(String errMessage);
    }

}
