/*
 * Holds shared names and mutable settings for the storage layout. Its helpers build folder paths
 * under /sdcard when external storage is mounted and under /data otherwise.
 */
package com.alleRix.util;

import android.os.Environment;

public class Constant {

	public static String WPPARENT = "/wpcollection";
	public static String WPPACKAGE = "";
	public static String WPVERSION = "";
	public static final String WPTMP = "/Tmp";
	public static final String WPCOLLECTION = "/favorite";
	public static final String WPBOOKMARK = "bookmark.xml";
	public static final String tag = "com.alleRix.util";
	public static final String localMark = "LocalFiles://";
	public static final String downloadMark = "DownloadFiles://";
	
	public static int imgWidthpx;
	public static int imgHeightpx;
	
	/**
	 * Builds the temporary folder path with a trailing slash. With the default WPPARENT this is
	 * "/sdcard/wpcollection/Tmp/", or "/data/wpcollection/Tmp/" when storage is not mounted.
	 */
	public static String GetFolderTmp(){
		String bookFolderSDCard ;
		String bookFolderTMP;
		bookFolderSDCard = Constant.WPPARENT;
		bookFolderTMP = "/sdcard" + bookFolderSDCard + Constant.WPTMP + "/";
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
			bookFolderTMP = "/data" + bookFolderSDCard + Constant.WPTMP + "/";
		}
		return bookFolderTMP;
	}
	
	/**
	 * Builds the destination root from WPPARENT and WPPACKAGE as they stand at call time, so
	 * setting WPPACKAGE to "/pkg" makes the mounted result "/sdcard/wpcollection/pkg/".
	 */
	public static String GetDestFolder(){
		String strRoot = "/sdcard";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			strRoot = "/data";
		}
		String strDestFolder = strRoot + Constant.WPPARENT + Constant.WPPACKAGE + "/";	
		return strDestFolder;
	}
}
