/*
 * Shows an album's images in a full-screen swipe pager and lets the user set the current one as
 * wallpaper, crop it first, save it to the downloads album or delete it from there. onCreate
 * builds one ResourcesObject per entry of the shared AlbumCollection album named by the
 * "className" extra, then picks a file adapter or a URL adapter. Each adapter's change listener
 * keeps currentIndex in step with the pager, and the buttons read currentIndex to find their
 * image. A direct wallpaper set runs on a worker thread that broadcasts setWallAction when it
 * ends; the receiver registered in onCreate then closes the progress dialog. A cropped set starts
 * a crop activity for a result and applies its output file in onActivityResult.
 */
package com.alleRix.NFLRace;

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
import com.alleRix.NFLRace.crop.CropWallpaperActivity;
import com.alleRix.NFLRace.util.ScreenSizeUtil;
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

public class NewImgHomeActivity extends BaseImgActivity {
    /**
     * Listens only for setWallAction and calls setWallFinish, so the dialog and toast work happens
     * in onReceive rather than on the worker thread that sends the broadcast.
     */
    private final BroadcastReceiver setWallReceiver;

    private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
    protected final int REQUEST_CODE_WALLPAPER = 2;

    /**
     * Output file of the crop screen: set in onCreate, passed to cropImage, and decoded again in
     * onActivityResult.
     */
    private String tmpSavePath;

    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ImageButton btnSetWall;
    private ImageButton btnClip;
    private ImageButton btnDown;
    private AdView adView;

    /**
     * The view the next applyRotation call animates; each action assigns it just before calling
     * applyRotation.
     */
    View currentAnimView;

    String className;
    /**
     * Index into resourceItems and into the album's imageList at once; both lines up because
     * resourceItems is built from imageList in the same order.
     */
    int currentIndex;

    List<ResourcesObject> resourceItems;
    GalleryViewPager viewPager;

