/*
 * Groups app-wide constants in nested holder classes: a server base address, a SharedPreferences
 * file name, and three empty groups.
 */
package com.alleRix.Android.util;

public class Constants {

    public static class URL {
        public static final String BASE_URL = "http://www.wpsource.example/Iphone_WP_lib";
    }

    public static class PREF_NAME {
        public static final String DATA = "data_pref";
    }

    public static class KEY {

    }

    public static class ARG {

    }

    public static class RESPONSE {
    }
}
