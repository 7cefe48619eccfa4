/*
 * Holds shared path pieces, album markers and image size settings as statics, and builds the app's
 * folder paths from them, falling back to /data when external storage is not mounted.
 */
package com.sytelor.util;

import android.os.Environment;

public class Constant {
	public static String WPPARENT = "/wpcollection";
	public static String WPPACKAGE = "";
	public static final String WPCOLLECTION = "/favorite";
	public static final String WPTMP = "/Tmp";
	public static final String WPBOOKMARK = "bookmark.xml";
	public static String WPVERSION = "";
	public static final String downloadMark = "DownloadFiles://";
    public static final String localMark = "LocalFiles://";
    public static int imgWidthpx = 0;
    public static int imgHeightpx = 0;
    public static final String tag = "com.sytelor.util";

    public static String GetFolderTmp()
    {
    	// With WPPARENT unchanged this gives "/sdcard/wpcollection/Tmp/" when mounted, else
    	// "/data/wpcollection/Tmp/"; WPPARENT and WPPACKAGE are mutable, so results follow their
    	// current values.
    	String bookFolderTMP = "/sdcard" + WPPARENT + WPTMP + "/";
    	if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
    		bookFolderTMP = "/data" + WPPARENT + WPTMP + "/";
    	return bookFolderTMP;
    }
    
	public static String GetDestFolder()
	{
		String strRoot = "/sdcard";
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
			strRoot = "/data";
		String strDestFolder = strRoot+Constant.WPPARENT+Constant.WPPACKAGE+"/";

		return strDestFolder;
	}
}
