/*
 * Builds the app's working folder tree once, in a static initializer. It uses external storage
 * when that is mounted and the app cache folder otherwise, and creates crop, download, temp,
 * config and favout subfolders under it. Getters hand out File objects for those folders, and the
 * default crop source and destination paths sit in the crop folder. The instance methods copy
 * streams into files: initConfigFile copies every asset under config_data into the config folder,
 * and write2DestPath copies one file to another and reports start, finish or error through a
 * listener.
 */
package com.alleRix.Tiger.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Tiger.App;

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
	public static String DEFAULT_CROP_SRC_FILE = "";
	public static String DEFAULT_CROP_DEST_FILE = "";
	private static String mCropDir = "";
	private static String mDownloadDir = "";
	private static String mTempDir = "";
	private static String mConfigDir = "";
	private static String mFavoutDir = "";
	public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
	public static final String CONFIG_DATA_NAME = "update1101.dat";

	static {
		// The base path ends in a separator so the folder names below can be appended directly;
		// the external path also nests the package name under APP_HOME_DIR.
		final String path;
		if (isExternalStorageEnable()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
		} else {
			path = App.getInstance().getCacheDir() + File.separator;
		}
		mCropDir = path + CROP_DIR_NAME + File.separator;
		mDownloadDir = path + DOWNLOAD_DIR_NAME + File.separator;
		mTempDir = path + TEMP_DIR_NAME + File.separator;
		mConfigDir = path + CONFIG_DIR_NAME + File.separator;
		mFavoutDir = path + FAVOUT_DIR_NAME + File.separator;

		// The result of mkdirs is ignored, so a folder that cannot be created only shows up later,
		// when a write into it fails.
		createDir(mCropDir);
		createDir(mDownloadDir);
		createDir(mTempDir);
		createDir(mConfigDir);
		createDir(mFavoutDir);

		// These must come after mCropDir is set above; they are plain file paths with no extension
		// inside the crop folder.
		DEFAULT_CROP_SRC_FILE = mCropDir + "src";
		DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
	}

	private static void createDir(String path) {
		File file = new File(path);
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

	private static boolean isExternalStorageEnable() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only is treated as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public void initConfigFile() {
		try {
			final String assetConfigFileDir = "config_data";
			AssetManager mAsset = App.getInstance().getAssets();
			String[] assetConfigFiles = mAsset.list(assetConfigFileDir);
			// Names from list are relative to the folder, hence the prefix on open. A file with
			// the same name in the config folder is overwritten. Because the catch is outside the
			// loop, an IOException on one asset stops the remaining copies.
			for (int i = 0; i < assetConfigFiles.length; i++) {
				write2DestPath(mAsset.open(assetConfigFileDir + "/" + assetConfigFiles[i]), new File(getConfigDir(), assetConfigFiles[i]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 2048-byte chunks. If a listener is given, it gets onStart before the first read
	 * and then either onFinish after the streams are closed or onError with the exception message.
	 * The finally block closes the output and the caller's input stream on every path.
	 */
	private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
		BufferedOutputStream bos = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(is, 2048);
			bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);
			byte[] buffer = new byte[2048];
			int readBytes = 0;
			if (listener != null) {
				listener.onStart();
			}
			// read returns -1 only at end of stream; only readBytes bytes are written because the
			// last chunk is usually shorter than the buffer.
			while ((readBytes = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, readBytes);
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

	/**
	 * Overload without callbacks, used by initConfigFile.
	 */
	private void write2DestPath(InputStream is, File desFile) {
		write2DestPath(is, desFile, null);
	}

	/**
	 * When external storage is not mounted, this returns without copying and without calling the
	 * listener at all. A missing source file goes to onError without onStart being called first.
	 */
	public void write2DestPath(String path, String destPath, OnWriteToDestFileListener listener) {
		if (isExternalStorageEnable()) {
			try {
				write2DestPath(new FileInputStream(new File(path)), new File(destPath), listener);
			} catch (FileNotFoundException e) {
				if (listener != null) {
					listener.onError(e.getMessage());
				}
			}
		}
	}

	/**
	 * Callbacks for one file copy; onError receives the exception message, which may be null.
	 */
	public interface OnWriteToDestFileListener {
		void onError(String errorMessage);

		void onStart();

		void onFinish();
	}

}
