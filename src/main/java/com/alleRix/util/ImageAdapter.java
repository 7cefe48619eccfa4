/*
 * Fills a GridView with thumbnail cells backed by two parallel arrays: thumbnail paths, which also
 * serve as cache keys and view tags, and network URLs for the same positions. getView shows a
 * cached bitmap or a loading animation. The adapter registers itself as the grid's scroll
 * listener, and downloads start only for the visible range: once on the first onScroll that
 * reports visible items, then each time scrolling goes idle. showImage finds cell views again
 * through the tags set in getView, so those tags link the two paths. imageDownUrls must be at
 * least as long as imageThumbUrls.
 */
package com.alleRix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alleRix.BMW.R;

public class ImageAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {
	/**
	 * 第一个可见的item的位置
	 */
	private int mFirstVisibleItem;

	/**
	 * 一屏有多少item可见
	 */
	private int mVisibleItemCount;

	/**
	 * 记录是否刚打开程序，用于解决进入程序不滚动屏幕，不会下载图片的问题。
	 */
	private boolean isFirstEnter = true;
	/**
	 * Shared loader instance, so its memory cache is shared with every other caller of
	 * getShareImageDownLoader.
	 */
	final ImageDownLoader mImageDownLoader;
	private final String[] imageThumbUrls;
	private final String[] imageDownUrls;
	private final Context context;
	private final GridView mGridView;

	public ImageAdapter(final Context context,final GridView mGridView,
			final String[] imageThumbUrls,final String[] imageDownUrls) {
		this.context = context;
		this.mGridView = mGridView;
		this.mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		this.imageThumbUrls = imageThumbUrls;
		this.imageDownUrls = imageDownUrls;
		// The adapter starts receiving scroll callbacks as soon as it is constructed.
		this.mGridView.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		// The count comes from the thumbnail array only; imageDownUrls is read at the same
		// positions.
		return imageThumbUrls.length;
	}

	@Override
	public Object getItem(int position) {
		return imageThumbUrls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    final String mImageUrl = imageThumbUrls[position];
	    final String mImagebg = imageDownUrls[position];
		final ImageView mImageView;
		final ImageView mImageViewBg;
		// Both branches find the children the same way; a recycled convertView simply keeps its
		// inflated layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_collection_item, null);
			mImageView = (ImageView) convertView.findViewById(R.id.grid_img);
			mImageViewBg=(ImageView) convertView.findViewById(R.id.imageLoading);
		} else {
			mImageView = (ImageView) convertView.findViewById(R.id.grid_img);
			mImageViewBg=(ImageView) convertView.findViewById(R.id.imageLoading);
		}
		// Every cell gets the fixed size from Constant, which replaces the inflated layout's
		// params.
		final AbsListView.LayoutParams params=new AbsListView.LayoutParams(Constant.imgWidthpx,Constant.imgHeightpx);
		convertView.setLayoutParams(params);
		// The thumbnail path tags the image and the network URL tags the loading overlay, so
		// showImage can find both views for a position.
		mImageView.setTag(mImageUrl);
		mImageViewBg.setTag(mImagebg);
		
		
		    // showCacheBitmap only checks memory and then the file at this path; it never
		    // downloads, which is left to showImage.
		    final Bitmap bitmap = mImageDownLoader.showCacheBitmap(mImageUrl);
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
				mImageViewBg.setVisibility(View.GONE);
			} else {
				mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bg));
                mImageViewBg.setVisibility(View.VISIBLE);
				// The animation is set as the background so it can be cast to AnimationDrawable,
				// and it is started through post so start runs on a later pass of the UI queue
				// rather than inside getView.
				mImageViewBg.setBackgroundResource(R.anim.imageviewanim);
				final AnimationDrawable animationDrawable=(AnimationDrawable) mImageViewBg.getBackground();
				mImageViewBg.post(new Runnable() {
					
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
				
			}
		
		return convertView;
	}

	/**
	 * GridView 滚动的时候调用的方法，刚开始显示GridView，也会调用这个方法，来加载可视的item
	 * view 当前GridView实例对象
	 * 
	 * firstVisibleItem
	 *            当前第一个可见的item的位置
	 * 
	 * visibleItemCount
	 *            当前一屏幕有多少个item可见 totalItemCount gridview中总共有多少个item
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		// Before the grid lays out its children, onScroll can report zero visible items; the guard
		// waits for real items, and isFirstEnter keeps this initial load to a single run.
		if (isFirstEnter && visibleItemCount > 0) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	/**
	 * scrollState SCROLL_STATE_IDLE 当屏幕滚动停止时，展示可见的item
	 * 其他状态（SCROLL_STATE_FLING、SCROLL_STATE_TOUCH_SCROLL）时调用cancelTask()
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops, the range from the last onScroll is loaded; any other state calls
		// cancelTask.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			showImage(mFirstVisibleItem, mVisibleItemCount);
		} else {
			cancelTask();
		}
	}

	/**
	 * 显示item图片
	 * 
	 * @param firstVisibleItem
	 *            第一个可见的item位置
	 * @param visibleItemCount
	 *            GridView一屏显示多少个item
	 */
	private void showImage(int firstVisibleItem, int visibleItemCount) {
		// Covers positions first to first+count-1; e.g. first=6, count=9 gives 6 through 14.
		for (int i=firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			final String mImageUrl = imageThumbUrls[i];
		    final	String mNetUrl=imageDownUrls[i];
			
			final ImageView mImageView = (ImageView) mGridView.findViewWithTag(mImageUrl);
			final ImageView mImageViewBg = (ImageView) mGridView.findViewWithTag(mNetUrl);
			final Bitmap bitmap = mImageDownLoader.showCacheBitmap(mImageUrl);
               if (bitmap == null) {
				     mImageViewBg.setVisibility(View.VISIBLE);
				     // The loader fetches mNetUrl, saves it under mImageUrl and calls back on the
				     // main thread with that path.
				     mImageDownLoader.downloadImage(mImageUrl,mNetUrl, new ImageDownLoader.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap, String url) {
						// The tag check drops the bitmap if this view has since been rebound to
						// another position with a different thumbnail path.
						if (mImageView != null && bitmap != null
								&& mImageUrl.equals(mImageView.getTag())) {
							mImageViewBg.setVisibility(View.GONE);
							mImageView.setImageBitmap(bitmap);
						}
					}
				});
			} else {
				mImageViewBg.setVisibility(View.GONE);
				mImageView.setImageBitmap(bitmap);
			}
		}
	}

	public void cancelTask() {
	}

}
