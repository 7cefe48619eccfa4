package com.alleRix.Death;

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
	
	/**
	 * Both actions are registered, but onReceive reloads only for addAction; receiving delAction
	 * does nothing there.
	 */
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	    private GridView mGridView;
		private ImageAdapter mImageAdapter;
		LinearLayout imageLayout;
		private AdView adView;
		private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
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
			imageLayout = (LinearLayout)this.findViewById(R.id.emptyimagelayout);
			mGridView = (GridView) findViewById(R.id.grid);
			mGridView.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView parent, View view,
	                    int position, long id) {
		        	 Intent intent = new Intent();
		        	 Bundle bundle = new Bundle();
		        	 // Passes the fixed class key that loadDataSource looks up, together with the
		        	 // tapped position.
		        	 bundle.putString("className",  "DownloadFiles://");
		        	 bundle.putInt("index", position);
		        	 intent.putExtras(bundle);
		       	     intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
		       	     startActivity(intent);
	            }
	    });
			
			IntentFilter filter = new IntentFilter(addAction);
			filter.addAction(delAction);
			registerReceiver(downStatusReceiver, filter); // 注册一个广播
			loadDataSource();
			
		}
		
		private void loadDataSource()
		{
			// Drops the previous adapter before a new one is built from the current collection.
			if (mImageAdapter != null)
			{
				mGridView.setAdapter(null);
				mImageAdapter = null;
			}
			// The empty layout is shown first and hidden only when the album exists and holds at
			// least one image; a missing album leaves the grid with no adapter.
			imageLayout.setVisibility(View.VISIBLE);
			AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://" );
			if (albumImgObj != null)
			{
				String[] savePaths = new String[albumImgObj.imageList.size()];
				String[] downPaths = new String[albumImgObj.imageList.size()];
				for (int i = 0; i< albumImgObj.imageList.size(); i++)
				{
					ImageObject imObj = albumImgObj.imageList.get(i);
					savePaths[i] = imObj.getSavePath();
					downPaths[i] = imObj.getUrl();
				}
				mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
				mGridView.setAdapter(mImageAdapter);
				if (albumImgObj.imageList.size() > 0)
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
			// Pairs with the registration in onCreate, so the receiver stops calling
			// loadDataSource once the activity is destroyed.
			unregisterReceiver(downStatusReceiver);
			super.onDestroy();
		}
		
        @Override
    	public void onBackPressed() {
    		// Back does not return to the previous screen: ExitPage is started and this activity
    		// finishes.
    		Intent intent = new Intent();
        	intent.setClass(this, ExitPage.class);
        	startActivity(intent);
            finish();
    	}
}
