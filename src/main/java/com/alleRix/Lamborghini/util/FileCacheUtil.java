/*
 * Lays out the app's on-disk working folders and copies streams into them. A static initializer
 * runs once, when the class is first used; it picks a base folder, derives five subfolder paths,
 * creates those folders and fixes the default crop source and destination file paths. The getters
 * then wrap those fixed paths in File objects. Instance methods copy the bundled config assets
 * into the config folder, and copy one file to another in 2 KB chunks while reporting to an
 * optional listener.
 */
package com.alleRix.Lamborghini.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Lamborghini.App;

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
    private static final String TEMP_DIR_NAME = "temp";
    private static final String CROP_DIR_NAME = "crop";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String FAVOUT_DIR_NAME = "favout";
    /**
     * Folder paths filled in once by the static initializer. Each ends with a separator, so a file
     * name can be appended directly.
     */
    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    /**
     * Both start empty and become crop/src and crop/dest under the base folder once the static
     * initializer has run.
     */
    public static String DEFAULT_CROP_SRC_FILE = "", DEFAULT_CROP_DEST_FILE = "";

    static {
        // The base folder depends on the storage state when the class loads. With external storage
        // mounted it is <external>/wallpapersz/<package>/; otherwise it is the app cache folder.
        // It is not re-evaluated if the state changes later.
        String baseDir;
        if (isExternalStorageEnable()) {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + APP_HOME_DIR
                    + File.separator + App.getInstance().getPackageName()
                    + File.separator;

        } else {
            baseDir = App.getInstance().getCacheDir()
                    + File.separator;
        }
        mCropDir = baseDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;
        // mkdirs creates any missing parents and its result is ignored. Folders that already exist
        // are fine, and a failure only shows up later, when a file is written there.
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
        dir.mkdirs();
    }

    /**
     * Each getter returns a new File for a path fixed at class load; none of them checks that the
     * folder still exists.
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

    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Copies every file listed under the config_data asset folder into the config folder under the
     * same name, replacing any existing copy. An IOException while listing or opening stops the
     * loop and is only printed.
     */
    public void initConfigFile() {
        try {
            String assetConfigFileDir = "config_data";
            AssetManager manager = App.getInstance().getAssets();
            String configFiles[] = manager.list(assetConfigFileDir);
            for (int i = 0; i < configFiles.length; i++) {
                write2DestPath(manager.open(assetConfigFileDir + "/" + configFiles[i]), new File(getConfigDir(), configFiles[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the input in 2 KB chunks until read returns -1 and writes each chunk out. onStart
     * fires once the output file is open, and onFinish only after both streams close without
     * error. Any exception, including failure to create the destination, is printed and passed to
     * onError instead. The finally block also closes the caller's input stream, so the caller must
     * not reuse it.
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
        BufferedOutputStream bos = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(is,
                    1024 * 2);
            bos = new BufferedOutputStream(
                    new FileOutputStream(desFile), 1024 * 2);
            byte bufferArray[] = new byte[1024 * 2];
            int count = 0;
            if (null != listener) {
                listener.onStart();
            }
            while ((count = bis.read(bufferArray)) != -1) {
                bos.write(bufferArray, 0, count);
            }
            bos.flush();
            bos.close();
            bis.close();
            if (null != listener) {
                listener.onFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onError(e.getMessage());
            }
        } finally {
            closeQuietly(bos);
            closeQuietly(is);
        }
    }

    /**
     * Used for cleanup after a copy, where the stream may already be closed. Close failures are
     * swallowed so they cannot replace the copy's own outcome.
     */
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
     * Copies only when external storage is mounted; otherwise it returns without calling the
     * listener at all. A missing source file is reported through onError with no onStart; later
     * failures are reported by the stream overload.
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

    /**
     * Called on the thread that runs the copy: onStart, then either onFinish or onError.
     */
    public static interface OnWriteToDestFileListener {
        public void onStart();

        public void onFinish();

        public void onError(String errorMessaage);
    }
}
