/*
 * Groups app-wide constants into nested holder classes; only URL and PREF_NAME hold values, a base
 * web address and a preference file name, while RESPONSE, KEY and ARG are empty.
 */
package com.alleRix.Father.util;

public class Constants {
    public static class RESPONSE {

    }

    public static class KEY {

    }

    // URL地址，此处只放基地址
    public static class URL {
        public static final String BASE_URL = "http://www.wallpaper-lib.example/Iphone_WP_lib";
    }

    public static class ARG {

    }

    // SharedPreference的name
    public static class PREF_NAME {

        public static final String DATA = "data_pref";
    }

}
