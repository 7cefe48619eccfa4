/*
 * Shows one album's images in a grid. On creation it reads a root URL and a bookmark from the
 * launching intent and asks Protocals for that URL's entry list. Each entry is recorded as an
 * image object (name, class name and an MD5 of its URL) in the shared AlbumCollection, which is
 * then saved, and the resulting save-path and URL arrays go to an ImageAdapter bound to the
 * GridView. A second path, showAlbums, shows entries already on disk and downloads the rest in
 * background tasks, with MyHandler starting each queued download on the main thread as an earlier
 * one completes.
 */
package com.sytelor.images3D;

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
	
	private GridView mGridView;
	private ImageAdapter mImageAdapter;
	private MyAdapter mAdapter;
	private ProgressDialog dialog;
	/**
	 * Set true before downloads start; a monitor thread in QueryImgTask keeps polling only while
	 * it stays true, and reports a finished album only if it is still true, so clearing it in
	 * showAlbums stops running monitors.
	 */
	private boolean bIndownload = false;
	/**
	 * Entry list fetched in onCreate; its order fixes the order of the grid cells.
	 */
	private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
	private final List<String> mDataAlbumName = new ArrayList<String>();
	// 分析结果。。。
	private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
	// 分析待处理结果。。。
	private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
	/**
	 * Holds the base location first and the album root URL last, so getRelativePath can strip one
	 * from the other.
	 */
	private final List<String> mDataURLList = new ArrayList<String>();
	/**
	 * Static, so every instance shares the favorite directory set by the most recent initData.
	 */
	private static String mPath;
	private String strRelativePath = "";
	private String mRootDir;
	private String strWebImgRootURL = "";
	/**
	 * False until the first onResume; any later onResume finishes the activity, so coming back
	 * here from another screen closes it.
	 */
	private Boolean bResume = false;
	private String strBookMark = "";
	/**
	 * Set by showAlbums when the root URL lies under the local favorite directory; it switches
	 * getObjectList to local paths and stops downloads from being started.
	 */
	private Boolean bLocal = false; 
	/**
	 * Built during construction, which runs on the main thread, so its messages are handled there
	 * and may touch views.
	 */
	private final MyHandler myHandler = new MyHandler();
	
	String currentClassName;
	
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		//设置为全屏模式
		fullScreen();
		//设置当前layout布局视图
		setContentView(R.layout.my_collection);
		
		//初始化数据
		initData();
		//初始化布局视图
		initView();
		
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		// The launching intent must carry extras with the "url" and "bookmark" keys.
		this.strWebImgRootURL = bd.getString("url");
		this.strBookMark = bd.getString("bookmark");
		
		this.mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);
		
		// Removes the fixed remote root prefix to leave the class name; a URL without that prefix
		// is kept whole as the class name.
		String className = strWebImgRootURL.replaceAll("http://images.example/wp_hdResource/", "");
		AlbumCollection alColl = AlbumCollection.getShareAlbumCollection();
		AlbumCollection.AlbumImageObject ai = alColl.new AlbumImageObject();
		ai.className = className;
		
		currentClassName = className;
		
		for(int i = 0; i < this.mNewDataAlbum.size(); i++)
		{
			Protocals.Album a = this.mNewDataAlbum.get(i);
			AlbumCollection.ImageObject obj = alColl.new ImageObject();
			obj.imageName = a.name;
			obj.className = className;
			// The hash key is root URL, then class name, then entry name: with a root of "P/cars/"
			// and class "cars/", entry "a.jpg" hashes "P/cars/cars/a.jpg", so changing the
			// concatenation changes every stored key.
			String Murl = strWebImgRootURL + className + a.name;
			obj.imageMd5 = MD5Util.getStringMd5(Murl);
			ai.imageList.add(obj);
		}
		
		// Registers and persists the album before the arrays are built, so other screens can find
		// it by class name.
		alColl.addAlbumImageObject(ai);
		AlbumCollection.SaveShareAlbumCollection();
		
		// The two arrays are index-aligned with imageList, so grid position i is image i, the same
		// index sent on tap.
		String [] arr = new String[ai.imageList.size()];
		String [] urlarr = new String[ai.imageList.size()];
		
		for(int i =0; i < ai.imageList.size(); i++){
			AlbumCollection.ImageObject obj = ai.imageList.get(i);
			arr[i] = obj.getSavePath();
			urlarr[i] = obj.getUrl();
		}
		
		//实例化图片显示适配器,绑定上下文引用,控件器引用,路径数组引用
		mImageAdapter = new ImageAdapter(this,mGridView,arr, urlarr);
		//控制器部署上适配器
		mGridView.setAdapter(mImageAdapter);
	}
	
	/**
	 * Every case runs on the main thread. NOTIFY_DATA dismisses the dialog, records the finished
	 * image and starts at most one queued album, so the number of concurrent downloads stays level
	 * while the queue drains.
	 */
	class MyHandler extends Handler {

		private static final int DISMISS_DIALOG = 7;
		
		private static final String INFO = "info";

		private static final int NOTIFY_DATA = 1;

		private static final int SET_PAGEINFO = 5;

		private static final int SHOW_DIALOG = 6;

		private static final int SHOW_DOWNLOAD_PERCENT = 4;

		private static final int SHOW_MSG = 8;
		
		private static final String REMOTE_VERSION = "remote_version";

		private static final int SHOW_PROGRESSBAR = 2;

		private static final int DISMISS_PROGRESSBAR = 3;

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

		@Override
		public void handleMessage(Message paramMessage) {
			switch (paramMessage.what) {
			case NOTIFY_DATA:
				if (MyCollectionActivity.this.dialog != null)
					MyCollectionActivity.this.dialog.dismiss();
				
				String strImgName = (String) paramMessage.obj;
				addAdapterData(strImgName);
				
				// 启动下一个待下载的任务
				if(MyCollectionActivity.this.mDataAlbumProc.size() > 0) {
					QueryImgTask qit = new QueryImgTask();
					Protocals.Album album = MyCollectionActivity.this.mDataAlbumProc.get(0);
					qit.execute(getObjectList(album));
					MyCollectionActivity.this.mDataAlbumProc.remove(0);
				}
				break;
			case SHOW_DIALOG:
				if (MyCollectionActivity.this.dialog != null) {
					// The text is fixed; any percentage placed in the message object is not shown.
					MyCollectionActivity.this.dialog.setMessage("Loading...");
					MyCollectionActivity.this.dialog.show();
				}
				break;
			case DISMISS_DIALOG:
				if (MyCollectionActivity.this.dialog != null) {
					MyCollectionActivity.this.dialog.dismiss();
				}
				break;
			case SHOW_MSG:
				paramMessage.getData();
				break;
			}
			super.handleMessage(paramMessage);
		}
	}
	
	/**
	 * Raw AsyncTask whose argument array comes from getObjectList: [0] remote URL, [1] local save
	 * path, [2] thread count as a decimal string, [3] album name.
	 */
	class QueryImgTask extends AsyncTask {
		
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}

		/*在doInBackground方法执行前被调用，用于初始化一些资源，比如 progressbar出现*/
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		protected void onPostExecute(String strtxt) {
			MyCollectionActivity.this.myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
		}
		
		protected void onProgressUpdate(int progress) {
			Message m = new Message();
			m.what = MyHandler.SHOW_DIALOG;
			m.obj = progress + "%";

			MyCollectionActivity.this.myHandler.sendMessageDelayed(m, 0);
		}
		
		@Override
		protected Object doInBackground(Object[] strUrlArray) {
			String strLocalBasePath = mRootDir + "/Tmp/";
			// Only remote albums reach this task, and for them getObjectList puts "1" here.
			int iTotalThreadCount = Integer.parseInt((String) strUrlArray[2]);
			System.out.println((String) strUrlArray[0]);
			System.out.println((String) strUrlArray[1]);
			System.out.println(strLocalBasePath);
			
			final String strAlbumImage = (String) strUrlArray[3];
			
			final MultiDownloadNew multiDownload = new MultiDownloadNew(iTotalThreadCount,
					(String) strUrlArray[0], (String) strUrlArray[1],
					strLocalBasePath);
			// The download runs on its own threads, and the monitor below runs separately too, so
			// doInBackground returns at once.
			multiDownload.start();
			// 监视下载进度，完成后通知界面
			Thread tdDownload = new Thread(new Runnable() {
				@SuppressWarnings("unused")
				public void run() {
					long start = new Date().getTime();
					long lastdata = 0;
					// Polls every 200 ms until the download reports 100 percent or bIndownload is
					// cleared.
					while (multiDownload.getPercntInt() < 100 && bIndownload) {
						try {
							Thread.sleep(200);
							long curr = new Date().getTime();
							long currData = multiDownload
									.getFileDownloadTotal();
							if (currData != lastdata) {
								lastdata = currData;
							}
							Message m = new Message();
							m.obj = multiDownload.getPercntInt() + "";
							m.what = MyHandler.SHOW_PROGRESSBAR;
							MyCollectionActivity.this.myHandler.sendMessage(m);
						} catch (InterruptedException e) {
							Message m1 = new Message();
							m1.what = -1;
							MyCollectionActivity.this.myHandler.sendMessage(m1);
						}
					}
					Message m2 = new Message();
					// Only a complete download still flagged as active reports its album name; any
					// other exit just dismisses the dialog.
					if (multiDownload.getPercntInt() == 100
							&& bIndownload) {
						m2.obj = strAlbumImage;
						m2.what = MyHandler.NOTIFY_DATA;
					} else {
						m2.what = MyHandler.DISMISS_DIALOG;
					}
					MyCollectionActivity.this.myHandler.sendMessage(m2);
				}
			});
			tdDownload.start();
			return true;
		}
	}

	public final class ViewHolder {
		public ImageView iv_img_cat;
	}
	
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {
			super();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Inflates a cell only when no recycled view is offered; recycled views reuse the
			// ImageView cached in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyCollectionActivity.this)
						.inflate(R.layout.my_collection_item, null);
				holder = new ViewHolder();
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

	private void initData() {

		dialog = new ProgressDialog(this);
		// Picks the storage root by external storage state: with a parent of "/x", a mounted card
		// gives mRootDir "/sdcard/x" and mPath "/sdcard/x/favorite/".
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			mPath = "/sdcard" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/sdcard" + Constant.WPPARENT;
		} else {
			mPath = "/data" + Constant.WPPARENT + "/favorite/";
			mRootDir = "/data" + Constant.WPPARENT;
		}
	}

	private void initView() {
		
		mGridView = (GridView) findViewById(R.id.grid);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent i = new Intent();
				Bundle biu = new Bundle();
				// The class name and tapped position let the viewer open the same album at the
				// same image.
				biu.putString("className", currentClassName);
				biu.putInt("index", arg2);
				i.putExtras(biu);
				i.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
				startActivity(i);
			}
		});
	}
	
	class AlbumInfo {
		Protocals.Album mAlbum;
		int tag;
		Bitmap mThumbnail;
		
		public AlbumInfo() {
			mAlbum = null;
			mThumbnail = null;
			tag = -1;
		}
	}

	private int getSize() {
		return 0;
	}

	private Bitmap getElement(int iIndex) {
		return null;
	}
	
	/**
	 * Linear search returning the first album whose name equals the argument, or null when none
	 * matches.
	 */
	public Protocals.Album getAlbum(String strAlbumName) {

		for (int i = 0; i < this.mDataAlbum.size(); i++) {
			String strAlbumNameTmp = this.mDataAlbum.get(i).name;

			if (strAlbumNameTmp.equals(strAlbumName)) {
				return this.mDataAlbum.get(i);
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
		
		switch (requestCode) {
		// When the screen started with request code 0 returns RESULT_OK, this screen passes
		// RESULT_OK to its own caller and closes too.
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Strips the first entry's length from the last: first "P/" and last "P/cars/" give "cars/".
	 * Fewer than two entries give "". The last entry must be at least as long as the first, or
	 * substring throws.
	 */
	private String getRelativePath(List<String> mURLList){
		if(mURLList.size() <= 1)
			return "";
		
		String strFirst = mURLList.get(0);
		String strLast = mURLList.get(mURLList.size() - 1);
		
		return strLast.substring(strFirst.length());
	}
	
	private Object[] getObjectList(Protocals.Album albumData) {
		Object [] ObjectArray = new Object[4];
		// Local mode fills only the path under the favorite directory; remote mode fills all four
		// slots that QueryImgTask reads.
		if(bLocal) {
			ObjectArray[0] = "";
			ObjectArray[1] = mRootDir + "/favorite" + this.strRelativePath + albumData.name;
			ObjectArray[2] = "";
			ObjectArray[3] = "";
		}else{
			ObjectArray[0] = strWebImgRootURL + albumData.name;
			ObjectArray[1] = MyCollectionActivity.mPath + this.strRelativePath + albumData.name;
			ObjectArray[2] = String.valueOf(1);
			ObjectArray[3] = albumData.name;
		}
		return ObjectArray;
	}
	
	@Override
	public void onResume() {
		if(bResume){
			finish();
		}else{
			bResume = true;
		}
		super.onResume();
	}
	
	private void showAlbums(String strURL) {
		try {
			this.mDataAlbum.clear();
			this.mDataAlbumName.clear();
			this.mDataAlbumProc.clear();
			bIndownload = false;
			this.mDataURLList.clear();
			
			// Any occurrence of the favorite directory in the root URL counts as local.
			String cmpString = mRootDir + "/favorite/";
			if((strWebImgRootURL.indexOf(cmpString)) > -1){
				bLocal = true;
				this.mDataURLList.add(this.mRootDir + "/favorite/");
			}else{
				this.mDataURLList.add("http://images.example/wp_hdResource/");
			}
			this.mDataURLList.add(strWebImgRootURL);
			// Runs before the list is fetched, so the grid refreshes against the cleared state.
			mAdapter.notifyDataSetChanged();

			this.mDataAlbum = Protocals.getInstance().getCategories(strURL, false);

			// An empty list shows a dialog whose OK button closes the screen.
			if (this.mDataAlbum.size() == 0) {
				String msgTitle = getResources().getString(R.string.txt_wifi_none_title);
				String msgString = getResources().getString(R.string.txt_no_wifi_data);
				this.showInfoNoWifi(msgTitle, msgString);
			} else {
				Boolean bConn = MainActivity.isNetworkAvailable(this);
				this.myHandler.showMyDialog();
				
				this.strRelativePath = getRelativePath(this.mDataURLList);
				
				int iTask = 0;
				
				// At most 51 entries are examined: 80 entries give 51, 10 entries give 10.
				int iMax = 51;
				int dataCount = 0;
				if(this.mDataAlbum.size() < iMax)
					iMax = this.mDataAlbum.size();
				
				for(int iIndex = 0; iIndex < iMax; iIndex++){
					Protocals.Album albumData = this.mDataAlbum.get(iIndex);
					if(albumData == null)
						continue;
					
					Object [] ObjectArray = getObjectList(albumData);
					
					//测试是不是本地目录
					//判断本地是否存在图片，如果存在则加载到画廊里面						
					String strLocalImgPath = (String)ObjectArray[1];
					
					// A file already on disk is shown without downloading.
					if (FileUtil.fileExist(strLocalImgPath)) {
						++dataCount;
						if(bLocal)
							this.addAdapterDataLocal(strLocalImgPath);
						else {
							addAdapterData(albumData.name);
						}
						
					} else {
						// A missing file is fetched only for remote albums with a network. The
						// first three (iTask 0, 1, 2) start at once, each after a 300 ms pause,
						// and the rest are queued for MyHandler: five missing files give three
						// tasks and two queued.
						if(!bLocal && bConn){
							++dataCount;
							if (iTask <= 2) {
								try {
									Thread.currentThread().sleep(300);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								this.bIndownload = true;
								QueryImgTask qit = new QueryImgTask();
								qit.execute(getObjectList(albumData));
								iTask++;
							} else {
								this.mDataAlbumProc.add(albumData);
							}
						}
					}
				}
				// Dismissed once scheduling ends; tasks already started keep running and report
				// through MyHandler.
				this.myHandler.dismissMyDialog();
				// dataCount counts files shown plus files scheduled, so zero means nothing will
				// ever appear.
				if(dataCount == 0){
					String msgString = getResources().getString(
							R.string.txt_no_wifi_data);
					Toast toast = Toast.makeText(getApplicationContext(), msgString,
							Toast.LENGTH_LONG);
					toast.show();
				}	
			}
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Returns the image field of the first album with that name, or "" when none matches.
	 */
	private String GetImagePathByName(String strImgName) {
		for (int i = 0; i < this.mDataAlbum.size(); i++) {
			Protocals.Album albumTmp = this.mDataAlbum.get(i);
			String name = albumTmp.name;
			if (name.equals(strImgName)) {
				String strImgPath = albumTmp.image;
				return strImgPath;
			}
		}

		return "";
	}
	
	private void addAdapterData(String strImgName) {
	}
	
	private void addAdapterDataLocal(String strImgPath) {
	}
	
	/**
	 * Adds strBookMark to bookmark.xml in the favorite directory and returns the result of that
	 * add.
	 */
	public boolean setBookMark(){
		BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml","bookmark");
		return bUtil.add(this.strBookMark);
	}
	
	public void showInfoNoWifi(final String msgTitle,
			final String msgString) {
		new AlertDialog.Builder(this)
				.setTitle(msgTitle)
				.setMessage(msgString)
				.setPositiveButton(
						getResources().getString(R.string.alert_ok_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface paramDialogInterface,
									int paramInt) {
								finish();
							}

						}).show();
	}
}
