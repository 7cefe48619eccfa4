/*
 * Reuses the wallpaper crop screen as a plain rectangle crop: after the parent's onCreate has
 * built the views, it hides the single/scroll mode switch, retitles the screen and makes the
 * toolbar back button finish the activity.
 */
package com.alleRix.Death.crop;

import android.os.Bundle;
import android.view.View;

import com.alleRix.Death.R;

public class CropRectActivity extends CropWallpaperActivity {
    public static final String ACTION = "crop.rect.CROPIMAGE";
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // 隐藏收放模式按钮
        findViewById(R.id.crop_mode_select_container).setVisibility(View.GONE);
        // 重设标题
        mTitleText.setText(R.string.crop_image);
        mBackImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
