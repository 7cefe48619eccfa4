/*
 * Shows the images of one wallpaper category in a grid. onCreate reads the "url" and "bookmark"
 * extras and fetches that URL's album list through Protocals. It records every image under the
 * derived class name in the shared AlbumCollection, saves the collection, and hands parallel
 * save-path and download-URL arrays to an ImageAdapter. showAlbums is a second loading path: it
 * downloads missing images through QueryImgTask, at most three at a time, and keeps the rest in
 * mDataAlbumProc. MyHandler, on the activity's thread, starts the next queued download each time
 * one finishes.
 */
package com.alleRix.speedrace;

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
	 * Class name derived in onCreate; the grid click listener sends it to NewImgHomeActivity.
	 */
	String currentClassName;

	private ProgressDialog dialog;
	private GridView mGridView;

	/**
	 * Favorites directory chosen by initData; being static, it is shared by every instance of this
	 * activity.
	 */
	private static String mPath;

	private String mRootDir;

	/**
	 * Set true when showAlbums starts a download and reset to false at its start; each polling
	 * thread in QueryImgTask keeps looping only while this stays true.
	 */
	private boolean bIndownload = false;
	private ImageAdapter mImageAdapter;

	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
    
	private final List<String> mDataAlbumName = new ArrayList<String>();

	/**
	 * Album list fetched by showAlbums; getAlbum and GetImagePathByName search this list, not
	 * mNewDataAlbum.
	 */
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums waiting for a download slot, consumed from the head by the NOTIFY_DATA case of
	 * MyHandler.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Filled by showAlbums with two entries, a root and the current URL, from which
	 * getRelativePath takes the subfolder.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String strRelativePath = "";

	private String  strWebImgRootURL = "";
	/**
	 * False until the first onResume; any later onResume finishes the activity.
	 */
	private Boolean bResume = false;
	
	private String strBookMark = "";
	private MyAdapter mAdapter;

	private Boolean bLocal = false;

	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it is tied to
	 * the looper of the thread creating the activity, and handleMessage runs there.
	 */
	private final MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		
		// Both must run before the code below: initData sets mRootDir and the dialog, and initView
		// assigns mGridView, which is used when the adapter is set.
		initData();
		initView();
		
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras; with none, getExtras returns null and this line
		// throws.
		strWebImgRootURL = extras.getString("url");
		strBookMark = extras.getString("bookmark");
		
		
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		
        
		final String wpClassHDResourceURLRoot = "http://www.wallpapers.example/wp_hdResource/";
		// replaceAll treats the root as a regular expression, so its dots match any character; for
		// a URL of the root followed by "cars/", className is "cars/".
		String className = strWebImgRootURL.replaceAll(wpClassHDResourceURLRoot,"");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		
		for(int i = 0; i < mNewDataAlbum.size(); i++){
			Protocals.Album album = mNewDataAlbum.get(i);
			// Each image's key is the MD5 of the page URL, the class name and the image name
			// concatenated.
			String url = strWebImgRootURL + className + album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			
			imageObj.imageName = album.name;
			imageObj.className = className;
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		
		// The entry is stored in the process-wide shared collection and persisted straight away,
		// before the grid is built.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		
		// The arrays run parallel to imageList, so grid position j is image j, and that position
		// is what the click listener sends as "index".
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		
		for(int j=0; j< aiObj.imageList.size(); j++)
		{
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		
		mImageAdapter = new ImageAdapter(this,mGridView,savePaths,downPaths);
		
		mGridView.setAdapter(mImageAdapter);
	}
	
	/**
	 * Resets all download state, decides local versus remote mode, then walks the first albums of
	 * strURL. An image already on disk is counted and added. A missing remote image is downloaded
	 * when the network is up, with three started immediately and the rest queued. Any exception is
	 * swallowed.
	 */
	private void showAlbums(String strURL) {


		try {

			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();

			bIndownload = false;
			mDataURLList.clear();

			// Local mode is chosen when the page URL contains the local favorites directory.
			String cmpString = mRootDir + "/favorite/";
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");

			} else {
				mDataURLList.add("http://www.wallpapers.example/wp_hdResource/");
			}
			// The current URL goes last, so getRelativePath returns the part of it after the root.
			mDataURLList.add(strWebImgRootURL);
            
			mAdapter.notifyDataSetChanged();

			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);

			// An empty list shows an alert whose OK button closes the activity.
			if (mDataAlbum.size() == 0) {

				String msgTitle = getResources().getString(
						R.string.txt_wifi_none_title);
				String msgString = getResources().getString(
						R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
			} else {
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				// Show and dismiss are both posted as messages, so the handler processes them in
				// order when its looper reaches them, not at the moment of the call.
				myHandler.showMyDialog();
				strRelativePath = getRelativePath(mDataURLList);

				int iTask = 0;
				// Caps the scan at 51 albums: with 80 albums indices 0 to 50 are processed, with
				// 10 albums all 10.
				int iMax = 51;
				int iDataCount = 0;
				if (mDataAlbum.size() < iMax)
					iMax = mDataAlbum.size();
				for (int iIndex = 0; iIndex < iMax; iIndex++) {
					Protocals.Album album = mDataAlbum.get(iIndex);
					if (album != null) {
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];
						if (FileUtil.fileExist(strLocalImgPath)) {
							iDataCount++;
							if (bLocal)
								addAdapterDataLocal(strLocalImgPath);
							else
								addAdapterData(album.name);

						} else if (!bLocal && bConn) {
							iDataCount++;
							// at most three downloads run at once; the rest are queued
							if (iTask <= 2) {
								// The 300 ms pause blocks the calling thread before each of the
								// three immediate downloads.
								try {
									Thread.currentThread();
									Thread.sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								bIndownload = true;

								QueryImgTask qit = new QueryImgTask();
								qit.execute(arrObjects);
								iTask++;
							} else {
								// Queued albums still count in iDataCount and start one per
								// finished download.
								mDataAlbumProc.add(album);
							}
						}
					}
				}

				myHandler.dismissMyDialog();
				// Zero only when no file exists locally and nothing could be downloaded, either in
				// local mode or with no network.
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

	// Task parameters: source URL, local path, thread count, image name.
	private Object[] getObjectList(Protocals.Album album) {
		// In local mode only index 1 is filled; the other slots stay empty strings because
		// showAlbums only reads the path for local albums.
		Object[] arrObjects = new Object[4];
		if (bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath
					+ album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = strWebImgRootURL + album.name;
			// For example mPath ".../favorite/", relative path "cars/" and name "a.jpg" give
			// ".../favorite/cars/a.jpg".
			arrObjects[1] = mPath + strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		return arrObjects;
	}

	/**
	 * Strips the first entry's length from the last entry: "R/" and "R/cars/" give "cars/". Fewer
	 * than two entries give "", and a last entry shorter than the first makes substring throw.
	 */
	private String getRelativePath(List<String> mURLList) {
		if (mURLList.size() <= 1)
			return "";
		String strFirst = mURLList.get(0);
		String strLast = mURLList.get(mURLList.size() - 1);
		return strLast.substring(strFirst.length());
	}

	private void initData() {
		dialog = new ProgressDialog(this);

		// The storage root depends on whether external storage is mounted; mPath is always
		// mRootDir plus "/favorite/".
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
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("className", currentClassName);
				bundle.putInt("index", arg2);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				startActivity(intent);				
			}
        });
	}

	/**
	 * Linear search of mDataAlbum by exact name; returns the first match or null.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
		String strAlbumxx;
		for (int i = 0; i < mDataAlbum.size(); i++) {
			strAlbumxx = mDataAlbum.get(i).name;
			if (strAlbumxx.equals(strAlbumName)) {
				return mDataAlbum.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			// Request 0 returning RESULT_OK passes OK on to this activity's caller and closes it;
			// other codes are ignored.
			case RESULT_OK:
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * MyAdapter takes its count from here, so it reports no cells.
	 */
	private int getSize() {
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		return  null;

	}

	/**
	 * Returns the image field of the first album with that name, or "" when none matches.
	 */
	private String GetImagePathByName(String strImgName) {
		Protocals.Album album;
		for (int i = 0; i < mDataAlbum.size(); i++) {
			album = mDataAlbum.get(i);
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

	/**
	 * Caches the cell's image view on a recycled cell's tag so getView skips findViewById.
	 */
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * Appends strBookMark to bookmark.xml in the favorites folder and returns BookMarkUtil's add
	 * status.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml",
				"bookmark");
		boolean bStatus = bUtil.add(strBookMark);
		return bStatus;
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MyCollectionActivity.this.finish();
					}
				}).show();
	}

	@Override
	public void onResume() {
		if (bResume == true) {
			finish();
		} else {
			bResume = true;
		}
		super.onResume();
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
			return  getElement(iIndex);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A cell layout is inflated only when no recycled view is offered; otherwise its
			// holder comes from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(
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

	class QueryImgTask extends AsyncTask {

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
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);
		}

		@Override
		protected Object doInBackground(Object[] arrParams) {
			MultiDownloadNew multiDownload;
			final String bookFolderTMP = mRootDir + "/Tmp/";
			// Slot 2 is the thread count as text; remote albums supply "1".
			final int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];

			multiDownload = new MultiDownloadNew(startThread,
					(String) arrParams[0], (String) arrParams[1], bookFolderTMP);

			multiDownload.start();
			// polls the download progress and reports the result to the handler
			Thread tdDownload = new Thread(new Runnable() {
				public void run() {
					new Date().getTime();

					long currData;
					long lastdata;
					lastdata = 0;
					// The loop ends when the download reaches 100 percent or when showAlbums
					// clears bIndownload.
					while (multiDownload.getPercntInt() < 100
							&& bIndownload == true) {
						try {
							Thread.sleep(200);
							new Date().getTime();
							currData = multiDownload.getFileDownloadTotal();
							if (currData != lastdata) {
								lastdata = currData;
							}

							Message m = new Message();
							m.obj =  "" + multiDownload.getPercntInt();
							m.what = 2;

							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m = new Message();
							m.what = -1;
							myHandler.sendMessage(m);
						}
					}
					Message m = new Message();
					if (multiDownload.getPercntInt() == 100
							&& bIndownload == true) {
						m.obj = strAlbumImage;
						m.what = 1;
					} else
						m.what = 7;

					myHandler.sendMessage(m);
				}
			});
			tdDownload.start();
			return true;
		}

	}

	/**
	 * Runs on the activity's thread and turns messages from showAlbums and the polling threads
	 * into dialog changes and queued downloads; several codes are accepted but do nothing.
	 */
	class MyHandler extends Handler {

		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_DIALOG = 6;
		private static final int DISMISS_DIALOG = 7;
		private static final int SHOW_MSG = 8;
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int NOTIFY_DATA = 1;
		private static final String INFO = "info";
		private static final String REMOTE_VERSION = "remote_version";

		private void notifyDataSetChanged() {
			Message localMessage = new Message();
			localMessage.what = 1;
			sendMessage(localMessage);
		}

		private void showMyDialog() {
			sendEmptyMessage(6);
		}

		private void dismissMyDialog() {
			sendEmptyMessage(7);
		}

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case DISMISS_PROGRESSBAR:
				break;
			case SHOW_PROGRESSBAR:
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
			case SHOW_DOWNLOAD_PERCENT:
				break;
			case SHOW_MSG:
				message.getData();
				break;
			case SET_PAGEINFO:
				break;
			case NOTIFY_DATA:

				if (dialog != null)
					dialog.dismiss();
				// The polling thread puts the finished image's name in obj.
				String strImgName = (String) message.obj;
				addAdapterData(strImgName);
				// start the next queued download
				if (mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();

					// The head of the queue is taken and removed after its task starts, so each
					// finished download starts at most one new one and no more than three run at
					// once.
					Protocals.Album album = mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}


				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	/**
	 * Pairs an album with its thumbnail; tag starts at -1.
	 */
	class AlbumInfo {
		int tag = -1;
		Protocals.Album mAlbum;
		Bitmap mThumbnail;
	}

}
