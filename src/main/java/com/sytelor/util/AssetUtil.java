/*
 * Moves bundled asset files out of the app's assets: reading them as text, copying them to file
 * paths, and building a local album from the image assets. Instance methods read through the
 * Activity passed in, while the static copy methods take a Context. Several paths pass each read
 * buffer through XMEnDecrypt, controlled by a boolean flag. copyAssetsForMe ties the pieces
 * together: it clears the target folder, copies root assets, asks OtherUtil for sm_ copies of JPEG
 * images, writes an index.xml listing them, and registers the result with the shared
 * AlbumCollection.
 */
package com.sytelor.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class AssetUtil {
	
	private static String TAG = "AssetUtil";
	private final Activity activity;
	
	public AssetUtil(Activity act)
	{
		this.activity = act;
	}
	
	public String readTextFile(String fileNameAsset, String encode, boolean bEnc)
	{
	    AssetManager assetManager = activity.getAssets();

	    // 創建一個StringBuilder儲存讀回的內容
	    StringBuilder sb = new StringBuilder();
	    InputStream inputStream = null;
	    try
	    {
	        // 開啟想要讀取的檔案
	        String strFileName = fileNameAsset;
	        inputStream = assetManager.open(strFileName);
	        // Reads in 2000-byte chunks, decoding each chunk separately with the platform default
	        // charset.
	        byte[] btBuffer = new byte[2000];
	        int iLen;
	        while((iLen = inputStream.read(btBuffer)) != -1)
	        {
	        	if (bEnc)
	        	{
	        		// The whole buffer goes through XMDecryptString and only the first iLen bytes
	        		// of the result are kept, so the appended length matches what was read.
	        		byte[] btTmp = XMEnDecrypt.XMDecryptString(btBuffer);
		            sb.append(new String(btTmp, 0, iLen));
	        	}
	        	else
	        		sb.append(new String(btBuffer, 0, iLen));
	        }            
	        inputStream.close();
	    } catch (IOException e)
	    {
	        // On an I/O error the text read so far is returned.
	        e.printStackTrace();
	    } finally
	    {
	        closeQuietly(inputStream);
	    }
	    return sb.toString();
	}

	public List<String> getSplitsFilesInDir(String strDir) throws IOException
	{
	    AssetManager assetManager = activity.getAssets();
	    List<String> lstFiles = null;

        // 開啟想要讀取的檔案
        String strFileName = "index.txt";
		InputStream finstream = assetManager.open(strFileName);
		if (finstream != null)
		{
			// available() is taken as the full length and read in one call; if fewer bytes arrive,
			// nothing is parsed and null is returned.
			int iLen = finstream.available();
			byte[] btBuffer = new byte[iLen];
			int iReadedLen = finstream.read(btBuffer);
			if (iReadedLen == iLen)
			{
				byte[] btContent = XMEnDecrypt.XMDecryptString(btBuffer);
				try {
					// The decoded bytes are read as UTF-8 and handed to
					// FileMatch.matchRootListNoencode with the name fname, whose list is returned.
					lstFiles = FileMatch.matchRootListNoencode(
							new String(btContent, "utf-8"), "fname");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
            try {
            	finstream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
		}
	    return lstFiles;
	}
	
	/**
	 * Copies one asset to strDestFile in 1 KB blocks; errors are only logged, so callers cannot
	 * tell a partial copy from a full one.
	 */
	public void releaseAssetRes(String strSrcFile, String strDestFile, boolean bEnc)
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		BufferedInputStream bInputStream = null;
		BufferedOutputStream bOutputStream = null;
        try
        {
            inputStream = activity.getAssets().open(strSrcFile);
            bInputStream = new BufferedInputStream(inputStream);
            outputStream = new FileOutputStream(strDestFile);
            bOutputStream = new BufferedOutputStream(outputStream);
            byte[] btBuffer = new byte[1024];
            while(true)
            {
            	int iLen = bInputStream.read(btBuffer);
            	if (iLen == -1)
            		break;
            	// When bEnc is true the bytes are copied unchanged; when false each buffer passes
            	// through XMDecryptString and its first iLen bytes are written.
            	if (bEnc)
            	{
            		bOutputStream.write(btBuffer, 0, iLen);
            	}
            	else
            	{
            		byte[] btTmp = XMEnDecrypt.XMDecryptString(btBuffer);
                	bOutputStream.write(btTmp, 0, iLen);
            	}
            		
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Each stream is closed in its own try so one failing close does not skip the rest;
            // closing the buffered wrapper first flushes pending output before the raw stream is
            // closed.
            if(bInputStream != null)
            {
                try
                {
                	bInputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(inputStream != null)
            {
                try
                {
                	inputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            if(bOutputStream != null)
            {
                try
                {
                	bOutputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(outputStream != null)
            {
                try
                {
                	outputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
	}

	
	/**將資源檔釋放到指定路徑,成功回傳 true;發生 I/O 錯誤,回傳 false**/
	public Boolean releaseAssetResRet(String strSrcFile, String strDestFile, boolean bEnc)
	{
		// Same copy as releaseAssetRes; only a failure while opening or copying clears bRet, while
		// failures on close are logged and still return true.
		Boolean bRet = true;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		BufferedInputStream bInputStream = null;
		BufferedOutputStream bOutputStream = null;
        try
        {
            inputStream = activity.getAssets().open(strSrcFile);
            bInputStream = new BufferedInputStream(inputStream);
            outputStream = new FileOutputStream(strDestFile);
            bOutputStream = new BufferedOutputStream(outputStream);
            byte[] btBuffer = new byte[1024];
            while(true)
            {
            	int iLen = bInputStream.read(btBuffer);
            	if (iLen == -1)
            		break;
            	if (bEnc)
            	{
            		bOutputStream.write(btBuffer, 0, iLen);
            	}
            	else
            	{
            		byte[] btTmp = XMEnDecrypt.XMDecryptString(btBuffer);
                	bOutputStream.write(btTmp, 0, iLen);
            	}
            		
            }
        }
        catch(IOException e)
        {
        	bRet = false;
            e.printStackTrace();
        }
        finally
        {
            if(bInputStream != null)
            {
                try
                {
                	bInputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(inputStream != null)
            {
                try
                {
                	inputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            
            if(bOutputStream != null)
            {
                try
                {
                	bOutputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }

            if(outputStream != null)
            {
                try
                {
                	outputStream.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bRet;
	}

	/**
	 * Copies every name listed at the asset root into strFolderDest, skipping files already there.
	 * The folder is joined by plain concatenation, so it must end with '/', e.g.
	 * "/sdcard/wpcollection/" plus "a.jpg".
	 */
	public static void copyAssets(Context context, String strFolderDest) {
		Log.v(TAG, "with  copyAssets strFolderDest = " + strFolderDest);
	    AssetManager assetManager = context.getAssets();
	    String[] files = null; 
	    try { 
	        files = assetManager.list(""); 
	    } catch (IOException e) { 
	    } 
	    FileUtil.folderExistOrCreate(strFolderDest);
		Log.v(TAG, "files.length = " + files.length);
	    for(int i=0; i<files.length; i++) { 
	        InputStream in = null; 
	        OutputStream out = null; 
	        try {
	        	
	        	String strFileDest = strFolderDest + files[i];
	        	Log.v(TAG, "strFileDest = " + strFileDest);
	        	File fdst = new File(strFileDest); 
	        	if (!fdst.exists())
	        	{
		            in = assetManager.open(files[i]); 
          	        out = new FileOutputStream(strFolderDest + files[i]); 
		            copyFile(in, out); 
		            in.close(); 
		            out.flush(); 
		            out.close(); 
	        	}
	        } catch(Exception e) { 
	        	Log.e(TAG, "copyAssets failed: " + files[i], e);
	        } finally {
	        	closeQuietly(in);
	        	closeQuietly(out);
	        } 
	 
	     } 
	}
	
	public static void CreateLocalParam(String destFolder, String fileName, String paramContext)
	{
	}
	
	/**
	 * Writes index.xml for the JPEG/JPG originals in strDestFolder, listing each under its sm_
	 * name. The text is first saved to a temporary file named with a trailing 1, passed through
	 * XMEncryptFile into the real name, and then the temporary is removed.
	 */
	private static void createXML( String strDestFolder,
			String strFileNameXML)
	{
		String strXMLFile = strDestFolder + strFileNameXML;
		FileUtil.delFile(strXMLFile);
		
		File fileFold = new File(strDestFolder);
		File[] files = fileFold.listFiles();
		
		StringBuffer sB = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
		for (int i=0; i<files.length; i++)
		{
			String strFilePath = files[i].getAbsolutePath();
			String strFileName = files[i].getName();
			// 只列出原圖 (略過 sm_ 縮圖)
			if ((strFilePath.toUpperCase().endsWith("JPEG") || strFilePath.toUpperCase().endsWith("JPG")) &&
				!strFileName.toUpperCase().startsWith("SM_"))
			{
				String st = "<Name>sm_" + strFileName+ "</Name>"
					+"<Type>File</Type>"
					+"<CoverImg></CoverImg>"
					+"<Category>F</Category>\r\n";
				sB.append(st);
			}
		}

		try {
			FileUtil.createFile(strXMLFile + "1", sB.toString());
			XMEnDecrypt.XMEncryptFile(strXMLFile + "1", strXMLFile);
			FileUtil.delFile(strXMLFile + "1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void copyAssetsForMe(Context context, String strFolderDest,
			int iWidth) {
	    // Does its work only when the shared ADObject exists and its updateStatus is set; a
	    // missing target folder forces that flag on.
	    ADObject adObj = ADObject.getShareAdObject();
	    
	    File f = new File(strFolderDest);
	    if (!f.exists() && adObj != null)
	    	adObj.updateStatus = true;
	    
	    if (adObj != null && adObj.updateStatus)
	    {
		    // delete original file
		    try {
				// FileUtil.delAllFile is run on the folder before copying, and a failure there is
				// only logged.
				FileUtil.delAllFile(strFolderDest);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		    
		    AssetManager assetManager = context.getAssets();
		    String[] files = null; 
		    try { 
		        files = assetManager.list(""); 
		    } catch (IOException e) { 
		    } 
		    AlbumCollection albumColl = AlbumCollection.getShareAlbumCollection();
		    
		    // Album objects are inner classes of the shared collection, so they are created
		    // through albumColl.new; this one gathers the local images under localMark.
		    AlbumCollection.AlbumImageObject aiObj = albumColl.new AlbumImageObject();
		    aiObj.className = Constant.localMark;
        	
		    FileUtil.folderExistOrCreate(strFolderDest);
		    for(int i=0; i<files.length; i++) { 
		        InputStream in = null; 
		        OutputStream out = null; 
		        try {
		           // create original file
		        	String strFileDest = strFolderDest + files[i];
		        	String strFileDestSm = strFolderDest + "sm_" + files[i];
		        	if (!new File(strFileDest).exists())
		        	{
			            in = assetManager.open(files[i]); 
		  	        	out = new FileOutputStream(strFolderDest + files[i]);
			            copyFile(in, out);
			            in.close();
			            out.flush();
			            out.close(); 
		        	}
  	        	    File fdst = new File(strFileDest); 
        	
		        	// Only JPEG/JPG assets that exist after the copy get an sm_ companion from
		        	// OtherUtil.createFile, given iWidth, and an ImageObject entry under their sm_
		        	// name; other assets are only copied.
		        	if (fdst.exists() && 
		        		(files[i].toUpperCase().endsWith("JPEG") || files[i].toUpperCase().endsWith("JPG")))
		        	{
	  	        	    OtherUtil.createFile(strFileDest, iWidth, strFileDestSm);
	        		    AlbumCollection.ImageObject imageObj = albumColl.new ImageObject();
	        		    imageObj.imageName = "sm_" + files[i];
	        		    imageObj.className = Constant.localMark;
	        		    aiObj.imageList.add(imageObj);
	        		}
		        } catch(Exception e) { 
		        } finally {
		        	closeQuietly(in);
		        	closeQuietly(out);
		        } 
		    } // end for
		    // index.xml is built after the loop so it sees every copied image.
		    AssetUtil.createXML(strFolderDest, "index.xml");
		    
		    // insert album object
	    	AlbumCollection.AlbumImageObject aiObj2 = albumColl.new AlbumImageObject();
	    	// A second, empty album under downloadMark is added after the local one, and then the
	    	// whole collection is saved.
	    	aiObj2.className = Constant.downloadMark;
	    	albumColl.addAlbumImageObject(aiObj);
	    	albumColl.addAlbumImageObject(aiObj2);
	    	AlbumCollection.SaveShareAlbumCollection();
	    }
	}
	
	private static void closeQuietly(Closeable c)
	{
		// Null is allowed so finally blocks can call this whether or not the stream was opened;
		// close errors are only logged.
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 1 KB blocks until end of stream; it neither flushes nor closes, leaving both
	 * streams to the caller.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException 
	{ 
	    byte[] buffer = new byte[1024]; 
	    int read; 
	    while((read = in.read(buffer)) != -1){ 
	      out.write(buffer, 0, read); 
	    } 
	}
}
