package com.alleRix.Balloon;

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
	 * Both actions are registered, but onReceive acts only on addAction.
	 */
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	private AdView adView;

	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	LinearLayout imageLayout;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);

		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position); 
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
		
		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		registerReceiver(downStatusReceiver, filter);
		
		loadDataSource();
	}

	/**
	 * Drops the old adapter first and shows the empty layout, hiding it only when the entry exists
	 * and has at least one image; a missing entry leaves the grid without an adapter.
	 */
	private void loadDataSource() {
		if(mImageAdapter != null) {
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if(albumImgObj != null) {
			String[] savePaths = new String[albumImgObj.imageList.size()];
	        String[] downPaths = new String[albumImgObj.imageList.size()];
	        for(int j = 0 ; j < albumImgObj.imageList.size() ; j++)
	        {
	        	AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
	        	savePaths[j] = imObj.getSavePath();
	        	downPaths[j] = imObj.getUrl();
	        }
	        
	        mImageAdapter = new ImageAdapter(this, mGridView, savePaths,downPaths);
	        mGridView.setAdapter(mImageAdapter);
	        if (albumImgObj.imageList.size() > 0)
				imageLayout.setVisibility(View.GONE);
		}
	}

	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver(){  
        @Override  
        public void onReceive(Context context, Intent intent) {  
        	// The action is compared ignoring case.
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
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);
		finish();
	}

}
