/*
 * Reuses the wallpaper crop screen as a plain rectangle crop: after the parent loads the image, it
 * hides the crop mode selector, retitles the screen and makes the back button close it.
 */
package com.alleRix.Raindrop.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.Raindrop.R;

/**
 * 正方形或长方形裁剪
 * 调用方法利用Intent
 */
public class CropRectActivity extends CropWallpaperActivity{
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
