package com.alleRix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Stores one object per file with Java serialization. strDir may end with "/" or not.
 */
public class FileSerializabelUtil {

	/**
	 * Returns null when the file does not exist.
	 */
	public static Object ReadObject(String strDir, String strName) throws IOException, ClassNotFoundException {
		File f = new File(strDir, strName);
		if (!f.exists())
			return null;
		FileInputStream fin = new FileInputStream(f);
		try {
			ObjectInputStream in = new ObjectInputStream(fin);
			return in.readObject();
		} finally {
			fin.close();
		}
	}

	//先建目录再写文件
	public static void SaveObject(String strDir, String strName, Object obj) throws IOException {
		FileUtil.folderExistOrCreate(strDir);
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(strDir, strName)));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
	}
}
