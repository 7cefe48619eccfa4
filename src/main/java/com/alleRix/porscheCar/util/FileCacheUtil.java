/*
 * Lays out the app's on-disk cache folders once, when the class is first loaded, and copies
 * streams into files. The static initializer picks a base directory, derives the crop, download,
 * temp, config and favout subfolders, creates them and fixes the default crop source and
 * destination paths. The getters then wrap those stored paths in new File objects. Instance
 * methods copy bundled config assets, or any source file, into place through one chunked copy
 * routine that reports progress to an optional listener.
 */
package com.alleRix.porscheCar.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.porscheCar.App;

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
    private static final String CONFIG_DIR_NAME = "config";
    private static final String FAVOUT_DIR_NAME = "favout";
    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    static {
        String baseDir = "";
        // When external storage is mounted, the base is <external storage>/wallpapersz/<package
        // name>/; otherwise it is the app's private cache directory. Either way it ends with a
        // separator, so subfolder names can be appended directly.
        if (isExternalStorageEnable()) {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + APP_HOME_DIR + File.separator
                    + App.getInstance().getPackageName() + File.separator;
        } else {
            baseDir = App.getInstance().getCacheDir() + File.separator;
        }
        mCropDir = baseDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;

        // mkdirs creates any missing parents and its result is ignored, so folders that already
        // exist, or that cannot be created, do not stop initialization.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        // Both default crop files sit inside the crop folder, for example <base>crop/src and
        // <base>crop/dest.
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String dir) {
        File file = new File(dir);
        file.mkdirs();
    }

    /**
     * Each getter returns a new File for the path fixed at class load. The folder is not
     * re-created if it was deleted afterwards.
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
     * True only when the state is exactly MEDIA_MOUNTED, so read-only or removed media count as
     * unavailable.
     */
    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    public final static String CONFIG_DATA_NAME = "update1101.dat";
    public final static String CONFIG_FILE_NAME = "WPUpdateList.txt";

    /**
     * Copies every file listed under the config_data asset folder into the config directory under
     * the same name. write2DestPath catches its own errors, so only a failure to list or open an
     * asset ends the loop early and skips the remaining files.
     */
    public void initConfigFile() {
        AssetManager am = null;
        try {
            String configDir = "config_data";
            am = App.getInstance().getAssets();
            String[] configFileList = am.list(configDir);
            for (int i = 0; i < configFileList.length; i++) {
                InputStream in = am.open(configDir + "/" + configFileList[i]);
                write2DestPath(in, new File(getConfigDir(), configFileList[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks fire on the thread doing the copy. onStart comes before the first chunk, followed
     * by either onFinish after the output is flushed and closed, or onError with the exception
     * message.
     */
    public interface OnWriteToDestFileListener {
        void onStart();

        void onError(String error);

        void onFinish();
    }

    /**
     * Takes ownership of in and always closes it. The output stream is also closed in the finally
     * block, even on failure, and closing an already-closed stream there has no further effect.
     */
    private void write2DestPath(InputStream in, File file,
                                OnWriteToDestFileListener listener) {
        BufferedOutputStream bOut = null;
        try {
            BufferedInputStream bin = new BufferedInputStream(in, 2048);
            bOut = new BufferedOutputStream(
                    new FileOutputStream(file), 2048);
            byte[] rb = new byte[2048];
            int lenght = 0;
            if (listener != null) {
                listener.onStart();
            }
            // Copies in 2048-byte chunks until read returns -1. An empty input still produces an
            // empty destination file.
            for (; true; ) {
                lenght = bin.read(rb);
                if (lenght == -1) {
                    break;
                }
                bOut.write(rb, 0, lenght);
            }
            bOut.flush();
            bOut.close();
            bin.close();
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            if (bOut != null) {
                try {
                    bOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void write2DestPath(InputStream in, File file) {
        write2DestPath(in, file, null);
    }

    /**
     * Does nothing, and calls no listener method, when external storage is not mounted. A missing
     * or unreadable source reports onError without onStart having been called.
     */
    public void write2DestPath(String srcPath, String destPath,
                               OnWriteToDestFileListener listener) {
        if (isExternalStorageEnable()) {
            try {
                write2DestPath(new FileInputStream(new File(srcPath)), new File(
                        destPath), listener);

            } catch (FileNotFoundException e) {
                if (listener != null) {
                    listener.onError(e.getMessage());
                }
            }
        }
    }

}
