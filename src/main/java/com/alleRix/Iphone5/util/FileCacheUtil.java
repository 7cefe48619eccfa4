/*
 * Works out one storage root when the class is first loaded and creates five fixed subdirectories
 * under it, which the getters then return as File objects. The root is on external storage when it
 * is mounted and otherwise in the app's internal cache directory. The instance methods copy a
 * stream into a file through a buffered loop and report progress to an optional listener;
 * initConfigFile uses that loop to copy every asset in the config_data folder into the config
 * directory. App.getInstance() must already return an instance the first time this class is used,
 * because the static block calls it.
 */
package com.alleRix.Iphone5.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.Iphone5.App;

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

	public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";

	public static final String CONFIG_DATA_NAME = "update1101.dat";

	public static String DEFAULT_CROP_SRC_FILE = "";

	public static String DEFAULT_CROP_DEST_FILE = "";

	public static interface OnWriteToDestFileListener {

		void onStart();

		void onFinish();

		void onError(String err);
	}

	private static String mCropDir;
	private static String mDownloadDir;
	private static String mTempDir;
	private static String mConfigDir;
	private static String mFavoutDir;

	static {
		// The external root nests the package name under the home folder, giving
		// <external>/wallpapersz/<package>/, while the internal fallback is just the cache
		// directory.
		String rootDir;
		if (isExternalStorageEnable()) {
			rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR + File.separator
					+ App.getInstance().getPackageName() + File.separator;
		} else {
			rootDir = App.getInstance().getCacheDir() + File.separator;
		}
		// Each path ends with a separator so file names can be appended directly, as the crop src
		// and dest defaults do below.
		mCropDir = rootDir + CROP_DIR_NAME + File.separator;
		mDownloadDir = rootDir + DOWNLOAD_DIR_NAME + File.separator;
		mTempDir = rootDir + TEMP_DIR_NAME + File.separator;
		mConfigDir = rootDir + CONFIG_DIR_NAME + File.separator;
		mFavoutDir = rootDir + FAVOUT_DIR_NAME + File.separator;
		createDir(mCropDir);
		createDir(mDownloadDir);
		createDir(mTempDir);
		createDir(mConfigDir);
		createDir(mFavoutDir);
		DEFAULT_CROP_SRC_FILE = mCropDir + "src";
		DEFAULT_CROP_DEST_FILE = mCropDir + "dest";

	}

	private static void createDir(String path) {
		File f = new File(path);
		// The mkdirs result is ignored; a directory that already exists is left as it is.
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

	public static File getFavoutDir() {
		return new File(mFavoutDir);
	}

	private static boolean isExternalStorageEnable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public void initConfigFile() {
		try {
			String dir = "config_" + "data";
			AssetManager am = App.getInstance().getAssets();
			String[] assetsFile = am.list(dir);
			for (int i = 0; i < assetsFile.length; i++) {
				// Copy failures are caught inside write2DestPath, so the loop goes on to the next
				// asset, but an IOException from list or open stops the remaining copies.
				write2DestPath(am.open(dir + "/" + assetsFile[i]), new File(getConfigDir(), assetsFile[i]));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写文件
	 * @param is
	 * @param desFile
	 * @param listener
	 */
	private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			// Both streams and the copy buffer use 2048-byte chunks; read returns -1 only at end
			// of input.
			bis = new BufferedInputStream(is, 2048);
			bos = new BufferedOutputStream(new FileOutputStream(desFile), 2048);
			byte[] buffer = new byte[2048];
			if (listener != null) {
				listener.onStart();
			}
			int count = 0;
			while ((count = bis.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			// The streams are flushed and closed before onFinish, so the file is complete when the
			// listener is told.
			bos.flush();
			bos.close();
			bis.close();
			if (listener != null) {
				listener.onFinish();
			}
		} catch (Exception e) {
			// bos is non-null only if the destination was opened, so a partly written file is
			// deleted; otherwise nothing on disk is touched.
			if (bos != null) {
				closeQuietly(bos);
				desFile.delete();
			}
			if (listener != null) {
				listener.onError(e.getMessage());
			} else {
				e.printStackTrace();
			}
		} finally {
			// The finally block closes both the output and the caller's input stream on every
			// path, so callers hand the stream over and must not reuse it.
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

	public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener) {
		// When external storage is not mounted nothing is copied and no listener callback fires.
		if (isExternalStorageEnable()) {
			try {
				write2DestPath(new FileInputStream(new File(srcPath)), new File(desPath), listener);
			} catch (FileNotFoundException e) {
				// A missing source file is reported only through the listener; with no listener it
				// is dropped silently.
				if (listener != null) {
					listener.onError(e.getMessage());
				}
			}
		}
	}

}
