/*
 * Sets up the app's cache folders and copies streams into files. On first use the static block
 * picks a home folder and creates the crop, download, temp, config and favout subfolders under it,
 * then fixes the default crop source and destination paths. With storage mounted the home folder
 * is under external storage, inside a fixed app folder and the package name; otherwise it is the
 * app cache dir. The dir getters wrap those stored paths in new File objects. Both instance copy
 * methods run through one private buffered copier that reports progress to an optional listener.
 */
package com.alleRix.NFLRace.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.NFLRace.App;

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
	/**
	 * These are empty until the static block sets them to files named src and dest inside the crop
	 * folder.
	 */
	public static String DEFAULT_CROP_SRC_FILE = "";
	public static String DEFAULT_CROP_DEST_FILE = "";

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

	public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
	public static final String CONFIG_DATA_NAME = "update1101.dat";

	public interface OnWriteToDestFileListener {
		public void onStart();

		public void onFinish();

		public void onError(String errorMsg);
	}
	static {
		String homePath = "";
		if (isExternalStorageEnable()) {
			homePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ APP_HOME_DIR + File.separator;
			homePath += App.getInstance().getPackageName() + File.separator;
		} else {
			homePath = App.getInstance().getCacheDir() + File.separator;
		}
		mCropDir = homePath + CROP_DIR_NAME + File.separator;
		mDownloadDir = homePath + DOWNLOAD_DIR_NAME + File.separator;
		mTempDir = homePath + TEMP_DIR_NAME + File.separator;
		mConfigDir = homePath + CONFIG_DIR_NAME + File.separator;
		mFavoutDir = homePath + FAVOUT_DIR_NAME + File.separator;

		// The result of mkdirs is ignored, so a folder that could not be created only shows up
		// later, when a write into it fails.
		createDir(mCropDir);
		createDir(mDownloadDir);
		createDir(mTempDir);
		createDir(mConfigDir);
		createDir(mFavoutDir);

		/**
		 * create default file
		 */
		DEFAULT_CROP_SRC_FILE = mCropDir + "src";
		DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
	}

	private static void createDir(String path) {
		File f = new File(path);
		f.mkdirs();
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
	
	public static File getFavoutDir(){
		return new File(mFavoutDir);
	}

	private static boolean isExternalStorageEnable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Copies each file listed under the config_data asset folder into the config folder under the
	 * same name. An IOException from listing or opening stops the loop and is only printed.
	 */
	public void initConfigFile() {
		try {
			String path = "config_data";
			AssetManager assetMgr = App.getInstance().getAssets();
			String[] files = assetMgr.list(path);
			for (int i = 0; i < files.length; i++) {
				InputStream is = assetMgr.open(path + "/" + files[i]);
				write2DestPath(is, new File(getConfigDir(), files[i]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 2048-byte chunks. If a listener is given, it gets onStart before the first read
	 * and onFinish after both streams close, or onError with the exception message instead.
	 */
	private void write2DestPath(InputStream srcInput, File destFile,
			OnWriteToDestFileListener listener) {
		BufferedOutputStream output = null;
		try {
			BufferedInputStream input = new BufferedInputStream(srcInput, 2048);
			output = new BufferedOutputStream(
					new FileOutputStream(destFile), 2048);

			// Transfer bytes from in to out
			byte[] buf = new byte[2048];
			int len = 0;
			if (listener != null) {
				listener.onStart();
			}
			while ((len = input.read(buf)) != -1) {
				output.write(buf, 0, len);
			}
			output.flush();
			output.close();
			input.close();

			if (listener != null) {
				listener.onFinish();
			}
		} catch (Exception e) {
			closeQuietly(output);
			closeQuietly(srcInput);
			if (listener != null) {
				listener.onError(e.getMessage());
			}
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

	private void write2DestPath(InputStream srcInput, File destFile) {
		write2DestPath(srcInput, destFile, null);
	}

	public void write2DestPath(String srcPath, String destPath,
			OnWriteToDestFileListener listener) {
		// When external storage is not mounted, nothing is copied and the listener gets no
		// callback at all.
		if (isExternalStorageEnable()) {
			try {
				write2DestPath(new FileInputStream(new File(srcPath)),
						new File(destPath), listener);
			} catch (FileNotFoundException e) {
				if (listener != null) {
					listener.onError(e.getMessage());
				}
			}
		}
	}
}
