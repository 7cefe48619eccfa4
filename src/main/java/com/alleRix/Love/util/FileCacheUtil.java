/*
 * Sets up the app's cache folders and copies streams into files. A static block runs once, when
 * the class is first used. It picks a root on mounted external storage, or else the app cache dir,
 * then derives the crop, download, temp, config and favout folders, creates them and fixes the
 * default crop src and dest paths. The getters wrap those stored paths in new File objects. The
 * instance methods copy bundled config assets, or a given file, through one buffered routine that
 * can report to a listener.
 */
package com.alleRix.Love.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Love.App;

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
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";
    private static String mCropDir = "";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static String mDownloadDir = "";
    private static final String TEMP_DIR_NAME = "temp";
    private static String mTempDir = "";

    private static final String CONFIG_DIR_NAME = "config";
    private static String mConfigDir = "";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    private static final String FAVOUT_DIR_NAME = "favout";
    private static String mFavoutDir = "";

    static {
        // Storage is checked only here, so the chosen root stays fixed while the class is loaded,
        // even if storage is later mounted or removed.
        String prefixDir;
        // The external root is <external storage>/wallpapersz/<package name>/, and
        // App.getInstance() must already return the application at this point.
        if (isExternalStorageEnable())
            prefixDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + APP_HOME_DIR
                    + File.separator
                    + App.getInstance().getPackageName()
                    + File.separator;
        else
            prefixDir = App.getInstance().getCacheDir() + File.separator;

        mCropDir = prefixDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = prefixDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = prefixDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = prefixDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = prefixDir + FAVOUT_DIR_NAME + File.separator;

        // mkdirs also creates missing parents, and its false result for an existing folder is
        // ignored, so reruns cause no error.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String path) {
        File f = new File(path);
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

    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Copies every file under the config_data asset folder into the config directory under the
     * same name, overwriting older copies. An IOException from listing or opening stops the
     * remaining files and is only printed.
     */
    public void initConfigFile() {
        try {
            String fileDir = "config_data";
            AssetManager manager = App.getInstance().getAssets();
            String[] files = manager.list(fileDir);
            for (int i = 0; i < files.length; i++) {
                write2DestPath(manager.open(fileDir + "/" + files[i]),
                        new File(FileCacheUtil.getConfigDir(), files[i]));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Streams the input into destFile through 2 KB buffers, truncating any existing file. A given
     * listener gets onStart before copying and onFinish after both streams close. If anything
     * throws, it gets onError with the exception message instead of onFinish.
     */
    private void write2DestPath(InputStream inputStream, File destFile,
            OnWriteToDestFileListener listener) {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            bis = new BufferedInputStream(inputStream, 2 * 1024);
            bos = new BufferedOutputStream(new FileOutputStream(destFile), 2 * 1024);

            byte[] buffer = new byte[2 * 1024];
            int readSize = 0;

            if (listener != null) {
                listener.onStart();
            }

            // A 5000-byte source is typically read as 2048, 2048 and 904 bytes before -1 ends the
            // loop; writing only readSize bytes keeps stale buffer data out of the file.
            while ((readSize = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, readSize);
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
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private void write2DestPath(InputStream inputStream, File destFile) {
        write2DestPath(inputStream, destFile, null);
    }

    public void write2DestPath(String srcPath, String destPath, OnWriteToDestFileListener listener) {
        // When external storage is not mounted, nothing is copied and the listener gets no
        // callback at all. A missing source reports onError without onStart.
        if (isExternalStorageEnable()) {
            try {
                InputStream inputStream = new FileInputStream(new File(srcPath));
                write2DestPath(inputStream, new File(destPath), listener);
            } catch (FileNotFoundException e) {
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }

    public interface OnWriteToDestFileListener {
        void onStart();
        void onError(String msg);
        void onFinish();
    }

}
