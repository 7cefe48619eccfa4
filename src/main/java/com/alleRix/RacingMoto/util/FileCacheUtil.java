/*
 * Builds a fixed set of cache folders once, when the class is first loaded, and copies streams
 * into files. The static block picks a root on mounted external storage or in the app cache
 * directory. It creates the crop, download, temp, config and favout folders under that root and
 * derives the default crop source and destination paths. The getters hand out File objects for
 * those stored paths. The copy methods all run through one stream-copy routine that can report
 * start, finish or error to an optional listener.
 */
package com.alleRix.RacingMoto.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.RacingMoto.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 缓存目录管理类
 */
public class FileCacheUtil {
    /*
     * 应用根目录
     */
    private static final String APP_HOME_DIR = "wallpapersz";
    /*
     * 裁剪缓存目录
     */
    private static final String CROP_DIR_NAME = "crop";
    /*
     * 下载缓存目录
     */
    private static final String DOWNLOAD_DIR_NAME = "download";
    /*
     * 临时缓存目录
     */
    private static final String TEMP_DIR_NAME = "temp";
    /*
     * 配置文件缓存目录
     */
    private static final String CONFIG_DIR_NAME = "config";
    /*
     * 配置文件
     */
    public final static String CONFIG_FILE_NAME = "WPUpdateList.txt";
    /*
     * 配置数据文件
     */
    public final static String CONFIG_DATA_NAME = "update1101.dat";
    /*
     * 喜欢缓存目录
     */
    private static final String FAVOUT_DIR_NAME = "favout";
    /*
     * 默认裁剪源文件全路径
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    /*
     * 默认裁剪目的文件全路径
     */
    public static String DEFAULT_CROP_DEST_FILE = "";
    /*
     * 裁剪文件目录
     */
    private static String mCropDir;
    /*
     * 下载文件目录
     */
    private static String mDownloadDir;
    /*
     * 临时文件目录
     */
    private static String mTempDir;
    /*
     * 配置文件目录
     */
    private static String mConfigDir;
    /*
     * 喜欢缓存目录
     */
    private static String mFavoutDir;

    static {
        // Each derived path ends in a separator so names can be appended directly; with storage
        // mounted the crop folder becomes <external root>/wallpapersz/<package name>/crop/.
        String parentDir = null;

        if (isExternalStorageEnable()) {
            parentDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            parentDir = App.getInstance().getCacheDir() + File.separator;
        }

        mCropDir = parentDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = parentDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = parentDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = parentDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = parentDir + FAVOUT_DIR_NAME + File.separator;

        // The result of mkdirs is not checked, so a folder that already exists and a failed create
        // both pass silently.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        // These two are plain files named src and dest inside the crop folder, not directories.
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String dirPath) {
        File file = new File(dirPath);
        file.mkdirs();
    }

    /**
     * Returns a new File for the stored path on each call; the folder was created in the static
     * block and is not checked again here.
     */
    public static File getDownloadDir() {
        return new File(mDownloadDir);
    }

    /**
     * 得到临时文件目录
     */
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
     * 判断sd卡是否可用
     */
    private static boolean isExternalStorageEnable() {
        // Only the MEDIA_MOUNTED state counts, so read-only media sends the static block to the
        // internal cache directory and makes the path-based copy do nothing.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 把assets中的配置文件复制到配置目录。
     */
    public void initConfigFile() {
        try {
            String assetConfigFileDir = "config_data";
            AssetManager am = App.getInstance().getAssets();
            // Each name listed in the asset folder is copied under the same name into the config
            // folder, replacing any earlier copy.
            String[] files = am.list(assetConfigFileDir);
            for (int i = 0; i < files.length; i++) {
                // The listener is null here, so copy failures are only logged; only list or open
                // failures reach the catch below.
                write2DestPath(am.open(assetConfigFileDir + "/" + files[i]),
                        new File(getConfigDir(), files[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2 KB chunks; onStart fires only after both files are open, and onFinish only after
     * the flush and both closes succeed.
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener onWriteToDestFileListener) {
        BufferedOutputStream bos = null;
        try {
            BufferedInputStream bis = new BufferedInputStream(is, 2 * 1024);
            bos = new BufferedOutputStream(new FileOutputStream(desFile), 2 * 1024);
            byte[] buffer = new byte[2 * 1024];
            int count;

            if (onWriteToDestFileListener != null) {
                onWriteToDestFileListener.onStart();
            }

            while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }

            bos.flush();
            bos.close();
            bis.close();

            if (onWriteToDestFileListener != null) {
                onWriteToDestFileListener.onFinish();
            }
        } catch (Exception e) {
            // Any failure, including one while opening the destination, is logged and its message
            // passed to onError, and onFinish is then skipped.
            e.printStackTrace();
            if (onWriteToDestFileListener != null) {
                onWriteToDestFileListener.onError(e.getMessage());
            }
        } finally {
            // On every path the output and the caller's input stream are closed here, so the
            // passed stream is consumed; closeQuietly absorbs errors from a second close after the
            // normal path.
            closeQuietly(bos);
            closeQuietly(is);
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
     * Works only while external storage is mounted and otherwise returns without calling the
     * listener. A missing source is reported through onError, and the listener may be null.
     */
    public void write2DestPath(String srcFilePath, String desFilePath, OnWriteToDestFileListener onWriteToDestFileListener) {
        if (isExternalStorageEnable()) {
            try {
                write2DestPath(new FileInputStream(new File(srcFilePath)), new File(desFilePath), onWriteToDestFileListener);

            } catch (FileNotFoundException e) {
                if (onWriteToDestFileListener != null) {
                    onWriteToDestFileListener.onError(e.getMessage());
                }
            }
        }
    }

    /**
     * 写文件到指定目录监听器
     */
    public interface OnWriteToDestFileListener {
        public void onStart();

        public void onFinish();

        public void onError(String errorMessage);
    }
}
