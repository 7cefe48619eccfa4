/*
 * Shows one wallpaper category as a thumbnail grid. onCreate takes the category URL and bookmark
 * from the launching intent and asks Protocals for that category's entries. It records them as one
 * album in the shared AlbumCollection, saves the collection, and hands each image's save path and
 * download URL to an ImageAdapter on the grid; tapping a cell opens NewImgHomeActivity at that
 * class name and position. showAlbums is a second loading path: it checks local files, starts at
 * most three background downloads and queues the rest, while MyHandler drives the progress dialog
 * and pulls the next queued album after each finished download.
 */
package com.sytelor.yeexm;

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

import com.sytelor.util.AlbumCollection;
import com.sytelor.util.BookMarkUtil;
import com.sytelor.util.Constant;
import com.sytelor.util.FileUtil;
import com.sytelor.util.ImageAdapter;
import com.sytelor.util.MD5Util;
import com.sytelor.util.MultiDownloadNew;
import com.sytelor.util.Protocals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyCollectionActivity extends BaseImgActivity {
	/**
	 * Favorites folder path with a trailing slash, set by initData; being static, it is shared by
	 * every instance of this activity and overwritten by each onCreate.
	 */
	private static String mPath;
	private MyAdapter mAdapter;
	private ImageAdapter mImageAdapter;
	private GridView mGridView;
	private ProgressDialog dialog;
	private String mRootDir;

	/**
	 * Reset at the start of showAlbums and set true when a download starts; each watcher loop in
	 * QueryImgTask stops as soon as it reads false, and then posts DISMISS_DIALOG instead of
	 * NOTIFY_DATA.
	 */
	private boolean bIndownload=false;

	private List<Protocals.Album> mNewDataAlbum=new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	/**
	 * Albums waiting for download once three tasks have been started; MyHandler takes them one at
	 * a time from the front on each NOTIFY_DATA.
	 */
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Path chain read by getRelativePath: the first entry is the root (local favorites folder or
	 * the remote resource root) and the last is the current category URL.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	String currentClassName;
	private String strRelativePath="";
	private String strWebImgRootURL="";
	/**
	 * Flips to true on the first onResume; any later resume finishes the activity.
	 */
	private Boolean bResume=false;
	private String strBookMark="";
	private Boolean bLocal=false;
	private final MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fullScreen();
		setContentView(com.alleRix.BMW.R.layout.my_collection);
		initData();
		initView();

		Intent intent = getIntent();
		// The launching intent must carry extras with a "url" string; without a bundle the next
		// line throws, and without "url" the replaceAll call below throws.
		Bundle Bundle=intent.getExtras();
		this.strWebImgRootURL=Bundle.getString("url");
		this.strBookMark=Bundle.getString("bookmark");
		// show categories here from web.
		mNewDataAlbum=Protocals.getInstance().getCategories(this.strWebImgRootURL, false);

		// The class name is the URL with the fixed resource-root prefix removed; e.g. that prefix
		// plus "cars/" yields "cars/". It names the album in AlbumCollection and is sent to
		// NewImgHomeActivity on tap.
		String className = this.strWebImgRootURL.replaceAll("http://www.wallpaper-resources.example/wp_hdResource/", "");

		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		aiObj.className = className;
		this.currentClassName = className;
		
		for( int i=0; i<mNewDataAlbum.size(); i++ )
		{
			Protocals.Album album= mNewDataAlbum.get(i);
			// The hashed string is strWebImgRootURL, then className, then the entry name, in that
			// order; for url P+"cars/" and entry "a.jpg" it is P+"cars/cars/a.jpg".
			String  addString=new StringBuilder(strWebImgRootURL).append(className).append(album.name).toString();
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			imageObj.imageMd5 = MD5Util.getStringMd5(addString);
			
			aiObj.imageList.add(imageObj);
		}
		
		// Registers the album in the shared collection and writes the collection out before the
		// grid is built.
		albumColl.addAlbumImageObject(aiObj);
		AlbumCollection.SaveShareAlbumCollection();
		
		// savePaths and downPaths are parallel: index j in both is the same image, matching grid
		// position j that the click handler sends as "index".
		String savePaths[] = new String[aiObj.imageList.size()];
	    String downPaths[] = new String[aiObj.imageList.size()];
	    for( int j=0; j<aiObj.imageList.size(); j++ )
	    {
	    	AlbumCollection.ImageObject imObj = aiObj.imageList.get(j);
	    	savePaths[j] = imObj.getSavePath();
	    	downPaths[j] = imObj.getUrl();
	    }
		mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);
	}

	/**
	 * Rebuilds download state for strURL. It resets the lists and the download flag, then picks
	 * local or remote mode by whether the category URL contains the favorites folder path, and
	 * fetches the entries. For the first 51 at most, it either counts an existing local file or,
	 * in remote mode while online, starts a download. It shows a no-data toast when nothing was
	 * counted, and an alert that closes the screen when the list is empty.
	 */
	private void showAlbums(final String strURL) {
		try{			
			mDataAlbum.clear();
			mDataAlbumName.clear();
			mDataAlbumProc.clear();
			this.bIndownload=false;
			this.mDataURLList.clear();
		
			String cmpString=new StringBuilder(this.mRootDir).append("/favorite").append("/").toString();
			// Local mode applies when the category URL contains "<root>/favorite/"; the root
			// pushed first decides what getRelativePath strips from the URL.
			if ( strWebImgRootURL.indexOf(cmpString) > - 1 )
			{
				this.bLocal=true;
				this.mDataURLList.add(new StringBuilder(this.mRootDir).append("/favorite").append("/").toString());				
			}
			else
			{
				this.mDataURLList.add("http://www.wallpaper-resources.example/wp_hdResource/");
			}
			this.mDataURLList.add(strWebImgRootURL);
			
			mAdapter.notifyDataSetChanged();
			
			mDataAlbum=Protocals.getInstance().getCategories(strURL,false);

			if (mDataAlbum.size() != 0)
			{				
		        Boolean bConn=MainActivity.isNetworkAvailable(this);							
		        int iDataCount=0;
		        myHandler.showMyDialog();
				this.strRelativePath=getRelativePath(this.mDataURLList);				
				// Only the first 51 entries are examined; e.g. 80 entries give iMax 51, and 20
				// entries give iMax 20.
				final int iMaximun=51;
				int iTask=0;
				int iMax=iMaximun;
				if ( mDataAlbum.size() < iMaximun ) iMax=mDataAlbum.size();
				for( int iIndex=0;iIndex < iMax; iIndex++ )
				{
					Protocals.Album album=null;
					album=mDataAlbum.get(iIndex);
					if ( album != null )
					{
						Object[]  arrObjects=getObjectList(album);
						// Index 1 of getObjectList's array is the local file path in both modes.
						String strLocalImgPath=(String) arrObjects[1];
						if ( FileUtil.fileExist(strLocalImgPath))
						{
							iDataCount++;
							if ( this.bLocal )
							{
								this.addAdapterDataLocal(strLocalImgPath);								
							}
							else
							{
								String strAlbumImage=album.name;
								addAdapterData(strAlbumImage);
							}
						}
						else
						{
							// A missing file in local mode is neither counted nor downloaded; in
							// remote mode it counts only when the network is up.
							if ( this.bLocal==false )
							{
								if ( bConn )
								{
									iDataCount++;
									// iTask <= 2 lets three tasks start (iTask 0, 1, 2); the
									// fourth and later missing files go to mDataAlbumProc.
									if ( iTask<=2 )
									{
										try {
											Thread.currentThread();
											// Each task start is preceded by a 300 ms sleep on the
											// caller's thread, so three starts add about 0.9 s.
											Thread.sleep(300);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										this.bIndownload = true;
										QueryImgTask qit=new QueryImgTask();
										qit.execute(arrObjects);
										iTask++;
									}
									else
									{
										this.mDataAlbumProc.add(album);
									}
								}
							}
						}
					}
				}

				// Show and dismiss are posted to MyHandler rather than run directly, so they take
				// effect in posting order on the handler's thread.
				myHandler.dismissMyDialog();
				// iDataCount counts existing files plus missing remote files while online, so 0
				// means nothing can be shown.
				if ( iDataCount == 0 )
				{
					String msgString = getResources().getString(com.alleRix.BMW.R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else
			{
				String msgTitle = getResources().getString(com.alleRix.BMW.R.string.txt_wifi_none_title);
				String msgString = getResources().getString(com.alleRix.BMW.R.string.txt_no_wifi_data);
				// Reached when the category has no entries; the alert's OK button finishes the
				// activity.
				showInfoNoWifi(msgTitle,msgString);
			}

		}
		catch (final Exception e) {
		}

	}
	/**
	 * Packs the four values QueryImgTask.doInBackground reads: [0] source URL, [1] local
	 * destination path, [2] thread count as a string, [3] entry name. In local mode only [1] is
	 * filled ([mRootDir]/favorite + relative path + name), since showAlbums starts no download in
	 * local mode. Remote example: url U, relative path R and name a.jpg give [U+"a.jpg",
	 * mPath+R+"a.jpg", "1", "a.jpg"].
	 */
	private Object[] getObjectList(final Protocals.Album album)
	{
		Object[] arrObject=new Object[4];
		if ( this.bLocal )
		{
			arrObject[0]="";
			arrObject[1]=new StringBuilder(mRootDir).append("/favorite").append(this.strRelativePath).append(album.name).toString();
			arrObject[2]="";
			arrObject[3]="";
		}
		else
		{
			arrObject[0]=new StringBuilder(this.strWebImgRootURL).append(album.name).toString();
			arrObject[1]=new StringBuilder(mPath).append(this.strRelativePath).append(album.name).toString();
			// doInBackground parses this with Integer.parseInt, so it must stay a numeric string;
			// here it requests one download thread.
			arrObject[2]=String.valueOf(1);
			arrObject[3]=album.name;
		}
		return arrObject;
	}
	/**
	 * Returns the last entry with the first entry's length cut from its front. E.g.
	 * ["/r/favorite/", "/r/favorite/cats/"] gives "cats/", and fewer than two entries give "". A
	 * last entry shorter than the first throws StringIndexOutOfBoundsException.
	 */
	private String getRelativePath(final List<String> mURLList)
	{
		if (mURLList.size() <= 1)
			return "";
		final String strFirst=mURLList.get(0);
		final String strLast=mURLList.get(mURLList.size()-1);
		return strLast.substring(strFirst.length());
	}
	/**
	 * Uses /sdcard when external storage is mounted, else /data, under Constant.WPPARENT. mPath
	 * ends in /favorite/, but mRootDir has no trailing slash, so callers append "/favorite" or
	 * "/Tmp" themselves. It also creates the progress dialog MyHandler shows, so it must run
	 * before any handler message.
	 */
	private void initData() {
		dialog = new ProgressDialog(this);
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;

		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}

	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.category_list);
		// Sends the current class name and tapped position; the position indexes the same
		// imageList order used for the adapter arrays in onCreate.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView parent, final View view,
				final int position, final long id) {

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
	 * Linear search of mDataAlbum by exact name: the first match wins, and the result is null when
	 * none matches. Stored names must be non-null, since equals is called on them.
	 */
	public Protocals.Album getAlbum(final String strAlbumName)
	{
		Protocals.Album album;
		for( int i=0;i<mDataAlbum.size();i++ )
		{
			String strAlbumNameTmp=mDataAlbum.get(i).name;
			if ( strAlbumNameTmp.equals(strAlbumName))
			{
				album=mDataAlbum.get(i);
				return album;
			}
		}
		album=null;
		return album;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	class AlbumInfo {
		Protocals.Album mAlbum;
		Bitmap mThumbnail;
		int tag = -1;
	};
	/**
	 * Caches a cell's ImageView so getView skips findViewById when a view is reused.
	 */
	public final class ViewHolder {
		public ImageView iv_img_cat;
	}

	/**
	 * doInBackground only starts the download and a watcher thread and returns at once; the
	 * watcher, not this task's callbacks, reports progress and completion to MyHandler.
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

		protected void onPostExecute(final String result) {
			myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
		}

		protected void onProgressUpdate(final int iPercent)
		{
			Message progressMessage = new Message();
			progressMessage.what = MyHandler.SHOW_DIALOG;
			progressMessage.obj = String.valueOf(iPercent) + "%";
			myHandler.sendMessageDelayed(progressMessage, 0);
		}
		@Override
		protected Object doInBackground(final Object[] arrParams) {
			// Folder for partial data: mRootDir + "/Tmp/".
			final String bookFolderTMP=new StringBuilder(MyCollectionActivity.this.mRootDir).append("/Tmp").append("/").toString();
			int startThread=Integer.parseInt((String) arrParams[2]);
			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);
			final String strAlbumImage=(String) arrParams[3];
	        // Arguments are thread count, source URL, destination path and temp folder, in
	        // getObjectList's array order.
	        final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread,(String) arrParams[0], (String) arrParams[1],bookFolderTMP);
	        multiDownload.start();			     
			// Polls every 200 ms until the download reports 100 percent or bIndownload is cleared,
			// posting the percent each round; an interrupt posts what = -1. On exit it posts
			// NOTIFY_DATA with the entry name after full completion, which starts the next queued
			// album, and otherwise DISMISS_DIALOG.
			Thread tdDownload = new Thread(new Runnable() {
				public void run() {
					long lastdata = 0;
					long currData = 0;
					long datachange = 0;
					long startTime=new Date().getTime();
					while (multiDownload.getPercntInt() < 100 && bIndownload ) {
						try {
								Thread.sleep(200);

								long mid = new Date().getTime();
								currData = multiDownload.getFileDownloadTotal();
								datachange = currData - lastdata;
								if (datachange != 0) {
									lastdata = currData;
								}
							Message message = new Message();
							message.obj = new StringBuilder().append(multiDownload.getPercntInt()).toString();
							message.what = MyHandler.SHOW_PROGRESSBAR;
							myHandler.sendMessage(message);
							} catch (InterruptedException e) {
									Message interruptMessage=new Message();
								interruptMessage.what = -1;
								myHandler.sendMessage(interruptMessage);
							}
						}
						Message resultMessage = new Message();
					if (multiDownload.getPercntInt() == 100 && bIndownload) {
						resultMessage.obj=strAlbumImage;
						resultMessage.what = MyHandler.NOTIFY_DATA;					
					} else {
						resultMessage.what = MyHandler.DISMISS_DIALOG;
					}
						myHandler.sendMessage(resultMessage);

				}
			});
			tdDownload.start();
			// Returns as soon as the watcher starts, so the AsyncTask ends long before the
			// download does.
			return true;
		}
	}
	private int getSize()
	{
		return 0;
	}

	private Bitmap getElement(final int iIndex)
	{
		return null;
	}	
	/**
	 * Grid adapter backed by getSize and getElement, reusing cells through ViewHolder.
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
		// Inflates a new cell only when there is no recycled view; otherwise it reuses the holder
		// stored in the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(com.alleRix.BMW.R.layout.my_collection_item,null);
			holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.cat_progressbar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bitmap bitmap = getElement(position);
		holder.iv_img_cat.setImageBitmap(bitmap);

		return convertView;
		}

	}
	/**
	 * Returns the image field of the first entry whose name matches, or "" when none does; unlike
	 * getAlbum, it never returns null.
	 */
	private String GetImagePathByName(final String strImgName)
	{
		for( int i=0;i<mDataAlbum.size();i++)
		{
			Protocals.Album album=mDataAlbum.get(i);
			if ( album.name.equals(strImgName))
			{
				return album.image;
			}
		}
		return "";
	}
	private void addAdapterData(final String strImgName)
	{
		
	}
	private void addAdapterDataLocal(final String strImgPath)
	{
		
	}
	/**
	 * Built with the activity, so it handles messages on the activity's thread; background watcher
	 * threads post here instead of touching views.
	 */
	class MyHandler extends Handler {

		private static final int NOTIFY_DATA = 0x1;
		private static final int SHOW_PROGRESSBAR = 0x2;
		private static final int DISMISS_PROGRESSBAR = 0x3;
		private static final int SHOW_DOWNLOAD_PERCENT = 0x4;
		private static final int SET_PAGEINFO = 0x5;
		private static final int SHOW_DIALOG = 0x6;
		private static final int DISMISS_DIALOG = 0x7;
		private static final int SHOW_MSG = 0x8;
		private static final String REMOTE_VERSION = "remote_version";
		private static final String INFO="info";


		private void notifyDataSetChanged() {
			final Message localMessage = new Message();
			localMessage.what = MyHandler.NOTIFY_DATA;
			sendMessage(localMessage);
		}
		private void dismissMyDialog()
		{
			sendEmptyMessage(MyHandler.DISMISS_DIALOG);
		}
		private void showMyDialog()
		{
			sendEmptyMessage(MyHandler.SHOW_DIALOG);
		}
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MyHandler.SHOW_MSG:
			{				
				Bundle ret = msg.getData();			
			}
			break;
			case MyHandler.SHOW_DIALOG:
				if (dialog != null) {
					dialog.setMessage("Loading...");
					dialog.show();
				}
				break;
			case MyHandler.DISMISS_DIALOG:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case MyHandler.NOTIFY_DATA:
				// notify datachanage
				if (dialog != null) {
					dialog.dismiss();
				}
				// msg.obj is the entry name from the watcher; notifyDataSetChanged and
				// onPostExecute send NOTIFY_DATA with no obj, which gives null here.
				String strImgName=(String)msg.obj;
				addAdapterData(strImgName);

				// query other files.				
				if ( mDataAlbumProc.size() > 0 )
				{
					QueryImgTask qit=new QueryImgTask();
					Protocals.Album album=mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					// Removing index 0 after starting its task keeps the queue first-in,
					// first-out.
					mDataAlbumProc.remove(0);
				}
				// end querying.				
				break;
			}
				super.handleMessage(msg);			
		}

	}
	/**
	 * Adds the bookmark string from the launching intent to <root>/favorite/bookmark.xml under the
	 * "bookmark" key and returns BookMarkUtil's result.
	 */
	public boolean setBookMark()
	{
		BookMarkUtil bUtil=new BookMarkUtil(new StringBuilder(mRootDir).append("/favorite").append("/").append("bookmark.xml").toString(),"bookmark");
		return bUtil.add(this.strBookMark);		
	}
	/**
	 * The dialog's only button finishes the activity.
	 */
	public void showInfoNoWifi(final String msgTitle,final String msgString) {
		new AlertDialog.Builder(this).setTitle(msgTitle).setMessage(msgString)
				.setPositiveButton(getResources().getString(com.alleRix.BMW.R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								finish();
							}
				}).show();
	}
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// For request code 0, a result of -1 (RESULT_OK) is passed up with an empty intent and
		// this screen closes too; other results are ignored.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case -1:
				final Intent intentA = new Intent();		
				setResult(-1, intentA);
				finish();
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	public void onResume()
	{
		// The first onResume comes right after onCreate; any later one, such as returning from
		// another screen, closes this screen.
		if ( this.bResume )
		{
			finish();
		}
		else
		{
			this.bResume=true;
		}
		super.onResume();
	}	
}
