package com.alleRix.motorace;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the image screens; they call fullScreen before setContentView.
 */
public class BaseImgActivity extends Activity {

	/**
	 * Hides the title bar and the status bar. Must run before setContentView, or
	 * requestWindowFeature throws.
	 */
	protected void fullScreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
