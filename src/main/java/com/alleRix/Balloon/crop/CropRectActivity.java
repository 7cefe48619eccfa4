/*
 * Reuses the wallpaper crop screen for a plain rectangle crop: after the parent's setup it hides
 * the mode switcher, retitles the screen and makes the back button close it.
 */
package com.alleRix.Balloon.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.Balloon.R;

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
                // No result is set here, so the caller receives the Activity default of
                // RESULT_CANCELED.
                finish();
            }
        });
    }
}
