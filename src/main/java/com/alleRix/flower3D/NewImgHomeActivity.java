package com.alleRix.flower3D;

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
import com.alleRix.flower3D.crop.CropWallpaperActivity;
import com.alleRix.flower3D.util.ScreenSizeUtil;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.ImageDownLoader;
import com.alleRix.util.MD5Util;
import com.alleRix.util.Rotate3dAnimation;
import com.alleRix.util.WallpaperUtil;
import com.braronor.GalleryWidget.BasePagerAdapter;
import com.braronor.GalleryWidget.FilePagerAdapter;
import com.braronor.GalleryWidget.GalleryViewPager;
import com.braronor.GalleryWidget.ResourcesObject;
import com.braronor.GalleryWidget.UrlPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewImgHomeActivity extends BaseImgActivity
{

	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";

	/**
	 * Matched in onActivityResult to recognise the result of the crop activity started by
	 * setClipWallpaper.
	 */
	protected final int REQUEST_CODE_WALLPAPER = 2;

	/**
	 * Album key, also used to choose the adapter, the download button's role and the save paths;
	 * currentIndex is the position shared by resourceItems, the pager and the album's imageList.
	 */
	String className;
	int currentIndex;
	private ImageButton btnSetWall;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private ImageButton btnClip;
	private ImageButton btnDown;
	private AdView adView;
	/**
	 * Output file of the crop activity, decoded again in onActivityResult.
	 */
	private String tmpSavePath;
	GalleryViewPager viewPager;
	/**
	 * One entry per album image in album order, so an index here also indexes the album's
	 * imageList.
	 */
	List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();

	/**
	 * Set to null after each dismissal so later checks can tell whether a dialog is still open.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Same string both sends the worker thread's result and filters the receiver, so the two must
	 * stay equal.
	 */
	public static final String setWallAction = "NewImgHomeActivitySetAction";

	View currentAnimView; // the button currently being flipped
	/**
	 * First-stage listener: when 0→90 ends it posts SwapViews to the view's queue, so the second
	 * stage starts after the current animation pass.
	 */
	private final class DisplayNextView implements Animation.AnimationListener
	{

		public void onAnimationEnd(Animation animation)
		{
			currentAnimView.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation)
		{
		}

		public void onAnimationStart(Animation animation)
		{
		}
	}

	/**
	 * Second stage, 90→0 with a decelerating curve and reverse flag false; with applyRotation's
	 * 500 ms accelerating stage the whole flip lasts 1000 ms.
	 */
	private final class SwapViews implements Runnable
	{
		public void run()
		{
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			currentAnimView.requestFocus();
			rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f,
					false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			currentAnimView.startAnimation(rotation);
		}
	}

	/**
	 * Callers must set currentAnimView first; with none set this does nothing. Rotation is about
	 * the view's centre, e.g. a 96x96 button turns about (48, 48).
	 */
	private void applyRotation(float start, float end)
	{
		if (currentAnimView != null)
		{
			// Find the center of the container
			final float centerX = currentAnimView.getWidth() / 2.0f;
			final float centerY = currentAnimView.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
					centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			rotation.setAnimationListener(new DisplayNextView());
			currentAnimView.startAnimation(rotation);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fullScreen();

		tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

		IntentFilter filter = new IntentFilter();
		filter.addAction(setWallAction); 
		// Registered before any button can start the wallpaper thread, so its broadcast always has
		// a listener.
		registerReceiver(setWallReceiver, filter);

		Intent intent = getIntent();
		this.className = intent.getStringExtra("className");
		currentIndex = intent.getIntExtra("index", 0);

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj != null)
		{
			for (int j = 0; j < albumImgObj.imageList.size(); j++)
			{
				AlbumCollection.ImageObject imObj = albumImgObj.imageList
						.get(j);
				// Derives the large-image name from the thumbnail name by removing every "sm_"
				// occurrence, not only a prefix.
				String largeName = imObj.imageName.replaceAll("sm_", "");
				String largeUrl = AlbumCollection.networkBaseUrl
						+ imObj.className + largeName;
				// The MD5 of the URL names the cache file, so the same URL always maps to the same
				// local path.
				String largeMd5 = MD5Util.getStringMd5(largeUrl);
				String largeSavePath;
				// The local album keeps large images under their own names instead of the hashed
				// name.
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
		// Both local and download albums read images from disk; any other album loads from
		// downUrl.
		if (className.equalsIgnoreCase("LocalFiles://")
				|| className.equalsIgnoreCase("DownloadFiles://"))
		{
			FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,
					resourceItems);
			filepagerAdapter
					.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener()
					{
						@Override
						public void onItemChange(int currentPosition)
						{
							// Keeps currentIndex and the prev button in sync when the user swipes.
							currentIndex = currentPosition;
							reajustbtn();
						}
					});

			viewPager.setAdapter(filepagerAdapter);
		}
		else
		{

			UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this,
					resourceItems);
			urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener()
			{
				@Override
				public void onItemChange(int currentPosition)
				{
					currentIndex = currentPosition;
					reajustbtn();
				}
			});

			viewPager.setAdapter(urlpagerAdapter);
		}
		// Opens at the index from the intent, which defaults to 0.
		viewPager.setCurrentItem(currentIndex);

		initView();

	}

	@SuppressWarnings("deprecation")
	private void initView()
	{
		btnSetWall = (ImageButton) findViewById(R.id.setwall);
		btnPrev = (ImageButton) findViewById(R.id.prev1);
		btnNext = (ImageButton) findViewById(R.id.next1);
		btnClip = (ImageButton) findViewById(R.id.cutwall);
		btnDown = (ImageButton) findViewById(R.id.download1);

		// Hidden for the local album, a delete button for the download album, a download button
		// otherwise; the click handler repeats the same check.
		if (className.equalsIgnoreCase("LocalFiles://"))
		{
			btnDown.setVisibility(View.GONE);
		}
		else if (className.equalsIgnoreCase("DownloadFiles://"))
		{
			btnDown.setImageResource(R.drawable.xml_btn_del);
		}
		else
		{
			btnDown.setImageResource(R.drawable.xml_btn_down);
		}

		btnDown.setOnClickListener(new View.OnClickListener()
		{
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
			public void onClick(View v)
			{
				setWallpaperFun();
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				prev();
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				next();
			}
		});
		btnClip.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				wallClip();
			}
		});

		// The banner is added to the "ad" container and loads right away.
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		// /////界面添加动态添加banner控件
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		Toast toast = Toast.makeText(getApplicationContext(),
				R.string.txt_viewimgtips, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Rocks the view between 20 and 50 degrees about its centre, one 700 ms linear pass repeated
	 * forever.
	 */
	public void viewAnimation(View view)
	{
		RotateAnimation anim = new RotateAnimation(20, 50,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);// -1 表示循环
		anim.setDuration(700);// 设置动画时间
		view.startAnimation(anim);
	}

	/**
	 * Removes the current entry from this album, saves the collection and broadcasts so list
	 * screens can refresh. Only reached from delDownWallpaper, which finishes the activity right
	 * after, so the stale resourceItems is not used again.
	 */
	private void delWall()
	{
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		if (albumImgObj != null)
		{
			albumImgObj.imageList.remove(currentIndex);
			AlbumCollection.SaveShareAlbumCollection();

			Intent intent = new Intent();
			intent.setAction("DownloadActivityAddAction");
			sendBroadcast(intent);

			String msgString = this.getResources().getString(
					R.string.deleteWallTitle);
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
		AlbumCollection.AlbumImageObject albumImgObj = albumColl
				.getAlbumImageObject(className);
		AlbumCollection.ImageObject imgObj = albumImgObj.imageList
				.get(currentIndex);
		AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl
				.getAlbumImageObject("DownloadFiles://");

		if (imgObj != null && downAlbumImgObj != null)
		{
			if (downAlbumImgObj.addImageObject(imgObj))
			{
				AlbumCollection.SaveShareAlbumCollection();

				Intent intent = new Intent();
				intent.setAction("DownloadActivityAddAction");
				sendBroadcast(intent);
			}

			String msgString = this.getResources().getString(
					R.string.downWallTitle);
			Toast toast = Toast.makeText(getApplicationContext(), msgString,
					Toast.LENGTH_LONG);
			toast.show();
		}

	}

	/**
	 * Scroll mode doubles the crop width for a scrolling home screen, e.g. a 720x1280 screen gives
	 * 1440x1280 in SCROLL and 720x1280 in SINGLE. App.singleStatus selects SINGLE.
	 */
	private void setClipWallpaper()
	{
		ScreenSizeUtil util = new ScreenSizeUtil(this);
		int screenWidth = util.getScreenWidth();
		int screenHeigth = util.getScreenHeight();

		String srcPath = resourceItems.get(currentIndex).largeLocalPath;
		CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
		if (App.singleStatus)
		{
			cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
		}
		boolean flag = false;
		if (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL)
		{
			flag = true;
		}
		Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath,
				flag ? screenWidth * 2 : screenWidth, screenHeigth,
				flag ? screenWidth * 2 : screenWidth, screenHeigth, cropMode);
		startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
	}

	private void wallClip()
	{
		currentAnimView = btnClip;
		applyRotation(0, 90);
		setClipWallpaper();
	}

	/**
	 * Only the prev button is hidden at the first image; next stays visible and opens goMoreImg at
	 * the end.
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

	/**
	 * At the last index, e.g. index 4 of 5 items, it offers more images instead of advancing.
	 */
	private void next()
	{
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

	/**
	 * Back finishes the activity and the event is still passed on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * No bound check here; it relies on reajustbtn hiding the button at index 0.
	 */
	private void prev()
	{
		currentIndex--;
		reajustbtn();
		viewPager.setCurrentItem(currentIndex);
	}

	/**
	 * Passes straight to Context.setWallpaper.
	 */
	public void setWallpaper(InputStream data) throws IOException
	{
		super.setWallpaper(data);
	}

	/**
	 * Runs on a worker thread: decodes the cached large file, fits it to the screen with
	 * AutoClipBitmap and, in single mode, clips it again. Both bitmaps are recycled after use.
	 * success stays false when the file can't be decoded (for example, not cached yet) or an
	 * IOException occurs.
	 */
	private void setWallPaer()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				boolean success = false;
				try
				{
					ImageDownLoader downLoader = ImageDownLoader
							.getShareImageDownLoader();
					String savePath = resourceItems.get(currentIndex).largeLocalPath;
					Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
					if (tmpBitmap != null)
					{
						Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(
								tmpBitmap, App.screenWidthpx,
								App.screenHeightpx);
						if (App.singleStatus)
						{
							setWallpaper(WallpaperUtil
									.AutoClipSingleBitmap(setBitmap));
						}
						else
						{
							setWallpaper(setBitmap);
						}

						setBitmap.recycle();
						tmpBitmap.recycle();
						success = true;
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// 结束广播
				Intent intent = new Intent();
				intent.setAction(setWallAction);
				intent.putExtra("success", success);
				sendBroadcast(intent);
			}
		}).start();
	}

	/**
	 * The indeterminate dialog is shown before the thread starts, so the receiver finds it when
	 * the result arrives.
	 */
	public void setWallpaperFun()
	{
		currentAnimView = btnSetWall;
		applyRotation(0, 90);
		progressDialog = ProgressDialog
				.show(this,
						this.getResources().getString(
								R.string.txt_setWallpaper_title), this
								.getResources().getString(
										R.string.txt_setWallpaper_body), true);
		setWallPaer();
	}

	/**
	 * Acts only on RESULT_OK for REQUEST_CODE_WALLPAPER. It suggests the cropped bitmap's own size
	 * as the desired wallpaper size before setting it. Any failure, such as a null decode, is
	 * caught and printed with no toast. Results that are not OK go to super.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			Bitmap bitmap;
			new ScreenSizeUtil(NewImgHomeActivity.this);
			switch (requestCode)
			{
			case REQUEST_CODE_WALLPAPER:
				try
				{
					bitmap = BitmapFactory.decodeFile(tmpSavePath);

					WallpaperManager wallpaperManager = WallpaperManager
							.getInstance(NewImgHomeActivity.this);
					wallpaperManager.suggestDesiredDimensions(
							bitmap.getWidth(), bitmap.getHeight());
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
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * A missing "success" extra is read as true and counts as success.
	 */
	private final BroadcastReceiver setWallReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equalsIgnoreCase(setWallAction))
			{
				if (intent.getBooleanExtra("success", true))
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

	/**
	 * Shared end step for the thread and crop paths; it closes the dialog if one is open, then
	 * shows the confirmation toast.
	 */
	private void setWallFinish()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		String msgString = this.getResources()
				.getString(R.string.setWallTitle);

		Toast toast = Toast.makeText(getApplicationContext(), msgString,
				Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Reads the image size and the screen size from App and passes them to getResizeScale; scaling
	 * is attempted only when the computed size differs from the original.
	 */
	private Bitmap getImageBmp(Bitmap bitmap)
	{
		Bitmap bitmapTmp = null;
		int iHeightImg = bitmap.getHeight();
		int iWidthImg = bitmap.getWidth();
		int iWidthPhone = App.screenWidthpx;
		int iHeightPhone = App.screenHeightpx;

		int iSize[] = new int[2];
		iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
		if (iSize[0] != iWidthImg || iSize[1] != iHeightImg)
		{
			Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1],
					false);
		}
		return bitmapTmp;
	}

	/**
	 * Shrinks to fit the screen while keeping the aspect ratio; images already inside the screen
	 * are returned unchanged, and the larger ratio decides the bound side. Example 2000x1000 on
	 * 720x1280: ratioW 2.78 > ratioH 0.78, giving 720x360. Example 800x3000: ratioH 2.34 wins,
	 * giving 341x1280 after int truncation.
	 */
	private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone)
	{

		int iSize[] = new int[2];
		iSize[0] = iWImg;
		iSize[1] = iHImg;

		if (iWImg > iWPhone || iHImg > iHPhone)
		{
			if (iWImg > iWPhone || iHImg > iHPhone)
			{
				double dRatioW = (double) iWImg / (double) iWPhone;
				double dRatioH = (double) iHImg / (double) iHPhone;
				if (dRatioH > dRatioW)
				{
					// 缩放至高等于手机高度
					iSize[0] = (int) (iWImg * ((double) iHPhone / (double) iHImg));
					iSize[1] = iHPhone;
				}
				else
				{
					iSize[0] = iWPhone;
					iSize[1] = (int) (iHImg * ((double) iWPhone / (double) iWImg));
				}
			}
		}

		return iSize;
	}

	/**
	 * OK switches MainActivity's tab host to tab 1 and closes this screen; cancel leaves the user
	 * on the last image.
	 */
	public void goMoreImg()
	{
		new AlertDialog.Builder(this)
				.setTitle(
						(this.getResources()
								.getString(R.string.txt_lastimg_title)))
				.setMessage(
						(this.getResources()
								.getString(R.string.txt_lastimg_body)))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						(this.getResources()
								.getString(R.string.alert_ok_button)),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								MainActivity.tabHost.setCurrentTab(1);
								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(
						(this.getResources().getString(R.string.btn_cancel)),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								/* 取消什么都不干 */
							}
						}).show();
	}

	/**
	 * OK deletes the current image and then finishes the activity, since the pager and
	 * resourceItems no longer match the album.
	 */
	public void delDownWallpaper()
	{
		new AlertDialog.Builder(this)
				.setTitle(
						(this.getResources()
								.getString(R.string.txt_lastimg_title)))
				.setMessage(
						(this.getResources().getString(R.string.isDelete)))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						(this.getResources()
								.getString(R.string.alert_ok_button)),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								NewImgHomeActivity.this.delWall();
								NewImgHomeActivity.this.finish();
							}
						})
				.setNegativeButton(
						(this.getResources().getString(R.string.btn_cancel)),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								/* 取消什么都不干 */
							}
						}).show();
	}

	/**
	 * OK starts the crop flow; cancel starts the direct wallpaper thread without a progress
	 * dialog, so only the toast reports the result.
	 */
	public void singleModeDialog()
	{
		new AlertDialog.Builder(this)
				.setTitle(
						(this.getResources()
								.getString(R.string.txt_lastimg_title)))
				.setMessage(
						(this.getResources().getString(R.string.single_Info)))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						(this.getResources()
								.getString(R.string.alert_ok_button)),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								setClipWallpaper();
							}
						})
				.setNegativeButton(
						(this.getResources().getString(R.string.btn_cancel)),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								setWallPaer();
							}
						}).show();
	}

	/**
	 * Unregistering pairs with the registerReceiver call in onCreate; the ad view is released too.
	 */
	protected void onDestroy()
	{
		unregisterReceiver(setWallReceiver);
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * If the progress dialog is open, the first back press only closes it; the worker thread keeps
	 * running and may still show its toast.
	 */
	public void onBackPressed()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		else
		{
			finish();
		}
	}

}
