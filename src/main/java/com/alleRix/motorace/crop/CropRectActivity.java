/*
 * Reuses the wallpaper crop screen as a plain rectangle crop: after the parent's onCreate has
 * loaded the bitmap and set up saving, it hides the crop-mode selector, shows the crop_image title
 * and makes the back button finish.
 */
package com.alleRix.motorace.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.motorace.R;

public class CropRectActivity extends CropWallpaperActivity {

	// ------------------------------
	// Constants (Fields)
	// ------------------------------
	public static final String ACTION = "crop.rect.CROPIMAGE";

	// ------------------------------
	// Methods (Override)
	// ------------------------------
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// This has to follow super.onCreate, because the views exist only after the parent calls
		// setContentView.
		findViewById(R.id.crop_mode_select_container)
				.setVisibility(View.GONE);
		mTitleText.setText(R.string.crop_image);
		mBackImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
}
