/*
 * Turns the wallpaper crop screen into a plain crop screen: hides the crop mode choice, retitles
 * it, and makes the back button close it.
 */
package com.alleRix.scary.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.scary.R;

public class CropRectActivity extends CropWallpaperActivity {
    public static final String ACTION = "crop.rect.CROPIMAGE";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Runs after super.onCreate, because that call loads the layout holding this container.
        findViewById(R.id.crop_mode_select_container).setVisibility(View.GONE);
        mTitleText.setText(R.string.crop_image);
        mBackImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CropRectActivity.this.finish();
            }
        });
    }
}
