/*
 * Builds the app's working directories once, when the class is first loaded, and hands them out as
 * File objects. They sit under external storage if it is mounted, or else under the app cache
 * directory. The instance methods copy data into files: initConfigFile copies every asset under
 * config_data into the config directory, and the public write2DestPath copies one file path to
 * another, reporting to an optional listener. Both funnel into the private stream-to-file method,
 * which closes its input stream in every case.
 */
package com.alleRix.Bugatti.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Bugatti.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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
    private static final String FAVOUT_DIR_NAME = "favout";
    private static final String CONFIG_DIR_NAME = "config";

    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    static {
        // This runs inside the static initializer on first use of the class, so App.getInstance()
        // must already be set, since both branches call it.
        String baseDir;
        if (isExternalStorageEnable()) {
            // For example, with storage mounted the base becomes <external
            // root>/wallpapersz/<package name>/, and each subfolder below gets its own trailing
            // separator.
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            baseDir = App.getInstance().getCacheDir() + File.separator;
        }
        mCropDir = baseDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;
        // mkdirs also creates any missing parent folders and leaves existing folders as they are.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);
        // These are public and non-final, so other code can reassign these crop file paths.
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String path) {
        File dir = new File(path);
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

    /**
     * Only the exact MEDIA_MOUNTED state counts; a read-only mount reports a different state and
     * is treated as unavailable.
     */
    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Each asset is copied under its own name and overwrites any existing file. An IOException
     * from listing or opening an asset ends the loop and is only printed.
     */
    public void initConfigFile() {
        try {
            String assetConfigFileDir = "config_data";
            AssetManager manager = App.getInstance().getAssets();
            String[] configFiles = manager.list(assetConfigFileDir);
            for (int i = 0; i < configFiles.length; i++) {
                write2DestPath(manager.open(assetConfigFileDir + "/" + configFiles[i]), new File(getConfigDir(), configFiles[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2048-byte chunks, calling onStart before the first read and onFinish only after
     * both streams are closed. On an exception it closes and deletes a destination it has opened,
     * then passes the message to onError.
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
        BufferedOutputStream bos = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(is, 2048);
            bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);
            byte[] buffer = new byte[2048];
            int count;
            if (null != listener) {
                listener.onStart();
            }
            while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
            bos.close();
            // Cleared right after closing, so that a later failure in this block does not make the
            // catch delete the finished file.
            bos = null;
            bis.close();
            if (null != listener) {
                listener.onFinish();
            }
        } catch (Exception e) {
            if (null != bos) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
                desFile.delete();
            }
            if (null != listener) {
                listener.onError(e.getMessage());
            }
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void write2DestPath(InputStream is, File desFile) {
        write2DestPath(is, desFile, null);
    }

    /**
     * Does nothing, and calls no listener method, unless external storage is mounted. A missing
     * source file is reported through onError instead of being thrown.
     */
    public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener) {
        if (isExternalStorageEnable()) {
            try {
                write2DestPath(new FileInputStream(new File(srcPath)), new File(desPath), listener);
            } catch (FileNotFoundException e) {
                if (null != listener) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }

    public interface OnWriteToDestFileListener {
        void onStart();

        void onFinish();

        void onError(String errorMsg);
    }
}
