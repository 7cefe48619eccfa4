/*
 * Groups app-wide string constants into nested holder classes; only the base URL and the data
 * preference file name hold values.
 */
package com.alleRix.Iphone5.util;

public class Constants {

	/**
	 * 全局参数类
	 */
	public static class ARG {

	}

	public static class URL {
		public static final String BASE_URL = "http://www.wallpaperlib.example/Iphone_WP_lib";
	}

	public static class KEY {

	}

	public static class PREF_NAME {
		public static final String DATA = "data_pref";
	}

	public static class RESPONSE {

	}
}
