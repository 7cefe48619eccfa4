package com.alleRix.images3D;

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
	/**
	 * Broadcast action names that other screens send; they must match exactly, since onReceive
	 * compares the action against addAction.
	 */
	public static final  String addAction     =   "DownloadActivityAddAction";
	public static final  String delAction     =   "DownloadActivityDelAction";
	private AdView adView;
	LinearLayout imageLayout;

	private GridView mGridView;
	private ImageAdapter mImageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);

		mGridView = (GridView) this.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});

		//filter
		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		// The receiver is registered for both actions, but onReceive reloads only for the add
		// action; delete broadcasts arrive and cause no change.
		registerReceiver(downStatusReceiver, filter);

		loadDataSource();
	}

	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(addAction)) {
				loadDataSource();
			}
		}
	};

	private void loadDataSource() {
		// Cancels the old adapter's pending loads and detaches it before a new one is built, so an
		// earlier load cannot write into the rebuilt grid.
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		// The placeholder is shown first and hidden only when the list has at least one image; if
		// the entry is missing, the grid keeps no adapter and the placeholder stays.
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		if (albumImgObj != null) {
			String [] savePaths = new String[albumImgObj.imageList.size()];
			String [] downPaths = new String[albumImgObj.imageList.size()];
			for(int j=0; j<albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}

			mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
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
		// Must balance the registerReceiver call in onCreate; the receiver is a final field, so
		// the same instance is removed.
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Goes to the exit page and finishes without calling super, so back never simply returns
		// to the previous screen.
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);
		finish();
	}

}
