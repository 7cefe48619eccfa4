package com.alleRix.porscheCar;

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

public class NewDownloadActivity extends BaseImgActivity
{
	public static final String addAction = "DownloadActivityAddAction"; 
	public static final String delAction = "DownloadActivityDelAction";
	private GridView mGridView;
	LinearLayout imageLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.fullScreen();
		setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		mGridView = (GridView) this.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) { 
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
		// 注册下载状态广播
		IntentFilter filter = new IntentFilter("DownloadActivityAddAction");
		filter.addAction("DownloadActivityDelAction");
		// Listens for both actions, but onReceive reloads only on the add action.
		registerReceiver(downStatusReceiver, filter);
		
		this.loadDataSource();
	}
	
	private void loadDataSource() {
		// Cancels the old adapter's task and detaches it before a new one is built, so two
		// adapters never load into the same grid.
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		// The empty-state layout stays visible unless the entry exists and has at least one image.
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");
		if (albumImgObj != null) {
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			for (int j = 0; j < albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList
						.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(
					NewDownloadActivity.this, mGridView, savePaths,
					downPaths);
			mGridView.setAdapter(mImageAdapter);
			if (albumImgObj.imageList.size() > 0) {
				imageLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!action.equalsIgnoreCase(addAction))
				return;
			loadDataSource();
		}
	};
	
	private ImageAdapter mImageAdapter;
    @Override
    protected void onDestroy() {
    	// The adapter's task is cancelled before the receiver is removed, so no loading continues
    	// after the screen is destroyed.
    	if (mImageAdapter != null) {
    		mImageAdapter.cancelTask();
    	}
    	unregisterReceiver(downStatusReceiver);//取消广播注册
    	super.onDestroy();
    }

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		this.startActivity(intent);
		finish();
	}
	private AdView adView;

}
