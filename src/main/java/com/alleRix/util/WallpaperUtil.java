/*
 * Fits a source image to wallpaper dimensions and shrinks large images for caching. AutoClipBitmap
 * picks the central band of the source that matches the target's aspect ratio. It passes that band
 * to ScaleClipBitmap (a column band) or ScaleClip2Bitmap (a row band), which stretch it into a new
 * ARGB_8888 bitmap of the target size. The two cache methods halve anything over the size limits,
 * either as an in-memory bitmap or as a file at decode time.
 */
package com.alleRix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.alleRix.motorace.App;

public class WallpaperUtil {
	/**
	 * Cache size limits; exceeding either one, not both, triggers halving.
	 */
	private static final int largeHeight = 800;
	private static final int largeWidth = 960;

	/**
	 * Draws the source unscaled at the top of a canvas of App's desired minimum size. A narrower
	 * source is centred, so width 1080 and source 720 give clipX 180; a wider one starts at x 0
	 * and loses its right part.
	 */
	public static Bitmap AutoClipSingleBitmap(Bitmap source) {

		Bitmap newBitmap = Bitmap.createBitmap(App.desiredMinimumWidth,App.DesiredMinimumHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		int clipX = App.desiredMinimumWidth - source.getWidth();
		if (clipX < 0)
			clipX = 0;
		else
			clipX /= 2;

		canvas.drawBitmap(source, clipX, 0, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return newBitmap;
	}

	public static Bitmap AutoClipBitmap(Bitmap bmBackground, int screenWidth,
			int screenHeight) {
		int iImgWidth = bmBackground.getWidth();
		int iImgHeight = bmBackground.getHeight();
		int ivWidth = screenWidth;
		int ivHeight = screenHeight;
		boolean status = App.singleStatus;

		Bitmap bmScale = null;
		Bitmap bm = null;
		// Width of the source band that has the screen's aspect ratio at full source height:
		// screen 720x1280 and a 1000x1000 image give 562 after integer truncation.
		int scaleWidth = ivWidth * iImgHeight / ivHeight;
		// scrolling wallpapers span two screens
		if (!status) {
			scaleWidth = scaleWidth * 2;
			ivWidth = ivWidth * 2;
		}
		// Uses the already doubled width. In two-screen mode the example gives ivWidth 1440 and
		// scaleHeight 888, and because 1000*1440 exceeds 1000*1280 the vertical branch keeps rows
		// 56 to 944.
		int scaleHeight = ivHeight * iImgWidth / ivWidth;
		// Images taller than the target's aspect ratio are cropped vertically. Others are cropped
		// horizontally.
		if ((long) iImgHeight * ivWidth > (long) iImgWidth * ivHeight)
		{
			bm = Bitmap.createBitmap(ivWidth, ivHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawColor(Color.BLACK);
			bmScale = ScaleClip2Bitmap(bmBackground, scaleHeight, ivWidth,
					ivHeight);
			canvas.drawBitmap(bmScale, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} else {
			bm = Bitmap.createBitmap(ivWidth, ivHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.drawColor(Color.BLACK);
			bmScale = ScaleClipBitmap(bmBackground, scaleWidth, ivWidth,
					ivHeight);
			canvas.drawBitmap(bmScale, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}

		return bm;
	}

	/**
	 * Stretches a centred band of scaleWidth columns into iWidth x iHeight. A band wider than the
	 * source is clamped to the full width, so the image is stretched rather than padded.
	 */
	public static Bitmap ScaleClipBitmap(Bitmap bmSrc, int scaleWidth,
			int iWidth, int iHeight) {
		Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmScale);
		

		int clipX = (bmSrc.getWidth() - scaleWidth) / 2;
		if (clipX < 0)
			clipX = 0;
		int clipRight = Math.min(bmSrc.getWidth(), clipX + scaleWidth);
		Rect rtSrc = new Rect(clipX, 0, clipRight, bmSrc.getHeight());
		Rect rtDst = new Rect(0, 0, iWidth, iHeight);
		canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);
		
		

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmScale;
	}

	public static Bitmap ScaleClip2Bitmap(Bitmap bmSrc, int scaleHeight,
			int iWidth, int iHeight) {
		Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmScale);
		// Centres a band of scaleHeight rows. For example, a height of 1000 and a scaleHeight of
		// 600 give clipY 200 and rows 200 to 800.
		int clipY = (bmSrc.getHeight() - scaleHeight) / 2;
		if (clipY < 0)
			clipY = 0;
		int clipBottom = Math.min(bmSrc.getHeight(), clipY + scaleHeight);
		Rect rtSrc = new Rect(0, clipY, bmSrc.getWidth(), clipBottom);
		Rect rtDst = new Rect(0, 0, iWidth, iHeight);
		canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmScale;
	}

	public Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth, int iHeight) {

		Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmScale);

		Rect rtSrc = new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight());
		Rect rtDst = new Rect(0, 0, iWidth, iHeight);

		canvas.drawBitmap(bmSrc, rtSrc, rtDst, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bmScale;
	}

	/**
	 * Halves once with filtering, so 1920x1080 becomes 960x540 but 4000x3000 only becomes
	 * 2000x1500; a source within both limits is returned as the same object.
	 */
	public static Bitmap ScaleCacheBitmap(Bitmap source) {
		if (source.getHeight() > largeHeight || source.getWidth() > largeWidth) {
			Matrix matrix = new Matrix();
			matrix.postScale(0.5f, 0.5f);
			Bitmap resizeBmp = Bitmap.createBitmap(source, 0, 0,
					source.getWidth(), source.getHeight(), matrix, true);
			source = resizeBmp;
		}
		return source;
	}

	/**
	 * The bounds-only pass allocates no pixels. The second decode is either full size or
	 * subsampled by 2 in each dimension.
	 */
	public static Bitmap ScaleCacheBitmapForPath(String filePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;
		Bitmap sourceBitmap = null;
		String outMimeType = options.outMimeType;
		if (imageHeight <= largeHeight && imageWidth <= largeWidth) {
			sourceBitmap = BitmapFactory.decodeFile(filePath);
			return sourceBitmap;
		} else {
			options.inSampleSize = 2;
		}
		options.inJustDecodeBounds = false;
		sourceBitmap = BitmapFactory.decodeFile(filePath, options);
		return sourceBitmap;
	}

}
