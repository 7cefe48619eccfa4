/*
 * Groups app-wide string constants into nested holder classes: the wallpaper base URL and the data
 * preference file name; the remaining holder classes are empty.
 */
package com.alleRix.Lamborghini.util;

public class Constants {
    public static class URL {
        public static final String BASE_URL = "http://wallpapers.example/Iphone_WP_lib";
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
