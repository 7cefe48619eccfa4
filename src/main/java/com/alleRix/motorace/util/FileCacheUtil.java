/*
 * Picks a home folder for cached files when the class loads, builds the paths of five subfolders
 * and creates them, and gives callers File objects for them. The home is on external storage when
 * it is mounted, otherwise it is the app's cache directory. The instance methods copy data into
 * files: initConfigFile copies bundled config assets into the config folder, and write2DestPath
 * copies a stream or a file, optionally reporting progress to a listener. The static initializer
 * calls App.getInstance(), so the class must not be first touched before that call returns an
 * instance.
 */
package com.alleRix.motorace.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.motorace.App;
import com.alleRix.motorace.crop.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCacheUtil {
    //配置文件路径
    private static final String CONFIG_DIR_NAME = "config";
    public static final String CONFIG_DATA_NAME = "update1101.dat"; //用于配置更新的数据信息
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt"; //用于配置更新的资源包名的信息

    private static final String CROP_DIR_NAME = "crop";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String FAVOUT_DIR_NAME = "favout";
    private static final String TEMP_DIR_NAME = "temp";
    private static final String APP_HOME_DIR = "wallpapersz";
    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    /**
     * These start empty and are set by the static initializer to files named src and dest inside
     * the crop folder.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    static {
        //分为外部内部两种存储
        String appHomeDir;
        // When storage is mounted the home is <external root>/wallpapersz/<package name>/. Every
        // path built below ends in a separator, so names can be appended directly.
        if (FileCacheUtil.isExternalStorageEnable()) {
            appHomeDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator
                    + APP_HOME_DIR
                    + File.separator
                    + App.getInstance().getPackageName()
                    + File.separator;
        } else {
            appHomeDir = App.getInstance().getCacheDir() + File.separator;
        }

        mCropDir = appHomeDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = appHomeDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = appHomeDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = appHomeDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = appHomeDir + FAVOUT_DIR_NAME + File.separator;

        // The mkdirs result is ignored, so a folder that cannot be created only shows up later,
        // when a write into it fails.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String dirPath) {
        File file = new File(dirPath);
        file.mkdirs();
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
     * 判断外存是否可写
     *
     * @return
     */
    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    /********** 上面为路径的相关操作 **********/

    /**
     * 初始化配置的数据文件
     */
    public void initConfigFile() {
        // Copies each file listed under the config_data asset folder into the config folder under
        // the same name, overwriting it. An IOException from listing or opening an asset ends the
        // loop and is only printed.
        AssetManager assetMgr;
        try {
            String configAssetDir = "config_data";
            assetMgr = App.getInstance().getAssets();
            String[] files = assetMgr.list(configAssetDir);
            for (int i = 0; i < files.length; i++) {
                write2DestPath(assetMgr.open(configAssetDir + "/" + files[i]), new File(getConfigDir(), files[i]));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从输入流中写到目的文件src
     *
     * @param in
     * @param src
     */
    private void write2DestPath(InputStream in, File src, OnWriteToDestFileListener listener) {
        // Copies the stream in 2048-byte chunks. onStart fires before the first read, and onFinish
        // fires only after both streams are closed. Any exception goes to onError with its
        // message, or is printed when there is no listener.
        InputStream bis = null;
        OutputStream bos = null;
        try {
            bis = new BufferedInputStream(in, 2048);
            // FileOutputStream truncates an existing destination file, so earlier content is
            // replaced rather than appended to.
            bos = new BufferedOutputStream(new FileOutputStream(src), 2048);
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
            // The streams are set to null after closing, so the finally block only closes what is
            // still open.
            bos = null;
            bis.close();
            bis = null;

            if (listener != null) {
                listener.onFinish();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            } else {
                e.printStackTrace();
            }
        } finally {
            Util.closeSilently(bos);
            // If the buffered wrapper was never created, the raw input stream passed in is closed
            // instead, so the caller's stream is always released.
            Util.closeSilently(bis != null ? bis : in);
        }
    }

    private void write2DestPath(InputStream in, File src) {
        write2DestPath(in, src, null);
    }

    public void write2DestPath(String from, String to, OnWriteToDestFileListener listener) {
        try {
            // Copies only when external storage is mounted; otherwise nothing happens and the
            // listener gets no callback. A missing source file is reported through onError.
            if (isExternalStorageEnable()) {
                InputStream in = new FileInputStream(new File(from));
                write2DestPath(in, new File(to), listener);
            }
        } catch (FileNotFoundException e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
    }

    /**
     * Callbacks from write2DestPath. They run on the thread that called the copy.
     */
    public interface OnWriteToDestFileListener {
        public void onStart();

        public void onFinish();

        public void onError(String msg);
    }
}