    public NewImgHomeActivity() {
        resourceItems = new ArrayList<ResourcesObject>();
        // Built in the constructor because the field is final; it is registered in onCreate and
        // unregistered in onDestroy.
        setWallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equalsIgnoreCase(setWallAction)) {
                    setWallFinish();
                }
            }

        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fullScreen();
        tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

        IntentFilter filter = new IntentFilter(setWallAction);
        // Registered before any button exists, so no worker broadcast can be sent before the
        // receiver is in place.
        registerReceiver(setWallReceiver, filter);

        Intent intent = getIntent();
        className = intent.getStringExtra("className");
        // Defaults to the first image when the caller passes no index.
        currentIndex = intent.getIntExtra("index", 0);

        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
        // If no album matches className, resourceItems stays empty and the pager has nothing to
        // show.
        if (albumImgObj != null) {
            for (int j = 0; j < albumImgObj.imageList.size(); j++) {
                AlbumCollection.ImageObject imObj = albumImgObj.imageList.get(j);
                // Every "sm_" is removed to get the large image's name, e.g. "sm_a1.jpg" becomes
                // "a1.jpg"; the pattern has no regex metacharacters, so replaceAll matches it
                // literally.
                String largeName = imObj.imageName.replaceAll("sm_", "");

                // Network images are cached under the MD5 of their full URL, so the same URL
                // always maps to the same file. Local album files instead keep their own name
                // under the local save path.
                String largeUrl = AlbumCollection.networkBaseUrl + imObj.className + largeName;
                String largeMd5 = MD5Util.getStringMd5(largeUrl);
                String largeSavePath;
                if (className.equalsIgnoreCase("LocalFiles://")) {
                    largeSavePath = AlbumCollection.AlbumLoaclSavePath + largeName;
                } else {
                    largeSavePath = AlbumCollection.AlbumSDSavePath + largeMd5;
                }

                ResourcesObject resourceObj = new ResourcesObject();
                resourceObj.smallLocalPath = imObj.getSavePath();
                resourceObj.largeLocalPath = largeSavePath;
                resourceObj.downUrl = largeUrl;

                resourceItems.add(resourceObj);
            }
        }

        setContentView(R.layout.newimage);

        viewPager = (GalleryViewPager) findViewById(R.id.testViewPager);
        // The local and downloaded albums get FilePagerAdapter; any other className gets
        // UrlPagerAdapter. Both receive the same resourceItems list.
        if (className.equalsIgnoreCase("LocalFiles://")||className.equalsIgnoreCase("DownloadFiles://")) {
            FilePagerAdapter filepagerAdapter = new FilePagerAdapter(this, resourceItems);

            filepagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                @Override
                public void onItemChange(int currentPosition) {
                    // A swipe updates currentIndex and re-evaluates the prev button, so the
                    // buttons always act on the page being shown.
                    currentIndex = currentPosition;
                    reajustbtn();
                }
            });

            viewPager.setAdapter(filepagerAdapter);
        } else {
            UrlPagerAdapter urlpagerAdapter = new UrlPagerAdapter(this, resourceItems);

            urlpagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
                @Override
                public void onItemChange(int currentPosition) {
                    currentIndex = currentPosition;
                    reajustbtn();
                }
            });

            viewPager.setAdapter(urlpagerAdapter);

        }

        // Called after the adapter is set so the pager opens on the image the caller tapped.
        viewPager.setCurrentItem(currentIndex);

        // Must follow setContentView, because initView looks up the buttons in the inflated
        // layout.
        initView();
    }

    /**
     * Runs the first half of a flip, 0 to 90 degrees over 500 ms, about the view's centre (a
     * 120x80 button turns about 60,40) at depth 310. fillAfter holds the view edge-on until
     * SwapViews turns it back, and the DisplayNextView created here captures currentAnimView at
     * this moment. A null currentAnimView skips the animation.
     */
    private void applyRotation(float start, float end) {
        if (currentAnimView != null) {
            final float centerX = currentAnimView.getWidth() / 2.0f;
            final float centerY = currentAnimView.getHeight() / 2.0f;
            final Rotate3dAnimation rotation =
                    new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            rotation.setAnimationListener(new DisplayNextView());

            currentAnimView.startAnimation(rotation);
        }
    }

    private void initView() {
        btnSetWall = (ImageButton) findViewById(R.id.setwall);
        btnPrev = (ImageButton) findViewById(R.id.prev1);
        btnNext = (ImageButton) findViewById(R.id.next1);
        btnClip = (ImageButton) findViewById(R.id.cutwall);
        btnDown = (ImageButton) findViewById(R.id.download1);

        // The download button is hidden for local files, shows a delete icon for the downloads
        // album and a download icon otherwise; the click handler below uses the same className
        // test.
        if(className.equalsIgnoreCase("LocalFiles://")){
           btnDown.setVisibility(View.GONE);
        }else if(className.equalsIgnoreCase("DownloadFiles://")){
            btnDown.setImageResource(R.drawable.xml_btn_del);
        }else{
            btnDown.setImageResource(R.drawable.xml_btn_down);
        }


        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
                wallClip();
            }
        });

        // Create the adView
        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
        // The banner is added to the R.id.ad container in the layout and a request is sent at
        // once.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
        layout.addView(adView);
        AdRequest ad = new AdRequest();
        adView.loadAd(ad);

        Toast toast = Toast.makeText(getApplicationContext(), R.string.txt_viewimgtips, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Wobbles a view between 20 and 50 degrees about its centre every 700 ms and repeats until its
     * animation is replaced or cleared.
     */
    public void viewAnimation(View view) {
        RotateAnimation anim = new RotateAnimation(20f, 50f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(700);
        view.startAnimation(anim);
    }

    /**
     * Removes the current image from this album in the shared collection, saves the collection and
     * sends the same broadcast as downWall. It is reached only through delDownWallpaper, which
     * finishes the activity next, so the shifted list is never read through this screen's stale
     * resourceItems.
     */
    private void delWall() {
        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
        AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
        if (albumImgObj != null) {
            albumImgObj.imageList.remove(currentIndex);
            AlbumCollection.SaveShareAlbumCollection();

            Intent intent = new Intent();
            intent.setAction("DownloadActivityAddAction");
            sendBroadcast(intent);

            String msgString = getResources().getString(R.string.deleteWallTitle);
            Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void downWall() {
        currentAnimView = btnDown;
        applyRotation(0f, 90f);

        AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();

        AlbumCollection.AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
        AlbumCollection.ImageObject imgObj = albumImgObj.imageList.get(currentIndex);

        AlbumCollection.AlbumImageObject downAlbumImgObj = albumColl.getAlbumImageObject("DownloadFiles://");
        if (null != imgObj && null != downAlbumImgObj) {
            if (downAlbumImgObj.addImageObject(imgObj)) {
                AlbumCollection.SaveShareAlbumCollection();

                Intent intent = new Intent();
                intent.setAction("DownloadActivityAddAction");
                sendBroadcast(intent);
            }

            String msgString = getResources().getString(R.string.downWallTitle);
            Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Builds the crop request from the screen size. Scroll mode, the default, doubles the width; a
     * 480x800 screen gives a 960x800 crop, while single mode (App.singleStatus) gives 480x800. The
     * same width and height pair is passed twice, and the result comes back to onActivityResult
     * under REQUEST_CODE_WALLPAPER.
     */
    private void setClipWallpaper() {
        ScreenSizeUtil util = new ScreenSizeUtil(NewImgHomeActivity.this);
        int screenWidth = util.getScreenWidth();
        int screenHeigth = util.getScreenHeight();

        // Crops the large cached image, not the thumbnail.
        String srcPath = resourceItems.get(currentIndex).largeLocalPath;

        CropWallpaperActivity.CROP_MODE cropMode = CropWallpaperActivity.CROP_MODE.SCROLL;
        if (App.singleStatus) {
            cropMode = CropWallpaperActivity.CROP_MODE.SINGLE;
        }

        boolean flag;
        if (cropMode == CropWallpaperActivity.CROP_MODE.SCROLL) {
            flag = true;
        } else {
            flag = false;
        }
        Intent intent = App.getInstance().cropImage(srcPath, tmpSavePath, flag ? (screenWidth * 2) : screenWidth,
                screenHeigth, flag ? (screenWidth * 2) : screenWidth, screenHeigth, cropMode);
        startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
    }

    /**
     * Starts the flip on the crop button and opens the crop screen right away, so the two run side
     * by side.
     */
    private void wallClip() {
        currentAnimView = btnClip;
        applyRotation(0f, 90f);
        // setClipWallpaper

        setClipWallpaper();

    }

    /**
     * Only the prev button is toggled. Next stays visible because pressing it on the last image
     * shows the goMoreImg dialog instead of moving.
     */
    private void reajustbtn() {
        if (currentIndex <= 0) {
            btnPrev.setVisibility(View.GONE);
        } else {
            btnPrev.setVisibility(View.VISIBLE);
        }
    }

    private void next() {
        // With 5 images and currentIndex 4, 4 >= 4, so the dialog appears; an empty list gives -1,
        // which is also caught.
        if (currentIndex >= resourceItems.size() - 1) {
            // 去更多的图片
            goMoreImg();
        } else {
            currentIndex++;

            viewPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity as soon as the key goes down, and the event still reaches the
        // base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reachable only while btnPrev is visible, that is, while currentIndex is above 0, so the
     * decrement never goes below 0 through the button.
     */
    private void prev() {
        currentIndex--;

        reajustbtn();
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void setWallpaper(InputStream data) throws IOException {
        super.setWallpaper(data);
    }

    /**
     * Shared by the worker's broadcast and the receiver's IntentFilter, so the two must stay
     * equal.
     */
    public final static String setWallAction = "NewImgHomeActivitySetAction";
    /**
     * Non-null only while a worker-thread wallpaper set that setWallpaperFun started is running;
     * setWallFinish and onBackPressed reset it to null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Decodes the large file, clips it to the screen size and, in single mode, clips it again
     * before setting it; both bitmaps are recycled afterwards. This runs off the main thread
     * because the decoding and setting are slow.
     */
    private void setWallPaer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageDownLoader.getShareImageDownLoader();
                    // currentIndex is read when the thread runs, not when the button was pressed.
                    String savePath = resourceItems.get(currentIndex).largeLocalPath;
                    Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
                    if (tmpBitmap != null) {
                        Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap, App.screenWidthpx, App.screenHeightpx);
                        if (App.singleStatus) {
                            setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
                        } else {
                            setWallpaper(setBitmap);
                        }
                        setBitmap.recycle();
                        tmpBitmap.recycle();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Sent after the try block, so a failed decode or an IOException still gets the
                // dialog closed through the receiver.
                Intent intent = new Intent();
                intent.setAction(setWallAction);
                sendBroadcast(intent);
            }
        }).start();
    }

    /**
     * Flips the button, shows an indeterminate progress dialog that setWallFinish later closes,
     * and starts the worker.
     */
    public void setWallpaperFun() {
        currentAnimView = btnSetWall;
        applyRotation(0f, 90f);

        progressDialog = ProgressDialog.show(NewImgHomeActivity.this, getResources().getString(
                R.string.txt_setWallpaper_title), getResources().getString(R.string.txt_setWallpaper_body), true);

        setWallPaer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled here; a cancelled crop goes to the base class.
        if (resultCode == RESULT_OK) {
            new ScreenSizeUtil(NewImgHomeActivity.this);
            switch (requestCode) {
            case REQUEST_CODE_WALLPAPER:
                try {
                    // If decoding fails, bitmap is null and getWidth throws; the catch then ends
                    // the handler without the toast. The suggested dimensions match the crop, e.g.
                    // 960x800 in scroll mode.
                    Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
                    // 利用系统方法来设置壁纸
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                    wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(), bitmap.getHeight());
                    wallpaperManager.setBitmap(bitmap);

                    // progressDialog is null on this path, so setWallFinish only shows the toast.
                    setWallFinish();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Called from the receiver after a worker set and directly after a cropped set; the null check
     * covers the second case.
     */
    private void setWallFinish() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        String msgString = getResources().getString(R.string.setWallTitle);
        Toast toast = Toast.makeText(getApplicationContext(), msgString, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Returns a copy scaled to fit the screen, or null when getResizeScale leaves the size
     * unchanged, so a caller must handle null.
     */
    private Bitmap getImageBmp(Bitmap bitmap) {
        Bitmap bitmapTmp = null;
        int iHeightImg = bitmap.getHeight();
        int iWidthImg = bitmap.getWidth();
        int iWidthPhone = App.screenWidthpx;
        int iHeightPhone = App.screenHeightpx;
        int[] iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
        if ((iSize[0] != iWidthImg) || (iSize[1] != iHeightImg)) {
            bitmapTmp = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
        }
        return bitmapTmp;
    }

    /**
     * Fits the image inside the phone size while keeping its aspect, and never scales up. For
     * 1600x1200 on 480x800 the ratios are 3.33 and 1.5, so width limits: the result is 480 by
     * 1200*480/1600 = 360. Casts to int truncate.
     */
    private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
        int[] iSize = new int[] { iWImg, iHImg };
        if ((iWImg > iWPhone) || (iHImg > iHPhone)) {
            if ((iWImg > iWPhone) || (iHImg > iHPhone)) {
                double dRatioW = (double) iWImg / (double) iWPhone;
                double dRatioH = (double) iHImg / (double) iHPhone;
                if (dRatioH > dRatioW) {
                    iSize[0] = (int) (iWImg * ((double) iHPhone / (double) iHImg));
                    iSize[1] = iHPhone;
                } else {
                    iSize[0] = iWPhone;
                    iSize[1] = (int) (iHImg * ((double) iWPhone / (double) iWImg));
                }
            }
        }
        return iSize;
    }

    /**
     * OK switches MainActivity's static tab host to tab 1 and closes this screen; Cancel leaves
     * everything as it is.
     */
    public void goMoreImg() {
        new AlertDialog.Builder(NewImgHomeActivity.this)
                .setTitle(getResources().getString(R.string.txt_lastimg_title))
                .setMessage(getResources().getString(R.string.txt_lastimg_body))
                .setIcon(R.drawable.icon)
                .setPositiveButton(
                        getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MainActivity.tabHost.setCurrentTab(1);
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
    }

    /**
     * OK deletes the current image, then finishes, because resourceItems and the pager would no
     * longer match the album.
     */
    public void delDownWallpaper() {
        new AlertDialog.Builder(NewImgHomeActivity.this)
                .setTitle(getResources().getString(R.string.txt_lastimg_title))
                .setMessage(getResources().getString(R.string.isDelete))
                .setIcon(R.drawable.icon)
                .setPositiveButton(
                        getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                delWall();
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
    }

    /**
     * OK goes to the crop screen; Cancel sets the wallpaper directly, without a progress dialog,
     * so setWallFinish then only shows the toast.
     */
    public void singleModeDialog() {
        new AlertDialog.Builder(NewImgHomeActivity.this)
                .setTitle(getResources().getString(R.string.txt_lastimg_title))
                .setMessage(getResources().getString(R.string.single_Info))
                .setIcon(R.drawable.icon)
                .setPositiveButton(
                        getResources().getString(R.string.alert_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setClipWallpaper();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setWallPaer();
                            }
                        }).show();
    }

    /**
     * Its field initializer reads currentAnimView when applyRotation builds the listener.
     * onAnimationEnd posts SwapViews to the view's queue, so the second half starts after the
     * current animation callback returns.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final View animView = currentAnimView;

        public void onAnimationEnd(Animation animation) {
            animView.post(new SwapViews(animView));
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Second half of the flip, from 90 back to 0 degrees. It turns back the view that ran the
     * first half, even if another button is tapped in between.
     */
    private final class SwapViews implements Runnable {
        private final View animView;

        SwapViews(View view) {
            animView = view;
        }

        public void run() {
            final float centerX = animView.getWidth() / 2.0f;
            final float centerY = animView.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            // Reverse is false here and the interpolator decelerates, mirroring the accelerating
            // first half.
            animView.requestFocus();

            rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);

            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            animView.startAnimation(rotation);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; a broadcast sent after this point is no longer
        // delivered to this activity.
        unregisterReceiver(setWallReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While a set is in progress, back only closes the dialog. The worker keeps running, and
        // its later broadcast just shows the toast.
        if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog =null;
        }else{
            finish();
        }

    }
}
