package com.sytelor.yeexm;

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
	
	LinearLayout imageLayout;
	
    private com.google.ads.AdView adView;
    
    public static final String addAction="DownloadActivityAddAction";
    public static final String delAction="DownloadActivityDelAction";
    
    /**
     * Acts only on the add action, compared case-insensitively; the delete action is registered
     * but changes nothing here.
     */
    private final BroadcastReceiver downStatusReceiver=new BroadcastReceiver() {  
        public void onReceive(final Context context, final Intent intent) {  
            if(intent.getAction().equalsIgnoreCase(addAction)==true)   
            {  
                loadDataSource(); 
            }  
        }  
    }; 

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(com.alleRix.BMW.R.layout.my_collection);
		
        imageLayout =(LinearLayout) findViewById(R.id.savegrid); 
		mGridView = (GridView) findViewById(R.id.category_list);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView parent, final View view,
				final int position, final long id) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("className", "DownloadFiles://");
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
					startActivity(intent);
			}
		});
		
		if(true) { 
			IntentFilter filter=new IntentFilter(addAction);  
			filter.addAction(delAction);

			// Registered in onCreate and unregistered in onDestroy, so reloads happen only while
			// this activity exists.
			registerReceiver(this.downStatusReceiver, filter);  
		}
       
		loadDataSource();
		
	}

	private void loadDataSource() {
		
		// The old adapter's work is cancelled and the adapter detached before a new one is built.
		if (mImageAdapter!=null) {
			mImageAdapter.cancelTask();
			this.mGridView.setAdapter(null);
			mImageAdapter=null;
			
		}
		
		imageLayout.setVisibility(View.VISIBLE);
		AlbumCollection.AlbumImageObject albumImgObj = null;
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		// A null album, when nothing is recorded yet, leaves the grid empty and the empty-state
		// layout visible.
		albumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
		if( albumImgObj != null )
		{
			String savePaths[] = new String[albumImgObj.imageList.size()];
		    String downPaths[] = new String[albumImgObj.imageList.size()];
		    // Index j of both arrays is the same image and matches the grid position sent on tap.
		    for( int j=0; j<albumImgObj.imageList.size(); j++ )
		    {
		    	AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
		    	savePaths[j] = imObj.getSavePath();
		    	downPaths[j] = imObj.getUrl();
		    }
		    mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
			
			
			if (albumImgObj.imageList.size()>0) {
				imageLayout.setVisibility(View.GONE);
				
			}
		
		}
	
	}

	@Override
	protected void onDestroy() {		
        // Stops any adapter work before the receiver is unregistered and the activity is torn
        // down.
        if (mImageAdapter != null) {
            mImageAdapter.cancelTask();
        }
        this.unregisterReceiver(this.downStatusReceiver);  
		super.onDestroy();
	}


	@Override
	public void onBackPressed()
	{
		// Back is redirected to ExitPage, and this screen finishes instead of returning to the
		// previous one.
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);
		finish();

	}

}
