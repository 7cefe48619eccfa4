/*
 * Shows one category's images in a grid. onCreate reads the category URL from the intent and
 * fetches its album list. It records each album as an image entry (name, category, MD5 of its URL)
 * in the shared AlbumCollection and saves the collection. It then gives parallel save-path and
 * download-URL arrays to an ImageAdapter, and tapping a cell opens NewImgHomeActivity with the
 * category and the position. showAlbums is a second path: it reuses local copies and starts at
 * most three QueryImgTask downloads, queueing the rest in mDataAlbumProc, and MyHandler starts one
 * queued album each time a download reports completion.
 */
package com.alleRix.motorace;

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

	private ProgressDialog dialog;
	private GridView mGridView;
	private MyAdapter mAdapter;

	private ImageAdapter mImageAdapter;

	/**
	 * Set true when showAlbums starts a download and reset there. Each monitor thread in
	 * QueryImgTask keeps polling only while it is true.
	 */
	private boolean bIndownload = false;
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();

	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums still waiting for a download slot. MyHandler removes them from the front, one per
	 * finished download.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Holds the base path first and the current URL last; getRelativePath subtracts the first from
	 * the last.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();

	private String strRelativePath = "";
	private static String mPath; // Download Rootpath
	private String mRootDir;
	private String strWebImgRootURL = "";

	/**
	 * Stays false until the first onResume; onResume finishes the activity on any later resume.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	String currentClassName;

	private final MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);

		initData();
		initView();
		Intent intent = this.getIntent();

		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras; without them getExtras returns null and these
		// reads throw.
		strWebImgRootURL = bundle.getString("url");
		strBookMark = bundle.getString("bookmark");
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL,
				false);

		// 获取当前类名
		String className = strWebImgRootURL.replaceAll(AlbumCollection.networkBaseUrl, "");

		// className above is the request URL with every match of networkBaseUrl removed;
		// replaceAll treats that base as a regular expression, not as literal text.
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();

		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;

		// 读取albums
		for (int i = 0; i < mNewDataAlbum.size(); i++) {
			Protocals.Album album = mNewDataAlbum.get(i);
			// Example: root "R", className "C" and album "a.jpg" give "RCa.jpg", whose MD5 becomes
			// the entry's imageMd5.
			String url = strWebImgRootURL + className + album.name;

			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			imageObj.imageMd5 = MD5Util.getStringMd5(url);

			aiObj.imageList.add(imageObj);
		}

		// The collection is saved only after this category's entry has been added, so the stored
		// copy includes it.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();

		// The arrays are parallel: index j holds the save path and URL of the same image. The grid
		// position equals j, and onItemClick passes that position as "index".
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		for (int j = 0; j < aiObj.imageList.size(); j++) {
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}

		mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);

	}

	private void showAlbums(String strURL) {
		try {

			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			this.bIndownload = false;
			mDataURLList.clear();

			// If the root URL contains the local favorite directory, the screen runs in local
			// mode: it shows only files already on disk and downloads nothing.
			String cmpString = this.mRootDir + "/favorite/";

			if (this.strWebImgRootURL.indexOf(cmpString) > -1) {
				this.bLocal = true;
				mDataURLList.add(this.mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://www.resources.example/wp_hdResource/");
			}

			mDataURLList.add(this.strWebImgRootURL);

			this.mAdapter.notifyDataSetChanged();

			// 获取页面数据
			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			// An empty album list shows a dialog whose OK button finishes the activity.
			if (mDataAlbum.size() == 0) {
				String msgTitle = getResources().getString(
						R.string.txt_wifi_none_title);
				String msgString = getResources().getString(
						R.string.txt_no_wifi_data);
				this.showInfoNoWifi(msgTitle, msgString);
			} else {
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				this.myHandler.showMyDialog();
				// Example: first "/x/favorite/" and last "/x/favorite/cars/" give "cars/", which
				// getObjectList puts between the base path and the album name.
				strRelativePath = this.getRelativePath(mDataURLList);

				// 开启N个线程，下载相关
				int iTask = 0;
				int iIndex = 0;
				// Only the first 51 albums are scanned; with 10 albums iMax drops to 10.
				int iMax = 51;
				int iDataCount = 0;
				if (mDataAlbum.size() < iMax) {
					iMax = mDataAlbum.size();
				}

				// The do-while body runs at least once, which is valid here because this branch
				// has at least one album.
				do {
					Protocals.Album album = mDataAlbum.get(iIndex);
					if (album != null) {
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];
						// 查询本地，如果有则取本地，否则取数据
						if (FileUtil.fileExist(strLocalImgPath)) {
							// Counts albums either shown from disk or scheduled for download; a
							// count of zero ends in the "no data" toast below.
							iDataCount++;
							if (this.bLocal) {
								this.addAdapterDataLocal(strLocalImgPath);
							} else {
								this.addAdapterData(album.name);
							}
						} else {
							if (!this.bLocal && bConn) {
								iDataCount++;
								// iTask takes the values 0, 1 and 2 here, so at most three
								// downloads start from this loop. Later albums are queued for
								// MyHandler.
								if (iTask <= 2) {
									try {
										// Pauses the calling thread 300 ms before each download
										// starts, which spaces the start times apart.
										Thread.currentThread();
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									this.bIndownload = true;
									QueryImgTask qit = new QueryImgTask();
									qit.execute(arrObjects);
									iTask++;
								} else {
									mDataAlbumProc.add(album);
								}
							}
						}
					}
					iIndex++;
				} while (iIndex < iMax);
				// 关闭等待框
				this.myHandler.dismissMyDialog();
				if (iDataCount == 0) {
					String msgString = getResources().getString(
							R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(),
							msgString, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * doInBackground starts the download and a monitor thread, then returns at once. Completion
	 * and progress reach MyHandler from that monitor thread.
	 */
	class QueryImgTask extends AsyncTask {
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String strtxt) {
			// 下载成功并更新adapter
			myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
		}

		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = MyHandler.SHOW_DIALOG;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0L);
		}

		/**
		 * The parameter layout comes from getObjectList: [0] remote URL, [1] local file path, [2]
		 * thread count as text, [3] album name.
		 */
		protected Object doInBackground(Object[] arrParams) {
			// 开始下载
			final String bookFolderTMP = mRootDir + "/Tmp/";

			// In remote mode getObjectList puts "1" here. Local mode puts "" here, but showAlbums
			// never starts a task in local mode.
			int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println(arrParams[0]);
			System.out.println(arrParams[1]);
			System.out.println(bookFolderTMP);

			final String strAlbumImage = (String) arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(
					startThread, (String) arrParams[0], (String) arrParams[1],
					bookFolderTMP);

			multiDownload.start();
			// Polls every 200 ms and posts the percentage as SHOW_PROGRESSBAR, which handleMessage
			// passes to its default case. The loop ends at 100% or once bIndownload is false.
			Thread tdDownload = new Thread(new Runnable() {
				public void run() {
					Date dbefore = new Date(); // Initial date object
					long datebefore = dbefore.getTime(); // Get time in
															// milliseconds
					long lastdata = 0;
					while ((multiDownload.getPercntInt() < 100)
							&& (bIndownload)) {
						try {
							Thread.sleep(200);
							Date dnow = new Date(); // Initial date object
							long datenow = dnow.getTime(); // Get time in
															// milliseconds
							long currData = multiDownload
									.getFileDownloadTotal();
							if (currData != lastdata) {
								lastdata = currData;
							}
							// 每200ms刷新一次进度
							Message m = new Message();
							m.obj = "" + multiDownload.getPercntInt();
							m.what = MyHandler.SHOW_PROGRESSBAR;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							// The what value -1 matches no case in handleMessage, and the loop
							// continues after posting it.
							Message m1 = new Message();
							m1.what = -1;
							myHandler.sendMessage(m1);
						}
					}
					Message m = new Message();
					// Only a completed download that was not stopped posts NOTIFY_DATA with the
					// album name, which lets the handler start the next queued album. Otherwise
					// the progress dialog is closed and the queue is left as it is.
					if ((multiDownload.getPercntInt() == 100) && (bIndownload)) {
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
	 * Example in remote mode: root "R", relative "cars/", album "a.jpg" gives the URL "Ra.jpg" and
	 * the path mPath + "cars/a.jpg".
	 */
	private Object[] getObjectList(Protocals.Album album) {
		Object[] arrObjects = new Object[4];
		if (this.bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = this.mRootDir + "/favorite"
					+ this.strRelativePath + album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = this.strWebImgRootURL + album.name;
			arrObjects[1] = this.mPath + this.strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		return arrObjects;
	}

	// 根据URLList获取相对路径
	private String getRelativePath(List<String> mURLList) {
		// Returns the part of the last entry past the first entry's length, or "" for zero or one
		// entries. The last entry must be at least as long as the first, or substring throws.
		String s;
		if (mURLList.size() <= 1) {
			s = "";
		} else {
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			s = strLast.substring(strFirst.length());
		}
		return s;
	}

	// 初始化数据
	private void initData() {
		// Files go under "/sdcard" plus Constant.WPPARENT when external storage is mounted, and
		// under "/data" plus the same suffix otherwise. mPath adds "/favorite/" to that root.
		this.dialog = new ProgressDialog(this);
		// 根据SD卡是否存在，设置文件的存放路径
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			this.mPath = "/sdcard"
					+ Constant.WPPARENT + "/favorite/";// Download时候使用的下载地址
			this.mRootDir = "/sdcard"
					+ Constant.WPPARENT;
		} else {
			this.mPath = "/data" + Constant.WPPARENT
					+ "/favorite/";
			this.mRootDir = "/data"
					+ Constant.WPPARENT;
		}

	}

	// 初始化视图
	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				MyCollectionActivity.this.startActivity(intent);

			}
		});

	}

	/**
	 * Linear search by name; returns the first match, or null if no album has that name.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
		Protocals.Album album = null;
		for (int i = 0; i < mDataAlbum.size(); i++) {
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if (strAlbumNameTmp.equals(strAlbumName)) {
				album = mDataAlbum.get(i);
				break;
			}
		}
		return album;
	}

	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * Both branches defer to the default handling, so Back behaves as usual.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent i;
		// Only request code 0 returning RESULT_OK is acted on: that result is passed on to this
		// activity's own caller and this screen finishes. Any other pair leaves the screen open.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				i = new Intent();
				setResult(RESULT_OK, i);
				finish();
				break;
			}
		}
	}

	private int getSize() {
		int i = 0;
		return i;
	}

	// 获取GridView项的Bitmap
	private Bitmap getElement(int iIndex) {
		Bitmap bitmap = null;

		return bitmap;
	}

	// 根据图片名称获取图片路径
	private String GetImagePathByName(String strImgName) {
		String strPath = "";
		for (int i = 0; i < this.mDataAlbum.size(); i++) {
			Protocals.Album album = this.mDataAlbum.get(i);
			if (album.name.equals(strImgName)) {
				strPath = album.image;
				break;
			}
		}
		return strPath;
	}

	private void addAdapterData(String strImgName) {
	}

	private void addAdapterDataLocal(String strImgPath) {
	}

	/**
	 * Adds strBookMark to bookmark.xml under the favorite directory and returns BookMarkUtil's
	 * result.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(this.mRootDir
				+ "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(this.strBookMark);
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {
		new AlertDialog.Builder(this)
				.setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
	}

	/**
	 * The first call follows onCreate and only sets the flag. Any later resume, such as coming
	 * back from NewImgHomeActivity, closes this screen.
	 */
	public void onResume() {
		if (this.bResume) {
			finish();
		} else {
			this.bResume = true;
		}
		super.onResume();
	}

	/**
	 * Gets its count from getSize and its bitmaps from getElement. Each row view keeps its
	 * ImageView in a ViewHolder tag so recycled rows skip findViewById.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		public int getCount() {
			return getSize();
		}

		@Override
		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}

		@Override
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

			Bitmap bitmap = MyCollectionActivity.this.getElement(position);
			holder.iv_img_cat.setImageBitmap(bitmap);

			return convertView;
		}

	}

	class AlbumInfo {
		Protocals.Album mAlbum;
		Bitmap mThumbnail;
		int tag = -1;
	}

	/**
	 * Created as a field of the activity, so it runs on the thread that built the activity.
	 * Background threads post here, and the dialog and the download queue are then used on that
	 * thread.
	 */
	class MyHandler extends Handler {
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int NOTIFY_DATA = 1;
		private static final int DISMISS_DIALOG = 7;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DIALOG = 6;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int SHOW_MSG = 8;
		private static final String INFO = "info";
		private static final String REMOTE_VERSION = "remote_version";

		private void dismissMyDialog() {
			sendEmptyMessage(DISMISS_DIALOG);
		}

		private void notifyDataSetChanged() {
			Message localMessage = new Message();
			localMessage.what = NOTIFY_DATA;
			sendMessage(localMessage);
		}

		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}

		@Override
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			// Closes the dialog, adds the finished image and starts the first queued album.
			// Example: five missing albums start three tasks and queue two, and the first two
			// completions each start one of those two.
			case NOTIFY_DATA: {
				if (dialog != null) {
					dialog.dismiss();
				}
				// 更新adapter内容
				String strImgName = (String) paramMessage.obj;
				addAdapterData(strImgName);
				if (mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album = mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}
				break;
			}
			case SHOW_DIALOG: {
				if (dialog != null) {
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			}
			case DISMISS_DIALOG: {
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
			case SHOW_MSG: {
				paramMessage.getData();
				break;
			}
			default:
				break;
			}
			// The base Handler is called after the switch for every message, handled or not.
			super.handleMessage(paramMessage);
		}
	}
}
