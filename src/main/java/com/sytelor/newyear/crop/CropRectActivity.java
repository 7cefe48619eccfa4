/*
 * Turns the wallpaper crop screen into a plain crop screen: once the parent has loaded the image,
 * it hides the mode switch, retitles the bar and makes back close the screen.
 */
package com.sytelor.newyear.crop;

import android.os.Bundle;
import android.view.View;

import com.sytelor.newyear.R;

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
				// No result is set here, so the caller gets the activity default, RESULT_CANCELED,
				// unless one was set before.
				finish();
			}
		});
    }
}
