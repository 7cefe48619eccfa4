/*
 * Shows a swipeable full-screen gallery of one album's large images and lets the user set the
 * current one as wallpaper, crop it, save it to the downloads album or delete it from there.
 * onCreate looks up the shared AlbumCollection entry named by the "className" extra, builds one
 * ResourcesObject per image, picks a file-based or URL-based pager adapter from that name, and
 * jumps to the "index" extra. currentIndex is the shared state: page changes, prev and next update
 * it, and the set, crop, download and delete actions read it. Setting the wallpaper runs on a
 * worker thread that reports back through a broadcast caught by setWallReceiver, which closes the
 * progress dialog. Cropping goes out through startActivityForResult and returns in
 * onActivityResult.
 */
package com.alleRix.Iphone5;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alleRix.Iphone5.crop.CropWallpaperActivity;
import com.alleRix.Iphone5.util.ScreenSizeUtil;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.ImageDownLoader;
import com.alleRix.util.MD5Util;
import com.alleRix.util.Rotate3dAnimation;
import com.alleRix.util.WallpaperUtil;
import com.braronor.GalleryWidget.BasePagerAdapter;
import com.braronor.GalleryWidget.FilePagerAdapter;
import com.braronor.GalleryWidget.GalleryViewPager;
import com.braronor.GalleryWidget.ResourcesObject;
import com.braronor.GalleryWidget.UrlPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NewImgHomeActivity extends BaseImgActivity {

	private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
	
    /**
     * 处理set图片的
     */
    GalleryViewPager viewPager;
    /**
     * One entry per album image, in album order, so a list index equals a pager position and
     * currentIndex.
     */
    List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
    String className = null;
    /**
     * Starts from the "index" extra (0 when absent) and is handed to setCurrentItem as is.
     */
    int currentIndex ;
    private ImageButton btnSetWall;
    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ImageButton btnClip;
    private ImageButton btnDown;
    /**
     * File the crop activity writes its result to; onActivityResult decodes it from the same path.
     */
    private String tmpSavePath;

    /**
     * Non-null only while a pager-driven wallpaper set is running; setWallFinish, setWallFailed
     * and onBackPressed dismiss it and reset it to null.
     */
    private ProgressDialog progressDialog = null;

    private AdView adView;

    /**
     * Matched in onActivityResult to recognise the crop result.
     */
    protected final int REQUEST_CODE_WALLPAPER = 2;
    /* 广播action */
    public static final String setWallAction = "NewImgHomeActivitySetAction";
    /**
     * The worker thread in setWallPaer ends by broadcasting setWallAction. This receiver brings
     * that back to the main thread so setWallFinish, or setWallFailed when the worker reports a
     * failure, can close the dialog. Any
     * broadcast carrying this action, from any sender, triggers it. The action is compared
     * ignoring case.
     */
    private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(setWallAction)) {
                // A missing "success" extra defaults to true, so a broadcast without it is treated
                // as success and shows the toast.
                if (intent.getBooleanExtra("success", true)) {
                    setWallFinish();
                } else {
                    setWallFailed();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullScreen();
        tmpSavePath =  AlbumCollection.AlbumSDSavePath + "/tmpimgs";

        IntentFilter intentFilter = new IntentFilter(NewImgHomeActivity.setWallAction);
        // Registered before any set can start so the worker's broadcast is never missed; onDestroy
        // unregisters it.
        registerReceiver(setWallReceiver, intentFilter);

        Intent intent = this.getIntent();
        className = intent.getStringExtra("className");

        currentIndex = intent.getIntExtra("index", 0);

        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);

        if (albumImgObj != null) {
            for (int j = 0; j < albumImgObj.imageList.size(); j++) {
                AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
                // Removes every "sm_" from the thumbnail name to get the full-size name, e.g.
                // "sm_a.jpg" becomes "a.jpg", and the URL becomes networkBaseUrl + className +
                // "a.jpg".
                String largeName = imObj.imageName.replaceAll("sm_", "");
                String largeUrl =AlbumCollection.networkBaseUrl + imObj.className + largeName;
                // For network albums the MD5 of that URL names the cached file; the local album
                // keeps the plain large name under its own folder.
                String largeMd5 = MD5Util.getStringMd5(largeUrl);
                String largeSavePath;

                if(className.equalsIgnoreCase("LocalFiles://")){
                    largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
                }else {
                    largeSavePath = AlbumCollection.AlbumSDSavePath + largeMd5;
                }

                ResourcesObject resourceObj = new ResourcesObject();
                resourceObj.smallLocalPath = imObj.getSavePath();
                resourceObj.largeLocalPath = largeSavePath;
                resourceObj.downUrl = largeUrl;
                resourceItems.add(resourceObj);
            }
        }

        this.setContentView(R.layout.newimage);
        viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);

        // The two local album names show files from disk; any other name is treated as a network
        // album and loaded through downUrl.
        if(this.className.equalsIgnoreCase("LocalFiles://")
		|| this.className.equalsIgnoreCase("DownloadFiles://")
		) {
		FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this,resourceItems);
		filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
		    @Override
		    public void onItemChange(int currentPosition) {
			// Keeps currentIndex in step with swipes so button actions act on the visible image,
			// and refreshes the prev button.
			currentIndex = currentPosition;
			reajustbtn();
		    }
		});
		viewPager.setAdapter(filepagerAdapter);
	} else {
		 UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this,resourceItems);
		 urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener(){
		    @Override
		    public void onItemChange(int currentPosition) {
			currentIndex = currentPosition;
			reajustbtn();
		    }});

		viewPager.setAdapter(urlpagerAdapter);
	}
        viewPager.setCurrentItem(currentIndex);
        // Runs after setContentView, because initView looks the buttons up in that layout.
        this.initView();
    }

    //翻转的动画
    View currentAnimView;
    /**
     * First half of a flip: rotates currentAnimView from start to end degrees about its centre
     * with depth 310 over 500 ms, accelerating. Callers pass 0 to 90, so the button turns edge-on,
     * then DisplayNextView queues SwapViews to turn it back from 90 to 0. Does nothing until a
     * button has been chosen. For an 80x60 button the pivot is (40, 30).
     */
    private void applyRotation(float start, float end) {
	if(this.currentAnimView == null ) return;

        // 计算出对应的旋转角度等
        final float centerX = currentAnimView.getWidth() / 2.0f;
        final float centerY = currentAnimView.getHeight() / 2.0f;

        /***
         *
         * 上面的变量
         *
         * fromDegrees：旋转的开始角度。
         * toDegrees：旋转的结束角度。
         * centerX：X轴坐标
         * centerY：Y轴坐标
         * depthZ：旋转的深度
         *
         * */

        // 定义一个动画
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);

        rotation.setDuration(500);  // 动画持续时间500毫秒
        rotation.setFillAfter(true);  // 保持旋转后效果
        rotation.setInterpolator(new AccelerateInterpolator());  // 设置插入器

        rotation.setAnimationListener(new DisplayNextView());   // 设置监听器，实现翻转两个view无缝的效果

        currentAnimView.startAnimation(rotation);
    }
    /**
     *  此监听器实现两个view的无缝衔接
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            // Posting defers the second half until this animation callback has returned.
            currentAnimView.post(new SwapViews());
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     *  此类实现两个view切换时无缝衔接
     */
    private final class SwapViews implements Runnable {
        /**
         * Reads currentAnimView when it runs, so if another button was chosen meanwhile, that
         * button gets the second half.
         */
        public void run() {
            // 计算xy坐标轴的中心点
            final float centerX = currentAnimView.getWidth() / 2.0f;
            final float centerY = currentAnimView.getHeight() / 2.0f;
            currentAnimView.requestFocus();
            // Mirrors the first half from 90 back to 0 with a decelerating curve so the two halves
            // join smoothly.
            final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            // 设置时间
            rotation.setDuration(500);
            // 保持动画后的效果
            rotation.setFillAfter(true);
            // 设置插入器
            rotation.setInterpolator(new DecelerateInterpolator());

            currentAnimView.startAnimation(rotation);
        }
    }

    /**
     * 初始化按钮和广告
     */
    private void initView(){
        btnSetWall = (ImageButton)this.findViewById(R.id.setwall);
        btnPrev = (ImageButton)this.findViewById(R.id.prev1);
        btnNext = (ImageButton)this.findViewById(R.id.next1);
        btnClip = (ImageButton)this.findViewById(R.id.cutwall);
        btnDown = (ImageButton)this.findViewById(R.id.download1);

        //判断下载或删除
	if(this.className.equalsIgnoreCase("LocalFiles://")){
		btnDown.setVisibility(View.GONE);
	} else if(this.className.equalsIgnoreCase("DownloadFiles://")) {//如果是下载状态
		btnDown.setImageResource(R.drawable.xml_btn_del);
	} else {
		btnDown.setImageResource(R.drawable.xml_btn_down);
	}

	btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chosen at click time from className, matching the icon picked above.
                if(className.equalsIgnoreCase("DownloadFiles://")){
                    delDownWallpaper();
                }else{
                    downWall();
                }
            }
        });

        btnSetWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaperFun();
            }
        });

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next();
            }
        });

        btnClip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallClip();
            }
        });

        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
        // The banner goes into the ad container in the layout.
        layout.addView(adView);
        adView.loadAd(new AdRequest());

        //toast
        Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips, Toast.LENGTH_LONG);
        toast.show();
    }

    //btn动画
    public void viewAnimation(View viewAnim){
	// Swings the view between 20 and 50 degrees about its centre, 700 ms per cycle, repeating
	// until the animation is cleared.
	RotateAnimation rotate  = new RotateAnimation(20, 50, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());//不停顿
        rotate.setRepeatCount(Animation.INFINITE);//不断重复
        rotate.setDuration(700);
        viewAnim.startAnimation(rotate);
    }

    //删除下载的壁纸
    private void delWall(){
	// Removes the entry at currentIndex from this album, saves the collection and broadcasts
	// "DownloadActivityAddAction" so a listener can refresh. resourceItems is left as is, because
	// the caller finishes the activity right after.
	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
	AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(this.className);
	if(albumImgObj != null){
		albumImgObj.imageList.remove(currentIndex);
		AlbumCollection.SaveShareAlbumCollection();

		Intent intent = new Intent();
                intent.setAction("DownloadActivityAddAction");
                sendBroadcast(intent);

		String msgString = getResources().getString(R.string.deleteWallTitle);
		Toast toast = Toast.makeText(getApplicationContext(), msgString,Toast.LENGTH_LONG);
		toast.show();
	}
    }

    //下载下来
    private void downWall(){
        // Starts the button flip before doing the work.
        currentAnimView = btnDown;
        applyRotation(0, 90);//btn动画

	AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(this.className);
	AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(this.currentIndex);

	AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
	if(imgObj != null && downAlbumImgObj != null) {
		// Saves and broadcasts only when addImageObject returns true; the toast shows in both
		// cases.
		if( downAlbumImgObj.addImageObject(imgObj) ) {
			AlbumCollection.SaveShareAlbumCollection();
			Intent intent = new Intent();
                        intent.setAction("DownloadActivityAddAction");
                        sendBroadcast(intent);
		}

		String msgString = getResources().getString(R.string.downWallTitle);
        	Toast toast = Toast.makeText(getApplicationContext(), msgString,Toast.LENGTH_LONG);
        	toast.show();
	}
    }

    /**
     *  裁剪
     */
    private void setClipWallpaper(){

        //获得高宽
        ScreenSizeUtil sizeUtil = new ScreenSizeUtil(this);
        // Crop size: scroll mode (singleStatus false) asks for twice the screen width, single mode
        // for one width. On a 480x800 screen that gives 960x800 or 480x800, used for both size
        // pairs passed to cropImage.
        int screenWidth = sizeUtil.getScreenWidth();
        int screenHeigth = sizeUtil.getScreenHeight();
	// The crop source is the full-size local file of the current image.
	String srcPath = resourceItems.get(currentIndex).largeLocalPath;
        //算出modeSelect
        CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
        if (App.singleStatus) cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
        boolean isLandscape = cropMode == CropWallpaperActivity.CROP_MODE.SCROLL;
        Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath,
                isLandscape ? screenWidth * 2 : screenWidth,//条状态
                screenHeigth,
                isLandscape ? screenWidth * 2 : screenWidth,
                screenHeigth, cropMode);
        // The cropped file comes back through onActivityResult under REQUEST_CODE_WALLPAPER.
        this.startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
    }

    /**
     *  裁剪壁纸
     */
    private void wallClip(){
         currentAnimView = btnClip;
         applyRotation(0, 90);//btn动画
         setClipWallpaper();
    }

    private void reajustbtn(){
        int btnvis = View.VISIBLE;
        int btnGone = View.GONE;

        // Only prev is hidden, on the first page; next stays visible because at the end next()
        // offers more images instead of moving.
        if (currentIndex <= 0) {
            btnPrev.setVisibility(btnGone);
        } else {
            btnPrev.setVisibility(btnvis);
        }
    }
    private void next(){

        // On the last index the dialog opens instead of paging, e.g. with 5 items at index 4.
        if (currentIndex >= resourceItems.size() - 1) {
            this.goMoreImg();
        } else {
            currentIndex++;
            viewPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes on key down, and the event still goes on to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

        private void prev() {
            // No lower bound here; this relies on btnPrev being hidden at index 0, which
            // reajustbtn keeps true.
            currentIndex--;
            reajustbtn();
            viewPager.setCurrentItem(currentIndex);
        }

        /**
         *  设置壁纸
         *
         * */
        @Override
        public void setWallpaper(final InputStream data) throws IOException {
            super.setWallpaper(data);
        }

    private void setWallPaer(){

        // Decoding and setting the wallpaper run on a worker thread. The broadcast below is sent
        // after the try block, so it fires on success, when decodeFile returns null and when an
        // IOException is caught. That is what lets the receiver close the progress dialog. Only
        // IOException is caught here.
        Thread th1 = new Thread(new Runnable() {
            public void run() {
                // Stays false unless setWallpaper returns normally, which is the only place it
                // becomes true.
                boolean ok = false;
                try {
                    ImageDownLoader.getShareImageDownLoader();
                    //获得时的真实地址
		    String savePath =  resourceItems.get(currentIndex).largeLocalPath;
                    Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
                    if (tmpBitmap != null) {
                        // Fitted to the App screen pixel size first; singleStatus then picks the
                        // single-screen variant.
                        Bitmap setBitmap =  WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);

                        if(App.singleStatus){//单屏模式
                            setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
                        }else{
                            setWallpaper(setBitmap);
                        }
                        ok = true;
                        // Both bitmaps are recycled only after setWallpaper has returned, since it
                        // reads them.
                        setBitmap.recycle();
                        tmpBitmap.recycle();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                //同时发送广播
                Intent intent = new Intent();
                intent.setAction(NewImgHomeActivity.setWallAction);
                // The receiver picks setWallFinish or setWallFailed from this flag.
                intent.putExtra("success", ok);
                sendBroadcast(intent);
            }
        });
        th1.start();
    }

    public void setWallpaperFun() {

        currentAnimView = btnSetWall;
        applyRotation(0, 90);//btn动画

        // The dialog is shown before the worker starts, so it already exists when the broadcast
        // asks to dismiss it.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.txt_setWallpaper_title), getResources().getString(R.string.txt_setWallpaper_body), true);

            setWallPaer();
    }

    /*
    * 裁剪返回后设置壁纸
    *
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled or failed crop goes straight to super and sets nothing.
        if(resultCode != Activity.RESULT_OK){
            super.onActivityResult(requestCode, resultCode, data);
            return ;
        }

        new ScreenSizeUtil(this);
        switch (requestCode) {
            case REQUEST_CODE_WALLPAPER:
                //剪裁后保存
                try {

                    // Decodes the crop output, asks the wallpaper manager for exactly that
                    // bitmap's size, then sets it. Any exception, including from a null decode, is
                    // only printed, with no toast.
                    Bitmap srcB = BitmapFactory.decodeFile(tmpSavePath);
                    WallpaperManager mWallpaperManager = WallpaperManager.getInstance(this);
                    mWallpaperManager.suggestDesiredDimensions(srcB.getWidth(), srcB.getHeight());
                    mWallpaperManager.setBitmap(srcB);
                    // On this path no progress dialog was shown, so setWallFinish only shows the
                    // success toast.
                    setWallFinish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void setWallFinish(){

        // The null check matters because the crop path and singleModeDialog's cancel path reach
        // here with no dialog open.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }

        String msgString = getResources().getString(R.string.setWallTitle);
	Toast toast = Toast.makeText(getApplicationContext(),msgString,
					Toast.LENGTH_LONG);
	toast.show();
    }

    private void setWallFailed(){
        // Closes the dialog without the success toast.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * 获取图片合适的尺寸
     *
     * @param bitmap     原图
     */
    private Bitmap getImageBmp(Bitmap bitmap) {

        Bitmap bitmapTmp = null;
        int iHeightImg = bitmap.getHeight();
        int iWidthImg = bitmap.getWidth();

        int iWidthPhone = App.screenWidthpx;
        int iHeightPhone = App.screenHeightpx;

        //先算是否处理大小, 长宽都比phone小, 不必处理
        int[] iSize = this.getResizeScale(iWidthImg,iHeightImg,iWidthPhone,iHeightPhone);
        if (iSize[0]!=iWidthImg || iSize[1]!=iHeightImg) {
            //处理大小
            Bitmap.createScaledBitmap(bitmap,iSize[0],iSize[1],false);
        }

        return bitmapTmp;
    }
    /**
     *  算成
     *  @param iWImg 图片的宽
     *  @param iHImg 图片的高
     *
     * */
    private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {

        //默认原图
        int[] iSize = {iWImg, iHImg};

        //不需要缩放
        if (iWImg <= iWPhone && iHImg <= iHPhone) {
            return iSize;
        }

        if (iWImg <= iWPhone && iHImg <= iHPhone) {
            return iSize;
        }

        //需要缩放
        double dRatioW = (double) iWImg / iWPhone;
        double dRatioH = (double) iHImg / iHPhone;

        if(dRatioH > dRatioW){
            // The cast truncates, so the derived side can come out one pixel short.
            int iWidthDet = (int)(iWImg * ((double)iHPhone / iHImg));
            iSize[0] = iWidthDet;
            iSize[1] = iHPhone;
        }else{
            int iHightDet = (int)(iHImg * ((double)iWPhone / iWImg));
            iSize[0] = iWPhone;
            iSize[1] = iHightDet;
        }
        return iSize;
    }

    public void goMoreImg(){
        new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title))
                .setMessage(getResources().getString(R.string.txt_lastimg_body))
                .setIcon(R.drawable.icon)
                .setPositiveButton(getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
				// Switches MainActivity to tab 1 and closes this viewer; cancel leaves everything
				// unchanged.
				MainActivity.tabHost.setCurrentTab(1);
				NewImgHomeActivity.this.finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .show();
    }

    public void delDownWallpaper(){
        new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title) )
                .setMessage(getResources().getString(R.string.isDelete))
                .setIcon(R.drawable.icon)
                .setPositiveButton(getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
				// Deletes first, then finishes, so the viewer never shows a list that no longer
				// matches the album.
				delWall();
				NewImgHomeActivity.this.finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .show();
    }

    public void singleModeDialog(){
        new AlertDialog.Builder(this)
		.setTitle(getResources().getString(R.string.txt_lastimg_title))
                .setMessage(getResources().getString(R.string.single_Info))
                .setIcon(R.drawable.icon)
                .setPositiveButton(getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // OK opens the crop screen; cancel sets the uncropped image
                                // directly without a progress dialog, so its broadcast just shows
                                // the toast.
                                setClipWallpaper();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setWallPaer();
                            }
                        })
                .show();

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(setWallReceiver);
        super.onDestroy();
    }

    /*
    * 按下回退键
     */
    @Override
    public void onBackPressed() {
        // While a set is running, Back only closes the dialog and the worker keeps going; its
        // later broadcast finds progressDialog null and only toasts.
        if(progressDialog != null ){
            progressDialog.dismiss();
            progressDialog = null;
        }else{
            this.finish();
        }
    }
}
