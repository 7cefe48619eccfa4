package com.alleRix.Tiger;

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

/**
 * This class is used to show the images that have been downloaded.
 * 
 */
public class NewDownloadActivity extends BaseImgActivity {
	
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	
	LinearLayout imageLayout;

	private GridView mGridView;
	private ImageAdapter mImageAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		
		imageLayout = (LinearLayout)findViewById(R.id.emptyimagelayout);
		
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
							
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className","DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);			
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
		

		IntentFilter filter = new IntentFilter(addAction);
		filter.addAction(delAction);
		// Registered before the first load, and this registration is paired with the unregister in
		// onDestroy.
		registerReceiver(downStatusReceiver, filter);
		
		loadDataSource();
		
	}

	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(addAction)) {
				loadDataSource();
			}
		}
	};
	
	/**
	 * The old adapter's tasks are cancelled and it is detached before a new one is built, so two
	 * adapters never feed the grid. The empty layout is made visible first and hidden only when
	 * the album exists and holds at least one image.
	 */
	private void loadDataSource(){
		if(mImageAdapter != null){
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection ac = AlbumCollection.getShareAlbumCollection();
		
		AlbumCollection.AlbumImageObject albumImgObj = ac.getAlbumImageObject("DownloadFiles://");
		
		if (albumImgObj != null ) {			
			
			// The two arrays are parallel, pairing each save path with its download URL by index.
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			
			for(int j = 0;j < albumImgObj.imageList.size();j++){
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			
			mImageAdapter = new ImageAdapter(this, mGridView,savePaths,downPaths);
			mGridView.setAdapter(mImageAdapter);	
			
			if(albumImgObj.imageList.size() > 0){
				imageLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
		unregisterReceiver(downStatusReceiver);
		
		super.onDestroy();
	}

	private AdView adView;
	
	@Override
	public void onBackPressed() {
		
		// Back replaces the default behaviour: it launches ExitPage and then finishes this
		// activity.
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);
		finish();
	}
	
}
