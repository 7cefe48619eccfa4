/*
 * Gives the pager a FileTouchImageView for each page in place of the base view; the list, page
 * tracking and change listener stay in BasePagerAdapter.
 */
package com.braronor.GalleryWidget;

import android.content.Context;

import com.braronor.TouchView.FileTouchImageView;
import com.braronor.TouchView.UrlTouchImageView;

import java.util.List;

/**
 * One FileTouchImageView a page, for local files.
 */
public class FilePagerAdapter extends BasePagerAdapter {

	public FilePagerAdapter(Context context, List<ResourcesObject> resources) {
		super(context, resources);
	}

	@Override
	protected UrlTouchImageView newPage() {
		return new FileTouchImageView(context);
	}
}
