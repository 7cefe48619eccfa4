/*
 * Builds a grid of favorite images for the category at the "url" extra, using the category list
 * that Protocals returns for that url. Only entries whose names resolve inside the favorites
 * folder are kept, then recorded as one AlbumImageObject in the shared AlbumCollection, which is
 * saved before their save paths and urls go to an ImageAdapter. A second path, showAlbums,
 * rebuilds the album lists, starts at most three QueryImgTask downloads and queues the rest in
 * mDataAlbumProc. Each download reports through MyHandler on the main thread, where a completed
 * one starts the next queued album.
 */
package com.alleRix.Maldives;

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
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {
	private ProgressDialog dialog;
	private GridView mGridView;
	private MyAdapter mAdapter;
	private ImageAdapter mImageAdapter;
	/**
	 * Static and set by initData: the favorites directory with a trailing slash, shared by every
	 * instance of this activity.
	 */
	private static String mPath;
	private String mRootDir;
	/**
	 * Read by every watcher thread in QueryImgTask; while false they stop polling and report
	 * message 7 instead of success.
	 */
	private boolean bIndownload = false;
	private List<Album> mNewDataAlbum = new ArrayList<Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Album> mDataAlbum = new ArrayList<Album>();
	/**
	 * Albums waiting for a download slot; MyHandler always takes index 0, so they start in the
	 * order they were queued.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList<Album>();
	/**
	 * Holds exactly two entries once showAlbums fills it: the root location first and the
	 * requested url last, which getRelativePath compares.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * Lets onResume tell the first resume from any later one.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	private final MyHandler myHandler = new MyHandler();
	String currentClassName;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// initData must run before the album loop because isInsideFolder reads mPath, and initView
		// before setAdapter because it assigns mGridView.
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);	
		initData();
		initView();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		strWebImgRootURL = bundle.getString("url");
		strBookMark = bundle.getString("bookmark");		
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		
		// Strips the fixed site prefix, so a url of that prefix plus "cars/" gives the class name
		// "cars/".
		String className=strWebImgRootURL.replaceAll("http://www.hdwallpaper.example/wp_hdResource/", "");
	
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className=className;
		currentClassName = className;
		for(int i=0;i<mNewDataAlbum.size();i++){
			Album album = mNewDataAlbum.get(i);
			// Canonical path check: a name such as "../x" resolves outside the favorites folder
			// and is dropped.
			if (album == null || !isInsideFolder(mPath, album.name)) {
				continue;
			}
			String url = strWebImgRootURL+className+album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName=album.name;
			imageObj.className=className;
			// The MD5 of root url plus class name plus image name is stored as the image's key.
			imageObj.imageMd5=MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		albumColl.addAlbumImageObject(aiObj);
		// Saves the shared collection so that the record just added persists.
		AlbumCollection.SaveShareAlbumCollection();
		
		// The two arrays are parallel: index j holds the save path and download url of the same
		// image, matching the grid position.
		String[] savePaths = new String[aiObj.imageList.size()];
        	String[] downPaths = new String[aiObj.imageList.size()];
        	
        	for(int j=0;j<aiObj.imageList.size();j++){
        		AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
        		savePaths[j] = imObj.getSavePath(); 
        		downPaths[j]= imObj.getUrl();
        	}
        	mImageAdapter = new ImageAdapter(this,mGridView,savePaths,downPaths);
        	mGridView.setAdapter(mImageAdapter);
	}	
	/**
	 * Resets every list and the download flag, then decides local or remote mode before fetching
	 * the album list for strURL; any exception ends the method silently.
	 */
	private void showAlbums(String strURL) {
		try{
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
			mDataURLList.clear();
			String cmpString = mRootDir + "/favorite/";	
			// Local mode applies when the requested url contains the root folder plus
			// "/favorite/"; the matching root then becomes the first entry of mDataURLList.
			if (strWebImgRootURL.indexOf(cmpString) > -1)
			{
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			}else
			{
				mDataURLList.add("http://www.hdwallpaper.example/wp_hdResource/");
			}
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();
			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			// An empty album list shows a dialog whose OK button finishes the activity.
			if (mDataAlbum.size() == 0) {			
				String msgTitle = getResources().getString(
							R.string.txt_wifi_none_title);
				String msgString = getResources().getString(
							R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);				
			} else {
				Album album;
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();		
				strRelativePath = getRelativePath(mDataURLList);
				int iTask = 0;
				// At most the first 51 albums are examined; a shorter list lowers the limit to its
				// size.
				int iMax = 51;
				int iDataCount = 0;
				if (mDataAlbum.size() < iMax)
				{
					iMax = mDataAlbum.size();
				}				
				for (int iIndex = 0; iIndex < iMax; iIndex ++)
				{					
					album = mDataAlbum.get(iIndex);
					if (album != null && hasNameInsideFolder(album)) {		        
				        Object[] arrObjects = getObjectList(album);
				        String strLocalImgPath = (String) arrObjects[1];					
				        // A file already on disk counts as data and is shown at once; a missing
				        // one counts only in remote mode with a network.
				        if (FileUtil.fileExist( strLocalImgPath))
				        {
				        	iDataCount = iDataCount + 1;
				        	if (bLocal)
				        	{
				        		addAdapterDataLocal( strLocalImgPath);
				        	}else
				        	{
				        		addAdapterData( album.name);
				        	}				        				        
				        }
				        else
				        {
				        	if (!bLocal)
				        	{
				        		if(bConn == true)
				        		{
				        			iDataCount = iDataCount + 1;
				        			// at most three downloads start at once, the rest wait in mDataAlbumProc
				        			if(iTask <= 2){
				        				try {
				        					// Blocks the calling thread 300 ms before each of the
				        					// first three task starts.
				        					Thread.currentThread().sleep(300);
				                        } catch (InterruptedException e) {
				                        	e.printStackTrace();
				                        }
				        				// Set before starting the task so that its watcher thread
				        				// keeps polling.
				        				bIndownload = true;
						        		QueryImgTask qit = new QueryImgTask();
						        		qit.execute(arrObjects);
						        		iTask = iTask + 1;
				        			}else{
				        				mDataAlbumProc.add(album);
				        			}
				        		}
				        	}				        	
				        }
					}
				}
				// Goes through the handler, so the dismiss is queued after the earlier show
				// message.
				myHandler.dismissMyDialog();				
				// Toast only when no album was either found on disk or scheduled for download.
				if(iDataCount == 0)
				{
					String msgString = getResources().getString(
							R.string.txt_no_wifi_data);                                     
		            Toast toast=Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);  
		            toast.show();
				}
			}
		}catch(Exception e){
		}
	}	
	/**
	 * Picks the same base folder that getObjectList uses for the local path, so the check covers
	 * the file that will actually be read or written.
	 */
	private boolean hasNameInsideFolder(Album album) {
		String folder = bLocal ? mRootDir + "/favorite" + strRelativePath : mPath + strRelativePath;
		return isInsideFolder(folder, album.name);
	}

	/**
	 * Both paths are canonicalized and the target must lie strictly below the base. Example: base
	 * /sdcard/W/favorite and name "a.jpg" pass, "../b" resolves to /sdcard/W/b and fails, and "."
	 * resolves to the base itself and fails because a separator is appended. A null name or an
	 * IOException gives false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		if (name == null) {
			return false;
		}
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Slots are read by QueryImgTask.doInBackground: 0 remote url, 1 local path, 2 thread count as
	 * text, 3 album name; local mode fills only slot 1.
	 */
	private Object[] getObjectList(Album album){
		Object[] arrObjects = new Object[4];		
		if (bLocal)
		{
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath + album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		}else
		{
			arrObjects[0] = strWebImgRootURL + album.name;
			arrObjects[1] = mPath + strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		return arrObjects;
	}
	/**
	 * Takes the last entry minus as many leading characters as the first entry has; only the first
	 * entry's length is used, not its text. Example: root R and url R + "cars/" give "cars/". With
	 * fewer than two entries the result is empty.
	 */
	private String getRelativePath(List<String> mURLList){
		
		String strRelativePath = "";
		strRelativePath = "";
		if (mURLList.size() > 1)
		{
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			strRelativePath = strLast.substring(strFirst.length());					
		}
		return strRelativePath;
	}
	
	private int getSize() {
		return 0;
	}

	private Bitmap getElement(final int iIndex) {
		return  null;
	}

	/**
	 * External storage picks the /sdcard root, otherwise /data; mPath ends with a slash and
	 * mRootDir does not.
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
		// The position indexes the parallel arrays built in onCreate, and currentClassName tells
		// NewImgHomeActivity which collection record to open.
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
	 * Linear search of mDataAlbum for the first name that is equal; returns null when none
	 * matches.
	 */
	public Album getAlbum(final String strAlbumName)
	{
		Album album = null;
		for (int i = 0; i < mDataAlbum.size(); i ++)
		{
    		String strAlbumNameTmp = mDataAlbum.get(i).name;
    		if (strAlbumNameTmp.equals( strAlbumName))
    		{
    			album = mDataAlbum.get(i);
    			break;
    		}
    	}
		return album;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 0:
			switch(resultCode){
			case Activity.RESULT_OK:
				Intent intent = new Intent();
				MyCollectionActivity.this.setResult(Activity.RESULT_OK, intent);
				MyCollectionActivity.this.finish();
				break;
			}
			break;
		}
	}	
	
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * Item count and bitmaps come from getSize and getElement; rows are recycled through a
	 * ViewHolder stored as the view tag.
	 */
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return getSize();
		}

		@Override
		public Object getItem(final int iIndex) {
			return getElement(iIndex);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh row is inflated only when there is no recycled view; otherwise its cached
			// ImageView is reused, avoiding a findViewById per bind.
			if (convertView == null)
			{
				holder = new ViewHolder();
				LayoutInflater mInflater = LayoutInflater
						.from(MyCollectionActivity.this);
				convertView = mInflater.inflate(
						R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView)convertView.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}
			Bitmap bitmap = getElement(position);	
			holder.iv_img_cat.setImageBitmap(bitmap);
			return convertView;
		}
	}

	private void addAdapterData(String strImgName) {
	}
	
	private void addAdapterDataLocal(String strImgPath) {
	}

	/**
	 * Returns the image field of the first album whose name equals the argument, or an empty
	 * string when none matches.
	 */
	private String GetImagePathByName(final String strImgName) {
		String strImagePath = "";
		Album album;
		for (int i = 0; i < mDataAlbum.size(); i ++)
		{
			album = mDataAlbum.get(i);	
			if( album.name.equals(strImgName))
			{
				strImagePath = album.image;
				break;
			}
		}
		return strImagePath;
	}

	class AlbumInfo {
		Bitmap mThumbnail;
		Album mAlbum;
		int tag = -1;

		public AlbumInfo() {

		}
	}

	/**
	 * doInBackground starts the download and a watcher thread, then returns at once; the outcome
	 * reaches the UI only as myHandler messages.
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

		protected void onPostExecute(final String strtxt) {
			myHandler.sendEmptyMessage(1);
		}

		protected void onProgressUpdate(final int iPercent) {
			Message m = new Message();
			m.what = MyHandler.SHOW_DIALOG;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);
		}

		@Override
		protected Object doInBackground(final Object... arrParams) {
			// Temporary folder under the root that is handed to MultiDownloadNew next to the final
			// path.
			String bookFolderTMP = mRootDir + "/Tmp/";
			final int startThread = Integer.parseInt( (String) arrParams[2]);
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String) arrParams[0],
					(String) arrParams[1], bookFolderTMP);
			multiDownload.start(); // 开始下载
			// Polls every 200 ms, sending the percent as text in message 2, until the download
			// reaches 100 or bIndownload is cleared.
			final Thread tdDownload = new Thread(new Runnable() {

				@Override
				public void run() {
					Date dateOld = new Date();
					Date dateCurr;
					Long timeOld = dateOld.getTime();
					Long timeCurr;
					Long lastdata = 0L;
					while (true) {
						if (multiDownload.getPercntInt() >= 100 || !bIndownload) {
							break;
						}
						try {
							Thread.currentThread().sleep(200);
							dateCurr = new Date();
							timeCurr = dateCurr.getTime();
							long currData = multiDownload.getFileDownloadTotal();
							if (currData != lastdata) {
								lastdata = currData;
							}
							Message m = new Message();
							m.obj = multiDownload.getPercntInt() + "";
							m.what = 2;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							// An interrupted sleep sends message -1 and the loop keeps polling.
							Message m = new Message();
							m.what = -1;
							myHandler.sendMessage(m);
						}
					}
					Message m = new Message();
					// Success needs both a full download and the flag still set; the album name
					// travels as obj for NOTIFY_DATA.
					if(multiDownload.getPercntInt() == 100 && bIndownload)
					{
						m.obj = strAlbumImage;
						m.what = 1;
					}
					else
					{
						m.what = 7;//关闭Dialog
					}					 
					myHandler.sendMessage(m);
				}
			});
			tdDownload.start();
			return true;
		}
	}

	/**
	 * Adds strBookMark to bookmark.xml in the favorites folder under the root and returns
	 * BookMarkUtil's result.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
		return bUtil.add( strBookMark);
	}
	
	public void showInfoNoWifi(final String msgTitle, final String msgString){
		new AlertDialog.Builder(this)
				.setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(getResources().getString(R.string.alert_ok_button),new android.content.DialogInterface.OnClickListener(){
				             public void onClick(DialogInterface dialog, int whichButton){
				            	 finish();
				                  }
				               }).show();
	}
			
	/**
	 * The first resume only sets the flag; any later one, such as returning from
	 * NewImgHomeActivity, finishes the activity.
	 */
	@Override
	public void onResume(){
		if (bResume){			
			finish();
		}else{
			bResume = true;
		}
		super.onResume();
	}
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there even when background threads post to it.
	 */
	class  MyHandler  extends  Handler { 
		private static  final  int  NOTIFY_DATA = 1 ; 
	    private  static  final  int  SHOW_PROGRESSBAR = 2 ;                //显示进度条 
	    private  static  final  int  DISMISS_PROGRESSBAR = 3 ; 
	    private  static  final  int  SHOW_DOWNLOAD_PERCENT = 4 ;
	    private  static  final  int  SET_PAGEINFO = 5 ;
	    private static final int  SHOW_DIALOG = 6 ;
	    private static final int  DISMISS_DIALOG = 7 ;
	    private  static  final  int  SHOW_MSG = 8 ; 
	    private  static  final  String  INFO =  "info" ; 
	    private  static  final  String  REMOTE_VERSION =  "remote_version" ; 
	    @Override 
	    public  void  handleMessage(Message paramMessage) {
	      	Bundle bun;
	        switch  (paramMessage.what){ 
	        	 case  NOTIFY_DATA:
	        		// Each successful download starts exactly one queued album, so the queue
	        		// drains one album per finished task.
	        		if(dialog != null)
	        		{
	        			 dialog.dismiss();
	        		}	        		
	        		String strImgName = (String) paramMessage.obj;
	        		 addAdapterData( strImgName);
	        		if(mDataAlbumProc.size() > 0)
	        		{
	        			QueryImgTask qit = new QueryImgTask();
	        			Album album = mDataAlbumProc.get(0);
	        			qit.execute( getObjectList( album));
	        			mDataAlbumProc.remove( 0);
	        		}
	        		break;	        	
	        	case SHOW_DIALOG:
	        		if(dialog != null)
	        		{
	        			dialog.setMessage("Loading...");
		        		dialog.show();
	        		}
	        		break;
	        	case DISMISS_DIALOG:	        		
	        		if(dialog != null)
	        		{
	        			dialog.dismiss();
	        		}	        	
	        		break;
	        	case SHOW_MSG:
	        		bun = paramMessage.getData() ; 
	        		break; 	        	
	        } 
	        super .handleMessage(paramMessage); 
	              
	    } 
		private  void  notifyDataSetChanged() { 
			  Message localMessage =  new  Message(); 
		      localMessage.what = NOTIFY_DATA; 
		      sendMessage(localMessage); 
		} 
		private void showMyDialog(){
			sendEmptyMessage(SHOW_DIALOG);
		}
		private void dismissMyDialog(){
			sendEmptyMessage(DISMISS_DIALOG);
		}
	}

}
