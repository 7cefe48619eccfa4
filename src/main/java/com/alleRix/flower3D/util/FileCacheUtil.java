/*
 * Sets up the app's on-disk working folders and copies streams into files. A static initializer
 * picks a base directory once, when the class is first used, and derives and creates five
 * subfolders from it, so the getters just wrap the stored paths. initConfigFile copies bundled
 * config assets into the config folder through the private stream-copy routine, which the public
 * path-based overload also uses and which reports to an optional listener.
 */
package com.alleRix.flower3D.util;

import android.content.res.AssetManager;
import android.os.Environment;

import com.alleRix.flower3D.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCacheUtil
{
    private static final String APP_HOME_DIR    = "wallpapersz";
    private static final String CROP_DIR_NAME   = "crop";
    private static final String DOWNLOAD_DIR_NAME = "download";
    private static final String TEMP_DIR_NAME = "temp";
    private static final String CONFIG_DIR_NAME = "config";
    private static final String FAVOUT_DIR_NAME = "favout";
    public static final String CONFIG_FILE_NAME = "WPUpdateList.txt";
    public static final String CONFIG_DATA_NAME = "update1101.dat";

    public static String DEFAULT_CROP_SRC_FILE = "";
    public static String DEFAULT_CROP_DEST_FILE = "";

    private static String mCropDir;
    private static String mDownloadDir;
    private static String mTempDir;
    private static String mConfigDir;
    private static String mFavoutDir;

    /**
     * Runs on first class load and needs App.getInstance() to return a context by then, otherwise
     * building the paths throws.
     */
    static
    {
        String baseDir;

        // With mounted external storage the base is <storage root>/wallpapersz/<package name>/;
        // otherwise the app's cache directory is used.
        if (isExternalStorageEnable())
        {
            baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_HOME_DIR + File.separator + App.getInstance().getPackageName() + File.separator;
        }
        else
        {
            baseDir = App.getInstance().getCacheDir() + File.separator;
        }

        mCropDir = baseDir + CROP_DIR_NAME + File.separator;
        mDownloadDir = baseDir + DOWNLOAD_DIR_NAME + File.separator;
        mTempDir = baseDir + TEMP_DIR_NAME + File.separator;
        mConfigDir = baseDir + CONFIG_DIR_NAME + File.separator;
        mFavoutDir = baseDir + FAVOUT_DIR_NAME + File.separator;

        // mkdirs results are not checked, and folders that already exist are left as they are.
        createDir(mCropDir);
        createDir(mDownloadDir);
        createDir(mTempDir);
        createDir(mConfigDir);
        createDir(mFavoutDir);

        // Both crop paths are plain files inside the crop folder, which ends with a separator.
        DEFAULT_CROP_SRC_FILE = mCropDir + "src";
        DEFAULT_CROP_DEST_FILE = mCropDir + "dest";
    }

    private static void createDir(String path)
    {
        File dir;

        dir = new File(path);
        dir.mkdirs();
    }

    public static File getDownloadDir()
    {
        return new File(mDownloadDir);
    }

    public static File getTempDir()
    {
        return new File(mTempDir);
    }

    public static File getConfigDir()
    {
        return new File(mConfigDir);
    }

    public static File getFavoutDir()
    {
        return new File(mFavoutDir);
    }

    private static boolean isExternalStorageEnable()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Instance method that copies the files listed under the config_data assets folder into the
     * config folder, keeping their names and overwriting earlier copies.
     */
    public void initConfigFile()
    {
        try
        {
            String assetConfigFileDir = "config_data";
            AssetManager manager = App.getInstance().getAssets();
            String[] configFiles = manager.list(assetConfigFileDir);

            for (int i = 0; i < configFiles.length; i++)
            {
                // The asset is opened before the copy starts, so an IOException from open, like
                // one from list, ends the loop and skips the remaining files; copy errors are
                // handled inside write2DestPath.
                write2DestPath(manager.open(assetConfigFileDir + "/" + configFiles[i]), new File(getConfigDir(), configFiles[i]));
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Copies is into desFile through 2048-byte (2 << 10) buffers. The listener gets onStart only
     * after both streams are open, then onFinish after the output is flushed and closed; any
     * exception goes to onError instead, so a failed open reports an error with no onStart.
     */
    private void write2DestPath(InputStream is, File desFile, OnWriteToDestFileListener listener)
    {
        BufferedOutputStream bos = null;
        try
        {
            BufferedInputStream bis = new BufferedInputStream(is, 0x00002 << 10);
            bos = new BufferedOutputStream(new FileOutputStream(desFile), 0x00002 << 10);

            byte[] buffer = new byte[0x00002 << 10];
            int count;

            if (listener != null)
                listener.onStart();

            while ( (count = bis.read(buffer)) != -1)
            {
                bos.write(buffer, 0, count);
            }

            bos.flush();
            bos.close();
            bis.close();

            if (listener != null)
                listener.onFinish();
        }
        catch (Exception e)
        {
            // On failure the output and the original input are closed, ignoring close errors,
            // because the normal close calls may not have run.
            closeQuietly(bos);
            closeQuietly(is);
            if (listener != null)
                listener.onError(e.getMessage());
        }
    }

    private static void closeQuietly(Closeable c)
    {
        if (c == null)
            return;
        try
        {
            c.close();
        }
        catch (IOException ignored)
        {
        }
    }

    private void write2DestPath(InputStream is, File desFile)
    {
        write2DestPath(is, desFile, null);
    }

    public void write2DestPath(String srcPath, String desPath, OnWriteToDestFileListener listener)
    {
        // If external storage is not mounted, nothing is copied and the listener gets no callback;
        // a missing source file is reported through onError.
        if (isExternalStorageEnable())
        {
            try
            {
                write2DestPath(new FileInputStream(new File(srcPath)), new File(desPath), listener);
            }
            catch (FileNotFoundException e)
            {
                if (listener != null)
                    listener.onError(e.getMessage());
            }
        }
    }

    /**
     * Callbacks run synchronously on the thread doing the copy.
     */
    public interface OnWriteToDestFileListener
    {
        void onStart();
        void onFinish();
        void onError(String errorMsg);
    }
}
