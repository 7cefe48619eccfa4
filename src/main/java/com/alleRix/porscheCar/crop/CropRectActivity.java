/*
 * Reuses the wallpaper crop screen as a plain rectangle crop: after the parent's setup it hides
 * the single/scroll mode switcher, retitles the screen and makes the back button close the
 * activity.
 */
package com.alleRix.porscheCar.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.porscheCar.R;

public class CropRectActivity extends CropWallpaperActivity {
    public static final String ACTION = "crop.rect.CROPIMAGE";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        findViewById(R.id.crop_mode_select_container).setVisibility(8);
        this.mTitleText.setText(R.string.crop_image);
        this.mBackImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropRectActivity.this.finish();
            }
        });
    }
}
