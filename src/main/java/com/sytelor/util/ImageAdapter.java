/*
 * Backs a GridView of images in which each cell shows a locally saved thumbnail or, while that is
 * missing, a placeholder with a frame animation. Each position's thumbnail path and network URL
 * are set as tags on the cell's two ImageViews, which lets showImage find them again by tag.
 * Images are fetched only for the visible range: once on the first onScroll that reports visible
 * items, and again whenever scrolling stops. Cached or on-disk bitmaps come from the shared
 * ImageDownLoader, and the rest are downloaded through it and shown in its callback.
 */
package com.sytelor.util;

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

public class ImageAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private final Context context;

	/**
	 * Indexed in parallel with imageDownUrls: position i pairs a local thumbnail path with its
	 * network URL, so both arrays need at least getCount() entries.
	 */
	private final String[] imageThumbUrls;
	
	private final String[] imageDownUrls;

	private final GridView mGridView;

	private boolean isFirstEnter = true;

	final ImageDownLoader mImageDownLoader;

	private int mFirstVisibleItem;

	private int mVisibleItemCount;

	/**
	 * 各种参数的获取，在构造函数中进行，保存缩略图的本地路径
	 * 和网络图片地址
	 * 
	 * @param context
	 * @param mGridView
	 * @param imageThumbUrls
	 * @param imageDownUrls
	 */
	public ImageAdapter(Context context, GridView mGridView,
			String[] imageThumbUrls, String[] imageDownUrls) {
		this.context = context;
		this.mGridView = mGridView;
		mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		this.imageThumbUrls = imageThumbUrls;
		this.imageDownUrls = imageDownUrls;

		// The adapter listens to its own grid so it can load images for the visible range.
		mGridView.setOnScrollListener(this);
	}

	public int getCount() {
		return imageThumbUrls.length;
	}

	public Object getItem(int position) {
		return imageThumbUrls[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		String mImageUrl = imageThumbUrls[position];
		String mImagebg  = imageDownUrls[position];
		ImageView mImageView = null;
		ImageView mImageViewBg = null;
		// Both branches look up the views the same way; only the inflation differs.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_collection_item, null);
			mImageView = (ImageView) convertView.findViewById(R.id.grid_img);
			mImageViewBg = (ImageView) convertView.findViewById(R.id.imageLoading);
		} else {
			mImageView = (ImageView) convertView.findViewById(R.id.grid_img);
			mImageViewBg = (ImageView) convertView.findViewById(R.id.imageLoading);
		}
		// Every cell is forced to Constant.imgWidthpx by Constant.imgHeightpx.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				Constant.imgWidthpx,
				Constant.imgHeightpx);
		convertView.setLayoutParams(param);
		mImageView.setTag(mImageUrl); //设置标签，自动加载图片时可以加载滚过之后有显示的图片
		// Tagging with the network URL lets showImage find this loading indicator with
		// findViewWithTag.
		mImageViewBg.setTag(mImagebg);

		//有图片就直接显示显示图片
		Bitmap bitmap = mImageDownLoader.showCacheBitmap(mImageUrl);
		if (bitmap != null)
		{
			mImageView.setImageBitmap(bitmap);
			mImageViewBg.setVisibility(View.GONE);
		}
		else //如果图片不存在 
		{
			
			mImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.bg)); //设置背景图片
			mImageViewBg.setVisibility(View.VISIBLE); //设置判断图片
			mImageViewBg.setBackgroundResource(R.anim.imageviewanim); //设置帧动画
			
			final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg.getBackground();   //获取帧动画

			// Started through post so the animation begins after the view is attached and laid
			// out.
			mImageViewBg.post(new Runnable() {  //启动帧动画
				@Override
				public void run() {
					animationDrawable.start();    //启动帧动画
				}
			});
		}
		return convertView;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		//下载的大图片数组长度比ImageView中的item项多时，
		//并且是第一次进入GridView时，会回调onScroll函数，
		//所以此此时在此处加载可视范围内的大图片
		if (isFirstEnter && visibleItemCount > 0) {
			// onScrollStateChanged is not called until the user scrolls, so the first visible
			// range is loaded here, only once.
			showImage(mFirstVisibleItem, mVisibleItemCount);
			isFirstEnter = false;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//当GridView滑动停止时，开始加载可见区域的图片，
		//滑动时，暂停加载
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// mFirstVisibleItem and mVisibleItemCount hold the values from the latest onScroll
			// call.
			showImage(mFirstVisibleItem, mVisibleItemCount);
		} else {
			cancelTask();
		}
	}

	private void showImage(int firstVisibleItem, int visibleItemCount) {

		//加载可见项

		//这里需要特别注意一些GridView等异步加载图片时的逻辑，这个地方是优化部分。
		//一般的实现方法是每次GridView滑动时，都开线程去加载对应位置（根据firstVisibleItem,visibleItemCount确定）的网络图片，
		//但很明显如果用户在很短时间迅速滑动时，势必会加载一些并不在视野内的图片，
		//会影响并发加载的优先级，最终影响用户的实际可视区域内的体验。这里采用的方法比较高效，当滑动停止时，仅需要加载可视区域内的图片。
		for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
			//图片缩略图地址和网络图片地址，根据位置进行选择，
			//缩略图采用本地，网络图采用网络
			//如果不存在，则去下载，否则直接显示

			final String mImageUrl = imageThumbUrls[i];
			String mNetUrl = imageDownUrls[i];
			// findViewWithTag returns null when no cell currently carries that tag, for example a
			// position that has scrolled away.
			final ImageView mImageView = (ImageView) mGridView.findViewWithTag(mImageUrl);
			final ImageView mImageViewBg = (ImageView) mGridView.findViewWithTag(mNetUrl);

			Bitmap bitmap = mImageDownLoader.showCacheBitmap(mImageUrl);
			if (bitmap == null) {
				mImageViewBg.setVisibility(View.VISIBLE);
				mImageDownLoader.downloadImage(mImageUrl, mNetUrl,
						new ImageDownLoader.onImageLoaderListener() {
							public void onImageLoader(Bitmap bitmap, String url) {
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
