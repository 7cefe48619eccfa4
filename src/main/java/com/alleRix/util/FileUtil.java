package com.alleRix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/**
 * File and folder helpers. Paths are plain strings; folders may be given with or without a
 * trailing "/".
 */
public class FileUtil {

	/**
	 * Reads the whole stream, closes it and returns its bytes unchanged.
	 */
	public static byte[] encodeStream(InputStream in) throws IOException {
		ByteArrayOutputStream outByte = new ByteArrayOutputStream();
		try {
			int len = 0;
			byte[] b = new byte[1024];
			while ((len = in.read(b)) != -1) {
				outByte.write(b, 0, len);
			}
		} finally {
			in.close();
		}
		return outByte.toByteArray();
	}

	public static boolean fileExist(String strPath) {
		return new File(strPath).exists();
	}

	public static void delFile(String strPath) {
		new File(strPath).delete();
	}

	/**
	 * Deletes everything inside the folder, sub-folders included; the folder itself stays.
	 */
	public static void delAllFile(String strFolder) {
		File[] files = new File(strFolder).listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory())
				delAllFile(files[i].getPath());
			files[i].delete();
		}
	}

	//不存在则创建，含上级目录; "" does nothing
	public static void folderExistOrCreate(String strFolder) {
		File folder = new File(strFolder);
		if (!folder.exists())
			folder.mkdirs();
	}

	public static void createFolders(String strFolder) {
		new File(strFolder).mkdirs();
	}

	//只创建最后一级目录
	public static void createFolder(String strFolder) {
		new File(strFolder).mkdir();
	}

	/**
	 * Writes the text as UTF-8, replacing any existing file.
	 */
	public static void createFile(String strPath, String strContent) throws IOException {
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(strPath), "UTF-8");
		try {
			writer.write(strContent);
		} finally {
			writer.close();
		}
	}

	public static void fileRename(String strFrom, String strTo) {
		new File(strFrom).renameTo(new File(strTo));
	}

	/**
	 * Returns the whole file, or null if it cannot be read.
	 */
	public static byte[] readFile(String strPath) {
		try {
			return encodeStream(new FileInputStream(strPath));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
