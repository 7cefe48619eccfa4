/*
 * Shows one album's images in a grid, keeps a record of them in the shared AlbumCollection, and
 * downloads missing images. onCreate reads the "url" and "bookmark" extras and fetches the album
 * list through Protocals. It records each image under a class name taken from the URL, saves the
 * collection, and binds an ImageAdapter built from each image's save path and download URL.
 * showAlbums splits albums into files already on disk and files to fetch, starting at most three
 * QueryImgTask downloads and queueing the rest. MyHandler starts the next queued download as each
 * one finishes, and the bIndownload flag lets running downloads be stopped.
 */
package com.alleRix.porscheCar;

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

/**
 * 收藏
 * 
 */
public class MyCollectionActivity extends BaseImgActivity
{
	/**
	 * Shared with each download's monitor thread: while false, monitor loops exit and send
	 * DISMISS_DIALOG instead of the completion message.
	 */
	private boolean bIndownload = false;
	
	private List<Album> mNewDataAlbum = new ArrayList();
	private final List<String> mDataAlbumName = new ArrayList();
	private List<Album> mDataAlbum = new ArrayList();
	/**
	 * Albums waiting for a download slot; MyHandler takes them from the front, one per finished
	 * download.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList();
	/**
	 * Holds two entries: the root (local favorite folder or web root) first, then the current URL;
	 * getRelativePath turns them into the sub-path.
	 */
	private final List<String> mDataURLList = new ArrayList();
	private GridView mGridView;
	private MyAdapter mAdapter;
	private ProgressDialog dialog; // 加载数据动画
	private String strRelativePath = "";
	private String strWebImgRootURL = "";

