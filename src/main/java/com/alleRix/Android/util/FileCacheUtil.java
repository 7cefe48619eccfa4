/*
 * Sets up the app's on-disk working folders and copies files into them. A static initializer picks
 * a base folder once per process, builds the crop, download, temp, config and favout paths from
 * it, creates those folders, and sets the default crop source and destination paths. The getters
 * then return File objects for these fixed paths. The instance methods stream asset files or
 * existing files to a destination and report progress through an optional
 * OnWriteToDestFileListener.
 */
package com.alleRix.Android.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Android.App;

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
    private static final String DOWNLOAD_DIR_NAME = "download";

    private static final String TEMP_DIR_NAME = "temp";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String FAVOUT_DIR_NAME = "favout";
    private static final String CROP_DIR_NAME = "crop";
    public static final String CONFIG_DATA_NAME = "update1101.dat";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";


    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;
    private static String mCropDir;

    /**
     * These are empty until the static initializer runs, then become the crop dir plus src and the
     * crop dir plus dest. They are public and non-final, so other code can reassign them.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";


    static {
        String baseDir;
        // With external storage mounted, the base is external root/wallpapersz/package name/.
        // Otherwise it is the app's cache dir. App.getInstance() must already return a context
        // when this class is first used, or this block throws.
        if (isExternalStorageEnable()) {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            baseDir = App.getInstance().getCacheDir() + File.separator;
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

        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parent folders. Its result is not checked, so a folder that
        // already exists is simply left as it is.
        dir.mkdirs();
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
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public void initConfigFile() {
        try {
            String assetConfigFileDir = "config_data";
            AssetManager assets = App.getInstance().getAssets();
            // Every file in the config_data assets folder is copied under the same name into the
            // config dir, and FileOutputStream truncates any earlier copy. An IOException from
            // listing or opening stops the loop and is only printed.
            String[] configFiles = assets.list(assetConfigFileDir);
            for (int i = 0; i < configFiles.length; i++) {
                write2DestPath(assets.open(assetConfigFileDir + "/" + configFiles[i]), new File(getConfigDir(), configFiles[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
        BufferedOutputStream bos = null;
        try {
            // This method takes ownership of is and closes it on every path. Data moves in
            // 2048-byte chunks. onStart fires before the first read, and onFinish fires only after
            // both streams close without error.
            BufferedInputStream bis = new BufferedInputStream(is, 2048);
            bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);
            int i;
            byte[] buffer = new byte[2048];
            if (listener != null) {
                listener.onStart();
            }
            while ((i = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, i);
            }
            bos.flush();
            bos.close();
            bis.close();
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            // On any failure the listener gets onError with the exception message, which can be
            // null, and onFinish is not called. With no listener the stack trace is printed.
            if (listener != null) {
                listener.onError(e.getMessage());
            } else {
                e.printStackTrace();
            }
        } finally {
            // Closing again here covers the paths that threw before the closes above.
            closeQuietly(bos);
            closeQuietly(is);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void write2DestPath(InputStream is, File desFile) {
        write2DestPath(is, desFile, null);
    }

    public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener) {
        // Nothing happens, and no callback fires, when external storage is not mounted. A missing
        // source reaches only onError, and is dropped silently when there is no listener.
        if (isExternalStorageEnable()) {
            try {
                write2DestPath(new FileInputStream(new File(srcPath)), new File(desPath), listener);
            } catch (FileNotFoundException e) {
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }

    public static interface OnWriteToDestFileListener {
        void onStart();

        void onFinish();

        void onError(String msg);
    }
}
