/*
 * Nested holder classes group app-wide constants; only the data preference file name and the base
 * URL are defined, and the other holders are empty.
 */
package com.alleRix.Love.util;

public class Constants {

    public static class PREF_NAME {
        public static final String DATA = "data_pref";
    }

    public static class KEY {
    }

    public static class RESPONSE {
    }

    public static class URL {
        public static final String BASE_URL = "http://www.wallpapers.example/Iphone_WP_lib";
    }

    public static class ARG {
    }

}
