/*
 * Shows a grid of images for one category and keeps the shared image collection up to date.
 * onCreate fetches the category's entries from Protocals for the URL passed in the intent, records
 * each as an image entry (name, class, MD5 key) in the shared AlbumCollection, saves it, and gives
 * ImageAdapter the resulting save paths and download URLs. showAlbums is a second route: it checks
 * up to 51 albums on disk, starts QueryImgTask for up to three missing ones and queues the rest in
 * mDataAlbumProc. Each finished download posts to MyHandler on the main thread, which starts the
 * next queued album. bIndownload is the shared flag the download polling threads watch.
 */
package com.alleRix.SpeedDrag;

import android.annotation.SuppressLint;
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
import com.alleRix.util.Protocals.Album;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {

	/**
	 * Static, so the value chosen by initData is shared by every instance; it is the folder
	 * downloaded web images are saved under and the base isInsideFolder checks against.
	 */
	private static String mPath;
	/**
	 * Read by every QueryImgTask polling thread: while true they keep reporting progress, and
	 * clearing it ends their loops so they send DISMISS_DIALOG instead of NOTIFY_DATA.
	 */
	private boolean bIndownload = false;
	private List<Album> mNewDataAlbum = new ArrayList<Album>();
	private MyAdapter mAdapter;
	private GridView mGridView;
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Album> mDataAlbum = new ArrayList<Album>();
	/**
	 * Albums waiting for a download slot; the NOTIFY_DATA handler takes them from the front one at
	 * a time.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList<Album>();
	/**
	 * Holds the base location first and the current root URL last; getRelativePath takes the part
	 * of the last entry past the first.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	private String mRootDir;
	private Boolean bResume = false;
	private String strBookMark = "";
	/**
	 * True when the root URL points into the local favorite folder, which makes getObjectList
	 * build local paths and showAlbums skip all downloads.
	 */
	private Boolean bLocal = false;
	private ImageAdapter mImageAdapter;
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
		// The launching intent must carry extras; this root URL drives both the category fetch and
		// the per-image URLs.
		strWebImgRootURL = bundle.getString("url");
		
		strBookMark = bundle.getString("bookmark");
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		// Removing the fixed host prefix leaves the category part of the URL, used as the
		// collection key and sent to NewImgHomeActivity on a tap.
		String className = strWebImgRootURL.replaceAll("http://www.wallpaper-host.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		for(int i = 0; i<mNewDataAlbum.size(); i++)
		{
			Album album = mNewDataAlbum.get(i);
			final String url = strWebImgRootURL+ className + album.name;
			
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The MD5 of root URL + class name + entry name is the key stored for each image in
			// the shared collection.
			imageObj.imageMd5 =  MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		
		
		// Both arrays follow imageList order, so adapter position j matches imageList entry j and
		// the index sent on a tap.
		String savePaths[] = new String[aiObj.imageList.size()];
		String downPaths[] = new String[aiObj.imageList.size()];
		for(int j = 0; j<aiObj.imageList.size(); j++)
		{
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter); 
	}

	private void showAlbums(final String strURL)
	{
		try{
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
			mDataURLList.clear();
			// If the root URL contains the local favorite path the screen works on local files;
			// otherwise the fixed web prefix is the base that getRelativePath strips.
			String cmpString = mRootDir + "/favorite/";
			if(strWebImgRootURL.indexOf(cmpString) > -1){
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			}
			else
				mDataURLList.add("http://www.wallpaper-host.example/wp_hdResource/");
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();
			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			
			// No entries shows an alert whose OK button finishes the activity.
			if(mDataAlbum.size() == 0)
			{
				String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
				String msgString = getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle,msgString);
			}
			else{
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();

				strRelativePath = getRelativePath(mDataURLList);
				
				int iTask = 0;
				// At most 51 entries are handled; with 10 entries iMax becomes 10.
				int iMax = 51;
				int iDataCount = 0;
				if(mDataAlbum.size()< iMax)
					iMax = mDataAlbum.size();
				for(int iIndex = 0; iIndex < iMax ; iIndex ++) {
					Album album = mDataAlbum.get(iIndex);
					if(album != null){
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String)arrObjects[1];
						// Entries whose resolved path would fall outside the target folder, such
						// as a name with "../", are skipped and not counted.
						if(!isInsideFolder(bLocal ? mRootDir + "/favorite" : mPath, strLocalImgPath))
							continue;
						if(FileUtil.fileExist(strLocalImgPath)){
							iDataCount++;
							if(bLocal)
								addAdapterDataLocal(strLocalImgPath);
							else
								addAdapterData(album.name);							
						}
						else{
						    //web image
							if(!bLocal && bConn){
								iDataCount++;
								// iTask runs 0, 1, 2, so three downloads start here, each after a
								// 300 ms pause; with 10 missing images the other seven go to
								// mDataAlbumProc.
								if(iTask <= 2){
									try {   
									   Thread.currentThread();
									   Thread.sleep(300);
								   } catch (InterruptedException e) {   
									   e.printStackTrace();
								   }   
								 
									bIndownload = true;
									QueryImgTask qit = new QueryImgTask();
									qit.execute(arrObjects);
									iTask ++;
								}
								else{
									//add to last
									mDataAlbumProc.add(album);
								}
							}
						}
					}
				}
				myHandler.dismissMyDialog();
				// A zero count means nothing was on disk and nothing was sent to download, so a
				// toast replaces the grid content.
				if(iDataCount == 0){
					String msgString = getResources().getString(R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
		catch(Exception ex){
			
		}
	}
	
	/**
	 * Packs the arguments QueryImgTask.doInBackground reads by index: [0] download URL, [1] local
	 * file path, [2] downloader thread count as a string, [3] album name. In local mode only the
	 * path is filled; local entries are never given to a download task.
	 */
	private Object[] getObjectList(Album album){
		Object[] arrObjects = new Object[4];
		if(bLocal){
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath + album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		}
		else{
			arrObjects[0] = strWebImgRootURL + album.name;
			arrObjects[1] = mPath + strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		return arrObjects;
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test. The added separator keeps the folder itself and siblings such as "favorite2" from
	 * matching; base /a/favorite with path /a/favorite/../x.jpg resolves to /a/x.jpg and gives
	 * false. An IOException also gives false.
	 */
	private boolean isInsideFolder(String strFolder, String strPath){
		try {
			String strBase = new File(strFolder).getCanonicalPath();
			String strTarget = new File(strPath).getCanonicalPath();
			return strTarget.startsWith(strBase + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private String getRelativePath(List<String> mURLList){
		String s = "";
		if(mURLList.size()<=1)
		{
			s= "";
		}
		else
		{
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			int iLength = strFirst.length();
			s = strLast.substring(iLength);
		}
		return s;
	}

	private void initData()
	{
		// Created before any MyHandler message can show or dismiss it.
		dialog =  new ProgressDialog(this);
		
		// Mounted external storage selects the /sdcard tree, otherwise /data; mPath is the
		// favorite subfolder of mRootDir either way.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT
					+ "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}
	
	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		// A tap sends the category key and the cell position, which indexes the same list the
		// adapter was built from.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {	
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className",  currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Linear search of mDataAlbum returning the first album with exactly this name, or null.
	 */
	public Album getAlbum(String strAlbumName)
	{
		for(int i = 0; i < mDataAlbum.size(); i++)
		{
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if(strAlbumNameTmp.equals(strAlbumName))
				return mDataAlbum.get(i);
		}
		return null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	 
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			// When the screen started with request code 0 returns RESULT_OK, this activity also
			// returns RESULT_OK with an empty intent and closes, passing the result up.
			switch (requestCode) {
			case 0:
				switch (resultCode) {
				case RESULT_OK:
					Intent intentA = new Intent();
					setResult(RESULT_OK, intentA);
					finish();
				}
				break;
			}
		}
		
		class AlbumInfo {
			Album mAlbum;
			int tag = -1;
			Bitmap mThumbnail;

			public AlbumInfo() {
			}
		}
		
		/**
		 * MyAdapter takes its item count from here and its bitmaps from getElement.
		 */
		private int getSize() {
			return 0;
		}

		private Bitmap getElement(int iIndex) {
			return null;
		}
		
		/**
		 * Returns the image field of the first album with this name, or an empty string when none
		 * matches.
		 */
		private String GetImagePathByName(String strImgName)
		{
			for(int i = 0; i< mDataAlbum.size(); i++)
			{
				Album album = mDataAlbum.get(i);
				if(album.name.equals(strImgName))
					return album.image;
			}
			return "";
		}

		private void addAdapterData(String strImgName) {
		}
		
		private void addAdapterDataLocal(String strImgPath) {
			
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
				ViewHolder holder = null;

				// A view is inflated only when none is recycled; the ViewHolder kept in the tag
				// spares the ImageView lookup on reuse.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(MyCollectionActivity.this)
							.inflate(R.layout.my_collection_item, null);
					holder.iv_img_cat = (ImageView 
							) convertView.findViewById(R.id.grid_img);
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
		 * set book mark
		 */
		public boolean setBookMark(){
			// Adds the current bookmark string to bookmark.xml in the favorite folder and returns
			// what BookMarkUtil.add reports.
			BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
			return bUtil.add(strBookMark);
		}
		
		public void showInfoNoWifi(String msgTitle, String msgString){
	
			new AlertDialog.Builder(this)
			.setTitle(msgTitle).setMessage(msgString)
			.setPositiveButton(getResources().getString(R.string.alert_ok_button),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						//finish activity
						finish();
					}
				}
			).show();
		}
		
		@Override
		public void onResume() {
			// The first resume only sets the flag; any later resume, for example after returning
			// from the NewImgHomeActivity opened by a tap, closes this screen.
			if(bResume)
				finish();
			else
				bResume = true;

			super.onResume();
		}
		/**
		 * Created as a field while the activity is constructed, so the no-argument Handler
		 * constructor binds it to the main thread's looper, letting download threads post UI work
		 * through it.
		 */
		@SuppressLint("HandlerLeak")
		class MyHandler extends Handler {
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
				return;
			}
			 
			private void showMyDialog()
			{
				sendEmptyMessage(SHOW_DIALOG);
			}
			private void dismissMyDialog()
			{
				sendEmptyMessage(DISMISS_DIALOG);
			}
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A finished download arrives here with the album name in obj; each one starts the
				// next queued album, so the queue drains one download per completion.
				case NOTIFY_DATA:
					if (dialog != null)
						dialog.dismiss();
					String strImgName = (String)msg.obj;
					addAdapterData(strImgName);
					if(mDataAlbumProc.size()>0)
					{
						QueryImgTask qit = new QueryImgTask();
						Album album = mDataAlbumProc.get(0);
						qit.execute(getObjectList(album));
						mDataAlbumProc.remove(0);
					}
					break;
				case SHOW_MSG:
					msg.getData();
					break;
				case SHOW_DIALOG:
					if (dialog != null) {
						dialog.setMessage("Loading..."
								);
						dialog.show();
					}
					break;
				case DISMISS_DIALOG:
					if (dialog != null) {
						dialog.dismiss();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		}
		 
		private ProgressDialog dialog;

		private final MyHandler myHandler = new MyHandler();
		
		/**
		 * doInBackground starts the download and a polling thread and then returns at once, so
		 * completion is reported by the polling thread through MyHandler, not by the task's
		 * result.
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
            	myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);  
            }  
            
            protected void onProgressUpdate(int iPercent) {  
            	Message m = new Message();
            	m.what = MyHandler.SHOW_DIALOG;
                m.obj = iPercent + "%";
                myHandler.sendMessageDelayed(m, 0);
            	return;
            } 
            
            @Override
            protected Object doInBackground(final Object[] arrParams) {  
            	final String bookFolderTMP =   mRootDir + "/Tmp/";
            	// arrParams must follow getObjectList's layout; index 2 must be a numeric string
            	// such as "1", since an empty string makes parseInt throw.
            	final int startThread =  Integer.parseInt((String)arrParams[2]);
            	System.out.println((String)arrParams[0]);
            	System.out.println((String)arrParams[1]);
            	System.out.println(bookFolderTMP);
            	final String strAlbumImage = (String)arrParams[3];
            	// Target is the local path in arrParams[1]; the Tmp folder under mRootDir is
            	// passed as the fourth argument.
            	final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String)arrParams[0], (String)arrParams[1], bookFolderTMP); 
            	multiDownload.start();
            	
            	// polls the download progress until it completes or downloading is stopped
            	Thread tdDownload = new Thread(new Runnable(){
                 	public void run(){
                 		long lastdata = 0;
                 		// Every 200 ms sends the percentage as text with SHOW_PROGRESSBAR, until
                 		// it reaches 100 or bIndownload is cleared.
                 		while(multiDownload.getPercntInt() < 100 && bIndownload){    
                 			try {   
                 				   Thread.sleep(200);   
								   long currData = multiDownload.getFileDownloadTotal();
								   if(currData !=lastdata)
								   {
									   lastdata = currData;
								   }
								   Message m = new Message();
								   m.obj = "" + multiDownload.getPercntInt();
					                m.what = MyHandler.SHOW_PROGRESSBAR;
					                myHandler.sendMessage(m);
							   } catch (InterruptedException e) {   
								   Message m1 = new Message();
								   m1.what = -1;
									myHandler.sendMessage(m1);
							   }  
                        }
                 		Message m = new Message();
                 		// Only a complete download while bIndownload is still set reports
                 		// NOTIFY_DATA with the album name, which feeds the next queued album; any
                 		// other exit just dismisses the dialog.
                 		if(multiDownload.getPercntInt() == 100 && bIndownload){
	                 		 m.obj = (String)strAlbumImage;
	                         m.what = MyHandler.NOTIFY_DATA;
                 		}
                 		else{
                 			m.what = MyHandler.DISMISS_DIALOG;
                 		}
                 		myHandler.sendMessage(m);
                 	}
				});
            	tdDownload.start(); 
            	return true;
            } 
        } 
            
	}
