/*
 * Shows a grid of wallpaper images for one category and records that category in the shared
 * AlbumCollection. onCreate reads the "url" and "bookmark" extras and fetches the category's
 * albums through Protocals. It builds an AlbumImageObject with an MD5-keyed ImageObject per album,
 * saves the collection, and hands parallel arrays of save paths and download URLs to an
 * ImageAdapter on the grid. A second path, showAlbums, downloads up to 51 albums with
 * QueryImgTask: three start at once and the rest wait in mDataAlbumProc until MyHandler starts
 * them one by one as downloads finish.
 */
package com.alleRix.RacingMoto;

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
import com.alleRix.util.AlbumCollection.AlbumImageObject;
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
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {

	private GridView mGridView;
	private ProgressDialog dialog;
	private String mRootDir;
	/**
	 * Shared with every polling thread started by QueryImgTask; clearing it ends their loops and
	 * makes them report failure instead of completion.
	 */
	private boolean bIndownload = false;
	private List<Album> mNewDataAlbum = new ArrayList<Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Album> mDataAlbum = new ArrayList<Album>();
	/**
	 * Queue of albums whose download is postponed because three tasks are already running;
	 * MyHandler pops the head each time a download completes.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList<Album>();
	/**
	 * Holds the root folder or root URL at index 0 and the current URL last, so getRelativePath
	 * can take the part after the root.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * Becomes true on the first onResume; every later resume closes the activity.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	private final MyHandler myHandler = new MyHandler();
	/**
	 * Static, so every instance shares the favorite folder chosen by the most recent initData
	 * call.
	 */
	private static String mPath;
	private MyAdapter mAdapter;

	private ImageAdapter mImageAdapter;
	
	/**
	 * Passed to NewImgHomeActivity on tap so the viewer opens the same AlbumImageObject registered
	 * in onCreate.
	 */
	String currentClassName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		initData();
		initView();
		// The launching Intent must carry extras with a "url" string; getString on a missing key
		// yields null and the string calls below would then throw.
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		strWebImgRootURL = extras.getString("url");
		
	
		Bundle bundle = intent.getExtras();
		strBookMark = bundle.getString("bookmark");  
		
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		// The category name is the URL with the fixed host prefix removed, for example a URL
		// ending in "cars/" under that prefix gives "cars/".
		String className = strWebImgRootURL.replaceAll("http://www.wallpaper-host.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		for (int i=0; i<mNewDataAlbum.size(); i++) {
			Album album = mNewDataAlbum.get(i);
			String url = strWebImgRootURL + className + album.name;
			ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The MD5 of the full image URL gives each ImageObject a fixed-length key derived only
			// from category and image name.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		
		// The object is added and the whole collection written out before the adapter is built, so
		// other screens reading the shared collection see this category.
		albumColl.addAlbumImageObject(aiObj);
		albumColl.SaveShareAlbumCollection();
		
		// Index j in both arrays refers to the same image, which is how ImageAdapter pairs a local
		// file with its download source.
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		for (int j=0; j<aiObj.imageList.size(); j++) {
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		
		mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);
	}

	/**
	 * Resets all per-listing state, decides from the URL whether the listing is local favorites,
	 * then for each album either shows an existing file or schedules a download; exceptions
	 * anywhere in the body are swallowed.
	 */
	private void showAlbums(final String strURL) {
		try {
			
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
			mDataURLList.clear();
					
			String cmpString = mRootDir + "/favorite/";
			// Local mode applies when the root URL contains the on-device favorite folder; then
			// files are never downloaded, only shown if present.
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://www.wallpaper-host.example/wp_hdResource/");
			}
						
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();
			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			

			if (mDataAlbum.size() == 0) {
				String msgTitle = this.getResources().getString(R.string.txt_wifi_none_title);;
				String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
			} else {
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();
				// With the root at index 0 and strWebImgRootURL last, this is the sub-path
				// appended to local and remote paths in getObjectList.
				strRelativePath = getRelativePath(mDataURLList);
				int iTask = 0;
				int iDataCount = 0;
				
				// Caps processing at 51 albums; shorter lists use their full size.
				int iMax = 51;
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
						} else {
							if (!bLocal) {
								if (bConn) {
									iDataCount++;
									
									// iTask values 0, 1 and 2 pass, so exactly three downloads
									// start immediately; the 300 ms sleep on the calling thread
									// spaces out their starts.
									if (iTask <= 2) {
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
										// Counted in iDataCount but not started; NOTIFY_DATA in
										// MyHandler starts it later.
										mDataAlbumProc.add(album);
									}
								}
							}
						}
					}
					
				}
				// The dismiss message is queued after the show message, so the loading dialog only
				// covers the scheduling loop, not the downloads themselves.
				myHandler.dismissMyDialog();
				// Zero means no album had a local file and none could be scheduled, for example
				// when offline with nothing cached.
				if (iDataCount == 0) {
					String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(),
							msgString,
							Toast.LENGTH_LONG);
					toast.show();
				}

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds the parameter array consumed by QueryImgTask: index 0 the remote URL, 1 the local
	 * file path, 2 the download thread count as a string, 3 the album name. In local mode only the
	 * path is filled; QueryImgTask is started only in the remote branch, where index 2 holds "1".
	 */
	private Object[] getObjectList(Album album) {
		Object[] arrObjects = new Object[4];
		if (bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath + album.name;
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
	 * Returns the last entry minus the first entry's length, e.g. ["/a/", "/a/b/"] gives "b/";
	 * with zero or one entry it returns "". The last entry is assumed to start with the first.
	 */
	private String getRelativePath(List<String> mURLList) {

		if (mURLList.size() <= 1) {
			return "";
		} else {
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			return strLast.substring(strFirst.length());
		}
	}

	
	/**
	 * Starts one file download and reports its outcome to myHandler rather than through the
	 * AsyncTask result.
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

		protected void onProgressUpdate(final int iPercent) {
			Message m = new Message();
			m.what = 6;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);
		}

		/**
		 * Returns true as soon as the download and its watcher thread are started, so the task
		 * finishes long before the file is complete.
		 */
		protected Object doInBackground(final Object... arrParams) {
			final String bookFolderTMP = mRootDir + "/Tmp/";
			// Number of download threads for MultiDownloadNew, parsed from index 2 of the array
			// built by getObjectList.
			int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];
			// Downloads from the URL to the local path, using the Tmp folder under the root
			// directory for partial data.
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread,(String) arrParams[0], (String) arrParams[1], bookFolderTMP);
			multiDownload.start();

			Thread tdDownload = new Thread(new Runnable() {

				public void run() {

					long startdata = new java.util.Date().getTime();
					long lastdata = 0;
					// Polls every 200 ms until the download reports 100 percent or bIndownload is
					// cleared, posting the percentage as message 2, which has no case in
					// MyHandler.
					while (multiDownload.getPercntInt() < 100 && bIndownload) {
						try {
							Thread.sleep(200);
							long currdata = new java.util.Date().getTime();
							long currsize = multiDownload.getFileDownloadTotal();
							// startdata records the time of the last change in the downloaded byte
							// total.
							if (currsize != lastdata) {
								startdata = currdata;
								lastdata = currsize;
							}

							Message m = new Message();
							m.obj = multiDownload.getPercntInt() + "";
							m.what = 2;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m = new Message();
							m.what = -1;
							myHandler.sendMessage(m);
						}
					}

					Message m = new Message();
					// Only a complete download with bIndownload still set sends NOTIFY_DATA
					// carrying the album name; any other exit sends DISMISS_DIALOG (7).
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

	/**
	 * 处理加载对话框的显示与关闭，并启动队列中等待的下载任务
	 */
	class MyHandler extends Handler {
		/**
		 * Message codes; only NOTIFY_DATA, SHOW_DIALOG, DISMISS_DIALOG and SHOW_MSG have cases in
		 * handleMessage, all others fall to the default branch.
		 */
		private static final int NOTIFY_DATA = 1;
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DIALOG = 6;
		private static final int DISMISS_DIALOG = 7;
		private static final int SHOW_MSG = 8;
		private static final String INFO = "info";
		private static final String REMOTE_VERSION = "remote_version";

		private void notifyDataSetChanged() {
			Message localMessage = new Message();
			localMessage.what = 1;
			sendMessage(localMessage);
		}

		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}

		private void dismissMyDialog() {
			sendEmptyMessage(DISMISS_DIALOG);
		}

		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			// Runs on the thread that created the handler, so the queue in mDataAlbumProc is only
			// changed from there; each finished download starts at most one queued one, keeping
			// the running count at three or fewer.
			case NOTIFY_DATA:
				if (dialog != null) {
					dialog.dismiss();
				}
				
				String strImgName = (String) paramMessage.obj;
				addAdapterData(strImgName);
				if (mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Album album = mDataAlbumProc.get(0);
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
				Bundle bundle = paramMessage.getData();
				break;
			default:
				break;
			}

			super.handleMessage(paramMessage);
		}
	}

	private void initData() {
		dialog = new ProgressDialog(this);
		// Places all data under external storage when it is mounted, otherwise under /data;
		// mRootDir is the base and mPath its favorite subfolder.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	private void initView() {

		mGridView = (GridView) findViewById(R.id.grid);
		// A tap opens the full-screen viewer at the tapped position within the current category.
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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

	private int getSize() {
		
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		
		return null;
	}

	/**
	 * Linear search by exact name over the albums loaded by showAlbums; returns the first match or
	 * null. Every album name must be non-null.
	 */
	public Album getAlbum(final String strAlbumName) {
		for (int i = 0; i < mDataAlbum.size(); i++) {
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if (strAlbumNameTmp.equals(strAlbumName)) {
				return mDataAlbum.get(i);
			}
		}
		return null;
	}

	/**
	 * 通过图片的名称获取图片的链接
	 * 
	 * @param strImgName 图片名称
	 * @return 图片链接，找不到时返回空字符串
	 */
	private String GetImagePathByName(final String strImgName) {
		for (int i = 0; i < mDataAlbum.size(); i++) {
			Album album = mDataAlbum.get(i);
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)// 重写回调事件
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled: it passes RESULT_OK on to this activity's
		// caller and closes this screen; other results are ignored.
		switch (requestCode)
		{
		case 0:
			switch (resultCode) {
			case Activity.RESULT_OK:
				Intent intentA = new Intent();
				setResult(Activity.RESULT_OK, intentA);
				finish();
				break;
			}
		}
	}

	
	/**
	 * Adds the bookmark string from the launching Intent to bookmark.xml in the favorite folder
	 * and returns what BookMarkUtil.add reports.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(strBookMark);
	}

	/**
	 * The OK button closes the activity, so this dialog ends the screen when no data is available.
	 */
	public void showInfoNoWifi(String msgTitle, String msgString) {
		new AlertDialog.Builder(this)
				.setTitle(msgTitle)
				.setMessage(msgString)

				.setPositiveButton(this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						}).show();

	}

	@Override
	public void onResume() {
		// Returning to this activity from any other screen, such as the viewer, closes it instead
		// of showing it again.
		if (bResume) {
			finish();
		} else {
			bResume = true;
		}
		super.onResume();
	}
	
	/**
	 * Caches the image view of a grid cell so recycled cells skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}
	
	class AlbumInfo {
		public AlbumInfo() {
			
		}
		
		Album mAlbum;
		int tag = -1;
		Bitmap mThumbnail; //缩略图
	}
	
	
	/**
	 * Grid adapter whose size and bitmaps come from getSize and getElement.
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new cell is inflated only when the grid offers no view to recycle; otherwise the
			// holder stored in its tag is reused.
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
			Bitmap bitmap = getElement(position);
			holder.iv_img_cat.setImageBitmap(bitmap);
			return convertView;
		}
		
	}

}
