package com.alleRix.motorace;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.ImageAdapter;

public class NewDownloadActivity extends BaseImgActivity {

	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// The filter also includes delAction, but only the add action triggers a reload here.
			if (intent.getAction().equalsIgnoreCase(addAction)) {
				loadDataSource();
			}
		}
	};

	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		// Must be assigned before loadDataSource, which changes its visibility.
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);

		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className",
						"DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this,
						NewImgHomeActivity.class);
				NewDownloadActivity.this.startActivity(intent);

			}
		});

		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction((delAction));
		this.registerReceiver(downStatusReceiver, filter);

		loadDataSource();
	}

	/**
	 * Cancels the old adapter's work and detaches it before building a new one, so tasks from the
	 * old adapter are stopped first.
	 */
	private void loadDataSource() {
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}

		imageLayout.setVisibility(View.VISIBLE);

		// get share album manager
		AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection()
				.getAlbumImageObject("DownloadFiles://");
		if (albumImgObj != null) {
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}

			mImageAdapter = new ImageAdapter(this, mGridView, savePaths,
					downPaths);
			mGridView.setAdapter(mImageAdapter);

			// The empty-state layout is hidden only when at least one image exists. If the entry
			// is missing, the layout stays visible and the grid keeps no adapter.
			if (albumImgObj.imageList.size() > 0) {
				imageLayout.setVisibility(View.GONE);
			}
		}
	}

	protected void onDestroy() {
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();

	}

	private AdView adView;

	LinearLayout imageLayout;

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);
		finish();
	}
}
