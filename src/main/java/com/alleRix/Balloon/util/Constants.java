/*
 * Groups constants in nested static classes; only the URL and preference-name groups hold values.
 */
package com.alleRix.Balloon.util;

public class Constants {

	public static class RESPONSE {

	}

	public static class URL {
		public static final String BASE_URL = "http://www.lib-host.example/Iphone_WP_lib";
	}

	public static class KEY {

	}

	public static class ARG {

	}

	public static class PREF_NAME {
		public static final String DATA = "data_pref";
	}

}
