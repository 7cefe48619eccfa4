/*
 * Shows one category's favorite images in a grid. onCreate reads the "url" and "bookmark" extras
 * and fetches the category's entries through Protocals. It keeps the entries whose names resolve
 * inside the local favorite folder, stores them as one AlbumImageObject in the shared
 * AlbumCollection and saves it, then hands parallel save-path and download-URL arrays to an
 * ImageAdapter. showAlbums is a second flow: it starts up to three QueryImgTask downloads and
 * queues the rest in mDataAlbumProc. Background threads reach the UI only by messages to
 * MyHandler, whose NOTIFY_DATA case starts the next queued download.
 */
package com.alleRix.Midnight;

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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {
	/**
	 * Static, so every instance of this activity shares the favorite folder path that the latest
	 * initData call chose.
	 */
	private static String mPath;
	String currentClassName;

	private ProgressDialog dialog;
	private MyAdapter mAdapter;
	private boolean bIndownload = false;
	/**
	 * Entries fetched in onCreate; showAlbums uses mDataAlbum instead.
	 */
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>(
			0);
	private final List<String> mDataAlbumName = new ArrayList<String>(0);
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>(0);
	/**
	 * FIFO queue of albums waiting for a download slot; MyHandler removes the head each time a
	 * download completes.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>(0);
	/**
	 * Holds exactly two entries after showAlbums fills it: the root folder or URL, then the
	 * current URL. getRelativePath derives the subfolder from them.
	 */
	private final List<String> mDataURLList = new ArrayList<String>(0);

	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	private String mRootDir;

	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private final MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.fullScreen();
		this.setContentView(R.layout.my_collection);

		// initData must run first because the filter loop below builds paths from mPath.
		initData();
		initView();
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		strWebImgRootURL = extras.getString("url");
		strBookMark = extras.getString("bookmark");

		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false); //联网
		// The category key is the request URL with the fixed remote root prefix stripped. A URL of
		// that prefix plus "cats/" gives "cats/", and that key is stored and later passed to
		// NewImgHomeActivity.
		String className = strWebImgRootURL.replaceAll("http://wallpapers.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		for (int i = 0; i < mNewDataAlbum.size(); i++) {
			Protocals.Album album = mNewDataAlbum.get(i);
			// Drops names that would leave the favorite folder once resolved, such as ones
			// containing "../". An empty name is dropped too, because it resolves to the folder
			// itself.
			if (!isInsideFolder(mPath, mPath + album.name)) {
				continue;
			}
			String url = strWebImgRootURL + className + album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The image is identified by the MD5 of its full remote URL, which is root URL plus
			// class name plus file name.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		
		// Index j of savePaths and downPaths must describe the same image, because the adapter
		// receives them as parallel arrays.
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

	/**
	 * Rebuilds state from scratch for strURL. The lists are cleared first, so entries from an
	 * earlier call never mix with the new ones.
	 */
	private void showAlbums(String strURL) {
		try {
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;

			mDataURLList.clear();
			String cmpString = mRootDir + "/favorite/";
			// Local mode applies when the root URL already points inside the local favorite
			// folder. The first list entry then becomes that folder, so getRelativePath yields the
			// subfolder below it.
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://wallpapers.example/wp_hdResource/");
			}
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();

			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);

			if (mDataAlbum.size() == 0) {
				String msgTitle = this.getResources().getString(R.string.txt_wifi_none_title);
				String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
			} else {

				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();

				strRelativePath = getRelativePath(mDataURLList);

				int iTask = 0;
				// Considers at most the first 51 entries. With 80 entries iMax stays 51; with 20
				// it drops to 20.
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
						// In local mode the check is against the favorite root without a trailing
						// slash; remote paths are checked against mPath.
						if (!isInsideFolder(bLocal ? mRootDir + "/favorite" : mPath, strLocalImgPath)) {
							continue;
						}
						// Files already on disk are shown directly. A missing file is downloaded
						// only in remote mode with a network connection; otherwise it is skipped
						// and not counted.
						if (FileUtil.fileExist(strLocalImgPath)) {
							iDataCount++;
							if (bLocal) {
								addAdapterDataLocal(strLocalImgPath);
							} else {
								addAdapterData(album.name);
							}
						} else if (!bLocal && bConn) {
							iDataCount++;
							// at most three downloads start at once, the rest are queued
							if (iTask <= 2) {
								try {
									Thread.currentThread();
									// The 300 ms pause staggers the start of the first downloads.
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

				// Zero means nothing was shown or started, so the user gets a toast instead of an
				// empty grid.
				if (iDataCount == 0) {
					String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		} catch (Exception e)  
		{  
		}  
	}

	/**
	 * Packs the arguments QueryImgTask reads by index: [0] download URL, [1] local file path, [2]
	 * downloader thread count as text, [3] album name. In local mode only [1] is meaningful.
	 * Changing this order breaks doInBackground.
	 */
	private Object[] getObjectList(Protocals.Album album) {
		Object[] arrObjects = new Object[4];

		if(bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath + album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = (Object) (strWebImgRootURL + album.name);
			arrObjects[1] = (Object) (mPath + strRelativePath + album.name);
			arrObjects[2] = (Object) (String.valueOf(1));
			arrObjects[3] = album.name;
		}

		return arrObjects;
	}

	/**
	 * Canonicalizes both paths and requires the target to start with the base plus a separator. A
	 * base of "/a/fav" accepts "/a/fav/x.jpg" but rejects "/a/fav" itself and "/a/favx/y.jpg". Any
	 * IOException counts as outside.
	 */
	private static boolean isInsideFolder(String strFolder, String strPath) {
		try {
			String strBase = new File(strFolder).getCanonicalPath();
			String strTarget = new File(strPath).getCanonicalPath();
			return strTarget.startsWith(strBase + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Cuts the first entry's length off the last entry and expects the last entry to start with
	 * the first. "/sdcard/W/favorite/" and "/sdcard/W/favorite/cats/" give "cats/". With one or no
	 * entries the result is empty.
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

	private void initData() {
		dialog = new ProgressDialog(this);
		// External storage is used only when it is mounted; otherwise both roots fall back to
		// /data. mPath is always the favorite subfolder of mRootDir, with a trailing slash.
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
		mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The class name and tapped position tell NewImgHomeActivity which stored album
				// and image to open.
				bundle.putString("className", currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				MyCollectionActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Linear scan for an exact name match; returns the first match or null.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is acted on: the OK result passes to this activity's
		// caller and the activity closes. Every other combination is ignored.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				Intent intent = new Intent();
				this.setResult(RESULT_OK, intent);
			    this.finish();	
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	private int getSize() {
		return 0;
	}

	/**
	 * Count and cell bitmaps come from getSize and getElement. getView reuses recycled cells by
	 * keeping a ViewHolder in the view's tag.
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
			return (Object) getElement(iIndex);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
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
				Bitmap bitmap = (Bitmap) getElement(position);
				holder.iv_img_cat.setImageBitmap(bitmap);
			return convertView;
		}
	}

	private Bitmap getElement(int iIndex) {
		return null;
	}

	/**
	 * Returns the image field of the first album whose name matches exactly, or an empty string
	 * when none does.
	 */
	private String GetImagePathByName(String strImgName) {
		for (int i = 0; i < mDataAlbum.size(); i++) {
			Protocals.Album album =  mDataAlbum.get(i);
			String strCatName = album.name;
			if (strCatName.equals(strImgName)) {
				String strImgPath = album.image;
				return strImgPath;
			}
		}
		
		return "";
	}

	private void addAdapterData(String strImgName) {
	}

	private void addAdapterDataLocal(String strImgPath) {
	}

	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * Appends the bookmark received in the "bookmark" extra to bookmark.xml in the favorite folder
	 * and returns BookMarkUtil's result.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(strBookMark);
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {
		 // Confirming this dialog closes the activity, because there is nothing to show.
		 new AlertDialog.Builder(this).setTitle(msgTitle).setMessage(msgString).setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener(){ 
	        	@Override
	                     public void onClick(DialogInterface dialoginterface, int i){
	        		MyCollectionActivity.this.finish();
	                     }}).show();
	}

	@Override
	public void onResume(){
	    // the activity closes itself when it is resumed a second time
	    if (bResume) {
		    this.finish();
	    }else {
		bResume = true;
	    }
	    super.onResume();  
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

    		protected void onPostExecute(String s) {  
    			myHandler.sendEmptyMessage(1);
    		}

    		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = 6;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);
    		}

    		@Override
    		protected Object doInBackground(Object... params) {
    			String bookFolderTMP = mRootDir  + "/Tmp/";
			// The thread count arrives as text at index 2; a non-numeric value would throw here.
			int startThread = Integer.parseInt((String)params[2]);
			System.out.println((String)params[0]);
			System.out.println((String)params[1]);
			System.out.println((String)bookFolderTMP);
    			final String strAlbumImage = (String)params[3];
    			final MultiDownloadNew multiDownload = new MultiDownloadNew(
					startThread,
					(String)params[0],
					(String)params[1],
					bookFolderTMP
					);

			multiDownload.start();
			// polls the download progress until it finishes or downloading is switched off
			Thread tdDownload = new Thread(new Runnable() {
					public void run() {   
						new Date().getTime();
						long lastdata = 0;
						// Polls every 200 ms and posts the current percentage as message 2. It
						// stops at 100 percent or once bIndownload becomes false.
						while ((multiDownload.getPercntInt() < 100) && (bIndownload)) {
							try {
								Thread.sleep(200);
								new Date().getTime();
								long currData = multiDownload.getFileDownloadTotal();
								if (currData != lastdata) {
									lastdata = currData;
								}
								Message m = new Message();
								m.obj = ("" + multiDownload.getPercntInt());
								m.what = 2;
								myHandler.sendMessage(m);
							} catch (InterruptedException e) {
								Message m = new Message();
								m.what = -1;
								myHandler.sendMessage(m);
							}
						}

	
						Message m = new Message();
						// Only a finished download with downloading still enabled sends
						// NOTIFY_DATA with the album name. Anything else sends DISMISS_DIALOG,
						// which does not start the next queued album.
						if ((multiDownload.getPercntInt() == 100) && (bIndownload)) {
							m.obj = strAlbumImage;
							m.what = 1;

						} else {
							m.what = 7;
						}
						myHandler.sendMessage(m);
					} 
				}
			);
			tdDownload.start();
    			return true;
    		}
	}

	class AlbumInfo {
		int tag;
		Protocals.Album mAlbum;
		Bitmap mThumbnail;

		public AlbumInfo() {
			this.tag = -1;
		}
	}

	/**
	 * Created on the UI thread when the activity is built, so handleMessage runs there. Background
	 * threads must post here instead of touching views.
	 */
	class MyHandler extends Handler{
		private final static int NOTIFY_DATA = 1;  
		private final static int SHOW_PROGRESSBAR = 2;  
		private final static int DISMISS_PROGRESSBAR = 3;  
		private final static int SHOW_DOWNLOAD_PERCENT = 4;  
		private final static int SET_PAGEINFO = 5;  
		private final static int SHOW_DIALOG = 6;
		private final static int DISMISS_DIALOG = 7;
		private final static int SHOW_MSG = 8;

		private void notifyDataSetChanged() {
			Message localMessage = new Message();
			localMessage.what = NOTIFY_DATA;
			sendMessage(localMessage);
		}

		private void showMyDialog() {
			this.sendEmptyMessage(SHOW_DIALOG);
		}

		private void dismissMyDialog() {
			this.sendEmptyMessage(DISMISS_DIALOG);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {  
			// A completed download dismisses the loading dialog, adds the image and then starts
			// exactly one queued album. The three-download limit set in showAlbums is kept that
			// way.
			case NOTIFY_DATA:

				if (dialog != null) {
					dialog.dismiss();
				}

				String strImgName = (String)msg.obj;
				addAdapterData(strImgName);
				
				// start the next queued download
				if(mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album = mDataAlbumProc.get(0);
					// The arguments are rebuilt from the current bLocal and strRelativePath, so
					// the queue depends on those fields staying unchanged until it empties.
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}

				break;
			case SHOW_PROGRESSBAR:
				break;
			case DISMISS_PROGRESSBAR:
				break;
			case SET_PAGEINFO:
				break;
			case SHOW_DOWNLOAD_PERCENT:

				break;
			case SHOW_DIALOG:
				if (dialog != null) {
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			case SHOW_MSG:
				msg.getData();
				break;
			case DISMISS_DIALOG:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}

			super.handleMessage(msg);  
		}

		private static final String INFO = "info";
		private static final String REMOTE_VERSION = "remote_version";
	}
}
