/*
 * Provides HTTP helpers and loading of category indexes. A lazily created singleton offers a text
 * fetch, fetch-and-save to a file, and regex matching. getCategories maps a web index URL to a
 * local folder, reads index.xml from disk if it exists or else downloads and saves it, passes the
 * bytes through XMEnDecrypt.XMDecryptString, and parses Name/Type/CoverImg/Category records into
 * Album objects through AlbumReturn. getHomeCategories does the same from disk only. Most failures
 * are swallowed and show up as null or an empty list.
 */
package com.alleRix.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Protocals {
	public static final String TAG = "Protocals";
	
	 public static final String strHomeRootURL = "http://www.resource-server.example/wp_hdResource/";

	private static Protocals mProtocals = null;
	
	/**
	 * 取得URL访问实例
	 * 
	 * @return
	 */
	public static Protocals getInstance() {
		// Synchronising on the class means concurrent first calls still build a single instance.
		synchronized (Protocals.class) {
			if (mProtocals == null) {
				mProtocals = new Protocals();
			}
		}
		return mProtocals;
	}

	/**
	 * HTTP POST
	 * 
	 * @return HttpResponse
	 */
	private HttpResponse executePost(String strURL) {
		// Returns null for an empty URL or on any exception, including a null strURL, which fails
		// inside the try; timeouts are 3 s connect and 6 s socket.
		HttpResponse httpResponse = null;
		try {
			if (strURL.length() > 0) { // 当URL地址存在时
				BasicHttpParams bhParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(bhParams, 3000);
				HttpConnectionParams.setSoTimeout(bhParams, 6000);
				DefaultHttpClient defaultClient = new DefaultHttpClient(
						bhParams);
				HttpPost httpPost = new HttpPost(strURL);
				httpResponse = defaultClient.execute(httpPost);
			}
		} catch (Exception e) {

		}
		return httpResponse;
	}

	/**
	 * HTTP POST
	 * 
	 * @return HttpResponse
	 */
	private HttpResponse executePost(String strURL, List params) {
		HttpResponse httpResponse = null;
		try {
			if (strURL.length() > 0) { // 当URL地址存在时
				BasicHttpParams bhParams = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(bhParams, 3000);
				HttpConnectionParams.setSoTimeout(bhParams, 6000);
				DefaultHttpClient defaultClient = new DefaultHttpClient(
						bhParams);
				HttpPost httpPost = new HttpPost(strURL);
				// The name/value list is sent as a UTF-8 form body.
				UrlEncodedFormEntity efe = new UrlEncodedFormEntity(params,"utf-8");
				httpPost.setEntity(efe);
				httpResponse = defaultClient.execute(httpPost);
			}
		} catch (Exception e) {

		}
		return httpResponse;
	}

	/**
	 * 传送指定URL，并接收返回值
	 * 
	 * @param strURL
	 *            指定URL
	 * @return 返回HTML内容
	 */
	public String getWebContent(String strURL) {
		// Reads the body as gb2312 and appends CRLF after every line, so the result ends with
		// "\r\n"; any failure returns null.
		String s = null;
		HttpURLConnection conn = null;
		try {
			StringBuffer html = new StringBuffer();
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			BufferedReader bReader = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "gb2312"));
			String strTmp;
			while ((strTmp = bReader.readLine()) != null) {
				html.append(strTmp).append("\r\n");
			}
			bReader.close();
			bReader = null;
			conn.disconnect();
			conn = null;
			s = html.toString();
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
		return s;
	}

	/**
	 * 传送指定URL，并接收返回值，且将结果输出到本地文本文件
	 * 
	 * @param strURL
	 *            指定URL
	 * @param strLocalPath
	 *            本地文本文件路径
	 * @return 返回HTML内容
	 */
	public String downWebContent(String strURL, String strLocalPath) {
		String strOut = null;
		HttpURLConnection conn = null;

		// The folder is everything before the last "/"; e.g. "/sdcard/a/b/index.xml" gives
		// "/sdcard/a/b". A path with no "/" throws here, outside the try.
		String strLocalFold = strLocalPath.substring(0, strLocalPath.lastIndexOf("/"));
		try {
			FileUtil.createFolders(strLocalFold);
		} catch (Exception e) {
			e.printStackTrace();
		}

		int byteread = 0; // 读取的字节数

		FileOutputStream fsOutput = null;
		try {
			fsOutput = new FileOutputStream(strLocalPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			StringBuffer html = new StringBuffer();
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);

			InputStream inStream;

			// The loop stops once the declared length has been read; if the length is unknown
			// (-1), it reads to end of stream.
			int downSize = conn.getContentLength();
			ByteArrayOutputStream fileBuffer = new ByteArrayOutputStream();

			inStream = conn.getInputStream();

			byte[] buffer = new byte[1024];
			int bytesum = 0;
			while ((byteread = inStream.read(buffer)) != -1) {

				fileBuffer.write(buffer, 0, byteread);

				if (fsOutput != null) {
					// The whole 1024-byte buffer goes to XMEncryptString, and the first byteread
					// bytes of its result go to the file, while fileBuffer keeps the bytes as
					// received.
					fsOutput.write(XMEnDecrypt.XMEncryptString(buffer), 0,
							byteread);
				} else {
					System.out.println("fsOutput is null");
				}

				bytesum += byteread; // 读取的总字节数
				if (bytesum == downSize) {
					break;
				}

			}

			fsOutput.flush();
			fsOutput.close();

			inStream.close();
			inStream = null;

			conn.disconnect();
			conn = null;
			if (fileBuffer.size() > 0) {
				// The received bytes are decoded with the default charset; an empty body returns
				// null.
				strOut = new String(fileBuffer.toByteArray());
			}

		} catch (Exception e) {
			// On failure the partial file is deleted and null is returned.
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			try {
				if (fsOutput != null) {
					fsOutput.close();
				}
				FileUtil.delFile(strLocalPath);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			;

			strOut = null;
		}

		return strOut;
	}

	/**
	 * 传送指定URL，并接收返回值，且将结果输出到本地文本文件
	 * 
	 * @param strURL
	 *            指定URL
	 * @param strLocalPath
	 *            本地文本文件路径
	 * @return 返回HTML内容
	 */
	public byte[] getWebContent(String strURL, String strLocalPath) {
		// Unlike downWebContent, this writes the bytes unchanged, reads to end of stream with no
		// length check, sets a 10 s connect timeout, and returns the bytes.
		System.out.println("getWebContent: url=" + strURL + ", local="
				+ strLocalPath);
		HttpURLConnection conn = null;

		String strLocalFold = strLocalPath.substring(0, strLocalPath.lastIndexOf("/"));
		try {
			FileUtil.createFolders(strLocalFold);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		int byteread = 0; // 读取的字节数

		FileOutputStream fsOutput = null;
		try {
			fsOutput = new FileOutputStream(strLocalPath);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		try {
			StringBuffer html = new StringBuffer();
			URL url = new URL(strURL);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(1000 * 10);
			InputStream inStream;
			// Each byte is boxed into the list, then copied into an exact-size array after the
			// loop.
			ArrayList<Byte> lss = new ArrayList<Byte>();

			inStream = conn.getInputStream();

			byte[] buffer = new byte[1024];
			int bytesum = 0;
			while ((byteread = inStream.read(buffer)) != -1) {

				for (int i = 0; i < byteread; i++) {
					lss.add(buffer[i]);
				}

				if (fsOutput != null) {
					fsOutput.write(buffer, 0, byteread);
				} else {
					System.out.println("fsOutput is null");
				}

				bytesum += byteread; // 读取的总字节数

			}
			byte[] fileBuffer = new byte[lss.size()];
			for (int index=0;index<lss.size();index++) {
				fileBuffer[index] = lss.get(index);
			}

			fsOutput.flush();
			fsOutput.close();

			inStream.close();
			inStream = null;

			conn.disconnect();
			conn = null;
			return fileBuffer;

		} catch (Exception e) {
			e.printStackTrace();
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
			try {
				if (fsOutput != null) {
					fsOutput.close();
				}
				FileUtil.delFile(strLocalPath);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			;

			return null;
		}
	}

	/**
	 * 通过指定的正则表达式在HTML中匹配所需内容
	 * 
	 * @param strContent
	 *            HTML内容
	 * @param strRegex
	 *            正则表达式
	 * @return 返回Matcher
	 */
	public Matcher RegMatchSplit(String strContent, String strRegex) {
		// Case-insensitive and multiline; callers walk the matches with find().
		Pattern pattern = Pattern.compile(strRegex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(strContent);
		return matcher;
	}

	public class Album {
		public boolean bIcon; // 是文件夹为true，反之为false
		public String name;
		public String mini;
		public String image;
		public String category;
		public String indexurl;
		public long addtime;
	}

	/**
	 * An inner class, so parse can call RegMatchSplit on the enclosing instance.
	 */
	public class AlbumReturn implements Serializable {
		public List mlstAlbums;
		public int miTotal;

		public AlbumReturn() {
			mlstAlbums = new ArrayList();
			miTotal = 0;
		}

		public void parse(String strContent, String strRegex) {
			// Null or empty content returns early and leaves the list and count as they were.
			if (strContent == null || strContent.equals("")) {
				return;
			}

			mlstAlbums.clear();
			miTotal = 0;
			Matcher matcher = RegMatchSplit(strContent, strRegex);
			while (matcher.find()) {
				Album album = new Album();
				int iGroupNum = matcher.groupCount();
				// Groups map by position: 1 to name, 2 to the bIcon test for "Fold", 3 to image, 4
				// to category. Groups past 4 are ignored, and mini, indexurl and addtime stay
				// unset.
				for (int iIndex = 1; iIndex <= iGroupNum; iIndex++) {
					switch (iIndex) {
					case 1:
						album.name = matcher.group(iIndex);
						break;
					case 2:
						album.bIcon = matcher.group(iIndex).toString()
								.equalsIgnoreCase("Fold");
						break;
					case 3:
						album.image = matcher.group(iIndex);
						break;
					case 4:
						album.category = matcher.group(iIndex);
						break;
					}
				}
				mlstAlbums.add(album);
				miTotal++;
			}
		}
	}
	


	/**
	 * 取得分类信息
	 * 
	 * @return List
	 */
	public List getCategories(String strWebImgRootURL, boolean bHome) {
		// Falls back from "/sdcard" to "/data" when external storage is not mounted; the favorite
		// folder is used instead of the package folder when bHome is false.
		String strRoot = "/sdcard";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strRoot = "/data";
		}
		String strRootURL = AlbumCollection.networkBaseUrl;
		String strRootFold = strRoot + Constant.WPPARENT + Constant.WPPACKAGE + "/";
		if (!bHome) {
			strRootFold = strRoot + Constant.WPPARENT + "/favorite/";
		}

		return getCategories(strWebImgRootURL, strRootURL, strRootFold);
	}

	/**
	 * 取得分类信息
	 * 
	 * @return List
	 */
	public List getCategories(String strWebImgRootURL, String strRootURL,
			String strRootFold) {
		System.out.println("getCategories:url=" + strWebImgRootURL
				+ ", rooturl=" + strRootURL + ", strRootFold=" + strRootFold);
		String IndexFile = "index.xml";
		Boolean bUpdated = false;
		String strLocal, strRelative;
		String strRoot = "/sdcard";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strRoot = "/data";

		}
		// A URL that already contains the local root is used as a local folder. Otherwise the part
		// after strRootURL is appended to strRootFold; e.g. root "X/" and URL "X/cat/" give
		// strRootFold+"cat/".
		if (strWebImgRootURL.indexOf(strRoot+Constant.WPPARENT) > -1) {
			strLocal = strWebImgRootURL;
		} else {
			strRelative = getRelativePath(strWebImgRootURL, strRootURL);
			strLocal = strRootFold + strRelative;
		}

		String strContent = "";
		byte[] bContent = null;

		// A copy on disk is preferred; the network is used only when no file exists or reading
		// returns null.
		if (FileUtil.fileExist(strLocal + IndexFile)) {
			bContent = FileUtil.readFile(strLocal + IndexFile);
			bUpdated = true;
		}

		if (bContent == null) {
			try {
				if (!strLocal.endsWith("/")) {
					strLocal += "/";
				}

				FileUtil.createFolder(strLocal);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The download is saved at the same path this method reads, so later calls skip the
			// network.
			bContent = getWebContent(strWebImgRootURL + IndexFile, strLocal + IndexFile);
		}
		if (bContent != null) {
			System.out.println("xml size=" + bContent.length);
			byte[] btBuffers = null;
			// Bytes from disk or network both pass through XMDecryptString before UTF-8 decoding.
			btBuffers = XMEnDecrypt.XMDecryptString(bContent);
			try {
				strContent = new String(btBuffers, 0, btBuffers.length, "utf-8");
				System.out.println("strContent="+strContent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			strContent = "";
			System.out.println("xml size=0");
		}

		// Records must have the four tags adjacent and in this order with no whitespace between
		// them; anything else matches nothing and gives an empty list.
		String strRegex = "<Name>(.*?)</Name><Type>(.*?)</Type><CoverImg>(.*?)</CoverImg><Category>(.*?)</Category>";

		AlbumReturn ar = new AlbumReturn();

		ar.parse(strContent, strRegex);

		return ar.mlstAlbums;
	}

	private String getRelativePath(String strURL, String strRootURL) {

		// Cuts by length alone, so strURL must start with strRootURL; a shorter strURL throws.
		return strURL.substring(strRootURL.length());
	}

	/**
	 * 取得分类信息
	 * 
	 * @return List
	 */
	public List getHomeCategories(String strLocal) {
		// Reads only the local file and never downloads; strLocal must end with a separator
		// because the file name is appended directly.
		String IndexFile = "index.xml";
		String strContent = "";
		byte[] bContent = null;

		if (FileUtil.fileExist(strLocal + IndexFile)) {
			bContent = FileUtil.readFile(strLocal + IndexFile);
		}

		if (bContent != null) {
			byte[] btBuffers = null;
			btBuffers = XMEnDecrypt.XMDecryptString(bContent);
			try {
				strContent = new String(btBuffers, 0, btBuffers.length, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		} else {
			strContent = "";
		}
		Log.v(TAG,"Content=" + strContent);
		String strRegex = "<Name>(.*?)</Name><Type>(.*?)</Type><CoverImg>(.*?)</CoverImg>"
				+ "<Category>(.*?)</Category>";

		AlbumReturn ar = new AlbumReturn();

		ar.parse(strContent, strRegex);

		return ar.mlstAlbums;
	}
	
	
}
