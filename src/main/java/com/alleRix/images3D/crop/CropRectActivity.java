/*
 * Reuses the wallpaper crop screen as a plain rectangle crop. After the parent's setup, it hides
 * the single/scroll mode switch, retitles the screen and makes the back button close it without
 * setting a result.
 */
package com.alleRix.images3D.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.images3D.R;

public class CropRectActivity extends CropWallpaperActivity {

	public static final String ACTION = "crop.rect.CROPIMAGE";
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        findViewById(R.id.crop_mode_select_container).setVisibility(View.GONE);
        
        mTitleText.setText(R.string.crop_image);
        
        mBackImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
    }
    
}
