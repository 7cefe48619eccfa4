/*
 * Holds shared string constants in nested classes; only the preference-file name and the base
 * server address carry values, and the other groups are empty.
 */
package com.alleRix.Death.util;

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

        public static final String BASE_URL = "http://www.wallpaper-lib.example/Iphone_WP_lib";

    }

}
