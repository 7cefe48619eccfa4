/*
 * Holds app-wide constant strings in nested holder classes: a remote base address and a shared
 * preference file name.
 */
package com.alleRix.NFLRace.util;

public class Constants {
	public static class URL{
		public static final String BASE_URL = "http://www.wplib.example/Iphone_WP_lib";
	}
	public static class KEY {
	}
	public static class RESPONSE{
	}
	public static class PREF_NAME{
		public static final String DATA = "data_pref";
	}
	public static class ARG{
	}
}
