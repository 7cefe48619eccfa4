package com.alleRix.motorace;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.ImageAdapter;

public class NewHomeActivity extends BaseImgActivity {

	private GridView mGridView;
	/**
	 * Stays null when the album is not found, so onDestroy must check it.
	 */
	private ImageAdapter mImageAdapter;
	
    private com.google.ads.AdView adView;
    
    

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
        
		setContentView(com.alleRix.BMW.R.layout.my_collection);
		
      
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView parent, final View view,
				final int position, final long id) {

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// This is the same key used below to fetch the album, so the index refers to a
					// position within that album's image list.
					bundle.putString("className", "LocalFiles://");
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					intent.setClass(NewHomeActivity.this, NewImgHomeActivity.class);
					startActivity(intent);
			}
		});
        
        // Create an ad.
        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
        
        // Add the adView to it
        final LinearLayout layout = (LinearLayout)findViewById(R.id.adlayout);
        // R.id.adlayout must be a LinearLayout in my_collection, or this cast or addView fails.
        layout.addView(adView);
        // Initiate a generic request to load it with an ad
        adView.loadAd(new AdRequest());
        

		AlbumCollection.AlbumImageObject albumImgObj = null;
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		albumImgObj = albumColl.getAlbumImageObject("LocalFiles://");
		// If the album is missing, no adapter is set and the grid stays empty.
		if( albumImgObj != null )
		{
			// These are parallel arrays in the album's list order, so entry j holds image j's
			// local save path and download URL.
			String savePaths[] = new String[albumImgObj.imageList.size()];
		    String downPaths[] = new String[albumImgObj.imageList.size()];
		    for( int j=0; j<albumImgObj.imageList.size(); j++ )
		    {
		    	AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
		    	savePaths[j] = imObj.getSavePath();
		    	downPaths[j] = imObj.getUrl();
		    }
		    mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
		}

	}


	@Override
	protected void onDestroy() {		
        if (mImageAdapter != null) {
            // Cancels the adapter's work so that no task keeps running after the activity is gone.
            mImageAdapter.cancelTask();
        }
        if (adView != null) {
            adView.destroy();
        }
		super.onDestroy();
	}


	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent();
		intent.setClass(this, ExitPage.class);
		startActivity(intent);
		// Calling finish removes this activity, so leaving ExitPage does not return to the grid.
		finish();

	}


}
