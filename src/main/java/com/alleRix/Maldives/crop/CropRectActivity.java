/*
 * Reuses the wallpaper crop screen with its mode switch hidden, the crop_image title shown, and a
 * back button that simply finishes the activity without setting a result.
 */
package com.alleRix.Maldives.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.Maldives.R;

public class CropRectActivity extends CropWallpaperActivity {
    public static final String ACTION = "crop.rect.CROPIMAGE";
	@Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		findViewById(R.id.crop_mode_select_container).setVisibility(View.GONE);

		mTitleText.setText(R.string.crop_image);
		
		mBackImageBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	finish();
                }
            });
	}
}
