/*
 * Shows one album's images in a swipeable full-screen pager and lets the user download, delete,
 * crop or set the current image as wallpaper. onCreate turns the shared album's image list into
 * ResourcesObject entries, each with a small path, a large path and a download URL. It then picks
 * a file-based or URL-based pager adapter depending on whether the album key is one of two
 * pseudo-album names. currentIndex is the shared position: the adapter callback and the prev/next
 * buttons write it, and every image action reads it. Direct wallpaper setting runs on a worker
 * thread that reports through a broadcast to setWallReceiver, registered in onCreate and
 * unregistered in onDestroy; cropping goes through another activity and ends in onActivityResult.
 */
package com.alleRix.Flower;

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
import android.view.View.OnClickListener;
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
import com.alleRix.Flower.crop.CropWallpaperActivity.CROP_MODE;
import com.alleRix.Flower.util.ScreenSizeUtil;
import com.alleRix.util.AlbumCollection;
import com.alleRix.util.AlbumCollection.AlbumImageObject;
import com.alleRix.util.AlbumCollection.ImageObject;
import com.alleRix.util.ImageDownLoader;
import com.alleRix.util.MD5Util;
import com.alleRix.util.Rotate3dAnimation;
import com.alleRix.util.WallpaperUtil;
import com.braronor.GalleryWidget.BasePagerAdapter.OnItemChangeListener;
import com.braronor.GalleryWidget.FilePagerAdapter;
import com.braronor.GalleryWidget.GalleryViewPager;
import com.braronor.GalleryWidget.ResourcesObject;
import com.braronor.GalleryWidget.UrlPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class NewImgHomeActivity extends BaseImgActivity {
  private ImageButton btnDown;
  private ImageButton btnSetWall;
  private ImageButton btnPrev;
  private ImageButton btnClip;
  private ImageButton btnNext;

  String className;
  /**
   * Position of the shown image; it indexes both resourceItems and the album's imageList, which
   * onCreate builds in the same order.
   */
  int currentIndex;
  GalleryViewPager viewPager;

  /**
   * Crop output file, set in onCreate under the album SD path; onActivityResult decodes the
   * finished crop from here.
   */
  private String tmpSavePath;

  private final String DEFAULT_CROP_DEST_FILE = "/sdcard/tmps";
  protected final int REQUEST_CODE_WALLPAPER = 2;

  /**
   * Button that applyRotation and SwapViews animate; each action sets it just before calling
   * applyRotation.
   */
  View currentAnimView;
  List<ResourcesObject> resourceItems = new ArrayList<ResourcesObject>();
  /**
   * Non-null only while a direct wallpaper set is showing progress; every place that dismisses it
   * also nulls it so a second dismiss is skipped.
   */
  private ProgressDialog progressDialog = null;

  private AdView adView;

  /**
   * Action of the broadcast the wallpaper thread sends with a "success" extra; setWallReceiver is
   * registered with a filter on it.
   */
  public static final String setWallAction = "NewImgHomeActivitySetAction";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    fullScreen();
    tmpSavePath = AlbumCollection.AlbumSDSavePath + "/tmpimgs";

    // Registered before any wallpaper thread can start so its broadcast is never missed; onDestroy
    // unregisters it.
    IntentFilter setWall = new IntentFilter(setWallAction);
    registerReceiver(setWallReceiver, setWall);
    final Intent intent = getIntent();
    className = intent.getStringExtra("className");
    currentIndex = intent.getIntExtra("index", 0);

    AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
    AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);

    // A missing album leaves resourceItems empty, so the pager gets an adapter with no pages.
    if (albumImgObj != null) {
      for (int j = 0; j < albumImgObj.imageList.size(); j++) {
        ImageObject imObj = albumImgObj.imageList.get(j);

        // The large image name drops every "sm_" from the thumbnail name, e.g. "sm_rose.jpg"
        // becomes "rose.jpg"; imObj.className is joined straight onto the base URL, so any
        // separator must already be part of it.
        String largeName = imObj.imageName.replaceAll("sm_", "");
        String largeUrl = AlbumCollection.networkBaseUrl
            + imObj.className + largeName;
        // Network images are cached under the MD5 of their URL, so the same URL always maps to the
        // same file.
        String largeMd5 = MD5Util.getStringMd5(largeUrl);
        String largeSavePath;
        // This tests the activity's album key, not imObj.className; local images keep their own
        // name under the local save path.
        if (className.equalsIgnoreCase("LocalFiles://")) {
          largeSavePath = AlbumCollection.AlbumLoaclSavePath
              + largeName;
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

    // Both pseudo-albums read images from disk, while every other album loads them from URLs.
    if (className.equalsIgnoreCase("LocalFiles://")
        || className.equalsIgnoreCase("DownloadFiles://")) {
      FilePagerAdapter filePagerAdapter = new FilePagerAdapter(this,
          resourceItems);
      filePagerAdapter.setOnItemChangeListener(new OnItemChangeListener() {
        @Override
        public void onItemChange(int currentPosition) {
          // Keeping currentIndex in step with swipes makes the buttons act on the visible image
          // and hides prev on the first one.
          currentIndex = currentPosition;
          reajustbtn();
        }
      });
      viewPager.setAdapter(filePagerAdapter);

    } else {
      UrlPagerAdapter urlPagerAdapter = new UrlPagerAdapter(this,
          resourceItems);
      urlPagerAdapter.setOnItemChangeListener(new OnItemChangeListener() {
        @Override
        public void onItemChange(int currentPosition) {
          currentIndex = currentPosition;
          reajustbtn();
        }
      });
      viewPager.setAdapter(urlPagerAdapter);
    }
    // The adapter is set first so the launch index has pages to select.
    viewPager.setCurrentItem(currentIndex);
    // Must follow setContentView because initView looks up the buttons by id.
    initView();
  }

  /**
   * First half of a button flip: rotates currentAnimView from start to end degrees around its
   * centre in 500 ms while accelerating, then DisplayNextView posts SwapViews for the return half;
   * it does nothing when no view is set.
   */
  private void applyRotation(float start, float end) {
    // Find the center of the container
    if (currentAnimView == null) {
      return;
    }

    final float centerX = currentAnimView.getWidth() / 2.0f;
    final float centerY = currentAnimView.getHeight() / 2.0f;
    // Create a new 3D rotation with the supplied parameter
    // The animation listener is used to trigger the next animation
    final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
        centerX, centerY, 310.0f, true);
    rotation.setDuration(500);
    // Holds the view at the end angle until the second half starts, so it doesn't snap back in
    // between.
    rotation.setFillAfter(true);
    rotation.setInterpolator(new AccelerateInterpolator());
    rotation.setAnimationListener(new DisplayNextView());

    currentAnimView.startAnimation(rotation);
  }

  private final class DisplayNextView implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Posting to the view's queue starts the return half after this callback has returned.
      currentAnimView.post(new SwapViews());
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
      // no op
    }

  }

  /**
   * Second half of the flip: turns the view from 90 back to 0 degrees, decelerating to mirror the
   * first half's acceleration.
   */
  private final class SwapViews implements Runnable {
    @Override
    public void run() {
      final float centerX = currentAnimView.getWidth() / 2.0f;
      final float centerY = currentAnimView.getHeight() / 2.0f;
      final Rotate3dAnimation rotation;
      currentAnimView.requestFocus();
      rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
      rotation.setDuration(500);
      rotation.setFillAfter(true);
      rotation.setInterpolator(new DecelerateInterpolator());
      currentAnimView.startAnimation(rotation);
    }
  }

  private void initView() {
    btnSetWall = (ImageButton) findViewById(R.id.setwall);
    btnPrev = (ImageButton) findViewById(R.id.prev1);
    btnNext = (ImageButton) findViewById(R.id.next1);
    btnClip = (ImageButton) findViewById(R.id.cutwall);
    btnDown = (ImageButton) findViewById(R.id.download1);

    // The button's look depends on the album kind: hidden for local files, a delete icon for
    // downloads, a download icon otherwise; the click handler below branches on the same key.
    if (className.equalsIgnoreCase("LocalFiles://")) {
      btnDown.setVisibility(View.GONE);
    } else if (className.equalsIgnoreCase("DownloadFiles://")) {
      btnDown.setImageResource(R.drawable.xml_btn_del);
    } else {
      btnDown.setImageResource(R.drawable.xml_btn_down);
    }

    btnDown.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        if (className.equalsIgnoreCase("DownloadFiles://")) {
          delDownWallpaper();
        } else {
          downWall();
        }
      }
    });
    btnSetWall.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        setWallpaperFun();
      }
    });

    btnPrev.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        prev();
      }
    });
    btnNext.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        next();
      }
    });
    btnClip.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View arg0) {
        wallClip();
      }
    });

    // A banner ad view is created, added into the ad container and loaded straight away.
    adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
    RelativeLayout layout = (RelativeLayout) findViewById(R.id.ad);
    layout.addView(adView);

    AdRequest request = new AdRequest();
    adView.loadAd(request);

    Toast toast = Toast.makeText(getApplicationContext(),
        R.string.txt_viewimgtips, Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Rocks the view endlessly between 20 and 50 degrees around its centre, 700 ms per cycle.
   */
  public void viewAnimation(View view) {
    RotateAnimation anim = new RotateAnimation(20.0f, 50.0f,
        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    anim.setInterpolator(new LinearInterpolator());
    anim.setRepeatCount(Animation.INFINITE);
    anim.setDuration(700);
    view.startAnimation(anim);
  }

  /**
   * Removes the current image from this album by position, saves the whole collection and
   * broadcasts "DownloadActivityAddAction" so listeners refresh; resourceItems is left as is
   * because the caller finishes the activity right after.
   */
  private void delWall() {
    AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
    AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(this.className);
    if (albumImgObj != null) {
      albumImgObj.imageList.remove(this.currentIndex);
      AlbumCollection.SaveShareAlbumCollection();

      Intent intent = new Intent();
      intent.setAction("DownloadActivityAddAction");
      sendBroadcast(intent);
      String msgString = this.getResources()
          .getString(R.string.deleteWallTitle);
      Toast toast = Toast.makeText(getApplicationContext(), msgString,
          Toast.LENGTH_LONG);
      toast.show();
    }

  }

  /**
   * Copies the current image object into the download album; the collection is saved and listeners
   * notified only when addImageObject reports true, but the toast shows whenever both objects
   * exist.
   */
  private void downWall() {
    currentAnimView = btnDown;
    applyRotation(0, 90);

    AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();

    AlbumImageObject albumImgObj = albumColl.getAlbumImageObject(className);
    ImageObject imgObj = albumImgObj.imageList.get(currentIndex);
    AlbumImageObject downAlbumImgObj = albumColl
        .getAlbumImageObject("DownloadFiles://");
    if (imgObj != null && downAlbumImgObj != null) {
      if (downAlbumImgObj.addImageObject(imgObj)) {
        AlbumCollection.SaveShareAlbumCollection();
        Intent intent = new Intent();
        intent.setAction("DownloadActivityAddAction");
        sendBroadcast(intent);
      }
      String msgString = this.getResources().getString(R.string.downWallTitle);
      Toast toast = Toast.makeText(getApplicationContext(), msgString,
          Toast.LENGTH_LONG);
      toast.show();
    }
  }

  /**
   * Starts the crop activity on the current large image, writing to tmpSavePath. In scroll mode
   * (the default) the output is twice the screen width, e.g. 480x800 gives 960x800; single mode
   * gives 480x800.
   */
  private void setClipWallpaper() {
    ScreenSizeUtil screenSize = new ScreenSizeUtil(this);
    int screenWidth = screenSize.getScreenWidth();
    int screenHeigth = screenSize.getScreenHeight();

    String srcPath = this.resourceItems.get(currentIndex).largeLocalPath;

    CROP_MODE cropMode = CROP_MODE.SCROLL;
    if (App.singleStatus) {
      cropMode = CROP_MODE.SINGLE;
    }
    boolean flag = cropMode == CROP_MODE.SCROLL ? true : false;

    Intent intent = App.getInstance().cropImage(
        srcPath,
        tmpSavePath,
        flag ? screenWidth * 2 : screenWidth,
        screenHeigth,
        flag ? screenWidth * 2 : screenWidth,
        screenHeigth,
        cropMode);
    startActivityForResult(intent, REQUEST_CODE_WALLPAPER);
  }

  private void wallClip() {
    currentAnimView = btnClip;
    applyRotation(0, 90);

    setClipWallpaper();
  }

  /**
   * Only prev is toggled; next stays visible because next() at the last image shows a dialog
   * instead of moving.
   */
  private void reajustbtn() {

    if (currentIndex <= 0) {
      btnPrev.setVisibility(View.GONE);
    } else {
      btnPrev.setVisibility(View.VISIBLE);
    }
  }

  /**
   * At the last index, or with an empty list where size-1 is -1, this opens the end-of-album
   * dialog instead of advancing.
   */
  private void next() {
    if (currentIndex >= (resourceItems.size() - 1)) {
      goMoreImg();
    } else {
      currentIndex++;
      viewPager.setCurrentItem(currentIndex);
    }
  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back finishes the activity and still passes the key on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }
    return super.onKeyDown(keyCode, event);
  };

  /**
   * Not bounded here; the button is only visible while currentIndex is above zero, via reajustbtn.
   */
  private void prev() {
    currentIndex--;
    reajustbtn();
    viewPager.setCurrentItem(currentIndex);
  };

  @Override
  public void setWallpaper(InputStream data) throws IOException {
    super.setWallpaper(data);
  }

  private void setWallPaer() {
    // Decoding and scaling run on a worker thread. The setWallAction broadcast at the end is sent
    // even when decoding gives null or an IOException is caught, with a success flag, so the
    // progress dialog is always dismissed. currentIndex is read when the thread runs, not when
    // it is created.
    final Thread s = new Thread(new Runnable() {
      @Override
      public void run() {
        boolean ok = false;
        try {
          ImageDownLoader.getShareImageDownLoader();
          String savePath = resourceItems.get(currentIndex).largeLocalPath;

          // decodeFile returns null for a missing or undecodable file; ok then stays false and the
          // failure broadcast is sent.
          Bitmap tmpBitmap = BitmapFactory.decodeFile(savePath);
          if (tmpBitmap != null) {
            // The image is first fitted to the screen's pixel size; single mode then applies a
            // further single-screen clip before setting.
            Bitmap setBitmap = WallpaperUtil.AutoClipBitmap(tmpBitmap,
                App.screenWidthpx, App.screenHeightpx);
            if (App.singleStatus) {
              setWallpaper(WallpaperUtil.AutoClipSingleBitmap(setBitmap));
            } else {
              setWallpaper(setBitmap);
            }
            setBitmap.recycle();
            tmpBitmap.recycle();
            ok = true;
          }
        } catch (IOException e) {
          e.printStackTrace();
        }

        // The broadcast carries the result back to setWallReceiver, which runs on the main thread
        // where the dialog can be touched.
        Intent intent = new Intent();
        intent.setAction(setWallAction);
        intent.putExtra("success", ok);
        sendBroadcast(intent);
      }
    });
    s.start();
  }

  /**
   * The indeterminate progress dialog is shown before the thread starts, so the receiver always
   * finds one to dismiss.
   */
  public void setWallpaperFun() {
    currentAnimView = btnSetWall;
    applyRotation(0, 90);
    progressDialog = ProgressDialog.show(this,
        getResources().getString(R.string.txt_setWallpaper_title),
        getResources().getString(R.string.txt_setWallpaper_body), true);
    setWallPaer();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A cancelled or failed crop is only handed to super; no wallpaper change happens.
    if (resultCode != RESULT_OK) {
      super.onActivityResult(requestCode, resultCode, data);
    } else {
      new ScreenSizeUtil(this);
      switch (requestCode) {
      case REQUEST_CODE_WALLPAPER:
        try {
          // The desired wallpaper size is set to the crop's own size, so a double-width scroll
          // crop keeps its full width; any exception, including from a file that fails to decode,
          // is printed and the success toast is skipped.
          Bitmap bitmap = BitmapFactory.decodeFile(tmpSavePath);
          WallpaperManager wallpaperManager = WallpaperManager
              .getInstance(this);
          wallpaperManager.suggestDesiredDimensions(bitmap.getWidth(),
              bitmap.getHeight());
          wallpaperManager.setBitmap(bitmap);
          setWallFinish();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      default:
        break;
      }
    }
  }

  /**
   * Also used after a crop, where no progress dialog exists, hence the null check.
   */
  private void setWallFinish() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    String msgString = this.getResources().getString(R.string.setWallTitle);
    Toast toast = Toast.makeText(getApplicationContext(), msgString,
        Toast.LENGTH_LONG);
    toast.show();
  }

  /**
   * Returns a scaled copy only when getResizeScale changes the size; otherwise it returns null, so
   * a caller must fall back to the input bitmap.
   */
  private Bitmap getImageBmp(Bitmap bitmap) {
    Bitmap bitmapTmp = null;

    int iHeightImg = bitmap.getHeight();
    int iWidthImg = bitmap.getWidth();

    int iWidthPhone = App.screenWidthpx;
    int iHeightPhone = App.screenHeightpx;

    int[] iSize;
    iSize = getResizeScale(iWidthImg, iHeightImg, iWidthPhone, iHeightPhone);
    if (iSize[0] != iWidthImg || iSize[1] != iHeightImg) {
      bitmapTmp = Bitmap.createScaledBitmap(bitmap, iSize[0], iSize[1], false);
    }
    return bitmapTmp;
  }

  /**
   * Fits an image inside the phone box while keeping its aspect ratio, never enlarging. Example
   * with a 480x800 box: 1600x1200 has width ratio 3.33 and height ratio 1.5, so it becomes
   * 480x360; 400x1000 overflows only in height and becomes 320x800.
   */
  private int[] getResizeScale(int iWImg, int iHImg, int iWPhone, int iHPhone) {
    int[] iSize = { iWImg, iHImg };

    if (iWImg > iWPhone || iHImg > iHPhone) {
      if (iWImg > iWPhone && iHImg > iHPhone) {

        double dRatioW = (double) iWImg / iWPhone;
        double dRatioH = (double) iHImg / iHPhone;

        // The side with the larger ratio overflows more, so it sets the scale.
        if (dRatioH > dRatioW) {
          iSize[0] = (int) (iWImg * ((double) iHPhone / iHImg));
          iSize[1] = iHPhone;
        } else {
          iSize[0] = iWPhone;
          iSize[1] = (int) (iHImg * ((double) iWPhone / iWImg));
        }
      } else {
        if (iWImg > iWPhone) {
          iSize[0] = iWPhone;
          iSize[1] = (int) (iHImg * ((double) iWPhone / iWImg));
        } else {
          iSize[0] = (int) (iWImg * ((double) iHPhone / iHImg));
          iSize[1] = iHPhone;
        }
      }
    }
    return iSize;
  }

  /**
   * On OK, switches the main tab host to tab index 1 and closes this viewer; cancel just closes
   * the dialog.
   */
  public void goMoreImg() {
    AlertDialog.Builder delBMITitle = new AlertDialog.Builder(this).setTitle(
        getResources().getString(R.string.txt_lastimg_title)).setMessage(
        getResources().getString(R.string.txt_lastimg_body));
    delBMITitle.setIcon(R.drawable.icon).setPositiveButton(
        getResources().getString(R.string.alert_ok_button),
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {
            MainActivity.tabHost.setCurrentTab(1);
            NewImgHomeActivity.this.finish();
          }
        });
    delBMITitle.setNegativeButton(
        getResources().getString(R.string.btn_cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        }).show();
  }

  /**
   * Asks for confirmation before delWall, then closes the viewer because its list no longer
   * matches the album.
   */
  public void delDownWallpaper() {
    AlertDialog.Builder delBMITitle = new AlertDialog.Builder(this).setTitle(
        getResources().getString(R.string.txt_lastimg_title)).setMessage(
        getResources().getString(R.string.isDelete));
    delBMITitle.setIcon(R.drawable.icon).setPositiveButton(
        getResources().getString(R.string.alert_ok_button),
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {
            delWall();
            NewImgHomeActivity.this.finish();
          }
        });
    delBMITitle.setNegativeButton(
        getResources().getString(R.string.btn_cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        }).show();
  }

  /**
   * OK crops the image, while cancel sets it directly through setWallPaer without a progress
   * dialog, which the receiver's null check allows.
   */
  public void singleModeDialog() {
    AlertDialog.Builder delBMITitle = new AlertDialog.Builder(this).setTitle(
        getResources().getString(R.string.txt_lastimg_title)).setMessage(
        getResources().getString(R.string.single_Info));
    delBMITitle.setIcon(R.drawable.icon).setPositiveButton(
        getResources().getString(R.string.alert_ok_button),
        new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int whichButton) {
            setClipWallpaper();
          }
        });
    delBMITitle.setNegativeButton(
        getResources().getString(R.string.btn_cancel),
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            setWallPaer();
          }
        }).show();
  }

  @Override
  protected void onDestroy() {
    unregisterReceiver(setWallReceiver);
    super.onDestroy();
  }

  private final BroadcastReceiver setWallReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();

      if (action.equalsIgnoreCase(setWallAction)) {
        // A missing extra counts as success; a failure only dismisses the dialog, without a toast.
        if (intent.getBooleanExtra("success", true)) {
          setWallFinish();
        } else {
          if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
          }
        }
      }
    }

  };

  @Override
  public void onBackPressed() {
    // Back first closes a running progress dialog, leaving the worker thread running; only a later
    // back finishes the activity.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    } else {
      finish();
    }
  };
}
