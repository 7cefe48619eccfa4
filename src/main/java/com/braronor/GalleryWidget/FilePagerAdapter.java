package com.braronor.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import com.braronor.TouchView.FileTouchImageView;

import java.util.List;

/**
 * One FileTouchImageView a page, for local files.
 */
public class FilePagerAdapter extends BasePagerAdapter {

	public FilePagerAdapter(Context context, List<ResourcesObject> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FileTouchImageView iv = new FileTouchImageView(context);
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
		((GalleryViewPager) container).mCurrentView = ((FileTouchImageView) object).getImageView();
		super.setPrimaryItem(container, position, object);
	}
}
