/*
 * Copies and reads files packaged in the app's assets. Instance methods get their AssetManager
 * from the Activity given to the constructor, while the static methods take any Context.
 * readTextFile, getSplitsFilesInDir and the two releaseAssetRes variants can pass each chunk
 * through XMEnDecrypt.XMDecryptString. copyAssets copies the root assets into a folder.
 * copyAssetsForMe does the same, then builds sm_ thumbnails, an index.xml run through
 * XMEnDecrypt.XMEncryptFile and a fresh local album saved through AlbumCollection. copyFile is the
 * shared chunked byte pump and leaves opening and closing its streams to the caller.
 */
package com.alleRix.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class AssetUtil {

	/**
	 * Supplies the AssetManager for every instance method; the static methods do not use it.
	 */
	private final Activity activity;
	private static String TAG = "AssetUtil";

	public AssetUtil(Activity context) {
		activity = context;
	}

	/**
	 * Reads a whole asset into a String in 2000-byte chunks, converting each chunk with the
	 * platform default charset. On IOException the stack trace is printed and the text read so far
	 * is returned, so a missing asset yields an empty string rather than an exception.
	 */
	public String readTextFile(String fileNameAsset, String encode, boolean bEnc) {

		AssetManager assetManager = activity.getAssets();
		
		StringBuilder sb = new StringBuilder();
		
		try {
			String strFileName = fileNameAsset;
			InputStream inputStream = assetManager.open(strFileName);
			byte[] btBuffer = new byte[2000];
			int iLen = 0;
			while ((iLen = inputStream.read(btBuffer)) != -1) {
				// With bEnc set, the full 2000-byte buffer goes to XMDecryptString but only the
				// first iLen bytes of its result are kept. For a 4350-byte asset the chunks are
				// 2000, 2000 and 350, so the last append ignores stale bytes left from the
				// previous read.
				if (bEnc){
					byte[] btTmp = XMEnDecrypt.XMDecryptString(btBuffer);
					sb.append(new String(btTmp, 0, iLen));
				}
				else
					sb.append(new String(btBuffer, 0, iLen));
			}
			inputStream.close();
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Reads the root asset index.txt in one read sized by available(), passes the bytes through
	 * XMDecryptString, decodes them as UTF-8 and returns what FileMatch.matchRootListNoencode
	 * yields for that text and "fname". An IOException from open or read reaches the caller.
	 */
	public List<String> getSplitsFilesInDir(String strDir) throws IOException{
		AssetManager assetManager = activity.getAssets();

		InputStream finstream = assetManager.open("index.txt");
		List<String> lstFiles = null;
		if (finstream != null){    				
			int iLen = finstream.available();
			byte[] btBuffer = new byte[iLen];
			int iReadedLen = finstream.read(btBuffer);
			// A read shorter than available() reported leaves lstFiles null instead of parsing a
			// partial buffer; the same null comes back if UTF-8 decoding throws.
			if (iReadedLen == iLen){
				byte[] btContent = XMEnDecrypt.XMDecryptString(btBuffer);
				try {
					lstFiles = FileMatch.matchRootListNoencode(new String(btContent,"utf-8"), "fname");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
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
	 * Copies an asset to a file path in 1024-byte chunks. When bEnc is true the bytes are written
	 * unchanged; when false each chunk goes through XMDecryptString and the first iLen bytes of
	 * the result are written. Failures are only printed; releaseAssetResRet does the same copy and
	 * reports the outcome.
	 */
	public void releaseAssetRes(String strSrcFile, String strDestFile, boolean bEnc){
		BufferedInputStream inBuff = null;
		InputStream is = null;
		OutputStream out = null;
		BufferedOutputStream outBuff = null;
		try{
			is = activity.getAssets().open(strSrcFile);
			inBuff = new BufferedInputStream(is);
			// Opening the destination creates or truncates it, so an existing file is overwritten
			// even if the copy fails partway.
			out = new FileOutputStream(strDestFile);
			outBuff = new BufferedOutputStream(out);
			int iLen = 0;
			byte[] btBuffer = new byte[1024];
			while ((iLen = inBuff.read(btBuffer)) != -1){
				if (bEnc){
					outBuff.write(btBuffer,0, iLen);					
				}
				else{
					byte[] btDecBuff = XMEnDecrypt.XMDecryptString(btBuffer);
					outBuff.write(btDecBuff,0, iLen);
				}
			}	
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			if (inBuff != null)				
				try {
					inBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try{
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			if (outBuff != null)				
				try {
					outBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (out != null)
				try{
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Same copy as releaseAssetRes, returning false when opening, reading or writing throws
	 * IOException. Errors raised while closing, including the final flush inside outBuff.close(),
	 * are printed but leave the result true.
	 */
	public Boolean releaseAssetResRet(String strSrcFile, String strDestFile, boolean bEnc){
		BufferedInputStream inBuff = null;
		InputStream is = null;
		OutputStream out = null;
		BufferedOutputStream outBuff = null;

		Boolean bRet = true;
		try{	
			
			is = activity.getAssets().open(strSrcFile);
			inBuff = new BufferedInputStream(is);
			out = new FileOutputStream(strDestFile);
			outBuff = new BufferedOutputStream(out);
			int iLen = 0;
			byte[] btBuffer = new byte[1024];
			while ((iLen = inBuff.read(btBuffer)) != -1){
				if (bEnc){
					outBuff.write(btBuffer,0, iLen);					
				}
				else{
					byte[] btDecBuff = XMEnDecrypt.XMDecryptString(btBuffer);
					outBuff.write(btDecBuff,0, iLen);
				}
			}	
		} catch (IOException e) {
			bRet = false;
			e.printStackTrace();
		}
		finally{
			if (inBuff != null)				
				try {
					inBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (is != null)
				try{
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			if (outBuff != null)				
				try {
					outBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (out != null)
				try{
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		return bRet;
	}
	
	/**
	 * Copies each entry listed at the asset root into strFolderDest, skipping names already
	 * present there, so existing copies are kept rather than refreshed. Paths are built by plain
	 * concatenation, so strFolderDest must end with a separator: "/sdcard/x/" plus "a.png" gives
	 * "/sdcard/x/a.png". An exception on one asset is swallowed and the loop moves on.
	 */
	public static void copyAssets(Context context, String strFolderDest){
		Log.v(TAG, "with  copyAssets " + "strFolderDest = " + strFolderDest);
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
		}
		
		FileUtil.folderExistOrCreate(strFolderDest);
		
		Log.v(TAG, "files.length = " + files.length);
		for(int i = 0; i < files.length; i++) {
			try {
				
				String strFileDest = strFolderDest + files[i];
				Log.v(TAG, "strFileDest = " + strFileDest);
				File fDest = new File(strFileDest);
				if (!fDest.exists()){
					InputStream in = assetManager.open(files[i]);
					try {
						OutputStream out = new FileOutputStream(strFolderDest + files[i]);
						// The nested finally blocks close out and then in even when copyFile
						// throws, before the outer catch skips to the next asset.
						try {
							copyFile(in, out);
							out.flush();
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				}
			} catch(Exception e) {
			}
		}
	}
	
	public static void CreateLocalParam(String destFolder, String fileName, String paramContext)
	{
    }
	
	/**
	 * Rebuilds strDestFolder + strFileNameXML from the folder's current contents. Each path ending
	 * in JPG or JPEG, in any case, adds one line naming its thumbnail; "beach.jpg" yields
	 * <Name>sm_beach.jpg</Name> with Type File and Category F. strDestFolder must end with a
	 * separator because the paths are concatenated.
	 */
	private static void createXML(String strDestFolder, String strFileNameXML){
		String strXMLFile = strDestFolder + strFileNameXML;
		
		FileUtil.delFile(strXMLFile);
		
		File fileFold = new File(strDestFolder);
    	
    	File files[] = fileFold.listFiles();
    	
    	StringBuffer sB = new StringBuffer();
    	
    	sB.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
    	
    	for (int i=0; i<files.length; i++){
    		String strFilePath = files[i].getAbsolutePath();
    		String strFileName = files[i].getName();
    		if (strFilePath.toUpperCase().endsWith("JPEG")
				|| strFilePath.toUpperCase().endsWith("JPG")){
    			//不把生成的小图写进去
    			if (strFileName.toUpperCase().startsWith("SM_"))
    				continue;
    			
    			String st = "<Name>sm_"+ strFileName + "</Name><Type>File</Type><CoverImg></CoverImg><Category>F</Category>\r\n";
    			sB.append(st);
    		}
    	}
    	
    	try {
    		//先写到临时文件，再加密保存到目标文件
			FileUtil.createFile(strXMLFile+"1", sB.toString());
			XMEnDecrypt.XMEncryptFile(strXMLFile+"1", strXMLFile);
			//将原来的临时文件删除
			FileUtil.delFile(strXMLFile+"1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the local picture folder and album only when the shared ADObject exists and its
	 * updateStatus is set. When adObj exists and the folder is missing, the flag is set first, so
	 * that case always rebuilds. The folder is emptied and each root asset copied in. A JPG or
	 * JPEG also gets a thumbnail built from iWidth and an ImageObject in a new album marked
	 * Constant.localMark. Then index.xml is written and the albums are saved.
	 */
	public static void copyAssetsForMe(Context context, String strFolderDest, int iWidth){
    	ADObject adObj = ADObject.getShareAdObject();
    	File folder = new File(strFolderDest);
    	if (adObj != null && !folder.exists())
    		adObj.updateStatus = true;
		if (adObj != null && adObj.updateStatus){		
			try {
				FileUtil.delAllFile(strFolderDest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			AssetManager assetManager = context.getAssets();
			
			String[] files = null;
			try {
				files = assetManager.list("");
			} catch (IOException e) {
			}
			
			AlbumCollection shareAlbum = AlbumCollection.getShareAlbumCollection();
			AlbumCollection.AlbumImageObject localAlbum = shareAlbum.new AlbumImageObject();
			localAlbum.className = Constant.localMark;
			
			FileUtil.folderExistOrCreate(strFolderDest);
			
			for(int i = 0; i < files.length; i++) {
				try {
					
					String strFileDest =  strFolderDest + files[i];
					String strFileDestSm = strFolderDest + "sm_" + files[i];
					File fDest = new File(strFileDest);
					if (!fDest.exists()){
						InputStream in = assetManager.open(files[i]);
						try {
							OutputStream out = new FileOutputStream(strFolderDest + files[i]);
							// bDone marks a finished copy; if copyFile or flush throws, the
							// finally closes out and deletes the partial file so the exists()
							// check below does not treat it as a complete image.
							boolean bDone = false;
							try {
								copyFile(in, out);
								out.flush();
								out.close();
								bDone = true;
							} finally {
								if (!bDone) {
									try { out.close(); } catch (IOException e) { }
									fDest.delete();
								}
							}
						} finally {
							in.close();
						}
					}
					
					//创建显示时的小图
					fDest = new File(strFileDest);
					// The re-check after the copy keeps a failed copy from getting a thumbnail or
					// album entry; thumbnails are written as sm_ plus the asset name, the prefix
					// createXML leaves out of the index.
					if (fDest.exists()){
						if ((files[i].toUpperCase().endsWith("JPEG")
								|| files[i].toUpperCase().endsWith("JPG"))){	
							OtherUtil.createFile(strFileDest, iWidth, strFileDestSm);					
							AlbumCollection.ImageObject image = shareAlbum.new ImageObject();
							image.imageName = "sm_" + files[i];
							image.className = Constant.localMark;
							localAlbum.imageList.add(image);
						}
					}
				} catch(Exception e) {
				}
			}
			
			//所有图片写完之后再创建index.xml文件
			createXML(strFolderDest, "index.xml");
			
			AlbumCollection.AlbumImageObject downloadAlbum = shareAlbum.new AlbumImageObject();
			downloadAlbum.className = Constant.downloadMark;
			
			// The local album is added before the download album, which is created empty here.
			shareAlbum.addAlbumImageObject(localAlbum);
			shareAlbum.addAlbumImageObject(downloadAlbum);
			//保存相册
			AlbumCollection.SaveShareAlbumCollection();
		}

	}

	/**
	 * Moves bytes from in to out in 1024-byte chunks until end of stream; it neither flushes nor
	 * closes either stream, so the caller owns both.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

}
