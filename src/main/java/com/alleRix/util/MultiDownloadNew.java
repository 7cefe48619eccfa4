package com.alleRix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads webURL to desFile with one or more Download threads. One part is written straight
 * into desFile; several parts go to files in tmpDir and are joined afterwards. getPercntInt
 * gives 100 only when the whole file is at desFile; after a failure it stays below 100.
 */
public class MultiDownloadNew extends Thread {
	private int threads;
	private String webURL;
	private String desFile;
	private String tmpDir;

	//read by the polling thread
	private volatile Download[] parts = null;
	private volatile long fileSize = -1;
	private volatile boolean finished = false;

	public MultiDownloadNew(int threads, String strWebURL, String strDesFile, String strTmpDir) {
		this.threads = threads;
		this.webURL = strWebURL;
		this.desFile = strDesFile;
		this.tmpDir = strTmpDir;
	}

	public void run() {
		long len = -1;
		if (threads > 1)
			len = getFileSize();
		boolean bOk;
		if (threads <= 1 || len <= 0)
			bOk = downOne();
		else
			bOk = downParts(len);
		if (bOk)
			finished = true;
	}

	//单线程直接写入目标文件
	private boolean downOne() {
		Download d = new Download(0, webURL, desFile);
		// Download sets endPos to its Content-Length - 1, so an unknown length gives 0 or less.
		fileSize = d.getEndPos() + 1;
		parts = new Download[] { d };
		if (!startAndJoin())
			return false;
		if (fileSize > 0)
			return d.getBytesum() == fileSize;
		return d.isFlag();
	}

	//多线程分段下载到临时文件，再合并
	private boolean downParts(long len) {
		fileSize = len;
		long partLen = len / threads;
		Download[] ds = new Download[threads];
		String[] partFiles = new String[threads];
		long[] partSizes = new long[threads];
		String strName = new File(desFile).getName();
		for (int i = 0; i < threads; i++) {
			long startPos = i * partLen;
			long endPos = (i == threads - 1) ? len - 1 : startPos + partLen - 1;
			partSizes[i] = endPos - startPos + 1;
			partFiles[i] = new File(tmpDir, strName + "_" + i).getPath();
			ds[i] = new Download(i, startPos, endPos, webURL, partFiles[i]);
		}
		parts = ds;
		boolean bOk = startAndJoin();
		// Every part must hold exactly its range.
		for (int i = 0; i < threads && bOk; i++) {
			if (ds[i].getBytesum() != partSizes[i])
				bOk = false;
		}
		if (bOk)
			bOk = joinParts(partFiles);
		for (int i = 0; i < threads; i++) {
			FileUtil.delFile(partFiles[i]);
		}
		return bOk;
	}

	private boolean startAndJoin() {
		Download[] ds = parts;
		for (int i = 0; i < ds.length; i++) {
			ds[i].start();
		}
		try {
			for (int i = 0; i < ds.length; i++) {
				ds[i].join();
			}
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	private boolean joinParts(String[] partFiles) {
		String strFold = desFile.substring(0, desFile.lastIndexOf("/") + 1);
		FileUtil.folderExistOrCreate(strFold);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(desFile);
			byte[] buffer = new byte[1024];
			for (int i = 0; i < partFiles.length; i++) {
				InputStream in = new FileInputStream(partFiles[i]);
				try {
					int byteread = 0;
					while ((byteread = in.read(buffer)) != -1) {
						out.write(buffer, 0, byteread);
					}
				} finally {
					in.close();
				}
			}
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e1) {
				}
			}
			return false;
		}
	}

	//取得网络文件大小，未知时返回-1
	private long getFileSize() {
		try {
			URLConnection conn = new URL(webURL).openConnection();
			try {
				return conn.getContentLength();
			} finally {
				if (conn instanceof HttpURLConnection)
					((HttpURLConnection) conn).disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	public long getFileDownloadTotal() {
		Download[] ds = parts;
		long total = 0;
		if (ds != null) {
			for (int i = 0; i < ds.length; i++) {
				total += ds[i].getBytesum();
			}
		}
		return total;
	}

	public int getPercntInt() {
		if (finished)
			return 100;
		long size = fileSize;
		if (size <= 0)
			return 0;
		long percent = getFileDownloadTotal() * 100 / size;
		// 100 is kept for the moment the file is complete
		return percent > 99 ? 99 : (int) percent;
	}
}
