/*
 * Reuses the wallpaper crop screen for a plain rectangular crop: after the parent's setup it hides
 * the single/scroll mode selector, retitles the screen and makes the back button close the
 * activity.
 */
package com.alleRix.Android.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.Android.R;

/**
 * The activity can crop specific region of interest from an image.
 */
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
