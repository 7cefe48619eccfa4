package com.alleRix.BMW;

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

public class NewDownloadActivity extends BaseImgActivity
{
	private GridView mGridView;
	private com.alleRix.util.ImageAdapter mImageAdapter;

	/**
	 * Both actions are registered, but only addAction reloads the grid.
	 */
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	LinearLayout imageLayout;

	private AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//set the title bar hide
		fullScreen();
		setContentView(R.layout.my_collection);
		imageLayout = (LinearLayout)findViewById(R.id.emptyimagelayout);
		
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long id) {		
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", "DownloadFiles://");
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});

		IntentFilter filter=new IntentFilter(addAction);
		filter.addAction(delAction);
		// Registered before the first load so that an add broadcast sent during loading still
		// triggers a reload.
		registerReceiver(downStatusReceiver, filter);
		
		loadDataSource();
	}
	
	 private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver()
	    {
	    	public void onReceive(Context context, Intent intent)
	    	{
	    	    if(intent.getAction().equalsIgnoreCase(addAction))
	    	    {
	    	    	loadDataSource();
	    	    }
	    	}
	    };
	    
	    private void loadDataSource()
	    {
	    	// Cancels the old adapter's pending work and detaches it before a new adapter is
	    	// built, so two adapters never feed the same grid.
	    	if(mImageAdapter != null){
	    		mImageAdapter.cancelTask();
	    		mGridView.setAdapter(null);
	    		mImageAdapter = null;
	    	}
			// The empty-state layout is shown by default and hidden only when the entry exists and
			// has at least one image.
			imageLayout.setVisibility(View.VISIBLE);
	    	
	    	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
	    	
	    	AlbumImageObject aio = albumColl.getAlbumImageObject("DownloadFiles://");
	    
	    	if(aio != null)
	    	{
        		String[] savePaths = new String[aio.imageList.size()];
        		String[] downPaths = new String[aio.imageList.size()];
            
        		// Parallel arrays: index i of both refers to the same image, matching the position
        		// sent on click.
        		for (int i = 0; i < aio.imageList.size(); i++)
        		{
        			ImageObject io = aio.imageList.get(i);
        			
        			savePaths[i] = io.getSavePath();
        			downPaths[i] = io.getUrl();
        		}
			
        		mImageAdapter = new ImageAdapter(this, mGridView,
        				savePaths,
        				downPaths);
                mGridView.setAdapter(mImageAdapter);
                
                if(aio.imageList.size()>0)
                	imageLayout.setVisibility(View.GONE);
	    	}
	    }

	    @Override
	    protected void onDestroy()
	    {
	    	// The receiver must be unregistered here because onCreate registered it for the
	    	// activity's whole lifetime.
	    	if(mImageAdapter != null)
	    		mImageAdapter.cancelTask();
	        unregisterReceiver(downStatusReceiver);
	        super.onDestroy();
	    }
	    
	    /**
	     * Back opens the exit page instead of the previous screen, then closes this activity.
	     */
	    public void onBackPressed() {
				Intent intent =new Intent();
				intent.setClass(NewDownloadActivity.this, ExitPage.class);
				startActivity(intent);
				finish();
		}	    
}
