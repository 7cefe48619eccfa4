package com.alleRix.motorace.crop;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import com.alleRix.motorace.R;

/**
 * The crop frame shown over a CropImageView. The frame is kept in bitmap coordinates (mCropRect)
 * and drawn in view coordinates (mDrawRect), mapped through the view's image matrix.
 */
public class HighlightView {

	// What getHit finds under a touch; the four edges may be combined (near a corner).
	public static final int GROW_NONE = 0;
	public static final int GROW_LEFT_EDGE = 1;
	public static final int GROW_RIGHT_EDGE = 2;
	public static final int GROW_TOP_EDGE = 4;
	public static final int GROW_BOTTOM_EDGE = 8;
	public static final int MOVE = 16;

	private final CropImageView mView;

	// Bitmap to view; CropImageView keeps it equal to its own image matrix.
	final Matrix mMatrix = new Matrix();
	private Rect mDrawRect; // in view coordinates
	private RectF mCropRect; // in bitmap coordinates
	private RectF mImageRect; // the whole bitmap
	private boolean mCircle;
	private boolean mMaintainAspectRatio;
	private float mInitialAspectRatio;
	private boolean mFocused;
	private float mHitSlop;

	private Drawable mResizeWidth;
	private Drawable mResizeHeight;
	private final Paint mOutsidePaint = new Paint();
	private final Paint mOutlinePaint = new Paint();

	public HighlightView(CropImageView view) {
		mView = view;
	}

	public void setup(Matrix imageMatrix, Rect imageRect, RectF cropRect, boolean circle,
			boolean maintainAspectRatio) {
		mMatrix.set(imageMatrix);
		mImageRect = new RectF(imageRect);
		mCropRect = new RectF(cropRect);
		mCircle = circle;
		mMaintainAspectRatio = maintainAspectRatio;
		mInitialAspectRatio = cropRect.width() / cropRect.height();
		mDrawRect = computeLayout();

		Resources res = mView.getResources();
		mResizeWidth = res.getDrawable(R.drawable.camera_crop_width);
		mResizeHeight = res.getDrawable(R.drawable.camera_crop_height);
		mHitSlop = 20F * res.getDisplayMetrics().density;

		mOutsidePaint.setARGB(0x88, 0, 0, 0);
		mOutlinePaint.setColor(0xFFFFFFFF);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(3F);
		mOutlinePaint.setAntiAlias(true);
	}

	public void setFocus(boolean focused) {
		mFocused = focused;
	}

	public boolean hasFocus() {
		return mFocused;
	}

	/** The crop rectangle in bitmap coordinates. */
	public Rect getCropRect() {
		return new Rect(Math.round(mCropRect.left), Math.round(mCropRect.top),
				Math.round(mCropRect.right), Math.round(mCropRect.bottom));
	}

