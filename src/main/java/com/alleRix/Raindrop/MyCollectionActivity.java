/*
 * Shows one image category in a grid. onCreate takes a root URL and a bookmark from the launching
 * Intent and asks Protocals for that category's albums. It records each album as an ImageObject in
 * the shared AlbumCollection, saves the collection, and hands the save paths and download URLs to
 * an ImageAdapter. A separate loading path, showAlbums, shows files already on disk and starts
 * QueryImgTask downloads for missing ones. Each completed download posts NOTIFY_DATA to MyHandler,
 * which starts the next queued album, so only a few downloads run at once. MyHandler also carries
 * the UI-thread work of showing and dismissing the progress dialog.
 */
package com.alleRix.Raindrop;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alleRix.util.AlbumCollection;
import com.alleRix.util.AlbumCollection.ImageObject;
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

	/**
	 * The root URL with the fixed site prefix removed; it is passed to the image viewer as
	 * "className" when a cell is tapped.
	 */
	String currentClassName;
	private GridView mGridView;
	private MyAdapter mAdapter;
	/**
	 * Set true when showAlbums launches a download; each download's watcher thread polls it and
	 * stops early once it is false.
	 */
	private boolean bIndownload = false;
	private List<Album> mNewDataAlbum = new ArrayList<Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Album> mDataAlbum = new ArrayList<Album>();// 数据源
	/**
	 * Missing albums beyond the first three are held here; each NOTIFY_DATA takes one from the
	 * front and starts it.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList<Album>();// 等待队列
	/**
	 * The first entry is the base location and the last is the current URL; getRelativePath takes
	 * the difference between them.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();// 网址列表
	private String mRootDir;
	/**
	 * Static, so it is shared by every instance; initData sets it.
	 */
	private static String mPath;
	private ProgressDialog dialog;
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * onResume uses this flag so that the first resume passes and any later one finishes the
	 * activity.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	private final MyHandler myHandler = new MyHandler();
	private ImageAdapter mImageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.fullScreen();
		this.setContentView(R.layout.my_collection);
		initData();
		initView();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		strWebImgRootURL = bundle.getString("url");
		strBookMark = bundle.getString("bookmark");

		mNewDataAlbum = Protocals.getInstance().getCategories( this.strWebImgRootURL,false);
		// Strips the fixed site prefix, so a root URL made of that prefix followed by "nature/"
		// gives the class name "nature/".
		String className = this.strWebImgRootURL.replaceAll("http://www.imagestore.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		com.alleRix.util.AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		this.currentClassName = className;

		for (int i = 0; i < mNewDataAlbum.size(); i++) {
			Album album = mNewDataAlbum.get(i);
			String url = this.strWebImgRootURL + className + album.name;
			ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The MD5 of the full image URL is stored with each entry as imageMd5.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();


		// These are parallel arrays: index i of both refers to aiObj.imageList[i], and that index
		// is also the grid position sent to the viewer on a tap.
		String[] savePaths = new String[aiObj.imageList.size()];
		
		String[] downPaths = new String[aiObj.imageList.size()];

		for (int i = 0; i < aiObj.imageList.size(); i++) {
			ImageObject im = aiObj.imageList.get(i);
			savePaths[i] = im.getSavePath();
			downPaths[i] = im.getUrl();
		}
		// 为GridView设置Adapter
		mImageAdapter = new ImageAdapter(this, mGridView, savePaths,downPaths);
		mGridView.setAdapter(mImageAdapter);
	}

	// Loads up to 51 albums: existing local files are shown directly, the
	// first three missing ones are downloaded at once, the rest are queued.
	private void showAlbums(String strURL) {
		try {
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
			mDataURLList.clear();

			// A root URL under the local favorite folder switches to local mode, in which files
			// are only read from disk and nothing is downloaded.
			String cmpString = mRootDir + "/favorite/";
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://www.imagestore.example/wp_hdResource/");
			}
			// The list now holds the base and then the current URL, which getRelativePath below
			// turns into the subfolder path used for save locations.
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();

			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			// An empty album list is treated as no network data; the dialog's OK button finishes
			// the activity.
			if (mDataAlbum.size() == 0) {
				String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
				String msgString = getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
			} else {
				// Connectivity is checked once, before the loop, and is not rechecked for later
				// albums.
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();
				strRelativePath = getRelativePath(mDataURLList);

				int iTask = 0;
				int iMax = 51;
				int iDataCount = 0;
				if (mDataAlbum.size() < iMax) {
					iMax = mDataAlbum.size();
				}
				for (int iIndex = 0; iIndex < iMax; iIndex++) {
					Album album = mDataAlbum.get(iIndex);
					if (album != null) {
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];
						if (FileUtil.fileExist(strLocalImgPath)) {
							iDataCount++;
							if (bLocal) {
								addAdapterDataLocal(strLocalImgPath);
							} else {
								addAdapterData(album.name);
							}
						} else if (!bLocal && bConn) {
							iDataCount++;
							// iTask counts downloads started here; the values 0, 1 and 2 pass, so
							// three start at once, with a 300 ms pause before each start.
							if (iTask <= 2) {
								try {
									Thread.sleep(300);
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

				// iDataCount counts albums that were shown from disk or started or queued for
				// download, so zero means nothing can appear.
				if (iDataCount == 0) {
					String msgString = getResources().getString(R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} catch (Exception e) {
		}
	}

	class AlbumInfo {
		Album mAlbum;
		Bitmap mThumbnail;
		int tag = -1;

		public AlbumInfo() {
		}
	}

	class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return getSize();
		}

		@Override
		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int iIndex, View convertView, ViewGroup parent) {

			// Rows are recycled: a row is inflated only when convertView is null, and its
			// ImageView is cached in the view's tag so later calls skip findViewById.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this)
						.inflate(R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView) convertView
						.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			}

			else {
				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap bitmap = getElement(iIndex);
			holder.iv_img_cat.setImageBitmap(bitmap);
			return convertView;
		}
	}

	private int getSize() {
		return 0;
	}
	private Bitmap getElement(int iIndex) {
		return null;
	}

	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * Linear scan by exact name; returns the first matching album's image, or an empty string when
	 * no album matches.
	 */
	private String GetImagePathByName(String strImgName) {
		for (int i = 0; i < mDataAlbum.size(); i++) {
			Album album = mDataAlbum.get(i);
			if (album.name.equals(strImgName)) {

				return album.image;
			}
		}
		return "";
	}

	private void addAdapterDataLocal(String strImgPath) {
	}

	private void addAdapterData(String strImgName) {
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only the class name and the tapped position are sent, and the position matches
				// the array index given to ImageAdapter in onCreate.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this,
						NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Builds the argument array that QueryImgTask.doInBackground reads: [0] download URL, [1]
	 * local save path, [2] thread count as a string, [3] album name reported back on completion.
	 * In local mode only [1] is filled, and showAlbums starts no downloads in that mode.
	 */
	private Object[] getObjectList(Album album) {
		Object objects[] = new Object[4];
		
		if (bLocal) {
			objects[0] = "";
			objects[1] = mRootDir + "/favorite" + this.strRelativePath + album.name;
			objects[2] = "";
			objects[3] = "";
		} else {
			objects[0] = this.strWebImgRootURL + album.name;
			objects[1] = mPath + this.strRelativePath + album.name;
			objects[2] = String.valueOf(1);
			objects[3] = album.name;
		}
		
		return objects;
	}

	private void initData() {

		// The dialog is created here, before MyHandler can receive any message that shows it.
		dialog = new ProgressDialog(this);

		// Uses external storage when it is mounted and a /data path otherwise; both keep favorites
		// under "/favorite/" inside the Constant.WPPARENT folder.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	/**
	 * Returns the last entry with the first entry's length cut from its front, so ".../favorite/"
	 * and ".../favorite/cats/" give "cats/". This assumes the last entry starts with the first.
	 * With one entry or none it returns an empty string.
	 */
	private String getRelativePath(List<String> mURLList) {

		if (mURLList.size() <= 1) {
			return "";

		} else {
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			String strRelative = strLast.substring(strFirst.length());

			return strRelative;
		}
	}

	/**
	 * Returns the first album whose name equals the argument exactly, or null when none does.
	 */
	public Album getAlbum(String strAlbumName) {
		for (int i = 0; i < mDataAlbum.size(); i++) {
			String strAlbumNameTmp = mDataAlbum.get(i).name;

			if (strAlbumNameTmp.equals(strAlbumName)) {

				return mDataAlbum.get(i);
			}
		}
		return null;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);

		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A RESULT_OK for request code 0 is passed on to this activity's caller and closes this
		// screen; any other result is ignored.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intent = new Intent();

				setResult(Activity.RESULT_OK, intent);

				finish();

				break;

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Adds the bookmark string from the launching Intent to bookmark.xml in the favorite folder
	 * and returns BookMarkUtil.add's result.
	 */
	public boolean setBookMark() {

		BookMarkUtil bUtil = new BookMarkUtil(mRootDir
				+ "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(strBookMark);
	}

	// This handle is for operating UI
	class MyHandler extends Handler {

		private static final String INFO = "info";
		private static final String REMOTE_VERSION = "remote_version";

		/**
		 * Codes other than NOTIFY_DATA, SHOW_DIALOG and DISMISS_DIALOG have no case below and
		 * reach only the base handleMessage.
		 */
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int NOTIFY_DATA = 1;

		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DIALOG = 6;
		private static final int DISMISS_DIALOG = 7;
		private static final int SHOW_MSG = 8;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case NOTIFY_DATA:
				if (dialog != null)
					dialog.dismiss();

				String imgName = (String) msg.obj;
				addAdapterData(imgName);

				// 取等待队列中的一副图片进行下载
				if (mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Album album1 = mDataAlbumProc.get(0);
					Object[] objects = getObjectList(album1);
					qit.execute(objects);
					mDataAlbumProc.remove(0);
				}
				break;
			case SHOW_DIALOG:
				if (dialog != null) {
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			case DISMISS_DIALOG:
				if (dialog != null)
					dialog.dismiss();
				break;
			case SHOW_MSG:
				Bundle b = msg.getData();
				break;
			}
			super.handleMessage(msg);
		}

		/**
		 * Requests go through messages because the handler is created with the activity, so dialog
		 * changes run on the UI thread in the order they were sent.
		 */
		private void showMyDialog() {
			this.sendEmptyMessage(SHOW_DIALOG);
		}

		private void dismissMyDialog() {
			this.sendEmptyMessage(DISMISS_DIALOG);
		}

		// 同步更新图片
		private void notifyDataSetChanged() {

			Message msgMain = new Message();
			msgMain.what = MyHandler.NOTIFY_DATA;
			sendMessage(msgMain);
		}
	}

	public void showInfoNoWifi(String title, String info) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(info)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MyCollectionActivity.this.finish();
							}
						}).show();
	}

	public void onResume() {

		// The first resume only sets the flag; any later resume, such as returning from the image
		// viewer, finishes the activity.
		if (bResume) {
			finish();
		} else {
			bResume = true;
		}
		super.onResume();
	}

	class QueryImgTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected void onCancelled() {
			super.onCancelled();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected void onPostExecute(String strtxt) {
			myHandler.sendEmptyMessage(1);
		}

		protected void onProgressUpdate(int iPercent) {

			Message m = new Message();
			m.what = myHandler.SHOW_DIALOG;
			m.obj = iPercent + "" + "%";
			myHandler.sendMessageDelayed(m, 0);

		}

		@Override
		protected Object doInBackground(Object[] params) {

			// params[2] must be a numeric string, because it is parsed as the thread count.
			// MultiDownloadNew downloads through a temp folder under mRootDir, while a separate
			// watcher thread polls its progress, so this method returns at once.
			String bookFolderTMP = mRootDir + "/Tmp/";
			final int startThread = Integer.parseInt((String) params[2]);

			System.out.println((String) params[0]);// URL
			System.out.println((String) params[1]);// SAVE PATH
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) params[3];

			final MultiDownloadNew multiDownload = new MultiDownloadNew(
					startThread, (String) params[0], (String) params[1],
					bookFolderTMP);
			multiDownload.start();

			Thread tdDownload = new Thread(new Runnable() {
				public void run() {

					long timeOut = new Date().getTime();
					long lastdata = 0;

					// Polls every 200 ms until progress reaches 100, leaving early if bIndownload
					// is cleared. Each pass posts the percentage as SHOW_PROGRESSBAR.
					while (multiDownload.getPercntInt() < 100) {

						if (bIndownload == false) {
							break;
						}

						try {

							Thread.sleep(200);
							timeOut = new Date().getTime();

							long currData = multiDownload
									.getFileDownloadTotal();

							if (currData != lastdata) {
								lastdata = currData;

							}

							Message m = new Message();

							m.obj = multiDownload.getPercntInt() + "";
							m.what = myHandler.SHOW_PROGRESSBAR;

							myHandler.sendMessage(m);

						} catch (InterruptedException e) {

							Message m = new Message();
							m.what = -1;
							myHandler.sendMessage(m);

						}
					}

					Message m = new Message();

					// Only a full 100 with downloads still enabled reports NOTIFY_DATA with the
					// album name, which starts the next queued album; every other exit only
					// dismisses the dialog.
					if (multiDownload.getPercntInt() == 100) {
						if (bIndownload == false) {
							// Download being canceled.
							m.what = myHandler.DISMISS_DIALOG;
						} else {
							// Download completed.
							m.obj = strAlbumImage;
							m.what = myHandler.NOTIFY_DATA;
						}
					} else {
						m.what = myHandler.DISMISS_DIALOG;
					}

					myHandler.sendMessage(m);

				}
			});

			tdDownload.start();

			return true;
		}

	}
}
