/*
 * Shows one remote image category as a grid. onCreate reads the "url" and "bookmark" extras and
 * asks Protocals for that url's albums. It records one ImageObject per album in the shared
 * AlbumCollection, saves the collection, and hands parallel save-path and download-path arrays to
 * an ImageAdapter on the grid. A tapped cell opens NewImgHomeActivity with the category name and
 * position. showAlbums is a second loading path: it starts at most three QueryImgTask downloads,
 * queues the rest in mDataAlbumProc, and MyHandler starts the next queued one each time a download
 * reports completion.
 */
package com.alleRix.NFLRace;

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

public class MyCollectionActivity extends BaseImgActivity
{
	// ------------------------------InnerClass------------------------------//
	public final class ViewHolder
	{
		public ImageView	iv_img_cat;
	}

	class AlbumInfo
	{
		int						tag	= -1;

		Protocals.Album			mAlbum;
		Bitmap					mThumbnail;

		public AlbumInfo()
		{
		}
	}

	/**
	 * Takes its count and items from getSize and getElement, so the grid shows whatever those two
	 * methods return.
	 */
	class MyAdapter extends BaseAdapter
	{
		public MyAdapter()
		{
		}

		public int getCount()
		{
			return getSize();
		}

		public Object getItem(int iIndex)
		{
			return getElement(iIndex);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A null convertView means there is no recycled cell. The layout is inflated and the
			// holder is stored as its tag, so the else branch can cast the tag back on later
			// calls.
			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(
						R.layout.my_collection_item, null);
				holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.grid_img);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Bitmap bitmap = getElement(position);
			holder.iv_img_cat.setImageBitmap(bitmap);

