/*
 * Reuses the wallpaper crop screen as a plain rectangle crop: it hides the mode selector, sets the
 * title to the crop-image string, and makes the back button finish the activity.
 */
package com.alleRix.speedrace.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.speedrace.R;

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
