/*
 * Shows the images of one remote category in a grid and records them in the shared album
 * collection. onCreate fetches the category listing for the URL passed in the intent and turns
 * each entry into an image record keyed by the MD5 of its URL. It then saves the collection and
 * feeds parallel save-path and download-URL arrays to the grid adapter. showAlbums walks a
 * listing, uses files already on disk and downloads missing ones through QueryImgTask, queueing
 * the rest. Download threads report back only through MyHandler, which handles the dialog and the
 * download queue on the main thread.
 */
package com.alleRix.ferrari;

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
	private ProgressDialog dialog;
	private MyAdapter mAdapter;
	/**
	 * Favorites folder under the storage root chosen by initData; being static, it is shared by
	 * every instance of this activity.
	 */
	private static String mPath;
	/**
	 * Set when a download starts; the watcher threads in QueryImgTask stop polling as soon as it
	 * is cleared, and showAlbums clears it at the start of each pass.
	 */
	private boolean bIndownload = false;
	private List<Album> mNewDataAlbum = new ArrayList<Album>();	
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Album> mDataAlbum = new ArrayList<Album>();
	/**
	 * Albums waiting for a download slot; the NOTIFY_DATA case takes the head each time a download
	 * finishes.
	 */
	private final List<Album> mDataAlbumProc = new ArrayList<Album>();
	/**
	 * After showAlbums this holds two entries, the base location and the current category URL,
	 * from which getRelativePath derives the subfolder.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	private String mRootDir;
	private String strRelativePath = "";
	private String strWebImgRootURL = "";
	/**
	 * False until the first onResume; see onResume.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	private Boolean bLocal = false;
	
	private final MyHandler myHandler = new MyHandler();
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	String currentClassName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    fullScreen();
	    setContentView(R.layout.my_collection);

	    initData();
	    initView();
	    
	    Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null for an intent without extras, so callers must always pass url and
		// bookmark.
		strWebImgRootURL = bundle.getString("url");
		strBookMark = bundle.getString("bookmark");
		
		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		// Removing the fixed host prefix leaves the category part of the URL, which keys this
		// album in the shared collection and is sent to the viewer on click.
		String className = strWebImgRootURL.replaceAll("http://www.wallpaper-host.example/wp_hdResource/", "");
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		currentClassName = className;
		for(int i=0; i<mNewDataAlbum.size(); i++) {
			Album album = mNewDataAlbum.get(i);
			String url = strWebImgRootURL+className+album.name;
			ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// Each record gets the MD5 of its full URL as its identity.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
		}
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		// savePaths[j] and downPaths[j] describe the same image in imageList order, which is also
		// the grid position sent on click, so the two arrays must stay aligned.
		String[] savePaths = new String[aiObj.imageList.size()];
		String[] downPaths = new String[aiObj.imageList.size()];
		for(int j=0; j<aiObj.imageList.size(); j++) {
			ImageObject imObj = aiObj.imageList.get(j);
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
		}
	   mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
	   mGridView.setAdapter(mImageAdapter);
	}

	/**
	 * Loads the listing for strURL and fills the grid from disk or by download. Local mode is
	 * chosen when the root URL contains this device's favorites folder; then no download is
	 * attempted and only files already present count.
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
		    String cmpString = mRootDir+"/favorite/";
		    if (strWebImgRootURL.indexOf(cmpString)>-1) {
		    	bLocal = true;
		    	mDataURLList.add(mRootDir+"/favorite/");
		    }  else {
		    	mDataURLList.add("http://www.wallpaper-host.example/wp_hdResource/");
		    }
			mDataURLList.add(strWebImgRootURL);
			mAdapter.notifyDataSetChanged();
			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
			
			// An empty listing ends the screen, since the OK button of showInfoNoWifi finishes the
			// activity.
			if (mDataAlbum.size() == 0)
			{
				String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
				String msgString = getResources().getString(R.string.txt_no_wifi_data);
				showInfoNoWifi(msgTitle, msgString);
				return;
			}
			Boolean bConn = MainActivity.isNetworkAvailable(this);
			
			myHandler.showMyDialog();
			
			// Relies on mDataURLList being filled above; base plus category URL yields the
			// subfolder appended to every local path.
			strRelativePath = getRelativePath(mDataURLList);
			
			int iTask = 0;
			// Only the first 51 entries are handled per pass; a listing of 20 gives iMax 20, one
			// of 80 gives 51.
			int iMax = 51;
			int iDataCount = 0;
			if (mDataAlbum.size()<iMax) {
				iMax = mDataAlbum.size();
			}
			for (int iIndex=0; iIndex<iMax; iIndex++)
			{
				Album album = mDataAlbum.get(iIndex);
				if (album != null)
				{
					Object[] arrObjects = getObjectList(album);
					String strLocalImgPath = (String) arrObjects[1];
					// arrObjects[1] is the local path, so a file already on disk is shown without
					// a download.
					if (FileUtil.fileExist(strLocalImgPath))
					{
						iDataCount++;
						if (bLocal) {
							addAdapterDataLocal(strLocalImgPath);
						} else {
							addAdapterData(album.name);
						}
					}
					else
					{
						if ((!bLocal)&&(bConn))
						{
							iDataCount++;
							// at most three downloads start at once, the rest are queued
							if (iTask<=2)
							{
								try
								{
									// Spaces the first three task starts 300 ms apart; the sleep
									// blocks whichever thread runs showAlbums.
									Thread.currentThread().sleep(300); 
								}
								catch (InterruptedException e)
								{
									e.printStackTrace();
								}
								bIndownload = true;
								QueryImgTask qit = new QueryImgTask();
								qit.execute(arrObjects);
								iTask++;
							}
							else
							{
								mDataAlbumProc.add(album);
							}
						}
					}
				}
			}
			// Both dialog calls only post messages, so show and dismiss are handled in that order
			// on the handler's thread, after the loop has started or queued its downloads.
			myHandler.dismissMyDialog();
			// iDataCount counts files found on disk plus downloads started or queued; zero means
			// nothing could be shown.
			if (iDataCount == 0) {
				String msgString = getResources().getString(R.string.txt_no_wifi_data);
				Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
				toast.show();
			}
		}
		catch(Exception e) {
			
		}
	}
	
	/**
	 * Packs the arguments QueryImgTask expects: [0] download URL, [1] local file path, [2]
	 * download thread count as a string, [3] album name reported on completion. In local mode only
	 * the path is set and the other slots are empty strings, which doInBackground could not parse,
	 * so local entries are never passed to a task.
	 */
	private Object[] getObjectList(Album album)
	{
		Object[] arrObjects = new Object[4];
		
		if (bLocal) {
			arrObjects[0] = "";
			arrObjects[1] = mRootDir + "/favorite" + strRelativePath + album.name;
			arrObjects[2] = "";
			arrObjects[3] = "";
		} else {
			arrObjects[0] = strWebImgRootURL + album.name;
			// Example: mPath "/sdcard<parent>/favorite/", relative path "cars/" and name "a.jpg"
			// give "/sdcard<parent>/favorite/cars/a.jpg".
			arrObjects[1] = mPath + strRelativePath + album.name;
			arrObjects[2] = String.valueOf(1);
			arrObjects[3] = album.name;
		}

		return arrObjects;
	}
	
	/**
	 * Cuts the first entry's length off the front of the last entry, so the first must be a prefix
	 * of the last; base "/a/root/" and last "/a/root/cars/" give "cars/". With fewer than two
	 * entries the result is empty.
	 */
	private String getRelativePath(List<String> mURLList)
	{
		String strRelativePath = "";
		if (mURLList.size() > 1)
		{
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size()-1);
			strRelativePath = strLast.substring(strFirst.length());
		}
		
		return strRelativePath;
	}
	
	
	/**
	 * Picks the storage root, external storage when mounted and otherwise a folder under /data,
	 * with favorites as its subfolder; it must run before any path is built, as onCreate ensures.
	 */
	private void initData()
    {
        dialog = new ProgressDialog(this);
        String sDcardVal = Environment.getExternalStorageState();
        if(sDcardVal.equals(Environment.MEDIA_MOUNTED)) {
        	mPath = "/sdcard"+Constant.WPPARENT+"/favorite/";
        	mRootDir = "/sdcard"+Constant.WPPARENT;
        }else {
        	mPath = "/data"+Constant.WPPARENT+"/favorite/";
        	mRootDir = "/data"+Constant.WPPARENT;
        }
    }
	
	private void initView() {
		mGridView = (GridView)findViewById(R.id.grid);
		
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
       	 @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       		 Intent intent = new Intent();
		    	Bundle bundle = new Bundle();
		    	bundle.putString("className", currentClassName);
		    	bundle.putInt("index", position);
		    	intent.putExtras(bundle);
		    	intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
		    	MyCollectionActivity.this.startActivity(intent);
         }
       });
	}
	
	/**
	 * Linear search of the current listing; returns the first album with that name, or null when
	 * none matches.
	 */
	public Album getAlbum(String strAlbumName)
	{
		Album album = null;
		for(int i = 0; i < mDataAlbum.size(); i++)
		{
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if (strAlbumNameTmp.equals(strAlbumName)) 
			{
				album =mDataAlbum.get(i);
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
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// RESULT_OK for request 0 is passed up with an empty intent and closes this screen as
		// well, so a stack of screens started for result closes in one step.
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				Intent intentA = new Intent();
				setResult(RESULT_OK, intentA);
				finish();
				break;
			default:
				break;
			}
			break;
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
	 * First match by name, or an empty string rather than null when none matches.
	 */
	private String GetImagePathByName(String strImgName)
	{	
		for(int i = 0; i < mDataAlbum.size(); i++)
		{
			Album album = mDataAlbum.get(i);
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
	
	/**
	 * Raw AsyncTask whose params are the four-slot array from getObjectList. doInBackground only
	 * starts the download and a watcher thread, then returns at once; completion is reported by
	 * the watcher through MyHandler, not through the task's result.
	 */
	class QueryImgTask extends AsyncTask
	{
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Object doInBackground(Object[] arrParams)
		{	
			String strBookFilenameURL = (String) arrParams[0];	
			final String bookFile = (String) arrParams[1];	
			// Partial data goes to a shared Tmp folder under the storage root.
			String bookFolderTMP = mRootDir + "/Tmp/";
			int startThread = Integer.parseInt((String) arrParams[2]);  
			
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);
			
			final String strAlbumImage = (String) arrParams[3];
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, strBookFilenameURL, bookFile, bookFolderTMP);
			
			multiDownload.start();
			
			// polls the download progress and reports it to the handler
			Thread tdDownload = new Thread(new Runnable() 
			{  			
				public void run() 
				{
					final long startime = new Date().getTime();
					long last = 0;
					// Ends when the download reaches 100 percent or bIndownload is cleared; each
					// round sleeps 200 ms and posts the percent as message 2.
					while ((multiDownload.getPercntInt()<100))
					{
						if (!bIndownload)
						{
							break;
						}
						else
						{
							try 
							{  
								Thread.sleep(200);  
								long currentTime = new Date().getTime();
								long currData = multiDownload.getFileDownloadTotal();
								if (currData != last)
								{
									last = currData;
								}
								
								Message m = new Message();
								m.obj = multiDownload.getPercntInt() + "";
								m.what = 2;
								myHandler.sendMessage(m);
							}  
							catch (InterruptedException e) 
							{	
								// An interrupted sleep posts what -1 and the loop goes on.
								Message mE = new Message();
								mE.what = -1;
								myHandler.sendMessage(mE);  
							} 
						}
					}
					
					Message m = new Message();
					// Only a finished download while still active posts NOTIFY_DATA (1) with the
					// album name, which starts the next queued album; otherwise 7 just dismisses
					// the dialog and the queue does not advance.
					if ((multiDownload.getPercntInt() == 100)&&(bIndownload))
					{	
						m.obj = strAlbumImage;
						m.what = 1;
					}
					else
					{
						m.what= 7;
					}
					myHandler.sendMessage(m);
				}  
			});
			
		    tdDownload.start();
			
			return true;
		}
		
		protected void onProgressUpdate(int iPercent)
		{
			Message m = new Message();
			m.what = 6;
			m.obj = iPercent + "%";
			myHandler.sendMessageDelayed(m, 0);
		}
		
		protected void onPostExecute(String strtxt) 
		{
			myHandler.sendEmptyMessage(1);
		}	
	}
	
	/**
	 * Adds the bookmark passed in the intent to favorite/bookmark.xml under the storage root and
	 * returns what BookMarkUtil.add reports.
	 */
	public boolean setBookMark() {
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir+"/favorite/bookmark.xml", "bookmark");
		return bUtil.add(strBookMark);
	}
	
	
	/**
	 * Grid adapter whose count and items come from the activity's getSize and getElement.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter() {		
		}

		@Override
		public int getCount() {
			int iSize = MyCollectionActivity.this.getSize();          
          return iSize;
		}

		@Override
		public Object getItem(int iIndex) {
			Object obj = MyCollectionActivity.this.getElement(iIndex);	
			
			return obj;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Inflate only when no recycled view is offered; a recycled view already carries its
			// ViewHolder as tag, which spares the findViewById lookup.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item, null);

				holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.grid_img);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			
			Bitmap bitmap = (Bitmap)MyCollectionActivity.this.getElement(position);
			
			holder.iv_img_cat.setImageBitmap(bitmap);

			return convertView;
		}

	}

	public final class ViewHolder {		
		public ImageView iv_img_cat;
	}
	
	class AlbumInfo
	{
		Album mAlbum;
		Bitmap mThumbnail;
		int tag;
		
		public AlbumInfo()
		{
			tag = -1;
		}
	} 
	
	/**
	 * Modal alert whose OK button finishes the activity; showAlbums uses it when a listing comes
	 * back empty.
	 */
	public void showInfoNoWifi(String msgTitle, String msgString) {
        new AlertDialog.Builder(this)
        .setTitle(msgTitle)
        .setMessage(msgString)
        .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		})        
        .show();
	}
	
	/**
	 * The first resume, right after onCreate, only sets the flag; any later resume, such as
	 * returning from the image viewer opened on click, finishes this activity.
	 */
	@Override
	public void onResume() {
		if (bResume)
		{
			finish();
		}
		else 
		{
			bResume = true;
		}
		super.onResume();
	}
	
	/**
	 * Created with the activity on the main thread, so messages sent from download threads are
	 * handled there, the only place the dialog and mDataAlbumProc are changed by them.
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
		private static final int SHOW_MSG = 8;
		private static final String REMOTE_VERSION = "remote_version"; 
		private static final String INFO = "info";

		private void notifyDataSetChanged() 
		{ 
			Message localMessage = new Message(); 
			localMessage.what = NOTIFY_DATA; 
			sendMessage(localMessage); 
		}
		   @Override 
			public void handleMessage(Message msg) 
			{ 
		       switch (msg.what) { 
		           case SHOW_MSG:{
		        	   Bundle ii = msg.getData();
		        	   break;
		           }
		           // Each finished download dismisses the dialog and starts one queued album, so
		           // the number of running downloads never rises above the three started by
		           // showAlbums.
		           case NOTIFY_DATA:{
		        	   if (dialog!=null)
		        	   {
		        		   dialog.dismiss();
		        	   }
		        	   
		       			String strImgName = (String) msg.obj;
		       			addAdapterData(strImgName);
		        	   			
		        	   if (mDataAlbumProc.size()>0)
		        	   {
		        		   QueryImgTask qit = new QueryImgTask();

			       		   // The head is taken and then removed, so queued albums download in
			       		   // listing order and none starts twice.
			       		   Album album = mDataAlbumProc.get(0);
			       		   qit.execute(getObjectList(album));
			       		   mDataAlbumProc.remove(0);
		        	   }
		           }
		               break; 
		           case DISMISS_DIALOG:{
		        	   if (dialog!=null)
		        	   {
		        		   dialog.dismiss();
		        	   }
		           };break;
		           case SHOW_DIALOG:{
		        	   if (dialog!=null)
		       		   {
		        		   dialog.setMessage("Loading...");
		        		   dialog.show();
		       		   }
		           };break;
		       } 
		       super.handleMessage(msg); 
		   } 
		   
		   /**
		    * Both helpers post instead of touching the dialog, so they may be called from any
		    * thread.
		    */
		   private void showMyDialog() {
		      	sendEmptyMessage(SHOW_DIALOG);
		   }
		   
		   private void dismissMyDialog() {
		      	sendEmptyMessage(DISMISS_DIALOG);
		   }
	} 


}
