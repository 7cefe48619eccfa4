/*
 * Shows one collection category as a grid of images. onCreate reads the category URL and bookmark
 * from the intent extras and asks Protocals for that category's albums. It records them as an
 * AlbumImageObject in the shared AlbumCollection, saves the collection, and hands matching
 * save-path and download-URL arrays to an ImageAdapter on the grid. Tapping a cell opens
 * NewImgHomeActivity at that position. showAlbums, getObjectList, QueryImgTask and MyHandler form
 * a download path that starts a few tasks, queues the rest in mDataAlbumProc, and starts a queued
 * one on the UI thread each time a download completes.
 */
package com.alleRix.Balloon;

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

	private MyAdapter mAdapter;
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private ProgressDialog dialog;
	/**
	 * Set when showAlbums starts a download and cleared when it restarts; each progress thread
	 * keeps polling only while this is true.
	 */
	private boolean bIndownload = false;
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();//网络收藏取得列表
	private final List<String> mDataAlbumName = new ArrayList<String>();//收藏名称列表	
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();//单分类取得列表	
	/**
	 * Albums waiting for a download slot; the NOTIFY_DATA case takes them from index 0, oldest
	 * first.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();	
	/**
	 * After showAlbums this holds two entries, a root (local favorite folder or web root) and the
	 * current URL, from which getRelativePath derives the sub-path.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String strRelativePath = "";
	/**
	 * Local favorite folder ending in a slash, chosen by initData from the storage state; being
	 * static, it is shared by every instance.
	 */
	private static String mPath;
	private String mRootDir;
	private String strWebImgRootURL = "";
	/**
	 * False until the first onResume; see onResume.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	private final MyHandler myHandler = new MyHandler();
	
	/**
	 * Passed to NewImgHomeActivity as "className" when a cell is tapped.
	 */
	String currentClassName;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		initData();
		// initView must run before the ImageAdapter is built below, because the adapter is given
		// mGridView.
		initView();
		
		
        Intent intent = getIntent();// 获取已有的intent对象
        Bundle bundleExtras = intent.getExtras();// 获取Bundle对象
        // The launching intent must carry extras with "url"; "bookmark" is kept for setBookMark.
        strWebImgRootURL = bundleExtras.getString("url"); // 获得url
        strBookMark = bundleExtras.getString("bookmark");
        mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL,false);
        // The class name is the URL with the fixed web root prefix removed, e.g. that root
        // followed by "cats/" gives "cats/".
        String className_ = strWebImgRootURL.replaceAll("http://www.wallpapers.example/wp_hdResource/", "");
        
        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
        aiObj.className = className_;
        currentClassName = className_;
        // One ImageObject per album; its MD5 is taken over root URL + class name + image name.
        for(int i = 0 ; i < mNewDataAlbum.size() ; i++)
        {
        	Protocals.Album album = mNewDataAlbum.get(i);
        	String url = strWebImgRootURL + className_ + album.name;
        	AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
        	imageObj.imageName = album.name;
        	imageObj.className = className_;
        	imageObj.imageMd5 = MD5Util.getStringMd5(url);
        	aiObj.imageList.add(imageObj);
        }
        //增加到数据管理器中去
        albumColl.addAlbumImageObject(aiObj);
        // Persists the shared collection before the grid is built from the new entry.
        AlbumCollection.SaveShareAlbumCollection();
        
        // Parallel arrays in imageList order, so cell j gets save path j and download URL j.
        String[] savePaths = new String[aiObj.imageList.size()];
        String[] downPaths = new String[aiObj.imageList.size()];
        for(int j = 0 ; j < aiObj.imageList.size() ; j++)
        {
        	AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
        	savePaths[j] = imObj.getSavePath();
        	downPaths[j] = imObj.getUrl();
        }
        
        mImageAdapter = new ImageAdapter(this, mGridView, savePaths,downPaths);
		mGridView.setAdapter(mImageAdapter);
	}


	/**
	 * Reloads the album list for strURL and fetches missing images. Local mode is chosen when the
	 * current URL contains the favorite folder. For each of the first 51 albums it uses an
	 * existing file, skips the album when local or offline, or else starts or queues a download.
	 * Any exception is swallowed, leaving the lists as far as they got.
	 */
	private void showAlbums(String strURL) {
		try {
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
			mDataURLList.clear();
			String cmpString = mRootDir + "/favorite/";
			// Nothing resets bLocal, so once set it stays true for the activity's life.
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://www.wallpapers.example/wp_hdResource/");
			}
			mDataURLList.add(strWebImgRootURL);

			mAdapter.notifyDataSetChanged();

			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			// An empty list shows a dialog whose OK button finishes the activity.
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
				// Because the check is iTask <= iMaxThread, three tasks start (iTask 0, 1 and 2);
				// later albums go to mDataAlbumProc.
				final int iMaxThread = 2;
				int iTask = 0;
				// 最多处理51张图片
				int iMax = mDataAlbum.size() > 51 ? 51 : mDataAlbum.size();
				// Counts albums that are cached or being fetched; zero leads to the no-data toast.
				int iDataCount = 0;// 本地有缓存的图片
				for (int iIndex = 0; iIndex < iMax; iIndex++) {
					Protocals.Album album = mDataAlbum.get(iIndex);
					if (album == null)
						continue;
					Object[] arrObjects = getObjectList(album);
					String strLocalImgPath = (String) arrObjects[1];
					if (FileUtil.fileExist(strLocalImgPath)) {
						iDataCount++;
						if (bLocal) {
							addAdapterDataLocal(strLocalImgPath);
						} else {
							addAdapterData(album.name);
						}
					} else if (bLocal || (bConn == false)) {
						continue;
					} else {
						iDataCount++;
						if (iTask <= iMaxThread) {
							try {
								// Sleeps 300 ms on the calling thread before each started task,
								// staggering their starts.
								Thread.currentThread().sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							bIndownload = true;
							QueryImgTask qit = new QueryImgTask();
							qit.execute(arrObjects);
							iTask++;// 限制线程数量
						} else {
							mDataAlbumProc.add(album);
						}
					}
				}
				// Dismissed once the tasks are started, not when they finish.
				myHandler.dismissMyDialog();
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
	 * Builds the parameter array QueryImgTask reads: [0] source URL, [1] local file path, [2]
	 * thread count as text, [3] image name. In local mode only [1] is filled, e.g. root +
	 * "/favorite" + "cats/" + "a.jpg", since nothing is downloaded.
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
			// doInBackground parses this with Integer.parseInt, so it must stay a numeric string.
			arrObjects[2] = String.valueOf(1);// 分割的文件个数
			arrObjects[3] = album.name;
		}
		return arrObjects;
	}

	/**
	 * Cuts the first entry's length off the last entry, e.g. ".../favorite/" and
	 * ".../favorite/cats/" give "cats/". Fewer than two entries give an empty string; the last
	 * entry must be at least as long as the first or substring throws.
	 */
	private String getRelativePath(List<String> mURLList) {
		String strRelative = "";
		if (mURLList.size() <= 1) {
			strRelative = "";
		} else {
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			strRelative = strLast.substring(strFirst.length());
		}
		return strRelative;
	}

	/**
	 * Chooses /sdcard when external storage is mounted, otherwise /data, both under
	 * Constant.WPPARENT.
	 */
	private void initData() {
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

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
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

	/**
	 * Linear search returning the first album with an equal name, or null when none matches.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
		Protocals.Album album;
		for (int i = 0; i < mDataAlbum.size(); i++) {
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if (strAlbumNameTmp.equals(strAlbumName)) {
				album = mDataAlbum.get(i);
				return album;
			}
		}
		return null;
	}

	// 监听返回键

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both branches defer to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyDown(keyCode, event);
		default:
			return super.onKeyDown(keyCode, event);
		}

	}

	// 重写返回方法

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 0 returning RESULT_OK is acted on: this activity passes RESULT_OK on
		// to its caller and closes.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK: {
				Intent intent = new Intent();

				setResult(RESULT_OK, intent);

				finish();
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * MyAdapter.getCount returns this value.
	 */
	private int getSize() {
		return 0;
	};

	private Bitmap getElement(int i) {
		return null;
	}
	class AlbumInfo {
		Protocals.Album mAlbum;
		Bitmap mThumbnail;
		/**
		 * Starts at -1 before any thumbnail processing.
		 */
		int tag = -1; // 微缩图处理状态

		public AlbumInfo() {

		}
	}

	/**
	 * Returns the image field of the first album with that name, or an empty string when none
	 * matches.
	 */
	private String GetImagePathByName(final String strImgName) {
		String strPath = "";
		for (int i = 0; i < mDataAlbum.size(); i++) {
			Protocals.Album album = mDataAlbum.get(i);
			if (album.name.equals(strImgName)) {
				strPath = album.image;
				break;
			}
		}
		return strPath;
	}

	private void addAdapterData(final String strImgName) {

	}

	private void addAdapterDataLocal(String strImgPath) {

	}

	/**
	 * Reuses item views through a ViewHolder kept in the view tag; each position's bitmap comes
	 * from getElement.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			return getSize();
		}

		@Override
		public Object getItem(int i) {
			return getElement(i); // 显示null..
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and looks up the ImageView only for a new view; a recycled view reuses the
			// holder from its tag.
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

	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * Adds strBookMark to bookmark.xml in the favorite folder and returns BookMarkUtil's result.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml",
				"bookmark");
		return bUtil.add(strBookMark);
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {
		new AlertDialog.Builder(MyCollectionActivity.this).setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MyCollectionActivity.this.finish();
							}
						}).show();
	}

	@Override
	public void onResume() {
		// 第二次回到此页面时直接关闭
		if (bResume) {
			finish();
		} else {
			bResume = true;
		}
		super.onResume();
	}

	class QueryImgTask extends AsyncTask {
		protected void onCancelled() {

			super.onCancelled();
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(final String strtxt) {
			myHandler.sendEmptyMessage(1);
		}

		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = 6;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);

		}

		/**
		 * Starts a MultiDownloadNew from URL [0] to local path [1] with [2] threads and the Tmp
		 * folder, then returns at once; a separate thread polls progress and reports through
		 * messages.
		 */
		protected Object doInBackground(Object[] arrParams) {
			String bookFolderTMP = mRootDir + "/Tmp/";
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
				@Override
				public void run() {
					Date dt = new Date();
					long currData;
					long lastdata = 0L;
					// Polls every 200 ms while below 100 percent and bIndownload is set, posting
					// what=2 with the percent as text.
					while ((multiDownload.getPercntInt() < 100) && bIndownload) {
						try {
							Thread.currentThread().sleep(200);
							dt = new Date();
							currData = multiDownload.getFileDownloadTotal();
							if (currData != lastdata) {
								lastdata = currData;
							}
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
					// Completion posts what=1 (NOTIFY_DATA) with the image name, so the handler
					// adds it and starts the next queued album; otherwise what=7 (DISMISS_DIALOG)
					// is posted.
					if ((multiDownload.getPercntInt() == 100) && bIndownload) {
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
	 * Built with the activity on the main thread, so handleMessage runs there; download threads
	 * reach the dialog and the lists only through its messages.
	 */
	class MyHandler extends android.os.Handler {

		private static final String INFO = "info";

		private static final String REMOTE_VERSION = "remote_version";

		/**
		 * Only NOTIFY_DATA, SHOW_DIALOG, DISMISS_DIALOG and SHOW_MSG have cases in handleMessage;
		 * other codes fall to default.
		 */
		private static final int NOTIFY_DATA = 1;

		private static final int SHOW_PROGRESSBAR = 2;

		private static final int DISMISS_PROGRESSBAR = 3;

		private static final int SHOW_DOWNLOAD_PERCENT = 4;

		private static final int SET_PAGEINFO = 5;

		private static final int SHOW_DIALOG = 6;

		private static final int DISMISS_DIALOG = 7;

		private static final int SHOW_MSG = 8;

		private void notifyDataSetChanged() {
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

		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case NOTIFY_DATA:
				if (dialog != null) {
					dialog.dismiss();
				}
				final String strImgName = (String) paramMessage.obj;
				addAdapterData(strImgName);
				// 启动等待队列中的下一个下载任务
				if (mDataAlbumProc.size() > 0) {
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
				Bundle bundle = paramMessage.getData();
				break;

			default:
				break;
			}

			super.handleMessage(paramMessage);
		}
	}

}
