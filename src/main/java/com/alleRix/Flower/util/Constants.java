package com.alleRix.Flower.util;

/**
 * Holds constant groups as nested static classes, so callers write names like
 * Constants.URL.BASE_URL.
 */
public class Constants {

    /**
     * SharedPreference name
     */
    public static class PREF_NAME {

        public static final String DATA = "data_pref";
    }

    /**
     * request const of network
     */
    public static class URL {

        /**
         * This is a plain-HTTP address with no trailing slash, so callers must add the "/" before
         * any path segment.
         */
        public static final String BASE_URL = "http://www.wallpapers.example/Iphone_WP_lib";

    }

    /**
     * intent bundle key
     */
    public static class KEY {
    }

    /**
     * response obj key
     */
    public static class RESPONSE {
    }

    /**
     * argument
     */
    public static class ARG {
    }

}
