/*
 * Builds a fixed tree of working directories once, when the class loads, and hands them out as
 * File objects. The root is under external storage when it is mounted and under the app cache
 * otherwise. Because the static initializer runs before any getter, the paths and the default crop
 * source and destination files are ready on first use of the class. Instance methods copy streams
 * into files: bundled config assets go into the config directory, and a path-to-path copy reports
 * progress through a listener.
 */
package com.sytelor.images3D.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.sytelor.images3D.App;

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
 * 图片缓存管理
 * 
 */
public class FileCacheUtil {
	private static String mCropDir;
	private static String mDownloadDir;
	private static String mTempDir;
	private static String mConfigDir;
	private static String mFavoutDir;
	
	public static String DEFAULT_CROP_SRC_FILE = "";
	
	public static String DEFAULT_CROP_DEST_FILE ="";

	private static final String APP_HOME_DIR = "wallpapersz";

	private static final String CROP_DIR_NAME = "crop";

	private static final String DOWNLOAD_DIR_NAME = "download";

	private static final String TEMP_DIR_NAME = "temp";

	private static final String CONFIG_DIR_NAME = "config";

	private static final String FAVOUT_DIR_NAME = "favout";
	
	public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
	
	public static final String CONFIG_DATA_NAME = "update1101.dat";

	static {
		String homeRootPath;
		// The root is chosen once, so later changes in storage state do not move the paths. On
		// external storage the package name adds a level, e.g.
		// <external>/wallpapersz/<package>/crop/.
		if (isExternalStorageEnable()) {
			homeRootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ APP_HOME_DIR
					+ File.separator + App.getInstance().getPackageName() + File.separator;
		} else {
			homeRootPath = App.getInstance().getCacheDir() + File.separator;
		}
		mCropDir = homeRootPath + CROP_DIR_NAME + File.separator;
		mDownloadDir = homeRootPath + DOWNLOAD_DIR_NAME + File.separator;
		mTempDir = homeRootPath + TEMP_DIR_NAME + File.separator;
		mConfigDir = homeRootPath + CONFIG_DIR_NAME + File.separator;
		mFavoutDir = homeRootPath + FAVOUT_DIR_NAME + File.separator;

		// 创建所有路径
		createDir(mCropDir);
		createDir(mDownloadDir);
		createDir(mTempDir);
		createDir(mConfigDir);
		createDir(mFavoutDir);

		DEFAULT_CROP_SRC_FILE = mCropDir + "src";
		DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
	}

	/**
	 * 创建目录
	 * @param path
	 */
	private static void createDir(String path) {
		File dir = new File(path);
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

    public static File getFavoutDir(){
        return new File(mFavoutDir);
    }

	private static boolean isExternalStorageEnable() {
		String externalStorageStatus = Environment.getExternalStorageState();
		if (externalStorageStatus.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public void initConfigFile() {
		try {
			// config配置文件目录
			String assetConfigFileDir = "config_data";
			AssetManager manager = App.getInstance().getAssets();

			// Each listed asset is copied under the same name into the config directory, replacing
			// any existing file. A failure to list or open an asset ends the loop for the
			// remaining entries.
			String[] configFiles = manager.list(assetConfigFileDir);
			for (int i = 0; i < configFiles.length; i++) {
				write2DestPath(manager.open(assetConfigFileDir + "/"
						+ configFiles[i]), new File(FileCacheUtil
						.getConfigDir(), configFiles[i]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public interface OnWriteToDestFileListener {
		public void onStart();

		public void onError(String error);

		public void onFinish();
	}

	/**
	 * Copies in 2048-byte chunks until read returns -1. onStart fires once both streams are open,
	 * onFinish only after a full copy, and onError gets the exception message on any failure,
	 * including an unopenable destination. The finally block closes both streams in every case,
	 * using the raw input stream when the buffered wrapper was never created.
	 */
	private void write2DestPath(InputStream inputStream, File desFile,
			OnWriteToDestFileListener listener) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(inputStream, 2048);
			out = new BufferedOutputStream(
					new FileOutputStream(desFile), 2048);

			int count = -1;
			byte data[] = new byte[2048];
			if (listener != null) {
				listener.onStart();
			}
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
			}
			out.flush();
			out.close();
			in.close();
			if (listener != null) {
				listener.onFinish();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e.getMessage());
			}
		} finally {
			closeQuietly(out);
			closeQuietly(in != null ? in : inputStream);
		}
	}

	/**
	 * Close errors are swallowed so cleanup never replaces the outcome already reported to the
	 * listener.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	private void write2DestPath(InputStream inputStream, File desFile) {
		write2DestPath(inputStream, desFile, null);
	}

	public void write2DestPath(String srcPath, String desPath,
			OnWriteToDestFileListener listener) {
		// Returns without any listener call when external storage is not mounted.
		if (!isExternalStorageEnable()) {
			return;
		}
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
