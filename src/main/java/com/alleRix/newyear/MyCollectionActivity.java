/*
 * Shows one wallpaper category as a grid and records it in the shared AlbumCollection. onCreate
 * reads a "url" and "bookmark" extra, fetches that URL's entries through Protocals, stores them as
 * one album entry, saves the collection at once, and gives an ImageAdapter matching save paths and
 * download URLs. Tapping a cell opens NewImgHomeActivity with the class name and position. A
 * second path, showAlbums, checks each entry's local file and starts at most three QueryImgTask
 * downloads, queuing the rest. Each finished download posts message 1 to MyHandler, which starts
 * the next queued entry.
 */
package com.alleRix.newyear;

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

public class MyCollectionActivity extends BaseImgActivity{
	
	private MyAdapter mAdapter;
	/**
	 * Static, so every instance shares it; initData sets it to the favorite folder under the
	 * chosen storage root, ending in a slash.
	 */
	private static String mPath;
	private String mRootDir;
	private boolean bIndownload =false;
	/**
	 * Entries returned for the launching URL in onCreate; onCreate builds the grid from these.
	 */
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Entries waiting for a download slot; MyHandler takes them from the head, one per finished
	 * download.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Holds the root folder or URL first and the current URL last, so getRelativePath can cut the
	 * root off the current URL.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * Stays false until the first onResume; onResume relies on it to tell the first resume from
	 * later ones.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	String currentClassName;

	private final MyHandler myHandler = new MyHandler();
	
	private ImageAdapter mImageAdapter;
	private GridView mGridView;
	private ProgressDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//set screen full
		fullScreen();
		//load UI
		setContentView(R.layout.my_collection);
		// initData sets the storage paths and creates the dialog, and initView binds mGridView.
		// The adapter set at the end of onCreate needs that grid.
		initData();
		initView();
		
		//processing UI data
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The launching intent must carry extras with a "url" key, because getExtras returns null
		// when there are none.
		strWebImgRootURL = extras.getString("url");
		strBookMark = extras.getString("bookmark");
		
