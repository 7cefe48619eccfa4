/*
 * Groups app-wide constant strings into nested holder classes; only URL and PREF_NAME actually
 * hold values.
 */
package com.alleRix.Moto.util;

public class Constants {
	public static class KEY {
	}

	public static class RESPONSE {
	}

	public static class URL {
		public static final String BASE_URL = "http://www.wallpaper-lib.example/Iphone_WP_lib";
	}

	public static class PREF_NAME {
//		用户偏好设置-数据名称
		public static final String DATA = "data_pref";
	}

	public static class ARG {
	}
}
