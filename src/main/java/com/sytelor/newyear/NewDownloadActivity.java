package com.sytelor.newyear;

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
import com.sytelor.util.AlbumCollection;
import com.sytelor.util.ImageAdapter;

public class NewDownloadActivity extends BaseImgActivity {
	private GridView mGridView;
	private ImageAdapter mImageAdapter;

	LinearLayout imageLayout;
	/**
	 * Broadcast action that makes this screen reload its grid.
	 */
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView a, View v, int position,
					long id) {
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

		IntentFilter filter = new IntentFilter(addAction);  
        filter.addAction(delAction);
        // The receiver must be registered before loadDataSource, so that no add broadcast sent
        // after this point is missed.
        registerReceiver(downStatusReceiver, filter); 
        loadDataSource();
	}
	
	private void loadDataSource()
	{
		// Before a rebuild, the old adapter's tasks are cancelled and it is detached, so they do
		// not keep filling the grid.
		if(mImageAdapter != null)
		{
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter =null;
		}
		// The empty-state layout stays visible unless the album exists and holds at least one
		// image.
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
	
	    if(albumImgObj != null)
	    {
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(NewDownloadActivity.this,
					mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
			if (albumImgObj.imageList.size() > 0) {
				imageLayout.setVisibility(View.GONE);
			}
		}
	}

	
	@Override
	protected void onDestroy()
	{
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		// Pairs with the registration in onCreate and is done before super.onDestroy.
		unregisterReceiver(downStatusReceiver);
		
		super.onDestroy();
	}

	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {   
            // Only addAction reloads the grid; a delAction broadcast reaches this receiver but
            // leaves the grid unchanged.
            if (intent.getAction().equalsIgnoreCase(addAction)) {  
            	loadDataSource();
            }   
		} 
	}; 
	
	@Override  
    public void onBackPressed() {  
        // Back opens ExitPage and finishes this screen instead of returning to the previous one.
        Intent intent = new Intent();
        intent.setClass(NewDownloadActivity.this, ExitPage.class);
        this.startActivity(intent);
        this.finish();
    } 
}
