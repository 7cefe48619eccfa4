/*
 * Sets up the app's working directory layout once, in the static initializer, and hands out File
 * handles for its subfolders. The base is a per-package folder on external storage when it is
 * mounted, and the app cache dir otherwise. The crop, download, temp, config and favout folders
 * are created under that base, and the default crop source and destination paths point into the
 * crop folder. The instance methods copy streams into files and can report progress through a
 * listener.
 */
package com.alleRix.Balloon.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Balloon.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCacheUtil {

	private static final String TEMP_DIR_NAME = "temp";
	private static final String DOWNLOAD_DIR_NAME = "download";
	private static final String CONFIG_DIR_NAME = "config";
	private static final String CROP_DIR_NAME = "crop";
	private static final String FAVOUT_DIR_NAME = "favout";

	// basic dir
	private static final String APP_HOME_DIR = "wallpapersz";

	private static String mCropDir;
	private static String mDownloadDir;
	private static String mTempDir;
	private static String mConfigDir;
	private static String mFavoutDir;

	public static String DEFAULT_CROP_SRC_FILE;
	public static String DEFAULT_CROP_DEST_FILE;

	// config file names
	public static final String CONFIG_DATA_NAME = "update1101.dat";
	public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";

	static {
		DEFAULT_CROP_SRC_FILE = "";
		DEFAULT_CROP_DEST_FILE = "";

		String baseDir;
		// Example: with storage mounted, the crop dir becomes <external root>/wallpapersz/<package
		// name>/crop/; otherwise it becomes <cache dir>/crop/.
		if (isExternalStorageEnable()) {
			baseDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ APP_HOME_DIR
					+ File.separator
					+ App.getInstance().getPackageName() + File.separator;
		} else {
			baseDir = App.getInstance().getCacheDir() + File.separator;
		}
		mCropDir = baseDir + CROP_DIR_NAME + File.separator;
		mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
		mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
		mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
		mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;

		// mkdirs also creates missing parents such as the app home folder, and it leaves an
		// existing dir as it is.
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
	 * Each getter builds a new File from the path fixed in the static block, and that path ends
	 * with a separator.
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

	private static boolean isExternalStorageEnable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public void initConfigFile() {
		try {
			String assetConfigFileDir = "config_data";
			AssetManager manager = App.getInstance().getAssets();
			// Each asset is copied to a file of the same name in the config dir, overwriting any
			// existing one; an IOException from listing or opening an asset stops the loop and is
			// only printed.
			String[] configFiles = manager.list(assetConfigFileDir);

			for (int i = 0; i < configFiles.length; i++) {
				write2DestPath(manager.open(assetConfigFileDir + "/"
						+ configFiles[i]), new File(getConfigDir(),
						configFiles[i]));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 2048-byte chunks. When a listener is given, it gets onStart before the first read,
	 * then either onFinish after the output is flushed or onError with the exception message
	 * instead.
	 */
	private void write2DestPath(InputStream is, File desFile,
			OnWriteToDestFileListener listener) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			bis = new BufferedInputStream(is, 2048);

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
			// Closes the streams again whatever happened. Closing the buffered input also closes
			// is, which is closed directly only when the wrapper was never created.
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException ignored) {
			}
			try {
				if (bis != null) {
					bis.close();
				} else if (is != null) {
					is.close();
				}
			} catch (IOException ignored) {
			}
		}
	}

	private void write2DestPath(InputStream is, File desFile) {
		write2DestPath(is, desFile, null);
	}

	public void write2DestPath(String srcPath, String desPath,
			OnWriteToDestFileListener listener) {
		// When external storage is not mounted this does nothing and calls no listener method; a
		// missing source file is reported through onError.
		if (isExternalStorageEnable()) {
			InputStream is;
			try {
				is = new FileInputStream(new File(srcPath));
				write2DestPath(is, new File(desPath), listener);
			} catch (FileNotFoundException e) {
				if (listener != null) {
					listener.onError(e.getMessage());
				}
			}
		}
	}

	/**
	 * Callbacks run synchronously on the thread calling write2DestPath; onError can arrive without
	 * onStart when the source file can't be opened.
	 */
	public interface OnWriteToDestFileListener {
		public void onStart();

		public void onFinish();

		public void onError(String message);
	}

}
