package com.alleRix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class OtherUtil {

	/**
	 * Writes a JPEG copy of the image strSrc, iWidth pixels wide with the same aspect ratio, to
	 * strDest.
	 */
	public static void createFile(String strSrc, int iWidth, String strDest) throws IOException {
		//先只读尺寸
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strSrc, opts);
		int iSrcWidth = opts.outWidth;
		int iSrcHeight = opts.outHeight;

		// Halve while the decoded image stays at least iWidth wide, so a large file is never
		// decoded at full size.
		int iSample = 1;
		while (iSrcWidth / (iSample * 2) >= iWidth) {
			iSample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = iSample;
		Bitmap bmSrc = BitmapFactory.decodeFile(strSrc, opts);

		int iHeight = Math.round((float) iSrcHeight * iWidth / iSrcWidth);
		Bitmap bmSm = Bitmap.createScaledBitmap(bmSrc, iWidth, iHeight, true);

		FileOutputStream out = new FileOutputStream(strDest);
		try {
			bmSm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
		if (bmSm != bmSrc)
			bmSm.recycle();
		bmSrc.recycle();
	}
}
