/*
 * Shows one category of wallpaper images in a grid. onCreate reads the "url" and "bookmark" extras
 * and fetches the album list for that URL through Protocals. It records each image (name, class
 * name, MD5 key) in the shared AlbumCollection, saves the collection, and hands the images' save
 * paths and download URLs to an ImageAdapter. showAlbums is a second loading path: it sorts up to
 * 51 albums into files already on disk, downloads started at once (at most three QueryImgTask
 * runs), and a queue. MyHandler, on the UI thread, takes one album off that queue each time a
 * download reports completion.
 */
package com.alleRix.Love;

import android.app.Activity;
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
import com.alleRix.util.Protocals.Album;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {

	private GridView mGridView;
	/**
	 * Absolute favorite-folder path set by initData, for example "/sdcard" + Constant.WPPARENT +
	 * "/favorite/"; it is static, so every instance of the activity shares the last value written.
	 */
	private static String mPath;// 文件的绝对路径
	private ProgressDialog dialog;

	private ImageAdapter mImageAdapter;
	private MyAdapter mAdapter;
	/**
	 * Set to true when a download task starts; each progress-polling thread loops only while it
	 * stays true, so the reset at the start of showAlbums ends any polls still running.
	 */
	private boolean bIndownload = false;

	private List<Album> mNewDataAlbum = new ArrayList<Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	/**
	 * Album list used by showAlbums, getAlbum and GetImagePathByName, and replaced on each
	 * showAlbums call; mNewDataAlbum is the list only onCreate uses.
	 */
	private List<Album> mDataAlbum = new ArrayList<Album>();
	/**
	 * FIFO queue of albums waiting for a download slot, drained one at a time by MyHandler on
	 * NOTIFY_DATA.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList<Album>();

	/**
	 * Holds two entries after showAlbums: the base root first, then the current URL, from which
	 * getRelativePath derives the sub-path.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String mRootDir;
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	private Boolean bResume = false;
	private String strBookMark = "";
	/**
	 * True when the root URL points inside the local favorite folder; getObjectList then builds
	 * local paths and showAlbums starts no downloads.
	 */
	private Boolean bLocal = false;

	/** 跟新UI的handler */
	private final MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		fullScreen();
		setContentView(R.layout.my_collection);

		initData();
		initView();

		Intent intent = getIntent();
		Bundle bundle;
		bundle = intent.getExtras();
		strWebImgRootURL = bundle.getString("url");
		strBookMark = bundle.getString("bookmark");
		mNewDataAlbum = Protocals.getInstance().getCategories(
				strWebImgRootURL, false);
		// Example: the resource root followed by "love/" yields the class name "love/", which is
		// also the key the grid click passes on.
		String className = strWebImgRootURL.replaceAll(
				"http://www.wallpaper.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection
				.getShareAlbumCollection();

		// ImageObject and AlbumImageObject are inner classes, so each instance is created through
		// the shared collection instance.
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className =  className;
		
		currentClassName = className;
		
		for (int i = 0; i < mNewDataAlbum.size(); i++) {
			Album album = mNewDataAlbum.get(i);
			String url = strWebImgRootURL + className + album.name;
			
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The MD5 of root URL + class name + image name is stored as the image's key.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}

		albumColl.addAlbumImageObject(aiObj);
		// The album is registered first and then persisted, so the saved collection includes this
		// category.
		AlbumCollection.SaveShareAlbumCollection();
		
		// 获取要显示的图片的保存路径和下载地址
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		
		// savePaths[j] and downPaths[j] describe the same image, so both arrays keep the imageList
		// order.
		for(int j=0;j<aiObj.imageList.size();j++){
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j); 
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
			
		// 为Gridview显示，设置适配器
		mImageAdapter = new ImageAdapter(this,mGridView, savePaths, downPaths);
		// The grid is driven by ImageAdapter here; MyAdapter is not attached to it.
		mGridView.setAdapter(mImageAdapter);
	}

	// 构建Adapter对象
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		public int getCount() {
			return getSize();
		}

		public Object getItem(int arg0) {
			return getElement(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this)
						.inflate(R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView) convertView
						.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap bitmap;
			bitmap = getElement(position);

			holder.iv_img_cat.setImageBitmap(bitmap);

			return convertView;
		}
	}

	// 创建一个holder
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	class AlbumInfo {
		Album mAlbum;
		Bitmap mThumbnail;
		/**
		 * Defaults to -1.
		 */
		int tag=-1;
	}

	/**
	 * doInBackground starts a MultiDownloadNew and a polling thread, then returns before the file
	 * arrives. Completion is reported later as a NOTIFY_DATA message that carries the album name.
	 */
	class QueryImgTask extends AsyncTask<Object, Integer, Object> {

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String strtxt) {

			// 显示加载数据
			myHandler.sendEmptyMessage(1);
		}

		protected void onProgressUpdate(int iPercent) {
			// 增加文字显示下载进度
			Message m = new Message();
			m.what = MyHandler.SHOW_DIALOG;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);
		}

		protected Object doInBackground(Object[] arrParams) {

			// params[0] 包含下载的绝对路径
			// params[1] 保存路径
			// index 标志从那个起始线程开始下载 默认是1
			// 返回 结果是true

			String bookFolderTMP = mRootDir + "/Tmp/";
			// The parameters follow getObjectList: [0] download URL, [1] save path, [2] starting
			// thread index as a string, [3] album name. Only non-local albums reach here, where
			// [2] is "1".
			int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, 
							(String) arrParams[0],(String) arrParams[1],bookFolderTMP);
			
			multiDownload.start();

			// 获取下载百分比
			final Thread tdDownload = new Thread(new Runnable() {
				public void run() {

					@SuppressWarnings("unused")
					long lastTime = new Date().getTime(), currTime = new Date()
							.getTime(), lastdata = 0, currData = 0;
					while ((multiDownload.getPercntInt() < 100) && (bIndownload )) {
						try {
							Thread.sleep(200);
							currTime = new Date().getTime();
							currData = multiDownload.getFileDownloadTotal();

							if (currData != lastdata) {
								lastdata = currData;
								lastTime = currTime;
							}

							Message m = new Message();
							m.obj = multiDownload.getPercntInt() + "";
							m.what = MyHandler.SHOW_PROGRESSBAR;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m = new Message();
							// An interrupt posts what = -1, which handleMessage treats as default,
							// and the loop then keeps polling.
							m.what = -1;
							myHandler.sendMessage(m);
						}
					}
					Message m = new Message();

					// A download that reached 100 while still flagged sends NOTIFY_DATA with the
					// album name, which starts the next queued download. Otherwise, for example
					// after showAlbums cleared bIndownload, only the dialog is dismissed.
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

	/**
	 * Clears all per-listing state, then classifies each album. A file already on disk is added
	 * directly, a missing file with network access is downloaded or queued, and anything else is
	 * skipped. Exceptions are swallowed.
	 */
	private void showAlbums(String strURL) {
		try {
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;

			mDataURLList.clear();
			String cmpString = mRootDir + "/favorite/";
		
			// Local mode applies when the root URL contains mRootDir + "/favorite/"; the list's
			// first entry then becomes that folder instead of the web root.
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://www.wallpaper.example/wp_hdResource/");
			}

			mDataURLList.add(strWebImgRootURL);

			mAdapter.notifyDataSetChanged();
			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);

			if (mDataAlbum.size() == 0) {
				String msgTitle, msgString;
				msgTitle = getResources().getString(R.string.txt_wifi_none_title);

				
				msgString = getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);

			} else {
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();
				strRelativePath = getRelativePath(mDataURLList);
				int iTask = 0;
				// Caps the work at 51 albums; smaller lists use their full size.
				int iMax = 51;
				int iDataCount = 0;
				if (mDataAlbum.size() < iMax)
					iMax = mDataAlbum.size();

				for (int iIndex = 0; iIndex < iMax; iIndex++) {
					// 通过之前获取的文件集合，读取每个文件

					Album album = mDataAlbum.get(iIndex);
					if (album != null) {
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath;
						strLocalImgPath = (String) arrObjects[1];
						if (FileUtil.fileExist(strLocalImgPath)) {
							iDataCount++;
							if (bLocal) {
								// 本地的favorite 目录下的添加进来
								addAdapterDataLocal(strLocalImgPath);
							} else {
								addAdapterData(album.name);
							}
							continue;
						} else if (bLocal == false && bConn) {
							iDataCount++;
							// iTask values 0, 1 and 2 start three tasks, each after a 300 ms sleep
							// on the calling thread; later albums go to mDataAlbumProc and start
							// as earlier downloads finish.
							if (iTask <=2) {
								try {
									Thread.currentThread().sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								bIndownload = true;
								QueryImgTask qit = new QueryImgTask();
								qit.execute(arrObjects);
								iTask++;
							} else {
								mDataAlbumProc.add(album);
							}
						}
					}
				}
				myHandler.dismissMyDialog();
				// A zero count means no file was found locally and nothing could be downloaded, so
				// a toast reports that no data is available.
				if (iDataCount == 0) {
					String msgString;
					msgString = getResources().getString(R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(), msgString,
							Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Example in non-local mode: with mPath "/sdcard/W/favorite/", relative path "a/" and album
	 * "x.jpg", the save path is "/sdcard/W/favorite/a/x.jpg" and the download URL is root +
	 * "x.jpg". Local mode fills only index 1.
	 */
	private Object[] getObjectList(Album album) {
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
	 * Returns "" for lists of fewer than two entries. Otherwise it cuts the first entry's length
	 * off the last entry, for example "/f/" and "/f/a/" give "a/".
	 */
	private String getRelativePath(List<String> mURLList) {

		String strRelative = "";
		if (mURLList.size() <= 1)
			return strRelative;
		String strFirst, strLast;
		strFirst = mURLList.get(0);
		strLast = mURLList.get(mURLList.size() - 1);
		strRelative = strLast.substring(strFirst.length());
		return strRelative;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Chooses "/sdcard" when external storage reports MEDIA_MOUNTED and "/data" otherwise, under
	 * the same Constant.WPPARENT suffix.
	 */
	private void initData() {

		dialog = new ProgressDialog(this);
		boolean sdcardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在

		if (sdcardExist) {
			mPath = "/sdcard" + Constant.WPPARENT
					+ "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT+ "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Opens the image viewer with the class name recorded in onCreate and the tapped grid
			// position.
			public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
			
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				
				bundle.putString("className", currentClassName);
				bundle.putInt("index", arg2);
				
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				
				MyCollectionActivity.this.startActivity(intent);
				
			}
		});
	}

	/**
	 * Returns the first album in mDataAlbum whose name matches, or null if none does.
	 */
	public Album getAlbum(String strAlbumName) {

		for (int i = 0; i < mDataAlbum.size(); i++) {
			String strAlbumNameTmp = mDataAlbum.get(i).name;

			if (strAlbumNameTmp.equals(strAlbumName))
				return mDataAlbum.get(i);
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intentA = new Intent();
				setResult(Activity.RESULT_OK, intentA);
				finish();
				break;
			default:
				break;
			}
			break;
		}
	};

	private int getSize() {
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		return null;
	}

	/**
	 * Returns the image field of the first album with a matching name, or "" when none matches.
	 */
	private String GetImagePathByName(String strImgName) {
		for (int i = 0; i < mDataAlbum.size(); i++) {
			Album album = mDataAlbum.get(i);
			if (album.name.equals(strImgName))
				return album.image;
		}
		return "";
	}

	private void addAdapterData(String strImgName) {
		
	}

	private void addAdapterDataLocal(String strImgPath) {

	}

	/**
	 * Appends the "bookmark" extra to bookmark.xml in the favorite folder and returns whatever
	 * BookMarkUtil.add reports.
	 */
	public boolean setBookMark() {

		BookMarkUtil bUtil = new BookMarkUtil(mRootDir
				+ "/favorite/bookmark.xml", "bookmark");

		return bUtil.add(strBookMark);
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {

		new AlertDialog.Builder(this) // 创建对话框
				.setTitle(msgTitle)// 设置对话框标题
				.setMessage(msgString)// 设置显示的内容
				.setPositiveButton(
						(CharSequence) getResources().getString(
								R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface paramDialogInterface,
									int paramInt) {
								// Pressing OK closes the activity, because there is nothing to
								// show.
								finish();
							}
						}).show();
	}

	// handler 用以统一管理 Android 异步消息处理
	class MyHandler extends Handler {

		private static final String REMOTE_VERSION = "remote_version";

		private static final int DISMISS_PROGRESSBAR = 0x03;

		private static final int NOTIFY_DATA = 1;
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int SET_PAGEINFO = 5;

		private static final String INFO = "info";

		private static final int SHOW_DIALOG = 6;
		private static final int DISMISS_DIALOG = 7;

		private static final int SHOW_MSG = 8;

		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}

		private void dismissMyDialog() {
			sendEmptyMessage(DISMISS_DIALOG);
		}

		private void notifyDataSetChanged() {
			Message localMessage = new Message();
			localMessage.what = NOTIFY_DATA;
			sendMessage(localMessage);
		}

		/**
		 * Runs on the thread that created myHandler, the UI thread, so the dialog and the queue
		 * are touched only there.
		 */
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case NOTIFY_DATA: // 通知适配器更新

				if (dialog != null) {
					dialog.dismiss();
				}

				String strImgName = (String) paramMessage.obj;

				addAdapterData(strImgName);

				// Starts at most one queued download per completion, taking the head of the queue
				// first.
				if (mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Album album = mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}
				break;

			case SHOW_DIALOG: // 显示loading
				if (dialog != null) {
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;

			case DISMISS_DIALOG: // 关闭loading
				if (dialog != null) {
					dialog.dismiss();
				}
				break;

			case SHOW_MSG:
				paramMessage.getData();
				break;

			default:
				break;
			}
			super.handleMessage(paramMessage);
		}

	}

	/**
	 * 第二次回到前台时关闭本页面
	 */
	public void onResume() {
		// onResume also runs right after onCreate, so the first call only sets the flag.
		if (bResume) {
			finish();

		} else {
			bResume = true;
		}

		super.onResume();
	}

	/**
	 * Set in onCreate and read by the grid click listener.
	 */
	String currentClassName;

}
