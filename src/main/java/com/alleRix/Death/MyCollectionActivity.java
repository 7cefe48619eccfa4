/*
 * Builds a thumbnail grid for one category of images. onCreate fetches the category's entries
 * through Protocals, records each as an ImageObject under a class name in the shared
 * AlbumCollection, saves that collection and gives the resulting save paths and download URLs to
 * an ImageAdapter; tapping a cell opens NewImgHomeActivity with the class name and position. A
 * separate path, showAlbums, lists albums, starts downloads directly for the first three missing
 * images and queues the rest in mDataAlbumProc. MyHandler receives progress and completion
 * messages from the polling threads and starts the next queued download each time one completes.
 */
package com.alleRix.Death;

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
	 * Class name derived in onCreate from the root URL; it is passed to NewImgHomeActivity
	 * together with the tapped position.
	 */
	String currentClassName;
	
	    private GridView mGridView;
		private ImageAdapter mImageAdapter;
		private MyAdapter mAdapter;
		/**
		 * Local folder under which remote images are saved; set by initData and shared by every
		 * instance because it is static.
		 */
		private static String mPath;
		private ProgressDialog dialog;
		private String mRootDir;
		/**
		 * Read by the polling threads: clearing it ends their loops, and they then send
		 * DISMISS_DIALOG instead of NOTIFY_DATA.
		 */
		private boolean bIndownload = false;
		private List<Album> mNewDataAlbum = new ArrayList<Album>();
		private final List<String> mDataAlbumName = new ArrayList<String>();
		private List<Album> mDataAlbum = new ArrayList<Album>();
		/**
		 * Queue of albums whose download was deferred because three tasks were already started;
		 * MyHandler removes and starts one entry per NOTIFY_DATA message.
		 */
		private final List<Album> mDataAlbumProc = new ArrayList<Album>();
		/**
		 * Holds the base prefix followed by the current root URL; getRelativePath strips the first
		 * entry's length from the last.
		 */
		private final List<String> mDataURLList = new ArrayList<String>();
		private String strRelativePath = "";
		private String strWebImgRootURL = "";
		/**
		 * Becomes true after the first onResume; any later resume finishes the activity.
		 */
		private Boolean bResume = false;
		private String strBookMark ="";
		private Boolean bLocal = false;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			fullScreen();
			setContentView(R.layout.my_collection);
			
			// initData must run first so mPath, mRootDir and the dialog exist, and initView must
			// run before the adapter is attached to mGridView.
			initData();
			initView();
			
			Intent intent = this.getIntent();
			final Bundle bundle = intent.getExtras();
			// The launching intent must carry extras with a url; with no extras, bundle is null
			// and getString throws.
			strWebImgRootURL = bundle.getString("url");
			final String local = bundle.getString("bookmark");
			strBookMark = local;
			
			mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
			
			// The class name is the URL with the fixed site prefix removed, so the prefix followed
			// by cars/ yields cars/; a URL without that prefix is kept whole.
			String className = strWebImgRootURL.replaceAll("http://www.hdresource.example/wp_hdResource/", "");
			AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
            AlbumImageObject aiObj = albumColl.new AlbumImageObject();
            aiObj.className = className;
            currentClassName = className;
            
			for (int i = 0; i < mNewDataAlbum.size(); i++) {
			    Album album = mNewDataAlbum.get(i);
				// The MD5 of this concatenation of root URL, class name and entry name is stored
				// as the image's key.
				String url = strWebImgRootURL + className + album.name;
				ImageObject imageObj = albumColl.new ImageObject();
				imageObj.imageName = album.name;
				imageObj.className = className;
				imageObj.imageMd5 = MD5Util.getStringMd5(url);
				
				aiObj.imageList.add(imageObj);
			}
			
			// The category is registered and saved before the adapter is built; getSavePath and
			// getUrl are then read from the same ImageObjects.
			albumColl.addAlbumImageObject(aiObj);
			AlbumCollection.SaveShareAlbumCollection();
			
			// Parallel arrays: index i of savePaths and downPaths describes the same entry and the
			// same grid position, which the click handler passes on as index.
			String[] savePaths = new String[aiObj.imageList.size()];
			String[] downPaths = new String[aiObj.imageList.size()];
			for (int i = 0; i<aiObj.imageList.size(); i++)
			{
				ImageObject imObj = aiObj.imageList.get(i);
				savePaths[i] = imObj.getSavePath();
				downPaths[i] = imObj.getUrl();
			}
			mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
			mGridView.setAdapter(mImageAdapter);
		}
		
		/**
		 * Resets state, chooses local or remote mode by whether the root URL contains the favorite
		 * folder, fetches the album list for strURL and handles at most the first 51 entries. An
		 * exception thrown inside ends the method with no further handling.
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
				
				// In local mode the base prefix is the favorite folder; with mRootDir R and root
				// URL R/favorite/a/, the list is [R/favorite/, R/favorite/a/] and the relative
				// path becomes a/.
				String cmpString  = mRootDir + "/favorite/";
				if (strWebImgRootURL.indexOf(cmpString) > -1)
				{	
					bLocal = true;
					mDataURLList.add(mRootDir + "/favorite/");
				}
				else
				{
					mDataURLList.add("http://www.hdresource.example/wp_hdResource/");
				}
				mDataURLList.add(strWebImgRootURL);
				mAdapter.notifyDataSetChanged();
				
				mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
				// An empty list is treated as no data connection: an alert is shown whose OK
				// button finishes the activity.
				if (mDataAlbum.size() == 0)
				{
					String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
					String msgString = getResources().getString(R.string.txt_no_wifi_data);
					showInfoNoWifi(msgTitle, msgString);
				}
				else
				{
					Boolean bConn = MainActivity.isNetworkAvailable(this);
					myHandler.showMyDialog();
					strRelativePath = getRelativePath(mDataURLList); 
					int iTask = 0;
					// Caps the number of entries handled at 51; a shorter list is handled in full.
					int iMax = 51;
					int iDataCount = 0;
					if (mDataAlbum.size() < iMax)
					{
						iMax = mDataAlbum.size();
					}
					
					for (int iIndex = 0; iIndex < iMax; iIndex++)
					{
						Album album = mDataAlbum.get(iIndex);
						if (album!= null)
						{
							Object[] arrObjects = getObjectList(album);
							
							String strLocalImgPath = (String) arrObjects[1];
							// A file already on disk counts toward iDataCount without any
							// download.
							if (FileUtil.fileExist(strLocalImgPath))
							{
								iDataCount++;
								if (bLocal)
								{
									addAdapterDataLocal(strLocalImgPath);
								}
								else
								{
									addAdapterData(album.name);
								}
							}
							else
							{
								// In local mode or when offline, a missing file is skipped and not
								// counted.
								if (!bLocal && bConn)
								{
									iDataCount++;
									// iTask values 0, 1 and 2 start a task here, so three
									// downloads begin directly; later missing entries go to
									// mDataAlbumProc and start one by one as NOTIFY_DATA messages
									// arrive.
									if (iTask <= 2)
									{
										try
										{
											Thread.currentThread().sleep(300);
										}
										catch(InterruptedException e)
										{
											e.printStackTrace();
										}
										// Set before execute so the polling thread's loop
										// condition already holds when it first checks it.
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
					// Show and dismiss are posted as messages rather than called directly, so they
					// run in queue order on the handler's thread.
					myHandler.dismissMyDialog();
					// iDataCount counts files present plus downloads started or queued; zero means
					// nothing can be shown, so a toast reports no data.
					if (iDataCount == 0)
					{
						String msgString =  getResources().getString(R.string.txt_no_wifi_data);
						Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
			catch(Exception e)
			{
				
			}
		}
		
		// Download parameters: source url, local path, thread count, image name
		private Object[] getObjectList(Album album)
		{
			// Local mode leaves the URL, thread count and name empty. Remote mode asks for one
			// download thread and saves under mPath plus the relative path. doInBackground parses
			// slot 2 with Integer.parseInt, and showAlbums starts tasks only outside local mode.
			Object[] arrObjects = new Object[4];
			if (bLocal)
			{
				arrObjects[0]= "";
				arrObjects[1]= mRootDir + "/favorite" + strRelativePath + album.name;
				arrObjects[2] = "";
				arrObjects[3] = "";
			}
			else
			{
				arrObjects[0]= strWebImgRootURL + album.name;
				arrObjects[1]= mPath + strRelativePath + album.name;
				arrObjects[2] = String.valueOf(1);
				arrObjects[3] = album.name;
				
			}
			return arrObjects;
		}
		
		/**
		 * Returns the last entry from the first entry's length onward, so [p, p + x/] gives x/,
		 * and zero or one entry gives an empty string. A last entry shorter than the first throws
		 * StringIndexOutOfBoundsException.
		 */
		private String getRelativePath(List<String> mURLList)
		{
			String s;
			if (mURLList.size() <= 1)
			{
				s="";
			}
			else
			{
				String strFirst = mURLList.get(0);
				String strLast = mURLList.get(mURLList.size() -1);
				
				s = strLast.substring(strFirst.length());
			}
			return s;
			
		}
		
		private void initData() {
			dialog = new ProgressDialog(this);
			// mPath is always mRootDir plus /favorite/; the root prefix depends on whether
			// external storage is mounted.
			if (Environment.getExternalStorageState()
					.equals(Environment.MEDIA_MOUNTED)) {

				mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
				mRootDir = "/sdcard" + Constant.WPPARENT;
			} else {
				mPath = "/data" + Constant.WPPARENT + "/favorite/";
				mRootDir = "/data" + Constant.WPPARENT;
			}
		}
		
		private void initView() {
	    	mGridView = (GridView) findViewById(R.id.grid);
	    	mGridView.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView parent, View view,
	                    int position, long id) {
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
		 * Linear search by exact name in mDataAlbum; the first match is returned, and null when
		 * none matches.
		 */
		public Album getAlbum(String strAlbumName)
		{
			Album album;
			for (int i = 0; i < mDataAlbum.size(); i++) {
				String strAlbumNameTmp = mDataAlbum.get(i).name;
				if (strAlbumNameTmp.equals(strAlbumName))
				{
					album = mDataAlbum.get(i);
					return album;
				}
			}
			return null;
		}
		

		    @Override
		    public boolean onKeyDown(int keyCoder, KeyEvent event) {
		        return super.onKeyDown(keyCoder, event);
		    }
		    
		    @Override   
		    protected void onActivityResult(int requestCode,   
		        int resultCode,Intent intent){   
		    	// When a child started with request code 0 returns RESULT_OK, this activity
		    	// reports RESULT_OK to its own caller and closes.
		    	super.onActivityResult(requestCode, resultCode, intent);
		    	switch(requestCode){   
		    	case 0:   
		    		switch(resultCode){   
		    		case RESULT_OK:{   
		    			Intent intentA = new Intent();
	        			this.setResult(RESULT_OK, intentA);
	        			this.finish();
		    		}   
		    			
		    		}   
		    	           
		    	}  
		    }

		    private int getSize()
		    {
		    	return 0;
		    }
		    
		    private Bitmap getElement(int iIndex) {
				return null;
			}
		    
		    /**
		     * Returns the image field of the first album with that name, or an empty string when
		     * none matches.
		     */
		    private String GetImagePathByName(String strImgName)
		    {
		    	for (int i = 0; i < mDataAlbum.size(); i++) {
					Album album = mDataAlbum.get(i);
					if (album.name.equals(strImgName))
					{
						return album.image;
					}
				}
		    	return "";
		    }
		    
		    
		    private void addAdapterData(String strImgName){
			}
		    
		    private void addAdapterDataLocal(String strImgPath){
			}
		    
		    /**
		     * Starts a MultiDownloadNew for one array from getObjectList, then hands progress
		     * tracking to a separate polling thread and returns at once. The end of the task
		     * therefore does not mean the download has finished; that is signalled by the
		     * NOTIFY_DATA message the polling thread sends.
		     */
		    class QueryImgTask extends AsyncTask {
				
				private MultiDownloadNew multiDownload;
				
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
					final Message m = new Message();
					m.what = MyHandler.SHOW_DIALOG;
					m.obj = iPercent + "%";
					myHandler.sendMessageDelayed(m, 0);
				}
				
				@Override
				protected Object doInBackground(Object[] arrParams) {
					
					// Temporary folder under mRootDir, passed to the downloader alongside the
					// final path.
					String bookFolderTMP = mRootDir +"/Tmp/";
					// Slot 2 holds the thread count as a string; slot 3 holds the name reported
					// back in NOTIFY_DATA.
					int startThread = Integer.parseInt((String) arrParams[2]);
					System.out.println( (String) arrParams[0]);
					System.out.println( (String) arrParams[1]);
					System.out.println(bookFolderTMP);
					final String strAlbumImage= (String) arrParams[3];
					multiDownload = new MultiDownloadNew(startThread, (String) arrParams[0], (String) arrParams[1], bookFolderTMP);
					multiDownload.start();
					
					// Polls the download progress until it completes or downloading is stopped
					final Thread tdDownload = new Thread(new Runnable() {
						@Override
						public void run() {
							long starTime = (new Date()).getTime();
							long lastdata = 0;
							// Every 200 ms it posts SHOW_PROGRESSBAR with the current percent;
							// handleMessage has no case for that code, so it reaches default.
							while (multiDownload.getPercntInt() < 100 && bIndownload) {
								try 
								{
									Thread.currentThread().sleep(200);
									long endTime = (new Date()).getTime();
									long currData = multiDownload.getFileDownloadTotal();
									if(currData!=lastdata)
									{
										lastdata=currData;
									}
									Message m = new Message();
									m.obj = "" + multiDownload.getPercntInt();
									m.what =MyHandler.SHOW_PROGRESSBAR;
									myHandler.sendMessage(m);
								}
								catch (InterruptedException e) 
								{
									
									// An interrupt posts a message with what set to -1, which
									// handleMessage does not act on; the loop then continues.
									Message m = new Message();
									m.what = -1;
									myHandler.sendMessage(m);
								}
							}
							
							Message m = new Message();
							// Reaching 100 while bIndownload is still set reports the image name
							// through NOTIFY_DATA, which also starts the next queued download.
							// Otherwise only the dialog is dismissed and the queue does not
							// advance.
							if (multiDownload.getPercntInt() == 100 && bIndownload)
							{
								m.obj = strAlbumImage;
								m.what =MyHandler.NOTIFY_DATA;
							}
							else
							{
								m.what =MyHandler.DISMISS_DIALOG;
							}
							myHandler.sendMessage(m);
						}
					});

					tdDownload.start();
					return true;
				}
			}
		    
		    /**
		     * Adds the bookmark string from the launching intent to bookmark.xml in the favorite
		     * folder and returns the result of BookMarkUtil.add.
		     */
		    public boolean setBookMark()
		    {
		    	BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
		    	return bUtil.add(strBookMark);
		    	
		    }
		    
		    /**
		     * Caches the image view found in an inflated cell so that recycled cells skip
		     * findViewById.
		     */
		    public final class ViewHolder{
		        public ImageView iv_img_cat;
		    }

		    class AlbumInfo {
		    	Bitmap mThumbnail;
		    	int tag = -1;
		    	Album mAlbum;

		    	public AlbumInfo() {
		    	}
		    }
		    
		    /**
		     * The no-argument Handler constructor binds it to the looper of the thread
		     * constructing the activity, normally the main thread.
		     */
		    private final MyHandler myHandler = new MyHandler();
		    
		    public void showInfoNoWifi(String msgTitle, String msgString)
		    {
		    	new AlertDialog.Builder(this).setTitle(msgTitle).setMessage(msgString).setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
					 
		            public void onClick(DialogInterface dialog, int which)  {
		            	
		            	finish();
		            	return;
		            }
		        }).show();
		    	
		    	 
		    }
		    @Override
		    public void onResume()
		    {
		    	// The first resume, right after onCreate, only sets the flag; coming back to this
		    	// activity later finishes it.
		    	if (bResume)
		    		finish();
		    	else
		    		bResume = true;
		    	super.onResume();
		    }
		    
		    class MyAdapter extends BaseAdapter{
		    	public MyAdapter(){
		    	}

		    	@Override
		    	public int getCount() {
		    		return MyCollectionActivity.this.getSize();
		    	}

		    	@Override
		    	public Object getItem(int iIndex) {
		    		return MyCollectionActivity.this.getElement(iIndex);
		    	}

		    	@Override
		    	public long getItemId(int position) {
		    		return position;
		    	}

		    	@Override  
		    	public View getView(int position, View convertView, ViewGroup parent) {
		    		ViewHolder holder = null;
		    		// A new cell is inflated only when no recycled view is offered; a recycled
		    		// view reuses the holder stored in its tag.
		    		if (convertView == null) {
		    			holder = new ViewHolder();
		    			convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item, null);
		    			holder.iv_img_cat = (ImageView)convertView.findViewById(R.id.grid_img);
		    			convertView.setTag(holder);
		    		} else {
		    			holder = (ViewHolder)convertView.getTag();
		    		}
		    		Bitmap bitmap = MyCollectionActivity.this.getElement(position);
		    		holder.iv_img_cat.setImageBitmap(bitmap);
		    		return convertView;
		    	}
		    }
		    
		    class MyHandler extends Handler {
				/**
				 * Message codes used by QueryImgTask and its polling thread; handleMessage acts on
				 * NOTIFY_DATA, DISMISS_DIALOG, SHOW_DIALOG and SHOW_MSG, and passes other codes to
				 * default.
				 */
				private static final int SHOW_PROGRESSBAR = 2;
				private static final int DISMISS_PROGRESSBAR = 3;
				private static final int SHOW_DOWNLOAD_PERCENT = 4;
				private static final int SET_PAGEINFO = 5;
				private static final int SHOW_DIALOG = 6;
				private static final int DISMISS_DIALOG = 7;
				private static final int SHOW_MSG = 8;
				private static final String REMOTE_VERSION = "remote_version";
				private static final String INFO = "info";
				private static final int NOTIFY_DATA = 1;

				private void showMyDialog() {
					sendEmptyMessage(SHOW_DIALOG);
				}

				private void dismissMyDialog() {
					sendEmptyMessage(DISMISS_DIALOG);
				}

				private void notifyDataSetChanged() {
					Message msg = new Message();
					msg.what = NOTIFY_DATA;
					sendMessage(msg);
				}

				@Override
				public void handleMessage(android.os.Message message) {
					
					switch (message.what) {
					case NOTIFY_DATA: 
						if (dialog != null) {
							dialog.dismiss();
							
						}
						// obj is the image name from a polling thread; NOTIFY_DATA sent through
						// notifyDataSetChanged or sendEmptyMessage carries null.
						String strImgName = (String) message.obj;
						addAdapterData(strImgName);
						// Start the next queued download
						if (mDataAlbumProc.size() > 0)
						{
							QueryImgTask qit = new QueryImgTask();
							Album album = mDataAlbumProc.get(0);
							// The arguments are built before the entry is removed, and each
							// completion starts at most one queued download.
							qit.execute(getObjectList(album));
							mDataAlbumProc.remove(0);
						}
						break;

					case DISMISS_DIALOG:
						if (dialog != null) {
							dialog.dismiss();
						}
						break;

					case SHOW_DIALOG:
						if (dialog != null) {
							dialog.setMessage("Loading...");
							dialog.show();
						}
						break;
					case SHOW_MSG:
						Bundle b = message.getData();
						break;
					default:
						break;
					}

					super.handleMessage(message);
				}
			}

		}
