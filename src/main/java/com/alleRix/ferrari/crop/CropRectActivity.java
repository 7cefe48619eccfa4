/*
 * Offers the parent crop screen as a plain rectangle crop, hiding its mode switch, retitling it
 * and making the back button close it.
 */
package com.alleRix.ferrari.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.ferrari.R;

public class CropRectActivity  extends CropWallpaperActivity {

	public static final String ACTION = "crop.rect.CROPIMAGE";

	@Override
	public void onCreate(Bundle icicle) {
		// Must run first, because the parent sets the layout and assigns mTitleText and
		// mBackImageBtn, which are used below.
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