	/** Maps the crop rectangle into view coordinates. */
	private Rect computeLayout() {
		RectF r = new RectF(mCropRect);
		mMatrix.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
				Math.round(r.bottom));
	}

	/** Lays the frame out again, after the crop rectangle or the matrix changed. */
	public void invalidate() {
		mDrawRect = computeLayout();
	}

	protected void draw(Canvas canvas) {
		Path path = new Path();
		RectF r = new RectF(mDrawRect);
		if (mCircle) {
			path.addOval(r, Path.Direction.CW);
		} else {
			path.addRect(r, Path.Direction.CW);
		}

		// Darken all of the view but the frame.
		Rect viewRect = new Rect();
		mView.getDrawingRect(viewRect);
		canvas.save();
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.drawRect(viewRect, mOutsidePaint);
		canvas.restore();

		canvas.drawPath(path, mOutlinePaint);

		// The focused frame shows its handles at the middle of each side.
		if (mFocused) {
			int midX = mDrawRect.centerX();
			int midY = mDrawRect.centerY();
			int w = mResizeWidth.getIntrinsicWidth() / 2;
			int h = mResizeWidth.getIntrinsicHeight() / 2;
			mResizeWidth.setBounds(mDrawRect.left - w, midY - h, mDrawRect.left + w, midY + h);
			mResizeWidth.draw(canvas);
			mResizeWidth.setBounds(mDrawRect.right - w, midY - h, mDrawRect.right + w, midY + h);
			mResizeWidth.draw(canvas);

			w = mResizeHeight.getIntrinsicWidth() / 2;
			h = mResizeHeight.getIntrinsicHeight() / 2;
			mResizeHeight.setBounds(midX - w, mDrawRect.top - h, midX + w, mDrawRect.top + h);
			mResizeHeight.draw(canvas);
			mResizeHeight.setBounds(midX - w, mDrawRect.bottom - h, midX + w, mDrawRect.bottom + h);
			mResizeHeight.draw(canvas);
		}
	}

	/** What a touch at (x, y), in view coordinates, takes hold of. */
	public int getHit(float x, float y) {
		Rect r = mDrawRect;
		float slop = mHitSlop;

		if (mCircle) {
			float dx = x - r.centerX();
			float dy = y - r.centerY();
			float dist = (float) Math.sqrt(dx * dx + dy * dy);
			float radius = r.width() / 2F;
			if (Math.abs(dist - radius) <= slop) {
				// On the rim: grow along the axis the touch lies on.
				if (Math.abs(dx) > Math.abs(dy)) {
					return dx < 0 ? GROW_LEFT_EDGE : GROW_RIGHT_EDGE;
				}
				return dy < 0 ? GROW_TOP_EDGE : GROW_BOTTOM_EDGE;
			}
			return dist < radius ? MOVE : GROW_NONE;
		}

		boolean inRows = y >= r.top - slop && y < r.bottom + slop;
		boolean inColumns = x >= r.left - slop && x < r.right + slop;
		int edge = GROW_NONE;
		if (inRows && Math.abs(r.left - x) < slop) {
			edge |= GROW_LEFT_EDGE;
		}
		if (inRows && Math.abs(r.right - x) < slop) {
			edge |= GROW_RIGHT_EDGE;
		}
		if (inColumns && Math.abs(r.top - y) < slop) {
			edge |= GROW_TOP_EDGE;
		}
		if (inColumns && Math.abs(r.bottom - y) < slop) {
			edge |= GROW_BOTTOM_EDGE;
		}
		if (edge == GROW_NONE && r.contains((int) x, (int) y)) {
			edge = MOVE;
		}
		return edge;
	}

	/** Moves or grows the frame by a finger motion of (dx, dy) view pixels. */
	public void handleMotion(int edge, float dx, float dy) {
		if (edge == GROW_NONE) {
			return;
		}
		// View pixels to bitmap pixels (the image matrix scales both axes alike).
		float[] values = new float[9];
		mMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		dx /= scale;
		dy /= scale;

		if (edge == MOVE) {
			moveBy(dx, dy);
			return;
		}
		if ((edge & (GROW_LEFT_EDGE | GROW_RIGHT_EDGE)) == 0) {
			dx = 0;
		}
		if ((edge & (GROW_TOP_EDGE | GROW_BOTTOM_EDGE)) == 0) {
			dy = 0;
		}
		// Dragging the left or top edge outwards is a negative motion.
		growBy((edge & GROW_LEFT_EDGE) != 0 ? -dx : dx, (edge & GROW_TOP_EDGE) != 0 ? -dy : dy,
				2F * mHitSlop / scale);
	}

	private void moveBy(float dx, float dy) {
		mCropRect.offset(dx, dy);
		keepInImage();
		invalidate();
	}

	// Grows each side by (dx, dy) bitmap pixels, so the dragged edge follows the finger.
	private void growBy(float dx, float dy, float minSize) {
		if (mMaintainAspectRatio) {
			if (dx != 0) {
				dy = dx / mInitialAspectRatio;
			} else if (dy != 0) {
				dx = dy * mInitialAspectRatio;
			}
		}

		// No wider or higher than the image.
		RectF r = new RectF(mCropRect);
		if (dx > 0 && r.width() + 2 * dx > mImageRect.width()) {
			dx = (mImageRect.width() - r.width()) / 2F;
			if (mMaintainAspectRatio) {
				dy = dx / mInitialAspectRatio;
			}
		}
		if (dy > 0 && r.height() + 2 * dy > mImageRect.height()) {
			dy = (mImageRect.height() - r.height()) / 2F;
			if (mMaintainAspectRatio) {
				dx = dy * mInitialAspectRatio;
			}
		}
		r.inset(-dx, -dy);

		// No smaller than can still be taken hold of.
		if ((dx < 0 && r.width() < minSize) || (dy < 0 && r.height() < minSize)) {
			return;
		}
		mCropRect.set(r);
		keepInImage();
		invalidate();
	}

	// Shifts the crop rectangle back inside the image.
	private void keepInImage() {
		mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left),
				Math.max(0, mImageRect.top - mCropRect.top));
		mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right),
				Math.min(0, mImageRect.bottom - mCropRect.bottom));
	}
}
