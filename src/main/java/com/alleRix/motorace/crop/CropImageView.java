package com.alleRix.motorace.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the bitmap to crop, fitted and centred, with the crop frames (HighlightView) over it. The
 * image matrix is the base matrix (fits the bitmap into the view) followed by the supplementary
 * matrix (zoom and shift on top of that).
 */
public class CropImageView extends ImageView {

	ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

	private Bitmap mBitmap;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final float[] mValues = new float[9];

	// Set when a bitmap arrives before the view has a size; run by onLayout.
	private Runnable mOnLayoutRunnable;

	// The frame being dragged, and what of it.
	private HighlightView mMotionHighlightView;
	private int mMotionEdge;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		} else if (changed && mBitmap != null) {
			// A new size: fit the bitmap again.
			setBaseMatrix(mBitmap, mBaseMatrix);
			applyMatrix();
		}
	}

	/**
	 * Shows bitmap fitted into the view and centred; resetSupp also drops any zoom. Without a view
	 * size yet, this waits for the first layout.
	 */
	public void setImageBitmapResetBase(final Bitmap bitmap, final boolean resetSupp) {
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				public void run() {
					setImageBitmapResetBase(bitmap, resetSupp);
				}
			};
			return;
		}

		mBitmap = bitmap;
		setImageBitmap(bitmap);
		if (bitmap != null) {
			setBaseMatrix(bitmap, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		applyMatrix();
	}

	// The largest scale at which the whole bitmap fits, centred in the view.
	private void setBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
	}

	/**
	 * Bitmap coordinates to view coordinates, as a new matrix (the crop job calls it from its own
	 * thread).
	 */
	@Override
	public Matrix getImageMatrix() {
		Matrix m = new Matrix(mBaseMatrix);
		m.postConcat(mSuppMatrix);
		return m;
	}

	// Shows the image with the current matrix, and makes the frames follow it.
	private void applyMatrix() {
		Matrix m = getImageMatrix();
		setImageMatrix(m);
		for (HighlightView hv : mHighlightViews) {
			hv.mMatrix.set(m);
			hv.invalidate();
		}
		invalidate();
	}

	/** The zoom of the supplementary matrix; 1 when not zoomed. */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * Shifts the image on the chosen axes: centred where it is smaller than the view, otherwise
	 * moved so it leaves no gap at the view's edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		if (mBitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageMatrix().mapRect(rect);

		float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		mSuppMatrix.postTranslate(deltaX, deltaY);
		applyMatrix();
	}

	// The shift along one axis for center(): image from start to end, view from 0 to size.
	private static float centerDelta(float start, float end, int size) {
		if (end - start < size) {
			return (size - (end - start)) / 2F - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	/** Adds a frame; it follows this view's image matrix from now on. */
	public void add(HighlightView hv) {
		mHighlightViews.add(hv);
		hv.mMatrix.set(getImageMatrix());
		hv.invalidate();
		invalidate();
	}

	/** Removes all frames. */
	public void remove() {
		mHighlightViews.clear();
		mMotionHighlightView = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView hv : mHighlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Take hold of the focused frame under the finger, if any.
			for (HighlightView hv : mHighlightViews) {
				if (!hv.hasFocus()) {
					continue;
				}
				int edge = hv.getHit(event.getX(), event.getY());
				if (edge != HighlightView.GROW_NONE) {
					mMotionEdge = edge;
					mMotionHighlightView = hv;
					mLastX = event.getX();
					mLastY = event.getY();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMotionHighlightView != null) {
				mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX,
						event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMotionHighlightView = null;
			break;
		default:
			break;
		}
		return true;
	}
}
