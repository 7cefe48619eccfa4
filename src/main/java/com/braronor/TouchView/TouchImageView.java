package com.braronor.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image to the view, zooms by pinch or double tap (1x to 3x) and
 * drags the zoomed image within its bounds. onLeftSide / onRightSide tell GalleryViewPager when
 * the image edge is reached, so a further drag pages instead.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	// Set in the field initialisers, so null while ImageView's constructor runs.
	private Matrix matrix = new Matrix();
	private float[] values = new float[9];
	// Zoom relative to the fitted image.
	private float saveScale = MIN_SCALE;
	// Size of the image at saveScale 1.
	private float origWidth;
	private float origHeight;
	private PointF last = new PointF();
	private boolean dragging;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public boolean onLeftSide = true;
	public boolean onRightSide = true;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (saveScale > MIN_SCALE) {
					resetScale();
				} else {
					zoom(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * True when the image is not zoomed, so the pager may take every drag.
	 */
	public boolean pagerCanScroll() {
		return saveScale <= MIN_SCALE;
	}

	/**
	 * Back to the fitted, centred image.
	 */
	public void resetScale() {
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	// Scales the image to fit the view, keeping its aspect ratio, and centres it.
	private void fitImage() {
		Drawable d = getDrawable();
		if (matrix == null || d == null || getWidth() == 0 || getHeight() == 0
				|| d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float scale = Math.min(viewWidth / d.getIntrinsicWidth(), viewHeight / d.getIntrinsicHeight());
		origWidth = d.getIntrinsicWidth() * scale;
		origHeight = d.getIntrinsicHeight() * scale;
		saveScale = MIN_SCALE;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - origWidth) / 2, (viewHeight - origHeight) / 2);
		fixTrans();
	}

	private void zoom(float factor, float focusX, float focusY) {
		float newScale = saveScale * factor;
		if (newScale > MAX_SCALE) {
			newScale = MAX_SCALE;
		} else if (newScale < MIN_SCALE) {
			newScale = MIN_SCALE;
		}
		factor = newScale / saveScale;
		saveScale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTrans();
	}

	// Keeps the image inside the view (centred on an axis where it is smaller), then updates the
	// edge flags and shows the matrix.
	private void fixTrans() {
		matrix.getValues(values);
		float transX = values[Matrix.MTRANS_X];
		float transY = values[Matrix.MTRANS_Y];
		float width = origWidth * saveScale;
		float height = origHeight * saveScale;
		float fixX = getFixTrans(transX, getWidth(), width);
		float fixY = getFixTrans(transY, getHeight(), height);
		matrix.postTranslate(fixX, fixY);
		transX += fixX;

		// One pixel of slack for float rounding.
		onLeftSide = transX >= -1;
		onRightSide = transX + width <= getWidth() + 1;
		setImageMatrix(matrix);
		invalidate();
	}

	private float getFixTrans(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		float minTrans = viewSize - contentSize;
		if (trans < minTrans) {
			return minTrans - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			dragging = true;
			break;

		case MotionEvent.ACTION_MOVE:
			// No drag while pinching; the drag starts again from the finger left on the screen.
			if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
				dragging = false;
			} else if (!dragging) {
				dragging = true;
			} else if (saveScale > MIN_SCALE) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTrans();
			}
			last.set(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}
}
