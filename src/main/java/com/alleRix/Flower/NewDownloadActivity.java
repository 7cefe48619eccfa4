package com.alleRix.Flower;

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

	private AdView adView;
	LinearLayout imageLayout;
	private GridView mGridView;
	private ImageAdapter mImageAdapter;

	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";

	/**
	 * Registered for both actions, but only the add action triggers a reload.
	 */
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(addAction)) {
				loadDataSource();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fullScreen();
		setContentView(R.layout.my_collection);
  		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this,
						NewImgHomeActivity.class);
				NewDownloadActivity.this.startActivity(intent);
			}
		});

		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		registerReceiver(downStatusReceiver, filter);

		loadDataSource();

	}

	private void loadDataSource() {
		// The old adapter's tasks are cancelled and it is detached before a new one replaces it.
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		// The empty placeholder is shown first and hidden only when the list has images, so a
		// missing or empty entry leaves it visible.
		imageLayout.setVisibility(View.VISIBLE);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();

		final AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");

		if (albumImgObj != null) {
  

			final String savePaths[] = new String[albumImgObj.imageList.size()];
			final String downPaths[] = new String[albumImgObj.imageList.size()];
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths,
					downPaths);
			mGridView.setAdapter(mImageAdapter);
			if (albumImgObj.imageList.size() > 0) {
				imageLayout.setVisibility(View.GONE);
			}
  
		}
	}

	@Override
	protected void onDestroy() {
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back opens ExitPage and finishes this activity instead of simply returning.
		Intent intent = new Intent();
        intent.setClass(this,ExitPage.class);
        startActivity(intent);
        finish();
	}

}
