/*
 * Groups string constants into nested holder classes: a preference file name and a base URL, with
 * three holders left empty.
 */
package com.alleRix.newyear.util;

public class Constants {

	public static class PREF_NAME {
		public static final String DATA = "data_pref";
	}
	
	public static class URL {
		public static final String BASE_URL = "http://www.wallpaper-lib.example/Iphone_WP_lib";
	}
	
	public static class RESPONSE {
	}
	
	public static class ARG {
	}
	
	public static class KEY {
	}
	
}
