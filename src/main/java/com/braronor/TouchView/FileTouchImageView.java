/*
 * Loads a gallery image from the large local file instead of downloading it, reusing
 * UrlTouchImageView's task type with a new background step.
 */
package com.braronor.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.alleRix.util.ImageDownLoader;
import com.alleRix.util.WallpaperUtil;
import com.braronor.GalleryWidget.ResourcesObject;

public class FileTouchImageView  extends UrlTouchImageView
{

	public FileTouchImageView(Context ctx) {
		super(ctx);
	}

	public FileTouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}
	
	@Override
    public void setUrl(ResourcesObject resourceObject){
		ImageLoadTask task = new ImageLoadTask();
		// Order matters: doInBackground reads the arguments by index as small path, large path,
		// then URL.
		task.execute(resourceObject.smallLocalPath, resourceObject.largeLocalPath, resourceObject.downUrl);
	}
	
	 public class ImageLoadTask extends UrlTouchImageView.ImageLoadTask{

	        @Override
	        protected Bitmap doInBackground(String... strings) 
	        {
	            String smallPath = strings[0];
	            String largepath = strings[1];
	            String downUrl = strings[2];
	            
	            
	            Bitmap bm = null;
				try 
				{
					ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
					// The shared memory cache is keyed by file path, so a decoded file is reused
					// by later views.
					bm = mImageDownLoader.showCacheBitmap(largepath);
					if(bm == null)
					{
						
						bm = WallpaperUtil.ScaleCacheBitmapForPath(largepath);
						mImageDownLoader.addBitmapToMemoryCache(largepath, bm);
					}
		
				} 
				catch (Exception e) 
				{		
					// Failures are only printed; bm is returned as it stands, null if the lookup
					// itself failed.
					e.printStackTrace();
				}
	    
	            return bm;
	        }
	}
}
