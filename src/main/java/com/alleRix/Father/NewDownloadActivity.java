package com.alleRix.Father;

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

public class NewDownloadActivity extends BaseImgActivity{	
    
	/**
	 * Broadcast actions this screen listens for; only addAction triggers a reload, and delAction
	 * is registered but has no branch in onReceive.
	 */
	public final static String addAction = "DownloadActivityAddAction";
	public final static String delAction = "DownloadActivityDelAction";

	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private AdView adView;
	LinearLayout imageLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.fullScreen();
		this.setContentView(R.layout.my_collection);
		
		imageLayout = (LinearLayout) this
				.findViewById(R.id.emptyimagelayout);
		
		mGridView = (GridView)findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{					
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The download key and the tapped position let the viewer index the same imageList
				// used to build the grid.
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", arg2);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this,NewImgHomeActivity.class);
				startActivity(intent);														
			}
		});
		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		registerReceiver(downStatusReceiver, filter);
		loadDataSource();
	}
	private void loadDataSource(){
		if (mImageAdapter != null){
			// Cancels the old adapter's pending work before detaching it, so stale loads do not
			// keep running against the grid.
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		this.imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if (aiObj != null){
			String[] savePaths = new String[aiObj.imageList.size()];
			String[] downPaths = new String[aiObj.imageList.size()];
			for (int j = 0; j < aiObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths,downPaths);
			mGridView.setAdapter(mImageAdapter);
			if (aiObj.imageList.size() > 0 ){
				this.imageLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		if (mImageAdapter != null)
			mImageAdapter.cancelTask();
		this.unregisterReceiver(downStatusReceiver);
		super.onDestroy();
	}
	
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(addAction)){
				
				loadDataSource();
			}
		}
	};
	@Override
	public void onBackPressed() 
	{
		Intent intent = new Intent();
		intent.setClass(NewDownloadActivity.this, ExitPage.class);
		startActivity(intent);
		finish();	
	}
 	    	
}