		//get category info and save it
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL,false);
		// replaceAll takes a regular expression and removes the fixed site root from the URL. A
		// URL without that root stays whole and becomes the class name.
		String className = strWebImgRootURL.replaceAll("http://www.wallpaper.example/wp_hdResource/", "");
		//save collection data
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		// Each entry becomes an ImageObject that keeps its name, the class name and the MD5 of the
		// URL built from root, class name and entry name.
		for(int i=0;i<mNewDataAlbum.size();i++){
			Protocals.Album album = mNewDataAlbum.get(i);
			String url = strWebImgRootURL + className + album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		albumColl.addAlbumImageObject(aiObj);
		// Saving here persists the new album entry before the grid starts loading anything.
		AlbumCollection.SaveShareAlbumCollection();
		
		// The two arrays are parallel, so index i in both refers to the same ImageObject.
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		for(int i=0; i<aiObj.imageList.size(); i++){
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(i);
			savePaths[i] = imObj.getSavePath();
			downPaths[i] = imObj.getUrl();
		}
		mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);
	}
	
	private void showAlbums(String strURL){

		try{
		mDataAlbum.clear();
		mDataAlbumName.clear();
		mDataAlbumProc.clear();
		bIndownload =false;
		mDataURLList.clear();
		
		// When the current URL contains the local favorite folder, the entries are read from disk,
		// and the folder becomes the root for the relative path.
		String cmpString = mRootDir+"/favorite/";
		
		if(strWebImgRootURL.indexOf(cmpString)>-1){
			bLocal = true;
			mDataURLList.add(mRootDir+"/favorite/");
		}else{
			mDataURLList.add("http://www.wallpaper.example/wp_hdResource/");
		}
		mDataURLList.add(strWebImgRootURL);
		

		mAdapter.notifyDataSetChanged();
		
		// An empty result opens an alert whose OK button finishes the activity, and the loop is
		// skipped.
		mDataAlbum = Protocals.getInstance().getCategories(strURL,false);
		if(mDataAlbum.size() ==0){
			String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
			String msgString = getResources().getString(R.string.txt_no_wifi_data);
			showInfoNoWifi(msgTitle, msgString);
		}else{
		Boolean bConn = MainActivity.isNetworkAvailable(MyCollectionActivity.this);	
		myHandler.showMyDialog();
		strRelativePath =getRelativePath(mDataURLList);
		
		int iTask=0;
		// Processing is capped at 51 entries. With 80 entries only indexes 0 to 50 are handled;
		// with 20 entries iMax drops to 20.
		int iMax = 51;
		int iDataCount = 0;
		if(mDataAlbum.size()<iMax){
			iMax = mDataAlbum.size();
		}
		
		for(int iIndex=0;iIndex<iMax;iIndex++)
		{
			Protocals.Album album = mDataAlbum.get(iIndex);
			if(album!=null){
			Object[] arrObjects = getObjectList(album);
			String strLocalImgPath = (String)arrObjects[1];
			// An existing local file counts at once and is added to the grid. A missing file is
			// downloaded only for remote data when the network is available.
			if(FileUtil.fileExist(strLocalImgPath)){
				iDataCount++;
				if(bLocal)
				{
					addAdapterDataLocal(strLocalImgPath);
				}else{
					addAdapterData(album.name);
				}
			}
			else{
				if(!bLocal&&bConn)
				{
					iDataCount++;
					// iTask starts at 0, so only the first three missing files start tasks. Each
					// start first sleeps the calling thread for 300 ms, and later missing files go
					// to mDataAlbumProc.
					if(iTask<=2){
					
					try{
						Thread.currentThread().sleep(300);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					//add to list start to execute task;
					bIndownload=true;
					QueryImgTask qit = new QueryImgTask();
					qit.execute(arrObjects);
					iTask++;
					}else{
						mDataAlbumProc.add(album);
					}
				}
			}
			}
		}
		
		myHandler.dismissMyDialog();
		// iDataCount counts both files found and downloads started or queued. A zero result means
		// nothing could be shown, so a long toast reports that no data exists.
		if(iDataCount==0){
			String msgString = getResources().getString(R.string.txt_no_wifi_data);
			Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
			toast.show();
		}
		}}catch(Exception ex){
			
		}
	}
	/**
	 * Builds the parameters QueryImgTask reads: [0] source URL, [1] local target path, [2]
	 * download thread count as a string ("1"), [3] entry name. In local mode only [1] is filled,
	 * and showAlbums uses only that one.
	 */
	private Object[] getObjectList(Protocals.Album album){
		Object[] arrObjects = new Object[4];
		
		if(bLocal){
			arrObjects[0] = "";
			arrObjects[1] = mRootDir+"/favorite"+strRelativePath+album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
			
		}else{
			arrObjects[0] = strWebImgRootURL+album.name;
			arrObjects[1] = mPath+strRelativePath+album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		
		return arrObjects;
	}
	/**
	 * Returns the part of the last entry after the first entry's length. For first "a/fav/" and
	 * last "a/fav/x/" this gives "x/". With fewer than two entries it gives "".
	 */
	private String getRelativePath(List<String> mURLList){
		String s;
		if(mURLList.size()<=1){
			s = "";
		}
		else
		{
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size()-1);
			s = strLast.substring(strFirst.length());
		}
		return s;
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

		/**
		 * Starts a MultiDownloadNew from params[0] to params[1] through the Tmp folder, then hands
		 * progress tracking to a separate thread and returns right away. The task itself therefore
		 * ends before the download does.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			
			String bookFolderTMP = mRootDir+"/Tmp/";
			int startThread = Integer.parseInt((String)params[2]);
			System.out.println((String)params[0]);
			System.out.println((String)params[1]);
			System.out.println(bookFolderTMP);
			
			final String strAlbumImage = (String)params[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(
			startThread, (String)params[0], (String)params[1], 
			bookFolderTMP);
			
			multiDownload.start();

			// polls the download progress and reports the result to the handler
			Thread tdDownload = new Thread(new Runnable() {
				@Override
				public void run() {
					long starttime = new Date().getTime();
					long currData,lastdata;
					lastdata = 0;
					// Polls every 200 ms and sends the percent as message 2. The loop ends at 100
					// percent, or early when bIndownload turns false.
					while (multiDownload.getPercntInt() < 100&&bIndownload ) {
						try {
							Thread.sleep(200);
							long endtime = new Date().getTime();
							currData = multiDownload.getFileDownloadTotal();
							if (currData != lastdata) {
								starttime = endtime;
								lastdata = currData;
							}

						
							Message m = new Message();
							m.obj =""+ multiDownload.getPercntInt();
							m.what = 2;
							myHandler.sendMessage(m);

						} catch (InterruptedException e) {
							Message m = new Message();
							m.what = -1;
							myHandler.sendMessage(m);
						}
					}
					Message m = new Message();
					// Only a full download with bIndownload still set reports the entry name as
					// message 1. Anything else sends 7, which MyHandler treats as DISMISS_DIALOG.
					if((multiDownload.getPercntInt() == 100)&&bIndownload)
					{  
						m.obj = strAlbumImage;
						m.what = 1;
					}else{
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
	 * Created as a field while the activity is built, so its messages run on that thread. The
	 * helper methods post SHOW_DIALOG and DISMISS_DIALOG instead of touching the dialog directly.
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

		private void dismissMyDialog() {

			sendEmptyMessage(DISMISS_DIALOG);
		}

		private void notifyDataSetChanged() {
			Message localMessage = new Message();
			localMessage.what = NOTIFY_DATA;
			sendMessage(localMessage);
		}

		private void showMyDialog() {
			sendEmptyMessage(SHOW_DIALOG);
		}

		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			// Each completion adds its image and starts one queued entry. This keeps up to three
			// downloads running until mDataAlbumProc is empty.
			case 1: {
				if(dialog!=null)
				dialog.dismiss();
				
				String strImgName = (String)paramMessage.obj;
				addAdapterData(strImgName);		
				//execute next download.
				if(mDataAlbumProc.size()>0){
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album = mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					mDataAlbumProc.remove(0);
				}
				break;
			}
			case DISMISS_DIALOG:{
				
				if(dialog!=null)
					dialog.dismiss();
				
				break;
			}
			case SHOW_DIALOG:
			{
				if(dialog!=null){
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			}
			case 8: {
				Bundle localBundle = paramMessage.getData();
				break;
			}
			
			}
			super.handleMessage(paramMessage);
		}
	}
	
	/**
	 * Uses getSize for the count and getElement for each cell's bitmap. A recycled convertView
	 * reuses the ImageView cached in its ViewHolder tag.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter(){
			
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
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}
	 class AlbumInfo {
			Protocals.Album mAlbum;
			int tag = -1;
			Bitmap mThumbnail;
		}
	
	/**
	 * Uses /sdcard when external storage is mounted, and /data otherwise. Both paths are built
	 * from Constant.WPPARENT.
	 */
	private void initData() {
		dialog = new ProgressDialog(this);
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		
		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
			
		}
		

	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		// Passes the class name set in onCreate and the tapped position, so the viewer can find
		// the same album entry.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className", currentClassName);
				bundle.putInt("index", index);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				MyCollectionActivity.this.startActivity(intent);
			}
		});
	}

	
	private int getSize(){
		return 0;
	}
	
	private Bitmap getElement(int iIndex){
		return null;
	}
	
	/**
	 * Linear search that returns the first entry in mDataAlbum with that name, or null if none
	 * matches.
	 */
	public Protocals.Album getAlbum(String strAlbumName){
		String strAlbumNameTmp;
		Protocals.Album album = null;
		for(int i=0;i<mDataAlbum.size();i++){
			strAlbumNameTmp = mDataAlbum.get(i).name;
			if(strAlbumNameTmp.equals(strAlbumName)){
				album =mDataAlbum.get(i);
				break;
			}
		}
		
		return album;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			return super.onKeyDown(keyCode, event);
		}
	return super.onKeyDown(keyCode, event);
	}
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	        super.onActivityResult(requestCode, resultCode, intent);
	        
	        switch (requestCode) { 
	        // A request code of 0 with RESULT_OK passes OK on to this activity's caller and closes
	        // it.
	        case 0: 
	        	if (resultCode == RESULT_OK) {
	        		Intent intentA = new Intent();
					
					setResult(RESULT_OK,intentA);
					finish();
	        	}
	         break; 
	        } 
	 }//onActivityResult()

	  /**
	   * Returns the image field of the first entry with that name, or "" when none matches.
	   */
	  private String GetImagePathByName(String strImgName){
		  String image = "";
			String strAlbumNameTmp;
			
			for(int i=0;i<mDataAlbum.size();i++){
				Protocals.Album album = mDataAlbum.get(i);
				strAlbumNameTmp = album.name;
				if(strAlbumNameTmp.equals(strImgName)){
					image = album.image;
					break;
				}
			}
			
			return image;
	  }
	private void addAdapterData(String strImgName){
	}
	private void addAdapterDataLocal(String strImgPath){
	}
	
	/**
	 * Adds the bookmark from the intent to bookmark.xml in the favorite folder and returns
	 * BookMarkUtil's result.
	 */
	public boolean setBookMark(){
		String strXMLPath = mRootDir+"/favorite/bookmark.xml";
		BookMarkUtil bUtil = new BookMarkUtil(strXMLPath, "bookmark");
		return bUtil.add(strBookMark);
	}//
	
	public void showInfoNoWifi(String msgTitle,String msgString){
		new AlertDialog.Builder(MyCollectionActivity.this)
		.setTitle(msgTitle)
		.setMessage(msgString)
		.setPositiveButton(getResources().getString(R.string.alert_ok_button),			
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
		}}).show();
	}//
	
	@Override
	public void onResume() {
		
		// The first resume only sets the flag. Any later resume, such as coming back from a
		// started activity, finishes this activity.
		if(bResume){
			
			this.finish();
			
		}else{
			bResume = true;
		}
		
		super.onResume();

	}

}
