/*
 * Shows a grid of the images listed under the URL passed in the "url" extra. onCreate fetches the
 * list through Protocals, records each image's name, class and URL-derived MD5 key in the shared
 * AlbumCollection, saves it, and gives parallel save-path and download-URL arrays to an
 * ImageAdapter that fills the grid. Tapping a cell opens NewImgHomeActivity with the class name
 * and position. showAlbums builds local or remote paths per album, starts up to three QueryImgTask
 * downloads and queues the rest in mDataAlbumProc; MyHandler starts the next queued item when a
 * download reports NOTIFY_DATA. initData must run before anything reads mPath, mRootDir or dialog.
 */
package com.alleRix.animal;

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

    /**
     * Set true when showAlbums starts a download and cleared at the start of each showAlbums call;
     * the polling threads in QueryImgTask loop only while it stays true, so clearing it makes them
     * stop and send DISMISS_DIALOG instead of NOTIFY_DATA.
     */
    private boolean bIndownload = false;
    /**
     * Class name derived in onCreate from the incoming URL; the grid click handler passes it to
     * the viewer so it can find the same AlbumCollection entry.
     */
    String currentClassName;
    private ProgressDialog dialog; // 进度条对话框
    private GridView mGridView;
    private MyAdapter mAdapter;
    /**
     * Image list fetched in onCreate; it feeds the AlbumCollection entry and the ImageAdapter
     * arrays.
     */
    private List<Protocals.Album> mNewDataAlbum = new ArrayList<Protocals.Album>();
    private final List<String> mDataAlbumName = new ArrayList<String>();
    /**
     * Image list fetched in showAlbums; getAlbum and GetImagePathByName search it by name.
     */
    private List<Protocals.Album> mDataAlbum = new ArrayList<Protocals.Album>();
    /**
     * Wait queue of albums whose download has not started yet; it is consumed from index 0, so
     * items start in the order they were queued.
     */
    private final List<Protocals.Album> mDataAlbumProc = new ArrayList<Protocals.Album>();
    /**
     * Holds two entries after showAlbums: the base location first and the current URL last, which
     * is the pair getRelativePath compares.
     */
    private final List<String> mDataURLList = new ArrayList<String>();
    private String strRelativePath = "";
    private String strWebImgRootURL = "";
    /**
     * Static, so every instance shares the last value written by initData.
     */
    private static String mPath;

    private String mRootDir;

    /**
     * False until the first onResume; see onResume for why later resumes close the activity.
     */
    private Boolean bResume = false; // 处理onResume第一次运行标志

    private String strBookMark = "";

    /**
     * Set true in showAlbums when the URL lies inside the local favorite folder; it switches
     * getObjectList to local paths and stops downloads from being started.
     */
    private Boolean bLocal = false;
    private ImageAdapter mImageAdapter;

    /**
     * Created during field initialisation, so it binds to the looper of the thread that constructs
     * the activity and runs handleMessage there.
     */
    private final MyHandler myHandler = new MyHandler();

    // 图集
    class AlbumInfo
    {
        int tag = -1;
        Protocals.Album mAlbum;
        Bitmap mThumbnail;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    public final class ViewHolder
    {
        /**
         * Cached in the cell view's tag so recycled cells reuse the lookup instead of calling
         * findViewById again.
         */
        public ImageView iv_img_cat;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 覆盖TITLE
        fullScreen();
        // The layout must be in place before initView looks up the grid.
        setContentView(R.layout.my_collection);

        // initData runs first so dialog, mPath and mRootDir exist before any handler message or
        // path building needs them.
        initData();
        initView();

        Intent mIntent = getIntent();
        // 需要从完整URL中提取类别标识，便于存取AlbumCollection
        Bundle mBundle = mIntent.getExtras(); // 获得传来的值
        strWebImgRootURL = mBundle.getString("url"); //
        strBookMark = mBundle.getString("bookmark"); // 书签可以重利用

        // 从联网获得图片清单
        mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL, false);

        // Strips the fixed web root prefix to get the class name; a URL of that prefix followed by
        // "cats/" gives "cats/", and a URL without the prefix is kept whole as the class name.
        String className = strWebImgRootURL.replaceAll("http://www.wallpapers.example/wp_hdResource/", "");

        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        // AlbumImageObject and ImageObject are inner classes of AlbumCollection, so instances are
        // created through the shared collection object.
        AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
        aiObj.className = className;

        currentClassName = className;
        // 得到相册中的图片
        Protocals.Album album = null;

        for (int i = 0; i < mNewDataAlbum.size(); i++)
        {
            album = mNewDataAlbum.get(i);
            String url = strWebImgRootURL + className + album.name;
            // 每个图片单元数据都加入到AlbumCollection中保存
            AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();

            imageObj.imageName = album.name;
            imageObj.className = className;
            imageObj.imageMd5 = MD5Util.getStringMd5(url); // 通过URL转换成MD5
                                                           // 作为保存的唯一值
                                                           // 这样就实现不重复存取了！

            aiObj.imageList.add(imageObj);
        }
        // The collection is saved only after every image of the class has been added, so the
        // stored entry is complete.
        albumColl.addAlbumImageObject(aiObj);
        AlbumCollection.SaveShareAlbumCollection();

        // The two arrays are parallel and index i in both is grid position i, which is the index
        // the click handler passes to the viewer.
        String[] savePaths = new String[aiObj.imageList.size()];
        String[] downPaths = new String[aiObj.imageList.size()];
        for (int i = 0; i < aiObj.imageList.size(); i++)
        {
            AlbumCollection.ImageObject imObj = aiObj.imageList.get(i);
            savePaths[i] = imObj.getSavePath();
            downPaths[i] = imObj.getUrl();
        }
        mImageAdapter = new ImageAdapter(MyCollectionActivity.this, mGridView, savePaths, downPaths);
        mGridView.setAdapter(mImageAdapter);
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------

    // --------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 显示图片集合
     *
     * @param strURL
     *            图片集合的URL。
     */
    private void showAlbums(String strURL)
    {
        // Any exception here is caught and ignored, so a failure part-way leaves the lists partly
        // filled and no dialog dismissed.
        try
        {
            String strAlbumImage;

            // All per-load state is reset first; clearing bIndownload also stops polling threads
            // left from an earlier call.
            mDataAlbum.clear();
            mDataAlbumName.clear();
            mDataAlbumProc.clear();
            bIndownload = false;

            mDataURLList.clear();

            String _rootDir = mRootDir;
            String cmpString = _rootDir + "/favorite/";

            // 判断显示网络内容还是本地内容
            if (strWebImgRootURL.indexOf(cmpString) > -1)
            {
                bLocal = true;
                mDataURLList.add(_rootDir + "/favorite/");
            }
            else
                mDataURLList.add("http://www.wallpapers.example/wp_hdResource/");

            // With the base added first and the current URL last, getRelativePath returns what
            // follows the base, for example "A/" and "A/dogs/" give "dogs/".
            mDataURLList.add(strWebImgRootURL);

            mAdapter.notifyDataSetChanged();

            // 从联网获得图片清单
            mDataAlbum = Protocals.getInstance().getCategories(strURL, false);

            Boolean bConn = true;
            // An empty list shows the no-connection dialog, whose OK button finishes the activity.
            if (mDataAlbum.size() == 0)
            {
                String msgTitle = this.getResources().getString(R.string.txt_wifi_none_title);
                String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
                showInfoNoWifi(msgTitle, msgString);
            }
            else
            {
                // The network check happens only when the list is non-empty; without a connection,
                // missing files are skipped rather than downloaded.
                bConn = MainActivity.isNetworkAvailable(this);
                myHandler.sendEmptyMessage(MyHandler.SHOW_DIALOG);

                // 增加判断是否在联网状态
                int iDataCount = 0;

                strRelativePath = getRelativePath(mDataURLList);

                QueryImgTask qit;
                int iTask = 0;
                Object[] arrObjects;

                // Only the first 51 albums, indices 0 to 50, are considered; a list of 20 uses all
                // 20.
                int iMax = 51;
                if (mDataAlbum.size() < iMax)
                    iMax = mDataAlbum.size();

                for (int iIndex = 0; iIndex < iMax; iIndex++)
                {
                    qit = null;
                    Protocals.Album album = mDataAlbum.get(iIndex);

                    if (album != null)
                    {
                        strAlbumImage = album.name;
                        arrObjects = getObjectList(album);

                        String strLocalImgPath = (String) arrObjects[1];

                        // An image already saved on the device counts as loaded without starting a
                        // download.
                        boolean bLocalExists = FileUtil.fileExist(strLocalImgPath);
                        if (bLocalExists) // 是否本地文件存在
                        {

                            iDataCount++;
                            if (bLocal)
                                addAdapterDataLocal(strLocalImgPath);
                            else
                                addAdapterData(strAlbumImage);
                        }
                        else if (bLocal == false && bConn)
                        {
                            // 异步下载
                            iDataCount++;
                            // 设置固定并行下载数为3，其余的放入等待队列
                            if (iTask <= 2)
                            {
                                // Each of the first three downloads waits 300 ms before starting,
                                // so this call blocks its thread for up to 900 ms.
                                try
                                {
                                    Thread.currentThread();
                                    Thread.sleep(300);
                                }
                                catch (InterruptedException localInterruptedException)
                                {
                                    localInterruptedException.printStackTrace();
                                }
                                bIndownload = true;

                                qit = new QueryImgTask();
                                qit.execute(arrObjects);
                                // iTask counts started tasks; values 0, 1 and 2 pass the check, so
                                // the fourth and later missing images go to mDataAlbumProc.
                                iTask = iTask + 1;
                            }
                            else
                                mDataAlbumProc.add(album);
                        }
                    }
                }
                // The dialog is dismissed once tasks are started, not when they finish; completion
                // arrives later through NOTIFY_DATA.
                myHandler.sendEmptyMessage(MyHandler.DISMISS_DIALOG);

                // 若没有数据，提示无网络连接且没有本地保存的图片
                if (iDataCount == 0)
                {

                    String msgString = this.getResources().getString(R.string.txt_no_wifi_data);
                    Toast toast = Toast.makeText(this.getApplicationContext(), msgString, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }
        catch (Exception ex)
        {

        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------

    private Object[] getObjectList(Protocals.Album album)
    {
        // Returns the four task parameters: [0] remote URL, [1] local save path, [2] download
        // thread count as text, [3] image name. In local mode only [1] is filled; for example
        // relative path "dogs/" and name "a.jpg" give mPath + "dogs/a.jpg" remotely and mRootDir +
        // "/favorite" + "dogs/a.jpg" locally.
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
            // QueryImgTask parses this slot with Integer.parseInt, so only remote-mode arrays can
            // be passed to a task.
            arrObjects[2] = String.valueOf(1);
            arrObjects[3] = album.name;
        }
        return arrObjects;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------

    private String getRelativePath(List<String> mURLList)
    {
        String strRelativePath;

        // With fewer than two entries there is no base to strip, so the path is empty.
        if (mURLList.size() <= 1)
        {

            strRelativePath = "";
        }
        else
        {

            String strFirst = mURLList.get(0);
            String strLast = mURLList.get(mURLList.size() - 1);
            // The last entry is assumed to start with the first; only the first entry's length is
            // used, and a last entry shorter than the first makes substring throw.
            strRelativePath = strLast.substring(strFirst.length());
        }

        return strRelativePath;
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------

    private void initData()
    {
        dialog = new ProgressDialog(this);

        // Storage goes under /sdcard when external storage is mounted and under /data otherwise;
        // mPath is always mRootDir plus "/favorite/".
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

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    private void initView()
    {
        mGridView = (GridView) findViewById(R.id.grid);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The viewer receives the class name and the tapped position, which indexes the
                // arrays built in onCreate.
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
    // --------------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * 按名称查找图集对象
     *
     * @param strAlbumName
     * @return 找不到时返回null
     */
    public Protocals.Album getAlbum(String strAlbumName)
    {
        String strAlbumNameTmp;
        Protocals.Album from = null;

        // Linear scan; with duplicate names the first match wins.
        for (int i = 0; i < mDataAlbum.size(); i++)
        {
            strAlbumNameTmp = mDataAlbum.get(i).name;
            if (strAlbumNameTmp.equals(strAlbumName))
            {
                from = mDataAlbum.get(i);
                break;
            }
        }
        return from;
    }
    // --------------------------------------------------------------------------------------------------------------------------------------------------

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Every key, back included, ends in the superclass handling.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
            break;
        }

        return super.onKeyDown(keyCode, event);
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is acted on: the OK result is passed on to this
        // activity's caller and the activity closes; any other result is ignored.
        switch (requestCode)
        {
        case 0:
            switch (resultCode)
            {
            case RESULT_OK:

                Intent intente = new Intent();
                setResult(RESULT_OK, intente);
                finish();
                break;
            }
            break;
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    private int getSize()
    {
        return 0;
    }

    private Bitmap getElement(int iIndex)
    {
        return null;
    }

    /**
     * Returns the image field of the first album whose name matches, or an empty string when none
     * does.
     */
    private String GetImagePathByName(String strImgName)
    {
        Protocals.Album album;
        for (int i = 0; i < mDataAlbum.size(); i++)
        {
            album = mDataAlbum.get(i);
            if (album.name.equals(strImgName))
                return album.image;
        }
        return "";
    }

    private void addAdapterData(String strImgName)
    {
    };

    private void addAdapterDataLocal(String strImgPath)
    {
    };

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    public boolean setBookMark()
    {
        // 加入到书签
        String bookMarkPath = mRootDir + "/favorite/bookmark.xml";
        // Adds the bookmark string received at launch to bookmark.xml in the favorite folder and
        // returns whatever BookMarkUtil.add reports.
        BookMarkUtil bUtil = new BookMarkUtil(bookMarkPath, "bookmark");
        return bUtil.add(strBookMark);
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    // 联网错误信息处理
    public void showInfoNoWifi(String msgTitle, String msgString)
    {

        // The only button closes the activity, so this dialog ends the screen rather than offering
        // a retry.
        new AlertDialog.Builder(this).setTitle(msgTitle).setMessage(msgString)
                .setPositiveButton(getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        MyCollectionActivity.this.finish();

                    }

                }).show();

    }

    // 内部异步线程处理
    // --------------------------------------------------------------------------------------------------------------------------------------------------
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

        /**
         * Starts the download and a separate polling thread, then returns at once; finishing this
         * task does not mean the file is downloaded, which is reported later by the poller's
         * handler message.
         */
        @Override
        protected Object doInBackground(Object[] arrParams)
        {
            // Partial data goes to the Tmp folder under the root directory; the destination is
            // arrParams[1].
            String bookFolderTMP = mRootDir + "/Tmp/";
            int startThread = Integer.parseInt((String) arrParams[2]);
            System.out.println((String) arrParams[0]);
            System.out.println((String) arrParams[1]);
            System.out.println(bookFolderTMP);
            final String strAlbumImage = (String) arrParams[3];
            final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread, (String) arrParams[0], (String) arrParams[1], bookFolderTMP);
            multiDownload.start(); // 启动下载
            Thread td = new Thread(new Runnable()
            {
                public void run()
                {
                    // 下载完毕后，发送一个消息给Handler

                    long currtime = new Date().getTime();
                    long lastdata = 0;
                    // Polls every 200 ms while the download is below 100 percent and bIndownload
                    // is set, sending the percentage as text with SHOW_PROGRESSBAR each tick.
                    while (multiDownload.getPercntInt() < 100 && bIndownload)
                    {
                        try
                        {

                            Thread.sleep(200);
                            currtime = new Date().getTime();

                            long currData = multiDownload.getFileDownloadTotal();
                            if (currData != lastdata)
                            {
                                lastdata = currData;

                            }

                            // 发送当前下载百分比
                            Message m = new Message();
                            m.obj = multiDownload.getPercntInt() + "";
                            m.what = MyHandler.SHOW_PROGRESSBAR;
                            myHandler.sendMessage(m);

                        }
                        catch (InterruptedException ex)
                        {
                            // 下载异常的错误提示
                            Message m1 = new Message();
                            m1.what = -1;
                            myHandler.sendMessage(m1);
                        }
                    }
                    Message m = new Message();
                    // Reaching 100 percent while still active sends NOTIFY_DATA with the image
                    // name, which starts the next queued download; a stop through bIndownload
                    // sends only DISMISS_DIALOG, so the queue does not advance.
                    if (multiDownload.getPercntInt() == 100 && bIndownload)
                    {
                        m.obj = strAlbumImage;
                        m.what = MyHandler.NOTIFY_DATA;
                    }
                    else
                        m.what = MyHandler.DISMISS_DIALOG;

                    myHandler.sendMessage(m);
                }
            });
            td.start();

            return true;
        }
    };

    // --------------------------------------------------------------------------------------------------------------------------------------------------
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

        /**
         * Uses the view-holder pattern: a new cell is inflated only when no recycled view is
         * given, and its ImageView is stored in the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {

            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item, null);

                holder.iv_img_cat = (ImageView) convertView.findViewById(R.id.grid_img);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            Bitmap bitmap = (Bitmap) getElement(position);

            holder.iv_img_cat.setImageBitmap(bitmap);

            return convertView;
        }
    }

    // --------------------------------------------------------------------------------------------------------------------------------------------------
    // 消息处理
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    class MyHandler extends Handler
    {

        private static final String INFO = "info";
        private static final String REMOTE_VERSION = "remote_version";
        private static final int NOTIFY_DATA = 1; // 显示图片局部刷新
        private static final int SHOW_PROGRESSBAR = 2; // 滚动条样式刷新
        private static final int DISMISS_PROGRESSBAR = 3; // 隐藏滚动条
        private static final int SHOW_DOWNLOAD_PERCENT = 4; // 文本的样式刷新
        private static final int SET_PAGEINFO = 5;
        private static final int SHOW_DIALOG = 6;
        private static final int DISMISS_DIALOG = 7;
        private static final int SHOW_MSG = 8;

        // 用于通知GridView更新数据
        private void notifyDataSetChanged()
        {
            // Uses code 1, the same as NOTIFY_DATA, so it adds a null name and also starts the
            // next queued download.
            Message localMessage = new Message();
            localMessage.what = 1;
            sendMessage(localMessage);
        }

        // 显示对话框
        private void showMyDialog()
        {
            sendEmptyMessage(SHOW_DIALOG);
        }

        // 取消对话框
        private void dismissMyDialog()
        {
            sendEmptyMessage(DISMISS_DIALOG);
        }

        /**
         * Runs on the handler's looper; dialog changes and advancing the download queue happen
         * here.
         */
        public void handleMessage(Message msg)
        {
            String strImgName;
            switch (msg.what)
            {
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
                    dialog.dismiss();
                break;
            }
            // Each completed download removes the head of the wait queue and starts it, so the
            // number of running downloads stays at the number showAlbums started until the queue
            // empties.
            case NOTIFY_DATA:
            {
                if (dialog != null)
                    dialog.dismiss();
                // 加入下载好的图片，并启动等待队列中的下一个下载
                strImgName = (String) msg.obj;
                addAdapterData(strImgName);
                if (mDataAlbumProc.size() > 0)
                {
                    QueryImgTask qit = new QueryImgTask();
                    Protocals.Album album = mDataAlbumProc.get(0);
                    qit.execute(getObjectList(album));
                    mDataAlbumProc.remove(0);
                }

                break;
            }
            case SHOW_MSG:
            {
                msg.getData();
                break;
            }
            case DISMISS_PROGRESSBAR:
                break;
            }
            super.handleMessage(msg);

        }
    }

    // 封装onResume
    @Override
    public void onResume()
    { // 在这里才得到焦点
        // The first resume follows onCreate and only sets the flag; any later resume, such as
        // returning from the viewer opened by a tap, finishes the activity.
        if (bResume)
            finish();
        else
            // 处理onResume第一次运行标志
            bResume = true;
        super.onResume();
    }

}
