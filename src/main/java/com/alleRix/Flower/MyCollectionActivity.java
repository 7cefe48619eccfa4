/*
 * Builds and shows a grid of one category's images from a URL passed in by the caller. onCreate
 * reads the "url" and "bookmark" extras and fetches the category's albums through Protocals. It
 * records one ImageObject per album in the shared AlbumCollection, saves the collection, and gives
 * the matching save and download paths to an ImageAdapter. showAlbums is a second loading path: it
 * starts at most three QueryImgTask downloads and queues the rest in mDataAlbumProc. MyHandler
 * then starts one queued download each time a download reports completion. Tapping a cell opens
 * NewImgHomeActivity with the class name and the cell position.
 */
package com.alleRix.Flower;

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

    private final List<String> mDataAlbumName = new ArrayList();

    /**
     * Replaced wholesale by the category fetch in showAlbums; getAlbum and GetImagePathByName
     * search this list by name.
     */
    private List<Album> mDataAlbum = new ArrayList<Album>();
    /**
     * FIFO of albums still waiting to download; MyHandler's NOTIFY_DATA case pops the head each
     * time a running download reports.
     */
    private final List<Album> mDataAlbumProc = new ArrayList<Album>();
    /**
     * Holds two entries after showAlbums, the root location first and the current URL last;
     * getRelativePath works on exactly those two ends.
     */
    private final List<String> mDataURLList = new ArrayList<String>();
    private String strRelativePath = "";
    private ProgressDialog dialog;
    /**
     * Static, so the path chosen by the latest initData call is shared by every instance.
     */
    private static String mPath;
    private String strWebImgRootURL = "";
    private MyAdapter mAdapter;
    /**
     * Stays false only until the first onResume; any later resume finishes the activity.
     */
    private Boolean bResume = false;

    private String strBookMark = "";
    private Boolean bLocal = false;
    private String mRootDir;
    private GridView mGridView;
    private ImageAdapter mImageAdapter;
    String currentClassName;

    private final MyHandler myHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fullScreen();
        setContentView(R.layout.my_collection);
        initData();
        initView();
        Intent intent = this.getIntent();

        Bundle bundle = intent.getExtras();
        strWebImgRootURL = bundle.getString("url");
        strBookMark = bundle.getString("bookmark");
        mNewDataAlbum = Protocals.getInstance().getCategories(
                strWebImgRootURL, false);

        // Removes the fixed host prefix to get the class name; a URL without that prefix is kept
        // whole as the class name.
        String className = strWebImgRootURL.replaceAll(
                "http://www.wallpaper-host.example/wp_hdResource/", "");
        final AlbumCollection albumColl = AlbumCollection
                .getShareAlbumCollection();
        final AlbumImageObject aiObj = albumColl.new AlbumImageObject();
        aiObj.className = className;
        this.currentClassName = className;
        String url;
        for (int i = 0; i < mNewDataAlbum.size(); i++) {
            Album album = mNewDataAlbum.get(i);
            url = strWebImgRootURL + className + album.name;
            ImageObject imageObj = albumColl.new ImageObject();
            imageObj.imageName = album.name;
            imageObj.className = className;
            // The MD5 of the composed root + class + name string is stored with each image.
            imageObj.imageMd5 = MD5Util.getStringMd5(url);
            aiObj.imageList.add(imageObj);
        }
        // The object is registered first and then persisted, so the saved file includes this
        // category.
        albumColl.addAlbumImageObject(aiObj);
        AlbumCollection.SaveShareAlbumCollection();

        // Both arrays follow imageList order, so index j matches the grid position passed on as
        // "index" when a cell is tapped.
        final String savePaths[] = new String[aiObj.imageList.size()];
        final String downPaths[] = new String[aiObj.imageList.size()];
        for (int j = 0; j < aiObj.imageList.size(); j++) {
            ImageObject imObj = aiObj.imageList.get(j);
            savePaths[j] = imObj.getSavePath();
            downPaths[j] = imObj.getUrl();
        }
        mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
        mGridView.setAdapter(mImageAdapter);
    }

    private boolean bIndownload = false;

    private List<Album> mNewDataAlbum = new ArrayList<Album>();

    private void showAlbums(String strURL) {
        try {
            mDataAlbum.clear();
            mDataAlbumName.clear();
            mDataAlbumProc.clear();
            bIndownload = false;

            mDataURLList.clear();
            // Local mode applies when the root URL contains the favorite directory; in that mode
            // nothing is downloaded and only existing files are shown.
            final String cmpString = mRootDir + "/favorite/";
            if (strWebImgRootURL.indexOf(cmpString) > -1) {
                bLocal = true;
                mDataURLList.add(mRootDir + "/favorite/");
            } else {
                mDataURLList
                        .add("http://www.wallpaper-host.example/wp_hdResource/");
            }

            mDataURLList.add(strWebImgRootURL);
            mAdapter.notifyDataSetChanged();
            mDataAlbum = Protocals.getInstance().getCategories(strURL, false);
            // With no albums, a dialog is shown whose OK button finishes the activity.
            if (mDataAlbum.size() == 0) {
                final String msgTitle = getResources().getString(
                        R.string.txt_wifi_none_title);
                final String msgString = getResources().getString(
                        R.string.txt_no_wifi_data);
                showInfoNoWifi(msgTitle, msgString);
            } else {

                final Boolean bConn = MainActivity.isNetworkAvailable(this);
                myHandler.showMyDialog();

                // For example, with "R/" first and "R/roses/" last, the result is "roses/", which
                // getObjectList inserts into every local path.
                strRelativePath = getRelativePath(mDataURLList);
                int iTask = 0;
                // At most the first 51 albums are processed on each call.
                int iMax = 51;
                int iDataCount = 0;
                if (mDataAlbum.size() < iMax) {
                    iMax = mDataAlbum.size();
                }

                for (int iIndex = 0; iIndex < iMax; iIndex++) {
                    final Album album = mDataAlbum.get(iIndex);
                    if (album == null) {
                        continue;
                    }
                    final Object[] arrObjects = getObjectList(album);
                    final String strLocalImgPath = (String) arrObjects[1];
                    // An image already on disk is counted and added at once. A missing one counts
                    // only in remote mode with a network connection.
                    if (FileUtil.fileExist(strLocalImgPath)) {
                        iDataCount++;
                        if (bLocal) {
                            addAdapterDataLocal(strLocalImgPath);
                        } else {
                            addAdapterData(album.name);
                        }

                    } else {
                        if (!bLocal && bConn) {
                            iDataCount++;
                            if (iTask <= 2) {
                                // 下载线程最多3个，超过的图片，先放在列表里
                                try {
                                    // Pauses the calling thread for 300 ms before starting each of
                                    // the first three tasks.
                                    Thread.currentThread().sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Must be true before a task starts, because the progress watcher
                                // loops only while this flag holds.
                                bIndownload = true;
                                QueryImgTask qit = new QueryImgTask();
                                qit.execute(arrObjects);
                                iTask++;
                            } else {
                                mDataAlbumProc.add(album);
                            }
                        }
                    }

                }

                // The dialog is dismissed as soon as the tasks have been launched, not when their
                // downloads finish.
                myHandler.dismissMyDialog();
                // The toast appears only when no album was found on disk and none could be
                // downloaded.
                if (iDataCount == 0) {
                    final String msgString = getResources().getString(
                            R.string.txt_no_wifi_data);
                    Toast toast = Toast.makeText(getApplicationContext(),
                            msgString, Toast.LENGTH_LONG);
                    toast.show();

                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the four-slot argument array that QueryImgTask reads: [0] remote URL, [1] local file
     * path, [2] thread count as a string, [3] album name. In local mode only the path is filled,
     * and the other slots are empty strings. For example, relative path "roses/" and name "a.jpg"
     * in remote mode give mPath + "roses/a.jpg".
     */
    private Object[] getObjectList(Album album) {
        final Object[] arrObjects = new Object[4];
        if (bLocal) {
            arrObjects[0] = "";
            arrObjects[1] = mRootDir + "/favorite" + strRelativePath
                    + album.name;
            arrObjects[2] = "";
            arrObjects[3] = "";
        } else {
            arrObjects[0] = strWebImgRootURL + album.name;
            arrObjects[1] = mPath + strRelativePath + album.name;
            arrObjects[2] = String.valueOf(1);
            arrObjects[3] = album.name;
        }
        return arrObjects;
    }

    /**
     * Returns the part of the last URL that follows the first one's length. It needs the last
     * entry to be at least as long as the first, otherwise substring throws.
     */
    private String getRelativePath(List<String> mURLList) {
        if (mURLList.size() <= 1) {
            return "";
        }

        final String strFirst = mURLList.get(0);
        final String strLast = mURLList.get(mURLList.size() - 1);

        final String s = strLast.substring(strFirst.length());
        return s;

    }

    private void initData() {
        // 下载路径
        dialog = new ProgressDialog(this);
        // Chooses external storage when it is mounted and internal "/data" otherwise; mPath is
        // always the favorite folder under mRootDir.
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

        // Passes the current class name and the tapped position, so NewImgHomeActivity opens the
        // same category at that image.
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("className", MyCollectionActivity.this.currentClassName);
                bundle.putInt("index", position);
                intent.putExtras(bundle);
                intent.setClass(MyCollectionActivity.this, NewImgHomeActivity.class);
                MyCollectionActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both branches hand the key to the superclass, so BACK gets no special handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Linear search that returns the first album with an equal name, or null when there is none.
     */
    public Album getAlbum(String strAlbumName) {

        for (int i = 0; i < mDataAlbum.size(); i++) {
            String strAlbumNameTmp = mDataAlbum.get(i).name;
            if (strAlbumNameTmp.equals(strAlbumName)) {
                return mDataAlbum.get(i);
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child started with request code 0 that returns RESULT_OK makes this activity also
        // report RESULT_OK and close; other results are ignored.
        switch (requestCode) {
            case 0:
                switch (resultCode)
                {
                    case Activity.RESULT_OK: {
                        Intent intentA = new Intent();
                        setResult(Activity.RESULT_OK, intentA);
                        finish();
                    }
                    break;
                    default:
                        break;
                }
        }

    }

    /**
     * Pairs a thumbnail with its album; tag starts at -1.
     */
    class AlbumInfo {
        Bitmap mThumbnail;

        Album mAlbum;

        int tag = -1;
    }

    // Adapter for our image files.
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count and the items come from the activity's getSize and getElement, so the
            // adapter keeps no data of its own.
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

            ViewHolder holder;
            // Inflates a cell only when there is no recycled view, and keeps the ImageView in a
            // holder to skip findViewById on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MyCollectionActivity.this).inflate(
                        R.layout.my_collection_item, null);
                holder.iv_img_cat = (ImageView) convertView
                        .findViewById(R.id.grid_img);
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

    /**
     * Appends strBookMark to favorite/bookmark.xml under mRootDir and returns whatever
     * BookMarkUtil.add reports.
     */
    public boolean setBookMark() {

        BookMarkUtil bUtil = new BookMarkUtil(mRootDir + "/favorite/bookmark.xml", "bookmark");
        return (bUtil.add(strBookMark));
    }

    public void showInfoNoWifi(String msgTitle, String msgString) {

        new AlertDialog.Builder(this)
                .setTitle(msgTitle)
                .setMessage(msgString)
                .setPositiveButton(getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Closing the dialog also closes the activity, since there is
                                // nothing to show.
                                finish();
                            }
                        }).show();

    }

    class QueryImgTask extends AsyncTask {
        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        protected void onPostExecute(final String strtxt) {
            myHandler.sendEmptyMessage(MyHandler.NOTIFY_DATA);
        }

        protected void onProgressUpdate(final int iPercent) {
            final Message m = new Message();
            m.what = MyHandler.SHOW_DIALOG;
            m.obj = iPercent + "%";
            myHandler.sendMessageDelayed(m, 0);
        }

        /**
         * Starts a MultiDownloadNew for one image and returns right away. A separate watcher
         * thread tracks progress and posts the outcome to MyHandler. Slot [2] must parse as an
         * int, which only remote-mode arrays provide.
         */
        @Override
        protected Object doInBackground(Object[] arrParams) {
            // Temporary download folder is "Tmp/" under mRootDir.
            String bookFolderTMP = mRootDir
                    + "/" + "Tmp/";
            final int startThread = Integer
                    .parseInt((String) arrParams[2]);
            System.out.println((String) arrParams[0]);
            System.out.println((String) arrParams[1]);
            System.out.println(bookFolderTMP);
            final String strAlbumImage = (String) arrParams[3];

            final MultiDownloadNew multiDownload = new MultiDownloadNew(
                    startThread, (String) arrParams[0], (String) arrParams[1],
                    bookFolderTMP);
            multiDownload.start();
            Thread tdDownload = new Thread(new Runnable() {
                @Override
                public void run() {
                    final long startTime = (new Date()).getTime();
                    long lastdata = 0;
                    // Polls every 200 ms until the download reaches 100 percent or bIndownload is
                    // cleared.
                    while (multiDownload.getPercntInt() < 100 && bIndownload) {
                        try {
                            Thread.sleep(200);
                            final long endTime = (new Date()).getTime();
                            final long currData = multiDownload
                                    .getFileDownloadTotal();
                            if (currData != lastdata) {
                                lastdata = currData;
                            }

                            final Message m = new Message();
                            m.obj = multiDownload.getPercntInt() + "";
                            m.what = MyHandler.SHOW_PROGRESSBAR;
                            myHandler.sendMessage(m);

                        } catch (InterruptedException e) {
                            // An interrupted sleep posts a message with what = -1 and the loop
                            // keeps polling.
                            final Message interruptMsg = new Message();
                            interruptMsg.what = -1;
                            myHandler.sendMessage(interruptMsg);

                        }

                    }
                    final Message m = new Message();
                    // Only a finished download posts NOTIFY_DATA with the album name, which makes
                    // the handler start the next queued album. A stopped one just dismisses the
                    // dialog.
                    if (multiDownload.getPercntInt() == 100 && bIndownload) {
                        m.obj = strAlbumImage;

                        m.what = MyHandler.NOTIFY_DATA;
                    } else {
                        m.what = MyHandler.DISMISS_DIALOG;
                    }
                    myHandler.sendMessage(m);
                }
            });
            tdDownload.start();
            return true;
        }
    }

    @Override
    public void onResume() {

        if (bResume) {
            finish();
        } else {
            bResume = true;
        }
        super.onResume();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs on the UI thread. Dialog
     * and adapter changes posted from background threads are therefore safe to apply here.
     */
    class MyHandler extends Handler {
        private final static int DISMISS_DIALOG = 7;
        private final static int DISMISS_PROGRESSBAR = 3;
        private final static int SET_PAGEINFO = 5;
        private final static int SHOW_PROGRESSBAR = 2;
        private final static String REMOTE_VERSION = "remote_version";
        private final static String INFO = "info";
        private final static int NOTIFY_DATA = 1;
        private final static int SHOW_DOWNLOAD_PERCENT = 4;
        private final static int SHOW_DIALOG = 6;
        private static final int SHOW_MSG = 8;

        /**
         * Posts a message rather than dismissing directly, so callers on any thread can use it.
         */
        private void dismissMyDialog() {
            this.sendEmptyMessage(DISMISS_DIALOG);

        }

        private void showMyDialog() {
            this.sendEmptyMessage(SHOW_DIALOG);

        }

        private void notifyDataSetChanged() {
            Message localMessage = new Message();
            localMessage.what = NOTIFY_DATA;
            this.sendMessage(localMessage);

        }

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {
                case SHOW_DIALOG:

                    if (dialog != null) {
                        dialog.setMessage("Loading...");
                        dialog.show();
                    }
                    break;
                case DISMISS_DIALOG:
                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    break;
                // Each completion starts at most one queued download, which keeps the running
                // tasks to the three started by showAlbums.
                case NOTIFY_DATA:

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    final String strImgName = (String) message.obj;
                    addAdapterData(strImgName);
                    if (mDataAlbumProc.size() > 0) {
                        final QueryImgTask qit = new QueryImgTask();
                        final Album album = mDataAlbumProc.get(0);
                        qit.execute(getObjectList(album));
                        mDataAlbumProc.remove(0);
                    }

                    break;
                case SHOW_MSG:
                    message.getData();
                    break;
                default:
                    break;
            }

            super.handleMessage(message);
        }
    }

    private void addAdapterData(String strImgName) {
    }

    private void addAdapterDataLocal(String strImgPath) {

    }

    private int getSize() {

        return 0;
    }

    private Bitmap getElement(int iIndex) {
        return null;
    }

    /**
     * Returns the image field of the first album whose name matches, or "" when none matches.
     */
    private String GetImagePathByName(String strImgName) {

        for (int i = 0; i < mDataAlbum.size(); i++) {
            Album album = mDataAlbum.get(i);
            if (album.name.equals(strImgName)) {
                return album.image;
            }
        }
        return "";
    }
}
