/*
 * Picks one base directory when the class loads: wallpapersz/<package name> on external storage if
 * it is mounted, otherwise the app cache directory. It then creates five subdirectories under it.
 * Four are reached through getters that return a new File on each call; the crop directory is
 * reached only through DEFAULT_CROP_SRC_FILE and DEFAULT_CROP_DEST_FILE. The write2DestPath
 * helpers stream bytes into a destination file in 2048-byte chunks and report through an optional
 * OnWriteToDestFileListener. initConfigFile uses them to copy the config_data assets into the
 * config directory.
 */
package com.alleRix.animal.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.animal.App;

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

    public final static String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public final static String CONFIG_DATA_NAME = "update1101.dat";

    private final static String APP_HOME_DIR = "wallpapersz";
    private final static String CROP_DIR_NAME = "crop";
    private final static String DOWNLOAD_DIR_NAME = "download";
    private final static String TEMP_DIR_NAME = "temp";
    private final static String CONFIG_DIR_NAME = "config";
    private final static String FAVOUT_DIR_NAME = "favout";

    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";


    static {
        // The storage choice is made once, at class load, so later changes in mount state do not
        // move these paths. Each path ends with a separator so a file name can be appended
        // directly.
        String dirPath;
        if (isExternalStorageEnable()) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            dirPath = App.getInstance().getCacheDir() + File.separator;
        }

        mCropDir = dirPath + CROP_DIR_NAME + File.separator;
        mDownloadDir = dirPath + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = dirPath + TEMP_DIR_NAME + File.separator;
        mConfigDir = dirPath + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = dirPath + FAVOUT_DIR_NAME + File.separator;

        // mkdirs also creates missing parents. Its result is ignored, so an existing directory or
        // a failed create passes silently.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        // Fixed file names inside the crop directory, for example <base>/crop/src and
        // <base>/crop/dest.
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }


    private static void createDir(String dirName) {
        File dir = new File(dirName);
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
     * Copies each entry listed in the config_data asset folder to a file of the same name in the
     * config directory, overwriting it. An IOException from listing or opening stops the loop and
     * is only printed. Write errors for a single file are dropped, because no listener is passed.
     */
    public void initConfigFile() {
        String assetConfigFileDir = "config_data";
        try {
            AssetManager assetManager = App.getInstance().getAssets();
            String[] files = assetManager.list(assetConfigFileDir);
            for (int i = 0; i < files.length; i++) {
                InputStream is = assetManager.open(assetConfigFileDir + "/" + files[i]);
                write2DestPath(is, new File(FileCacheUtil.getConfigDir(), files[i]));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The output file is opened before onStart, so a failure to create it reaches onError without
     * onStart. onFinish fires only after flush and both closes succeed. Any exception is reported
     * by its message only.
     */
    private void write2DestPath(InputStream is, File desFile,
                                OnWriteToDestFileListener listener) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(is, 2048);
            bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);

            byte[] buffer = new byte[2048];
            int count;
            if (listener != null) listener.onStart();
            while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
            bos.close();
            bis.close();
            if (listener != null) listener.onFinish();

        } catch (Exception e) {
            if (listener != null) listener.onError(e.getMessage());
        } finally {
            // Closing a stream that is already closed has no effect. If the buffered wrapper was
            // never built, the raw input is closed instead, so a close is attempted on the passed
            // stream on every path.
            closeQuietly(bos);
            closeQuietly(bis != null ? bis : is);
        }
    }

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
     * Does nothing, not even a listener callback, unless external storage is mounted. A missing
     * source file is reported through onError.
     */
    public void write2DestPath(String srcFile, String desPath, OnWriteToDestFileListener listener) {
        if (isExternalStorageEnable()) {
            try {
                write2DestPath(new FileInputStream(new File(srcFile)), new File(desPath), listener);
            } catch (FileNotFoundException e) {
                if (listener != null) listener.onError(e.getMessage());
            }
        }
    }


    /**
     * The callbacks run synchronously on the thread that called write2DestPath.
     */
    public interface OnWriteToDestFileListener {
        public void onStart();

        public void onFinish();

        public void onError(String errorMsg);
    }


}
