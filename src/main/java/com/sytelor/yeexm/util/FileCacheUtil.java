/*
 * Sets up the app's working directories and copies files into them. On first use of the class, a
 * static initializer picks a base directory. That base is a per-package folder on mounted external
 * storage, or else the app cache directory. The initializer then creates the crop, download, temp,
 * config and favourite subdirectories and sets the default crop file paths. App.getInstance() must
 * already be usable at that point. The getters wrap the stored paths in new File objects. The
 * instance methods send bundled assets or a source file through one buffered copy routine, which
 * reports progress to an optional listener.
 */
package com.sytelor.yeexm.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.sytelor.yeexm.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件管理类
 */
public class FileCacheUtil {

	/**
	 * The static initializer fills these in.
	 */
	public static String DEFAULT_CROP_SRC_FILE = "";
	public static String DEFAULT_CROP_DEST_FILE = "";
	/** 应用的根目录 */
	private static final String APP_HOME_DIR = "wallpapersz";
	/** 壁纸裁剪的目录 */
	private static final String CROP_DIR_NAME = "crop";
	/** 图片临时文件目录 */
	private static final String TEMP_DIR_NAME = "temp";
	/** 文件下载的目录 */
	private static final String DOWNLOAD_DIR_NAME = "download";

	/** 软件配置信息的目录 */
	private static final String CONFIG_DIR_NAME = "config";
	/** 软件配置文件名称 */
	public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
	/** 配置数据文件名称 */
	public static final String CONFIG_DATA_NAME = "update1101.dat";

	/** 收藏目录 **/
	private static final String FAVOUT_DIR_NAME = "favout";

	private static String mCropDir;
	private static String mDownloadDir;
	private static String mTempDir;
	private static String mConfigDir;
	private static String mFavoutDir;

	static {
		String baseDir = "";
		// Example: with storage mounted, the base is <external root>/wallpapersz/<package name>/
		// and the crop directory becomes <base>crop/.
		if (isExternalStorageEnable()) {
			baseDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ APP_HOME_DIR
					+ File.separator
					+ App.getInstance().getPackageName() + File.separator;
		} else {
			// When external storage is not mounted, every subdirectory lives under the app cache
			// directory.
			baseDir = App.getInstance().getCacheDir() + File.separator;
		}

		mCropDir = baseDir + CROP_DIR_NAME + File.separator;
		mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
		mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
		mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
		mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;

		// mkdirs creates any missing parents and leaves existing directories as they are.
		createDir(mCropDir);
		createDir(mDownloadDir);
		createDir(mTempDir);
		createDir(mConfigDir);
		createDir(mFavoutDir);

		// Only the paths are set here; no files are created.
		DEFAULT_CROP_SRC_FILE = mCropDir + "src";
		DEFAULT_CROP_DEST_FILE = mCropDir + "dest";

	}

	private static void createDir(String dirPath) {
		File dir = new File(dirPath);
		dir.mkdirs();
	}

	public static File getDownloadDir() {
		File file = new File(mDownloadDir);
		return file;
	}

	public static File getTempDir() {
		File file = new File(mTempDir);
		return file;
	}

	public static File getConfigDir() {
		File file = new File(mConfigDir);
		return file;
	}

	public static File getFavoutDir() {
		return new File(mFavoutDir);
	}

	/**
	 * Returns true only when the state is MEDIA_MOUNTED, so read-only or removed media count as
	 * unavailable.
	 */
	private static boolean isExternalStorageEnable() {
		boolean mExternalStorageAvailable = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		}
		return mExternalStorageAvailable;
	}

	/**
	 * 初始化app config文件
	 */
	public void initConfigFile() {

		try {
			String dirName = "config_data";
			AssetManager mAsset = App.getInstance().getAssets();
			// Every file under the config_data asset folder is copied into the config directory
			// under the same name, overwriting earlier copies. An IOException from listing or
			// opening an asset stops the loop and is only printed.
			String[] fileName = mAsset.list(dirName);

			for (int i = 0; i < fileName.length; i++) {
				write2DestPath(mAsset.open(dirName + "/" + fileName[i]),
						new File(getConfigDir(), fileName[i]));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读写过程的回调
	 */
	public interface OnWriteToDestFileListener {
		public void onStart();

		public void onFinish();

		public void onError(String message);
	}

	/**
	 * 将输入流写入目标文件
	 * 
	 * @param is
	 *            源输入流
	 * @param destFile
	 *            目标文件
	 */
	private void write2DestPath(InputStream is, File destFile) {
		// Copies without callbacks, so any error is printed instead of reported.
		write2DestPath(is, destFile, null);
	}

	private void write2DestPath(InputStream is, File destFile,
			OnWriteToDestFileListener listener) {

		BufferedOutputStream bos = null;
		try {
			// Copies in 2048-byte chunks. onStart fires only after both streams are open, so a
			// failure to open the destination reaches onError without onStart.
			BufferedInputStream bis = new BufferedInputStream(is, 2048);
			bos = new BufferedOutputStream(
					new FileOutputStream(destFile), 2048);
			byte[] b = new byte[2048];
			int len = 0;

			if (listener != null) {
				listener.onStart();
			}

			// read returns -1 at end of stream. Only the bytes actually read are written, so a
			// short last chunk of 500 out of 2048 writes 500 bytes.
			while ((len = bis.read(b)) != -1) {
				bos.write(b, 0, len);
			}

			bos.flush();
			bos.close();
			bis.close();

			// onFinish fires only after the data has been flushed and both streams closed.
			if (listener != null) {
				listener.onFinish();
			}

		} catch (Exception e) {

			// With a listener, any exception goes to onError with its message; without one, it is
			// printed.
			if (listener != null) {
				listener.onError(e.getMessage());
			} else {
				e.printStackTrace();
			}

		} finally {
			// Closes the streams again on every path, so a failed copy still releases them; errors
			// from closing are ignored.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
				}
			}
			try {
				is.close();
			} catch (IOException e) {
			}
		}

	}

	/**
	 * 将源文件拷贝到目标文件，仅在外部存储可用时执行
	 * 
	 * @param srcPath
	 *            源文件路径
	 * @param destPath
	 *            目标文件路径
	 * @param listener
	 *            读写过程回调，可为null
	 */
	public void write2DestPath(String srcPath, String destPath,
			OnWriteToDestFileListener listener) {

		// When external storage is not mounted, the method does nothing and calls no callback.
		if (isExternalStorageEnable()) {

			try {
				write2DestPath(new FileInputStream(new File(srcPath)), new File(
						destPath), listener);

			} catch (FileNotFoundException e) {

				// A missing source file is reported only to a listener; with no listener, nothing
				// is printed.
				if (listener != null) {
					listener.onError(e.getMessage());
				}
			}

		}

	}

}
