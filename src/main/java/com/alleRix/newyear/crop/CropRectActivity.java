/*
 * Reuses the parent crop screen with the single/scroll mode switch hidden, its own title, and a
 * back button that simply finishes.
 */
package com.alleRix.newyear.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.newyear.R;

/**
 * Crop screen without the single/scroll mode switch.
 */
public class CropRectActivity extends CropWallpaperActivity {

    public static final String ACTION = "crop.rect.CROPIMAGE";

    @Override
    public void onCreate(Bundle icicle) {
        // Must run first, because the parent's onCreate sets the content view and assigns
        // mTitleText and mBackImageBtn, which are null until then.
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
