/*
 * Groups app-wide string constants in nested holder classes; only a preference file name and the
 * base URL are defined.
 */
package com.alleRix.Tiger.util;

public class Constants {

	public static class RESPONSE {

	}

	public static class KEY {

	}

	public static class ARG {

	}

	public static class PREF_NAME {
		public static final String DATA = "data_pref";
	}

	public static class URL {
		public static final String BASE_URL = "http://www.wallpapers.example/Iphone_WP_lib";
	}
}
