/*
 * Holds fixed strings in nested static classes: the remote wallpaper base URL and the name of the
 * data preference file.
 */
package com.alleRix.images3D.util;

public class Constants {

    public static class ARG {
    }

    public static class KEY {
    }

    public static class RESPONSE {
    }

    public static class URL {
        public static final String BASE_URL = "http://www.wallpaper-host.example/Iphone_WP_lib";
    }

    public static class PREF_NAME {
        public static final String DATA = "data_pref";
    }
}
