package com.alleRix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * Stores one object per file with Java serialization. strDir may end with "/" or not.
 */
public class FileSerializabelUtil {

	/**
	 * Returns null when the file does not exist. Only the app's own stored types and their lists
	 * are read back; any other class in the file throws InvalidClassException.
	 */
	public static Object ReadObject(String strDir, String strName) throws IOException, ClassNotFoundException {
		File f = new File(strDir, strName);
		if (!f.exists())
			return null;
		FileInputStream fin = new FileInputStream(f);
		try {
			ObjectInputStream in = new ObjectInputStream(fin) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!name.startsWith("com.alleRix.util.") && !name.equals("java.util.ArrayList"))
						throw new InvalidClassException(name, "not a stored type");
					return super.resolveClass(desc);
				}
			};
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
