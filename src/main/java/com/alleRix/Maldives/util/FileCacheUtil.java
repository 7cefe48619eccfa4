/*
 * Lays out the app's on-disk working folders and copies streams into files. A static initializer
 * runs the first time the class is used. It picks a base folder, either on mounted external
 * storage under a home folder and the package name, or else the app's cache folder. It then
 * creates the crop, download, temp, config and favout subfolders and fixes the default crop source
 * and destination paths inside the crop folder. The instance copy methods move bytes from an asset
 * or a file into a destination file and can report progress through an optional listener.
 */
package com.alleRix.Maldives.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Maldives.App;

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

    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";
    private static final String APP_HOME_DIR = "wallpapersz";
    private static String mCropDir = "";
    private static String mDownloadDir = "";
    private static String mTempDir = "";
    private static String mConfigDir = "";
    private static String mFavoutDir = "";
    private static final String CROP_DIR_NAME = "crop";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String TEMP_DIR_NAME = "temp";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String FAVOUT_DIR_NAME = "favout";

    static {
        String baseDir = "";

        // External storage counts only when its state is exactly mounted; read-only or removed
        // storage falls back to the cache folder.
        if (isExternalStorageEnable()) {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            baseDir = App.getInstance().getCacheDir() + File.separator;
        }

        mCropDir = baseDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;

        // The results of mkdirs are ignored, so a folder that cannot be created is not reported
        // here and only shows up when a later write into it fails.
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

    /**
     * Each getter builds a new File over the path fixed at class load and does not check that the
     * folder still exists.
     */
    public static File getDownloadDir() {
        File f = new File(mDownloadDir);
        return f;
    }

    public static File getTempDir() {
        File f = new File(mTempDir);
        return f;
    }

    public static File getConfigDir() {
        File f = new File(mConfigDir);
        return f;
    }

    public static File getFavoutDir() {
        File f = new File(mFavoutDir);
        return f;
    }

    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Copies every file listed under the config_data asset folder into the config folder under the
     * same name, replacing existing files. A failure to list or open an asset stops the remaining
     * copies. A failure during one copy is swallowed by write2DestPath, and the loop moves on.
     */
    public void initConfigFile() {
        try {
            String assetConfigFileDir = "config_data";
            AssetManager assetManager = App.getInstance().getAssets();
            String[] configFiles = assetManager.list(assetConfigFileDir);

            for (int i = 0; i < configFiles.length; i++) {
                InputStream is = assetManager.open(assetConfigFileDir + "/" + configFiles[i]);
                File descFile = new File(getConfigDir(), configFiles[i]);

                write2DestPath(is, descFile);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2048-byte chunks and calls onStart before the first read. onFinish is called only
     * after both streams are closed. Every callback runs on the calling thread.
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
        BufferedOutputStream bos = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(is, 2048);
            bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);

            int count = 0;
            byte[] data = new byte[2048];

            if (null != listener) {
                listener.onStart();
            }

            while ((count = bis.read(data)) != -1) {
                bos.write(data, 0, count);
            }
            bos.flush();
            bos.close();
            bis.close();
            if (null != listener) {
                listener.onFinish();
            }

        } catch (Exception e) {
            closeQuietly(bos);
            closeQuietly(is);
            if (null != listener) {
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

    private void write2DestPath(InputStream is, File desFile) {
        write2DestPath(is, desFile, null);
    }

    /**
     * Copies one file path to another only while external storage is mounted; otherwise it returns
     * without touching the listener. A missing source file is reported through onError.
     */
    public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener) {
        if (isExternalStorageEnable()) {
            try {
                InputStream is = new FileInputStream(new File(srcPath));
                write2DestPath(is, new File(desPath), listener);
            } catch (FileNotFoundException e) {
                if (null != listener) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * The listener is optional, and every caller checks it for null before calling it.
     */
    public interface OnWriteToDestFileListener {

        public void onStart();

        public void onFinish();

        public void onError(String error);
    }
}
