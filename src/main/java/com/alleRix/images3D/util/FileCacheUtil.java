/*
 * Works out one storage root when the class loads, creates five working directories under it, and
 * hands them out as File objects. The root is a per-package folder on external storage when that
 * storage is mounted, otherwise the app cache directory. Instance methods copy streams into files:
 * initConfigFile copies bundled config assets into the config directory, and the path-based
 * write2DestPath copies one file to another, reporting progress through OnWriteToDestFileListener.
 */
package com.alleRix.images3D.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.images3D.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件保存路径.
 */
public class FileCacheUtil {

    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";
    /**
     * 文件根目录名称.
     */
    private static final String APP_HOME_DIR = "wallpapersz";
    /**
     * 裁剪目录目录名称.
     */
    private static final String CROP_DIR_NAME = "crop";
    /**
     * 下载目录名称.
     */
    private static final String DOWNLOAD_DIR_NAME = "download";
    /**
     * 临时文件目录名称.
     */
    private static final String TEMP_DIR_NAME = "temp";
    /**
     * 配置文件目录名称.
     */
    private static final String CONFIG_DIR_NAME = "config";
    /**
     * 收藏目录名称.
     */
    private static final String FAVOUT_DIR_NAME = "favout";
    /**
     * Filled in by the static initializer as the crop directory plus "src"; it stays empty until
     * this class has been loaded.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";
    /**
     * 裁剪目录全路径.
     */
    private static String mCropDir;
    /**
     * 下载目录全路径.
     */
    private static String mDownloadDir;
    /**
     * 配置目录全路径.
     */
    private static String mConfigDir;
    /**
     * 临时文件目录全路径.
     */
    private static String mTempDir;
    /**
     * 收藏目录全路径.
     */
    private static String mFavoutDir;

    static {
        // Runs once on first use of the class, so App.getInstance() must already return the
        // application object by then; with storage mounted the crop directory becomes
        // <external>/wallpapersz/<package>/crop/.
        String ROOT_DIR;

        if (isExternalStorageEnable()) {
            ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + APP_HOME_DIR
                    + File.separator
                    + App.getInstance().getPackageName()
                    + File.separator;
        } else {
            ROOT_DIR = App.getInstance().getCacheDir() + File.separator;
        }

        mCropDir = ROOT_DIR + CROP_DIR_NAME + File.separator;
        mDownloadDir = ROOT_DIR + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = ROOT_DIR + TEMP_DIR_NAME + File.separator;
        mConfigDir = ROOT_DIR + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = ROOT_DIR + FAVOUT_DIR_NAME + File.separator;

        // 创建相关目录
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String path) {
        File dstFile = new File(path);
        dstFile.mkdirs();
    }

    /**
     * Each getter builds a new File from the cached path; the directory was created when the class
     * loaded and is not checked again.
     */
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

    /**
     * 外部存储器是否可用.
     *
     * @return true - 可用, false - 不可用.
     */
    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 初始化配置文件.
     */
    public void initConfigFile() {
        try {
            String assetConfigFileDir = "config_data";
            AssetManager am = App.getInstance().getAssets();
            // Every asset under config_data is written to a same-named file in the config
            // directory, replacing an existing one; an IOException from list or open stops the
            // remaining copies.
            String[] assetFiles = am.list(assetConfigFileDir);

            for (int i = 0; i < assetFiles.length; i++) {
                InputStream inputStream = am.open(assetConfigFileDir + "/" + assetFiles[i]);
                File file = new File(getConfigDir(), assetFiles[i]);
                write2DestPath(inputStream, file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes over the input stream: it is closed here on every path, along with the output. The
     * listener, when given, gets onStart before any byte is written, then onFinish after both
     * streams are closed, or onError with the exception message if anything throws.
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {

        BufferedInputStream bis = new BufferedInputStream(is, 2048);
        BufferedOutputStream bos = null;
        try {
            // Opening the output truncates an existing desFile.
            bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);

            int len;
            byte[] buf = new byte[2048];

            if (listener != null) {
                listener.onStart();
            }

            while ((len = bis.read(buf)) != -1) {
                bos.write(buf, 0, len);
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
            } catch (IOException ignored) {
            }
            try {
                bis.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void write2DestPath(InputStream is, File desFile) {
        write2DestPath(is, desFile, null);
    }

    public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener) {

        // When external storage is not mounted, nothing is copied and the listener receives no
        // callback at all.
        if (isExternalStorageEnable()) {

            try {
                File sourceFile = new File(srcPath);
                InputStream is = new FileInputStream(sourceFile);
                File file = new File(desPath);
                write2DestPath(is, file, listener);
            } catch (FileNotFoundException e) {
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }

    public interface OnWriteToDestFileListener {

        void onStart();

        void onFinish();

        void onError(String errorMessage);

    }

}
