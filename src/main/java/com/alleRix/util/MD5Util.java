/*
 * Computes MD5 digests as lowercase hex strings, from a String, a whole InputStream, or a byte
 * array; the first two reduce to getMd5. A digest failure gives "".
 */
package com.alleRix.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
	public static String getStringMd5(String sourceString) {
		// getBytes uses the platform default charset, so the digest of the same text depends on
		// that charset.
		return getMd5(sourceString.getBytes());
	}

	public static String getInputStreamMd5(InputStream sourceStream) {
		ByteArrayOutputStream outByte = new ByteArrayOutputStream();
		try {
			int len = 0;
			byte[] b = new byte[1024];
			// A read error returns "", the same as a digest failure.
			while ((len = sourceStream.read(b)) != -1) {
				outByte.write(b, 0, len);
			}
		} catch (Exception e) {
			return "";
		} finally {
			try {
				if (sourceStream != null) {
					sourceStream.close();
				}
			} catch (Exception e) {
			}
		}
		return getMd5(outByte.toByteArray());
	}

	public static String getMd5(byte[] sourceBytes) {
		StringBuilder buf = new StringBuilder();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(sourceBytes);
			byte[] bytes = md5.digest();
			for (int i = 0; i < bytes.length; i++) {
				// The 0xFF mask removes sign extension, and the padding keeps two digits per byte;
				// e.g. 0x0A gives "a", which becomes "0a".
				String s = Integer.toHexString(0xFF & bytes[i]);
				if (s.length() == 1) {
					buf.append("0");
				}
				buf.append(s);
			}
		} catch (Exception e) {
		}

		return buf.toString();
	}
}
