/*
 * Sets up the app's working folders when the class loads: under a per-package folder on mounted
 * external storage, or else in the app cache folder. Static getters return File objects for those
 * folders. Instance methods copy bytes: initConfigFile copies every asset under config_data into
 * the config folder, and the path-based copy streams one file to another while reporting progress
 * to an optional listener. The static initializer needs App.getInstance() to return a non-null
 * application, so nothing may touch this class before that.
 */
package com.alleRix.Moto.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Moto.App;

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
	 * Absolute folder paths, each ending in a separator; the static initializer sets them once.
	 */
	private static String mCropDir;
	private static String mDownloadDir;
	private static String mTempDir;
	private static String mConfigDir;
	private static String mFavoutDir;
	
	/**
	 * The static initializer sets these to files named src and dest inside the crop folder.
	 */
	public static String DEFAULT_CROP_SRC_FILE = "";
	public static String DEFAULT_CROP_DEST_FILE = "";
	
	public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
	public static final String CONFIG_DATA_NAME = "update1101.dat";
	
	static {
		String baseDir;
		// Example: with storage mounted, the crop folder is <external
		// root>/wallpapersz/<package>/crop/; otherwise it is <cache dir>/crop/.
		if (isExternalStorageEnable()) {
			baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR + File.separator
						+ App.getInstance().getPackageName() + File.separator;
		} else {
			baseDir = App.getInstance().getCacheDir() + File.separator;
		}
		mCropDir = baseDir + CROP_DIR_NAME + File.separator;
		mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
		mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
		mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
		mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;
		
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
		// mkdirs also creates missing parents. Its false result, for a folder that already exists
		// or for a failure, is ignored.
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
	
	public void initConfigFile() {
		try {
			String assetConfigFileDir = "config_data";
			AssetManager manager = App.getInstance().getAssets();
			// list returns the names directly under the asset folder. Each one is copied to a file
			// of the same name in the config folder, and any existing file there is overwritten.
			String[] configFiles = manager.list(assetConfigFileDir);
			for (int i = 0; i < configFiles.length; i++) {
				write2DestPath(manager.open(assetConfigFileDir + "/" + configFiles[i]), new File(getConfigDir(), configFiles[i]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the whole stream in 2 KB chunks. onStart fires before the first read and onFinish
	 * after both streams close. On any failure, onError gets the exception message and onFinish is
	 * skipped. The finally block closes the streams again, which covers a failure partway through.
	 */
	private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(is, 2048);
			bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);
			byte[] buffer = new byte[2048];
			int count = 0;
			if (listener != null) {
				listener.onStart();
			}
			while((count = bis.read(buffer)) != -1) {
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
			if (bos != null) {
				try { bos.close(); } catch (IOException e) { }
			}
			if (bis != null) {
				try { bis.close(); } catch (IOException e) { }
			}
		}
	}
	
	private void write2DestPath(InputStream is, File desFile) {
		write2DestPath(is, desFile, null);
	}
	
	/**
	 * Copies only while external storage is mounted; otherwise it returns without calling the
	 * listener. A missing source file is reported through onError.
	 */
	public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener) {
		if (isExternalStorageEnable()) {
			try {
				write2DestPath(new FileInputStream(new File(srcPath)), new File(desPath), listener);
			} catch (FileNotFoundException e) {
				if (listener != null) {
					listener.onError(e.getMessage());
				}
			}
		}
	}
	
	public interface OnWriteToDestFileListener {
		public void onStart();
		public void onFinish();
		public void onError(String errorMsg);
	}
}
