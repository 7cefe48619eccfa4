package com.braronor.GalleryWidget;

import android.content.Context;

import java.util.List;

/**
 * One UrlTouchImageView a page, for network albums.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<ResourcesObject> resources) {
		super(context, resources);
	}
}
