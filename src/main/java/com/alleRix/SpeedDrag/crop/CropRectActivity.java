/*
 * Reuses the wallpaper crop screen for a plain rectangle crop: once the parent has set everything
 * up, it hides the single/scroll mode picker, changes the title and makes the back button close
 * the screen.
 */
package com.alleRix.SpeedDrag.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.SpeedDrag.R;

public class CropRectActivity extends CropWallpaperActivity {
    public static final String ACTION = "crop.rect.CROPIMAGE";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        findViewById(R.id.crop_mode_select_container).setVisibility(8);
        mTitleText.setText(R.string.crop_image);
        mBackImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CropRectActivity.this.finish();
            }
        });
    }
}
