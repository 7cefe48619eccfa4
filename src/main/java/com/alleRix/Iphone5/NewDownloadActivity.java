package com.alleRix.Iphone5;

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
	 * Both actions are registered, but only addAction causes a reload.
	 */
	public static final String delAction="DownloadActivityDelAction";
	public static final String  addAction="DownloadActivityAddAction";
	private GridView mGridView;
	LinearLayout imageLayout;
	private ImageAdapter mImageAdapter;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		
		//init view
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className","DownloadFiles://" );
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);

			}
		});
		
		IntentFilter filter =new IntentFilter(addAction);
		filter.addAction(delAction);
		registerReceiver(downStatusReceiver, filter);
		loadDataSource();
	}
	
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(addAction))
			{
				loadDataSource();
			}
		}
	};
	
	/**
	 * Cancels the old adapter's tasks before dropping it, then shows the empty placeholder. The
	 * placeholder is hidden only if the stored entry has at least one image; with no entry the
	 * grid stays without an adapter.
	 */
	private void loadDataSource(){
		if(mImageAdapter!=null){
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter =null;
		}
		imageLayout.setVisibility(View.VISIBLE);
		
		final AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		if(albumImgObj !=null){
			final String[] savePaths = new String[albumImgObj.imageList.size()];
			final String[] downPaths = new String[albumImgObj.imageList.size()];
			for(int j= 0;j<albumImgObj.imageList.size();j++){
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
			
			if(albumImgObj.imageList.size()>0)
				imageLayout.setVisibility(View.GONE);
			
		}
	}
	
	@Override
	protected void onDestroy() {
		if(mImageAdapter!=null)
			mImageAdapter.cancelTask();
		// Balances the registerReceiver call made in onCreate.
		unregisterReceiver(downStatusReceiver);
		super.onDestroy();
	}
	@Override
	public void onBackPressed() {
		Intent intent =new Intent();
		intent.setClass(this,ExitPage.class);
		startActivity(intent);
		finish();
	}	
}
