/*
 * Shows the images of one category in a grid and records that category in the shared
 * AlbumCollection. onCreate reads the category URL from the launch extras and fetches its album
 * list through Protocals. It then saves one image entry per album under the category name and
 * gives the save paths and download URLs to an ImageAdapter that fills the grid. showAlbums is a
 * second path for the same data: it checks local files, starts up to three QueryImgTask downloads
 * and queues the rest. MyHandler then starts one queued download each time a download reports
 * completion. Tapping a cell opens NewImgHomeActivity with the category name and the tapped
 * position.
 */
package com.alleRix.Iphone5;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {
	
	private GridView mGridView;
	private MyAdapter mAdapter;
	/**
	 * mNewDataAlbum holds the list fetched in onCreate, while mDataAlbum holds the list fetched by
	 * showAlbums, which is the one searched by getAlbum and GetImagePathByName.
	 */
	private List<Protocals.Album> mNewDataAlbum =new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums waiting for a download slot; each NOTIFY_DATA message removes the head of this list
	 * and starts a task for it.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Set when showAlbums starts a download; each watcher thread in QueryImgTask keeps reporting
	 * progress only while this stays true, and showAlbums clears it before starting over.
	 */
	private boolean bIndownload =false;
	private MyHandler myHandler;
	private ImageAdapter mImageAdapter;
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * False until the first onResume; any later onResume finishes the activity.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	private static String mPath;
	String currentClassName;
	private String mRootDir;
	private ProgressDialog dialog;
	/**
	 * Path from the root to the current URL; getRelativePath turns its first and last entries into
	 * strRelativePath.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		fullScreen();
		setContentView(R.layout.my_collection);
		myHandler = new MyHandler();
		initData();
		initView();
		
		Intent intent = getIntent();
		Bundle extras;
		extras = intent.getExtras();
		strWebImgRootURL = extras.getString("url");
		strBookMark = extras.getString("bookmark");
		mNewDataAlbum= Protocals.getInstance().getCategories(strWebImgRootURL, false);
		// Removing the fixed site prefix leaves the category part of the URL, which becomes the
		// key for the saved album and the "className" passed on a tap.
		String className = strWebImgRootURL.replaceAll("http://www.wallpaper-site.example/wp_hdResource/", "");
		AlbumCollection albumColl =AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj =  albumColl.new AlbumImageObject();
		aiObj.className = className;
		this.currentClassName = className;
		for(int i=0;i<mNewDataAlbum.size();i++){
			Protocals.Album al = mNewDataAlbum.get(i);
			String url =strWebImgRootURL+className+al.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject(); 			
			imageObj.imageName = al.name;
			imageObj.className =className;
			// Each image is keyed by the MD5 of the composed URL: root URL, then category, then
			// album name.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		// The album is stored and persisted under className, the same key the tap handler passes
		// to NewImgHomeActivity.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		// Two parallel arrays: index j in both refers to the same image, and a grid position
		// equals that index, so a tap's position can be passed on as "index".
		final String[] savePaths = new String[aiObj.imageList.size()];
		final String[] downPaths = new String[aiObj.imageList.size()];
		for(int j= 0;j<aiObj.imageList.size();j++){
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		
		mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);
	}
	
	private void showAlbums(String strURL){
		try{
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			bIndownload = false;
		    mDataURLList.clear();
		    Boolean bIncls = false;
			String cmpString= mRootDir+"/favorite/";
			// When the URL lies under the local favorite folder, the path starts at that folder
			// instead of the site root, so the relative path is measured from the favorite folder.
			if(strWebImgRootURL.indexOf(cmpString)>-1){
				bLocal = true;
				mDataURLList.add(mRootDir+"/favorite/");
				bIncls = true;
			}
			if(!bIncls)
			    mDataURLList.add("http://www.wallpaper-site.example/wp_hdResource/");
		    mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();
			mDataAlbum= Protocals.getInstance().getCategories(strURL, false);			
			// An empty list shows a dialog whose OK button finishes the activity.
			if(mDataAlbum.size()==0){
				String msgTitle =this.getResources().getString(R.string.txt_wifi_none_title);
				String msgString = this.getResources().getString(R.string.txt_no_wifi_data);	
				showInfoNoWifi(msgTitle,msgString);
			}else{
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();
				strRelativePath = getRelativePath(mDataURLList);
				QueryImgTask qit = null;
				int iTask =0;
				// At most the first 51 entries are processed. For example, 80 albums gives indices
				// 0 to 50, and 20 albums gives all 20.
				int iMax = 51;
				int iDataCount=0;
				if(mDataAlbum.size()<iMax)
					iMax = mDataAlbum.size();
				for(int iIndex =0;iIndex<iMax;iIndex++){
					Protocals.Album album = mDataAlbum.get(iIndex);
					if(album!=null){
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath=(String)arrObjects[1];
					    if(FileUtil.fileExist(strLocalImgPath)){
					    	iDataCount++;
					    	if(this.bLocal){
					    		addAdapterDataLocal(strLocalImgPath);
					    	}else
					            addAdapterData(album.name);
					    }else{
					    	// In local mode a missing file is skipped. In remote mode it counts
					    	// and is downloaded or queued only when the network is available.
					    	if(!this.bLocal)
					    	  if(bConn){
					    		iDataCount++;
					    		// iTask takes the values 0, 1 and 2 here, so three tasks start
					    		// directly and every later missing image goes into mDataAlbumProc.
					    		if(iTask<=2){
					    		   try {
									  // Pauses 300 ms on the calling thread before each direct
									  // download, spacing out their starts.
									  Thread.currentThread();
									  Thread.sleep(300);
								    } catch (InterruptedException e) {
									  e.printStackTrace();
								    }
					    		   bIndownload = true;
					    		   qit = new QueryImgTask();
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
				// iDataCount counts local hits plus downloads started or queued; zero means
				// nothing can be shown, so a toast says so.
				if(iDataCount==0){			
					String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
					Toast toast=Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}catch(Exception ex){
			
		}
	}
	/**
	 * Builds the argument array read by QueryImgTask.doInBackground: [0] the source URL, [1] the
	 * local target path, [2] the download count as a string, [3] the album name that is reported
	 * back on completion. In local mode only [1] is filled, because it is needed only for the
	 * file-exists check.
	 */
	private Object[] getObjectList(Protocals.Album album){
		Object[] arrObjects = new Object[4];
		if(this.bLocal){
			arrObjects[0]="";
			arrObjects[1]=mRootDir+"/favorite"+strRelativePath+album.name;
			arrObjects[2]="";
		    arrObjects[3]="";
		}else{
			arrObjects[0]=strWebImgRootURL+album.name;
			arrObjects[1]=mPath+strRelativePath+album.name;
		    arrObjects[2]=String.valueOf(1);//down count
		    arrObjects[3]=album.name;

		}
		return arrObjects;
	}

	/**
	 * Returns the last entry with the first entry's length cut off, so the last entry must begin
	 * with the first. For example, first "a/root/" and last "a/root/cat/" give "cat/". Fewer than
	 * two entries give "".
	 */
	private String getRelativePath(List<String> mURLList){
		String s;
		if(mURLList.size()<=1){
			s = "";
		}else{
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size()-1);
			s = strLast.substring(strFirst.length());
		}
		return s;
	}
	
	class QueryImgTask extends AsyncTask{
		protected void onCancelled(){
			super.onCancelled();
		}
		protected void onPreExecute(){
			super.onPreExecute();
		}
		protected void onPostExecute(String strtxt){
			myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);		
		}
		protected void onProgressUpdate(int iPercent){
			Message m =new Message();
			m.what=MyHandler.SHOW_DIALOG;
			m.obj=iPercent+"%";
			myHandler.sendMessageDelayed(m,0);
		}
		
		@Override
		protected Object doInBackground(Object...arg0) {
			String bookFolderTMP = mRootDir+"/Tmp/";
			final int startThread = Integer.parseInt((String)arg0[2]);//down count
			final MultiDownloadNew multiDownload;
		
			System.out.println((String)arg0[0]);
			System.out.println((String)arg0[1]);
			System.out.println(bookFolderTMP);
			
			final String strAlbumImage = (String)arg0[3];
			multiDownload  = new MultiDownloadNew(startThread, 
					(String)arg0[0], (String)arg0[1],bookFolderTMP);
			multiDownload.start();

			Thread tdDownload = new Thread(new Runnable() {
				public void run() {
					long lastdata;
					new Date().getTime();
					lastdata = 0;
					// Polls every 200 ms and posts the current percent as SHOW_PROGRESSBAR. It
					// stops when the download reaches 100 or when bIndownload is cleared.
					while (multiDownload.getPercntInt() < 100 && bIndownload == true) {
						try {
							Thread.sleep(200);
							new Date().getTime();
							long currData = multiDownload.getFileDownloadTotal();
							if( currData != lastdata){ 				
								lastdata = currData;
							}
							Message m = new Message();
							m.obj = multiDownload.getPercntInt() + "";
							m.what = MyHandler.SHOW_PROGRESSBAR;
							myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m = new Message();
							m.what = -1;
						    myHandler.sendMessage(m);
						}
					}
					
					Message m = new Message();		
					// Only a finished download that was not stopped posts NOTIFY_DATA with the
					// album name, which starts the next queued download. Any other end posts
					// DISMISS_DIALOG, which does not advance the queue.
					if(multiDownload.getPercntInt() == 100 && bIndownload == true){
						m.obj = strAlbumImage;
						m.what = MyHandler.NOTIFY_DATA;
					}else{
						m.what = MyHandler.DISMISS_DIALOG;
					}
					myHandler.sendMessage(m);
				}
			});
			tdDownload.start();				
			return true;
		}	
	}	
	private void initData(){
		dialog =new ProgressDialog(this);
		// Files go under /sdcard when external storage is mounted and under /data otherwise. mPath
		// is the favorite folder inside mRootDir.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			mPath = "/sdcard"+Constant.WPPARENT+"/favorite/";
			mRootDir = "/sdcard"+Constant.WPPARENT;
		}else{
			mPath = "/data"+Constant.WPPARENT+"/favorite/";
			mRootDir = "/data"+Constant.WPPARENT;
		}
	}
	private void initView(){
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("className",currentClassName );
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
		
	}
	/**
	 * Linear search of mDataAlbum by exact name; returns null when no album matches.
	 */
	public Protocals.Album getAlbum(String strAlbumName){
		String strAlbumNameTmp ="";
		for(int i=0;i<mDataAlbum.size();i++){
			strAlbumNameTmp = mDataAlbum.get(i).name;
			if(strAlbumNameTmp.equals(strAlbumName)){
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
	  	switch( requestCode ) {
	  	case 0:
	  		switch( resultCode ) {
	  		case Activity.RESULT_OK:
	  			Intent intentA=new Intent();
	  			setResult(Activity.RESULT_OK,intentA);
	  			finish();
	  			break;
	  		}
	  		break;
	  	}
	  }
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return getSize();
		}

		@Override
		public Object getItem(int arg0) {
			return getElement(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if( convertView == null ) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item,null);
				holder.iv_img_cat = (ImageView)convertView.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			Bitmap bitmap = getElement(position); 
			holder.iv_img_cat.setImageBitmap(bitmap);
			return convertView;
		}
	}
	private int getSize(){
		return 0;
	}
	private Bitmap getElement(int iIndex){
		return null;
	}	 
	/**
	 * Returns the image field of the first album whose name matches, or "" when none does.
	 */
	private String GetImagePathByName(String strImgName){
		for(int i=0;i<mDataAlbum.size();i++){
			Protocals.Album album = mDataAlbum.get(i);
			if(album.name.equals(strImgName)){
				return album.image;
			}
		}
		return "";
	}
	
	public final class ViewHolder{
		public ImageView iv_img_cat;
	}

	
	private void addAdapterData(String strImgName){
	}
	private void addAdapterDataLocal(String strImgPath){		
	}
	
	class AlbumInfo{
		int tag=-1;
		Protocals.Album mAlbum;
		Bitmap mThumbnail;
		public AlbumInfo(){
			
		}
	}

	
	/**
	 * Passes strBookMark to a BookMarkUtil built on favorite/bookmark.xml and returns whatever its
	 * add reports.
	 */
	public boolean setBookMark(){
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir+"/favorite/bookmark.xml","bookmark");
		return bUtil.add(strBookMark);
	}
	
	/**
	 * Created in onCreate, so it handles its messages on the main thread. Dialog changes and new
	 * downloads requested from the watcher threads therefore run here.
	 */
	class MyHandler extends Handler{
		private final static int SHOW_PROGRESSBAR=2;
		private final static int DISMISS_PROGRESSBAR=3;
		private final static int SHOW_DOWNLOAD_PERCENT=4;
		private final static int SET_PAGEINFO=5;
		private final static int NOTIFY_DATA=1;
		private final static int SHOW_DIALOG=6;
		private  final static int DISMISS_DIALOG=7;
		private  final static int SHOW_MSG=8;
		private final static String INFO ="info";
		private final static String REMOTE_VERSION ="remote_version";
		
		private void notifyDataSetChanged(){
			Message localMessage=new Message();
			localMessage.what=NOTIFY_DATA;
			sendMessage(localMessage);		
		}
		private void dismissMyDialog(){
			sendEmptyMessage(DISMISS_DIALOG);				
		}
		private void showMyDialog(){
			sendEmptyMessage(SHOW_DIALOG);				
		}
		
		public void handleMessage(Message message){
			switch(message.what){
			  // Each completion starts exactly one queued download, so the number of downloads
			  // running stays at the number started directly.
			  case NOTIFY_DATA:
				  if(dialog!=null)
		  			dialog.dismiss();
				  String strImgName=(String)message.obj;
				  addAdapterData(strImgName);
				  if(mDataAlbumProc.size()>0){
					   QueryImgTask qit = new QueryImgTask();
					   Protocals.Album album = mDataAlbumProc.get(0);
					   qit.execute(getObjectList(album));
					   mDataAlbumProc.remove(0);
				  }
				  break;
			  case SHOW_MSG:
				  message.getData();
				  break;
			  case SHOW_DIALOG:
				  if(dialog!=null){
					  dialog.setMessage("Loading...");
			  		  dialog.show();
				  } 
				  
				  break;
			  case DISMISS_DIALOG:
				  if(dialog!=null)
					  dialog.dismiss();
				  break;
			}
			super.handleMessage(message);
		}
	}

	public void showInfoNoWifi(String msgTitle,String msgString){	     
         new AlertDialog.Builder(this).setTitle(msgTitle).setMessage(msgString)
		 .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() 
		 {
	     public void onClick(DialogInterface dialog, int whichButton) { 
	    	 MyCollectionActivity.this.finish();
	     }}).show();
    }

	
	// 接上Activity生命周期onResume()回调 处理
	@Override
	public void onResume() {	
		// Returning to this screen after it has once been shown closes it.
		if(bResume)
		   finish();
		else
			bResume =true;
		super.onResume();
	}
}
