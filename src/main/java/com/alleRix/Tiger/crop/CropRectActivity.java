/*
 * Reuses the wallpaper crop screen as a plain crop: it hides the single/scroll mode selector,
 * titles the screen with the crop string, and makes the back button just finish without setting a
 * result.
 */
package com.alleRix.Tiger.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.Tiger.R;

public class CropRectActivity extends CropWallpaperActivity {
    public static final String ACTION = "crop.rect.CROPIMAGE";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        
        findViewById(R.id.crop_mode_select_container).setVisibility(View.GONE);
        mTitleText.setText(R.string.crop_image);

        mBackImageBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
