package com.braronor.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.braronor.TouchView.UrlTouchImageView;

import java.util.List;

/**
 * Pages over a list of ResourcesObject, one touch image view a page (subclasses pick the kind),
 * and reports each change of the current page. The ViewGroup variants are the ones the support-v4
 * r7 ViewPager calls.
 */
public class BasePagerAdapter extends PagerAdapter {

	protected final List<ResourcesObject> resources;
	protected final Context context;
	// -1 so the first page shown is reported too.
	protected int currentPosition = -1;
	protected OnItemChangeListener onItemChangeListener;

	public BasePagerAdapter(Context context, List<ResourcesObject> resources) {
		this.context = context;
		this.resources = resources;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.onItemChangeListener = listener;
	}

	@Override
	public int getCount() {
		return resources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The page view; UrlTouchImageView loads network albums, subclasses may give another kind.
	 */
	protected UrlTouchImageView newPage() {
		return new UrlTouchImageView(context);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UrlTouchImageView iv = newPage();
		iv.setUrl(resources.get(position));
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(iv, 0);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * The pager calls this on every layout pass; the listener hears only real changes.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// GalleryViewPager asks the current image on every touch whether the pager may scroll.
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
		super.setPrimaryItem(container, position, object);
		if (currentPosition == position) {
			return;
		}
		currentPosition = position;
		if (onItemChangeListener != null) {
			onItemChangeListener.onItemChange(position);
		}
	}

	public static interface OnItemChangeListener {
		public void onItemChange(int currentPosition);
	}
}
