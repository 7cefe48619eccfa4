package com.alleRix.Android;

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
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private AdView adView;
	/**
	 * Placeholder shown while the download entry is missing or has no images.
	 */
	LinearLayout imageLayout;
	/**
	 * The receiver reloads only on addAction; delAction is registered too but leads to no reload.
	 */
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		imageLayout=(LinearLayout)findViewById(R.id.emptyimagelayout);
		this.mGridView = ((GridView) findViewById(R.id.grid));
		this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				NewDownloadActivity.this.startActivity(intent);
			}
			
		});
		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		registerReceiver(downStatusReceiver, filter);
		loadDataSource();
	}
	/**
	 * Detaches and cancels any previous adapter before building a new one, shows the placeholder,
	 * and hides it only when the entry has at least one image; savePaths and downPaths stay
	 * index-aligned with grid positions.
	 */
	private void loadDataSource() {
		if(mImageAdapter != null){
			mGridView.setAdapter(null);
			mImageAdapter.cancelTask();
			mImageAdapter = null;
		}
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		if(albumImgObj!= null)
		{
			String []savePaths = new String[albumImgObj.imageList.size()];
			String []downPaths = new String[albumImgObj.imageList.size()];
			for(int j=0;j<albumImgObj.imageList.size();j++)
			{
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(this,this.mGridView,savePaths,downPaths);
			this.mGridView.setAdapter(mImageAdapter);
			if(albumImgObj.imageList.size() >0)
			{
				imageLayout.setVisibility(View.GONE);
			}
		}
		
		
	}
	@Override
	protected void onDestroy() {
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		// Pairs with the registration in onCreate, so the receiver is never left registered after
		// the activity is gone.
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();
	}
	private BroadcastReceiver downStatusReceiver = new BroadcastReceiver()  
    {  
        public void onReceive(Context context, Intent intent)  
        {  
        	if(intent.getAction().equalsIgnoreCase(addAction))
        	{
        		loadDataSource();
        	}
        }  
    };  
    public void onBackPressed() {
  	  Intent intent=new Intent();
  	  intent.setClass(this, ExitPage.class);
  	  this.startActivity(intent);
  	  this.finish();
    }
}
