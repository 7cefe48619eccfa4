package com.alleRix.newyear;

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
	 * The filter accepts both actions, but onReceive reloads only for addAction.
	 */
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	LinearLayout imageLayout;
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private AdView adView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set screen full
		fullScreen();
		//load UI
		setContentView(R.layout.my_collection);
		
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		mGridView = (GridView) findViewById(R.id.grid);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", index);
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
	 * Cancels the old adapter's task and detaches it before building a new one, so the old loads
	 * stop before the new grid starts. The empty-state layout stays visible unless the entry
	 * exists and holds at least one image.
	 */
	private void loadDataSource(){
		if(mImageAdapter != null){
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		
		imageLayout.setVisibility(View.VISIBLE);
		
		AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		
		if(albumImgObj != null){
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			for(int i=0; i<albumImgObj.imageList.size(); i++){
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(i);
				savePaths[i] = imObj.getSavePath();
				downPaths[i] = imObj.getUrl();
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
			if (intent.getAction().equalsIgnoreCase(addAction)   ) {
				
				loadDataSource();
			}
		} 
	};

	@Override
    protected void onDestroy() {
        // Pending loads are cancelled before the receiver is unregistered, since onCreate always
        // registered it.
        if (mImageAdapter != null) {
            mImageAdapter.cancelTask();
        }
        //when exit program ,unregister the receiver
        unregisterReceiver(downStatusReceiver);
        super.onDestroy();
    }
	
	
	@Override
	public void onBackPressed() {
		
		Intent intent = new Intent();
		intent.setClass(NewDownloadActivity.this, ExitPage.class);
		startActivity(intent);
		finish();
	
	}

	
}
