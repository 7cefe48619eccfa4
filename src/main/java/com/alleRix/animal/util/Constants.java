/*
 * Groups string constants in nested holder classes: one base URL and one preferences file name;
 * three holders are empty.
 */
package com.alleRix.animal.util;

public class Constants {
    public static class RESPONSE {
    }

    public static class KEY {
    }

    public static class URL {
        public static final String BASE_URL = "http://www.wallpaper-lib.example/Iphone_WP_lib";
    }

    public static class ARG {
    }


    public static class PREF_NAME {

        public static final String DATA = "data_pref";
    }
}
