/*
 * Nested holder classes group string constants: a base URL for remote content and a
 * shared-preferences file name; the other holders are empty.
 */
package com.alleRix.speedrace.util;

public class Constants {
	
	public static class URL {
		public static final String BASE_URL = "http://www.wallpapers.example/Iphone_WP_lib";
	}
	
	public static class KEY {
		
	}
	
	public static class ARG {
		
	}
	
	public static class RESPONSE {
		
	}
	
	public static class PREF_NAME {
		public static final String DATA = "data_pref";
	}

}
