package com.sytelor.images3D;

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
	LinearLayout 	imageLayout;
	
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	private AdView adView;
	
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the add action reloads; any other action received has no effect.
			if (intent.getAction().equalsIgnoreCase(addAction)) {
				loadDataSource();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent i = new Intent();
				Bundle biu = new Bundle();
				// The fixed class name points the viewer at the download album instead of a remote
				// class.
				biu.putString("className", "DownloadFiles://");
				biu.putInt("index", arg2);
				i.putExtras(biu);
				i.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(i);
			}
		});
		
		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		registerReceiver(downStatusReceiver, filter);

		loadDataSource();
	}
	private void loadDataSource()
	{
		// Cancels the old adapter's task and detaches it before building a new one, so loads still
		// running for stale arrays do not reach the grid.
		if(mImageAdapter != null){
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		// The empty placeholder is shown by default and hidden only when the album has images; if
		// the album is missing, the grid is left without an adapter.
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection.AlbumImageObject ai2 = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		if(ai2 != null){
			String [] arr = new String[ai2.imageList.size()];
			String [] urlarr = new String[ai2.imageList.size()];
			
			for(int i =0; i < ai2.imageList.size(); i++){
				AlbumCollection.ImageObject obj = ai2.imageList.get(i);
				arr[i] = obj.getSavePath();
				urlarr[i] = obj.getUrl();
			}
			
			//实例化图片显示适配器,绑定上下文引用,控件器引用,路径数组引用
			mImageAdapter = new ImageAdapter(this,mGridView,arr, urlarr);
			//控制器部署上适配器
			mGridView.setAdapter(mImageAdapter);
			if(ai2.imageList.size()>0)
				imageLayout.setVisibility(View.GONE);
			
		}
	}
	@Override
	protected void onDestroy() {
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(downStatusReceiver);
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
