/*
 * Shows one wallpaper category as a grid. onCreate reads the "url" and "bookmark" extras and
 * fetches the category's images through Protocals. It records each image's name, category and an
 * MD5 of its URL in the shared AlbumCollection and saves it. It then gives an ImageAdapter
 * parallel save-path and download-URL arrays to fill the GridView. showAlbums starts at most three
 * QueryImgTask downloads and queues the rest in mDataAlbumProc; each completion posts NOTIFY_DATA
 * to MyHandler, which starts the next queued download. Tapping a cell opens NewImgHomeActivity
 * with the category name and the tapped position.
 */
package com.alleRix.Lamborghini;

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
	 * Set by initData to the favorite folder, on /sdcard when external storage is mounted and on
	 * /data otherwise; it is the base of every non-local save path.
	 */
	private static String mPath;
	String currentClassName;
	private ProgressDialog dialog;

	private GridView mGridView;
	private MyAdapter mAdapter;
	private String mRootDir;
	/**
	 * Polling threads loop only while this is true; showAlbums resets it to false before a new
	 * listing, which ends any earlier polling loop with message 7.
	 */
	private boolean bIndownload = false;
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	/**
	 * Filled by showAlbums; getAlbum and GetImagePathByName search this list.
	 */
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums waiting for a download slot, taken from the front one at a time in the NOTIFY_DATA
	 * branch of MyHandler.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Holds two entries, the root (the local favorite folder or the remote root) and then the
	 * current URL; getRelativePath strips the first from the second.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();

	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	private ImageAdapter mImageAdapter;
	/**
	 * False only until the first onResume, so every later resume finishes the activity.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	/**
	 * True when the current URL lies under the local favorite folder; it selects local paths in
	 * getObjectList and turns off downloading in showAlbums.
	 */
	private Boolean bLocal = false;
	/**
	 * 初始化Handle
	 */
	private final MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		fullScreen();
		setContentView(R.layout.my_collection);
		initData();
		
		initView();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras; a null bundle throws a NullPointerException
		// here.
		strWebImgRootURL = bundle.getString("url");
		strBookMark=bundle.getString("bookmark");
		
		mNewDataAlbum =Protocals.getInstance().getCategories(strWebImgRootURL,false);		
		// replaceAll reads its first argument as a regular expression, so each dot in the prefix
		// matches any character.
		String className=strWebImgRootURL.replaceAll("http://www.wallpaper-host.example/wp_hdResource/", "");
		AlbumCollection albumColl=AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj=albumColl.new AlbumImageObject();
		aiObj.className=className;
		currentClassName=className;
		for(int i=0;i<mNewDataAlbum.size();i++){
			Protocals.Album album=mNewDataAlbum.get(i);
			 String url = strWebImgRootURL + className + album.name;
			AlbumCollection.ImageObject imageObj=albumColl.new ImageObject();
			imageObj.imageName=album.name;
			imageObj.className=className;
			// The MD5 of the root + className + name string becomes the image's key, so changing
			// this concatenation changes which stored image a record points to.
			imageObj.imageMd5=MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		// The record is added and persisted before the adapter arrays are built; the loop below
		// reads getSavePath and getUrl back from the same ImageObjects.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		
		// Index i in both arrays is the same image, and it is also the grid position passed on as
		// "index" when a cell is tapped.
		String[] savePaths=new String[aiObj.imageList.size()];
		String[] downPaths=new String[aiObj.imageList.size()];
		for(int i=0;i<aiObj.imageList.size();i++){
			AlbumCollection.ImageObject imObj=aiObj.imageList.get(i);
			savePaths[i]=imObj.getSavePath();
			downPaths[i]=imObj.getUrl();
		}
		
		mImageAdapter=new ImageAdapter(this, mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);
	}

	/**
	 * 显示wallpaper
	 * 
	 * @param strURL
	 *            根目录的路径 如 关键字目录gtw
	 */
	private void showAlbums(String strURL) {

		try {
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
			mDataURLList.clear();
			String cmpString=mRootDir + "/favorite/";
			// Any URL containing the local favorite path is treated as a local listing.
			if (strWebImgRootURL.indexOf(cmpString)>-1) {
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			} else {
				mDataURLList.add("http://www.wallpaper-host.example/wp_hdResource/");
			}
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();
			mDataAlbum = Protocals.getInstance().getCategories(strURL,false);

			// An empty listing shows a dialog whose OK button finishes the activity.
			if (mDataAlbum.size() == 0) {

				String msgTitle = this.getResources().getString(
						R.string.txt_wifi_none_title);
				String msgString = this.getResources().getString(
						R.string.txt_no_wifi_data);
				this.showInfoNoWifi(msgTitle, msgString);

			} else {
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();

				strRelativePath = getRelativePath(mDataURLList);

				int iTask = 0;
				int iIndex = 0;
				// Caps the listing at 51 albums: with 80 albums only the first 51 are looked at;
				// with 20, all 20 are.
				int iMax = 51;
				int iDataCount=0;
				if(mDataAlbum.size()<iMax){
					iMax=mDataAlbum.size();
				}
				for (; iIndex <iMax; iIndex++) {
					Protocals.Album album = mDataAlbum.get(iIndex);
					if (album != null) {

						// Element 1 is the local image path, checked for existence before any
						// download is started.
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
									// The first three missing images (iTask 0, 1, 2) start
									// downloading at once after a 300 ms pause on this thread;
									// later ones go to the queue.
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
										mDataAlbumProc.add(album);
									}
								}

							}
						}

					}

				}
				myHandler.dismissMyDialog();
				
				// The count includes existing files and images that will be downloaded, so it
				// stays zero only when nothing is on disk and either there is no network or the
				// listing is local.
				if(iDataCount==0){
					String msgString = this.getResources().getString(
					R.string.txt_no_wifi_data);
					Toast mToast = Toast.makeText(getApplicationContext(),
							msgString, Toast.LENGTH_LONG);
					mToast.show();
					
				}
				

			}

		} catch (Exception e) {

		}

	}
	
	/**
	 * Builds the QueryImgTask parameters: index 0 is the download URL, 1 the save path, 2 the
	 * thread count as a string ("1"), 3 the album name. In local mode 0, 2 and 3 are empty, and
	 * Integer.parseInt on element 2 would throw, so only remote arrays go to QueryImgTask.
	 */
	private Object[] getObjectList(Protocals.Album album) {
		Object[] arrObjects;
		arrObjects = new Object[4];
		if (bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite"
					+ strRelativePath + album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = strWebImgRootURL + album.name;
			arrObjects[1] = mPath + strRelativePath
					+ album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}

		return arrObjects;
	}

	/**
	 * Takes the part of the last URL after the length of the first one; for example
	 * "/sdcard/X/favorite/" and "/sdcard/X/favorite/cars/" give "cars/". Fewer than two entries
	 * give "". The last URL is assumed to start with the first.
	 */
	private String getRelativePath(List<String> mURLList) {
		String s = "";
		if (mURLList.size() <= 1)
			s = "";
		else {
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			s = strLast.substring(strFirst.length());
		}
		return s;
	}

	/**
	 * Both paths depend on whether external storage was mounted when the activity was created.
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className",currentClassName);
				bundle.putInt("index", arg2);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}

		});

	}

	/**
	 * Linear search over mDataAlbum; returns the first album with an equal name, or null.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {

		Protocals.Album album;
		String strAlbumNameTmp = "";
		for (int iIndex = 0; iIndex < mDataAlbum.size(); iIndex++) {
			strAlbumNameTmp = mDataAlbum.get(iIndex).name;
			if (strAlbumNameTmp.equals(strAlbumName)) {
				album = mDataAlbum.get(iIndex);
				return album;
			}
		}

		return null;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a cell only when no recycled view is given; recycled views keep their
			// ViewHolder in the tag.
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

	private int getSize() {
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		return null;
	}

	/**
	 * Returns the image field of the first album with a matching name, or "" when none matches.
	 */
	private String GetImagePathByName(String strImgName) {
		for (int iIndex = 0; iIndex < mDataAlbum.size(); iIndex++) {
			Protocals.Album album = mDataAlbum.get(iIndex);
			if (album.name.equals(strImgName)) {
				return album.image;
			}
		}

		return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key has an empty case, so every key goes on to the default handling.
		case KeyEvent.KEYCODE_BACK: {
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	 /**
	  * doInBackground only starts the download and a polling thread and then returns; the result
	  * is reported through MyHandler messages, not through the task's return value.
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

			@SuppressWarnings("rawtypes")
			@Override
			protected Object doInBackground(Object... arrParams) {
				String bookFolderTMP = mRootDir + "/Tmp/";
				// The thread count comes from element 2 of getObjectList, which is always "1" for
				// remote albums.
				int startThread = Integer.parseInt((String)arrParams[2]);
				System.out.println((String)arrParams[0]);
				System.out.println((String)arrParams[1]);
				System.out.println(bookFolderTMP);
				String strAlbumImage= (String)arrParams[3];
				final MultiDownloadNew multiDownload = new MultiDownloadNew(
						startThread, (String)arrParams[0],(String)arrParams[1], bookFolderTMP);
				multiDownload.start();

				// 轮询下载进度并通知Handler
				Thread tdDownload = new Thread(new Runnable() {

					@Override
					public void run() {
						long startd = new Date().getTime();
						long lastdata = 0;
						while ((multiDownload.getPercntInt() < 100)&& bIndownload) {
							try {
								Thread.sleep(200);
								long endd = new Date().getTime();
								long currData = multiDownload
										.getFileDownloadTotal();
								if (currData != lastdata) {
									lastdata = currData;
								}
								
								Message m = new Message();
								m.obj=""+ multiDownload.getPercntInt();							
								
								m.what = 2;
								myHandler.sendMessage(m);
							} catch (InterruptedException e) {
								Message m = new Message();	
								m.what = -1;
								myHandler.sendMessage(m);
							}
						}
						Message m = new Message();						
						if (multiDownload.getPercntInt() == 100&& bIndownload) {
							m.obj=strAlbumImage;
							m.what = 1;
						}
						else {
							m.what = 7;
						}
						myHandler.sendMessage(m);
					}
				});
				tdDownload.start();
				return true;
			}

			
	    	
			// 用来显示进度条
		    protected void onProgressUpdate(int iPercent) {  		    	
		    	// Posts what 6, which MyHandler handles as SHOW_DIALOG; the percent text in obj is
		    	// not read there.
		    	Message m = new Message();
				m.what = 6;
				m.obj=iPercent+"%";
				myHandler.sendMessageDelayed(m, 0);
		    }  	
	    }
	 
    /**
	 * 对Handler进行简单的封装,此类的主要功能是为了屏蔽对Handle的操作.
	 */
	class MyHandler extends Handler {
		/**
		 * 等待动画
		 */
		private static final int SHOW_PROGRESSBAR = 2;
		/**
		 * 等待动画消失
		 */
		private static final int DISMISS_PROGRESSBAR = 3;
		/**
		 * 广告的下载进度
		 */
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		/**
		 * 初始化广告的首屏内容
		 */
		private static final int SET_PAGEINFO = 5;
		/**
		 * 壁纸下载的Dialog
		 */
		private static final int SHOW_DIALOG = 6;
		
		private static final int DISMISS_DIALOG = 7;
		/**
		 * 1 and 7 match the final codes sent by the polling thread, and 2 (SHOW_PROGRESSBAR)
		 * matches its periodic progress messages, which the switch passes over.
		 */
		private static final int NOTIFY_DATA = 1;
		private static final int SHOW_MSG = 8;
		private static final String REMOTE_VERSION = "remote_version";
		private static final String INFO = "info";

		public MyHandler() {
			super();
		}

		/**
		 * 通知数据更新
		 */
		private void notifyDataSetChanged() {
			Message localMessage = new Message();
			localMessage.what = NOTIFY_DATA;
			sendMessage(localMessage);
		}

		/**
		 * 显示Dialog
		 */
		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}

		/**
		 * 移除Dialog
		 */
		private void dismissMyDialog() {
			sendEmptyMessage(DISMISS_DIALOG);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// After a finished download the dialog is closed and then exactly one queued album is
			// started, so no more than the initial three downloads run at once.
			case NOTIFY_DATA:
				
				String strImgName = (String) msg.obj;		
				if (dialog != null) {
					dialog.dismiss();
				}
				addAdapterData(strImgName);
				if(mDataAlbumProc.size()>0){					
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album=mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}

				break;
			case SHOW_MSG:
				Bundle data = msg.getData();
				break;
			case SHOW_PROGRESSBAR:

				break;
			case DISMISS_PROGRESSBAR:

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

			}
			super.handleMessage(msg);

		}

	}
	@Override
	public void onResume() {
		// The first resume only sets the flag; any later resume, such as returning from
		// NewImgHomeActivity, closes this screen.
		if (bResume) {
			
			finish();
		}

		else {
			bResume = true;
		}

		super.onResume();
	}

	/**
	 * Appends strBookMark to bookmark.xml in the favorite folder and returns what BookMarkUtil.add
	 * reports.
	 */
	public boolean setBookMark() {

		BookMarkUtil bUtil = new BookMarkUtil(mRootDir
				+ "/favorite/bookmark.xml", "bookmark");
		return bUtil.add(strBookMark);
	}
	public void showInfoNoWifi(String msgTitle,String msgString) {

		AlertDialog ad = new AlertDialog.Builder(this).setTitle(msgTitle)
				.setMessage(msgString).setPositiveButton(

				this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MyCollectionActivity.this.finish();
							}
						}

				).show();

	}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			// For request 0, RESULT_OK (-1) is passed up to the caller and the activity finishes;
			// a cancelled result (0) is ignored.
			switch (requestCode) {
			case 0:
				switch (resultCode) {
				case -1:
					Intent intentA = new Intent();
					this.setResult(-1, intentA);
					finish();
					break;
				case 0:
					break;
				}
				break;
			}
		}
	 
	 private void addAdapterData(String strImgName)
 	{
 	}
	private void addAdapterDataLocal(String strImgPath)
 	{
 	}

	 public final class ViewHolder {

			public ImageView iv_img_cat;

		}
	   
		class AlbumInfo {
			Protocals.Album mAlbum = null;
			Bitmap mThumbnail = null;
			int tag = -1;
		}
}
