/*
 * Shows one category of images as a grid and keeps a record of them in the shared AlbumCollection.
 * onCreate reads the "url" and "bookmark" extras and fetches the album list from Protocals. It
 * stores each image's name, class and URL hash in the collection, saves it, and binds an
 * ImageAdapter built from the save paths and download URLs. showAlbums is a second loading path:
 * it shows files already on disk, starts up to three QueryImgTask downloads and queues the rest in
 * mDataAlbumProc. MyHandler then starts one queued download each time a download reports
 * completion, and the bIndownload flag is shared with every download's polling thread.
 */
package com.alleRix.Bugatti;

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
    
	/**
	 * Set true when showAlbums starts a download; each polling thread loops only while it is true,
	 * and a finished download reports its album name only if it is still true.
	 */
	private boolean bIndownload = false;
	private MyAdapter mAdapter;
	private ProgressDialog dialog; 
	/**
	 * Album list fetched in onCreate, read there to fill the shared collection.
	 */
	private List<Protocals.Album> mNewDataAlbum= new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums waiting for a download slot: showAlbums appends past the third running task, and
	 * NOTIFY_DATA takes them from the head, one per completed download.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Holds the base location first and the current URL last; getRelativePath takes the difference
	 * between the two.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
    private String strRelativePath= "";
    private String strWebImgRootURL = "";
    /**
     * The first onResume sets this; every later onResume finishes the activity.
     */
    private Boolean bResume = false;
 	private String strBookMark = "";
    /**
     * Static, so the favorite directory chosen by initData is shared by all instances of the
     * activity.
     */
    private static String mPath; 
    private String mRootDir;
    private Boolean bLocal = false;
	private ImageAdapter mImageAdapter;
    String currentClassName;
    private GridView mGridView;
	/**
	 * Built with the activity, so its messages are handled on the thread that constructed it, the
	 * main thread.
	 */
	private final MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(R.layout.my_collection);
		initData();
		initView();
		
 
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// getExtras returns null when the intent has no extras, so launching without them throws
		// here.
		strWebImgRootURL = extras.getString("url");
		strBookMark = extras.getString("bookmark");
		
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		// The argument of replaceAll is a regex, so each dot matches any character; for a URL made
		// of that root followed by "cars/", className becomes "cars/".
		String className = strWebImgRootURL.replaceAll("http://www.wallpaper-host.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;

		for(int i=0;i<mNewDataAlbum.size();i++){
			Protocals.Album album = mNewDataAlbum.get(i);
			String url = strWebImgRootURL + className + album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The MD5 of the composed URL is stored as the image's key in the collection.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		// The album is added and the collection saved before the grid adapter is built from it.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		
		// Parallel arrays in album order: index j in both describes the same image, and that index
		// is the grid position sent on click.
		String [] savePaths = new String[aiObj.imageList.size()];
		String [] downPaths = new String[aiObj.imageList.size()];
		for(int j=0;j<aiObj.imageList.size();j++){
			AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
		mImageAdapter = new ImageAdapter(this, mGridView,savePaths,downPaths);
		mGridView.setAdapter(mImageAdapter);
    }

    /**
     * Resets all queues and the download flag, then fetches the album list for strURL. With no
     * albums it shows a dialog that closes the activity. Otherwise it walks at most 51 albums: it
     * shows files already on disk and, only when remote and online, starts or queues downloads for
     * the rest. Any exception is swallowed, leaving the lists as far as they got.
     */
    private void showAlbums(String strURL) 
    {
    	try {
    		//clear the content of the queue
    		mDataAlbum.clear();
    		mDataAlbumName.clear();
    		mDataAlbumProc.clear();
    		this.bIndownload = false;
    		mDataURLList.clear();
    		
    		String strCmpAlbum = mRootDir + "/favorite/";
			// Local mode is chosen when the URL contains the favorite directory; the base then
			// becomes that directory instead of the web root.
			if( strWebImgRootURL.indexOf(strCmpAlbum) > -1)
			{ 
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			}
			else{
				mDataURLList.add("http://www.wallpaper-host.example/wp_hdResource/");
			}
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged(); 
                	
	    	mDataAlbum= Protocals.getInstance().getCategories(strURL, false);
	    	if( mDataAlbum.size() == 0)
	    	{
        		String msgTitle = getResources().getString(R.string.txt_wifi_none_title); 
        		String msgString = getResources().getString(R.string.txt_no_wifi_data);
	    		showInfoNoWifi(msgTitle,msgString);
	    	}	    		
	    	else{
	    		// Read once; when offline, missing remote images are neither downloaded nor
	    		// counted.
	    		Boolean bConn = MainActivity.isNetworkAvailable(this);
	    		myHandler.showMyDialog();
	    	
	    		// Example: base B and current URL B + "cars/" give "cars/", which getObjectList
	    		// inserts between the directory and the file name.
	    		strRelativePath = getRelativePath(mDataURLList);
				int iTask = 0;
				//insert at most 51 images to the adapter to avoid the out of memory problem
				int iMax = 51;
				int iDataCount = 0;
				// With 80 albums iMax stays 51; with 10 it becomes 10.
				if( mDataAlbum.size() < iMax)
					iMax = mDataAlbum.size();
	    		for(int iIndex=0;iIndex < iMax;iIndex++)
	    		{
	    			Protocals.Album album = mDataAlbum.get(iIndex);
	    			if( album == null)
	    				continue;
	    			Object[] arrObjects = getObjectList(album);
		    		// Slot 1 of the argument array is the local file path, used here to test
		    		// whether the image is already on disk.
		    		String strLocalImgPath = (String)arrObjects[1];
		    		if( FileUtil.fileExist(strLocalImgPath))
		    		{
		    			iDataCount ++;
		    			if(bLocal)
		    				addAdapterDataLocal(strLocalImgPath);
						else
							addAdapterData(album.name);
		    		}
		    		else{
		    			if( !bLocal)
		    			{	
		    				if (bConn)
		    				{
		    					iDataCount ++;
			    				//if there are more than 3 tasks running, add the current object to the
			    				//object queue and wait for further process
								if( iTask <= 2)
								{
									try {
										// Each started download first blocks the calling thread
										// for 300 ms, so starting three blocks for about 0.9 s.
										Thread.currentThread().sleep(300);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									this.bIndownload = true;
									QueryImgTask qit = new QueryImgTask();
									qit.execute(arrObjects);
									iTask ++;
								}
								else
								{
									mDataAlbumProc.add(album);
								}
		    				}
		    			}	
			    	}
	    		}
	    		// Show and dismiss are both posted to the same handler, so they run in that order
	    		// after this loop returns.
	    		myHandler.dismissMyDialog();
	    		// Counts files already present plus downloads started or queued; when it is zero,
	    		// a long toast reports no data.
	    		if(iDataCount == 0)
	    		{
	    			String msgString = getResources().getString(R.string.txt_no_wifi_data);
	    			Toast toast = Toast.makeText(getApplicationContext(), msgString,
							Toast.LENGTH_LONG);
	    			toast.show();
	    		}
	    	}
	    } catch (Exception e) {
	    	
	    }
    	
    }
    
    /**
     * Builds the four-slot array that QueryImgTask reads: download URL, local path, thread count
     * as a string, and album name. In local mode only the path is set and the other slots are
     * empty strings. Example: with relative path "cars/" and album "a.jpg", remote mode gives URL
     * strWebImgRootURL + "a.jpg" and path mPath + "cars/a.jpg".
     */
    private Object[] getObjectList(Protocals.Album album )
	{
		Object[] arrObjects = new Object[4];
		if( this.bLocal )
		{
			arrObjects[0] = "" ;
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath  + album.name;
			arrObjects[2] = "" ;
			arrObjects[3] = "" ;
		}
		else
		{
			arrObjects[0] = this.strWebImgRootURL + album.name;
			arrObjects[1] = mPath + strRelativePath  + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}
			
		return arrObjects;
	}
	
    /**
     * Returns the part of the last entry after the first entry's length, or "" for fewer than two
     * entries; substring throws if the last entry is shorter than the first.
     */
    private String getRelativePath( List<String> mURLList)
    {
    	String strRelativePath = "";
    	if( mURLList.size() <= 1)
    		strRelativePath = "";
    	else
    	{
    		String strFirst = mURLList.get(0);
    		String strLast = mURLList.get(mURLList.size()-1);
    		strRelativePath = strLast.substring( strFirst.length());
    	}
    	return strRelativePath;
    }
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	//for the gridview, the default back action is accepted
	if( keyCode == KeyEvent.KEYCODE_BACK)
        {
     	   return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    	// Only request code 0 with RESULT_OK is handled: that result is passed on to this
    	// activity's caller, and the activity closes.
    	if( requestCode == 0 && resultCode == RESULT_OK)
    	{
    		Intent intentResult = new Intent();
    		setResult(RESULT_OK, intentResult);
    		finish();
    	}
    }

    /**
     * Returning 0 makes MyAdapter report an empty list.
     */
    private int getSize() {
    	return 0;
    }

    private Bitmap getElement(int iIndex) {
    	return null;
    }
    
    /**
     * Linear search by name that returns the image field of the first match, or "" when none
     * matches.
     */
    private String GetImagePathByName(String strImgName){
    	String strFullImgname = "";
    	for(int i=0;i<mDataAlbum.size();i++)
    	{
    		Protocals.Album album = mDataAlbum.get(i);
    		if ( album.name.equals(strImgName) ){
    			return album.image;
    		}	
    	}
    	
    	return strFullImgname;
    }

    private void addAdapterData(String strImgName){
    	
    }
    
    private void addAdapterDataLocal(String strImgPath){
    	
    }
    
    public boolean setBookMark(){

    	// Adds the bookmark string passed in the launch extras to the favorite directory's
    	// bookmark.xml and returns the result of add.
    	BookMarkUtil bUtil = new BookMarkUtil(mRootDir+"/favorite/bookmark.xml","bookmark");
    	return bUtil.add(strBookMark);
   }
	
  
	
    /**
     * Picks the storage root: /sdcard + WPPARENT when external storage is mounted, otherwise /data
     * + WPPARENT, with favorites under it.
     */
    private void initData() {
    	dialog = new ProgressDialog(this);
		//determine whether sdcard is available, if not using internal memory
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) 
		{
			// Has SDCARD, proceed
			mPath = "/sdcard" + Constant.WPPARENT +  "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} 
		else 
		{
			mPath =	"/data" + Constant.WPPARENT +  "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// The detail screen receives the class name stored in the collection and
						// the tapped position.
						bundle.putString("className", currentClassName);
						bundle.putInt("index", position);
						intent.putExtras(bundle);
						intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
						startActivity(intent);
					}
				});
	}
    
    //just work as a container class to integrate all the information for an album
  	class AlbumInfo{
  		Bitmap mThumbnail;
  		int tag ;
  		Protocals.Album mAlbum ;
  		public AlbumInfo(){
  			tag = -1;
  		}
  	}
    
    /**
     * Gets its count from getSize and its bitmaps from getElement, and reuses recycled cells
     * through ViewHolder.
     */
    class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			int size = getSize();
			return size;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled view is given; the holder kept in the tag avoids
            // repeated findViewById.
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
    
    public final class ViewHolder {
		public ImageView iv_img_cat;
	}
    
    /**
     * Codes 6 and 7 show and dismiss the shared progress dialog. Code 1 also dismisses it, passes
     * the image name in obj to addAdapterData, and starts the next queued download. Other codes
     * reach the default case.
     */
    class MyHandler extends Handler
	{ 
		private static final int NOTIFY_DATA = 1;
		
		private static final int SHOW_PROGRESSBAR = 2;
		private static final int DISMISS_PROGRESSBAR = 3;
		private static final int SHOW_DOWNLOAD_PERCENT = 4;
		private static final int SET_PAGEINFO = 5;
		private static final int SHOW_DIALOG = 6;
		private static final int DISMISS_DIALOG = 7;
		
		private static final String REMOTE_VERSION = "remote_version";
		private static final String INFO = "info";
		private static final int SHOW_MSG = 8;
		
		public void handleMessage(Message paramMessage) 
		{
				switch (paramMessage.what) 
				{
					case SHOW_DIALOG:
						if(( dialog != null))
						{
							dialog.setMessage("Loading...");
							dialog.show();
						}
						break;
					case DISMISS_DIALOG:
						if ((dialog != null))
							dialog.dismiss();
						break;
					case NOTIFY_DATA:
						if ((dialog != null))
							dialog.dismiss();
						String strImgName = (String)paramMessage.obj;
						MyCollectionActivity.this.addAdapterData(strImgName);
						// Each completion starts at most one queued album, taken from the head, so
						// queued albums download in the order they were added.
						if( mDataAlbumProc.size() > 0)
						{
							QueryImgTask qit = new QueryImgTask();
							Protocals.Album album = mDataAlbumProc.get(0);
							qit.execute(getObjectList(album));
							mDataAlbumProc.remove(0);
						}
						break;
					case SHOW_MSG:
						paramMessage.getData();
	                    break; 
					default:
						break;
				}
		
				super.handleMessage(paramMessage);
		}
		
		  /*
		   * show the loading dialog
		   */
		private  void showMyDialog(){
		    	sendEmptyMessage(SHOW_DIALOG );
		}
		  
		private  void dismissMyDialog(){
				sendEmptyMessage(DISMISS_DIALOG );
		}
		
		private void notifyDataSetChanged()
		{
			// Sends NOTIFY_DATA with no obj, so addAdapterData receives null.
			Message  localMessage = new Message();
			localMessage.what = NOTIFY_DATA;
			sendMessage(localMessage);
		}
	}
    
    /**
     * doInBackground starts a MultiDownloadNew, then starts a separate polling thread and returns
     * at once. Progress and completion are reported by that polling thread through myHandler.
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
     
	    //callback to update the download progress
	    protected void onProgressUpdate(int iPercent){
	    	Message m = new Message();
			m.what = 6;
			m.obj =  iPercent + "%";
			MyCollectionActivity.this.myHandler.sendMessageDelayed(m,0);
	    }

		@Override
		protected Object doInBackground(Object... arrParams) {
			String bookFolderTMP = mRootDir+"/Tmp/"; 
			// Slot 2 is parsed as the download thread count; the empty string that local mode puts
			// there would throw NumberFormatException.
			final int startThread=Integer.parseInt((String)arrParams[2]);
			System.out.println((String)arrParams[0]);
			System.out.println((String)arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage = (String)arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread,(String)arrParams[0],(String)arrParams[1],bookFolderTMP);
			 
			multiDownload.start();
			
			Thread tdDownload = new Thread(new Runnable() {
			 
				public void run() {
					long timefromSystem = new Date().getTime();
					long lastdata = 0;
					// Polls every 200 ms; each tick sends code 2 with the percent as a string,
					// which MyHandler handles only in its default case.
					while(multiDownload.getPercntInt()<100&&bIndownload)
					{
						try {
							Thread.currentThread().sleep(200);
							timefromSystem = new Date().getTime();
							long currData =multiDownload.getFileDownloadTotal();
							//remember the last downloaded total when it changes
							if( currData != lastdata ){
								lastdata = currData;
							}
							
							Message m = new Message();
							m.obj = multiDownload.getPercntInt()+"";
							m.what = 2;
							
							MyCollectionActivity.this.myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							// An interruption sends code -1 and the loop continues.
							Message m1 = new Message();
							m1.what=-1;
							MyCollectionActivity.this.myHandler.sendMessage(m1);
						}
					}
					// Defaults to 7, which dismisses the dialog; only a download that reached 100
					// while bIndownload is still set sends code 1 with the album name.
					Message m = new Message();
					m.what = 7;
					if( multiDownload.getPercntInt() == 100 &&bIndownload )
					{
						m.obj =  strAlbumImage;
						m.what = 1;
					}
					MyCollectionActivity.this.myHandler.sendMessage(m);
				}
			});
			tdDownload.start();
			// Returns before the download finishes; completion is reported only by the polling
			// thread.
			return true;
		}

    }
    
    @Override    
    public void onResume(){    
    	if(bResume )
    		this.finish();
    	else
    		bResume = true;
    	super.onResume(); 
    }

	//show the message if no wifi is available 
	public void showInfoNoWifi(String msgTitle, String msgString) {
		// The single OK button closes the activity.
		new AlertDialog.Builder(this)
				.setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								MyCollectionActivity.this.finish();
							}
								
							
						}).show();
	}

    
}
