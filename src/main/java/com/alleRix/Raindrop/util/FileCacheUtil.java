/*
 * Sets up the app's on-disk cache layout and copies streams into it. The static initializer runs
 * once, when the class is first used. It picks a base directory, builds the crop, download, temp,
 * config and favout paths under it, creates them, and sets the default crop source and destination
 * files. The instance methods copy bundled config assets into the config directory, or copy one
 * file to another. Progress is reported through an optional listener.
 */
package com.alleRix.Raindrop.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Raindrop.App;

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

    /**
     * Empty until the static initializer runs; after that they point to "src" and "dest" inside
     * the crop directory.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    /**
     * Each path ends with a separator, so callers can append a file name directly.
     */
    private static String mCropDir, mDownloadDir, mTempDir, mConfigDir, mFavoutDir;

    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    static {
        String strCacheDir = "";
        // If external storage is mounted, the base is <external root>/wallpapersz/<package>/;
        // otherwise it is the app's internal cache directory. Both branches call
        // App.getInstance(), so the application object must exist before this class loads.
        if (isExternalStorageEnable()) {
            strCacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            strCacheDir = App.getInstance().getCacheDir() + File.separator;
        }
        mCropDir = strCacheDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = strCacheDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = strCacheDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = strCacheDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = strCacheDir + FAVOUT_DIR_NAME + File.separator;
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String strDirPath) {
        File dir = new File(strDirPath);
        // The result of mkdirs is ignored, so a directory that could not be created goes
        // unreported here and only shows up when a later write fails.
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

    /**
     * Copies every file listed under the asset folder into the config directory under the same
     * name. An IOException on any file stops the loop there and leaves the later files uncopied.
     */
    public void initConfigFile() {
        String assetConfigDir="config_data";//asset中的配置文件目录
        AssetManager mAssetManager = App.getInstance().getAssets();//获得assets资源管理器
        try {
            final String[] fileNames = mAssetManager.list(assetConfigDir);
            for (int i = 0; i < fileNames.length; i++) {
                InputStream is = mAssetManager.open( assetConfigDir+ "/" + fileNames[i]);
                write2DestPath(is, new File(getConfigDir(), fileNames[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream to the file with a 2048-byte buffer. onStart fires only after both streams
     * have opened, so failing to create the destination reports onError with no onStart. onFinish
     * fires after both closes succeed.
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
        BufferedInputStream mInputStream = null;
        BufferedOutputStream mOutputStream = null;
        try {

            mInputStream = new BufferedInputStream(is, 2048);
            mOutputStream = new BufferedOutputStream(new FileOutputStream(desFile), 2048);
            byte[] buffer = new byte[2048];
            int count = 0;
            if (null != listener) {
                listener.onStart();
            }
            while ((count = mInputStream.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, count);
            }
            mOutputStream.flush();
            mOutputStream.close();
            mInputStream.close();
            if (null != listener) listener.onFinish();
        } catch (Exception e) {
            if (null != listener) listener.onError(e.getMessage());
        } finally {
            closeQuietly(mOutputStream);
            closeQuietly(mInputStream);
        }
    }

    /**
     * Swallows close failures so cleanup in finally cannot throw over the original outcome.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void write2DestPath(InputStream is, File desFile) {
        write2DestPath(is, desFile, null);
    }


    /**
     * Does nothing, and calls no listener method, unless external storage is mounted, even when
     * both paths are internal. A missing source file is reported through onError.
     */
    public void write2DestPath(String strSrcFile, String strDesFile, OnWriteToDestFileListener listener) {
        if (isExternalStorageEnable()) {
            try {
                write2DestPath(new FileInputStream(new File(strSrcFile)), new File(strDesFile), listener);
            } catch (FileNotFoundException e) {
                if (null != listener) listener.onError(e.getMessage());
            }
        }
    }


    /**
     * Callbacks for write2DestPath; passing null skips all of them.
     */
    public static interface OnWriteToDestFileListener {

        public abstract void onStart();

        public abstract void onFinish();

        public abstract void onError(String msg);

    }
}
