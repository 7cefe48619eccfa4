/*
 * Groups shared string constants in nested holder classes: a base web address and a preference
 * file name.
 */
package com.alleRix.BMW.util;

public class Constants {
	
	public static class URL {
		public static final String BASE_URL = "http://wp.example/Iphone_WP_lib";
	}
	
	
	public static class PREF_NAME {
		public static final String DATA = "data_pref";
	}
	
	public static class KEY {
	
	}
	
	public static class RESPONSE {
	
	}
	
	public static class ARG {
	
	}
	
}
