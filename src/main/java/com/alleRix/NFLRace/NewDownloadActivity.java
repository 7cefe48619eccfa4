package com.alleRix.NFLRace;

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
	public static final String delAction = "DownloadActivityDelAction";
	private AdView adView;
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread. Only addAction triggers
	 * a reload, although delAction is also registered.
	 */
	private BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase(addAction)){
				
				loadDataSource();
				
			}
		}
	};
	
	private ImageAdapter        m_dlImageAdapter;
	
	private GridView            m_gridView;
	LinearLayout         imageLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.fullScreen();
		this.setContentView(R.layout.my_collection);
		
		imageLayout = (LinearLayout)findViewById(R.id.emptyimagelayout);
		m_gridView = (GridView) this.findViewById(R.id.grid);
		
		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// 要跳转的路径
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The same album key that loadDataSource reads, so position indexes that album's
				// imageList.
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this,NewImgHomeActivity.class);
				startActivity(intent);
			}
			
			
		});
		
		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		this.registerReceiver(downStatusReceiver, filter);
		
		loadDataSource();
	
	}
	
	/**
	 * The empty layout is shown first and hidden only when the album exists and has at least one
	 * image. A missing album leaves the grid with no adapter.
	 */
	private void loadDataSource(){
		
		// The old adapter's tasks are cancelled and it is detached before a new one is built over the current saved list.
		if ( m_dlImageAdapter != null)
		{
			m_dlImageAdapter.cancelTask();
			m_gridView.setAdapter(null);
			m_dlImageAdapter = null;
		}
		
		imageLayout.setVisibility(View.VISIBLE);
		
		AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		if(albumImgObj != null){
			String [] savePaths = new String[albumImgObj.imageList.size()];
			String [] downPaths = new String[albumImgObj.imageList.size()];
			
			for (int j=0;j<albumImgObj.imageList.size();j++) {
				AlbumCollection.ImageObject imObj  = (AlbumCollection.ImageObject)albumImgObj.imageList.get(j);
				
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
				
			}
			m_dlImageAdapter = new ImageAdapter(this,m_gridView, savePaths, downPaths);
			m_gridView.setAdapter(m_dlImageAdapter);	
			
			if(albumImgObj.imageList.size() > 0){
				imageLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		
		// The adapter's tasks are cancelled and the receiver is unregistered before the activity
		// is torn down.
		if (m_dlImageAdapter != null) {
			m_dlImageAdapter.cancelTask();
		}
		this.unregisterReceiver(downStatusReceiver);
		super.onDestroy();
		
	}

	@Override
	public void onBackPressed() {
		
		// Back does not return to the previous screen: it opens ExitPage and closes this activity.
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);
		finish();
	}
	
}
