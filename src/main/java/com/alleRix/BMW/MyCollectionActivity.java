/*
 * Shows the images of one remote category in a grid and records them in the shared album
 * collection. onCreate reads the "url" and "bookmark" extras and fetches the category's album
 * list. It builds one image entry per album, saves the collection, and feeds parallel save-path
 * and download-URL arrays to an ImageAdapter. A tap on a cell opens NewImgHomeActivity with the
 * class name and the position. A second loading path, showAlbums, starts at most three
 * QueryImgTask downloads and queues the rest in mDataAlbumProc. Each completion message handled by
 * MyHandler starts the next queued album, so the queue, bIndownload and the progress dialog are
 * shared between the tasks, their polling threads and the handler.
 */
package com.alleRix.BMW;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.alleRix.util.AlbumCollection;
import com.alleRix.util.AlbumCollection.AlbumImageObject;
import com.alleRix.util.AlbumCollection.ImageObject;
import com.alleRix.util.BookMarkUtil;
import com.alleRix.util.Constant;
import com.alleRix.util.FileUtil;
import com.alleRix.util.ImageAdapter;
import com.alleRix.util.MD5Util;
import com.alleRix.util.MultiDownloadNew;
import com.alleRix.util.Protocals;
import com.alleRix.util.Protocals.Album;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {
	
	/**
	 * Set in onCreate to the root URL with the fixed web prefix removed, and passed as "className"
	 * to NewImgHomeActivity so it can look up the same album entry.
	 */
	String currentClassName;
	private ImageAdapter mImageAdapter;
	private GridView mGridView;
	
	/**
	 * Polling threads in QueryImgTask keep reporting only while this is true; clearing it ends
	 * their loop and makes them send message 7 instead of a completion.
	 */
	private boolean bIndownload = false;		
	private List<Album> mNewDataAlbum = new ArrayList<Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Album> mDataAlbum = new ArrayList<Album>();
	/**
	 * FIFO of albums that could not start at once; each NOTIFY_DATA message removes the head and
	 * starts its download.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList<Album>();				
	/**
	 * Holds exactly two entries after showAlbums fills it: a base path first and the current root
	 * URL last; getRelativePath strips the first from the last.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();			
	
	/**
	 * Static, so every instance shares the last value written by initData.
	 */
	private static String mPath; 
	private String mRootDir;
	private ProgressDialog dialog;	
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * Starts false; onResume flips it on the first resume and finishes the activity on any later
	 * one.
	 */
	private Boolean bResume = false;
	
	private String strBookMark = "";
	private Boolean bLocal = false;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		
		// initData must run first because it creates the progress dialog and sets the storage
		// paths; initView must run before the grid is given its adapter below.
		initData();
		initView();	
		
		Intent intent  = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The launching intent must carry extras with a "url" value: getExtras() returns null when
		// there are none, and replaceAll below needs a non-null string.
		strWebImgRootURL = bundle.getString("url");
		strBookMark = bundle.getString("bookmark");
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
        
		// Removing the fixed prefix leaves only the category part, e.g. prefix followed by "cars/"
		// gives "cars/".
		String className = strWebImgRootURL.replaceAll("http://resources.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject aio = albumColl.new AlbumImageObject();
		aio.className = className;
		
		currentClassName = className;
		
		for (int i = 0; i < mNewDataAlbum.size(); i++) {		
            Album album = mNewDataAlbum.get(i);
            String url = strWebImgRootURL+className+album.name;
            
                ImageObject io = albumColl.new ImageObject();
                io.imageName = album.name;
                io.className = className;
                // The key is the MD5 of root URL, class name and album name joined, so the same
                // image name under another class gets a different key.
                io.imageMd5 = MD5Util.getStringMd5(url);
                aio.imageList.add(io);
        }
        // The new album entry is registered in the shared collection and saved before the grid is
        // built from it.
        albumColl.addAlbumImageObject(aio);
        AlbumCollection.SaveShareAlbumCollection();

        // Index i in both arrays matches index i in imageList, so a grid position is also the
        // index passed to NewImgHomeActivity on click.
        String[] savePaths = new String[aio.imageList.size()];
        String[] downPaths = new String[aio.imageList.size()];
        
        for (int i = 0; i < aio.imageList.size(); i++)
		{
			ImageObject io = aio.imageList.get(i);
			
			savePaths[i] = io.getSavePath();
			downPaths[i] = io.getUrl();
		}
    
		mImageAdapter = new ImageAdapter(this, mGridView,
				savePaths,
				downPaths);
        mGridView.setAdapter(mImageAdapter);
		
	}

	private void showAlbums(String strURL)
	{
		// Counts albums that are either found on disk or queued for download; zero ends in the "no
		// data" toast.
		int iDataCount = 0;//offline load count		
		try
		{			
			mDataAlbum.clear();
			mDataAlbumName.clear();		
			mDataAlbumProc.clear();
			bIndownload = false;
			
			mDataURLList.clear();
			String cmpString = mRootDir+"/favorite/";
			// Local mode is chosen when the root URL contains the favorite directory under
			// mRootDir; the base entry then is that directory instead of the web prefix.
			if(strWebImgRootURL.indexOf(cmpString) > -1){//local				
				bLocal = true;
				mDataURLList.add(mRootDir+"/favorite/");
			} else {
				mDataURLList.add("http://resources.example/wp_hdResource/");
		    }
			mDataURLList.add(strWebImgRootURL);
			
			mAdapter.notifyDataSetChanged();

			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
	        
			if(mDataAlbum.size()==0){
				String msgTitle = this.getResources().getString(R.string.txt_wifi_none_title);
				String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
			}
			else{
		        		        
		        Boolean bConn = MainActivity.isNetworkAvailable(this);		        		        
		        String strLocalImgPath = "";
		        
		        // Show and dismiss are both posted through the handler, so they are processed in
		        // the order sent.
		        myHandler.showMyDialog();
		        strRelativePath = getRelativePath(mDataURLList);		        		        
		        
		        int iTask = 0;
		        // Caps the work at 51 albums; with 80 albums only the first 51 are handled, with
		        // 20 all 20 are.
		        int iMax = 51;
		        if(mDataAlbum.size()<iMax)
		        	iMax = mDataAlbum.size();
		        
		        for (int iIndex = 0; iIndex < iMax; iIndex++) 
		        {		            
		            Album album = mDataAlbum.get(iIndex);
		
		            if(album != null){
		                Object[] arrObjects = getObjectList(album);
		                // Element 1 of the getObjectList array is the local file path; if it
		                // exists the album is shown from disk with no download.
		                strLocalImgPath = (String)arrObjects[1];		                
		                if(FileUtil.fileExist(strLocalImgPath)) {//load local
		                	iDataCount++;
		                	if(bLocal){
		                		addAdapterDataLocal(strLocalImgPath);		                		
		                	} else{
		                		addAdapterData(album.name);
		                	}		                	
		                } else{//download
		                	// Downloads only happen in remote mode and with a network; otherwise a
		                	// missing file is skipped and not counted.
		                	if(bLocal==false && bConn){
		                		iDataCount++;
		                		// iTask values 0, 1 and 2 pass this test, so three downloads start
		                		// at once and each later album waits in mDataAlbumProc; the 300 ms
		                		// sleep spaces out the starts.
		                		if(iTask<=2){
		                			try {
										Thread.sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}										
									
									bIndownload = true;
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
		        		        
		        if(iDataCount==0){
            		String msgString = this.getResources().getString(R.string.txt_no_wifi_data);       		
	    	        Toast toast =Toast.makeText(getApplicationContext(), msgString,
	    	     		   Toast.LENGTH_LONG);
	    	     	   toast.show();
	    	    }	        
		 	}		
		}
		catch(Exception excep){
			
		}	
	}
	
	/**
	 * Packs the arguments QueryImgTask expects: [0] source URL, [1] local save path, [2] download
	 * thread count as a string, [3] album name. In local mode only the path is set.
	 */
	private Object[] getObjectList(Album album)
	{
		Object[] arrObjects = new Object[4];
		
		if(bLocal){
			arrObjects[0] = "";
			arrObjects[1] = mRootDir+"/favorite"+ strRelativePath+album.name;			
			arrObjects[2] = "";
			arrObjects[3] = "";
		}
		else
		{
			arrObjects[0] = strWebImgRootURL+album.name;					
			arrObjects[1] = mPath + strRelativePath+album.name;					
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		
		return arrObjects;
	}
	
	/**
	 * Returns the last entry with the first entry's length cut off, e.g. first "A/" and last
	 * "A/cars/" give "cars/". It returns "" for fewer than two entries, and it relies on the last
	 * entry starting with the first.
	 */
	private String getRelativePath(List<String> mURLList)
	{
		String strRelativePath="";
		if(mURLList.size()<=1) return strRelativePath;
		String strFirst = mURLList.get(0);
		String strLast = mURLList.get(mURLList.size()-1);
		strRelativePath = strLast.substring(strFirst.length());
		return strRelativePath;
	}
	
	
	/**
	 * Puts the favorite folder on external storage when it is mounted, otherwise under the data
	 * path; both paths end with Constant.WPPARENT.
	 */
	private void initData()
	{
		dialog = new ProgressDialog(this);	
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
       		mPath = "/sdcard"+ Constant.WPPARENT +"/favorite/"; 			
       		mRootDir = "/sdcard"+ Constant.WPPARENT;
        }else{
        	mPath = "/data"+ Constant.WPPARENT +"/favorite/";
        	mRootDir = "/data"+ Constant.WPPARENT; 
        } 
	}

	
	private void initView()
	{
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long id) 
			{		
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
	 * Linear search returning the first album in mDataAlbum whose name matches, or null when none
	 * does.
	 */
	public Album getAlbum(String strAlbumName)
	{
		Album album = null;
		for (int iIndex = 0; iIndex < mDataAlbum.size(); iIndex++) 
		{		            
            String strAlbumNameTmp = mDataAlbum.get(iIndex).name;
            if(strAlbumNameTmp.equals(strAlbumName))
            {
            	album = mDataAlbum.get(iIndex);
            	break;
            }
		}
		
		return album;
	}
	
    // 设置回退   
    public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if (keyCode == KeyEvent.KEYCODE_BACK) {   
        	return super.onKeyDown(keyCode, event);        	
        }        
        
        return super.onKeyDown(keyCode, event);   
    }   
    
    /**
     * Only request code 0 with RESULT_OK is acted on: this activity passes RESULT_OK on to its own
     * caller and closes, so a chain of screens unwinds together.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 0:
				switch(resultCode)//处理多个Activity回调值
				{
					case RESULT_OK:
						Intent intent  = new Intent();
						setResult(RESULT_OK, intent);
						finish();
						break;
				}
		}
		
	}
    
    /**
     * Grid adapter that takes its item count and bitmaps from the activity's getSize and
     * getElement.
     */
    class MyAdapter extends BaseAdapter{
    	
		public MyAdapter() {
		}
		
		public int getCount() {
			return MyCollectionActivity.this.getSize();
		}
		
		public Object getItem(int iIndex) {
			return MyCollectionActivity.this.getElement(iIndex);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and tags a new cell only when there is no recycled view; recycled cells
			// reuse the ImageView stored in their holder.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.grid_img);
				
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
		
			Bitmap bitmap = MyCollectionActivity.this.getElement(position);
			holder.iv_img_cat.setImageBitmap(bitmap);
			
			
			return convertView;
		}
		
	}
    
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}
	
	private int getSize()
	{
		return 0;
	}
	
	class AlbumInfo
	{
		Bitmap mThumbnail;
		Album mAlbum;
		int tag = -1;
	}
	
	private Bitmap getElement(int iIndex)
	{
		return null;
	}
	
	/**
	 * Returns the image field of the first album whose name matches, or "" when none matches.
	 */
	private String GetImagePathByName(String strImgName)
	{
		for(int iIndex = 0;iIndex<mDataAlbum.size();iIndex++){
			Album album = mDataAlbum.get(iIndex);
			if(album.name.equals(strImgName)){
				return album.image;
			}
		}
		return "";
	}
	
    private MyAdapter mAdapter;
    
    /**
     * Download task: doInBackground starts the transfer and a polling thread, then returns at
     * once; completion is reported through MyHandler messages, not through the task result.
     */
    class QueryImgTask extends AsyncTask<Object, Integer, Object> {

		protected void onCancelled() {
			super.onCancelled();
		}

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
			myHandler.sendMessageDelayed(m,0);			
		}
				
		@Override
		protected Object doInBackground(Object... arrParams) {

			// Temporary folder under the root directory passed to MultiDownloadNew alongside the
			// source URL and the target path.
			String bookFolderTMP = mRootDir+"/Tmp/";
			
			// Element 2 of the getObjectList array, "1" in remote mode, is parsed as the
			// downloader's thread count.
			int startThread = Integer.parseInt((String)arrParams[2]);
				
			System.out.println((String)arrParams[0]);
			System.out.println((String)arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String) arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String)arrParams[0],(String)arrParams[1], bookFolderTMP);
				
			multiDownload.start();
					
			// polls the download progress and reports it to the handler
			Thread tdDownload = new Thread(
					new Runnable() {
						public void run(){									
							long lastcurTime = new Date().getTime();			
							long lastdata = 0;
									
							// Checks every 200 ms and sends the current percent as message 2,
							// until the download reaches 100 or bIndownload is cleared.
							while (multiDownload.getPercntInt() < 100 && bIndownload==true) 
							{
								try {
									Thread.sleep(200);									
									lastcurTime = new Date().getTime();
									long currData = multiDownload.getFileDownloadTotal();
									if(currData != lastdata)
									{	
										lastdata = currData;
									}	
									
									Message m = new Message();
									m.obj = "" +multiDownload.getPercntInt();
									m.what = 2;
									myHandler.sendMessage(m);																		
								
								} catch (InterruptedException e) {
									Message m = new Message();
									m.what = -1;
									myHandler.sendMessage(m);
								}
							}
							
							Message m = new Message();
							// Sends NOTIFY_DATA with the album name on success, which lets the
							// handler start the next queued album; any other exit sends 7, which
							// only dismisses the dialog.
							if(multiDownload.getPercntInt() == 100 && bIndownload==true){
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
	
    private void addAdapterData(String strImgName)
    {
    }
    
    private void addAdapterDataLocal(String strImgPath){
    }

    private final MyHandler myHandler = new MyHandler(); 
    
    
    /**
     * Adds the bookmark string from the launching intent to bookmark.xml in the favorite folder
     * and returns the add result.
     */
    public boolean setBookMark()
    {
    	String strBookMarkFile = mRootDir+"/favorite/bookmark.xml";
    	BookMarkUtil bUtil = new BookMarkUtil(strBookMarkFile,"bookmark");
    	boolean bResult = bUtil.add(strBookMark);    	
    	
    	return bResult;
    }
	/**
	 * Modal notice whose OK button closes the activity; showAlbums uses it when the album list
	 * comes back empty.
	 */
	public void showInfoNoWifi(String msgTitle, String msgString)
	{
		AlertDialog.Builder builderNoWifi = new AlertDialog.Builder(this);		
		AlertDialog alertNoWifi=builderNoWifi
		.setTitle(msgTitle)
		.setMessage(msgString)
		.setPositiveButton(this.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
		
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})
		.show();
	}
	
	
	 // 设置一些参数.并显示进度条界面 
    class MyHandler extends Handler {

        /**
         * The what codes below are shared with QueryImgTask's messages: 1 and 7 come from the
         * polling thread, 6 and 7 from the dialog helpers.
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

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Each completed download starts at most one queued album, so the number of running
            // downloads stays about the same until the queue is empty.
            case NOTIFY_DATA:
            	if(dialog!=null){
            		dialog.dismiss();
            	}            	
            	
            	String strImgName = (String)msg.obj;
            	addAdapterData(strImgName);
            	if(mDataAlbumProc.size()>0){
	            	QueryImgTask qit = new QueryImgTask();            		
			    	Album album = mDataAlbumProc.get(0);					    	
			    	Object[] arrObjects = getObjectList(album);			    	
			    	qit.execute(arrObjects);					    	
			    	mDataAlbumProc.remove(0); 
            	} 
            	
            	
                break;
            case SHOW_DIALOG:
            	if(dialog!=null){
					dialog.setMessage("Loading...");
					dialog.show();	
            	}
                break;
            case DISMISS_DIALOG:
            	if(dialog!=null){
            		dialog.dismiss();
            	}
                break;
            case SHOW_MSG:
            	Bundle bundle = msg.getData();
            	break;
            }

            super.handleMessage(msg);
        }
        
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
    }
    
    @Override
    public void onResume() {
    	// Any resume after the first, such as returning from NewImgHomeActivity, closes this
    	// screen.
    	if(bResume){  
    		finish();
    	} else{
    		bResume = true;
    	}
    	super.onResume();
    }
}
