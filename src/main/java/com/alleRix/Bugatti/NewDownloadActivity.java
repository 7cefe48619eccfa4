package com.alleRix.Bugatti;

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
	
 	
    private AdView adView;
    LinearLayout imageLayout;
   
    private GridView mGridView;
 
	private ImageAdapter mImageAdapter;
	
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	
    //BroadCast receiver to monitor the download status 
	private final BroadcastReceiver downStatusReceiver  = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
                  String action = intent.getAction();
                  // Only the add action triggers a reload; a delete broadcast reaches this
                  // receiver but changes nothing.
                  if (action.equalsIgnoreCase(addAction)){
                	  loadDataSource();
                  }
         }
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //set as full screen
        fullScreen();
        setContentView(R.layout.my_collection);
        
        imageLayout = (LinearLayout)NewDownloadActivity.this.findViewById(R.id.emptyimagelayout);
        mGridView = (GridView) findViewById(R.id.grid);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Uses the same key that loadDataSource looks up, so positions match the adapter's
				// arrays.
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
        
        IntentFilter filter = new IntentFilter(  addAction  );
        filter.addAction( delAction);
        // Registered here and unregistered in onDestroy, keeping the pair tied to this activity's
        // lifetime.
        this.registerReceiver(downStatusReceiver, filter);
         
        this.loadDataSource();
    }
    
    private void loadDataSource()
    {
    	// The old adapter's tasks are cancelled and it is detached before a new one is built, so
    	// old loads cannot keep running for the new grid.
    	if (mImageAdapter != null)  
    	{
    		mImageAdapter.cancelTask();
    		mGridView.setAdapter(null);
    		mImageAdapter = null;
    	}

    	// The placeholder is shown first and hidden only when the stored list is non-empty; a
    	// missing album leaves it visible.
    	imageLayout.setVisibility(View.VISIBLE);
    	AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
    	
    	if(albumImgObj != null)
    	{
    		String [] savePaths = new String[albumImgObj.imageList.size()];
    		String [] downPaths = new String[albumImgObj.imageList.size()];
    		for(int j=0;j<albumImgObj.imageList.size();j++){
    			AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
    			savePaths[j] = imObj.getSavePath();
    			downPaths[j] = imObj.getUrl();
    		}
    		mImageAdapter = new ImageAdapter(this, mGridView,savePaths,downPaths);
    		mGridView.setAdapter(mImageAdapter);
    		   
    		if( albumImgObj.imageList.size() > 0)  
    			imageLayout.setVisibility(View.GONE); 
    	}         
    }
    
    @Override    
    protected void onDestroy(){
            // Only the current adapter's tasks are cancelled. An adapter already dropped by
            // loadDataSource had its tasks cancelled there.
            if (mImageAdapter != null)
                mImageAdapter.cancelTask(); 
	    	unregisterReceiver(downStatusReceiver);
	 
	    	super.onDestroy();  
    }
    
    
    
     
    @Override
    public void onBackPressed() { 
    	// Back opens the exit page and closes this activity.
    	Intent intent = new Intent();
	    intent.setClass(this, ExitPage.class); //show the exit page
	    startActivity(intent);
	    finish();
    }

}
