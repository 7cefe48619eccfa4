/*
 * Reuses the wallpaper crop screen as a plain rectangle crop: it hides the crop-mode selector,
 * shows the crop title and makes the back button close the screen.
 */
package com.alleRix.NFLRace.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.NFLRace.R;

public class CropRectActivity extends CropWallpaperActivity
{

    public static final String ACTION = "crop.rect.CROPIMAGE";

    public CropRectActivity()
    {
        super();
    }
    
    @Override
    public void onCreate(Bundle icicle)
    {
        // Must come first, because the parent sets the layout and assigns mTitleText and
        // mBackImageBtn, which the next lines use.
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
