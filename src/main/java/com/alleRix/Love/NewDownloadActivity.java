package com.alleRix.Love;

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
	public static final String addAction = "DownloadActivityAddAction";
	/**
	 * This action is registered with the filter, but onReceive does nothing for it.
	 */
	public static final String delAction = "DownloadActivityDelAction"; 
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	LinearLayout imageLayout;
	private AdView adView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 执行全屏功能,隐藏标题栏、工具栏和状态栏
		fullScreen();
		setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout)findViewById(R.id.emptyimagelayout);
		
		// show Gridview itme
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
			
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", arg2);
				
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				
				NewDownloadActivity.this.startActivity(intent);
				
			}
		});
		
		// register receiver
		IntentFilter filter= new IntentFilter(addAction);
		filter.addAction(delAction);
		// Registered before the first load, so an add broadcast sent during loading still triggers
		// a reload; onDestroy unregisters it.
		registerReceiver(downStatusReceiver, filter);
		
		loadDataSource();
	}

	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver(){
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(addAction)) {				
				loadDataSource();
			}
		}
		
	};
	
	/**
	 * Cancels the old adapter's tasks and detaches it before rebuilding. The empty layout stays
	 * visible when the album is missing or empty and is hidden only once at least one image
	 * exists.
	 */
	private void loadDataSource()
	{	
		if(mImageAdapter!= null)
		{
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection.AlbumImageObject  imgAlbum = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		if(imgAlbum != null){
			
			String[] savePaths = new String[imgAlbum.imageList.size()];
			String[] downPaths = new String[imgAlbum.imageList.size()];
			
			for(int j=0;j<imgAlbum.imageList.size();j++){
				AlbumCollection.ImageObject imObj = imgAlbum.imageList.get(j); 
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
	
			mImageAdapter = new ImageAdapter(this,mGridView, savePaths,  downPaths);
			mGridView.setAdapter(mImageAdapter);
			
			if(imgAlbum.imageList.size() > 0)
			{
				imageLayout.setVisibility(View.GONE);
			}
		}
			
	 }


	
	/**
	 * Pending image tasks are cancelled before the receiver is unregistered and the activity is
	 * torn down.
	 */
	protected void onDestroy() 
	{
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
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
