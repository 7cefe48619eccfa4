/*
 * Shows one wallpaper category as a grid of thumbnails, and opens the full viewer when a cell is
 * tapped. onCreate reads the url and bookmark extras and asks Protocals for that category's
 * albums. It records one ImageObject per album, keyed by an MD5 of its URL, in the shared
 * AlbumCollection, saves the collection, and gives the resulting save and download paths to an
 * ImageAdapter that fills the grid. showAlbums is a second loading path: it checks each album
 * against the SD card and starts QueryImgTask downloads for missing ones, three directly and the
 * rest queued in mDataAlbumProc. Background threads report back only through MyHandler, which runs
 * on the UI thread and starts the next queued download each time one completes.
 */
package com.alleRix.Moto;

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

    private GridView mGridView;
    private MyAdapter mAdapter;
    /**
     * Static, so every instance shares it; initData sets it to mRootDir followed by "/favorite/".
     */
    private static String mPath;
    private String mRootDir;
    private ProgressDialog dialog;
    /**
     * Read by every QueryImgTask polling thread, which keeps polling only while it is true. When
     * showAlbums resets it to false, threads from an earlier call stop and report code 7.
     */
    private boolean bIndownload = false;
    private List<Album> mNewDataAlbum = new ArrayList<Album>();
    private final List<String> mDataAlbumName = new ArrayList<String>();
    private List<Album> mDataAlbum = new ArrayList<Album>();
    /**
     * Albums waiting for a download slot. MyHandler takes index 0 and starts its task each time a
     * NOTIFY_DATA message arrives.
     */
    private final List<Album> mDataAlbumProc = new ArrayList<Album>();
    /**
     * Holds the root path at index 0 and the current folder at the last index; getRelativePath
     * subtracts the first from the last.
     */
    private final List<String> mDataURLList = new ArrayList<String>();
    private String strRelativePath = "";// 现在正在显示的目录的相对路径
    private String strWebImgRootURL = "";// 网络的文件夹的URL或者SD卡PC网络的文件夹路径
    /**
     * False until the first onResume; after that, any resume finishes the activity.
     */
    private Boolean bResume = false;
    private String strBookMark = "";
    private Boolean bLocal = false;
    String currentClassName;
    private ImageAdapter mImageAdapter;

    private final MyHandler myHandler = new MyHandler();

    class AlbumInfo {
	Album mAlbum;
	Bitmap mThumbnail;
	int tag = -1;
    }

    /**
     * 开始显示图片的目录
     */
    private void showAlbums(String strURL) {
	/**
	 * 显示内容之前的初始化
	 */
	try {
	    /**
	     * 需要先判断SD卡里面有没有这个文件，如果有直接使用就可以了 先将队列和存放数据的链表清空
	     * 然后一Url为参数，进行查询 如果没有Wife 那么作出显示无WIFI的Dialog 返回
	     */
	    mDataAlbum.clear();
	    mDataAlbumName.clear();
	    mDataAlbumProc.clear();
	    bIndownload = false;
	    mDataURLList.clear();
	    // The source counts as local when the current URL contains the favorite folder under
	    // mRootDir. The root added here then decides what getRelativePath strips off.
	    int ipos = strWebImgRootURL.indexOf(mRootDir + "/favorite/");// 判断是否是本地文件如果是将另外处理
	    if (ipos > -1) {
		bLocal = true;
		mDataURLList.add(mRootDir + "/favorite/");
	    } else {
		mDataURLList.add("http://www.wallpaper-host.example/wp_hdResource/");
	    }
	    mDataURLList.add(strWebImgRootURL);
	    mAdapter.notifyDataSetChanged();
	    mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
	    // An empty list is taken to mean no network or a timeout, and the dialog's OK button
	    // closes the activity.
	    if (mDataAlbum.size() == 0)// 没有Wifi或者超时时间过去
	    {
		final String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
		final String msgString = getResources().getString(R.string.txt_no_wifi_data);
		showInfoNoWifi(msgTitle, msgString);
	    } else {
		Boolean bConn = MainActivity.isNetworkAvailable(this);
		myHandler.showMyDialog();
		// Must run after both entries are in mDataURLList, because getObjectList builds every path
		// from the result.
		strRelativePath = getRelativePath(mDataURLList);// 获取Relative路径
		int iTask = 0;
		// Only the first 51 albums are examined: a list of 10 is walked in full, and one of 80
		// stops at index 50.
		int iMax = 51;
		int iDataCount = 0;
		if (mDataAlbum.size() < iMax)
		    iMax = mDataAlbum.size();
		for (int iIndex = 0; iIndex < iMax; iIndex++) {
		    Album album = mDataAlbum.get(iIndex);
		    if (album != null) {
			Object[] arrObjects = getObjectList(album);
			String strLocalImgPath = (String) arrObjects[1];// 进行搜索如果SD卡有直接显示
			// A file already on the card is shown without a download, whether the source is local
			// or remote.
			if (FileUtil.fileExist(strLocalImgPath)) {
			    iDataCount++;
			    if (bLocal)// 如果是本地那么直接显示SD卡的图片
				this.addAdapterDataLocal(strLocalImgPath);
			    else
				this.addAdapterData(album.name);
			} else if (bLocal == false)// 不是本地那么进行联网扫描
			{
			    // Without a connection, missing remote images are skipped and not counted.
			    if (bConn) {
				iDataCount++;
				// iTask values 0, 1 and 2 start tasks at once, so three downloads begin here, each
				// preceded by a 300 ms sleep of the calling thread; later albums wait in
				// mDataAlbumProc.
				if (iTask <= 2) {
				    try {
					Thread.currentThread().sleep(300);
				    } catch (InterruptedException e) {
					e.printStackTrace();
				    }
				    bIndownload = true;
				    QueryImgTask qit = new QueryImgTask();
				    qit.execute(arrObjects);
				    iTask++;
				} else
				    mDataAlbumProc.add(album);
			    }
			}

		    }

		} // for loop end
		myHandler.dismissMyDialog();
		// The toast appears when no album was found on the card and none could be downloaded.
		if (iDataCount == 0) {
		    String msgString = getResources().getString(R.string.txt_no_wifi_data);
		    Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
		    toast.show();
		}
	    }
	} catch (Exception e) {
	    // Any exception during setup is discarded, so the method returns quietly with whatever
	    // lists it has already filled.
	    ;
	}
    }

    /**
     * Starts one MultiDownloadNew for an array built by getObjectList and watches it from a
     * separate thread. The task's own work ends as soon as that watcher has started.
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
	    myHandler.sendEmptyMessage(1);
	}

	protected void onProgressUpdate(int iPercent) {
	    Message m = new Message();
	    m.what = 6;
	    m.obj = iPercent + "%";
	    myHandler.sendMessageDelayed(m, 0);
	}

	@Override
	protected Object doInBackground(Object[] arrParams) {
	    String bookFolderTMP = mRootDir + "/Tmp/";
	    // Slot 2 holds the thread count as a decimal string; getObjectList puts "1" there for
	    // remote albums, and local arrays, which hold "", are not passed here by showAlbums.
	    int startThread = Integer.parseInt((String) arrParams[2]);
	    System.out.println((String) arrParams[0]);
	    System.out.println((String) arrParams[1]);
	    System.out.println(bookFolderTMP);
	    final String strAlbumImage = (String) arrParams[3];

	    // Downloads the URL in slot 0 to the path in slot 1, using mRootDir/Tmp/ as the temporary
	    // folder.
	    final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String) arrParams[0],
		    (String) arrParams[1], bookFolderTMP);
	    multiDownload.start();

	    Thread tdDownload = new Thread(new Runnable() {
		@Override
		public void run() {
		    Date stratDateTime = new Date();
		    long lastdata = 0;
		    // Polls every 200 ms and sends the percentage with code 2; MyHandler has no case for
		    // 2, and the same is true of the -1 sent on interrupt.
		    while (multiDownload.getPercntInt() < 100 && bIndownload)// 下载未到100%且仍在下载时继续轮询进度
		    {
			try {
			    Thread.currentThread().sleep(200);
			    Date endDateTime = new Date();
			    long currData = multiDownload.getFileDownloadTotal();
			    long curTime = endDateTime.getTime();
			    if (currData != lastdata) {
				lastdata = currData;
			    }
			    Message m = new Message();
			    m.obj = "" + multiDownload.getPercntInt();
			    m.what = 2;
			    myHandler.sendMessage(m);
			} catch (InterruptedException e) {
			    Message m1 = new Message();
			    m1.what = -1;
			    myHandler.sendMessage(m1);
			}
		    }
		    Message m = new Message();
		    // Only a full 100% with the flag still set counts as success. That sends NOTIFY_DATA
		    // with the image name, so MyHandler adds it and starts the next queued album; any
		    // other outcome sends DISMISS_DIALOG (7).
		    if (multiDownload.getPercntInt() == 100 && bIndownload) {
			m.obj = strAlbumImage;
			m.what = 1;
		    } else {
			m.what = 7;
		    }
		    myHandler.sendMessage(m);
		}
	    });
	    tdDownload.start();
	    // Returns at once, before the download finishes; the outcome reaches the UI only through
	    // the watcher's handler messages.
	    Object obj = true;
	    return obj;
	}
    }

    private Object[] getObjectList(Album album) {
	Object[] arrObjects = new Object[4];
	if (bLocal) {
	    arrObjects[0] = "";// URL
	    arrObjects[1] = mRootDir + "/favorite" + strRelativePath + album.name;// 本地图片
	    arrObjects[2] = "";// 启动线程的个数
	    arrObjects[3] = "";// 图片名
	} else {
	    arrObjects[0] = strWebImgRootURL + album.name;// URL
	    arrObjects[1] = mPath + strRelativePath + album.name;// 本地图片
	    arrObjects[2] = String.valueOf(1);// 启动线程的个数
	    arrObjects[3] = album.name;// 图片名
	}
	return arrObjects;
    }

    /**
     * 根据当前绝对路径减去网络图片根路径之后的剩余部分
     * 使得网络文件本地存储和网络文件如SD卡网路的文件拥有相同的目录结构 支持到文件夹的目录结构
     */
    private String getRelativePath(List<String> mURLList) {
	String str = "";// 返回的相对路径
	// With fewer than two entries there is no relative part. Otherwise the last entry must start
	// with the first: root "/sdcard/W/favorite/" and current "/sdcard/W/favorite/cars/" give
	// "cars/", and a last entry shorter than the first makes substring throw.
	if (mURLList.size() <= 1)
	    str = "";
	else {
	    String strFirst = mURLList.get(0);// 最根路径
	    String strLast = mURLList.get(mURLList.size() - 1);// 当前路径
	    // 找到根路径之后的的相对路径
	    str = strLast.substring(strFirst.length());
	}
	return str;
    }

    private void initData() {
	dialog = new ProgressDialog(this);

	// mPath is always mRootDir followed by "/favorite/". Both must be set before showAlbums,
	// QueryImgTask or setBookMark build paths from them.
	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    // 从常量中读到wallpaper目录名称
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
	    public void onItemClick(AdapterView parent, View view, final int position, long id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Passes the tapped position together with currentClassName, the key under which onCreate
		// stored this category's AlbumCollection entry.
		bundle.putString("className", currentClassName);
		bundle.putInt("index", position);
		intent.putExtras(bundle);
		intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
		startActivity(intent);
	    }
	});

    }

    private int getSize() {
	return 0;
    }

    private Bitmap getElement(int iIndex) {
	return null;
    }

    /**
     * 使用Handler管理加载对话框和图片下载完成后的处理
     */
    class MyHandler extends Handler {
	private static final String INFO = "info";
	private static final String REMOTE_VERSION = "remote_version";
	/**
	 * Only NOTIFY_DATA, SHOW_DIALOG, DISMISS_DIALOG and SHOW_MSG have cases in handleMessage;
	 * other codes fall through to default.
	 */
	private static final int NOTIFY_DATA = 1;
	private static final int SHOW_PROGRESSBAR = 2;
	private static final int DISMISS_PROGRESSBAR = 3;
	private static final int SHOW_DOWNLOAD_PERCENT = 4;
	private static final int SET_PAGEINFO = 5;
	private static final int SHOW_DIALOG = 6;
	private static final int DISMISS_DIALOG = 7;
	private static final int SHOW_MSG = 8;

	private void dismissMyDialog() {
	    sendEmptyMessage(DISMISS_DIALOG);
	}

	// 通知显示数据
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
	    case NOTIFY_DATA:
		if (dialog != null)
		    dialog.dismiss();
		String strImgName = (String) paramMessage.obj;
		addAdapterData(strImgName);

		// Starts one queued album for each successful download, which keeps the queue moving; a
		// download that ends with code 7 starts nothing.
		if (mDataAlbumProc.size() > 0) {
		    QueryImgTask qit = new QueryImgTask();
		    Album album = mDataAlbumProc.get(0);
		    qit.execute(getObjectList(album));
		    mDataAlbumProc.remove(0);
		}
		break;

	    case SHOW_DIALOG:
		if (dialog != null) {
		    dialog.setMessage("Loading...");
		    dialog.show();
		}
		break;
	    case DISMISS_DIALOG:
		if (dialog != null)
		    dialog.dismiss();
		break;
	    case SHOW_MSG:
		paramMessage.getData();
		break;
	    default:
		break;
	    }
	    super.handleMessage(paramMessage);
	}
    }

    public Album getAlbum(String strAlbumName) {
	// Linear search that returns the first album whose name equals strAlbumName, or null when none
	// does.
	Album album = null;
	for (int i = 0; i < mDataAlbum.size(); i++) {
	    String strAlbumNameTmp = mDataAlbum.get(i).name;
	    if (strAlbumNameTmp.equals(strAlbumName)) {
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
	} else {
	    return super.onKeyDown(keyCode, event);
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	super.onActivityResult(requestCode, resultCode, data);
	switch (requestCode) {
	// Request code 0 with RESULT_OK passes RESULT_OK back to this activity's caller and closes it;
	// other results are ignored.
	case 0:
	    switch (resultCode) {
	    case Activity.RESULT_OK:
		Intent intent = new Intent();
		setResult(Activity.RESULT_OK, intent);
		finish();
		break;
	    }
	    break;
	}
    }

    private String GetImagePathByName(String strImgName) {
	// Returns the image field of the first album with the given name, or an empty string when none
	// matches.
	for (int i = 0; i < mDataAlbum.size(); i++) {
	    Album album = mDataAlbum.get(i);
	    if (album.name.equals(strImgName)) {
		return album.image;
	    }
	}
	return "";
    }

    private void addAdapterData(String strImgName) {
    }

    private void addAdapterDataLocal(String strImgPath) {
    }

    class MyAdapter extends BaseAdapter {
	public MyAdapter() {
	}

	@Override
	public int getCount() {
	    // 返回长度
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
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // Reuses the ViewHolder kept in a recycled view's tag, so inflation and findViewById run
	    // only when a new cell is created.
	    ViewHolder holder = null;
	    if (convertView == null) {

		holder = new ViewHolder();
		convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item, null);
		holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.grid_img);

		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    Bitmap binfo = getElement(position);
	    holder.iv_img_cat.setImageBitmap(binfo);

	    return convertView;
	}

    }

    public final class ViewHolder {
	public ImageView iv_img_cat;
    }

    public boolean setBookMark() {
	// Appends strBookMark, taken from the launching intent, to bookmark.xml in the favorite folder
	// and returns the result of BookMarkUtil.add.
	BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
	return bUtil.add(strBookMark);
    }

    public void showInfoNoWifi(String msgTitle, String msgString) {
	new AlertDialog.Builder(this)
		.setTitle(msgTitle)
		.setMessage(msgString)
		.setPositiveButton(
			this.getResources().getString(R.string.alert_ok_button),
			new android.content.DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				// Confirming the dialog closes this screen, since there is nothing to show.
				MyCollectionActivity.this.finish();
			    }
			}).show();
    }

    @Override
    public void onResume() {
	// The first resume follows onCreate and only sets the flag. Any later resume, such as
	// returning from NewImgHomeActivity, finishes the activity.
	if (bResume)// 是第一次退出还是第二次退出
	{
	    this.finish();

	} else {
	    bResume = true;
	}
	super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// No title bar
	fullScreen();

	setContentView(R.layout.my_collection);
	this.initData();
	this.initView();

	Intent intent = getIntent();
	Bundle bundle = null;
	bundle = intent.getExtras();
	// getExtras must not be null here. url serves both as the Protocals query and as the string
	// later stripped down to the class name.
	strWebImgRootURL = bundle.getString("url");
	strBookMark = bundle.getString("bookmark");
	mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);

	// Removing the fixed host prefix leaves only the category part, for example "cars/". It
	// becomes the AlbumCollection key and the class name passed to the viewer.
	String className = strWebImgRootURL.replaceAll("http://www.wallpaper-host.example/wp_hdResource/", "");
	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
	AlbumImageObject aiObj = albumColl.new AlbumImageObject();
	aiObj.className = className;
	currentClassName = className;

	for (int i = 0; i < mNewDataAlbum.size(); i++) {
	    Album album = mNewDataAlbum.get(i);
	    String url = strWebImgRootURL + className + album.name;
	    ImageObject imageObj = albumColl.new ImageObject();
	    imageObj.imageName = album.name;
	    imageObj.className = className;
	    // The MD5 is taken over the root URL, the class name and the album name, joined in that
	    // order.
	    imageObj.imageMd5 = MD5Util.getStringMd5(url);
	    aiObj.imageList.add(imageObj);
	}
	albumColl.addAlbumImageObject(aiObj);
	AlbumCollection.SaveShareAlbumCollection();

	// Both arrays are index-aligned with imageList and so follow the album order returned by
	// Protocals.
	String[] savePaths = new String[aiObj.imageList.size()];
	String[] downPaths = new String[aiObj.imageList.size()];
	for (int j = 0; j < aiObj.imageList.size(); j++) {
	    ImageObject imObj = aiObj.imageList.get(j);
	    savePaths[j] = imObj.getSavePath();
	    downPaths[j] = imObj.getUrl();
	}
	mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
	mGridView.setAdapter(mImageAdapter);
    }
}
