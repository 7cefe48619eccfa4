package com.alleRix.flower3D;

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
	 * Action names the receiver listens for; only addAction causes a reload.
	 */
	public static final String delAction = "DownloadActivityDelAction";
	public static final String addAction = "DownloadActivityAddAction";
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	/**
	 * Placeholder shown while the downloads album is missing or empty.
	 */
	LinearLayout imageLayout;
	private AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen(); 

		setContentView(R.layout.my_collection);
		
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		
		mGridView = (GridView) findViewById(R.id.grid);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) { 
				Intent intent= new Intent(); 
		        Bundle bundle = new Bundle(); 
		        // Same key that loadDataSource reads, so the position matches imageList order.
		        bundle.putString("className", "DownloadFiles://");
		        bundle.putInt("index", position);
		        intent.putExtras(bundle); 
		        intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
		        startActivity(intent); 
				  
			}
		});
        // Registered before the first load and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(addAction); 
        filter.addAction(delAction); 
        registerReceiver(downStatusReceiver, filter);
        
        loadDataSource();

	}
	/**
	 * Calls cancelTask on the previous adapter and detaches it before building a new one from the
	 * current album contents. The placeholder is shown first and hidden only if the album exists
	 * and has at least one image; a null album leaves the grid without an adapter.
	 */
	private void loadDataSource() {
		if(mImageAdapter!=null) {
			mImageAdapter.cancelTask();
			mGridView.setAdapter(null);
			mImageAdapter = null;
		}
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
		if(albumImgObj!=null) {
			String[] savePaths = new String[albumImgObj.imageList.size()];
			String[] downPaths = new String[albumImgObj.imageList.size()];
			for(int j=0; j<albumImgObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
			if( albumImgObj.imageList.size()>0) {
				imageLayout.setVisibility(View.GONE);
			}
		} 
	}
    
    private final BroadcastReceiver downStatusReceiver=new BroadcastReceiver(){ 

        @Override 
        public void onReceive(Context context, Intent intent) { 
        	// Only addAction triggers a reload.
        	if (intent.getAction().equalsIgnoreCase(addAction))
        	{
        		loadDataSource();
        	} 
        } 
         
    }; 
    @Override
    protected void onDestroy()
    {
		// Stops the adapter's pending work before the receiver is removed.
		if (mImageAdapter != null) {
			mImageAdapter.cancelTask();
		}
    	unregisterReceiver(downStatusReceiver);
      super.onDestroy();
    } 
	/**
	 * Opens ExitPage and finishes without calling the default back handling.
	 */
	@Override
	public void onBackPressed(){
		Intent intent= new Intent(); 
        intent.setClass(NewDownloadActivity.this, ExitPage.class);
        startActivity(intent);
	     finish();
	}
 
}
