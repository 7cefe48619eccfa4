/*
 * Builds the app's on-disk cache layout once, when the class loads, and copies files into it. The
 * static block picks a base directory, derives five subdirectory paths, creates them and fixes the
 * default crop source and destination files. The getters then hand out those paths as File
 * objects. Instances copy streams: initConfigFile copies bundled config assets into the config
 * directory, and the path-based write2DestPath copies one file and reports through
 * OnWriteToDestFileListener.
 */
package com.alleRix.SpeedDrag.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.SpeedDrag.App;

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
 * 文件缓存工具类
 */
public class FileCacheUtil {
    /**
     * Empty until the static block runs, then set to "src" and "dest" inside the crop directory.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";
    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;
    private static final String APP_HOME_DIR = "wallpapersz"; //应用程序对应的家目录
    private static final String CROP_DIR_NAME ="crop";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String TEMP_DIR_NAME = "temp";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String FAVOUT_DIR_NAME = "favout";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";//配置文件名
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    static {
        /**得到不同目录**/
        String mDir = "";
        // The base is chosen once at class load, and later changes in storage state do not move
        // it. Mounted external storage gives <external root>/wallpapersz/<package name>/;
        // otherwise the app cache directory is used.
        if(isExternalStorageEnable()) {
            mDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + APP_HOME_DIR + File.separator
                    + App.getInstance().getPackageName()+File.separator;
        } else {
            mDir = App.getInstance().getCacheDir() + File.separator;
        }
        mCropDir = mDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = mDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = mDir + TEMP_DIR_NAME + File.separator;
        mConfigDir  = mDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir  = mDir + FAVOUT_DIR_NAME + File.separator;
        /**创建目录**/
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        /**设置默认的裁剪文件**/
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String path) {
        File f = new File(path);
        f.mkdirs();
    }
    /**下载文件目录**/
    public static File getDownloadDir() {
        // Each getter returns a new File for the fixed path; nothing checks here that the
        // directory still exists.
        return new File(mDownloadDir);
    }
    /**临时文件目录**/
    public static File getTempDir() {return new File(mTempDir); }
    /**配置信息对应目录**/
    public static File getConfigDir() {
        return new File(mConfigDir);
    }
    /**收藏壁纸对应目录**/
    public static File getFavoutDir() {
        return new File(mFavoutDir);
    }
    /**判断外部存储是否能够访问**/
    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public FileCacheUtil() {}

    /**
     * Copies every entry listed under the config_data asset folder into the config directory under
     * the same name, replacing files already there. An IOException from listing or opening an
     * asset ends the loop at that entry. Errors inside write2DestPath are not reported, because no
     * listener is passed.
     */
    public void initConfigFile() {

        try {
            final  String assetConfigFileDir = "config_data";
            AssetManager am = App.getInstance().getAssets();
            String files[] = am.list(assetConfigFileDir);
            for(int i=0;i < files.length;i++) {
                write2DestPath(am.open(assetConfigFileDir + "/" + files[i]),
                        new File(getConfigDir(),files[i]));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * 写文件到目标路径
     * BufferStream + 2048 byte
     * @param is
     * @param desFile
     * @param listener
     */
    private  void write2DestPath(final InputStream is, final File desFile,
                                        final OnWriteToDestFileListener listener){
        // Copies is to desFile in 2048-byte chunks. A listener, if given, gets onStart before the
        // first read, and onFinish only after the flush and close succeed; any exception gives
        // onError with its message instead. The finally block closes both streams in every case,
        // so the caller's stream is released here.
        BufferedOutputStream bos = null;
        try {
            final BufferedInputStream bis = new BufferedInputStream(is, 2048);
            bos =
                    new BufferedOutputStream(new FileOutputStream(desFile), 2048);

            int count = 0;
            byte []buf = new byte[2048];
            if(null != listener)
                listener.onStart();
            // read returns -1 at end of stream. Only count bytes of each buffer are written, so a
            // 5000-byte file goes out exactly as 2048 + 2048 + 904.
            while ( (count = bis.read(buf)) != -1) {
                bos.write(buf, 0, count);
            }

            bos.flush();
            bos.close();
            bis.close();
            if(null != listener)
                listener.onFinish();
        } catch (Exception e) {
            if(null != listener)
                listener.onError(e.getMessage());
        } finally {
            closeQuietly(bos);
            closeQuietly(is);
        }
    }

    /**
     * Close errors are ignored, so cleanup in a finally block cannot replace the outcome already
     * reached.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 写文件到目标路径
     * BufferStream + 2048 byte
     * @param is
     * @param desFile
     */
    private void write2DestPath(final InputStream is, final File desFile) {
        write2DestPath(is, desFile, null);

    }

    public void write2DestPath(String srcPath, String destPath,
                               OnWriteToDestFileListener listener) {
        // If external storage is not mounted, nothing is copied and the listener gets onError.
        if(isExternalStorageEnable()) {
            // A missing or unopenable source reaches the listener as onError rather than as a
            // thrown exception. The storage check applies even when both paths lie outside
            // external storage.
            try {
                write2DestPath(new FileInputStream(new File(srcPath)),
                        new File(destPath), listener);
            } catch (FileNotFoundException e) {
                if(null != listener)
                    listener.onError(e.getMessage());
            }
        } else if(null != listener) {
            listener.onError("External storage is not mounted");
        }
    }

    /**
     * 写文件到目标路径
     * 监听器
     */
    public interface OnWriteToDestFileListener {
        /**
         * Callbacks run synchronously on the thread that called write2DestPath.
         */
        public void onStart();
        public void onFinish();
        public void onError(String err);
    }
}
