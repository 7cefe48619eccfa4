/*
 * Builds a per-app directory tree once, in a static initializer, and copies streams into files
 * there. The base is <external storage>/wallpapersz/<package>/ when external storage is mounted,
 * otherwise the app's cache directory; five subdirectories are created beneath it, and the crop
 * source and destination paths are derived from the crop directory. Every copy funnels into one
 * private stream-to-file routine that reports to an optional listener; initConfigFile uses it to
 * copy each file in the config_data asset folder into the config directory. The initializer calls
 * App.getInstance(), so that must return a live instance by the time this class is first used, or
 * loading the class fails.
 */
package com.alleRix.Father.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Father.App;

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
	private static final String APP_HOME_DIR = "wallpapersz"; // 本地缓存根目录

    /** 裁剪图片目录名 **/
    private static final String CROP_DIR_NAME = "crop";

    /** 下载目录名 **/
    private static final String DOWNLOAD_DIR_NAME = "download";
    
    /** 临时目录名 **/
    private static final String TEMP_DIR_NAME = "temp";
    
    private static final String FAVOUT_DIR_NAME = "favout";
    /** 配置文件目录 **/
    private static final String CONFIG_DIR_NAME = "config";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";
    /**
     * Empty until the static initializer runs, then set to the files src and dest inside the crop
     * directory.
     */
    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    /**
     * Copy callbacks: onStart before the first byte, onFinish after the streams are flushed and
     * closed, and onError with the exception message instead of onFinish when anything fails.
     */
    public interface OnWriteToDestFileListener {
        public void onStart();
        
        public void onFinish();
        
        public void onError(String message);
    }

    static {
        String baseDir;
        if (isExternalStorageEnable()) {
            // <外部存储>/wallpapersz/packageName/
             baseDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        } else {
            // /data/data/packageName/cache
        	baseDir = App.getInstance().getCacheDir()+File.separator;

        }

        // Each path ends with a separator so a file name can be appended directly, as the crop
        // file paths below do.
        mCropDir = baseDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;

        // The result of mkdirs is ignored, so a directory that cannot be created only shows up
        // later, when a write into it fails.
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
     * Returns a new File for the path fixed at class load; it does not check that the directory
     * still exists.
     */
    public static File getDownloadDir() {
        return new File(mDownloadDir);
    }
    
    public static File getTempDir() {
        return new File(mTempDir);
    }

    public static File getConfigDir(){
    	return new File(mConfigDir);
    }

    public static File getFavoutDir(){
    	return new File(mFavoutDir);
    }
    private static boolean isExternalStorageEnable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

	/**
	 * An instance method, though all state is static. An IOException from listing or opening an
	 * asset leaves the loop, so later files are not copied, while a failure inside one copy is
	 * swallowed by write2DestPath and the loop goes on. Existing files of the same name are
	 * overwritten.
	 */
	public void initConfigFile(){
		try {
			String assetConfigFileDir = "config_data";
			AssetManager am = App.getInstance().getAssets();
			String configData[] = am.list(assetConfigFileDir);
			for(int i=0; i<configData.length; i++){
				write2DestPath(am.open(assetConfigFileDir+"/"+configData[i]), new File(getConfigDir(),configData[i]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    private void write2DestPath(InputStream is, final File desFile,
            final OnWriteToDestFileListener listener) {
        BufferedOutputStream bos = null;
        try {
            // Data moves in 2048-byte chunks; count bytes of each read are written, so a short
            // final read is not padded.
            BufferedInputStream bis = new BufferedInputStream(is, 2048);
            bos = new BufferedOutputStream(
                    new FileOutputStream(desFile), 2048);
            byte[] buffer = new byte[2048];
            int count;
            if (listener != null) {
                listener.onStart();
            }
            while ((count = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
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
            // The source stream is closed here on every path, so callers hand over ownership of
            // it.
            closeQuietly(is);
        }
    }

    /**
     * Close failures are dropped so that cleanup in finally never replaces the copy's outcome.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
    
    private void write2DestPath(InputStream is, File desFile) {
        write2DestPath(is, desFile, null);
    }

    /**
     * Copies only when external storage is mounted; otherwise it returns without calling the
     * listener at all. A missing source file reaches onError before onStart.
     */
    public void write2DestPath(String srcPath, String desPath,
            OnWriteToDestFileListener listener) {
        if (isExternalStorageEnable()) {
            try {
                write2DestPath(new FileInputStream(new File(srcPath)),
                        new File(desPath), listener);
            } catch (FileNotFoundException e) {
                if (listener != null) {
                    listener.onError(e.getMessage());
                } 
            }
        }
    }
}
