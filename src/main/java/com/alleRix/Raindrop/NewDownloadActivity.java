package com.alleRix.Raindrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.AlbumCollection.AlbumImageObject;
import com.alleRix.util.AlbumCollection.ImageObject;
import com.alleRix.util.ImageAdapter;

public class NewDownloadActivity extends BaseImgActivity {

	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also admits delAction, but only addAction triggers a reload.
			if (intent.getAction().equalsIgnoreCase(NewDownloadActivity.addAction)) {
				loadDataSource();
			}
		}
	};
	public static final String delAction = "DownloadActivityDelAction";
	public static final String addAction = "DownloadActivityAddAction";

	private AdView adView;
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	LinearLayout imageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fullScreen();
		this.setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);

		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this,
						NewImgHomeActivity.class);
				startActivity(intent);
			}
		});

		IntentFilter filter = new IntentFilter(this.addAction);
		filter.addAction(this.delAction);
		registerReceiver(downStatusReceiver, filter);
		this.loadDataSource();
	}

	// Load data source
	private void loadDataSource() {
		// The old adapter's task is cancelled and the adapter is detached before a new one is
		// built, so it stops loading into the grid.
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		// The empty-state layout is shown by default and hidden only when the entry exists and
		// holds at least one image.
		imageLayout.setVisibility(android.widget.LinearLayout.VISIBLE);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");
		if (albumImgObj != null) {

			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];

			// Index i of both arrays refers to the same stored image, and it matches the position
			// passed to the viewer on a tap.
			for (int i = 0; i < albumImgObj.imageList.size(); i++) {
				ImageObject im = albumImgObj.imageList.get(i);
				savePaths[i] = im.getSavePath();
				downPaths[i] = im.getUrl();				
			}

			// 为GridView设置Adapter
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths,
					downPaths);
			mGridView.setAdapter(mImageAdapter);

			if (albumImgObj.imageList.size() > 0) {
				imageLayout.setVisibility(android.widget.LinearLayout.GONE);
			}
		}
	}

	protected void onDestroy() {
		if (this.mImageAdapter != null) {
			this.mImageAdapter.cancelTask();
		}
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		this.startActivity(intent);
		this.finish();
	}

}
