/*
 * Picks a storage root once, in the static initializer, and derives the crop, download, temp,
 * config and favout directories from it, creating each when the class loads. The root is under
 * external storage when it is mounted, otherwise the app cache directory, so every getter returns
 * a File inside whichever root was chosen at load time. Instance methods copy byte streams into
 * these places: initConfigFile copies bundled config assets into the config directory, and the
 * public write2DestPath copies one file path to another, reporting through
 * OnWriteToDestFileListener.
 */
package com.alleRix.newyear.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.newyear.App;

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
	
	private static final String CROP_DIR_NAME = "crop";
	private static final String DOWNLOAD_DIR_NAME = "download";
	private static final String TEMP_DIR_NAME = "temp";
	private static final String CONFIG_DIR_NAME = "config";
	private static final String FAVOUT_DIR_NAME = "favout";
	
	public static final String CONFIG_DATA_NAME = "update1101.dat";
	public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
	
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

	static {
		String rootDir;
		if (isExternalStorageEnable()) {
			// For package "p.q" the root is <external>/wallpapersz/p.q/, so the crop directory
			// becomes <external>/wallpapersz/p.q/crop/.
			rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
		} else {
			rootDir = App.getInstance().getCacheDir() + File.separator;
		}

		mCropDir = rootDir + CROP_DIR_NAME + File.separator;
		mDownloadDir = rootDir + DOWNLOAD_DIR_NAME + File.separator;
		mTempDir = rootDir + TEMP_DIR_NAME + File.separator;
		mConfigDir = rootDir + CONFIG_DIR_NAME + File.separator;
		mFavoutDir = rootDir + FAVOUT_DIR_NAME + File.separator;

		// create home dir.
		createDir(mCropDir);
		createDir(mDownloadDir);
		createDir(mTempDir);
		createDir(mConfigDir);
		createDir(mFavoutDir);

		DEFAULT_CROP_SRC_FILE = mCropDir + "src";
		DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
	}

	private static void createDir(String dirPath) {
		File dir = new File(dirPath);
		// The mkdirs result is ignored, so a directory that already exists or cannot be created
		// both pass silently.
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
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Each asset in config_data is copied under the same name into the config directory, replacing
	 * any existing file; only an IOException from listing or opening an asset stops the loop,
	 * because copy errors are caught inside write2DestPath.
	 */
	public void initConfigFile() {
		try {
			String ASSET_CONFIG_FILE_DIR = "config_data";
			AssetManager assetManager = App.getInstance().getAssets();
			String[] files = assetManager.list(ASSET_CONFIG_FILE_DIR);
			for (int i = 0; i < files.length; i++) {
				write2DestPath(assetManager.open(ASSET_CONFIG_FILE_DIR + "/" + files[i]), new File(getConfigDir(), files[i]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies through 2048-byte buffers and calls the listener as onStart then onFinish, or onError
	 * on any exception; if the destination cannot be opened, onError fires without onStart.
	 */
	private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
		BufferedOutputStream outputStream = null;
		try {
			BufferedInputStream inputStream = new BufferedInputStream(is, 2048);
			outputStream = new BufferedOutputStream(
					new FileOutputStream(desFile), 2048);
			byte[] buffer = new byte[2048];
			int count;
			
			if (listener != null) {
				listener.onStart();
			}
			
			while ((count = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
			
			if (listener != null) {
				listener.onFinish();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e.getMessage());
			}
		} finally {
			// The finally block also closes the caller's stream, so callers give up ownership of
			// is when they pass it in.
			closeQuietly(outputStream);
			closeQuietly(is);
		}
	}

	/**
	 * Exceptions from close are swallowed so cleanup in a finally block cannot replace the
	 * original outcome.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	
	private void write2DestPath(InputStream is, File desFile) {
		write2DestPath(is, desFile, null);
	}

	
	/**
	 * Does nothing and calls no listener method when external storage is not mounted.
	 */
	public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener) {
		if (isExternalStorageEnable()) {
			try {
				write2DestPath(new FileInputStream(new File(srcPath)), new File(
						desPath), listener);
			} catch (FileNotFoundException e) {
				if (listener != null) {
					listener.onError(e.getMessage());
				}
			}
		}
	}

	public interface OnWriteToDestFileListener {
		public void onStart();
		public void onError(String error);
		public void onFinish();
	}
}
