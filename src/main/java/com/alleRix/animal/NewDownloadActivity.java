package com.alleRix.animal;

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
	 * The receiver listens for both actions, but only addAction triggers a reload; delAction is
	 * received and ignored.
	 */
	public static final String addAction = "DownloadActivityAddAction";
	public static final String delAction = "DownloadActivityDelAction";
	
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private AdView adView;
	LinearLayout imageLayout;
	
	private final BroadcastReceiver downStatusReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase(NewDownloadActivity.addAction))
			{
				loadDataSource();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// 覆盖TITLE
        fullScreen();

		setContentView(R.layout.my_collection);
		
		imageLayout = (LinearLayout) findViewById(R.id.emptyimagelayout);
		mGridView = (GridView) findViewById(R.id.grid);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("className", "DownloadFiles://");
                bundle.putInt("index", position);
                intent.putExtras(bundle);
                intent.setClass(NewDownloadActivity.this, NewImgHomeActivity.class);
                NewDownloadActivity.this.startActivity(intent);
            }
        });
		
		// Registered before the first load, so an add broadcast sent after this point rebuilds the
		// grid.
		IntentFilter filter = new IntentFilter(addAction);
	    filter.addAction(delAction);
	    registerReceiver(downStatusReceiver, filter);
		loadDataSource();
	}
	
	private void loadDataSource()
    {
        // The previous adapter's tasks are cancelled and it is detached before a new one is built
        // from the current collection.
        if (mImageAdapter != null)
        {
            mImageAdapter.cancelTask();
            mGridView.setAdapter(null);
            mImageAdapter = null;
        }
        
        // The empty-state layout is shown first and hidden only when the entry exists and has at
        // least one image.
        imageLayout.setVisibility(View.VISIBLE);
        
        AlbumCollection.AlbumImageObject albumImgObj = AlbumCollection.getShareAlbumCollection().getAlbumImageObject("DownloadFiles://");
        if (albumImgObj != null)
        {
        	String[] savePaths = new String[albumImgObj.imageList.size()];
        	String[] downPaths = new String[albumImgObj.imageList.size()];
            // Save paths and download URLs are built in parallel, so grid position i matches index
            // i passed on click.
            for (int i =0 ;i<albumImgObj.imageList.size(); i++)
            {
            	AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(i);
            	savePaths[i] = imObj.getSavePath();
            	downPaths[i] = imObj.getUrl();
            }
            mImageAdapter = new ImageAdapter(NewDownloadActivity.this, mGridView, savePaths, downPaths);
            mGridView.setAdapter(mImageAdapter);
            if(albumImgObj.imageList.size()> 0)
            	imageLayout.setVisibility(View.GONE);
        }
    }
    
	@Override
    protected void onDestroy()
    {
		if (mImageAdapter != null)
			mImageAdapter.cancelTask();
        // Matches the registration in onCreate; the adapter's tasks are cancelled before the
        // activity goes away.
        unregisterReceiver(downStatusReceiver);
        super.onDestroy();
    }
	
	@Override
	public void onBackPressed() 
	{		
		Intent intent = new Intent();
		intent.setClass(NewDownloadActivity.this, ExitPage.class);
		startActivity(intent);
		// The activity finishes after starting ExitPage, so pressing back there does not return to
		// this grid.
		finish();
	}

}
