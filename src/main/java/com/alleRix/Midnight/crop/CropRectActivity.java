/*
 * Offers the wallpaper crop screen as a plain rectangle crop: after the parent loads the image and
 * layout, it hides the single/scroll mode switcher, retitles the screen and makes back simply
 * finish.
 */
package com.alleRix.Midnight.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.Midnight.R;

public class CropRectActivity extends CropWallpaperActivity {
    public static final String ACTION = "crop.rect.CROPIMAGE";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.findViewById(R.id.crop_mode_select_container).setVisibility(View.GONE);
        mTitleText.setText(R.string.crop_image);
        mBackImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
