/*
 * Shows a grid of images for one album category. onCreate reads the category URL and bookmark from
 * the intent extras and fetches the category's entries through Protocals. It records them as an
 * album in the shared AlbumCollection, saves the collection, and gives the resulting save paths
 * and download URLs to an ImageAdapter bound to the grid. showAlbums is a second loading path: it
 * downloads up to three images at once with QueryImgTask and queues the rest. MyHandler starts the
 * next queued download each time one reports completion. Fields such as bIndownload, bLocal,
 * strRelativePath and mDataAlbumProc carry state between these steps and the handler.
 */
package com.sytelor.newyear;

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

import com.sytelor.util.AlbumCollection;
import com.sytelor.util.BookMarkUtil;
import com.sytelor.util.Constant;
import com.sytelor.util.FileUtil;
import com.sytelor.util.ImageAdapter;
import com.sytelor.util.MD5Util;
import com.sytelor.util.MultiDownloadNew;
import com.sytelor.util.Protocals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {
	private GridView mGridView;
	private MyAdapter mAdapter;

	/**
	 * Receives two parallel arrays, save paths and download URLs, with one entry per album image;
	 * index j in both matches grid position j.
	 */
	private ImageAdapter mImageAdapter;
	/**
	 * Set true before a download task starts and cleared at the start of showAlbums; each
	 * progress-polling thread keeps polling only while it is true.
	 */
	private boolean bIndownload = false;
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * FIFO queue of albums waiting for a download slot; MyHandler takes the head each time a
	 * download completes.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Holds the base URL or folder as entry 0 and the current category URL as the last entry;
	 * getRelativePath subtracts the first from the last.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();

	/**
	 * Static, so every instance shares the value set by the latest initData call.
	 */
	private static String mPath;
	private String mRootDir;

	private ProgressDialog dialog;
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * False until the first onResume; onResume uses it to tell the first showing from a return to
	 * this screen.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	private final MyHandler myHandler = new MyHandler();
	String currentClassName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		initData();
		initView();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		strWebImgRootURL = bundle.getString("url");
		// The bookmark string is kept only for setBookMark.
		strBookMark = bundle.getString("bookmark");
		mNewDataAlbum = Protocals.getInstance().getCategories(
				strWebImgRootURL, false);
		// The class name is what remains of the URL after the fixed resource-root prefix is
		// removed, for example "cats/" when the URL is that root plus "cats/".
		String className = strWebImgRootURL.replaceAll(
				"http://www.wpsource.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection
				.getShareAlbumCollection();
		// AlbumImageObject and ImageObject are inner classes, so instances are created through the
		// shared collection with albumColl.new.
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		for (int i = 0; i < mNewDataAlbum.size(); ++i) {
			Protocals.Album album = mNewDataAlbum.get(i);
			String url = strWebImgRootURL + className
					+ album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The image's identity is the MD5 of the root URL, then the class name, then the image
			// name.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		// The album is added and the collection saved before the grid is built, so the stored
		// entries are available under this class name.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();

		// Both arrays are filled in imageList order, which keeps save path and URL aligned for
		// each grid position.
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
	 * Resets the lists and flags, then decides between local and remote mode and fetches the album
	 * list from strURL. For up to the first 51 albums it either shows an existing file or
	 * schedules a download. A "Loading..." dialog is shown while it runs.
	 */
	private void showAlbums(String strURL) {
		try {

			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
			mDataURLList.clear();
			String cmpString = mRootDir + "/favorite/";
			// Local mode applies when the category URL contains the local favorite folder; that
			// folder then becomes the base for relative paths.
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://www.wpsource.example/wp_hdResource/");
			}
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();
			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			// An empty list opens a dialog whose OK button finishes the activity.
			if (mDataAlbum.size() == 0) {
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
				// Caps the albums considered: 80 albums gives 51 passes, and 20 albums gives 20
				// passes.
				int iMax = 51;
				int iDataCount = 0;
				if (mDataAlbum.size() < iMax) {
					iMax = mDataAlbum.size();
				}
				for (int iIndex = 0; iIndex < iMax; iIndex++) {
					Protocals.Album album = mDataAlbum.get(iIndex);
					if (album != null) {
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];
						// An existing file is counted and added at once. In local mode a missing
						// file is skipped. In remote mode a missing file is downloaded only when
						// the network is available.
						if (FileUtil.fileExist(strLocalImgPath)) {
							iDataCount++;
							if (bLocal) {
								addAdapterDataLocal(strLocalImgPath);
							} else {
								addAdapterData(album.name);
							}
						} else if (bLocal) {

						} else {
							if (bConn) {
								iDataCount++;
								// at most three downloads start at once, the rest are queued
								if (iTask <= 2) {
									try {
										// Pauses the calling thread for 300 ms before each of the
										// first three tasks. With iTask at 0, 1 and 2 the tasks
										// start, and the fourth missing album goes to the queue.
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
				}
				// Handler messages run in the order sent, so this dismiss follows the show sent
				// earlier.
				myHandler.dismissMyDialog();
				// Counts both images found on disk and images scheduled for download, so the toast
				// appears only when neither happened.
				if (iDataCount == 0) {
					String msgString = getResources().getString(
							R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(),
							msgString, Toast.LENGTH_LONG);
					toast.show();
				}
			}

		} catch (Exception ex) {

		}

	}

	/**
	 * Builds the task parameters: [0] image URL, [1] local path,
	 * [2] download thread count, [3] album image name.
	 */
	private Object[] getObjectList(Protocals.Album album) {

		// In local mode only slot 1 is filled, with the favorite folder plus the relative path and
		// the name. In remote mode, with relative path "cats/" and name "a.jpg", slot 0 is the web
		// root plus "a.jpg", slot 1 is mPath plus "cats/a.jpg", and slot 2 is "1".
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
	 * With fewer than two entries the result is "". Otherwise the result is the last entry with
	 * the first entry's length cut from its front: first "R/" and last "R/cats/" give "cats/".
	 * This relies on the last entry starting with the first.
	 */
	private String getRelativePath(List<String> mURLList) {
		String strFirst;
		String strLast;
		String strReturn;
		if (mURLList.size() <= 1) {
			strReturn = "";
		} else {
			strFirst = mURLList.get(0);
			strLast = mURLList.get(mURLList.size() - 1);
			strReturn = strLast.substring(strFirst.length());
		}
		return strReturn;
	}

	private void initData() {
		dialog = new ProgressDialog(this);
		// Uses /sdcard when external storage is mounted and /data otherwise; mPath is the favorite
		// subfolder under the same root.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView a, View v, int position,
					long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The receiving screen gets the class name used when this album was stored,
				// together with the tapped position.
				bundle.putString("className",currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * Linear search by exact name; returns the first match or null.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
		String strAlbumNameTmp;
		for (int i = 0; i < mDataAlbum.size(); i++) {
			strAlbumNameTmp = mDataAlbum.get(i).name;
			if (strAlbumNameTmp.equals(strAlbumName)) {
				return mDataAlbum.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only request code 0 is handled: RESULT_OK is passed back to this activity's caller and
		// the activity finishes, while a cancel leaves it open.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				Intent intentA = new Intent();
				setResult(RESULT_OK, intentA);
				finish();
				break;
			case RESULT_CANCELED:
				break;
			}
			break;
		}
	}

	class AlbumInfo {
		public AlbumInfo() {

		}

		Protocals.Album mAlbum;
		Bitmap mThumbnail;
		int tag = -1;
	}

	/**
	 * Caches the cell's ImageView in the view tag so that recycled cells skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * Gets its count and bitmaps from getSize and getElement.
	 */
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
		public long getItemId(int iIndex) {
			return iIndex;
		}

		@Override
		public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
			ViewHolder holder;
			// A new cell is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						MyCollectionActivity.this).inflate(
						R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView) convertView
						.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bitmap bitmap = getElement(paramInt);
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

	/**
	 * Returns the image field of the first album with a matching name, or "" if none matches.
	 */
	private String GetImagePathByName(String strImgName) {
		for (int i = 0; i < mDataAlbum.size(); i++) {
			Protocals.Album album = mDataAlbum.get(i);
			if (album.name.equals(strImgName))
				return album.image;
		}
		return "";
	}

	/**
	 * The download poller sends 1 on completion, 2 with progress, 7 when it stops early and -1
	 * when interrupted. Only 1, 6, 7 and 8 are handled here; every message is then also passed to
	 * the base Handler.
	 */
	class MyHandler extends Handler {
		private static final String REMOTE_VERSION = "remote_version";
		private static final String INFO = "info";
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int NOTIFY_DATA = 1;
		private static final int SET_PAGEINFO = 5;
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

		@Override
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case NOTIFY_DATA:
				if (dialog != null) {
					dialog.dismiss();
				}

				// obj carries the album image name set by the poller.
				String strImgName = (String) paramMessage.obj;
				addAdapterData(strImgName);
				// start the next queued download
				if (mDataAlbumProc.size() > 0) {
					// Each completion starts one queued download, so the number running stays at
					// the starting count until the queue is empty.
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album = mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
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
				if (dialog != null) {
					dialog.dismiss();
				}

				break;
			case SHOW_MSG:
				Bundle localBundle = paramMessage.getData();
				break;
			}
			super.handleMessage(paramMessage);
		}
	}

	private void addAdapterData(String strImgName) {
	}

	private void addAdapterDataLocal(String strImgPath) {
	}

	public boolean setBookMark() {
		// Adds strBookMark to bookmark.xml in the favorite folder and returns the result of
		// BookMarkUtil.add.
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(strBookMark);
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {
		new AlertDialog.Builder(this)
				.setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MyCollectionActivity.this.finish();
							}
						}).show();
	}

	/**
	 * Downloads one image; parameters as built by getObjectList.
	 */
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
			m.what = 6;

			// Sends what 6, the code MyHandler handles as SHOW_DIALOG, with a text such as "42%".
			m.obj = iPercent + "%";

			myHandler.sendMessageDelayed(m, 0);

		}

		@SuppressWarnings("unchecked")
		@Override
		protected Object doInBackground(Object[] arrParams) {
			String bookFolderTMP = mRootDir + "/Tmp/";
			int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println((String) bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(
					startThread, (String) arrParams[0], (String) arrParams[1],
					(String) bookFolderTMP);

			multiDownload.start();

			// polls the download progress and reports it to the handler
			Thread tdDownload = new Thread(new Runnable() {

				public void run() {

					long now = new Date().getTime();
					long lastData = 0;
					// Every 200 ms, while the percentage is below 100 and bIndownload holds, it
					// posts the current percentage as what 2.
					while (multiDownload.getPercntInt() < 100 && bIndownload) {
						try {
							Thread.sleep(200);
							long mills = new Date().getTime();

							long currData = multiDownload
									.getFileDownloadTotal();

							if (currData != lastData) {
								lastData = currData;
							}

							Message m = new Message();
							m.obj = "" + multiDownload.getPercntInt();
							m.what = 2;
							myHandler.sendMessage(m);
						} catch (java.lang.InterruptedException e) {
							Message m = new Message();
							m.what = -1;
							myHandler.sendMessage(m);
						}
					}

					Message m = new Message();

					// what 1 with the image name is sent only if the download reached 100 while
					// bIndownload was still true; otherwise what 7 dismisses the dialog.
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
			return true;
		}
	}
	  @Override  
	    public void onResume(){
		  // The first resume only sets the flag; any later resume, such as returning from
		  // NewImgHomeActivity, finishes this screen.
		  if(bResume)
			  MyCollectionActivity.this.finish();
		  else
			  bResume = true;
		super.onResume();
		  
	  }
}
