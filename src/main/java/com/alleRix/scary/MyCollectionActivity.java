/*
 * Shows one image category in a grid and can fetch the category's missing images in the
 * background. onCreate reads the category URL and a bookmark from the launching intent and loads
 * the album list through Protocals. It records every image (name, class name, MD5 of its URL) in
 * the shared AlbumCollection and saves it, then gives an ImageAdapter matching arrays of save
 * paths and download URLs. showAlbums follows a second path: it checks local files, starts at most
 * three QueryImgTask downloads and queues the rest in mDataAlbumProc. MyHandler runs on the main
 * thread, and each completion message starts the next queued album.
 */
package com.alleRix.scary;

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
	 * Static, so every instance shares it; initData sets it to the favorite folder under the
	 * storage root.
	 */
	private static String mPath;// 保存图片路径
	private String mRootDir;
	private GridView mGridView;

	/**
	 * Gates each download's polling loop: while false, polling stops and the finished file is not
	 * reported as a completed album.
	 */
	private boolean bIndownload = false;
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums waiting for a free download slot; MyHandler removes them one at a time from the
	 * front.
	 */
	private  final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * The first entry is the root (the local favorite folder or the web root) and the last is the
	 * current URL; getRelativePath takes the text between them.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * Becomes true on the first onResume, so any later resume finishes the activity.
	 */
	private Boolean bResume = false;
	private String  strBookMark = "";
	private Boolean bLocal = false;

	private ProgressDialog dialog;

	private MyAdapter mAdapter;
	private  final MyHandler myHandler = new MyHandler();
	private ImageAdapter mImageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		fullScreen();

		setContentView(R.layout.my_collection);

		initData();
		initView();
	
		
		Intent intent = getIntent();
		   Bundle bundle = intent.getExtras();
		   // The launching intent must carry extras with "url" and "bookmark"; getExtras returns
		   // null when there are none, and the next line would then throw.
		   strWebImgRootURL = bundle.getString("url");
		   strBookMark  = bundle.getString("bookmark");
		   
		   // The album list is fetched here on the main thread, inside onCreate.
		   mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		   
		   // The class name is the URL with the fixed web root removed; for example, root +
		   // "cats/" gives "cats/". A URL without that prefix is left unchanged. replaceAll reads
		   // the prefix as a regex, so each '.' in it matches any character.
		   String className = strWebImgRootURL.replaceAll("http://www.image-source.example/wp_hdResource/", "");
		   AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		   AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		   aiObj.className = className;
		   // Kept in a field so the grid click listener can pass it to NewImgHomeActivity.
		   currentClassName = className;
		   for (int i = 0; i < mNewDataAlbum.size(); i++) {
				Protocals.Album album = mNewDataAlbum.get(i);
				// The MD5 of this joined string is stored as the image's imageMd5.
				String url = strWebImgRootURL + className + album.name;

				AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
				imageObj.imageName = album.name;
				imageObj.className = className;
				imageObj.imageMd5 = MD5Util.getStringMd5(url);
				aiObj.imageList.add(imageObj);
		   }
		   // The collection is saved before the grid is built, so the viewer opened on click can
		   // look this class up.
		   albumColl.addAlbumImageObject(aiObj);
		   AlbumCollection.SaveShareAlbumCollection();
			// Both arrays follow imageList order, so grid position j matches the "index" sent on
			// click.
			String[] savePaths = new String[aiObj.imageList.size()];
			String[] downPaths = new String[aiObj.imageList.size()];
	
			for (int j = 0; j < aiObj.imageList.size(); j++) {
				AlbumCollection.ImageObject imObj =  aiObj.imageList.get(j);
				savePaths[j] = imObj.getSavePath();
				downPaths[j] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
		    mGridView.setAdapter(mImageAdapter);
	   
	}

	/**
	 * Clears all per-load state, builds the root/current URL pair, then checks the first albums.
	 * Files already on disk count as data. Missing ones are downloaded only in web mode with a
	 * network connection.
	 */
	private void showAlbums(String strURL) {
	
		
		try {

			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;

			mDataURLList.clear();
			String cmpString = mRootDir + "/favorite/";

			// Local mode is chosen when the current URL contains the local favorite folder path.
			if (strWebImgRootURL.indexOf(cmpString) > -1) {
					bLocal = true;
					mDataURLList.add(mRootDir + "/favorite/");
			} else {
					mDataURLList.add("http://www.image-source.example/wp_hdResource/");
			}

			mDataURLList.add(strWebImgRootURL);

			mAdapter.notifyDataSetChanged();

			int iMax = 0;
	
				mDataAlbum = Protocals.getInstance().getCategories(strURL,
						false); 

				// With an empty list, a dialog is shown whose OK button closes the activity.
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
					iMax = 0;
					int iDataCount = 0;
					// At most 51 albums are checked: 80 albums give 51, 20 give 20.
					int maxLimit = 51;
					if (mDataAlbum.size() < maxLimit) {
						maxLimit = mDataAlbum.size();
					}
					for (int iIndex = 0; iIndex < maxLimit; iIndex++) {
						Protocals.Album album = mDataAlbum.get(iIndex);
						if ((album != null)) {
							Object[] arrObjects = getObjectList(album);
							String strLocalImgPath = (String) arrObjects[1];
							if (FileUtil.fileExist(strLocalImgPath)) {
								iDataCount++;
								if (bLocal)
									addAdapterDataLocal(strLocalImgPath);
								else
									addAdapterData(album.name);
							} else {
								// In local mode, missing files are skipped and do not count toward
								// iDataCount.
								if (!bLocal) {
									if (bConn) {
										iDataCount++;
										// at most three downloads run at once, the rest are queued
										if (iMax <= 2) {
											try {
												// The calling thread pauses 300 ms before each of
												// the first three downloads starts.
												Thread.currentThread().sleep(300);
											} catch (InterruptedException e1) {
												e1.printStackTrace();
											}

											// Must be set before the task starts, or its polling
											// loop would end at once.
											bIndownload = true;

											QueryImgTask qit = new QueryImgTask();
											qit.execute(arrObjects);
											iMax++;

										} else {
											// With ten missing files, iMax goes 0, 1, 2 and starts
											// three tasks; the other seven wait here for
											// NOTIFY_DATA.
											mDataAlbumProc.add(album);
										}
									}
								}
							}
						}

					}

					myHandler.dismissMyDialog();
					// iDataCount counts files already present plus downloads started or queued, so
					// the toast appears only when nothing can be shown.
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

	/*
	 * arrObjects[0] = URL, arrObjects[1] = local save path,
	 * arrObjects[2] = download thread count, arrObjects[3] = album name
	 */

	private Object[] getObjectList(Protocals.Album album) {
		Object[] arrObjects = new Object[4];
		// In local mode only the save path, index 1, is filled in.
		if (bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath
					+ album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = strWebImgRootURL + album.name;
			// The remote save path is mPath plus the relative path plus the album name; the
			// download URL is the current URL plus the name.
			arrObjects[1] = mPath + strRelativePath + album.name;
			// doInBackground parses this as the download thread count.
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		return arrObjects;
	}

	/*
	 * 获取 多增的URL 和 mRootURL 之间的字符串
	 */
	private String getRelativePath(List<String> mURLList) {
		String s = "";
		// With fewer than two entries there is no relative part.
		if (mURLList.size() <= 1)
			return s;
		String strFirst = mURLList.get(0);
		String strLast = mURLList.get(mURLList.size() - 1);
		// For example, first "R/" and last "R/a/b/" give "a/b/"; this needs the last entry to be
		// at least as long as the first.
		s = strLast.substring(strFirst.length());
		return s;
	}

	private void initData() {
		
		dialog = new ProgressDialog(this);
		// The root goes under /sdcard when external storage is mounted and under /data otherwise.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { 
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
		
				
	}

	/**
	 * Package-private; set in onCreate and read by the grid click listener.
	 */
	String currentClassName;
	 
	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		
		  mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
		   @Override  
		   public void onItemClick(AdapterView<?> parent, View view,  
		     int position, long id) {  
		   	   // The position sent is the index into the arrays given to the ImageAdapter.
		   	   Intent intent = new Intent();
              Bundle  bundle = new Bundle();
            
              bundle.putString("className", currentClassName);
              bundle.putInt("index", position);
              intent.putExtras(bundle);
              intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
              startActivity(intent);
		   }  
		  });   
	}

	/**
	 * Linear scan of mDataAlbum (the list showAlbums loads); returns the first name match, or
	 * null.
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK gets no special handling; every key goes on to the superclass.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK is handled: it passes RESULT_OK to this activity's
		// caller and closes.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
			break;
		}
	}

	private int getSize() {
	
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		
		return null;
	}

	/**
	 * Returns the image field of the first album whose name matches, or an empty string.
	 */
	private String GetImagePathByName(String strImgName) {
		for (int i = 0; i < mDataAlbum.size(); i++) {
			Protocals.Album album = mDataAlbum.get(i);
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

	public boolean setBookMark() {
		// Adds the bookmark from the intent to bookmark.xml in the favorite folder and returns
		// BookMarkUtil's result.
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

								finish();
							}
						})

				.show();
	}

	public void onResume() {
		// Returning to this activity after leaving it, for example from the image viewer, closes
		// it.
		if (bResume) {
			finish();
		}
		else
			bResume = true;
		super.onResume();
	}

	/**
	 * Raw AsyncTask: doInBackground starts the download and a polling thread, then returns at once
	 * while both keep running.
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
			myHandler.sendEmptyMessage(1);		
		}
	
		protected void onProgressUpdate(int iPercent) {
			Message m = new Message();
			m.what = 6;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);
		}
		
		@Override
		protected Object doInBackground(final Object[] arrParams) {
			// The temporary folder under the root is given to MultiDownloadNew along with the URL
			// and the save path.
			String bookFolderTMP = mRootDir + "/Tmp/";
			int startThread = Integer.parseInt((String)arrParams[2]);
			System.out.println((String)arrParams[0]);//url
			System.out.println((String)arrParams[1]);//save path
			System.out.println(bookFolderTMP);
				final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String)arrParams[0], (String)arrParams[1], bookFolderTMP);
				final  String strAlbumImage = (String)arrParams[3];
				multiDownload.start();
				// Separate thread polls the download every 200 ms and reports to MyHandler.
				Thread tdDownload = new Thread(new Runnable (){
					@Override
					public void run(){
						long startdata = new Date().getTime();
						long lastdata = 0;
						
						// Runs until the download reaches 100 percent or bIndownload is cleared;
						// each pass posts the percent as what 2, which is SHOW_PROGRESSBAR and
						// does nothing in the handler.
						while (((multiDownload.getPercntInt() < 100) && (bIndownload))){
							try {
								Thread.currentThread().sleep(200);
								startdata = new Date().getTime();
								long currData = multiDownload.getFileDownloadTotal();
								
								if (currData == lastdata){

								}
								else{
									lastdata = currData;
								}
								Message m = new Message();
							    m.obj =  "" + multiDownload.getPercntInt();
								m.what= 2;
								myHandler.sendMessage(m);
								
							} catch (InterruptedException e) {
								// On interrupt, what -1 is posted and polling goes on.
								Message m = new Message();
								m.what= -1;
								myHandler.sendMessage(m);
								
							}
						
						}
					
						Message m = new Message();
						// Reaching 100 while bIndownload is still set posts NOTIFY_DATA (1) with
						// the album name, which starts the next queued album; otherwise
						// DISMISS_DIALOG (7) is posted.
						if ((multiDownload.getPercntInt() == 100) && (bIndownload)){
							m.obj = strAlbumImage;
							m.what= 1;
						}
						else{
							m.what= 7;
						}
						myHandler.sendMessage(m);
					}
					
				});
			
			tdDownload.start();
			return true;
		}
	}

	
	/**
	 * Item count comes from getSize and items from getElement.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once; its ImageView is cached in the view's tag and reused when
			// the view is recycled.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(
						R.layout.my_collection_item, null);
				
				holder.iv_img_cat = (ImageView)convertView.findViewById(R.id.grid_img);
		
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
	class AlbumInfo {
		Protocals.Album mAlbum = null;
		Bitmap mThumbnail = null;
		int tag = -1;
	}
	
	/**
	 * 处理Activity子线程回传过来的消息。
	 */
	
	class MyHandler extends Handler {
		/**
		 * The polling thread posts the bare numbers 1, 2 and 7, which map to NOTIFY_DATA,
		 * SHOW_PROGRESSBAR and DISMISS_DIALOG.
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
			localMessage.what = NOTIFY_DATA;
			sendMessage(localMessage);
		}

		/**
		 * Goes through the handler, which was built on the main thread during field setup, so
		 * dialog changes run there whatever thread calls this.
		 */
		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}

		private void dismissMyDialog() {
			sendEmptyMessage(DISMISS_DIALOG);
		}

		public void handleMessage(Message message) {
			switch (message.what) {
		
			case NOTIFY_DATA: {

				// The dialog is dismissed first, then the album named in message.obj is added.
				if (dialog != null) {
					dialog.dismiss();
				}
				
				String strImgName = (String) message.obj;
				addAdapterData(strImgName);
			
				// Each completion starts at most one queued album, so no more than three downloads
				// run at once. The queue is filled and emptied only on the main thread.
				if (mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album = mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}
				
				break;
			}

			case SHOW_PROGRESSBAR:{
	
				break;
			}

			case SHOW_DIALOG: {
				if (dialog != null) {
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			}

			case DISMISS_DIALOG: {
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}

			case SHOW_MSG: {
		
				Bundle bData = message.getData();
			
				break;
			}
			default:
				break;
			}

			super.handleMessage(message);
		}
	}

}
