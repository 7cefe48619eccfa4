/*
 * Start screen. It records the screen size, the package and version path parts and the storage
 * paths, loads ad information from assets, and plays a loading animation. It then waits for two
 * events: a 1.5 second timer and a background task that copies bundled wallpapers. Only when both
 * have happened does it open MainActivity. It also stores the wallpaper size the launcher wants,
 * and writes it to a text file.
 */
package com.alleRix.newyear;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import com.alleRix.util.ADObject;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.AssetUtil;
import com.alleRix.util.Constant;
import com.alleRix.util.DomParse;
import com.alleRix.util.FileUtil;
import com.alleRix.util.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class InitActivity extends Activity
{
	/**
	 * Message codes for the handler; only LOADING_END is acted on.
	 */
	public static final int LOADING_BEGIN = 1051; // 开始装载
	public static final int LOADING_END = 1052; // 结束装载
	public static final int UPDATE_PERCENT = 1053; // 更新装载百分比

	private Handler handler = null;
	/**
	 * Set by whichever finishes first, the 1.5 second timer or the copy task. The second one finds
	 * it true and opens MainActivity. Both run on the UI thread, so they cannot interleave.
	 */
	private boolean bFlag = false;

	/**
	 * 程序初始化画面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newstart);

		/*
		 * 取得当前的手机分辨率大小
		 */
		Display localDisplay = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);
		
		App.screenWidthpx = metrics.widthPixels;
		App.screenHeightpx = metrics.heightPixels;
		
		ImageView mImageViewBg = (ImageView) findViewById(R.id.imagepgb);
		mImageViewBg.setBackgroundResource(R.anim.loading_progress_anim);
		final AnimationDrawable animationDrawable = (AnimationDrawable) mImageViewBg
				.getBackground();
		// Posting runs start() on the UI thread after onCreate returns.
		mImageViewBg.post(new Runnable()
		{
			@Override
			public void run()
			{
				animationDrawable.start();
			}
		});

		// 版本及版本号
		PackageInfo packInfo;
		PackageManager pm = this.getPackageManager();
		String packagename = getPackageName();
		try
		{
			packInfo = pm.getPackageInfo(packagename, 0);
			String versionName = packInfo.versionName;// 版本
			int versionCode = packInfo.versionCode; // 版本号
			// Both values get a leading slash. For example, package a.b with version code 3 gives
			// "/a.b" and "/3". On NameNotFoundException they keep their earlier values.
			Constant.WPPACKAGE = "/" + packagename;
			Constant.WPVERSION = "/" + versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// 设置路径
		ADObject.filesDirPath = this.getFilesDir() + "/";
		AlbumCollection.networkBaseUrl = "http://www.wallpaper-resources.example/wp_hdResource/";
		AlbumCollection.AlbumLoaclSavePath = Constant.GetDestFolder();

		// Runs synchronously on the UI thread, before the handler and the copy task exist.
		InitADInfo();
		// 组件准备完毕
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case LOADING_END:
					if (bFlag)
						StartMainActivity();
					else
						bFlag = true;
					break;
				}
			}
		};
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// Task1完成，结束动画
				if (bFlag)

					StartMainActivity();
				else
					bFlag = true;
			}
		}, 1500);
		// 提取assets中的壁纸信息到指定路径
		ATask task = new ATask();
		task.execute((Object[])null);
		
		try
		{
			// Stores the launcher's desired wallpaper size in App, and writes it as text to
			// testInfo in the album folder, replacing any earlier file. Any failure in this block
			// is swallowed.
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
			App.desiredMinimumWidth = wallpaperManager.getDesiredMinimumWidth();
			App.DesiredMinimumHeight = wallpaperManager.getDesiredMinimumHeight();
			
			String infos = "getDesiredMinimumWidth = " + wallpaperManager.getDesiredMinimumWidth() + " getDesiredMinimumHeight = " + wallpaperManager.getDesiredMinimumHeight();
			
			String path = AlbumCollection.AlbumLoaclSavePath + "testInfo";
			
			File f = new File(path);
			if(f.exists()){
				f.delete();
			}
			
			FileOutputStream os = new FileOutputStream(f);
			os.write(infos.getBytes());
			os.close();

		}
		catch (Exception e)
		{
		
		}
	}

	/*
	 * 只针对某些单张图片壁纸可以铺满屏幕的机型
	 */
	private void InitModel()
	{
		try
		{
			// Reads a comma-separated model list and sets singleStatus when Build.MODEL contains
			// any entry. For example, the list "X1,MI 2" and the model "MI 2S" give true. An empty
			// entry, as from two adjacent commas, matches every model.
			InputStream is = getAssets().open(App.imageobjectName + "/"
					+ App.modeInfoName);
			byte[] btBuffer = FileUtil.encodeStream(is);
			String strString = new String(btBuffer);
			String[] modeArray = strString.split(",");
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE); 
			String model = android.os.Build.MODEL; 
			for (int k = 0; k < modeArray.length; k++)
			{
				if (-1 != model.indexOf(modeArray[k]))
				{
					App.singleStatus = true;
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * 初始化广告信息
	 */
	private void InitADInfo()
	{
		try
		{
			// No saved object means a first run. The bundled XML asset is parsed into an ADObject,
			// stamped with the current version name and saved.
			ADObject adObj = ADObject.getShareAdObject();
			if (adObj == null) // 第一次使用
			{
				InputStream is = getAssets().open(
						App.imageobjectName + "/" + App.imageobjectName);
				byte[] btBuffer = FileUtil.encodeStream(is);
				String strKey = MD5Util.getMd5(btBuffer);
				ByteArrayInputStream ByteBuffer = new ByteArrayInputStream(
						btBuffer);
				adObj = DomParse.domParseXML(this, ByteBuffer);
				// 记录版本号
				adObj.pkgVersion = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;

				// saveAdObj
				ADObject.SetShareADObject(adObj);
				ADObject.SaveShareADObject();
			}
			else
			// 第二次使用on--判断版本号
			{
				// 版本及版本号
				String versionName;
				versionName = this.getPackageManager().getPackageInfo(
						this.getPackageName(), 0).versionName;// 版本
				// A stored version that differs from the installed one marks an update and saves
				// the new version. Otherwise updateStatus is cleared and the album collection is
				// loaded.
				if (!adObj.pkgVersion.equalsIgnoreCase(versionName))// 更新
				{
					adObj.updateStatus = true;
					adObj.pkgVersion = versionName;
					ADObject.SaveShareADObject();
				}
				else
				// 没有更新
				{
					adObj.updateStatus = false;
					AlbumCollection.getShareAlbumCollection();
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Runs even when the ad setup above threw, since that exception is caught and printed.
		InitModel();
	}

	private void StartMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		// finish() removes the start screen, so Back from MainActivity does not return to it.
		finish();
	}

	/**
	 * 复制壁纸到指定文件夹
	 */
	private void copyAssetWallpaper()
	{
		String strDestFolder = Constant.GetDestFolder();

		Display localDisplay = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);

		int density = metrics.densityDpi;
		// Uses integer division. For example, a width of 720 and a density of 320 give spacing
		// (720/320)*6 = 12, width (720-12)/2-4 = 350 and height (350/4)*3 = 261.
		int horizontalSpacing = (int) ((metrics.widthPixels / density) * 6);
		int iWidth2 = (metrics.widthPixels - horizontalSpacing) / 2 - 4;
		int iHeight = (iWidth2 / 4) * 3 - 0;

		// 壁纸的大小
		Constant.imgWidthpx = iWidth2;
		Constant.imgHeightpx = iHeight;

		AssetUtil.copyAssetsForMe(this, strDestFolder, iWidth2);
	}

	// 用于拷贝图片异步线程
	private class ATask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute()
		{
			handler.sendEmptyMessage(LOADING_BEGIN);
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... arg0)
		{
			// The asset copy runs on a worker thread, so the animation keeps playing meanwhile.
			copyAssetWallpaper();
			return null;
		}

		/*
		 * 返回结果
		 * 
		 */
		@Override
		protected void onPostExecute(Object result)
		{
			// Runs on the UI thread; LOADING_END counts as one of the two events bFlag waits for.
			handler.sendEmptyMessage(LOADING_END);
			super.onPostExecute(result);
		}

		/**
		 * 该方法用于显示百分比
		 */
		@Override
		protected void onProgressUpdate(Object... values)
		{
			Message msg = new Message();
			msg.what = UPDATE_PERCENT;
			msg.obj = values[0];
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
	}
}
