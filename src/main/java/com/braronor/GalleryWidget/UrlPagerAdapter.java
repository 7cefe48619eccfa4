package com.braronor.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.braronor.TouchView.UrlTouchImageView;

import java.util.List;

/**
 * One UrlTouchImageView a page, for network albums.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<ResourcesObject> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		UrlTouchImageView iv = new UrlTouchImageView(context);
		iv.setUrl(resources.get(position));
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(iv, 0);
		return iv;
	}

	/**
	 * GalleryViewPager asks the current image on every touch whether the pager may scroll.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		((GalleryViewPager) container).mCurrentView = ((UrlTouchImageView) object).getImageView();
		super.setPrimaryItem(container, position, object);
	}
}
