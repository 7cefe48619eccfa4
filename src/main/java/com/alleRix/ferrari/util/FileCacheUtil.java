/*
 * Builds the app's working folder tree once, in a static initializer, and hands out its subfolders
 * as File objects. The home folder sits under external storage when it is mounted and under the
 * app cache folder otherwise. The crop, download, temp, config and favout folders are created at
 * once, and the default crop source and destination paths are taken from the crop folder. Instance
 * methods copy data into files: initConfigFile copies each asset under config_data into the config
 * folder, and the public write2DestPath copies one path to another, reporting start, finish or
 * error to an optional listener.
 */
package com.alleRix.ferrari.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.ferrari.App;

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
    /**
     * Both crop paths stay empty until the static block sets them to the crop folder plus "src" or
     * "dest". They are not final, so any caller can reassign them.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    private static final String CONFIG_DIR_NAME = "config";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    private static final String TEMP_DIR_NAME = "temp";

    private static final String DOWNLOAD_DIR_NAME = "download";

    private static final String FAVOUT_DIR_NAME = "favout";

    /**
     * Absolute folder paths, each ending in a separator, fixed once by the static block.
     */
    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    static {
        String APP_HOME = "";
        // For example, with storage mounted, the crop folder is <external
        // root>/wallpapersz/<package name>/crop/. Without it, the crop folder is <cache
        // dir>/crop/.
        if (isExternalStorageEnable()) {
            APP_HOME = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + APP_HOME_DIR
                    + File.separator
                    + App.getInstance().getPackageName()
                    + File.separator;
        } else {
            APP_HOME = App.getInstance().getCacheDir() + File.separator;
        }
        mCropDir = APP_HOME + CROP_DIR_NAME + File.separator;
        mDownloadDir = APP_HOME + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = APP_HOME + TEMP_DIR_NAME + File.separator;
        mConfigDir = APP_HOME + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = APP_HOME + FAVOUT_DIR_NAME + File.separator;
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    /**
     * The mkdirs result is not checked: an existing folder is accepted, and a folder that cannot
     * be made only shows up when a later write into it fails.
     */
    private static void createDir(String dirPath) {
        File dirObj = new File(dirPath);
        dirObj.mkdirs();
    }

    /**
     * Each getter wraps the fixed path in a new File and does not check that the folder still
     * exists.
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
     * A read-only mount does not count, because the state must equal MEDIA_MOUNTED exactly.
     */
    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * Copies each file listed under the config_data asset folder to a file of the same name in the
     * config folder, overwriting what is there. An IOException from listing or opening an asset
     * stops the loop and is only printed.
     */
    public void initConfigFile() {
        try {
            String assetConfigFileDir = "config_data";
            AssetManager am = App.getInstance().getAssets();
            String[] fileName = am.list(assetConfigFileDir);
            for (int i = 0; i < fileName.length; i++) {
                write2DestPath(am.open(assetConfigFileDir + "/" + fileName[i]),
                        new File(FileCacheUtil.getConfigDir(), fileName[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream in 2048-byte chunks and closes the given input stream too, so the caller
     * hands over ownership of it. onStart fires before the first read and onFinish after both
     * streams are closed. Any exception is passed to onError as its message instead of being
     * thrown, and the finally block still closes both streams.
     */
    private void write2DestPath(final InputStream in, final File desFile,
            final OnWriteToDestFileListener listener) {
        BufferedInputStream bis = new BufferedInputStream(in, 2048);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(
                    new FileOutputStream(desFile), 2048);
            byte[] buffer = new byte[2048];
            int len;
            if (listener != null) {
                listener.onStart();
            }
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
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
            closeQuietly(bos);
            closeQuietly(bis);
        }
    }

    /**
     * A null argument is skipped, and close failures are printed instead of rethrown.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void write2DestPath(final InputStream in, final File desFile) {
        write2DestPath(in, desFile, null);
    }

    /**
     * Copies only when external storage is mounted; otherwise it returns without touching files or
     * calling the listener. A missing source file is reported through onError.
     */
    public void write2DestPath(String fromPath, String destPath,
            final OnWriteToDestFileListener listener) {
        if (isExternalStorageEnable()) {
            try {
                write2DestPath(new FileInputStream(new File(fromPath)),
                        new File(destPath), listener);
            } catch (FileNotFoundException e) {
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * The callbacks are invoked directly by write2DestPath, so they run on the calling thread
     * before it returns.
     */
    public static interface OnWriteToDestFileListener {
        public void onStart();

        public void onFinish();

        public void onError(String info);
    }
}
