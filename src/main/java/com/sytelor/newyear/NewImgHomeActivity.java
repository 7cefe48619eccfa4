/*
 * Shows the images of one album in a full-screen swipe pager and lets the user browse them, set
 * one as wallpaper, crop it first, add it to the download album or delete it from there. onCreate
 * reads the album key and start index from the Intent, turns each album entry from the shared
 * AlbumCollection into a ResourcesObject, and hands that list to a file-based or URL-based pager
 * adapter. currentIndex is the shared position: the adapter listener, prev and next keep it
 * current, and every button action reads it. Each action button first plays a two-stage flip on
 * itself: applyRotation turns it 0 to 90 degrees, then DisplayNextView posts SwapViews to turn it
 * back. Automatic wallpaper setting runs on a worker thread and reports back through a broadcast
 * that this activity's own receiver handles on the main thread.
 */
package com.sytelor.newyear;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.braronor.GalleryWidget.BasePagerAdapter;
import com.braronor.GalleryWidget.FilePagerAdapter;
import com.braronor.GalleryWidget.GalleryViewPager;
import com.braronor.GalleryWidget.ResourcesObject;
import com.braronor.GalleryWidget.UrlPagerAdapter;
import com.sytelor.newyear.crop.CropWallpaperActivity;
import com.sytelor.newyear.util.ScreenSizeUtil;
import com.sytelor.util.AlbumCollection;
import com.sytelor.util.ImageDownLoader;
import com.sytelor.util.MD5Util;
import com.sytelor.util.Rotate3dAnimation;
import com.sytelor.util.WallpaperUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewImgHomeActivity extends BaseImgActivity
{

	private AdView adView;

	private ImageButton btnPrev;

	private ImageButton btnNext;

	private ImageButton btnSetWall;

	private ImageButton btnDown;

	private ImageButton btnClip;

	String className;

	/**
	 * Index into both resourceItems and the album's imageList, which hold the same items in the
	 * same order because onCreate builds one from the other.
	 */
	int currentIndex;

	GalleryViewPager viewPager;

	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();

	/**
	 * Action of the result broadcast sent by the wallpaper thread and the only action
	 * setWallReceiver listens for.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";

	/**
	 * Non-null only while an automatic wallpaper set is running; the receiver, setWallFinish and
	 * onBackPressed dismiss it and clear it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Button that the current flip runs on; a click handler sets it just before applyRotation, and
	 * SwapViews reads it again when the second half starts.
	 */
	View currentAnimView;

	/**
	 * Starts the second half of the rotation once the first half has ended.
	 */
	private final class DisplayNextView implements Animation.AnimationListener
	{

		public DisplayNextView()
		{
		}

		public void onAnimationStart(Animation animation)
		{
		}

		public void onAnimationEnd(Animation animation)
		{
			// Posting puts the second half on the view's message queue, so it starts after this
			// end callback has returned.
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation)
		{
		}
	}

	/**
	 * Runs the second half of the rotation, turning the view from 90 back to 0
	 * degrees.
	 */
	private final class SwapViews implements Runnable
	{
		public SwapViews()
		{
		}

		public void run()
		{
			// Pivot is taken again at run time from the view's current size, the same way
			// applyRotation takes it.
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			currentAnimView.requestFocus();

			// Starts at 90 degrees, where the first half in applyRotation stopped, so the button
			// turns back to face the user.
			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0,
				centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			currentAnimView.startAnimation(rotation);
		}
	}

	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";

	/**
	 * Request code that onActivityResult matches to handle the crop result.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;

	/**
	 * Output file for the crop activity; onActivityResult decodes it again to set the wallpaper.
	 */
	private String tmpSavePath;

	/** Define the action when we set a wallpaper to the home-screen. */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase(
				NewImgHomeActivity.setWallAction))
			{
				// A missing extra counts as success. On failure only the progress dialog closes,
				// with no toast.
				if (intent.getBooleanExtra("wallSet", true))
				{
					setWallFinish();
				}
				else if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fullScreen();
		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";
		IntentFilter intentFilter = new IntentFilter(
			NewImgHomeActivity.setWallAction);
		// Registered here and unregistered in onDestroy, so it is active for the whole life of the
		// activity.
		registerReceiver(setWallReceiver, intentFilter);

		Intent intent = getIntent();
		className = intent.getStringExtra("className");
		// Starts at item 0 when the caller passes no index.
		currentIndex = intent.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		if (albumImgObj != null)
		{
			for (int j = 0; j < albumImgObj.imageList.size(); j++)
			{
				AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
				// Large image name drops every "sm_" in the thumbnail name, e.g. "sm_a.jpg"
				// becomes "a.jpg"; the URL is the base URL plus the image's own className plus
				// that name.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// Local files keep their name under the local save path; other albums are cached
				// under the MD5 of the URL, so the same URL always maps to the same cache file.
				if (className.equalsIgnoreCase("LocalFiles://"))
				{
					largeSavePath = AlbumCollection.AlbumLoaclSavePath
						+ largeName;
				}
				else
				{
					largeSavePath = AlbumCollection.AlbumSDSavePath + largeMd5;
				}
				ResourcesObject resourceObj = new ResourcesObject();
				resourceObj.smallLocalPath = imObj.getSavePath();
				resourceObj.largeLocalPath = largeSavePath;
				resourceObj.downUrl = largeUrl;
				resourceItems.add(resourceObj);
			}
		}
		setContentView(R.layout.newimage);
		viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);

		// Local and downloaded albums are both shown from files; any other album goes through the
		// URL adapter.
		if (className.equalsIgnoreCase("LocalFiles://")
			|| className.equalsIgnoreCase("DownloadFiles://"))
		{
			final FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
				resourceItems);
			filepagerAdapter
				.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener()
				{
					@Override
					public void onItemChange(int currentPosition)
					{
						// 監聽 ViewPager 已換項目時要做的事
						currentIndex = currentPosition;
						reajustbtn();
					}

				});
			viewPager.setAdapter(filepagerAdapter);
		}
		else
		{
			final UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this,
				resourceItems);
			urlpagerAdapter
				.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener()
				{

					@Override
					public void onItemChange(int currentPosition)
					{
						// 監聽 ViewPager 已換項目時要做的事
						currentIndex = currentPosition;
						reajustbtn();
					}

				});
			viewPager.setAdapter(urlpagerAdapter);
		}

		// Shows the image the caller picked; initView must follow setContentView because it looks
		// up views in this layout.
		viewPager.setCurrentItem(currentIndex);
		// 图片的页面上的一些初始化设置
		initView();
	}

	/**
	 * First half of the flip, from start to end with an accelerating curve; its listener starts
	 * the second half when it ends. Does nothing when no button has been set.
	 */
	private void applyRotation(float start, float end)
	{
		if (currentAnimView != null)
		{
			// Find the center of the container
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter The animation
			// listener is used to trigger the next animation

			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());
			currentAnimView.startAnimation(rotation);
		}
	}

	private void initView()
	{
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);

		// Download button: hidden for local files, shown as a delete button in the download album
		// and as a download button elsewhere; its click handler makes the same choice.
		if (className.equalsIgnoreCase("LocalFiles://"))
		{
			btnDown.setVisibility(View.GONE);
		}
		else
		{
			if (className.equalsIgnoreCase("DownloadFiles://"))
			{
				btnDown.setImageResource(R.drawable.xml_btn_del);
			}
			else
			{
				btnDown.setImageResource(R.drawable.xml_btn_down);
			}
		}

		btnDown.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (className.equalsIgnoreCase("DownloadFiles://"))
				{
					delDownWallpaper();
				}
				else
				{
					downWall();
				}
			}
		});

		btnSetWall.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setWallpaperFun();
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				prev();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				next();
			}
		});

		btnClip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				wallClip();
			}
		});

		// 显示广告
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// The banner goes into the layout's ad container before the ad is requested.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		Toast toast = Toast.makeText(getApplicationContext(),
			R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();

	}

	/**
	 * Spins the given view without end (repeat count -1) between 20 and 50 degrees around its
	 * centre, 700 ms per cycle, at constant speed.
	 */
	public void viewAnimation(View v)
	{
		RotateAnimation mRotateAnimationClockwise = new RotateAnimation(20, 50,
			Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator mLinearInterpolator = new LinearInterpolator();
		mRotateAnimationClockwise.setInterpolator(mLinearInterpolator);
		mRotateAnimationClockwise.setRepeatCount(-1);
		mRotateAnimationClockwise.setDuration(700);
		v.startAnimation(mRotateAnimationClockwise);
	}

	/**
	 * Removes the entry at currentIndex from the album, saves the collection and broadcasts
	 * "DownloadActivityAddAction" so listeners can reload. resourceItems is left as it is; the
	 * confirming dialog finishes the activity right after this call.
	 */
	private void delWall()
	{
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);

		if (albumImgObj != null)
		{
			albumImgObj.imageList.remove(currentIndex);
			// 保存到database当中去
			AlbumCollection.SaveShareAlbumCollection();
			// send action
			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);

			String msgString = getResources().getString(
				R.string.deleteWallTitle);
			// 显示对话框
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
				Toast.LENGTH_LONG);
			toast.show();
		}
	}

	private void downWall()
	{
		currentAnimView = btnDown;
		applyRotation(0, 90);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);

		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
			.getAlbumImageObject("DownloadFiles://");

		// 然后添加到下载目录
		if (imgObj != null && downAlbumImgObj != null)
		{
			if (downAlbumImgObj.addImageObject(imgObj))
			{
				// 保存到database当中去
				AlbumCollection.SaveShareAlbumCollection();
				// send action
				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}
			String msgString = getResources().getString(R.string.downWallTitle);
			// 显示对话框
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
				Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the crop activity for a screen-sized result: in SCROLL mode the width is doubled, e.g.
	 * a 720x1280 screen gives 1440x1280, and in single mode (App.singleStatus) it stays 720x1280.
	 * The result arrives in onActivityResult under REQUEST_CODE_WALLPAPER.
	 */
	private void setClipWallpaper()
	{
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();
		String cacheFilePath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus)
		{
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		Boolean zoomed = (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL);
		Intent intent = App.getInstance().cropImage(
			cacheFilePath,
			tmpSavePath,
			zoomed ? screenWidth * 2 : screenWidth,
			screenHeigth,
			zoomed ? screenWidth * 2 : screenWidth,
			screenHeigth,
			cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	private void wallClip()
	{
		currentAnimView = btnClip;
		applyRotation(0, 90);

		setClipWallpaper();
	}

	/**
	 * Only the previous button changes: it is hidden at the first item. The next button stays
	 * visible because next() deals with the end itself.
	 */
	private void reajustbtn()
	{
		if (currentIndex <= 0)
		{
			btnPrev.setVisibility(View.GONE);
		}
		else
		{
			btnPrev.setVisibility(View.VISIBLE);
		}
	}

	private void next()
	{
		// At the last item, or with an empty list where size - 1 is -1, the button offers the
		// "more images" dialog instead of moving; with 5 items, index 4 opens the dialog.
		if (currentIndex >= resourceItems.size() - 1)
		{
			goMoreImg();
		}
		else
		{
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
        // Back closes the activity, and the key event still goes on to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Relies on reajustbtn hiding this button at index 0 to keep the index from dropping below 0.
	 */
	private void prev()
	{
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void setWallpaper(InputStream data) throws IOException
	{
		super.setWallpaper(data);
	}

	/**
	 * Automatically clip the bitmap based on the screen-size of user's
	 * device,but if user require a single background,we need to clip it twice
	 * times,the first time we make sure it have the correct size,then we clip
	 * the bitmap again,so it can be set to user's home screen.
	 * <p>
	 * 根据手机分辨率自动裁切图片，若设置为单屏图片，则需要裁切两次，第一次裁切，保证图片的分辨率的一致性，第二次则实际上用来 设置手机壁纸。
	 */
	private void setWallPaer()
	{
		// Decoding and clipping a full-size bitmap runs off the main thread. The result always
		// goes back as a broadcast, with wallSet false when decoding returns null or an
		// IOException occurs, so the receiver can close the progress dialog on the main thread.
		new Thread(new Runnable()
		{
			public void run()
			{
				boolean wallSet = false;
				try
				{
					ImageDownLoader.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null)
					{
						// First clip fits the bitmap to the screen size in App; single mode clips
						// that result a second time before setting it.
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
							tmpBitmap,
							App.screenWidthpx,
							App.screenHeightpx);

						if (App.singleStatus)
						{
							Bitmap cropBitmap = WallpaperUtil.AutoClipSingleBitmap(setBitmap);
							setWallpaper(cropBitmap);
						}
						else
							setWallpaper(setBitmap);

						// Both bitmaps are released only after setWallpaper has used them.
						setBitmap.recycle();
						tmpBitmap.recycle();
						wallSet = true;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				Intent intent = new Intent();
				intent.setAction(NewImgHomeActivity.setWallAction);
				intent.putExtra("wallSet", wallSet);
				sendBroadcast(intent);
			}
		}).start();
	}

	public void setWallpaperFun()
	{

		currentAnimView = btnSetWall;
		applyRotation(0, 90);

		// The indeterminate dialog is shown before the thread starts, so the receiver always finds
		// it to dismiss unless back was pressed first.
		progressDialog = ProgressDialog
			.show(
				NewImgHomeActivity.this,
				getResources().getString(R.string.txt_setWallpaper_title),
				getResources().getString(R.string.txt_setWallpaper_body),
				true);
		setWallPaer();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// if user cancel the activity,do nothing.
		if (resultCode != Activity.RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			ScreenSizeUtil util = new ScreenSizeUtil(NewImgHomeActivity.this);

			switch (requestCode)
			{
				case REQUEST_CODE_WALLPAPER:
					try
					{
						// Reads the cropped file from tmpSavePath and asks for wallpaper
						// dimensions equal to its size before setting it. Any exception, including
						// a null bitmap from a failed decode, is printed, and no toast appears.
						Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
						WallpaperManager wallpaperManager = WallpaperManager
							.getInstance(NewImgHomeActivity.this);
						wallpaperManager.suggestDesiredDimensions(
							bitmap.getWidth(),
							bitmap.getHeight());
						wallpaperManager.setBitmap(bitmap);
						setWallFinish();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
	}

	/**
	 * Shared by the broadcast path and the crop path; in the crop path no dialog is open, so only
	 * the toast appears.
	 */
	private void setWallFinish()
	{
		// 关闭progressDialog
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		String msgString = getResources().getString(R.string.setWallTitle);
		// 显示对话框
		Toast toast = Toast.makeText(getApplicationContext(), msgString,
			Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Get the bitmap to adapt the screen-size.
	 * <p>
	 * 获取图片自适应分辨率的bitmap
	 */
	private Bitmap getImageBmp(Bitmap bitmap)
	{
		Bitmap bitmapTmp = null;

		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;
		int iSize[] = getResizeScale(iWidthImg,
			iHeightImg,
			iWidthPhone,
			iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg)
		{
			bitmapTmp = Bitmap.createScaledBitmap(bitmap,
				iSize[0],
				iSize[1],
				false);
		}
		return bitmapTmp;
	}

	/**
	 * Get new size to adapt width and height that different between image and
	 * phone screen.
	 * <p>
	 * 获取调整图片自适应分辨率的调整尺寸
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone)
	{
		int[] iSize = { iWImg, iHImg };
		if (iWImg <= iWPhone && iHImg <= iHPhone)
			return iSize;
		double dRatioW = iWImg / (iWPhone * 1.0);
		double dRatioH = iHImg / (iHPhone * 1.0);
		if (dRatioH > dRatioW)
		{
			iSize[0] = (int) (iWImg * (iHPhone / (double) iHImg));
			iSize[1] = iHPhone;
		}
		else
		{
			iSize[0] = iWPhone;
			iSize[1] = (int) (iHImg * (iWPhone / (double) iWImg));
		}

		return iSize;
	}

	/**
	 * OK switches MainActivity's tab host to tab 1 and closes this activity; Cancel only closes
	 * the dialog.
	 */
	public void goMoreImg()
	{
		new AlertDialog.Builder(NewImgHomeActivity.this).setTitle(
			getResources().getString(R.string.txt_lastimg_title)).setMessage(
			getResources().getString(R.string.txt_lastimg_body)).setIcon(
			R.drawable.icon).setPositiveButton(
			getResources().getString(R.string.alert_ok_button),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					MainActivity.tabHost.setCurrentTab(1);

					NewImgHomeActivity.this.finish();
				}
			}).setNegativeButton(
			getResources().getString(R.string.btn_cancel),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}
			}).show();

	}

	/**
	 * Closing the activity right after delWall keeps the pager from showing the list that no
	 * longer matches the album.
	 */
	public void delDownWallpaper()
	{
		new AlertDialog.Builder(NewImgHomeActivity.this).setTitle(
			getResources().getString(R.string.txt_lastimg_title)).setMessage(
			getResources().getString(R.string.isDelete)).setIcon(
			R.drawable.icon).setPositiveButton(
			getResources().getString(R.string.alert_ok_button),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					delWall();

					NewImgHomeActivity.this.finish();
				}
			}).setNegativeButton(
			getResources().getString(R.string.btn_cancel),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{

				}
			}).show();

	}

	/**
	 * OK goes to manual cropping. Cancel sets the wallpaper automatically, with no progress
	 * dialog, so the receiver then only shows the success toast.
	 */
	public void singleModeDialog()
	{
		new AlertDialog.Builder(NewImgHomeActivity.this).setTitle(
			getResources().getString(R.string.txt_lastimg_title)).setMessage(
			getResources().getString(R.string.single_Info)).setIcon(
			R.drawable.icon).setPositiveButton(
			getResources().getString(R.string.alert_ok_button),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					setClipWallpaper();
				}
			}).setNegativeButton(
			getResources().getString(R.string.btn_cancel),
			new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					setWallPaer();

				}
			}).show();

	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the registration in onCreate.
		unregisterReceiver(setWallReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// With a wallpaper set running, back only closes the dialog. The worker thread keeps
		// going, and its later broadcast still shows the toast.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		else
			finish();
		return;
	}
}
