package com.alleRix.Moto;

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
	LinearLayout imageLayout;
	private ImageAdapter mImageAdapter;
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	// delAction is also registered, but those intents reach this check and cause no
        	// reload.
        	if(intent.getAction().equalsIgnoreCase(NewDownloadActivity.addAction))
        	{	
        		loadDataSource();	
        	}   	
        }
    };
	
    private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar
		fullScreen();

		setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, final int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// This class name is the same key loadDataSource looks up, and the position
				// indexes that entry's imageList.
				bundle.putString("className","DownloadFiles://");
				bundle.putInt("index",position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
			
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(addAction);
		intentFilter.addAction(delAction);
		// Registered before the first load so no add broadcast is missed. It must be paired with
		// the unregisterReceiver call in onDestroy.
		registerReceiver(downStatusReceiver, intentFilter);
			
		loadDataSource();
	}
	
	private void loadDataSource(){
		// The old adapter's tasks are cancelled and it is detached before a new adapter is built
		// from the current list.
		if(mImageAdapter != null){
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		// The placeholder is visible by default and is hidden only for a non-empty list. With no
		// entry under the key, the grid keeps no adapter.
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject albumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if(albumImgObj != null){
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			for(int j=0;j < albumImgObj.imageList.size();j++){
				ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
			if(albumImgObj.imageList.size()>0){
				imageLayout.setVisibility(View.GONE);
			}
         }
		
	}
	
	@Override
	protected void onDestroy() {
		if(mImageAdapter != null){
			mImageAdapter.cancelTask();
		}
		// Unregistering here pairs with the registration in onCreate; without it, the receiver
		// would outlive the activity.
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();
		
	}
	
	@Override
    public void onBackPressed(){
        // Opens ExitPage and finishes this activity, instead of returning to the previous screen.
        Intent intent = new Intent();
        intent.setClass(this, ExitPage.class);
        startActivity(intent);
        finish();
    }
}
