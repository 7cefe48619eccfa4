/*
 * Builds a grid of wallpaper thumbnails for one category URL passed in the launching intent.
 * onCreate fetches the category's entries through Protocals and records each one in the shared
 * AlbumCollection under a class name derived from the URL. It saves the collection, then hands
 * index-aligned save-path and download-URL arrays to an ImageAdapter. A second path, showAlbums,
 * picks a local or remote mode from the URL, starts up to three QueryImgTask downloads and queues
 * the rest in mDataAlbumProc. MyHandler runs on the main thread; each success message it receives
 * starts the next queued download.
 */
package com.alleRix.flower3D;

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
	 * Entries fetched in onCreate; they are the source for the ImageAdapter arrays.
	 */
	private List<Protocals.Album> mNewDataAlbum = new ArrayList();;

	private final List<String> mDataAlbumName = new ArrayList();
	private List<Protocals.Album> mDataAlbum = new ArrayList();
	/**
	 * FIFO queue of albums waiting for a download slot; MyHandler case 1 takes from index 0.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList();
	/**
	 * Holds the root first and the current URL last; getRelativePath reads only those two ends.
	 */
	private final List<String> mDataURLList = new ArrayList();

	/**
	 * Suffix of the current URL beyond the root, placed between the base directory and the album
	 * name in getObjectList.
	 */
	private String strRelativePath = "";
	private ProgressDialog dialog;
	private final MyHandler myHandler = new MyHandler();

	/**
	 * Static, so every instance shares the value last set by initData.
	 */
	private static String mPath;
	
	/**
	 * Watcher threads in QueryImgTask poll this; clearing it makes a running watcher stop and
	 * report message 7.
	 */
	private boolean bIndownload = false;
	
	String currentClassName;

	private String strWebImgRootURL = "";

	/**
	 * False until the first onResume; later resumes finish the activity.
	 */
	private Boolean bResume = new Boolean(false);

	private String strBookMark = "";
	private MyAdapter mAdapter;
	
	private ImageAdapter mImageAdapter;
	
	
	private GridView mGridView;

	private Boolean bLocal = false;

	private String mRootDir;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		fullScreen();
		setContentView(R.layout.my_collection);

		// initData must run first so that mRootDir and mPath are set, and initView must run before
		// the adapter is attached to mGridView below.
		initData();	
		initView();
		

		Intent localIntent = getIntent();
		Bundle localBundle = localIntent.getExtras();
		this.strWebImgRootURL = localBundle.getString("url");
		// The bookmark is only stored later, by setBookMark.
		this.strBookMark = localBundle.getString("bookmark");

		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		// The fixed remote prefix is removed to get the class name; replaceAll treats it as a
		// regex, and a URL without the prefix is kept whole.
		String className = strWebImgRootURL.replaceAll("http://www.wallpapers.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		for(int i=0; i<mNewDataAlbum.size(); i++) {
			Protocals.Album album = mNewDataAlbum.get(i);
			// The MD5 of this concatenated string is stored as the image's identifier.
			String url = strWebImgRootURL + className +album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			imageObj.imageMd5 = MD5Util.getStringMd5(url);		
			aiObj.imageList.add(imageObj);
		}
		albumColl.addAlbumImageObject(aiObj);
		// Persist the collection so that other screens can look the album up by className.
		AlbumCollection.SaveShareAlbumCollection();
		// Both arrays follow imageList order, so grid position j is image j; this same position is
		// sent as "index" on click.
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];  
		for(int j=0; j<aiObj.imageList.size(); j++) {
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);
	}

	/**
	 * Resets all list state and the download flag, then rebuilds the URL pair before computing
	 * strRelativePath. Any exception, including one from getRelativePath, is swallowed by the
	 * outer catch.
	 */
	private void showAlbums(String paramString) {
		try {

			this.mDataAlbum.clear();
			this.mDataAlbumName.clear();
			this.mDataAlbumProc.clear();

			this.bIndownload = false;

			this.mDataURLList.clear();

			String cmpString = this.mRootDir + "/favorite/";

			// The URL counts as local if it contains the favorites directory anywhere in it.
			if (strWebImgRootURL.indexOf(cmpString) > -1) {// Local

				this.bLocal = true;

				this.mDataURLList.add(this.mRootDir + "/favorite/");

			} else {

				this.mDataURLList.add("http://www.wallpapers.example/wp_hdResource/");

			}

			this.mDataURLList.add(this.strWebImgRootURL);

			mAdapter.notifyDataSetChanged();

			// Fetches the list for paramString, which need not equal strWebImgRootURL.
			this.mDataAlbum = Protocals.getInstance().getCategories(paramString, false);

			// With no entries, the dialog's OK button closes the activity.
			if (this.mDataAlbum.size() == 0) {
				String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
				String msgString = getResources().getString(R.string.txt_no_wifi_data);

				showInfoNoWifi(msgTitle, msgString);
			} else {
				// Network state is read once, before the loop, and applies to every entry.
				Boolean bConn = MainActivity.isNetworkAvailable(this);

				this.myHandler.showMyDialog();

				// Example: root R + "/favorite/" and URL R + "/favorite/roses/" give "roses/".
				this.strRelativePath = getRelativePath(this.mDataURLList);

				int iTask = 0;

				// At most 51 entries are examined; iMax becomes min(51, size).
				int iMax = 51;

				int iDataCount = 0;

				if (this.mDataAlbum.size() < iMax)
					iMax = this.mDataAlbum.size();

				for (int iIndex = 0; iIndex < iMax; iIndex++) 
				{
					Protocals.Album album = this.mDataAlbum.get(iIndex);

					if (album != null) {
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];

						// Files already on disk are shown without downloading and count as data.
						if (FileUtil.fileExist(strLocalImgPath)) 
						{
							iDataCount++;

							if (this.bLocal)
								addAdapterDataLocal(strLocalImgPath);
							else
								addAdapterData(album.name);
						}
						else
						{
							// In local mode a missing file is skipped and not counted.
							if (!this.bLocal) 
							{
								if (bConn) 
								{
									iDataCount++;

									// Start at most three downloads now, queue the rest
									if (iTask <= 2) 
									{
										// Blocks the calling thread for 300 ms before each
										// immediate start, up to 900 ms for three tasks.
										try {
											Thread.currentThread();
											Thread.sleep(300L);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										// Set before execute so the watcher loop does not exit at
										// once.
										this.bIndownload = true;

										QueryImgTask localObject = new QueryImgTask();
										localObject.execute(arrObjects);

										iTask++;
									} else {
										mDataAlbumProc.add(album);
									}
								}
							}
						}
					}

				}

				// The show and dismiss requests are both messages, so they are handled in order;
				// downloads started above keep running after the dismissal.
				this.myHandler.dismissMyDialog();

				// A toast appears only when no entry existed locally and none could be downloaded.
				if (iDataCount == 0) {
					String msgString = getResources().getString(R.string.txt_no_wifi_data);

					Toast localToast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
					localToast.show();
				}
			}
		} catch (Exception localException) {
		}

	}

	/**
	 * Array layout: [source URL, destination path, thread count as a string, album name]. Local
	 * mode fills only the path. Downloads are queued only when bLocal is false, so QueryImgTask's
	 * parseInt of index 2 gets "1". Example: mPath ".../favorite/", relative path "roses/" and
	 * name "a.jpg" give ".../favorite/roses/a.jpg".
	 */
	private Object[] getObjectList(Protocals.Album album)
	{
		Object[] arrObjects = new Object[4];

		if (this.bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = this.mRootDir + "/favorite" + this.strRelativePath + album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] =  this.strWebImgRootURL  + album.name;
			arrObjects[1] = this.mPath + this.strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}

		return arrObjects;

	}

	/**
	 * Cuts the first entry's length off the last entry. This assumes the last entry starts with
	 * the first; a shorter last entry makes substring throw. With fewer than two entries the
	 * result is "".
	 */
	private String getRelativePath(List<String> paramArrayList) {
		List mURLList = paramArrayList;
		String s;
		if (mURLList.size() <= 1)
			s = "";
		else {
			String strFirst = (String) mURLList.get(0);
			String strLast = (String) mURLList.get(mURLList.size() - 1);
			s = strLast.substring(strFirst.length());
		}
		return s;
	}

	/**
	 * The base directory is "/sdcard" + WPPARENT when external storage is mounted, otherwise
	 * "/data" + WPPARENT; mPath adds "/favorite/".
	 */
	private void initData() {

		this.dialog = new ProgressDialog(this);
		
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

        	this.mPath = "/sdcard" + Constant.WPPARENT + "/favorite/" ;
        	  
        	this.mRootDir =  "/sdcard" + Constant.WPPARENT;


        } else {

        	this.mPath = "/data" + Constant.WPPARENT + "/favorite/" ;
        	
        	this.mRootDir =  "/data" + Constant.WPPARENT;

        }
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		
		// The tapped position is forwarded as an index into the album that currentClassName
		// identifies.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) { 
				Intent intent= new Intent(); 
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
	 * Linear search by name; returns the first match, or null when none matches.
	 */
	public Protocals.Album getAlbum(String paramString) {
		for (int i = 0;; i++) {
			if (i >= this.mDataAlbum.size())
				return null;
			String str = this.mDataAlbum.get(i).name;
			if (!str.equals(paramString))
				continue;
			return this.mDataAlbum.get(i);
		}
	}

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) 
	{
		// Every key, back included, still goes to the default handling.
		if(paramInt==KeyEvent.KEYCODE_BACK) 
		{
			
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	protected void onActivityResult(int paramInt1, int paramInt2,
			Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		// Only request code 0 with RESULT_OK (-1) passes OK back to the caller and closes this
		// screen; any other pair does nothing.
		switch (paramInt1) {
		case 0:
			switch (paramInt2) {
			case -1:
				Intent backIntent = new Intent();
				setResult(-1, backIntent);
				finish();
				return;
			default:
				break;
			}
		default:
			break;
		}
	}

	class AlbumInfo {
		Protocals.Album mAlbum;

		Bitmap mThumbnail;
		int tag = -1;

		public AlbumInfo() {
		}
	}

	private int getSize() {
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		return null;
	}

	/**
	 * Returns the image field of the first album whose name matches, or "" when none does.
	 */
	private String GetImagePathByName(String strImgName) {
		for (int i = 0; i < this.mDataAlbum.size(); i++) {
			Protocals.Album album = (Protocals.Album) this.mDataAlbum.get(i);

			if (album.name.equals(strImgName)) {
				return (String) album.image;
			}
		}

		return "";
	}

	private void addAdapterData(String strImgName) {

	}

	private void addAdapterDataLocal(String strImgPath) {
	}

	/**
	 * Adds the bookmark received in the intent to bookmark.xml in the favorites directory and
	 * returns the result reported by add.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(this.mRootDir + "/favorite/bookmark.xml", "bookmark");
		Boolean bRet;

		bRet = bUtil.add(this.strBookMark);

		return bRet.booleanValue();
	}

	public void showInfoNoWifi(String msgTitle, String msgString) {
		new AlertDialog.Builder(this)
				.setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								MyCollectionActivity.this.finish();
							}
						}).show();
	}

	/**
	 * Returning from NewImgHomeActivity, opened by a grid tap, also resumes this screen and
	 * therefore closes it.
	 */
	public void onResume() {
		if (this.bResume.booleanValue()) {
			finish();// 如果不是第一次进就结束activiy

		} else {
			this.bResume = true;
		}

		super.onResume();
	}

	/**
	 * Raw AsyncTask: doInBackground starts the download and a watcher thread, then returns at
	 * once; the outcome arrives later as a handler message.
	 */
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
			MyCollectionActivity.this.myHandler.sendEmptyMessage(1);
		}

		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = 6;
			m.obj = iPercent + "%";
			MyCollectionActivity.this.myHandler.sendMessageDelayed(m, 0L);
		}

		protected Object doInBackground(Object[] arrParams) {
			String bookFolderTMP = MyCollectionActivity.this.mRootDir + "/Tmp/";

			// Thread count for MultiDownloadNew; getObjectList always supplies "1" for remote
			// entries.
			int startThread = Integer.parseInt((String) arrParams[2]);
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);

			// Sent back as the message object on success so that the handler knows which image
			// finished.
			final String strAlbumImage = (String) arrParams[3];
			
			// Arguments: thread count, source URL, destination path, and a temp folder under
			// mRootDir + "/Tmp/".
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String) arrParams[0], (String) arrParams[1], bookFolderTMP);

			multiDownload.start();
			
			// Poll the download progress and report to the handler
			Thread tdDownload = new Thread(new Runnable() {
				// Polls every 200 ms and sends message 2 carrying the percent as a string.
				public void run() {
					Date now = new Date();
					long lastdata = 0;
					while (true) {
						if (multiDownload.getPercntInt() >= 100 || !bIndownload) {
							break;
						} else {
							try {
								Thread.sleep(200);
								now = new Date();
								long currData = multiDownload.getFileDownloadTotal();
								if(currData!=lastdata) {
									lastdata = currData;
								}
								Message m = new Message();
								m.obj = multiDownload.getPercntInt() + "";
								m.what = 2;
								MyCollectionActivity.this.myHandler.sendMessage(m);
							} catch (InterruptedException e) {
								Message m = new Message();
								m.what = -1;
								MyCollectionActivity.this.myHandler.sendMessage(m);
							}
						}

					}
					Message m = new Message();
					// Success requires exactly 100 with the flag still set; any other ending sends
					// 7, which only dismisses the dialog, and the queue does not advance.
					if(multiDownload.getPercntInt() == 100 && bIndownload)
					{
						m.obj = strAlbumImage;
						m.what = 1;
					}else{   
						m.what = 7;
					}
					MyCollectionActivity.this.myHandler.sendMessage(m);
				}
			});
			tdDownload.start();
			

			return true;
		}
	}

	/**
	 * Bound to the main thread's looper because it is created when the activity is constructed.
	 * The switch uses literals: 1 matches NOTIFY_DATA, 6 SHOW_DIALOG, 7 DISMISS_DIALOG, 8
	 * SHOW_MSG.
	 */
	class MyHandler extends Handler {
		private static final int DISMISS_DIALOG = 7;

		private static final int DISMISS_PROGRESSBAR = 3;

		private static final String INFO = "info";

		private static final int NOTIFY_DATA = 1;

		private static final String REMOTE_VERSION = "remote_version";

		private static final int SET_PAGEINFO = 5;

		private static final int SHOW_DIALOG = 6;

		private static final int SHOW_DOWNLOAD_PERCENT = 4;

		private static final int SHOW_MSG = 8;

		private static final int SHOW_PROGRESSBAR = 2;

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
			case 1:
				if (MyCollectionActivity.this.dialog != null) {
					MyCollectionActivity.this.dialog.dismiss();
				}

				String strImgName = (String) paramMessage.obj;

				MyCollectionActivity.this.addAdapterData(strImgName);

				// Start the next queued download
				if (MyCollectionActivity.this.mDataAlbumProc.size()>0) 
				{
					// Each finished download starts exactly one queued album, so at most three
					// downloads run at once; the album is removed only after its task is started.
					QueryImgTask qit = new QueryImgTask();

					Protocals.Album album = (Protocals.Album)MyCollectionActivity.this.mDataAlbumProc.get(0);

					qit.execute(MyCollectionActivity.this.getObjectList( album) );

					MyCollectionActivity.this.mDataAlbumProc.remove(0);

				}

				break;
			case 8:
				Bundle localBundle = paramMessage.getData();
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
				
			default:
				break;
			}
			super.handleMessage(paramMessage);
		}
	}

	/**
	 * Count and items come from getSize and getElement.
	 */
	class MyAdapter extends BaseAdapter {
		 
		public Object getItem(int iIndex) {
			return getElement(iIndex);
		}

		public long getItemId(int paramInt) {
			return paramInt;
		}

		public int getCount() {
			return getSize();
		}

		public MyAdapter() {
		}

		public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

			MyCollectionActivity.ViewHolder localViewHolder;
			// A row is inflated only when no recycled view is supplied; its ImageView is cached in
			// the tag for reuse.
			if (paramView == null) {
				localViewHolder = new MyCollectionActivity.ViewHolder();
				paramView = LayoutInflater.from(MyCollectionActivity.this)
						.inflate(R.layout.my_collection_item, null);
				localViewHolder.iv_img_cat = ((ImageView) paramView
						.findViewById(R.id.grid_img));

				paramView.setTag(localViewHolder);
 
				
			} else {
				localViewHolder = (MyCollectionActivity.ViewHolder) paramView
						.getTag();
			}
			
			Bitmap bitmap = getElement(paramInt);

			localViewHolder.iv_img_cat.setImageBitmap(bitmap);

			return paramView;
		}
	}

	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

}
