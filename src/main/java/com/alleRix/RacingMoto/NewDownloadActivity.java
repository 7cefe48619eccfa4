package com.alleRix.RacingMoto;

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

	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	/**
	 * Broadcast action strings; other components send them to report added or deleted downloads.
	 */
	public static final String delAction="DownloadActivityDelAction";
	public static final String addAction="DownloadActivityAddAction";	
	LinearLayout imageLayout;
	private AdView adView;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fullScreen();

		setContentView(R.layout.my_collection);
		
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
	
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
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
		
		// Both actions are registered, but onReceive only reacts to the add action.
		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		registerReceiver(downStatusReceiver, filter);

		loadDataSource();
	}
	
	private void loadDataSource() {
		// Any previous adapter has its task cancelled and is detached before a new one is built,
		// so a reload never leaves two adapters loading into the same grid.
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		
		// The placeholder is shown by default and hidden only once the stored list has at least
		// one image; with no stored object the grid stays without an adapter.
		imageLayout.setVisibility(View.VISIBLE);
		
		AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		if (albumImgObj != null) {
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			for (int j=0; j<albumImgObj.imageList.size(); j++) {
				ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
			
			if(albumImgObj.imageList.size() > 0){
				imageLayout.setVisibility(View.GONE);		
			}
			
		}
	}

	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Actions are compared case-insensitively; the delete action is received but triggers
			// nothing here.
			if (intent.getAction().equalsIgnoreCase(addAction)) {
				loadDataSource();
			}	
			
		}
	};	
	
	
	@Override
	protected void onDestroy() {
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
	
		
		// Pairs with registerReceiver in onCreate; skipping it would leak the receiver past the
		// activity's life.
		unregisterReceiver(downStatusReceiver);
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back always leads to ExitPage rather than to the previous screen, and this activity
		// finishes.
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);	
		finish();
	}
}
