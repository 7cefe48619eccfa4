/*
 * Decides once, when the class loads, where app files go: a per-package folder on mounted external
 * storage, or else the app cache directory. It creates five subfolders there and hands them out as
 * File objects. The instance methods copy data into files: initConfigFile copies each asset under
 * config_data into the config folder, and the path-based write2DestPath copies one local file to
 * another, reporting start, error and finish through an optional listener. Both paths use one
 * stream-copy method, which closes the streams it is given.
 */
package com.alleRix.speedrace.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.speedrace.App;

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

    /**
     * Reassigned when the class loads, to files named src and dest inside the crop folder.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    // 获取本地存储的地址列表
    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    static {
        String baseDir;
        // Storage state is checked only here, at class load, so these paths stay fixed for the
        // life of the process even if storage is mounted or unmounted later.
        if (isExternalStorageEnable()) {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                    + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            // getCacheDir returns a File; the concatenation uses its path text.
            baseDir = App.getInstance().getCacheDir() + File.separator;
        }
        mCropDir = baseDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;

        // createDir ignores the mkdirs result, and folders that already exist are left as they
        // are.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        // 创建默认CropSrcFile和CropDestFile
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String dir) {
        File df = new File(dir);
        df.mkdirs();
    }

    /**
     * Each getter builds a new File from the path fixed at class load.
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
     * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount gives false.
     */
    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * An instance method, so callers need a FileCacheUtil object. Each asset under config_data is
     * copied into the config folder under the same name, replacing any existing file. An
     * IOException from listing or opening an asset ends the loop and is only printed.
     */
    public void initConfigFile() {
        try {
            String root = "config_data";
            AssetManager assetManager = App.getInstance().getAssets();
            String[] files = assetManager.list(root);
            for (int i = 0; i < files.length; i++) {
                write2DestPath(assetManager.open(root + "/" + files[i]), new File(getConfigDir(), files[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the stream in 2 KB chunks. onStart fires before the first read and onFinish only
     * after a full copy and flush. Any exception goes to onError with its message, and the
     * destination may then hold partial data. If the destination cannot be opened, onError comes
     * without a prior onStart. The finally block closes the caller's stream either directly or
     * through its buffered wrapper, so callers hand ownership of inputStream to this method.
     */
    private void write2DestPath(InputStream inputStream, File destFile, OnWriteToDestFileListener listener) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream, 1024 * 2);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(destFile), 1024 * 2);
            byte[] buffer = new byte[1024 * 2];
            int len;
            if (listener != null) {
                listener.onStart();
            }
            while ((len = bufferedInputStream.read(buffer)) != -1) {
                bufferedOutputStream.write(buffer, 0, len);
            }
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
            bufferedInputStream.close();
            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                } else {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The listener-less form used for asset copies, so copy failures produce no report at all.
     */
    private void write2DestPath(InputStream inputStream, File destFile) {
        write2DestPath(inputStream, destFile, null);
    }

    /**
     * 将把图像数据拷贝到本地文件
     *
     * @param srcImgLocalPath
     * @param destLocalPath
     */
    public void write2DestPath(String srcImgLocalPath, String destLocalPath, OnWriteToDestFileListener listener) {
        // The copy is refused whenever external storage is not mounted, wherever the two paths
        // point.
        if (!FileCacheUtil.isExternalStorageEnable()) {
            if (listener != null) {
                listener.onError("External storage is not mounted");
            }
            return;
        }
        try {
            File srcFile = new File(srcImgLocalPath);
            // A missing source file is reported through onError here, before the copy starts; once
            // it is opened, the copy method owns the FileInputStream and closes it.
            write2DestPath(new FileInputStream(srcFile), new File(destLocalPath), listener);
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";


    /**
     * Callbacks run on the thread that calls write2DestPath; the message passed to onError is the
     * exception's message and may be null.
     */
    public interface OnWriteToDestFileListener {
        void onStart();

        void onError(String msg);

        void onFinish();
    }
}
