/*
 * Shows one category's images in a grid and records that category in the shared album collection.
 * onCreate reads the category URL and bookmark from the launching intent and fetches the
 * category's entries through Protocals. It builds one image record per entry (name, class name,
 * MD5 of its URL), saves the collection, and hands matching save-path and download-URL arrays to
 * an ImageAdapter. Tapping a cell opens NewImgHomeActivity with the class name and position. A
 * second path, showAlbums, starts up to three QueryImgTask downloads and queues the rest;
 * MyHandler starts the next queued one after each completed download.
 */
package com.alleRix.Android;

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
	private GridView mGridView;
	private ImageAdapter mImageAdapter;

	/**
	 * Set when showAlbums starts a download and cleared when it resets; each download's monitor
	 * thread keeps polling only while this is true, and reports success only if it is still true
	 * at 100 percent.
	 */
	private boolean bIndownload = false;
	/**
	 * Entries fetched in onCreate for the category URL; one image record is built per entry.
	 */
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums waiting for a download slot; MyHandler starts and removes the head after each
	 * completed download.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	private MyAdapter mAdapter;
	/**
	 * Holds the root (remote root or local favorite folder) at index 0 and the current category
	 * URL last; getRelativePath takes the part of the last entry past the first.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * Lets onResume tell the first resume from later ones.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private String mRootDir;
	/**
	 * True when the category URL lies under the local favorite folder; getObjectList then builds
	 * only a local path.
	 */
	private Boolean bLocal = false;
	private static String mPath;
	private ProgressDialog dialog;
	/**
	 * Created while the activity is constructed on the main thread, so messages posted by
	 * background download threads are handled on that thread and can touch the dialog.
	 */
	private final MyHandler myHandler = new MyHandler();
	/**
	 * Passed to NewImgHomeActivity so it opens the same category.
	 */
	String currentClassName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		// initData must run first so mRootDir, mPath and the dialog exist; initView sets
		// mGridView, which the adapter below is attached to.
		initData();
		initView();
		
		Intent intent = getIntent();

		Bundle extras = intent.getExtras();
		
		// The launching intent must carry the "url" and "bookmark" extras.
		this.strWebImgRootURL = extras.getString("url");

		this.strBookMark = extras.getString("bookmark");
		this.mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		// The class name is the category URL with the fixed resource-root prefix removed; for a
		// URL of that root plus "cat/", it is "cat/".
		String className = this.strWebImgRootURL.replaceAll("http://www.hdwallpaper.example/wp_hdResource/",
		"");
		AlbumCollection albumColl=AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj=albumColl.new AlbumImageObject();
		aiObj.className=className;
		this.currentClassName = className;
		for(int i=0;i<this.mNewDataAlbum.size();i++){
			Protocals.Album album = this.mNewDataAlbum.get(i);
			
			
			// The MD5 key is taken over root URL + class name + entry name, so the same entry in
			// the same category always gets the same key.
			String url=this.strWebImgRootURL+className+album.name;
			AlbumCollection.ImageObject imageObj=albumColl.new ImageObject();
			imageObj.imageName=album.name;
			imageObj.className=className;
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		// The category's image list is registered and persisted before the grid is built from it.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		
		// savePaths and downPaths are index-aligned: entry j of each belongs to image j, which is
		// also the grid position later passed on click.
		String []savePaths = new String[aiObj.imageList.size()];
		String []downPaths = new String[aiObj.imageList.size()];
		for(int j=0;j<aiObj.imageList.size();j++)
		{
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		this.mImageAdapter = new ImageAdapter(this,this.mGridView,savePaths,downPaths);
		this.mGridView.setAdapter(this.mImageAdapter);		
	}

	/**
	 * Resets all per-load state, decides whether the category is local or remote, fetches the
	 * entries of strURL and, for at most the first 51, either shows an existing file or starts or
	 * queues a download. An empty result shows a dialog whose OK button closes the activity;
	 * exceptions thrown inside end the method without a message.
	 */
	private void showAlbums(String strURL) {
		try {
			this.mDataAlbum.clear();
			this.mDataAlbumName.clear();
			this.mDataAlbumProc.clear();
			this.bIndownload = false;
			this.mDataURLList.clear();
			String cmpString = this.mRootDir + "/favorite/";
			// Local when the category URL contains the favorite folder path; the list's first
			// entry is then that folder instead of the remote root.
			if (this.strWebImgRootURL.indexOf(cmpString) > -1) {
				this.bLocal = Boolean.valueOf(true);
				this.mDataURLList.add(this.mRootDir + "/favorite/");
			} else {
				this.mDataURLList.add("http://www.hdwallpaper.example/wp_hdResource/");
			}
			this.mDataURLList.add(this.strWebImgRootURL);
			this.mAdapter.notifyDataSetChanged();

			this.mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			if (this.mDataAlbum.size() == 0) {
				String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
				String msgString = getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
			} else {
				// The connection state only matters for entries whose file is not yet on disk.
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				this.myHandler.showMyDialog();
				this.strRelativePath = getRelativePath(this.mDataURLList);
				int iTask = 0;
				// At most 51 entries are handled; a shorter list lowers the cap to its size.
				int iMax = 51;
				int iDataCount = 0;
				if (this.mDataAlbum.size() < iMax) {
					iMax = this.mDataAlbum.size();
				}
				for (int iIndex = 0; iIndex < iMax; iIndex++) {
					Protocals.Album album = (Protocals.Album) this.mDataAlbum.get(iIndex);
					if (album != null) {
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];
						if (FileUtil.fileExist(strLocalImgPath)) {
							iDataCount++;
							if (!this.bLocal.booleanValue()) {
								addAdapterData(album.name);
							} else {
								addAdapterDataLocal(strLocalImgPath);
							}
						} else if ((!this.bLocal.booleanValue()) && (bConn.booleanValue())) {
							// A missing file is counted only for a remote category with a network
							// connection; in a local category it is skipped.
							iDataCount++;
							// at most three downloads start at once; the rest are queued
							if (iTask <= 2) {
								try {
									Thread.currentThread();
									// The first tasks are started 300 ms apart, on the calling
									// thread.
									Thread.sleep(300L);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								this.bIndownload = true;
								QueryImgTask qit = new QueryImgTask();
								qit.execute(arrObjects);
								iTask++;
							} else {
								// Queued albums are started later by MyHandler, one per completed
								// download.
								this.mDataAlbumProc.add(album);
							}
						}
					}
				}
				this.myHandler.dismissMyDialog();
				// iDataCount counts files found plus downloads started or queued, so the toast
				// appears only when nothing could be shown or fetched.
				if (iDataCount == 0) {
					String msgString = getResources().getString(R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(), msgString, 1);
					toast.show();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the four parameters QueryImgTask expects: download URL, local save path, download
	 * thread count as a string, image name. For a remote root "R/cat/" and name "x.jpg" the URL is
	 * "R/cat/x.jpg" and the path is mPath + relative path + "x.jpg"; for a local category only the
	 * path is set.
	 */
	private Object[] getObjectList(Protocals.Album album) {
		Object[] arrObjects = new Object[4];
		if (this.bLocal.booleanValue()) {
			arrObjects[0] = "";
			arrObjects[1] = (this.mRootDir + "/favorite" + this.strRelativePath + album.name);
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = (this.strWebImgRootURL + album.name);
			arrObjects[1] = (mPath + this.strRelativePath + album.name);
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		return arrObjects;
	}

	/**
	 * Returns the part of the last entry past the first entry's length; for "A/" and "A/cat/" it
	 * gives "cat/", and with fewer than two entries it is empty. The last entry must be at least
	 * as long as the first.
	 */
	private String getRelativePath(List<String> mURLList) {
		String s;
		if (mURLList.size() <= 1) {
			s = "";
		} else {
			String strFirst = (String) mURLList.get(0);
			String strLast = (String) mURLList.get(-1 + mURLList.size());
			s = strLast.substring(strFirst.length());
		}
		return s;
	}

	/**
	 * Picks the storage root: the SD card when external storage is mounted, otherwise a /data
	 * path; mPath is the favorite folder under that root. Also creates the progress dialog that
	 * MyHandler shows and hides.
	 */
	private void initData() {
		dialog = new ProgressDialog(this);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
				mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
				mPath = "/data" + Constant.WPPARENT + "/favorite/";
				mRootDir = "/data" + Constant.WPPARENT;
			}
	}

	private void initView() {
		this.mGridView = ((GridView) findViewById(R.id.grid));
		this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", MyCollectionActivity.this.currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				MyCollectionActivity.this.startActivity(intent);
			}
			
		});
	}

	/**
	 * Linear search by name; returns the first match in mDataAlbum, or null when none matches.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
		Protocals.Album album;
		for (int i = 0; i < this.mDataAlbum.size(); i++) {
			String strAlbumNameTmp = ((Protocals.Album) this.mDataAlbum.get(i)).name;
			if (strAlbumNameTmp.equals(strAlbumName)) {
				album = (Protocals.Album) this.mDataAlbum.get(i);
				return album;
			}
		}
		album = null;
		return album;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keycode 4 is the back key; both branches pass the event to the base class unchanged.
		if (keyCode == 4) {

			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only request code 0 is handled: when that result is RESULT_OK (-1), passes RESULT_OK on to
	 * this activity's caller and finishes; other codes do nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Intent localIntent;
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case -1:
				localIntent = new Intent();
				setResult(-1, localIntent);
				finish();
				break;
			}
			return;
		}
	}

	private int getSize() {
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		return null;
	}

	/**
	 * Linear search by name; returns that album's image field, or an empty string when none
	 * matches.
	 */
	private String GetImagePathByName(String strImgName) {
		String image;
		for (int i = 0; i < this.mDataAlbum.size(); i++) {
			Protocals.Album album = (Protocals.Album) this.mDataAlbum.get(i);
			if (album.name.equals(strImgName)) {
				image = album.image;
				return image;
			}
		}
		image = "";
		return image;
	}

	private void addAdapterData(String strImgName) {
		
	}

	private void addAdapterDataLocal(String strImgPath) {

	}

	/**
	 * Adds the bookmark from the launching intent to bookmark.xml in the favorite folder and
	 * returns whether BookMarkUtil accepted it.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(this.mRootDir + "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(this.strBookMark);
	}

	class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		public int getCount() {
			return getSize();
		}

		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when there is no recycled view; the holder is kept as the
			// view's tag so a recycled view skips findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item,
						null);
				holder.iv_img_cat = ((ImageView) convertView.findViewById(R.id.grid_img));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Bitmap bitmap = getElement(position);
			holder.iv_img_cat.setImageBitmap(bitmap);
			return convertView;
		}
	}

	class AlbumInfo {
		Protocals.Album mAlbum;
		Bitmap mThumbnail;
		int tag = -1;

		public AlbumInfo() {
		}
	}

	/**
	 * Runs one image download: doInBackground starts a MultiDownloadNew plus a monitor thread and
	 * returns at once, and the monitor reports progress and the result to myHandler.
	 */
	class QueryImgTask extends AsyncTask {
		QueryImgTask() {
		}

		protected void onCancelled() {
			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String strtxt) {
			MyCollectionActivity.this.myHandler.sendEmptyMessage(1);
		}

		// params: download URL, local save path, thread count, image name
		protected Object doInBackground(Object[] arrParams) {
			// Partial data goes to a Tmp folder under the storage root chosen in initData.
			final String bookFolderTMP = MyCollectionActivity.this.mRootDir + "/Tmp/";
			// Index 2 must be a numeric string; getObjectList always puts "1" there for remote
			// entries.
			int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String) arrParams[0],
					(String) arrParams[1], bookFolderTMP);
			multiDownload.start();
			// The monitor polls every 200 ms while the download is under 100 percent and
			// bIndownload holds, posting message 2 with the percentage as text; an interrupt posts
			// -1 and the loop continues.
			Thread tdDownload = new Thread(new Runnable() {
				public void run() {
					new Date().getTime();
					long lastdata = 0L;
					while ((multiDownload.getPercntInt() < 100) && (MyCollectionActivity.this.bIndownload)) {
						try {
							Thread.sleep(200L);
							new Date().getTime();
							long currData = multiDownload.getFileDownloadTotal();
							if (currData != lastdata) {
								lastdata = currData;
							}
							Message m = new Message();
							m.obj = "" + multiDownload.getPercntInt();
							m.what = 2;
							MyCollectionActivity.this.myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m1 = new Message();
							m1.what = -1;
							MyCollectionActivity.this.myHandler.sendMessage(m1);
						}
					}
					// Message 1 with the image name signals a finished download and makes
					// MyHandler start the next queued one; a stop before 100 percent or a cleared
					// bIndownload posts 7, which only closes the dialog.
					Message m = new Message();
					if ((multiDownload.getPercntInt() == 100) && (MyCollectionActivity.this.bIndownload)) {
						m.obj = (strAlbumImage);
						m.what = 1;
					} else {
						m.what = 7;
					}
					MyCollectionActivity.this.myHandler.sendMessage(m);
				}
			});
			tdDownload.start();
			// Returns before the download ends; completion is reported only through the handler.
			return Boolean.valueOf(true);
		}

		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = 6;
			m.obj = (iPercent + "%");
			MyCollectionActivity.this.myHandler.sendMessageDelayed(m, 0L);
		}
	}

	/**
	 * Pressing OK closes the activity as well as the dialog.
	 */
	public void showInfoNoWifi(String msgTitle, String msgString) {
		new AlertDialog.Builder(this).setTitle(msgTitle).setMessage(msgString)
				.setPositiveButton(getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MyCollectionActivity.this.finish();
							}
						}).show();
	}

	/**
	 * Runs on the main thread: 6 shows the "Loading..." dialog, 7 dismisses it, and 1 dismisses
	 * it, adds the named image and starts the next queued download; -1, 2 and 8 change nothing
	 * visible.
	 */
	class MyHandler extends Handler {
		private static final String INFO = "info";
		private static final String REMOTE_VERSION = "remote_version";
		private static final int DISMISS_DIALOG = 7;
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int NOTIFY_DATA = 1;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DIALOG = 6;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int SHOW_MSG = 8;
		private static final int SHOW_PROGRESSBAR = 2;

		MyHandler() {
		}

		private void dismissMyDialog() {
			sendEmptyMessage(7);
		}

		private void notifyDataSetChanged() {
			Message localMessage = new Message();
			localMessage.what = 1;
			sendMessage(localMessage);
		}

		private void showMyDialog() {
			sendEmptyMessage(6);
		}

		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case -1:
				break;
			case 2:
				break;
			case 6:
				if (MyCollectionActivity.this.dialog != null) {
					MyCollectionActivity.this.dialog.setMessage("Loading...");
					MyCollectionActivity.this.dialog.show();
				}
				break;
			case 7:
				if (MyCollectionActivity.this.dialog != null) {
					MyCollectionActivity.this.dialog.dismiss();
				}
				break;
			case 1: {
				if (MyCollectionActivity.this.dialog != null) {
					MyCollectionActivity.this.dialog.dismiss();
				}
				String strImgName = (String) paramMessage.obj;
				MyCollectionActivity.this.addAdapterData(strImgName);
				// start the next queued download, if any
				if (MyCollectionActivity.this.mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album = (Protocals.Album) MyCollectionActivity.this.mDataAlbumProc.get(0);
					qit.execute(MyCollectionActivity.this.getObjectList(album));
					// The head is removed only after its task has been started, so each queued
					// album is started once.
					MyCollectionActivity.this.mDataAlbumProc.remove(0);
				}
				break;
			}
			case 8:
				paramMessage.getData();
			}
			// Every message, handled or not, is also passed to the base Handler.
			super.handleMessage(paramMessage);
		}
	}

	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * The first resume only sets the flag; any later resume, such as coming back from
	 * NewImgHomeActivity, finishes the activity.
	 */
	@Override
	public void onResume() {
		if (this.bResume.booleanValue()) {
			finish();
		} else {
			this.bResume = true;
		}
		super.onResume();
	}
}