			return convertView;
		}
	}

	/**
	 * Set true when showAlbums starts a download. Each QueryImgTask watcher thread polls only
	 * while it stays true, and showAlbums resets it to false at its start.
	 */
	private boolean						bIndownload		= false;

	private MyAdapter					mAdapter;
	private List<Protocals.Album>		mNewDataAlbum	= new ArrayList<Protocals.Album>();
	private final List<String>			mDataAlbumName	= new ArrayList<String>();
	/**
	 * Filled by showAlbums and searched by getAlbum and GetImagePathByName. mNewDataAlbum above
	 * holds only the list loaded in onCreate.
	 */
	private List<Protocals.Album>		mDataAlbum		= new ArrayList<Protocals.Album>();
	/**
	 * Downloads that wait for a free slot, taken first-in first-out: the handler starts index 0
	 * and then removes it.
	 */
	private final List<Protocals.Album>	mDataAlbumProc	= new ArrayList<Protocals.Album>();
	/**
	 * Holds two entries, a root followed by the current url. getRelativePath returns the part of
	 * the second that follows the first.
	 */
	private final List<String>			mDataURLList	= new ArrayList<String>();
	private GridView					mGridView;
	private static String				mPath;
	private String						mRootDir;

	private String						strRelativePath	= "";
	private String						strWebImgRootURL	= "";
	/**
	 * Lets onResume tell the first resume after creation apart from any later one.
	 */
	private Boolean						bResume			= false;
	private String						strBookMark		= "";
	private Boolean						bLocal			= false;

	private ProgressDialog				dialog;

	private MyHandler					myHandler		= new MyHandler();

	private ImageAdapter		mImageAdapter;
	
	String currentClassName;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initData must run before initView, and initView must run before the adapter is set
		// below, because it assigns mGridView. The starting intent must carry extras with a "url"
		// entry.
		super.onCreate(savedInstanceState);
		this.fullScreen();

		this.setContentView(R.layout.my_collection);
		this.initData();
		this.initView();

		Intent intent = this.getIntent();
		Bundle bun = intent.getExtras();
		strWebImgRootURL = bun.getString("url");

		strBookMark = bun.getString("bookmark");

		mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		
		
		// Strips the fixed site prefix to get the category name. For a url of that prefix plus
		// "cars/", className is "cars/". A url without the prefix stays whole.
		String className = strWebImgRootURL.replaceAll("http://www.wallpapers.example/wp_hdResource/","");
		
		AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		  
		AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();  
		aiObj.className = className;
		
		currentClassName = className;
		//to get the images location in the website
		for (int i = 0; i < mNewDataAlbum.size(); i++) {
			Protocals.Album album = mNewDataAlbum.get(i);

			String url = strWebImgRootURL + className + album.name;
			AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
			imageObj.imageName = album.name;
			imageObj.className = className;
			// The image key is the MD5 of the root url plus the category name plus the album name.
			imageObj.imageMd5 = MD5Util.getStringMd5(url);
			aiObj.imageList.add(imageObj);
			
		}
		
		// The album object is added to the shared collection and then persisted, before the grid
		// adapter is built from it.
		albumColl.addAlbumImageObject(aiObj);
		
		AlbumCollection.SaveShareAlbumCollection();
		
		
		
		// Index j in both arrays matches index j in imageList. That index is the grid position the
		// click handler sends as "index".
		String savePaths[] = new String[aiObj.imageList.size()];
		String downPaths[] = new String[aiObj.imageList.size()];
		
		for (int j=0;j<aiObj.imageList.size();j++) {
			AlbumCollection.ImageObject imObj  = (AlbumCollection.ImageObject)aiObj.imageList.get(j);
			
			savePaths[j] = imObj.getSavePath();
			downPaths[j] = imObj.getUrl();
			
		}
		mImageAdapter = new ImageAdapter(this,mGridView, savePaths, downPaths);
		mGridView.setAdapter(mImageAdapter);
		

	}

	/**
	 * Clears earlier state, picks local or remote mode, lists the albums at strURL and walks at
	 * most the first 51. Each image already on disk is added at once. In remote mode with a
	 * network, each missing image is downloaded or queued for download.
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

			// A root url that contains the local favorite folder path selects local mode, and the
			// first list entry becomes that folder. Otherwise the first entry is the fixed site
			// prefix.
			if (strWebImgRootURL.indexOf(cmpString) > -1)
			{
				bLocal = true;
				mDataURLList.add(mRootDir + "/favorite/");
			}
			else
			{
				mDataURLList.add("http://www.wallpapers.example/wp_hdResource/");
			}

			mDataURLList.add(strWebImgRootURL);

			mAdapter.notifyDataSetChanged();

			mDataAlbum = Protocals.getInstance().getCategories(strURL, false);

			// An empty listing shows a dialog whose OK button finishes the activity.
			if (mDataAlbum.size() == 0)
			{
				String msgTitle = this.getResources().getString(R.string.txt_wifi_none_title);
				String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
				this.showInfoNoWifi(msgTitle, msgString);
				return;
			}

			Boolean bConn = MainActivity.isNetworkAvailable(this);

			myHandler.showMyDialog();

			int iTask = 0;
			strRelativePath = getRelativePath(mDataURLList);
			// The cap is 51 albums: 80 albums scan 51, and 20 albums scan 20.
			int iMax = 51;
			int iDataCount = 0;
			if (mDataAlbum.size() < iMax)
			{
				iMax = mDataAlbum.size();
			}

			for (int iIndex = 0; iIndex < iMax; iIndex++)
			{
				Protocals.Album album = mDataAlbum.get(iIndex);

				if (album != null)
				{
					Object[] arrObjects = getObjectList(album);

					String strLocalImgPath = (String) arrObjects[1];

					if (FileUtil.fileExist(strLocalImgPath))
					{
						iDataCount++;
						if (bLocal)
						{
							this.addAdapterDataLocal(strLocalImgPath);
						}
						else
						{
							this.addAdapterData(album.name);
						}
					}
					else
					{
						// Missing files count toward iDataCount only in remote mode with a
						// network, whether their download starts now or is queued. In local mode
						// they are skipped.
						if (!bLocal && bConn)
						{
							iDataCount++;
							// at most three downloads start at once, the rest wait in mDataAlbumProc
							if (iTask <= 2)
							{
								try
								{
									// Pauses the calling thread 300 ms before each immediate
									// start, so the first three downloads begin staggered.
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
			myHandler.dismissMyDialog();

			// A toast tells the user when no album was found on disk or scheduled for download.
			if (iDataCount == 0)
			{
				String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
				Toast toast = Toast.makeText(this.getApplicationContext(), msgString,
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * Builds the argument array for QueryImgTask: [0] download url, [1] local file path, [2]
	 * thread count as a string, [3] album name. With root R, relative path "cars/" and name
	 * "a.jpg", remote mode gives [R+"a.jpg", mPath+"cars/a.jpg", "1", "a.jpg"]. Local mode fills
	 * only [1].
	 */
	private Object[] getObjectList(Protocals.Album album)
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
	 * Returns "" for fewer than two entries. Otherwise it drops the first entry's length from the
	 * start of the last entry, so the last entry must be at least as long as the first or
	 * substring throws.
	 */
	private String getRelativePath(List<String> mURLList)
	{
		String s;
		if (mURLList.size() <= 1)
		{
			s = "";
		}
		else
		{
			String strFirst = mURLList.get(0);
			String strLast = mURLList.get(mURLList.size() - 1);
			s = strLast.substring(strFirst.length());
		}
		return s;
	}

	private void initData()
	{
		dialog = new ProgressDialog(this);
		// Mounted external storage selects paths under /sdcard; otherwise paths under /data are
		// used. mPath is always the favorite subfolder of mRootDir.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		}
		else
		{
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	private void initView()
	{
		mGridView = (GridView) this.findViewById(R.id.grid);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				// 要跳转的路径
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// position matches the imageList index, since the adapter arrays were built in
				// that order.
				bundle.putString("className", currentClassName);
				bundle.putInt("index", position);
				intent.putExtras(bundle);
				intent.setClass(MyCollectionActivity.this,NewImgHomeActivity.class);
				startActivity(intent);
			}
			
			
		});

	}

	/**
	 * doInBackground starts the download and a watcher thread, then returns at once. Progress and
	 * completion reach the UI only through messages the watcher sends to myHandler.
	 */
	class QueryImgTask extends AsyncTask<Object, Integer, Object>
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

		protected void onPostExecute(String strtxt)
		{
			myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
		}

		protected void onProgressUpdate(int iPercent)
		{
			Message m = new Message();
			m.what = MyHandler.SHOW_DIALOG;
			m.obj = iPercent + "%";

			myHandler.sendMessageDelayed(m, 0);

		}

		@Override
		protected Object doInBackground(Object[] arrParams)
		{
			String bookFolderTMP = mRootDir + "/Tmp/";

			// Local mode leaves [2] empty, but showAlbums starts tasks only in remote mode, so the
			// parse sees "1".
			int startThread = Integer.parseInt((String) arrParams[2]);

			System.out.println((String) arrParams[0]);
			System.out.println((String) arrParams[1]);
			System.out.println(bookFolderTMP);

			final String strAlbumImage = (String) arrParams[3];
			// The download writes to path [1] and uses the Tmp folder under mRootDir as its
			// temporary folder.
			final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread,
					(String) arrParams[0], (String) arrParams[1], bookFolderTMP);
			multiDownload.start();

			Thread tdDownload = new Thread(new Runnable()
			{
				public void run()
				{
					// remember the downloded data last time, to see the different with this time.

					Date previousDate = new Date();
					previousDate.getTime();
					long lastdata = 0;
					// Polls every 200 ms and posts the percent as a string. The loop ends when the
					// download reaches 100 or bIndownload is cleared.
					while (multiDownload.getPercntInt() < 100 && bIndownload == true)
					{
						try
						{
							Thread.currentThread().sleep(200);

							previousDate = new Date();
							previousDate.getTime();
							long currData = multiDownload.getFileDownloadTotal();

							if (currData != lastdata)
							{
								lastdata = currData;
							}

							Message m = new Message();
							m.obj = multiDownload.getPercntInt() + "";
							m.what = MyHandler.SHOW_PROGRESSBAR;
							myHandler.sendMessage(m);
						}
						catch (InterruptedException e)
						{
							Message m = new Message();
							// An interrupted sleep posts what -1, which matches no handler case,
							// and polling then continues.
							m.what = -1;
							myHandler.sendMessage(m);
						}

					}

					Message m = new Message();

					// Only a finished download with bIndownload still set posts NOTIFY_DATA with
					// the album name, which adds it to the grid and starts the next queued task.
					// Any other exit only dismisses the dialog.
					if (multiDownload.getPercntInt() == 100 && bIndownload == true)
					{
						m.obj = strAlbumImage;
						m.what = MyHandler.NOTIFY_DATA;
					}
					else
					{
						m.what = MyHandler.DISMISS_DIALOG;
					}

					myHandler.sendMessage(m);
				}
			});
			tdDownload.start();
			return true;
		}
	}

	/**
	 * Linear search of mDataAlbum: returns the first album whose name equals the argument, or
	 * null.
	 */
	public Protocals.Album getAlbum(String strAlbumName)
	{
		Protocals.Album retAlbum = null;
		for (int i = 0; i < mDataAlbum.size(); i++)
		{
			String strAlbumNameTmp = mDataAlbum.get(i).name;
			if (strAlbumNameTmp.equals(strAlbumName))
			{
				retAlbum = mDataAlbum.get(i);
				return retAlbum;
			}
		}
		return retAlbum;
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, msg);
		}
		else
		{
			return super.onKeyDown(keyCode, msg);
		}
	}

	/**
	 * For request 0 with result -1 (Activity.RESULT_OK), the activity passes OK back to its own
	 * caller and finishes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 0:
			{
				switch (resultCode)
				{
					case -1:
					{
						Intent intentA = new Intent();
						setResult(-1, intentA);
						finish();
					}
				}
				break;
			}

			default:
			{

			}
		}
	}

	/**
	 * Created as a field while the activity is constructed, so it binds to the main looper and its
	 * cases run on the UI thread.
	 */
	class MyHandler extends Handler
	{
		private static final int	NOTIFY_DATA			= 1;
		private static final int	SHOW_PROGRESSBAR	= 2;
		private static final int	DISMISS_PROGRESSBAR	= 3;
		private static final int	SHOW_PERCENT		= 4;
		private static final int	SET_PAGEINFO		= 5;
		private static final int	SHOW_DIALOG			= 6;
		private static final int	DISMISS_DIALOG		= 7;
		private static final int	SHOW_MSG			= 8;

		private static final String	REMOTE_VERSION		= "remote_version";
		private static final String	INFO				= "info";

		/**
		 * Sends what 1, which is NOTIFY_DATA, with a null obj.
		 */
		private void notifyDataSetChanged()
		{
			Message localMessage = new Message();
			localMessage.what = 1;
			sendMessage(localMessage);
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
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
				case NOTIFY_DATA:
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}
					String strImgName = (String) message.obj;
					MyCollectionActivity.this.addAdapterData(strImgName);

					// start the next queued download
					if (mDataAlbumProc.size() > 0)
					{
						QueryImgTask qit = new QueryImgTask();
						Protocals.Album album = (Protocals.Album) mDataAlbumProc.get(0);

						Object[] arrObject = getObjectList(album);
						// The queued album is started before it is removed from the front of the
						// queue.
						qit.execute(arrObject);
						mDataAlbumProc.remove(0);
					}

					break;
				}
				case SHOW_DIALOG:
				{
					if (dialog != null)
					{
						dialog.setMessage("Loading...");
						dialog.show();
					}

					break;
				}
				case DISMISS_DIALOG:
				{
					if (dialog != null)
					{
						dialog.dismiss();
					}

					break;
				}
				case SHOW_MSG:
				{
					Bundle bundle = message.getData();

				}
			}
			super.handleMessage(message);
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
	 * Returns the image field of the first album with that name, or "" if none matches.
	 */
	private String GetImagePathByName(String strImgName)
	{
		String image = "";
		for (int i = 0; i < mDataAlbum.size(); i++)
		{
			Protocals.Album album = mDataAlbum.get(i);
			if (album.name.equals(strImgName))
			{
				image = album.image;
				return image;
			}
		}
		return image;
	}

	private void addAdapterData(String strImgName)
	{

	}

	private void addAdapterDataLocal(String strImgPath)
	{

	}

	public boolean setBookMark()
	{
		// Adds strBookMark to bookmark.xml in the favorite folder under the "bookmark" root and
		// returns what add reports.
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml",
				"bookmark");
		return bUtil.add(strBookMark);
	}

	public void showInfoNoWifi(String msgTitle, String msgString)
	{
		new AlertDialog.Builder(this).setTitle(msgTitle).setMessage(msgString)
				.setPositiveButton(this.getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								MyCollectionActivity.this.finish();
							}
						}).show();
	}

	@Override
	public void onResume()
	{
		// The first resume after creation only sets the flag. Any later resume, such as returning
		// from NewImgHomeActivity, finishes the activity.
		if (bResume)
		{
			this.finish();
		}
		else
		{
			bResume = true;
		}
		super.onResume();
	}
}
