package com.alleRix.speedrace;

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
public static final String addAction="DownloadActivityAddAction";
public  static final String delAction="DownloadActivityDelAction";
private AdView adView;
LinearLayout imageLayout;


/**
 * Both actions reach the receiver through the filter, but only addAction, compared
 * case-insensitively, triggers a reload.
 */
private final BroadcastReceiver downStatusReceiver=new BroadcastReceiver(){
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equalsIgnoreCase(addAction)){
			loadDataSource();
		}
	}
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
				
		// Placeholder for an empty list; loadDataSource hides it only when the entry has at least
		// one image.
		imageLayout = (LinearLayout) this.findViewById(R.id.emptyimagelayout);
		
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", arg2);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);				
			}
        });
		
		IntentFilter intentFilter = new IntentFilter(addAction);
		intentFilter.addAction(delAction);
		registerReceiver(downStatusReceiver, intentFilter);
		
		loadDataSource();
	}	

	private void loadDataSource()
	{
		// Cancels the previous adapter's task and detaches it from the grid before building a new
		// one.
		if(mImageAdapter != null)
		{
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection.AlbumImageObject albumImgObj = 
		AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		// With no such entry the grid stays without an adapter and the placeholder stays visible.
		if(albumImgObj != null)
		{
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			
			for(int j=0; j< albumImgObj.imageList.size(); j++)
			{
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			
			mImageAdapter = new ImageAdapter(this,mGridView,savePaths,downPaths);
			
			mGridView.setAdapter(mImageAdapter);
			
			if(albumImgObj.imageList.size() > 0)
				imageLayout.setVisibility(View.GONE);	
			
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		// Pairs with the registration in onCreate.
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();
	}
	
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);
		this.finish();
	}
	
}
