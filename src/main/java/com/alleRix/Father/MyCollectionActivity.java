/*
 * Builds a grid screen for one image category. onCreate reads the "url" and "bookmark" extras and
 * fetches the category's album list through Protocals. It records each album name, with an MD5 of
 * its full URL, into the shared AlbumCollection and saves that collection. It then hands the
 * matching save paths and download URLs to an ImageAdapter that fills the GridView. Tapping a cell
 * opens NewImgHomeActivity with the class name and tapped position. showAlbums holds a separate
 * download path: it starts a few QueryImgTask downloads at once and parks the rest in
 * mDataAlbumProc, and background polling threads report back through MyHandler messages that run
 * on the UI thread, where each NOTIFY_DATA starts the next parked album.
 */
package com.alleRix.Father;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity 
{
	private GridView mGridView;
	private MyAdapter mAdapter;
	private ProgressDialog dialog;    
	private boolean bIndownload = false;
	/**
	 * Album list fetched in onCreate for the current category; its names become the grid's image
	 * entries.
	 */
	private List<Album> mNewDataAlbum = new ArrayList<Album>();		
	private final List<String> mDataAlbumName = new ArrayList<String>();	
	private List<Album> mDataAlbum = new ArrayList<Album>();	
	/**
	 * Albums waiting for a download slot; MyHandler takes them from the front, one per finished
	 * download.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList<Album>();			
	/**
	 * Holds two entries, a root (local favorite folder or web root) followed by strWebImgRootURL;
	 * getRelativePath takes the part of the second that follows the first.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	
	/**
	 * Static, so the path assigned by initData is shared by every instance of this activity.
	 */
	private static String mPath;			
	private String strRelativePath = "";	
	private String strWebImgRootURL = "";
	/**
	 * False until the first onResume; any later onResume finishes the activity.
	 */
	private Boolean bResume = false;
	private String  strBookMark = "";
    private String mRootDir;			
    /**
     * Set by showAlbums when the URL points inside the local favorite folder; it switches
     * getObjectList to local paths and stops any download from starting.
     */
    private Boolean bLocal = false;			
    String currentClassName;	    
    private ImageAdapter mImageAdapter;
	
	private final MyHandler myHandler=new MyHandler();
    
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fullScreen();		
		setContentView(R.layout.my_collection);
		// initData must run before anything builds paths from mRootDir or mPath, and initView must
		// run before the adapter is attached to mGridView below.
		initData();
		initView();
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		strWebImgRootURL = extras.getString("url");
		Bundle bundle  = intent.getExtras(); 
		strBookMark = bundle.getString("bookmark");

		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		// Strips the fixed web root to leave the category path, e.g. a URL of the web root
		// followed by "nature/" gives "nature/", which is the key this category is stored under.
		String className = strWebImgRootURL.replaceAll("http://www.images.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		for (int i = 0;i < mNewDataAlbum.size(); i++)
		{
			Album album = mNewDataAlbum.get(i);
			String url = strWebImgRootURL + className + album.name;
			
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The MD5 of the full image URL is stored as the image's identifier in the shared
			// collection.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		albumColl.addAlbumImageObject(aiObj);
		// The category is added to the shared collection first and then persisted, so the saved
		// data includes it.
		AlbumCollection.SaveShareAlbumCollection();
		// Parallel arrays: index j of savePaths and downPaths describe the same image, in album
		// order, so grid position j matches imageList index j, which is the "index" sent on tap.
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		for (int j = 0;j < aiObj.imageList.size(); j++){
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		mImageAdapter = new ImageAdapter(this,mGridView,savePaths,downPaths);
		mGridView.setAdapter(mImageAdapter);
	}
	/**
	 * Resets all download state, works out whether the URL is local, and fetches the album list.
	 * An empty list shows a dialog whose OK button closes the screen. Otherwise it walks at most
	 * the first 51 albums: files already on disk are counted, and missing ones are downloaded or
	 * queued only when remote and online. Any exception is caught and dropped silently.
	 */
	private void showAlbums(String strURL)
	{
		try
		{			
			mDataAlbum.clear();
			mDataAlbumName.clear();			
			mDataAlbumProc.clear();
			bIndownload = false;
			mDataURLList.clear();	
			String cmpString = mRootDir + "/favorite/";
			// Local mode is detected when the URL contains the favorite folder path under
			// mRootDir.
			if ( -1 < strWebImgRootURL.indexOf(cmpString) )
			{
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			}
			else
			{
				mDataURLList.add("http://www.images.example/wp_hdResource/");
			}
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();

			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);			
		
			if (mDataAlbum.size() == 0)
			{				
				String msgTitle = this.getResources().getString(R.string.txt_wifi_none_title);
				String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle,msgString);
			}
			else
			{	
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				myHandler.showMyDialog();
				strRelativePath = getRelativePath(mDataURLList);
							
				int iTask = 0;
				int iMax = 51;
				int iDataCount=0;
				if ( mDataAlbum.size() < iMax ) {
					iMax = mDataAlbum.size();
				}
				for(int iIndex=0; iIndex<iMax; iIndex++)
				{
					Album album = mDataAlbum.get(iIndex);
					if (album != null)
					{
						Object[] arrObjects = getObjectList(album);
						String strLocalImgPath = (String) arrObjects[1];
						// Albums that are missing while offline, or missing in local mode, are
						// skipped and not counted.
						boolean fileexist = FileUtil.fileExist(strLocalImgPath);		
						if (fileexist == true)
						{
							iDataCount++;
							if (bLocal)
								addAdapterDataLocal(strLocalImgPath);	
							else
								addAdapterData(album.name);
						}
					    else if (bLocal == false && bConn == true)
						{
							iDataCount++;
							// At most three downloads start right away; the rest are queued
							if ( iTask <= 2 )
							{
							    try {
							    	 // Sleeps on the calling thread, spacing the immediate task
							    	 // starts 300 ms apart.
							    	 Thread.currentThread().sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
						        // The polling threads keep looping only while this flag stays
						        // true.
						        bIndownload = true;
							    QueryImgTask qit = new QueryImgTask();
								qit.execute(arrObjects);
								iTask++;
							}
							else
								mDataAlbumProc.add(album);
						}					
					}
		    	}
				myHandler.dismissMyDialog();
				// iDataCount counts files already present plus downloads started or queued; zero
				// means nothing can be shown, so a toast says so.
				if (iDataCount == 0) {
					String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
					Toast toast=Toast.makeText(getApplicationContext(), msgString,Toast.LENGTH_LONG);			          
					toast.show();
				}    			
			}			
		}catch(Exception e){
		}		
	}
	
	/**
	 * Packs the four arguments that QueryImgTask.doInBackground reads: [0] download URL, [1] local
	 * file path, [2] thread count as a string, [3] album name. Local-mode arrays fill only the
	 * path, which is all showAlbums reads from them.
	 */
	private Object[] getObjectList(Album album)
	{
		Object[] arrObjects = new Object[4];
		if (bLocal)
		{
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath + album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		}
		else
		{
			arrObjects[0] = strWebImgRootURL + album.name;
			arrObjects[1] = mPath + strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
		return arrObjects;
	}
	
	/**
	 * Returns the last entry with the first entry's length cut off, or "" when there are fewer
	 * than two entries. The last entry must be at least as long as the first, or substring throws.
	 */
	private  String  getRelativePath(List<String> mURLList)
	{
		String s = "";
		if ( mURLList.size() <= 1 )
			return s;
		String strFirst = mURLList.get(0);
		String strLast = mURLList.get(mURLList.size() - 1);
		s = strLast.substring(strFirst.length());
		return s;
	}
	
	private void initData()
	{
		dialog = new ProgressDialog(this);
		// Uses /sdcard when external storage is mounted and /data otherwise; mPath is always the
		// favorite subfolder of mRootDir.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		    this.mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
		    this.mRootDir = "/sdcard" + Constant.WPPARENT;
        }
        else
        {
        	this.mPath = "/data" + Constant.WPPARENT + "/favorite/";
        	this.mRootDir = "/data" + Constant.WPPARENT;
		}
	}
	
	private void initView()
	{
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{										
				// Passes the tapped position and the current class name so the viewer can index
				// the same imageList built in onCreate.
				Intent intent = new Intent();
            	Bundle bundle = new Bundle();
            	bundle.putString("className",currentClassName);
        		bundle.putInt("index", arg2);
        		intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this,NewImgHomeActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Linear search by name that returns the first match, or null when no album has that name.
	 */
	public Album getAlbum(String strAlbumName)
	{
		int i = 0;
		for(i=0; i<mDataAlbum.size(); i++)
		{
		    String strAlbumNameTmp = mDataAlbum.get(i).name;
		    if (strAlbumNameTmp.equals(strAlbumName))
		    	return (Album)mDataAlbum.get(i);	
		}
		return null;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) 
	{	
		boolean bRet = super.onKeyDown(keyCode, event);	
		return bRet;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 with RESULT_OK passes OK up to this screen's caller and closes it; any
		// other result or code leaves the screen open.
		switch (requestCode) 
		{
		case 0:
			switch (resultCode) {
			case RESULT_OK: {
				Intent intentA = new Intent();
				setResult(RESULT_OK, intentA);
				finish();
				return;
			}
			default:
				return;
			}
		default:
			break;
		}
	}
	
	private int getSize()
	{
		return 0;
	}
	
    private Bitmap getElement(int iIndex)
    {
		return null;	    	
    }
    
    /**
     * Returns the image field of the first album with that name, or "" when none matches.
     */
    private String GetImagePathByName(String strImgName)
    {
    	for(int i=0; i<mDataAlbum.size(); i++)
		{
    		Album album =  mDataAlbum.get(i);
		    if (album.name.equals(strImgName))
		    {
		    	return album.image;
		    }
		}
    	return "";
    }
    
    private void addAdapterData(String strImgName)
    {    	   	
	}
    
    private void addAdapterDataLocal(String strImgPath)
    {
    }
	
    final public class ViewHolder 
    {
		public ImageView iv_img_cat;
	}
    
    class MyAdapter extends BaseAdapter
    {
		public MyAdapter()
		{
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Inflates a cell only when no recycled view is offered, and caches the ImageView in
			// the tag so reused cells skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item, null);

				holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.grid_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}				
			
		    Bitmap bitmap = getElement(position);	
		    holder.iv_img_cat.setImageBitmap(bitmap);		    
			return convertView;
		}
	 }
 	 
     class AlbumInfo
	 {
	 	Album mAlbum;
	 	int tag = -1;
	 	Bitmap mThumbnail;
	}

	 class QueryImgTask extends AsyncTask
	    {			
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
	    		m.what=6;
	    		m.obj=(iPercent)+"%";
	    		myHandler.sendMessageDelayed(m,0);	
			}
			
			@Override
			protected Object doInBackground(Object[] arrParams){
				
				String bookFolderTMP = mRootDir + "/Tmp/";

				// The thread count comes from slot 2, which getObjectList sets to "1" for remote
				// albums.
				int startThread = Integer.parseInt((String) arrParams[2]);								    
				System.out.println((String) arrParams[0]);
				System.out.println((String) arrParams[1]);
				System.out.println(bookFolderTMP);
				final String strAlbumImage = (String) arrParams[3];						
				// Partial data goes to the Tmp folder under mRootDir, and the finished file goes
				// to the path in slot 1.
				final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread,(String) arrParams[0],(String) arrParams[1],bookFolderTMP);
				multiDownload.start();									    
				// Polls the download progress and reports the result to the handler
				Thread tdDownload = new Thread(new Runnable()
				{
					@Override
					public void run() 
					{	
						long begintime = new Date().getTime();
						long lastdata  = 0;
						// Polls every 200 ms until the download reaches 100 percent or showAlbums
						// clears the flag, posting the percent as a what=2 message each time.
						while(multiDownload.getPercntInt() < 100 && bIndownload == true)
						{
							try {
								Thread.sleep(200);
								long currtime = new Date().getTime();
								long currData = multiDownload.getFileDownloadTotal();
								if( currData != lastdata)
								{				    	   					
									lastdata = currData;					
								}
								Message m = new Message();
								m.obj = ""+multiDownload.getPercntInt();
								m.what = 2;
								myHandler.sendMessage(m);	
							} catch (InterruptedException e) {
								// An interrupted sleep posts what=-1, and the loop keeps polling.
								Message m = new Message();
								m.what = -1;
								myHandler.sendMessage(m);
							}					
						}
						Message m = new Message();	
						// A finished download posts what=1 (NOTIFY_DATA) with the album name,
						// which makes MyHandler start the next queued album. A loop stopped by the
						// flag posts what=7 (DISMISS_DIALOG).
						if (multiDownload.getPercntInt() == 100 && bIndownload == true)
						{
							m.obj = strAlbumImage;
							m.what = 1;		
						}	
						else
							m.what = 7;
						myHandler.sendMessage(m);					    		
					}				}
				);
			    	tdDownload.start();		    					
				// Returns as soon as the polling thread starts; completion is reported by that
				// thread's message, not by this return value.
				return true;
			}			
	    } 
	 	    	
	 	/**
	 	 * Created as a field initializer on the thread that builds the activity, so handleMessage
	 	 * runs on that thread's looper while the polling threads only post messages to it.
	 	 */
	 	class MyHandler extends Handler
		{
			/**
			 * The values 1 and 7 match the literal what codes sent by the polling thread in
			 * QueryImgTask.
			 */
			private static final int NOTIFY_DATA=1;
			private static final int SHOW_PROGRESSBAR=2;
			private static final int DISMISS_PROGRESSBAR=3;
			private static final int SHOW_DOWNLOAD_PERCENT=4;
			private static final int SET_PAGEINFO=5;
			private static final int SHOW_DIALOG=6;
			
			
			private static final int DISMISS_DIALOG=7;
			private static final int SHOW_MSG=8;

			
			private static final String INFO="info";
			private static final String REMOTE_VERSION="remote_version";
		
			private void dismissMyDialog() 
			{			
				sendEmptyMessage(DISMISS_DIALOG);		
			} 
			
			private void notifyDataSetChanged() 
			{
				Message localMessage=new Message();
				localMessage.what=NOTIFY_DATA;
				sendMessage(localMessage);
			}
			
			private void showMyDialog() {
			    sendEmptyMessage(SHOW_DIALOG);
			}
			
			@Override
			public void handleMessage(Message paramMessage)
			{
				switch(paramMessage.what)
				{
					case NOTIFY_DATA: 
						if(dialog!=null)
							dialog.dismiss();
						String strImgName = (String)paramMessage.obj;
						addAdapterData(strImgName);
						// Start the next queued download, if any
						if (mDataAlbumProc.size() > 0)
						{
					    	QueryImgTask qit = new QueryImgTask();						    					    		
					    	// Taking from the front and removing only after execute keeps the
					    	// queue in arrival order. Each finished download starts one more, so
					    	// the number running at once never rises above the number started in
					    	// showAlbums.
					    	Album album = mDataAlbumProc.get(0);
							qit.execute(getObjectList(album));					   		
					   	    mDataAlbumProc.remove(0);
						}
						break;
					case SHOW_MSG:
						Bundle data=paramMessage.getData();
					break;														
					case SHOW_DIALOG:
						if(dialog!=null)
						{
							dialog.setMessage("Loading...");	
							dialog.show();
						}
						break;
					case DISMISS_DIALOG:
						if(dialog!=null)
							dialog.dismiss();
						break;						
					}				
				super.handleMessage(paramMessage);
			}
			
			
		}

	 	public boolean setBookMark()
	 	{
	 		// Appends strBookMark to bookmark.xml in the favorite folder and returns the result
	 		// reported by BookMarkUtil.add.
	 		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml","bookmark");
			return bUtil.add(strBookMark);
	 	}
	 	
	 	public void showInfoNoWifi(String msgTitle, String msgString)  
	 	{  
	 	         AlertDialog.Builder builder = new AlertDialog.Builder(MyCollectionActivity.this);  
	 	         builder.setTitle(msgTitle);  
	 	         builder.setMessage(msgString);  
	 	         builder.setPositiveButton(getResources().getString(R.string.alert_ok_button),  
	 	             new DialogInterface.OnClickListener() {  
	 	             @Override
	 	             public void onClick(DialogInterface dialog, int which) {									
	 	                finish();  
	 	             }  
	 	         });  
	 	            
	 	         builder.show();  
	 	}

	 	@Override	
	 	public void onResume()
	 	{	
	 		// The first onResume follows onCreate and only sets the flag. Any later resume, e.g.
	 		// coming back from NewImgHomeActivity, closes this screen.
	 		if ( bResume == true )
	 			finish();			
	 		else
	 		    bResume = true;
	 		super.onResume();
	 	}

}
