/*
 * Shows one category of wallpaper images in a grid and records that category in the shared album
 * collection. On creation it reads a source URL and a bookmark from the launching intent and
 * fetches the category's image list. It then builds an album entry whose images carry an MD5 of a
 * URL string, saves the collection, and hands the entries' save paths and download URLs to an
 * ImageAdapter bound to the grid. A separate loader, showAlbums, scans up to 51 entries, counts
 * files already on disk and starts three download tasks at once while queuing the rest. A Handler
 * created on the UI thread drives the progress dialog and starts the next queued download when one
 * finishes.
 */
package com.alleRix.Tiger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alleRix.util.AlbumCollection;
import com.alleRix.util.BookMarkUtil;
import com.alleRix.util.Constant;
import com.alleRix.util.FileUtil;
import com.alleRix.util.ImageAdapter;
import com.alleRix.util.MD5Util;
import com.alleRix.util.MultiDownloadNew;
import com.alleRix.util.Protocals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {

	/**
	 * Application folder, either on the SD card or under /data as chosen in initData; the
	 * favorite, Tmp and bookmark paths are built from it.
	 */
	private String mRootDir;
	/**
	 * Static, so every instance shares it: the favorite folder where downloaded images are saved,
	 * always ending in a slash.
	 */
	private static String mPath;
	String	currentClassName;
	
	/**
	 * Reset to false at the start of showAlbums and set to true when a download starts; the
	 * watcher threads poll it and stop reporting progress once it is false.
	 */
	private boolean  bIndownload = false;
	
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	/**
	 * Filled by showAlbums; getAlbum and GetImagePathByName search this list.
	 */
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * FIFO queue of albums whose downloads were deferred; the handler takes index 0 after each
	 * finished download.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Holds two entries, the root and then the current URL, from which getRelativePath derives the
	 * sub-path.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String  strRelativePath = "";
	private String  strWebImgRootURL = "";
	/**
	 * Lets onResume tell the first resume apart from later ones.
	 */
	private Boolean bResume = false;
	
	private String strBookMark="";
	/**
	 * True when the current URL lies under the local favorite folder; getObjectList then builds
	 * local paths only and no downloads start.
	 */
	private Boolean bLocal = false;

	private GridView mGridView;

	private MyAdapter mAdapter;
	private ImageAdapter mImageAdapter;
	private ProgressDialog dialog;
	/**
	 * Created during field initialisation, so it is bound to the UI thread and the download
	 * watcher threads can post to it.
	 */
	private final MyHandler myHandler = new MyHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);

		initData();
		initView();

		Intent intent = this.getIntent();
		Bundle bundle;
		// The launch must carry extras with "url" and "bookmark"; if getExtras returns null, the
		// next line throws.
		bundle = intent.getExtras();
		strWebImgRootURL = bundle.getString("url");
		strBookMark = bundle.getString("bookmark");
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);

		// The fixed remote root prefix is stripped, so a URL made of that root plus "nature/"
		// gives the class name "nature/".
		String className = strWebImgRootURL.replaceAll("http://www.wallpapers.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		this.currentClassName = className;
		
		for (int i = 0; i < mNewDataAlbum.size(); i++) {
			Protocals.Album album = mNewDataAlbum.get(i);
			String url = strWebImgRootURL + className + album.name;

			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName  = album.name;
			imageObj.className  = className;
			// The MD5 is taken over the root URL, the class name and the image name joined
			// together.
			imageObj.imageMd5   = MD5Util.getStringMd5( url );
			aiObj.imageList.add(imageObj);
		}
		
		// Adding before saving is what puts the new entry into the persisted collection.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		
		// The two arrays are parallel: index j pairs an image's save path with its download URL,
		// as the adapter expects.
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		
		for(int j = 0;j < aiObj.imageList.size();j++){
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
			
		mImageAdapter = new ImageAdapter(this, mGridView,savePaths,downPaths);
		mGridView.setAdapter(mImageAdapter);
	}

	/* 显示相册目录 */
	private void showAlbums(String strURL) {
		// The catch-all at the end means any exception ends loading silently.
		try {
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
			
			mDataURLList.clear();
			
			String cmpString = mRootDir + "/favorite/";

			// The local case is recognised by the current URL containing the root's favorite
			// folder path.
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://www.wallpapers.example/wp_hdResource/");
			}
			
			// With the list now [root, current], getRelativePath yields the part of the current
			// URL after the root.
			mDataURLList.add(strWebImgRootURL);
			
			mAdapter.notifyDataSetChanged();

			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);			

			// An empty list shows an alert whose OK button finishes the activity.
			if (mDataAlbum.size() == 0) { // Show Info
				String msgTitle = getResources().getString(
						R.string.txt_wifi_none_title);
				String msgString = getResources().getString(
						R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
			} else {
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();
				strRelativePath = getRelativePath(mDataURLList);
				int iTask = 0;
				// iMax becomes the smaller of 51 and the list size: 80 entries give 51 processed,
				// 20 give 20.
				int iMax = 51;
				int iDataCount = 0;
				
				if(mDataAlbum.size() < 51){
					iMax = mDataAlbum.size();
				}
					
				for (int iIndex = 0; iIndex < iMax; iIndex++) {
					final Protocals.Album album = mDataAlbum.get(iIndex);

					if (album != null) {
						final Object[] arrObjects = this.getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];

						// A file already on disk is counted and shown without any download.
						if (FileUtil.fileExist(strLocalImgPath)) {
							iDataCount++;
							
							if (bLocal) { // WP的相片目录管理
								addAdapterDataLocal(strLocalImgPath);
							} else {// 网络相片目录管理
								addAdapterData(album.name);
							}

						} else { 
							if (!bLocal) {
								if (bConn) {
									iDataCount++;
									// iTask values 0, 1 and 2 start a task at once, each after a
									// 300 ms sleep on the calling thread; later entries are
									// queued.
									if (iTask <= 2) {

										try {
											Thread.currentThread();
											Thread.sleep(300);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										bIndownload = true;
										new QueryImgTask().execute(arrObjects);
										iTask = iTask + 1;
									} else {
										mDataAlbumProc.add(album);
									}
								}
							}
						}
					}
				}
				// Posted after the show message, so the handler processes the show first and then
				// this dismissal.
				myHandler.dismissMyDialog();
				
				// The count covers cached files plus downloads started or queued; zero means
				// nothing can be shown.
				if(iDataCount == 0){
					String msgString = getResources().getString(R.string.txt_no_wifi_data);				
					Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
					toast.show();
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Builds the parameter array QueryImgTask reads: [0] source URL, [1] local path, [2] thread
	 * count as a string, [3] album name. For example, a relative path "sub/" and name "a.jpg" give
	 * [1] = mPath + "sub/a.jpg". In local mode only [1] carries a value.
	 */
	private Object[] getObjectList(Protocals.Album album) {

		Object[] arrObjects = new Object[4];

		if (bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath
					+ album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = strWebImgRootURL + album.name;
			arrObjects[1] = mPath + strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;

		}
		return arrObjects;
	}

	/**
	 * With fewer than two entries the result is empty; otherwise the first entry's length is cut
	 * from the front of the last, so ["/r/", "/r/sub/"] gives "sub/". The last entry must be at
	 * least as long as the first or substring throws.
	 */
	private String getRelativePath(List<String> mURLList) {
		String relativePath;

		if (mURLList.size() <= 1) {
			relativePath = "";
		} else {
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			relativePath = strLast.substring(strFirst.length());
		}

		return relativePath;

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The dialog is created here, before any handler message can show or dismiss it.
		dialog  = new ProgressDialog(this);
		// A mounted SD card selects /sdcard as the base; otherwise /data is used.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
			// 获取SD存储器的目录
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";

			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}

	}

	/**
	 * 初始化UI
	 */
	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		// A click passes the class name and the grid position to the viewer; currentClassName is
		// set later in onCreate, but before any click can arrive.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long id) {
							
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className",currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);			
				intent.setClass(MyCollectionActivity .this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		public int getCount() {

			return MyCollectionActivity.this.getSize();
		}

		public Object getItem(int iIndex) {
			return MyCollectionActivity.this.getElement(iIndex);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates only when no recycled view is offered and caches the ImageView in the tag,
			// so reused views skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this)
						.inflate(R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.grid_img);

						convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
						
			Bitmap bitmap = MyCollectionActivity.this.getElement(position);
			holder.iv_img_cat.setImageBitmap(bitmap);
			
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	// 异步下载图片线程类
	class QueryImgTask extends AsyncTask {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/*
		 * 所有下载结束以后的处理
		 */
		protected void onPostExecute(String strtxt) {
			myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
		}

		/*
		 * 设置下载进度
		 */
		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = MyHandler.SHOW_DIALOG;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);
		}

		@Override
		protected Object doInBackground(Object[] arrParams) {

			// Scratch folder handed to the downloader alongside the final save path.
			String bookFolderTMP = mRootDir + "/Tmp/";
			// getObjectList supplies "1" here for remote entries.
			int startThread = Integer.parseInt((String) arrParams[2]);

			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);

			final String strAlbumImage = (String) arrParams[3];

			final MultiDownloadNew multiDownload = new MultiDownloadNew(
					startThread, (String) arrParams[0], (String) arrParams[1],
					bookFolderTMP);
			multiDownload.start();
			Thread tdDownload = new Thread(new Runnable() {
				public void run() {
					long lastdata = 0;
					Long currData;
					Date now = new java.util.Date();
					Long currTime = now.getTime();

					while (multiDownload.getPercntInt() < 100 && bIndownload) {
						try {
							Thread.sleep(200);

							now = new java.util.Date();						
							currTime = now.getTime();
								currData = multiDownload
										.getFileDownloadTotal();

								if (currData != lastdata) {
									lastdata = currData;
								}
							Message m = new Message();
							m.obj = multiDownload.getPercntInt() + "";
							m.what = MyHandler.SHOW_PROGRESSBAR;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m1 = new Message();
							m1.what = -1;
							myHandler.sendMessage(m1);
						}
					}
					Message m = new Message();
					// Success needs both a full 100 percent and downloads still enabled.
					if (multiDownload.getPercntInt() == 100 && bIndownload) {
						m.obj = strAlbumImage;
						m.what = MyHandler.NOTIFY_DATA;
					} else {
						m.what = MyHandler.DISMISS_DIALOG;
					}
					myHandler.sendMessage(m);

				}

			});
			tdDownload.start();

			return true;
		}
	}

	class MyHandler extends Handler {
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int NOTIFY_DATA = 1;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DIALOG = 6;
		private static final int DISMISS_DIALOG = 7;
		private static final int SHOW_MSG = 8;
		private static final String REMOTE_VERSION = "remote_version";
		private static final String INFO = "info";

		public void handleMessage(Message paramMessage) {

			switch (paramMessage.what) {
			// The finished image is added, then the head of the queue starts downloading, so each
			// completion starts at most one more task.
			case NOTIFY_DATA:
				if(dialog!=null)
					dialog.dismiss();
				String strImgName = (String) paramMessage.obj;
				addAdapterData(strImgName);
				if (mDataAlbumProc.size() > 0) {
					Protocals.Album album = mDataAlbumProc.get(0);
					new QueryImgTask().execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}
				break;

			case SHOW_DIALOG:
				if(dialog!=null)
				{
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			case DISMISS_DIALOG:
				if(dialog!=null)
					dialog.dismiss();
				
				break;
			case SHOW_MSG:
				Bundle data = paramMessage.getData();

				break;
			}
			super.handleMessage(paramMessage);
		}

		/*
		 * 通知adapter数据源已更改
		 */
		private void notifyDataSetChanged() {
			// Sends NOTIFY_DATA with a null obj, which reaches addAdapterData as a null name.
			Message localMessage = new Message();
			localMessage.what = NOTIFY_DATA;
			sendMessage(localMessage);
		}
		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}
		
		private void dismissMyDialog() {
			sendEmptyMessage(DISMISS_DIALOG);
		}

	}

	/**
	 * 查找专辑
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
		// Linear search that returns the first album with the exact name, or null when none
		// matches.
		for (int i = 0; i < mDataAlbum.size(); i++) {
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if (strAlbumNameTmp.equals(strAlbumName)) {
				Protocals.Album album = mDataAlbum.get(i);
				return album;
			}
		}
		return null;
	}

	class AlbumInfo {
		Protocals.Album mAlbum;
		int tag = -1;
		Bitmap mThumbnail;

		public AlbumInfo() {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);

		}
		return super.onKeyDown(keyCode, event);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is acted on: it passes RESULT_OK back with an empty
		// intent and closes this screen.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:

				Intent intentA = new Intent();

				setResult(RESULT_OK, intentA);
				finish();

				break;
			default:
				break;
			}

		}
	}

	private int getSize() {
			
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		return null;
	}

	private String GetImagePathByName(String strImgName) {
		// Returns the first matching album's image field, or an empty string when no name matches.
		for (int i = 0; i <mDataAlbum.size(); i++) {
			Protocals.Album album = mDataAlbum.get(i);
			if (album.name.equals(strImgName)) {
				return album.image;
			}
		}
		return "";
	}

	private void addAdapterData(String strImgName) {
															
	}

	private void addAdapterDataLocal(String strImgPath) {
			
	}

	public boolean setBookMark() {
		// Adds the bookmark taken from the launch intent to bookmark.xml in the favorite folder
		// and returns BookMarkUtil's result.
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(strBookMark);
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {
		(new AlertDialog.Builder(this))
				.setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(
						getResources().getString(
								R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								MyCollectionActivity.this.finish();

							}
						}).show();

	}

	@Override
	public void onResume() {
		// The first resume only sets the flag; any later resume, such as returning from the
		// viewer, finishes the activity.
		if (this.bResume) {
			this.finish();
		} else {
			this.bResume = true;
		}

		super.onResume();
	}

}
