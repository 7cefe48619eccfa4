/*
 * ViewPager that passes touches to its paging logic only when the current TouchImageView allows
 * it: always when pagerCanScroll is true, otherwise only when the image is at an edge and the drag
 * points toward that side. handleMotionEvent records the down point in last and turns later events
 * into a movement, which both touch methods check the same way. mCurrentView must be set before
 * any touch arrives.
 */
package com.braronor.GalleryWidget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.braronor.TouchView.TouchImageView;

public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set on each ACTION_DOWN; MOVE and UP are measured from it.
	 */
	PointF last;

	// returns the movement since ACTION_DOWN, or null for other actions
	private float[] handleMotionEvent(MotionEvent event) 
	{
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
			last = new PointF(event.getX(0), event.getY(0));
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			PointF curr = new PointF(event.getX(0), event.getY(0));
			float results[] = new float[2];
			results[0] = curr.x - last.x;
			results[1] = curr.y - last.y;
			return results;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		boolean result = false;

		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
		{
			// An UP is always passed on so the pager can finish a drag, even when no branch below
			// forwards it; the return value of this call is ignored.
			super.onTouchEvent(event);
		}

		float[] difference = handleMotionEvent(event);
		if (this.mCurrentView.pagerCanScroll()) 
		{
			result = super.onTouchEvent(event);
		} 
		else if (difference != null && this.mCurrentView.onRightSide && difference[0] < 0) 
		{
			// A leftward drag with onRightSide set is forwarded: last.x 500 and a move to 420 give
			// -80.
			result = super.onTouchEvent(event);
		} 
		else if (difference != null && this.mCurrentView.onLeftSide && difference[0] > 0)
		{
			result = super.onTouchEvent(event);
		} 
		else if (difference == null && (this.mCurrentView.onLeftSide || this.mCurrentView.onRightSide))
		{
			// Events without a movement, such as DOWN, reach the pager only at an edge, so it sees
			// the start of a swipe it may take over.
			result = super.onTouchEvent(event);
		}

		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;

		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			super.onInterceptTouchEvent(event);
		}

		float[] difference = handleMotionEvent(event);
		if (this.mCurrentView.pagerCanScroll()) {
			result = super.onInterceptTouchEvent(event);
		} else if (difference != null && this.mCurrentView.onRightSide && difference[0] < 0) {
			result = super.onInterceptTouchEvent(event);
		} else if (difference != null && this.mCurrentView.onLeftSide && difference[0] > 0) {
			result = super.onInterceptTouchEvent(event);
		} else if (difference == null && (this.mCurrentView.onLeftSide || this.mCurrentView.onRightSide)) {
			result = super.onInterceptTouchEvent(event);
		}

		return result;
	}
}
