/*
 * Shows one category of wallpapers as a thumbnail grid and records that category in the shared
 * album collection. onCreate takes the category URL and bookmark from the launching intent and
 * fetches the category's album list. It turns each album into an image object, saves the
 * collection, and builds the grid adapter from two index-aligned arrays: save paths and download
 * URLs. A tap opens the full-screen viewer with the class name and tapped position. Downloads run
 * through QueryImgTask, which hands its progress and completion to MyHandler on the UI thread; the
 * handler then starts the next album waiting in mDataAlbumProc.
 */
package com.alleRix.images3D;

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
    /**
     * Single progress dialog created in initData; MyHandler shows and dismisses it in response to
     * SHOW_DIALOG, DISMISS_DIALOG and NOTIFY_DATA messages.
     */
    private ProgressDialog dialog;
    /**
     * Gate for the download monitor threads: each keeps polling only while this is true, and
     * reports completion only if it is still true at the end.
     */
    private boolean bIndownload = false;
    private MyAdapter mAdapter;

    private GridView mGridView;
    private List<Album> mNewDataAlbum = new ArrayList<Album>();
    private List<String> mDataAlbumName = new ArrayList<String>();
    private List<Album> mDataAlbum = new ArrayList<Album>();
    /**
     * Albums waiting for a download slot; each NOTIFY_DATA message starts a download for the head
     * of this list and removes it, so the queue drains one album per completed download.
     */
    private List<Album> mDataAlbumProc = new ArrayList<Album>();
    /**
     * Holds the root location as its first entry and the current category URL as its last;
     * getRelativePath derives the sub-folder from the difference between them.
     */
    private List<String> mDataURLList = new ArrayList<String>();
    private String strRelativePath = "";

    private String strWebImgRootURL = "";
    private String mRootDir;
    /**
     * Static, so every instance shares the last value set by initData.
     */
    private static String mPath;

    /**
     * Becomes true on the first onResume; any later resume finishes the activity.
     */
    private Boolean bResume = false;
    private String strBookMark = "";
    private Boolean bLocal = false;
    private ImageAdapter mImageAdapter;

    /**
     * Class name of the category now shown; the grid click handler passes it to the viewer so the
     * viewer can find the same image list.
     */
    String currentClassName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        // set up the activity view
        setContentView(R.layout.my_collection);

        initData();
        initView();

        Intent intent=getIntent();
        Bundle bundle=intent.getExtras();
        // The two extras are read before anything else uses them; the fetch and the class-name
        // derivation below both depend on the URL.
        strWebImgRootURL = bundle.getString("url");
        strBookMark = bundle.getString("bookmark");

        mNewDataAlbum = Protocals.getInstance().getCategories(strWebImgRootURL,false);
        // Strips the fixed resource-root prefix, so a URL ending in ".../wp_hdResource/cars/"
        // gives the class name "cars/".
        String className = strWebImgRootURL.replaceAll("http://www.wallpaper-host.example/wp_hdResource/", "");

        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumImageObject aiObj = albumColl.new AlbumImageObject();
        aiObj.className = className;
        currentClassName = className;
        for(int i=0;i<mNewDataAlbum.size();i++){
            Album album = mNewDataAlbum.get(i);
            String url = strWebImgRootURL + className + album.name;
            ImageObject imageObj = albumColl.new ImageObject();
            imageObj.imageName = album.name;
            imageObj.className = className;
            // Each image's key is the MD5 of the root URL, class name and album name joined in
            // that order.
            imageObj.imageMd5 = MD5Util.getStringMd5(url);
            aiObj.imageList.add(imageObj);
        }

        // The category must be added before SaveShareAlbumCollection so it is persisted; the
        // viewer opened on click looks images up by this class name.
        albumColl.addAlbumImageObject(aiObj);
        AlbumCollection.SaveShareAlbumCollection();

        // Both arrays follow imageList order, so grid position j has its save path and download
        // URL at index j, and the viewer's index matches it.
        String [] savePaths = new String[aiObj.imageList.size()];
        String [] downPaths = new String[aiObj.imageList.size()];
        for(int j=0; j<aiObj.imageList.size(); j++) {
            ImageObject imObj = aiObj.imageList.get(j);
            savePaths[j] = imObj.getSavePath();
            downPaths[j] = imObj.getUrl();
        }

        mImageAdapter = new ImageAdapter(this, mGridView, savePaths, downPaths);
        mGridView.setAdapter(mImageAdapter);
    }

    private Bitmap getElement(int iIndex)
    {
        return null;
    }

    private int getSize()
    {
        return 0;
    }

    private void showAlbums(String strURL){
        try {
            mDataAlbum.clear();
            mDataAlbumName.clear();
            mDataAlbumProc.clear();
            bIndownload = false;
            mDataURLList.clear();
            String cmpString = mRootDir + "/favorite/";
            if(strWebImgRootURL.indexOf(cmpString)>-1) {
                bLocal = true;
                mDataURLList.add(mRootDir + "/favorite/");
            }else{
                mDataURLList.add("http://www.wallpaper-host.example/wp_hdResource/");
            }
            mDataURLList.add(strWebImgRootURL);
            mAdapter.notifyDataSetChanged();
            mDataAlbum = Protocals.getInstance().getCategories(strURL,false);
            if(mDataAlbum.size() == 0){
                String msgTitle =getResources().getString(R.string.txt_wifi_none_title);
                String msgString=getResources().getString(R.string.txt_no_wifi_data);
                showInfoNoWifi(msgTitle,msgString);
            }else{
                Boolean bConn = MainActivity.isNetworkAvailable(MyCollectionActivity.this);
                myHandler.showMyDialog();
                strRelativePath = getRelativePath(mDataURLList);
                int iTask = 0;
                int iMax = 51;
                int iDataCount = 0;
                if(mDataAlbum.size() < iMax){
                    iMax = mDataAlbum.size();
                }
                for (int iIndex=0; iIndex < iMax; iIndex++) {
                    Album album = mDataAlbum.get(iIndex);
                    if(album !=null){
                        Object[] arrObjects = getObjectList(album);
                        String strLocalImgPath = (String)arrObjects[1];
                        if(FileUtil.fileExist(strLocalImgPath))
                        {
                            iDataCount++;
                            if(bLocal){
                                addAdapterDataLocal(strLocalImgPath);
                            }else{
                                addAdapterData(album.name);
                            }
                        }else{
                            if(bLocal==false && bConn){
                                iDataCount++;
                                if (iTask <=2){
                                    try {
                                        Thread.currentThread().sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    bIndownload = true;
                                    QueryImgTask qit = new QueryImgTask();
                                    qit.execute(arrObjects);
                                    iTask++;
                                }else{
                                    mDataAlbumProc.add(album);
                                }
                            }
                        }
                    }
                }
                myHandler.dismissMyDialog();
                if(iDataCount==0)
                {
                    String msgString=getResources().getString(R.string.txt_no_wifi_data);
                    Toast toast=Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        }catch(Exception e){
        }
    }
    /**
     * Builds the argument array that QueryImgTask.doInBackground reads by position: [0] download
     * URL, [1] local file path, [2] thread count as a string, [3] album name. For favourites, the
     * local path sits under the favorite folder and the other entries are empty strings; for web
     * albums, the file path is mPath plus the relative sub-folder plus the album name, with one
     * download thread.
     */
    private Object[] getObjectList(Album album) {
        Object[] arrObjects = new Object[4];
        if (bLocal) {
            arrObjects[0] = "";
            arrObjects[1] = mRootDir + "/favorite" + strRelativePath + album.name;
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

    private void addAdapterData(String strImgName) {
    }

    private void addAdapterDataLocal(String strImgPath){
    }

    /**
     * Returns whatever the last entry has beyond the length of the first. For example, first
     * "/r/favorite/" and last "/r/favorite/cars/" give "cars/". Fewer than two entries gives an
     * empty string. The last entry must start with the first for the result to be meaningful, and
     * it must be at least as long or substring throws.
     */
    private String getRelativePath(List<String> mURLList) {
        if (mURLList.size() <= 1)
            return "";
        String strFirst = mURLList.get(0);
        String strLast = mURLList.get(mURLList.size() - 1);
        return strLast.substring(strFirst.length());
    }

    private String GetImagePathByName(String strImgName){
        for(int i=0;i<mDataAlbum.size();i++){
            Album album = mDataAlbum.get(i);
            if(album.name.equals(strImgName)){
                return album.image;
            }
        }
        return "";
    }
    /**
     * Ties a thumbnail bitmap to its album; tag starts at -1 until a position is assigned.
     */
    class AlbumInfo{
        int tag;
        Bitmap mThumbnail;
        Album mAlbum;
        public AlbumInfo(){
            tag = -1;
        }
    }
    /**
     * Picks the storage root: external storage when it is mounted, otherwise the /data tree. mPath
     * is the favorite folder under that root, with a trailing slash.
     */
    private void initData(){
        dialog = new ProgressDialog(this);
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
        {
            mPath = "/sdcard"+ Constant.WPPARENT + "/favorite/";
            mRootDir = "/sdcard"+ Constant.WPPARENT;
        }
        else
        {
            mPath = "/data"+ Constant.WPPARENT + "/favorite/";
            mRootDir = "/data"+ Constant.WPPARENT;
        }
    }
    /**
     * The position passed to the viewer is the grid position, which matches the order of the image
     * objects added in onCreate.
     */
    private void initView(){
        mGridView = (GridView)this.findViewById(R.id.grid);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
     * Message codes that the handler and the download threads share. Several of them (progress
     * bar, percent, page info, message) are accepted but cause no action in handleMessage.
     */
    static private final int NOTIFY_DATA = 1;
    static private final int SHOW_PROGRESSBAR = 2;
    static private final int DISMISS_PROGRESSBAR = 3;
    static private final int SHOW_DOWNLOAD_PERCENT = 4;
    static private final int SET_PAGEINFO = 5;
    static private final int SHOW_DIALOG = 6;
    static private final int DISMISS_DIALOG = 7;
    static private final int SHOW_MSG = 8;
    static private final String INFO = "info";
    static private final String REMOTE_VERSION = "remote_version";
    /**
     * Created when the activity is constructed on the main thread, so its messages are handled on
     * the UI thread; worker threads can therefore send it dialog and adapter updates.
     */
    private final MyHandler myHandler = new MyHandler();
    class MyHandler extends Handler {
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

        public void handleMessage(Message paramMessage) {
            switch (paramMessage.what) {
                // Completion of one download: dismisses the dialog, adds the finished album by
                // name, then starts the next queued album, if any, so only one extra download
                // begins per completion.
                case NOTIFY_DATA:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String strImgName = (String)paramMessage.obj;
                    addAdapterData(strImgName);
                    if(mDataAlbumProc.size()>0){
                        QueryImgTask qit = new QueryImgTask();
                        Album album = mDataAlbumProc.get(0);
                        qit.execute(getObjectList(album));
                        mDataAlbumProc.remove(0);
                    }
                    break;
                case SHOW_PROGRESSBAR:
                    break;
                case DISMISS_PROGRESSBAR:
                    break;
                case SHOW_DOWNLOAD_PERCENT:
                    break;
                case SET_PAGEINFO:
                    break;
                case SHOW_DIALOG:
                    if (dialog != null) {
                        dialog.setMessage("Loading...");
                        dialog
                                .show();
                    }
                    break;
                case DISMISS_DIALOG:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case SHOW_MSG: {
                    Bundle localBundle = paramMessage.getData();
                    break;
                }
            }
            // The base Handler.handleMessage does nothing, so this call adds no behaviour after
            // the switch.
            super.handleMessage(paramMessage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode== KeyEvent.KEYCODE_BACK){
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Linear search of the current album list by name; returns the first match, or null when no
     * album has that name.
     */
    public Album getAlbum(String strAlbumName){
        for(int i=0;i<mDataAlbum.size();i++){
            String strAlbumNameTmp = mDataAlbum.get(i).name;
            if(strAlbumNameTmp.equals(strAlbumName)){
                return mDataAlbum.get(i);
            }
        }
        return null;
    }


    /**
     * Raw AsyncTask whose doInBackground receives the array built by getObjectList.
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
            myHandler.sendEmptyMessage(NOTIFY_DATA);

        }

        protected void onProgressUpdate(int iPercent) {
            Message m = new Message();
            m.what = SHOW_DIALOG;
            m.obj = iPercent + "%";
            myHandler.sendMessageDelayed(m, 0);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Partial data goes to a Tmp folder under the storage root rather than straight to the
            // target path.
            final String bookFolderTMP = mRootDir + "/Tmp/";
            int startThread = Integer.parseInt((String)params[2]);
            System.out.println((String)params[0]);
            System.out.println((String)params[1]);
            System.out.println(bookFolderTMP);
            // The album name is captured here so the monitor thread can send it with NOTIFY_DATA
            // when the file completes.
            final String strAlbumImage = (String)params[3];
            final MultiDownloadNew multiDownload = new MultiDownloadNew(startThread,
                    (String)params[0], (String)params[1], bookFolderTMP);
            multiDownload.start();
            Thread tdDownload = new Thread(new Runnable() {

                public void run() {
                    long lastdata = 0;
                    long currData = 0;
                    long date1 = new Date().getTime();
                    // Polls every 200 ms until the download reports 100 percent or bIndownload is
                    // cleared, sending each reading as a SHOW_PROGRESSBAR message.
                    while (multiDownload.getPercntInt() < 100 && bIndownload) {
                        try {
                            Thread.currentThread().sleep(200);
                            date1 = new Date().getTime();
                            currData = multiDownload.getFileDownloadTotal();
                            if(currData!=lastdata)
                            {
                                lastdata=currData;
                            }
                            Message m = new Message();
                            m.obj = "" + multiDownload.getPercntInt();
                            m.what = SHOW_PROGRESSBAR;
                            myHandler.sendMessage(m);

                        } catch (InterruptedException e) {
                            Message m = new Message();
                            // Code -1 matches no case in handleMessage, so an interrupted sleep is
                            // effectively ignored and polling continues.
                            m.what = -1;
                            myHandler.sendMessage(m);
                        }
                    }
                    Message m = new Message();
                    // NOTIFY_DATA, which starts the next queued album, is sent only when the file
                    // completed while downloads were still enabled; otherwise the dialog is just
                    // dismissed.
                    if(multiDownload.getPercntInt()==100 && bIndownload){
                        m.obj = strAlbumImage;
                        m.what = NOTIFY_DATA;
                    }else{
                        m.what = DISMISS_DIALOG;
                    }
                    myHandler.sendMessage(m);
                }
            });
            tdDownload.start();
            return true;
        }
    }
    /**
     * Appends the bookmark string received at launch to the bookmark XML file in the favorite
     * folder and returns whatever the add call reports.
     */
    public boolean setBookMark(){
        BookMarkUtil bUtil = new BookMarkUtil(mRootDir+ "/favorite/bookmark.xml","bookmark");
        return bUtil.add(strBookMark);
    }
    /**
     * The dialog's only button closes this activity, so dismissing it through OK leaves the
     * screen.
     */
    public void showInfoNoWifi( String msgTitle,String msgString){
        AlertDialog ad = new AlertDialog.Builder(MyCollectionActivity.this).setTitle(msgTitle)
                .setMessage(msgString)
                .setPositiveButton((String)getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyCollectionActivity.this.finish();
                            }
                        }).show();
    }
    @Override
    public void onResume (){
        // Because the flag is set on the first resume, coming back to this screen from any other
        // activity, including the viewer, finishes it.
        if (bResume) {
            finish();
        } else{
            bResume = true;
        }
        super.onResume();
    }

    /**
     * For request code 0, a result code of -1 (RESULT_OK) is passed up to this activity's caller
     * with an empty intent, and the activity finishes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                switch (resultCode) {
                    case -1: {
                        Intent intentA = new Intent();
                        this.setResult(-1, intentA);
                        finish();
                    }
                }
        }
    }
    /**
     * Caches the row's image view in the view's tag, so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView iv_img_cat;       //category thumbnail icon
    }
    class MyAdapter extends BaseAdapter
    {
        public MyAdapter() {}
        public int getCount() {
            return getSize();
        }
        public Object getItem(int iIndex){
            return getElement(iIndex);
        }
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder ;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in its tag is reused.
            if(convertView==null) {
                holder=new ViewHolder();
                convertView= LayoutInflater.from(MyCollectionActivity.this).inflate(R.layout.my_collection_item, null);
                holder.iv_img_cat=(ImageView)convertView.findViewById(R.id.grid_img);
                convertView.setTag(holder);
            } else{
                holder=(ViewHolder)convertView.getTag();
            }
            Bitmap bitmap = getElement(position);
            holder.iv_img_cat.setImageBitmap(bitmap);
            return convertView;
        }
    }
}
