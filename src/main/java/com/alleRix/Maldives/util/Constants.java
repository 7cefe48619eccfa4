/*
 * Groups fixed strings into nested holder classes; only the preference file name and the base web
 * address carry values, and the other three holders are empty.
 */
package com.alleRix.Maldives.util;

/**
 * Constants
 *
 */
public class Constants {

    /**
     * Preference Name
     */
    public static class PREF_NAME {

        public static final String DATA = "data_pref";
    }

    public static class KEY {

    }

    public static class ARG {

    }

    public static class RESPONSE {

    }

    public static class URL {

        public static final String BASE_URL = "http://www.wallpaperlib.example/Iphone_WP_lib";

    }

}
