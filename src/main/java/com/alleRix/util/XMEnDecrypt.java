package com.alleRix.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Encoding of the index files: every byte is XORed with one key byte. It keeps the length and
 * does not depend on the position, so any chunk can be transformed on its own, and the two
 * directions are the same operation.
 */
public class XMEnDecrypt {
	private static final byte KEY = (byte) 0x5A;

	private static byte[] xor(byte[] btSrc) {
		byte[] btOut = new byte[btSrc.length];
		for (int i = 0; i < btSrc.length; i++) {
			btOut[i] = (byte) (btSrc[i] ^ KEY);
		}
		return btOut;
	}

	public static byte[] XMEncryptString(byte[] btSrc) {
		return xor(btSrc);
	}

	public static byte[] XMDecryptString(byte[] btSrc) {
		return xor(btSrc);
	}

	/**
	 * Writes the encoded copy of strSrcFile to strDestFile.
	 */
	public static void XMEncryptFile(String strSrcFile, String strDestFile) throws IOException {
		byte[] btContent = FileUtil.encodeStream(new FileInputStream(strSrcFile));
		FileOutputStream out = new FileOutputStream(strDestFile);
		try {
			out.write(XMEncryptString(btContent));
		} finally {
			out.close();
		}
	}
}