	private String mRootDir;
	/**
	 * Static, so every instance shares the favorite folder path set by the last initData call.
	 */
	private static String mPath;
	/**
	 * Becomes true on the first onResume; every later resume finishes the activity.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.fullScreen();
		setContentView(R.layout.my_collection);
		initData();
		initView();
		Intent intent = getIntent();
		Bundle extras;
		extras = intent.getExtras();
		// getIntent().getExtras() must be non-null here, so callers have to pass the "url" and
		// "bookmark" extras.
		this.strWebImgRootURL = extras.getString("url");
		this.strBookMark = extras.getString("bookmark");
		mNewDataAlbum = Protocals.getInstance().getCategories(
				this.strWebImgRootURL, false);
		// The class name is the URL with the fixed web prefix removed; it keys this album in
		// AlbumCollection and is passed on when a grid item is clicked.
		String className = this.strWebImgRootURL
				.replaceAll("http://www.wallpapers.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		for (int i = 0; i < this.mNewDataAlbum.size(); i++) {
			Album album = this.mNewDataAlbum.get(i);
			String url = this.strWebImgRootURL
					+ className
					+ album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// Each image is identified by the MD5 of root URL + class name + image name, so the
			// same image in the same class always gets the same key.
			imageObj.imageMd5=MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		albumColl.addAlbumImageObject(aiObj);
		// Saved before the adapter is built, so the collection is stored even if later steps fail.
		AlbumCollection.SaveShareAlbumCollection();
		
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		for (int j = 0; j < aiObj.imageList.size(); j++) {
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		mImageAdapter = new ImageAdapter(MyCollectionActivity.this,
				mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);
	}

	/**
	 * Clears all per-load state first, so a second call does not mix old albums, queue entries or
	 * URL entries with new ones.
	 */
	private void showAlbums(String strURL)
	{
		try {
			this.mDataAlbum.clear();
			this.mDataAlbumName.clear();
			this.mDataAlbumProc.clear();
			this.bIndownload = false;
			this.mDataURLList.clear();
			String cmpString = this.mRootDir + "/favorite/";
			// Local mode is chosen when the URL contains "<root>/favorite/"; in that mode nothing
			// is downloaded and only existing files are shown.
			if (this.strWebImgRootURL.indexOf(cmpString) > (-1)) {
				this.bLocal = true;
				this.mDataURLList.add(this.mRootDir + "/favorite/");
			} else {
				this.mDataURLList
						.add("http://www.wallpapers.example/wp_hdResource/");
			}
			this.mDataURLList.add(this.strWebImgRootURL);
			this.mAdapter.notifyDataSetChanged();
			this.mDataAlbum = Protocals.getInstance().getCategories(strURL,
					false);
			// An empty category list shows a dialog whose OK button closes the activity.
			if (this.mDataAlbum.size() == 0) {
				String msgTitle = getResources().getString(
						R.string.txt_wifi_none_title);
				String msgString = getResources().getString(
						R.string.txt_no_wifi_data);
				this.showInfoNoWifi(msgTitle, msgString);
			} else {
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				this.myHandler.showMyDialog();
				strRelativePath = getRelativePath(this.mDataURLList);
				int iTask = 0;
				// Only the first 51 albums are considered (indexes 0 to 50), or fewer if the list
				// is shorter.
				int iMax = 51;
				int iDataCount = 0;
				if (this.mDataAlbum.size() < iMax) {
					iMax = this.mDataAlbum.size();
				}
				for (int iIndex = 0; iIndex < iMax; iIndex++) {
					Album album = (Album) this.mDataAlbum.get(iIndex);
					if (album != null) {
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];
						if (FileUtil.fileExist(strLocalImgPath)) {
							iDataCount++;
							if (this.bLocal) {
								addAdapterDataLocal(strLocalImgPath);
							} else {
								addAdapterData(album.name);
							}
						} else if ((!this.bLocal) && (bConn)) {
							iDataCount++;
							// at most three downloads start right away, the rest are queued
							if (iTask <= 2) {

								try {
									Thread.currentThread();
									// Waits 300 ms before each of the first three task starts, on
									// the calling thread.
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								this.bIndownload = true;
								QueryImgTask qit = new QueryImgTask();
								qit.execute(arrObjects);
								iTask++;
							} else {
								this.mDataAlbumProc.add(album);
							}
						}
					}
				}
				this.myHandler.dismissMyDialog();
				// iDataCount counts images found on disk plus images started or queued for
				// download; zero means nothing can be shown.
				if (iDataCount == 0) {
					String msgString = getResources().getString(
							R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(),
							msgString, Toast.LENGTH_LONG);
					// 让toast显示出来
					toast.show();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the argument array for QueryImgTask: [0] download URL, [1] local file path, [2]
	 * thread count as a string, [3] album name. In local mode only [1] is filled in, and no task
	 * is started with it.
	 */
	private Object[] getObjectList(Album album)
	{
		Object[] arrObjects = new Object[4];
		if (this.bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = this.mRootDir + "/favorite" + this.strRelativePath
					+ album.name;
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

	/**
	 * Drops from the last entry as many leading characters as the first entry has. For example,
	 * first "root/" and last "root/cars/" give "cars/". A list with one or no entries gives "".
	 */
	private String getRelativePath(List<String> mURLList)
	{
		String s = "";
		if (mURLList.size() <= 1) {
			s = "";
		} else {
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			s = strLast.substring(strFirst.length());
		}
		return s;
	}

	private void initData()
	{
		// Uses external storage when it is mounted, and otherwise a path under /data; mPath is the
		// favorite folder inside mRootDir.
		dialog = new ProgressDialog(this);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	private void initView()
	{
		mGridView = (GridView) this.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) { 
				// Opens the viewer on the tapped position within this album's class.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
	}

	private int getSize()
	{
		return 0;
	}

	private Bitmap getElement(int iIndex)
	{
		return null;
	}

	/**
	 * Linear search that returns the first album with an equal name, or null when none matches.
	 */
	public Album getAlbum(String strAlbumName)
	{
		Album album;
		for (int i = 0; i < this.mDataAlbum.size(); i++) {
			String strAlbumNameTmp = ((Album) this.mDataAlbum.get(i)).name;
			if (!strAlbumNameTmp.equals(strAlbumName))
				continue;
			album = (Album) this.mDataAlbum.get(i);
			return album;
		}
		album = null;
		return album;
	}

	// 监听back 键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled: it passes RESULT_OK on to this activity's
		// caller and closes it.
		switch (requestCode) {
		case 0: {
			switch (resultCode) {
			case Activity.RESULT_OK: {
				Intent i = new Intent();
				setResult(Activity.RESULT_OK, i);
				finish();
				break;
			}

			default: {
				break;
			}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Runs on the thread that created it, which is the activity's main thread because the field is
	 * set during construction. Download threads use it to reach the dialog and the adapter.
	 */
	class MyHandler extends Handler
	{
		private static final int NOTIFY_DATA = 1;
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DIALOG = 6;
		private static final int DISMISS_DIALOG = 7;
		private static final int SHOW_MSG = 8;
		private static final String REMOTE_VERSION = "remote_version";
		private static final String INFO = "info";

		MyHandler()
		{
		}

		public void handleMessage(Message paramMessage)
		{
			// Handles only codes 1, 6, 7 and 8; other codes, such as the percent updates (2) and
			// the interrupt signal (-1) from download threads, go straight to super.
			switch (paramMessage.what) {
			case SHOW_MSG:
				paramMessage.getData();
				break;
			case DISMISS_DIALOG:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case SHOW_DIALOG:
				if (dialog != null) {
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			case NOTIFY_DATA:
				if (dialog != null) {
					dialog.dismiss();
				}
				// obj holds the finished image's album name, set by the monitor thread.
				String strImgName = (String) paramMessage.obj;
				addAdapterData(strImgName);
				// start the next queued download
				if (mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Album album = mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}
				break;
			}
			super.handleMessage(paramMessage);
		}

		private void dismissMyDialog()
		{
			sendEmptyMessage(DISMISS_DIALOG);
		}

		private void showMyDialog()
		{
			sendEmptyMessage(SHOW_DIALOG);
		}

		private void notifyDataSetChanged()
		{
			Message localMessage = new Message();
			localMessage.what = NOTIFY_DATA;
			this.sendMessage(localMessage);
		}
	}

	private final MyHandler myHandler = new MyHandler();

	class QueryImgTask extends AsyncTask
	{
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		protected void onPostExecute(String strtxt)
		{
			myHandler.sendEmptyMessage(1);
		}

		protected void onProgressUpdate(int iPercent)
		{
			Message m = new Message();
			// Code 6 is SHOW_DIALOG in MyHandler, so this message shows the loading dialog.
			m.what = 6;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);

		}

		@Override
		protected Object doInBackground(Object[] arrParams)
		{
			boolean bRet = true;

			String bookFolderTMP = mRootDir + "/Tmp/";
			// Integer.parseInt throws on the empty strings of a local-mode array; only web-mode
			// arrays carry "1" here.
			int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println(((String) arrParams[0]));
			System.out.println(((String) arrParams[1]));
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(
					startThread, ((String) arrParams[0]),
					((String) arrParams[1]), bookFolderTMP);

			// The download runs on its own; the AsyncTask returns at once while a separate thread
			// follows its progress.
			multiDownload.start();
			Thread tdDownload = new Thread(new Runnable() {

				public void run()
				{
					long currtime = new Date().getTime();
					long lastdata = 0;
					long currData = 0;
					// Polls every 200 ms until the download reaches 100 percent or bIndownload is
					// cleared, posting the percent each time as message 2.
					while (multiDownload.getPercntInt() < 100
							&& bIndownload) {
						try {
							Thread.sleep(200);
							currtime = new Date().getTime();
							currData = multiDownload.getFileDownloadTotal();
							if (currData != lastdata) {
								lastdata = currData;
							} 
							// send percent info
							Message m = new Message();
							m.obj = "" + multiDownload.getPercntInt();
							m.what = 2;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m = new Message();
							m.what = -1;
							myHandler.sendMessage(m);
						}
					}
					
					Message m = new Message();
					// Completion message 1 with the album name is sent only if the download
					// finished while bIndownload was still set; otherwise message 7 dismisses the
					// dialog.
					if (multiDownload.getPercntInt() == 100 && bIndownload) {
						m.obj = strAlbumImage;
						m.what = 1;
						
					} else {
						m.what = 7;
					}
					myHandler.sendMessage(m);
				}

			});
			tdDownload.start();

			return bRet;
		}
	}

	class MyAdapter extends BaseAdapter
	{

		public MyAdapter()
		{
		}

		@Override
		public int getCount()
		{
			return getSize();
		}

		@Override
		public Object getItem(int iIndex)
		{
			return getElement(iIndex);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates a cell only when no recycled view is given, and caches its ImageView in the
			// tag so later calls skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = (View) LayoutInflater
						.from(MyCollectionActivity.this).inflate(
								R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView) convertView
						.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bitmap bitmap = getElement(position);
			holder.iv_img_cat.setImageBitmap(bitmap);
			return convertView;
		}
	}
	/** 内部类，提高程序的运行效率 */
	public final class ViewHolder {
        public ImageView iv_img_cat;
    }

	class AlbumInfo
	{
		int tag = -1;
		Album mAlbum;
		Bitmap mThumbnail;
	}

	private ImageAdapter mImageAdapter;
	String currentClassName;
	private void addAdapterData(String strImgName)
	{
	}
	
	/**
	 * Returns the image field of the first album with this name, or "" when none matches.
	 */
	private String GetImagePathByName(String strImgName)
	{
		for (int i = 0; i < this.mDataAlbum.size(); i++) {
			Album album = this.mDataAlbum.get(i);
			if (album.name.equals(strImgName)) {
				return album.image;
			}
		}
		return "";
	}
	
	private void addAdapterDataLocal(String strImgPath)
	{
	}

	public boolean setBookMark()
	{
		// Stores strBookMark through BookMarkUtil in "<root>/favorite/bookmark.xml" and returns
		// the result of add.
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir
				+ "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(this.strBookMark);
	}

	/**
	 * Blocks further use of the screen: the only button closes the activity.
	 */
	public void showInfoNoWifi(String msgTitle, String msgString)
	{
		new AlertDialog.Builder(this)// this或上下文物件
				.setTitle(msgTitle)// 警示視窗標題
				.setMessage(msgString)// 警示視窗資訊
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which)
							{ // 確定button要做的事
								finish();
							}
						}).show();
	}

	@Override
	public void onResume()
	{
		// On the first resume only the flag is set; on any later resume, such as returning from
		// the viewer, the activity closes.
		if (bResume) {
			this.finish();
		} else {
			this.bResume = true;
		}
		super.onResume();
	}
}
