package com.alleRix.Lamborghini;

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
	 * A broadcast with addAction reloads the grid; delAction is registered but its broadcasts are
	 * ignored.
	 */
	public static final String addAction = "DownloadActivityAddAction";
    public static final String delAction = "DownloadActivityDelAction";	

	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private AdView adView;
	LinearLayout imageLayout; 

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		fullScreen();
		setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		
		// 初始化主界面
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className","DownloadFiles://");
				bundle.putInt("index", arg2);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				
				startActivity(intent);
				
			}

		});// 初始化完成

		// 注册广播
		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		this.registerReceiver(downStatusReceiver, filter);
		
		loadDataSource();
	}

	private void loadDataSource()
	{
		// The old adapter's tasks are cancelled and it is detached before a replacement is built,
		// so two adapters never feed the grid.
		if(mImageAdapter!=null)
		{
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		
		// The empty layout is shown by default and hidden only when the entry exists with at least
		// one image; a missing entry leaves the grid without an adapter.
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection ac = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = ac.getAlbumImageObject("DownloadFiles://");
		if(albumImgObj!=null)
		{
			String[] savePaths=new String[albumImgObj.imageList.size()];
			String[] downPaths=new String[albumImgObj.imageList.size()];
			// Index j in both arrays is the same image and matches the grid position sent on a
			// tap.
			for(int j=0;j<albumImgObj.imageList.size();j++){
				AlbumCollection.ImageObject imObj=albumImgObj.imageList.get(j);
				savePaths[j]=imObj.getSavePath();
				downPaths[j]=imObj.getUrl();
			}
			
			mImageAdapter=new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
			
			if(albumImgObj.imageList.size()>0)
				imageLayout.setVisibility(View.GONE);
		}
	}
	
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String ss = intent.getAction();
			if (ss.equalsIgnoreCase(addAction)) // 下载完毕通知
			{
				loadDataSource();
			}// 其他状态不管
		}
	};
	

	@Override
	protected void onDestroy() {
		if (mImageAdapter != null)
			mImageAdapter.cancelTask();
		// Pairs with registerReceiver in onCreate.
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
