/*
 * Groups the app's constants as static nested holders: a server base URL and a preferences file
 * name, with the other holders left empty.
 */
package com.sytelor.yeexm.util;

public class Constants {

	/** Intent传递参数 */
	public static class ARG {

	}

	/** Bundle KEY */
	public static class KEY {


	}

	/** Response */
	public static class RESPONSE {

	}

	/** 服务器地址 */
	public static class URL {
		public static final String BASE_URL = "http://www.wpserver.example/Iphone_WP_lib";

	}

	/** 存储 */
	public static class PREF_NAME {
		public static final String DATA = "data_pref";
	}


}
