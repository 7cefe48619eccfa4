package com.alleRix.ferrari;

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
import com.alleRix.util.AlbumCollection.AlbumImageObject;
import com.alleRix.util.AlbumCollection.ImageObject;
import com.alleRix.util.ImageAdapter;

public class NewDownloadActivity extends BaseImgActivity {
	
	private GridView mGridView;
	/**
	 * Broadcast action names; the receiver is registered for both but reloads only on addAction.
	 */
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	LinearLayout imageLayout;
	private ImageAdapter mImageAdapter;
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    fullScreen();
	    setContentView(R.layout.my_collection);
	    imageLayout = (LinearLayout)findViewById(R.id.emptyimagelayout);
	    mGridView = (GridView)findViewById(R.id.grid);

	    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
	 * Rebuilds the grid from the collection each time. The placeholder starts visible and is
	 * hidden only when the entry exists and holds at least one image, so a missing entry leaves
	 * the placeholder and no adapter.
	 */
	private void loadDataSource(){
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection albumCollection = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject albumImgObj = albumCollection.getAlbumImageObject("DownloadFiles://");
		if(albumImgObj != null) {
			// Index j of each array describes the same image in collection order, which is also
			// the position passed on click.
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			for(int j=0; j<albumImgObj.imageList.size(); j++) {
				ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
			if(albumImgObj.imageList.size() > 0) {
				imageLayout.setVisibility(View.GONE);
			}
		}
	}
	
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	String actionName = intent.getAction();

            if (actionName.equalsIgnoreCase(addAction)) {
            	loadDataSource();
            }
        }
    };
    
    @Override
	protected void onDestroy() {
    	if (mImageAdapter != null) {
    		mImageAdapter.cancelTask();
    	}
    	// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
    	// after the activity is gone.
    	unregisterReceiver(downStatusReceiver);
    	super.onDestroy();
	}
	
	@Override
	public void onBackPressed()  
	{  
		// Back leads to the exit page and finishes this screen rather than returning to a previous
		// one.
		Intent intent = new Intent();
		intent.setClass(NewDownloadActivity.this, ExitPage.class);
		startActivity(intent);
		finish();
	}

}
